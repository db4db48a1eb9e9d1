/*
 * Runs at launch: shows the app version, creates a launcher shortcut once if a preference asks for
 * it, starts ImService and asks VersionService for the latest version, with VersionCheckHandler
 * receiving the answer. If the reported version is newer and marked forced, the user chooses
 * between downloading it now or continuing. Otherwise, and on any network or parse error, the
 * activity moves on to the guide (first open) or the main screen after a 100 ms delay. Downloading
 * opens the home screen first, then DownloadTask streams the APK to external storage behind a
 * progress dialog and hands a complete file to the package installer, offering a retry when the
 * size does not match.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppState;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.StatsUtil;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.service.ImService;
import com.torvilor.weimai.service.StatsService;
import com.torvilor.weimai.service.VersionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SplashScreenActivity extends BaseActivity {

	/**
	 * Taken from the response Content-Length, which is -1 when the server does not send one; in
	 * that case it is replaced by the number of bytes actually written, so the size check in
	 * onDownloadFinished compares like with like.
	 */
	private long apkLength;
	private File apkFile;
	private String latestVersion;
	private ProgressDialog progressDialog;

	/**
	 * Created at field initialisation so it exists before onCreate starts the version request.
	 */
	private VersionCheckHandler versionHandler = new VersionCheckHandler();

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the download thread run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * A single instance is reused so removeCallbacks can cancel an earlier pending post before a
	 * new one is scheduled, leaving at most one navigation pending.
	 */
	private Runnable homeRunnable = new GoToHomeRunnable();
	
	private void startDownload(String url) {
		// The home screen starts first without this activity finishing, because the splash must
		// stay alive to own the progress dialog and hand the file to the installer.
		openHome();
		if (AppUtils.getSdkVersion() > 11) {
			progressDialog = new ProgressDialog(
					SplashScreenActivity.this,
					R.style.DefaultAlertDialogTheme);
		} else {
			progressDialog = new ProgressDialog(SplashScreenActivity.this);
		}
		progressDialog.setMessage("应用更新");
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar counts percent, matching the 0 to 100 values the download task publishes.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		if (AppUtils.getSdkVersion() >= 11) {
			// An empty number format hides the current/max counter and leaves only the bar and
			// percentage; the method exists only from API 11.
			progressDialog.setProgressNumberFormat("");
		}
		new DownloadTask().execute(new String[] { url });
	}
	class VersionCheckHandler extends MessageHandler {

		private void showNetworkError() {
			// Navigation still goes ahead on errors, so a failed version check never leaves the
			// user on the splash screen.
			handler.removeCallbacks(homeRunnable);
			handler.postDelayed(homeRunnable, 100);
			ToastUtils
					.showToast(
							SplashScreenActivity.this,
							R.drawable.ic_toast_failed,
							"当前网络不可用，请检查您的网络设置");			
		}

		@Override
		public void onMessageReceived(Message msg) {
			try {
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");
				JSONObject xml = new JSONObject(result);
				latestVersion = xml.optString("version");
				String localVersion = AppUtils
						.getVersionName(SplashScreenActivity.this);
				final String url = xml.optString("url");
				
				// A missing "force" key counts as not forced.
				boolean force = (xml.has("force"))? (xml.optBoolean("force")) : false;

				// The URL is saved so a failed download can be retried from the dialog in
				// onDownloadFinished, which has no other copy of it.
				UserPrefs.setOnlineVersion(latestVersion);
				UserPrefs.setApkUrl(url);
				
				// Only a newer forced release interrupts the normal flow; a newer optional release
				// is handled exactly like an up-to-date one.
				if (AppUtils.isVersionGreater(latestVersion, localVersion)) {
					if (force) {
						AlertDialog.Builder builder;
						if (AppUtils.getSdkVersion() > 11) {
							builder = new AlertDialog.Builder(
									SplashScreenActivity.this,
									R.style.DefaultAlertDialogTheme);
						} else {
							builder = new AlertDialog.Builder(
									SplashScreenActivity.this);
						}
						builder.setTitle("发现新版本")
								.setPositiveButton(
										"立即更新",
										new OnClickListener() {
											@Override
											public void onClick(
													DialogInterface d,
													int which) {
												
												startDownload(url);
												
											}
										})
								.setNegativeButton("以后再说",
										new OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finishToHome();
											}
										});
						builder.show();					} else {
						handler.removeCallbacks(homeRunnable);
						handler.postDelayed(homeRunnable, 100);
					}
				} else {
					handler.removeCallbacks(homeRunnable);
					handler.postDelayed(homeRunnable, 100);
				}
			} catch (JSONException e) {
				showNetworkError();
			}
		}

		@Override
		public void onMessageError(Message msg) {
			showNetworkError();
		}
	}


	/**
	 * Starts the same target as openHome and then finishes this activity, so pressing back on the
	 * next screen does not return to the splash.
	 */
	private void finishToHome() {
		Intent intent = new Intent();
		if (isGuideRequired()) {
			intent.setClass(SplashScreenActivity.this,
					GuideActivity.class);
		} else {
			intent.setClass(SplashScreenActivity.this,
					MainActivityV3.class);	
		}
		// Forwards the launching intent's "target" (0 when absent) and "href" extras so the next
		// screen can route to them.
		intent.putExtra("target", getIntent().getIntExtra("target", 0));
		intent.putExtra("href", getIntent().getStringExtra("href"));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		finish();
	}

	private boolean shouldCreateShortcut() {
		return UserPrefs.isAppShortcut();
	}

	private void createShortcut() {
		// Uses the launcher's install-shortcut broadcast with an intent that relaunches this
		// activity as a launcher entry; "duplicate" set to false asks the launcher not to add a
		// second copy.
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		Intent intent = new Intent(this,
				SplashScreenActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this,
						R.drawable.ic_launcher));
		shortcutIntent.putExtra("duplicate", false);
		sendBroadcast(shortcutIntent);
		// Clearing the preference after the broadcast keeps the shortcut from being requested
		// again on later launches.
		UserPrefs.disableAppShortcut();
	}
	private void openHome() {
		Intent intent = new Intent();
		if (isGuideRequired()) {
			intent.setClass(SplashScreenActivity.this,
					GuideActivity.class);
		} else {
			intent.setClass(SplashScreenActivity.this,
					MainActivityV3.class);	
		}
		intent.putExtra("target", getIntent().getIntExtra("target", 0));
		intent.putExtra("href", getIntent().getStringExtra("href"));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private boolean isGuideRequired() {
		// The guide is shown only while the first-open preference is set.
		return UserPrefs.isFirstOpen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash_screen);
		((TextView) findViewById(R.id.app_version)).setText("V"
				+ AppUtils.getVersionName(this));
		
		
        if (shouldCreateShortcut()) {        	
        	createShortcut();
        }  
        AppState.lastUseTime = System.currentTimeMillis();
        // The response arrives later through versionHandler, which decides when and where to leave
        // this screen; onCreate itself never navigates.
        VersionService.getVersionInfo(versionHandler);
        
        StatsService.recordOpen();
        
        System.out.println("1111111111111 1111188 ");
        
        startService(new Intent(getApplicationContext(), ImService.class));
        
        System.out.println("1111111111111 2222288 ");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash and consumes the key so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SplashScreenActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsUtil.reportStats(this, "2");
	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection httpConnection = null;
			try {
				URL url = new URL(params[0]);
				httpConnection = (HttpURLConnection) url
						.openConnection();
				httpConnection.setRequestMethod("GET");
				httpConnection.setDoOutput(false);
				// Both connecting and reading time out after 30 seconds, so a stalled download
				// ends in the exception branch.
				httpConnection.setConnectTimeout(30000);
				httpConnection.setReadTimeout(30000);
				httpConnection.setRequestProperty(
						"Connection", "Keep-Alive");
				httpConnection.setRequestProperty("Charset", "UTF-8");
				httpConnection.setRequestProperty(
						"Accept-Encoding", "gzip, deflate");
				httpConnection.connect();
				apkLength = httpConnection.getContentLength();
				is = httpConnection.getInputStream();

				apkFile = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator + "weimai.apk");
				if (apkFile == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(
									SplashScreenActivity.this,
									"文件创建失败");
						}
					});
				}
				fos = new FileOutputStream(apkFile);
				// Data is copied in 32 KiB chunks.
				byte[] buf = new byte[32 * 1024];
				int bytesRead = 0;
				long bytesTotal = 0;
				int percent, lastPercent = 0;
				while ((bytesRead = is.read(buf)) != -1) {
					bytesTotal += bytesRead;
					fos.write(buf, 0, bytesRead);
					// For example, 1,250,000 bytes written of a 5,000,000-byte APK gives 1,250,000
					// × 100 / 5,000,000 = 25; the multiplication is done in long, and with an
					// unknown length the percent stays 0.
					percent = (apkLength > 0) ? (int) ((bytesTotal * 100) / apkLength) : 0;
					// Progress is published only when the whole percent changes, so the UI gets at
					// most 100 updates however many chunks are read.
					if (percent != lastPercent) {
						publishProgress(percent);
						lastPercent = percent;
					}
				}
				if (apkLength < 0) {
					apkLength = bytesTotal;
				}
			} catch (final Exception e) {
				// This runs on the background thread, so the toast is posted to the main-thread
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								SplashScreenActivity.this,
								"异常" + String.valueOf(e), Toast.LENGTH_LONG)
								.show();
					}
				});
				Log.e("", "update service download error", e);
				// Deletes a partial file so it cannot pass as a finished download.
				if (apkFile != null) {
					apkFile.delete();
				}
			} finally {
				// Streams and connection are closed whether or not the download succeeded; errors
				// while closing are ignored.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground; a file is treated as complete only when its
		 * length equals apkLength.
		 */
		protected void onDownloadFinished(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			final long sd = (apkFile == null) ? 0
					: apkFile.length();
			if (apkFile != null && sd == apkLength) {
				Intent intent = new Intent();
				// NEW_TASK lets the installer run on its own, since this activity finishes right
				// after starting it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
				SplashScreenActivity.this.finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SplashScreenActivity.this,
						R.style.DefaultAlertDialogTheme)
						.setMessage("应用程序下载失败，请重试")
						.setTitle("下载更新");
				builder.setPositiveButton(
						"确认", new OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The retry reads the URL saved by the version check, because the
								// task does not keep its original argument.
								startDownload(UserPrefs.getApkUrl());
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			}
		}
		
		protected void onDownloadProgress(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the dialog on the UI thread before the background download starts.
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Delegates to onDownloadProgress, which runs on the UI thread and can safely update
			// the dialog.
			onDownloadProgress(values);
		}
	}
	
	/**
	 * Wraps finishToHome in an object so it can be posted with a delay and later cancelled by
	 * identity.
	 */
	class GoToHomeRunnable implements Runnable {
		@Override
		public void run() {
			finishToHome();
		}
	}
}
