/*
 * Static helpers and shared static state for building and browsing video playlists.
 * getVideoListFromPath and playAll fill the directory playlist sDirPlayList with the videos that
 * sit beside an opened file, and set sDirPosition to that file's index. whereIs and getExternalDir
 * later move the position within that list or replace the list. The cursor helpers copy MediaStore
 * ids, and the "tags" column, into arrays; query wraps ContentResolver with an optional row limit;
 * makeTimeString formats durations through one shared Formatter; and the scanner helpers switch an
 * activity's progress spinner on or off.
 */
package com.actions.ipush2.library.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;

import com.actions.ipush2.R;
import com.actions.ipush2.library.util.FileComparator;
import com.actions.ipush2.library.util.VideoFileFilter;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoUtils {
	private static final String TAG = "VideoUtils";
	static long[][] sPlayList = new long[2][];
	public static int sFromInner = 0;
	static final String FROM_INNER = "from_inner";
	static int sActiveTabIndex = -1;

	private static boolean sContinuePlay = false;

	public interface Defs {
		int OPEN_URL = 0;
		int ADD_TO_PLAYLIST = 1;
		int USE_AS_RINGTONE = 2;
		int PLAYLIST_SELECTED = 3;
		int NEW_PLAYLIST = 4;

		int PLAY_SELECTION = 5;
		int GOTO_START = 6;
		int GOTO_PLAYBACK = 7;
		int PARTY_SHUFFLE = 8;
		int SHUFFLE_ALL = 9;
		int DELETE_ITEM = 10;
		int SCAN_DONE = 11;
		int QUEUE = 12;
		int EFFECTS_PANEL = 13;
		int DETAIL = 13;
		int CHILD_MENU_BASE = 14; // this should be the last item
	}

	static final int TAB_ALLVIDEO = 0;
	static final int TAB_DIR = 3;

	static int sPosition = 0;
	/**
	 * Absolute paths of the current directory playlist. sDirPosition is the index into it, and
	 * whereIs sets it to -1 when there is no list.
	 */
	static String[] sDirPlayList = null;
	static int sDirPosition = 0;
	static boolean sFromNet = false;
	static boolean sExternBrowser = false;

	/**
	 * Reads from the private preferences file named after the app's package and returns def when
	 * the key is absent.
	 */
	static int getIntPref(Context context, String name, int def) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt(name, def);
	}

	static Boolean isContinuePlay() {
		Log.w("test", "" + sContinuePlay);
		return sContinuePlay;
	}

	static void setNoContinuePlay() {
		Log.w("test", "" + sContinuePlay);
		sContinuePlay = false;
	}

	static void setContinuePlay() {
		sContinuePlay = true;
	}

	/**
	 * Replaces the shared playlist with the videos next to absolutePath and updates sDirPosition
	 * as a side effect. The list becomes null when the path is missing, is a directory, or has no
	 * video siblings.
	 */
	public static void playAll(Context context, String absolutePath) {
		sDirPlayList = getVideoListFromPath(context, absolutePath);
	}

	/**
	 * Copies the _ID column of every row, in cursor order, and returns the shared empty array for
	 * a null cursor. The cursor ends past its last row and is not closed here;
	 * getColumnIndexOrThrow throws IllegalArgumentException if _ID is absent.
	 */
	public static long[] getVideoListForCursor(Cursor cursor) {
		if (cursor == null) {
			return sEmptyList;
		}
		int len = cursor.getCount();
		long[] list = new long[len];
		cursor.moveToFirst();
		int colidx = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
		for (int i = 0; i < len; i++) {
			list[i] = cursor.getLong(colidx);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Returns null when the path doesn't exist, is a directory, its parent folder doesn't exist,
	 * or the filter finds no videos. Otherwise it returns the sibling videos' absolute paths,
	 * sorted with FileComparator.
	 */
	public static String[] getVideoListFromPath(Context context, String path) {

		String[] files = null;
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) {
			return files;
		} else {
			File filePath = new File(file.getParent());
			if (filePath.exists()) {
				File[] videoFiles = filePath.listFiles(VideoFileFilter.getInstance());
				if (videoFiles == null || videoFiles.length < 1) {
					return files;
				} else {
					FileComparator comp = new FileComparator();
					com.actions.ipush2.library.util.FileUtil.sort(videoFiles, comp);
					for (int i = 0; i < videoFiles.length; i++) {
						Log.i("test", i + " " + videoFiles[i].getName());
					}

					files = new String[videoFiles.length];
					for (int i = 0; i < videoFiles.length; i++) {
						// sDirPosition changes only on an exact string match with the absolute
						// path, so a differently spelled path leaves the old value. Example:
						// sorted siblings a.mp4, b.mp4 and c.mp4, opened as /x/b.mp4, give
						// position 1.
						if (path.equals(videoFiles[i].getAbsolutePath())) {
							sDirPosition = i;
							Log.i("test", "open file in position:" + sDirPosition);
						}
						files[i] = videoFiles[i].getAbsolutePath();
					}
					return files;
				}
			} else {
				return files;
			}
		}
	}

	/**
	 * Keeps the list order. Null or empty input returns null rather than an empty array.
	 */
	public static String[] getVideoListFromFiles(Context context, List<File> files) {
		if (files == null || files.size() == 0) {
			return null;
		}
		int size = files.size();
		String[] outFiles = new String[size];
		for (int i = 0; i < size; i++) {
			outFiles[i] = files.get(i).getAbsolutePath();
		}
		return outFiles;
	}

	/**
	 * Sets sDirPosition to the first index holding data. It becomes -1 when data or the list is
	 * null or empty, and 0 when data is not found. Example: with the list [/a, /b], data "/b"
	 * gives 1 and "/c" gives 0.
	 */
	public static void whereIs(Context context, String data) {
		if (data == null || sDirPlayList == null || sDirPlayList.length == 0) {
			sDirPosition = -1;
			return;
		}
		boolean got = false;
		int i = 0;
		for (i = 0; i < sDirPlayList.length; i++) {
			if (data.equals(sDirPlayList[i])) {
				got = true;
				sDirPosition = i;
				break;
			}
		}
		if (!got) {
			Log.i("video", "Error: cannot find the position");
			sDirPosition = 0;
		} else {
			return;
		}
	}

	/**
	 * Makes data the only playlist entry and points the position at it.
	 */
	public static void getExternalDir(String data) {
		Log.v("test", "get externalDir, path:" + data);
		sDirPlayList = null;
		sDirPlayList = new String[1];
		sDirPlayList[0] = data;
		sDirPosition = 0;
	}

	private final static long[] sEmptyList = new long[0];
	private final static long[][] sEmptyList2 = new long[0][0];
	/**
	 * Largest row count that getVideoListTimeForCursor accepts.
	 */
	static final int MAXLABEL = 32;

	/**
	 * Returns a 2×n array: row 0 holds the _ID values and row 1 the "tags" column read as long,
	 * both in cursor order. A null cursor, or more than MAXLABEL rows (for example 33), returns
	 * the 0×0 array, so callers must check the length before indexing row 0.
	 */
	public static long[][] getVideoListTimeForCursor(Cursor cursor) {
		long[][] list;
		if (cursor == null) {
			return sEmptyList2;
		} else {
			int len = cursor.getCount();

			if (len > MAXLABEL) {
				Log.e("test", "label is more than " + MAXLABEL);
				return sEmptyList2;
			}
			list = new long[2][len];
			cursor.moveToFirst();
			int colidx = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
			int coltime = cursor.getColumnIndexOrThrow("tags");
			for (int i = 0; i < len; i++) {
				list[0][i] = cursor.getLong(colidx);
				list[1][i] = cursor.getLong(coltime);
				Log.w("test", list[0][i] + " " + list[1][i]);
				cursor.moveToNext();
			}
		}
		return list;
	}

	/**
	 * Returns null when there is no resolver or the provider throws UnsupportedOperationException;
	 * otherwise it returns whatever resolver.query gives. A positive limit is appended as a query
	 * parameter, so a limit of 10 adds limit=10; zero or a negative limit adds nothing.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, int limit) {
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			if (limit > 0) {
				uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
			}
			Log.e("test", "run query:" + uri + "," + projection + "," + selection + "," + selectionArgs + ","
					+ sortOrder);
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}

	/**
	 * Same query with no row limit.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
	}

	/**
	 * Uses the short format below 3600 seconds and the long one otherwise. It passes five values
	 * for the resource to pick from: hours, total minutes, minutes within the hour, total seconds,
	 * and seconds within the minute. For secs = 3725 these are 1, 62, 2, 3725 and 5. The builder,
	 * formatter and argument array are static and shared, so calls must not overlap across
	 * threads.
	 */
	public static String makeTimeString(Context context, long secs) {
		String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

		/*
		 * Provide multiple arguments so the format can be changed easily by
		 * modifying the xml.
		 */
		sFormatBuilder.setLength(0);

		final Object[] timeArgs = sTimeArgs;
		timeArgs[0] = secs / 3600;
		timeArgs[1] = secs / 60;
		timeArgs[2] = (secs / 60) % 60;
		timeArgs[3] = secs;
		timeArgs[4] = secs % 60;

		// format writes into sFormatBuilder, which was emptied just above, so the returned string
		// holds only this call's output.
		return sFormatter.format(durationformat, timeArgs).toString();
	}

	protected static Uri getContentURIForPath(String path) {
		return Uri.fromFile(new File(path));
	}

	private static StringBuilder sFormatBuilder = new StringBuilder();
	/**
	 * The Formatter appends into sFormatBuilder and uses the default locale captured when the
	 * class loads.
	 */
	private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
	private static final Object[] sTimeArgs = new Object[5];

	/**
	 * True only when the scanner URI returns exactly one row whose volume is "external". A null
	 * cursor or any other row count gives false, and the cursor is closed either way.
	 */
	public static boolean isMediaScannerScanning(Context context) {
		boolean result = false;
		Cursor cursor = query(context, MediaStore.getMediaScannerUri(), new String[] { MediaStore.MEDIA_SCANNER_VOLUME }
				, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * Reflects the scanner state only at the moment of the call, so the spinner changes again only
	 * when this method is called again.
	 */
	public static void setSpinnerState(Activity activity) {
		if (isMediaScannerScanning(activity)) {
			activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, (Window.PROGRESS_INDETERMINATE_ON));
			activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					(Window.PROGRESS_VISIBILITY_ON));
		} else {
			activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					(Window.PROGRESS_VISIBILITY_OFF));
		}
	}
}
