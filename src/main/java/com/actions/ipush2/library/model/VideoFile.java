/*
 * A JavaFile that also carries a duration, which stays zero until setDuration stores a value.
 */
package com.actions.ipush2.library.model;

public class VideoFile extends JavaFile {

	private static final long serialVersionUID = 1L;

	public VideoFile(String pathname) {
		super(pathname);
	}

	private long duration;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
