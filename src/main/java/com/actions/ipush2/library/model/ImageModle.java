package com.actions.ipush2.library.model;

import android.os.Handler;

/**
 * An image to load: its path or URL, where the result goes, and when it was last used.
 */
public class ImageModle {

	private String path = "";
	private Handler handler = null;
	private int position = 0;
	private long time = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
