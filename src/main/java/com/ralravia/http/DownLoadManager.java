/*
 * Downloads remote files over HttpURLConnection and streams them into local files. Each helper
 * URL-encodes only the last path segment and keeps the directory part unchanged. It then opens a
 * connection with a timeout and copies the body through a buffered stream. getFileFromServer
 * writes a fixed APK name on external storage and reports progress to a ProgressDialog.
 * getImageFromServer skips files that already exist and returns success as a boolean, while
 * getDocFromServer always overwrites and only prints errors.
 */
package com.ralravia.http;

import android.app.ProgressDialog;
import android.os.Environment;

import com.ralravia.utils.MyLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownLoadManager {

	// 显示update
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Reached only when external storage is mounted; otherwise the method returns null
			// without any network access.
			MyLog.v("update", "getfile");

			// Only the part after the last slash is encoded, so /d/a b.apk becomes /d/a+b.apk,
			// because URLEncoder uses form encoding. Without a slash, lastIndexOf gives -1 and the
			// whole string is encoded.
			String query = URLEncoder.encode(
					path.substring(path.lastIndexOf("/") + 1), "utf-8");
			String surl = path
					.substring(0, path.lastIndexOf("/") + 1) + query;
			URL url = new URL(surl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// Total size in megabytes for the progress text; 5,242,880 bytes gives 5.0.
			float total = conn.getContentLength() * 1.0f / 1024 / 1024;
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());

			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"LingziSchool.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			// Reads about one hundredth of the file at a time, never less than 1024 bytes.
			// 5,000,000 bytes gives 50,000, and an unknown length of -1 gives 0, so 1024 is used.
			byte[] buffer = new byte[Math.max(conn.getContentLength() / 100, 1024)];
			int len;
			int total1 = 0;
			float downTotal;
			while ((len = bis.read(buffer)) != -1) {

				fos.write(buffer, 0, len);
				total1 += len; // 累加
				// 获取当前的下载量
				pd.setProgress(total1);
				// The dialog's progress is counted in bytes to match its maximum; this converts it
				// to megabytes for text such as 2.5M/5.0M.
				downTotal = total1 * 1.0f / 1024 / 1024;
				pd.setProgressNumberFormat(String.format("%.1fM/%.1fM",
						downTotal, total));
			}
			fos.close();
			bis.close();
			is.close();
			// The dialog is dismissed only on success; any exception goes to the caller instead.
			pd.dismiss();
			return file;
		} else {
			return null;
		}
	}

	// return success or failed
	public static boolean getImageFromServer(String resurl, String dirpath,
			String fileName) {

		File file = null;
		try {
			File dirFile = new File(dirpath);
			// dir文件夹不存在
			if (!dirFile.exists()) {
				// 创建dir文件夹
				dirFile.mkdirs();
			}
			file = new File(dirFile, fileName);
			// An existing file counts as done, so the method returns true without downloading.
			if (!file.exists()) {
				String query = URLEncoder.encode(
						resurl.substring(resurl.lastIndexOf("/") + 1), "UTF-8");
				String surl = resurl.substring(0, resurl.lastIndexOf("/") + 1)
						+ query;
				URL url = new URL(surl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(15000);

				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				bis.close();
				is.close();
			}
			return true;
		} catch (Exception e) {
			// Removes a partly written file so that a later call does not treat it as complete.
			if (file != null) {
				file.delete();
			}
			e.printStackTrace();
		}
		return false;
	}

	public static void getDocFromServer(String resurl, String dirpath,
			String fileName) {
		try {
			File dirFile = new File(dirpath);
			// dir文件夹不存在
			if (!dirFile.exists()) {

				// 创建dir文件夹
				dirFile.mkdirs();
			}
			// Unlike getImageFromServer, this overwrites an existing file on every call.
			File file = new File(dirpath, fileName);

			String query = URLEncoder.encode(
					resurl.substring(resurl.lastIndexOf("/") + 1), "UTF-8");
			String surl = resurl.substring(0, resurl.lastIndexOf("/") + 1)
					+ query;
			URL url = new URL(surl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);

			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			bis.close();
			is.close();
		} catch (Exception e) {
			// Failures are only printed, so callers cannot tell whether the download succeeded.
			e.printStackTrace();
		}
	}
}
