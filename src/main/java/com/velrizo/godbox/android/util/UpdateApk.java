/*
 * Drives an in-app update in steps the caller runs in order. getServerVerCode fetches and parses
 * the version JSON and remembers the context and the APK URL. The caller compares newVerCode with
 * getVerCode, and doNewVersionUpdate shows the confirm dialog. Confirming runs downFile, which
 * writes the APK to a file on a background thread under a progress dialog and then opens the
 * package installer from the main thread. All texts, the file name and the log sink come from the
 * UpdateInfo callbacks.
 */
package com.velrizo.godbox.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks the update server's version file ({"verCode": n, "apkName": "file next to it"}), and on OK
 * downloads the APK into external storage under a progress bar and starts its install.
 */
public class UpdateApk {

	/**
	 * Supplies the dialog texts, the version URL, the saved file name and a log sink, and is told
	 * once the installer has been launched.
	 */
	public interface UpdateInfo {
		void updateCallBack();

		String getVersionUrl();

		String getTitle();

		String getMsg();

		String getBtnOK();

		String getBtnCancel();

		void logOut(String msg);

		String getBarTitle();

		String getApkName();

		String getBarMsg();
	}

	public int newVerCode = 0;
	private final UpdateInfo info;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private URL apkUrl;

	public UpdateApk(UpdateInfo info) {
		this.info = info;
	}

	/**
	 * Does network I/O, so it has to run off the main thread. It must succeed before
	 * doNewVersionUpdate, which relies on the context and apkUrl set here.
	 */
	public boolean getServerVerCode(Context context) {
		this.context = context;
		try {
			URL versionUrl = new URL(info.getVersionUrl());
			HttpURLConnection conn = (HttpURLConnection) versionUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body, null);
			} finally {
				in.close();
			}
			JSONObject version = new JSONObject(body.toString("UTF-8"));
			newVerCode = version.getInt("verCode");
			// apkName is resolved against the version file's URL, so a bare file name points into
			// the same directory, while an absolute URL replaces it.
			apkUrl = new URL(versionUrl, version.getString("apkName"));
			return true;
		} catch (Exception e) {
			info.logOut("version check failed: " + e);
			return false;
		}
	}

	public int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			info.logOut(e.toString());
			// -1 stands for a failed lookup.
			return -1;
		}
	}

	public void doNewVersionUpdate() {
		new AlertDialog.Builder(context).setTitle(info.getTitle()).setMessage(info.getMsg())
				.setPositiveButton(info.getBtnOK(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downFile();
					}
				}).setNegativeButton(info.getBtnCancel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void downFile() {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(info.getBarTitle());
		pd.setMessage(info.getBarMsg());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(Environment.getExternalStorageDirectory(), info.getApkName());
				try {
					HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
					// getContentLength gives -1 when the server sends no length, which leaves the
					// bar with no usable maximum.
					pd.setMax(conn.getContentLength());
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out, pd);
					} finally {
						in.close();
						out.close();
					}
				} catch (Exception e) {
					info.logOut("download failed: " + e);
				}
				// Posted whether or not the download succeeded, so the progress dialog is
				// dismissed in every case. The installer opens only when the file holds some
				// bytes.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (file.length() > 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK lets startActivity work when the stored context is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							info.updateCallBack();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1 or 0. A running byte total drives the bar
	 * when pd is given, and the callers close both streams.
	 */
	private static void copy(InputStream in, OutputStream out, ProgressDialog pd) throws Exception {
		byte[] buf = new byte[4096];
		int n, done = 0;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (pd != null) {
				pd.setProgress(done);
			}
		}
	}
}
