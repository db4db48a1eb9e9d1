/*
 * Records uncaught-crash details. logCrash builds a timestamped text from the throwable's stack
 * trace followed by each cause's trace, and sends it to the server through uploadCrash. It then
 * appends the same text to a per-day log file under the external storage directory weimai/crash.
 * The server request also carries the device model, OS release, app version, channel and network
 * name.
 */
package com.torvilor.weimai.util;

import android.os.Build;
import android.os.Environment;

import com.torvilor.weimai.net.acc.AddCrashInfoAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddCrashParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * 错误报告类
 */
public class CrashReporter {
    /**
     * The trailing separator lets the directory and file name be joined by plain concatenation.
     */
    private static final String CRASH_DIR = "crash" + File.separator;

    /**
     * 创建程序在Sdcard上数据的存放目录
     */
    public static void createAppDirectory() {
        // mkdir creates only this last level; it relies on the external storage root existing.
        String storagePath = Environment.getExternalStorageDirectory()
                + File.separator + "weimai";

        File f = new File(storagePath);

        if (!f.exists()) {
            f.mkdir();
        }
    }


    private static void uploadCrash(String crash) {
        AddCrashParams addCrashParams = new AddCrashParams();
        addCrashParams.setString_crash(crash);
        addCrashParams.setPhone_type(Build.MODEL);
        // Combined as the OS release followed by "[versionName channel]".
        addCrashParams.setPhone_os(Build.VERSION.RELEASE + "[" + StatsUtil.getVersionName(AppUtils.getContext()) + " " + StatsUtil.getChannel(AppUtils.getContext()) + "]");
        addCrashParams.setPhone_network(AppUtils.getNetworkName(AppUtils.getContext()));
        // Both callbacks cast the result to FairyApiResult and pass it to empty methods, so the
        // server's reply is not acted on.
        WeimaiHttpResponseHandler addCrashResult = new WeimaiHttpResponseHandler() {

            @Override
            public void onSuccess(BaseApiResult result) {
                FairyApiResult apiResult = (FairyApiResult) result;
                onSuccessResult(apiResult);
            }

            @Override
            public void onFailure(int code, BaseApiResult result) {
                FairyApiResult apiResult = (FairyApiResult) result;
                onFailureResult(code, apiResult);
            }

            public void onSuccessResult(FairyApiResult result) {
            }



            public void onFailureResult(int code, FairyApiResult result) {
            }
        };
        AddCrashInfoAcc addCrashInfo = new AddCrashInfoAcc(addCrashParams, addCrashResult);
        addCrashInfo.access();
    }

    /**
     * 将捕获的导致崩溃的错误信息保存在
     * sdcard/weimai/crash/~.log里
     *
     * @param ex
     */
    public static void logCrash(Throwable ex) {
        // Without mounted external storage the method returns at once, so nothing is uploaded
        // either.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        Date current = new Date();
        PrintWriter err = null;
        StringBuffer buffer = new StringBuffer();
        // The file name uses only the day, so every crash on the same day is appended to one file.
        String date = DateUtil.formatWithPattern("yyyy-MM-dd", current.getTime());
        String directory = Environment.getExternalStorageDirectory() + File.separator + "weimai" + File.separator + CRASH_DIR;
        String fileName = "crash-" + date + ".log";

        File dir = new File(directory);

        if (!dir.exists()) {
            dir.mkdirs();
        }


        try {
            buffer.append("----------------------------------------------------------").append("\n");
            buffer.append(DateUtil.formatDateTime(new Date().getTime())).append(" ");

            StringWriter errors = new StringWriter();

            err = new PrintWriter(errors);

            ex.printStackTrace(err);

            // Walks the cause chain and prints each cause's own trace after the main one.
            Throwable cause = ex.getCause();

            while (cause != null) {
                cause.printStackTrace(err);

                cause = cause.getCause();
            }

            buffer.append(errors.toString());

            // Upload runs before the file write. An exception from either is swallowed, and a
            // failing upload means the file is not written.
            uploadCrash(buffer.toString());

            // Appends rather than overwrites, because the third argument is true.
            FileUtils.write(new File(directory + fileName), buffer.toString(), true);
        } catch (Exception e) {
        } finally {
            // Closing the PrintWriter in finally also runs when the trace printing or upload
            // throws.
            if (err != null) {
                err.close();
                err = null;
            }
        }
    }

    /**
     * Makes sure the app directory exists before returning its path.
     */
    public static String getAppDirectory() {
        createAppDirectory();
        return Environment.getExternalStorageDirectory() + File.separator + "weimai";
    }
}
