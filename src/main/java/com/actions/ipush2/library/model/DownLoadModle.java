/*
 * Mutable holder for one download job: URL, file id, name, type, target folder, the asking
 * screen's handler, and state. Common.DownloadFiles reads the URL, name, folder and handler. An
 * empty folder there means the default Download folder, and on success the name actually saved
 * under is written back.
 */
package com.actions.ipush2.library.model;

import android.os.Handler;

/**
 * One download job of GetDMS_DMRThread. State 0 is queued, 1 downloading, 2 done, 3 failed and 4
 * stopped.
 */
public class DownLoadModle {

	private String url = "";
	private String fileId = "";
	private String fileName = "";
	private String fileType = "";
	private String downPath = "";
	private Handler handler = null;
	private int state = 0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
