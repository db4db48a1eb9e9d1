/*
 * Serves IM rows through a ContentProvider where the last URI path segment names the table and the
 * segment before it names the database. insert and query parse both names into shared fields,
 * switch helper and database through openDatabase, then pass currentTable to ImDbHelper. All of
 * this runs under the provider's lock, so one request's names and database stay in place until its
 * helper call ends. query's cursor watches the same request URI that insert notifies.
 */
package com.torvilor.weimai.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torvilor.weimai.util.ImDbHelper;

import org.apache.commons.lang3.StringUtils;

public class ImProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;

    private static final int IM = 1;

    // 提供给外部程序访问的Uri
    public static final Uri contentUri = Uri.parse("content://com.torvilor.weimai.im.provider/Im");

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.torvilor.weimai.im.provider", "Im", IM);
    }

    /**
     * Set by parseUri from each URI and read right after by the same locked call; lastDb names the
     * database that helper and database hold.
     */
    private String currentDb = "";
    private String currentTable = "";
    private String lastDb = null;

    private ImDbHelper helper;
    private SQLiteDatabase database;

    /**
     * Opens only when the database name changes, closing the previous connection first; a change
     * of table alone reuses the open database.
     */
    private void openDatabase(String uri) {
        parseUri(uri);
        if (StringUtils.isEmpty(lastDb)) {
            lastDb = currentDb;
            helper = ImDbHelper.getInstance(getContext(), currentDb);
            database = helper.getWritableDatabase();
        } else {
            if (!currentDb.equals(lastDb)) {
                if (database != null && database.isOpen()) {
                    database.close();
                }
                lastDb = currentDb;
                helper = ImDbHelper.getInstance(getContext(), currentDb);
                database = helper.getWritableDatabase();
            }
        }
    }

    private void parseUri(String uri) {
        int dbIndex = uri.lastIndexOf("/");
        if (dbIndex > 0) {
            currentTable = uri.substring(dbIndex + 1);
        }
        String uriWithoutTable = uri.substring(0, dbIndex);
        int userIndex = uriWithoutTable.lastIndexOf("/");
        if (userIndex > 0) {
            currentDb = uriWithoutTable.substring(userIndex + 1);
        }
        System.out.println("11111 currTb:" + currentTable + "  currDb:" + currentDb);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        uriMatcher.match(uri);
        return "vnd.android.cursor.dir/vnd.com.myshow.weimai.im.provider.request";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        System.out.println("11111 insert uri im:" + uri.toString());
        uriMatcher.match(uri);
        long row = 0;
        synchronized (this) {
            this.openDatabase(uri.toString());
            System.out.println("999999 insert uri:" + uri.toString());
            // If no database was obtained, row stays 0, the returned URI ends in /0, and the
            // change is still notified.
            if (database != null) {
                row = helper.saveIm(database, values, currentTable);
            } else {
                System.out.println("11111 -----  sdbs null uri:");
            }
            Uri noteUri = ContentUris.withAppendedId(uri, row);
            getContext().getContentResolver().notifyChange(uri, null);
            return noteUri;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        System.out.println("11111 uri:" + uri.toString());
        uriMatcher.match(uri);
        synchronized (this) {
            this.openDatabase(uri.toString());
            // Reads from the table named in this URI, so different tables of one user database are
            // queried without reopening.
            Cursor c = helper.queryIm(database, currentTable, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
