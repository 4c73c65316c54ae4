package com.actions.ipush2.library.model;

import android.os.Handler;

import java.io.Serializable;

/**
 * A request for SendTrhead or ActionsHander: its type, its content (a file id, path or URL, or a
 * SearchFile), whether it is a network file, and the handler that gets the reply.
 */
public class SendModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type = 0;
	private Object content = null;
	private boolean isNet = false;
	private transient Handler handler = null;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public boolean getIsNet() {
		return isNet;
	}

	public void setIsNet(boolean isNet) {
		this.isNet = isNet;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
