/*
 * Returns a random UUID kept in a file under the app's files directory, writing it on the first
 * call and caching it in memory; the method is synchronized, so callers in one process never race
 * to create it.
 */
package com.torvilor.weimai.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION_ID");
			try {
				if (!installation.exists())
					writeNewId(installation);

				cachedId = readIdFile(installation);
			} catch (Exception ex) {
				// Do nothing
			}
		}
		return cachedId;
	}

	private static String readIdFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Default charset on both sides, matching getBytes in writeNewId.
		return new String(bytes);
	}

	private static void writeNewId(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}

}
