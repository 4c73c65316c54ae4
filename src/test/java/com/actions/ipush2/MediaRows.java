package com.actions.ipush2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's media store (Robolectric has none): rows of the images, videos and audio on the
 * device that the browsers query, added by runs and tests.
 */
public class MediaRows extends ContentProvider {

	private static final Map<Uri, List<Map<String, Object>>> tables = new HashMap<>();

	/** Registers the provider for the "media" authority, emptied. */
	public static void install() {
		tables.clear();
		MediaRows provider = new MediaRows();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
	}

	/** Adds a file as the media store would after a scan; the mime's major type picks the table. */
	public static void add(File file, String mime, long durationMs) {
		Uri table = mime.startsWith("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Map<String, Object> row = new HashMap<>();
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		row.put(MediaStore.MediaColumns.DURATION, durationMs);
		tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : tables.getOrDefault(uri, new ArrayList<>())) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
