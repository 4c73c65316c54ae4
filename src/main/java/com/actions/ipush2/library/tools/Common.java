package com.actions.ipush2.library.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.actions.ipush2.MainActivity;
import com.actions.ipush2.R;
import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.model.DownLoadModle;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.service.MediaPlaybackService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state and helpers: screen size, DLNA start flag, time strings, image loading, downloads,
 * the app notification and the dialogs of the browse screens. getInstance keeps one object whose
 * context is the activity of the latest call.
 */
public class Common {

	private static final String TAG = "Common";

	public static int window_width = 0;
	public static int window_height = 0;

	/** Set once DMS.start and CtrlPt.deviceInit have run in this process. */
	public static boolean isCtrlPtInit = false;
	public static final Object syncObj = new Object();

	public static final String MusicDownloadPath = getDownloadDir("Music");
	public static final String VideoDownloadPath = getDownloadDir("Movies");
	public static final String PhotoDownloadPath = getDownloadDir("Pictures");

	/** Folder that the thumbnail readers (PhotoAdapter, FileAdapter) look in. */
	private static final String THUMBNAIL_DIR = "/mnt/sdcard/DCIM/.thumbnail/";
	private static final int NOTIFICATION_ID = 1;
	/** getImage and getNativeImage modes: a full screen picture, or a thumbnail. */
	private static final int MODE_THUMBNAIL = 212;

	private static Common common = null;
	private static boolean notifyShown = false;
	private static volatile boolean isContinue = false;

	private Context mContext = null;
	private ProgressDialog progressDialog = null;

	public static Common getInstance(Context context) {
		if (common == null) {
			common = new Common();
		}
		common.mContext = context;
		return common;
	}

	private static String getDownloadDir(String type) {
		return Environment.getExternalStorageDirectory().getPath() + "/iPush/" + type + "/";
	}

	public static boolean stringIsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean notifyIsShown() {
		return notifyShown;
	}

	/**
	 * Posts the ongoing notification that brings the main screen back; MenuExit removes it.
	 */
	public static void showNotification(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_app)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentIntent(pending)
				.setOngoing(true)
				.build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
		notifyShown = true;
	}

	/**
	 * Back on the main screens: stops the playback service, removes the notification, finishes
	 * the screen and ends the process 500 ms later.
	 */
	public void MenuExit() {
		Log.e(TAG, "MenuExit- -!");
		Intent serviceInt = new Intent(mContext, MediaPlaybackService.class);
		mContext.stopService(serviceInt);
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		notifyShown = false;
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				System.exit(0);
			}
		}, 500);
	}

	public void showProgressDialog(String title, String msg) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(mContext, title, msg, true, true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Shows the "Key:Value" details that a media server gave for file.
	 */
	public void showDetailDialog(HashMap<String, String> detailMap, ICommFile file) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : detailMap.entrySet()) {
			String value = entry.getValue();
			if (entry.getKey().equals("Size") && !stringIsEmpty(value)) {
				value = getFileSize(value);
			}
			text.append(entry.getKey()).append(": ").append(value).append("\n");
		}
		new AlertDialog.Builder(mContext).setTitle(file.getName())
				.setMessage(text.toString().trim())
				.setPositiveButton(R.string.about_btn_ok, null).show();
	}

	/**
	 * A byte count as text, e.g. "3.2 MB". Text that is not a number is returned as it is.
	 */
	public String getFileSize(String size) {
		try {
			double value = Long.parseLong(size.trim());
			String[] units = { "B", "KB", "MB", "GB" };
			int unit = 0;
			while (value >= 1024 && unit < units.length - 1) {
				value /= 1024;
				unit++;
			}
			return unit == 0 ? (long) value + " B" : String.format("%.1f %s", value, units[unit]);
		} catch (NumberFormatException e) {
			return size;
		}
	}

	/**
	 * Milliseconds as the "HH:MM:SS" time that the renderers and the time views use.
	 */
	public static String getTimeFormatValue(long time) {
		long seconds = Math.max(time, 0) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * "H:MM:SS[.fff]" (or "MM:SS") in milliseconds; -1 for text that is not such a time.
	 */
	public static int getTimeFormString(String time) {
		if (stringIsEmpty(time)) {
			return -1;
		}
		try {
			String[] parts = time.trim().split(":");
			if (parts.length < 2 || parts.length > 3) {
				return -1;
			}
			double seconds = 0;
			for (String part : parts) {
				seconds = seconds * 60 + Double.parseDouble(part);
			}
			return (int) (seconds * 1000);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static void setContinue(boolean flag) {
		isContinue = flag;
	}

	/**
	 * True while the latest image load has not been called off by setContinue(false).
	 */
	public static boolean isContinue() {
		return isContinue;
	}

	/**
	 * Fetches an image over HTTP and decodes it scaled down to fit maxWidth x maxHeight.
	 */
	public static BitmapModle getImage(String url, int maxWidth, int maxHeight, int mode) {
		isContinue = true;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			byte[] data = readAll(in);
			in.close();
			return decode(data, null, maxWidth, maxHeight, mode);
		} catch (IOException e) {
			Log.e(TAG, "getImage " + url + ": " + e);
			return new BitmapModle(null, BitmapModle.REASON_IO);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Decodes a local image file scaled down to fit maxWidth x maxHeight; an "http://" or
	 * "https://" path is fetched by getImage, as ImageThread does.
	 */
	public static BitmapModle getNativeImage(String path, int maxWidth, int maxHeight, int mode) {
		if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
			return getImage(path, maxWidth, maxHeight, mode);
		}
		isContinue = true;
		if (stringIsEmpty(path) || !new File(path).isFile()) {
			return new BitmapModle(null, BitmapModle.REASON_IO);
		}
		return decode(null, path, maxWidth, maxHeight, mode);
	}

	private static BitmapModle decode(byte[] data, String path, int maxWidth, int maxHeight,
			int mode) {
		if (mode == MODE_THUMBNAIL) {
			maxWidth /= 4;
			maxHeight /= 4;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(data, path, options);
		int sample = 1;
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / (sample * 2) >= maxWidth
						|| options.outHeight / (sample * 2) >= maxHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(data, path, options);
		return new BitmapModle(bitmap, bitmap == null ? BitmapModle.REASON_DECODE : 0);
	}

	private static Bitmap decode(byte[] data, String path, BitmapFactory.Options options) {
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
				: BitmapFactory.decodeFile(path, options);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Saves a thumbnail as PNG under the name the adapters look up.
	 */
	public static void downloadThumbnail(String path, String fileName, Handler handler,
			Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(THUMBNAIL_DIR);
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "downloadThumbnail " + path + ": " + e);
		}
	}

	/**
	 * Oldest first by last use, so entry 0 is the one to evict.
	 */
	public static List<ImageModle> sortFile(List<ImageModle> list) {
		synchronized (list) {
			Collections.sort(list, new Comparator<ImageModle>() {
				public int compare(ImageModle a, ImageModle b) {
					return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
				}
			});
		}
		return list;
	}

	public static String toHexString(String path) {
		return Utils.getMD5(path);
	}

	/**
	 * Downloads a queued item into its download folder. Returns the download thread's codes (1
	 * done, 2 no space, 3 failed, 4 no connection, 5 no storage). The thread toasts 1 to 4 itself,
	 * so only 5 is told to the screen's handler, as -95.
	 */
	public static int DownloadFiles(DownLoadModle modle) {
		int result;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			result = 5;
		} else {
			result = download(modle);
		}
		Handler handler = modle.getHandler();
		if (result == 5 && handler != null) {
			handler.sendEmptyMessage(-95);
		}
		return result;
	}

	private static int download(DownLoadModle modle) {
		String dirPath = stringIsEmpty(modle.getDownPath()) ? getDownloadDir("Download")
				: modle.getDownPath();
		File dir = new File(dirPath);
		dir.mkdirs();
		File target = new File(dir, modle.getFileName());
		for (int i = 1; target.exists(); i++) {
			target = new File(dir, modle.getFileName() + "(" + i + ")");
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(modle.getUrl()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in;
			try {
				in = connection.getInputStream();
			} catch (IOException e) {
				Log.e(TAG, "download " + modle.getUrl() + ": " + e);
				return 4;
			}
			if (connection.getContentLength() > dir.getUsableSpace()) {
				in.close();
				return 2;
			}
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			modle.setFileName(target.getName());
			return 1;
		} catch (IOException e) {
			Log.e(TAG, "download " + modle.getUrl() + ": " + e);
			target.delete();
			return 3;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
