/*
 * Runs play and pause control-point calls on one background HandlerThread. getInstance lazily
 * starts the thread and binds a static Handler to its looper, and sendMessage posts to that
 * Handler. handleMessage reads a SendModle from the bundle key "SendModle", calls CtrlPt.play or
 * CtrlPt.pause for types -40 and -41, and sends the result back on the SendModle's own handler as
 * obj, with the same what; other types are ignored. quitActivonHandler stops the looper and clears
 * both statics, so the next getInstance builds a fresh thread.
 */
package com.actions.ipush2.library.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.actions.ipush2.library.model.SendModle;
import com.ixlavik.dlna.CtrlPt;

public class ActionsHander extends HandlerThread implements Handler.Callback {

	private String TAG = ActionsHander.class.getSimpleName();

	private static ActionsHander actionsHander = null;
	private static Handler handler = null;

	private ActionsHander(String name, int priority) {
		super(name, priority);
	}

	private ActionsHander(String name) {
		super(name);
	}

	public static ActionsHander getInstance() {
		if (null == actionsHander) {
			actionsHander = new ActionsHander("ActionsHander", 1);
			actionsHander.start();
			handler = new Handler(actionsHander.getLooper(), actionsHander);
		}

		return actionsHander;
	}

	public static void quitActivonHandler() {
		if (null != actionsHander) {
			actionsHander.quit();
		}

		handler = null;
		actionsHander = null;
	}

	/**
	 * Messages sent before getInstance or after quitActivonHandler are dropped without notice.
	 */
	public void sendMessage(Message msg) {
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	public void removeMessages(int type) {
		if (null != handler) {
			handler.removeMessages(type);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		handleEvents(msg);

		return true;
	}

	private void handleEvents(Message msg) {

		Bundle bundle = msg.getData();
		if (null != bundle) {
			SendModle modle = (SendModle) bundle.getSerializable("SendModle");
			if (null != modle) {

				final int type = modle.getType();
				switch (type) {
				case -40:
					// play
					Message playReply = modle.getHandler().obtainMessage();
					playReply.what = -40;
					playReply.obj = CtrlPt.play();
					modle.getHandler().sendMessage(playReply);
					break;
				case -41:
					// pause
					Message pauseReply = modle.getHandler().obtainMessage();
					pauseReply.what = -41;
					pauseReply.obj = CtrlPt.pause();
					modle.getHandler().sendMessage(pauseReply);
					break;
				}

			}
		}
	}

}
