package com.actions.ipush2.library.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

/**
 * The Class PlayControlThread.
 */
public class PlayControlThread extends Thread {
	private String TAG = "PlayControlThread";
	private Handler playControlHandler = null;
	/**
	 * Per instance, so stopping an old poller never stops or restarts a newer one.
	 */
	private volatile boolean isStart = false;

	/**
	 * Instantiates a new play control thread.
	 * 
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler
	 */
	public PlayControlThread(Context context, Handler handler) {
		playControlHandler = handler;
	}

	/**
	 * Checks if is start.
	 * 
	 * @return true, if is start
	 */
	synchronized public boolean isStart() { // 加锁
		return isStart;
	}

	/**
	 * Sets the start.
	 * 
	 * @param isStart
	 *            the new start
	 */
	synchronized public void setStart(boolean isStart) { // 加锁
		Log.e(TAG, "tmpThread setStart() = " + isStart);
		this.isStart = isStart;
		Log.e(TAG, "tmpThread setStart() = " + this.isStart);
	}

	/**
	 * Play control thread runing, polls the transport state.
	 */
	public void run() {
		super.run();
		int counter = 30;
		while (isStart()) {
			Message msg = new Message();
			int state = CtrlPt.getTransportState();
			// The message's what is the raw transport state. States other than 1, -4 and -6 are
			// polled but never sent.
			msg.what = state;
			switch (state) {
			case 1:
				String positionStr = CtrlPt.getPosition();
				Log.e(TAG, "tmpThread positionStr = " + positionStr);
				int position = Common.getTimeFormString(positionStr);
				Log.e(TAG, "tmpThread position = " + position);
				// A negative position leaves arg1 at 0. Duration is only set when it is positive.
				if (position >= 0) {
					msg.arg1 = position;
				}
				String durationStr = CtrlPt.getDuration();
				int duration = Common.getTimeFormString(durationStr);
				Log.e(TAG, "tmpThread duration = " + duration);
				if (duration > 0) {
					msg.arg2 = duration;
				}

				playControlHandler.sendMessage(msg);
				break;
			case -4:
				msg.arg1 = Common.getTimeFormString(CtrlPt.getPosition());
				int pausedDuration = Common.getTimeFormString(CtrlPt
						.getDuration());
				if (pausedDuration > 0) {
					msg.arg2 = pausedDuration;
				}
				Log.i("xy", "tmpThread duration = " + msg.arg2 + ",Position = "
						+ msg.arg1);
				playControlHandler.sendMessage(msg);
				break;
			case -6:

				playControlHandler.sendMessage(msg);
				counter = 20;
				// After state -6 there is an extra wait of 19 × 40 ms (about 760 ms). It stops
				// early once setStart(false) is called.
				while (--counter > 0) {
					try {
						Thread.sleep(40);
						if (!isStart()) {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				break;

			}
			counter = 30;
			// The pause between polls is 29 × 30 ms (about 870 ms). It is split into short sleeps
			// so stopping takes effect within about 30 ms.
			while (--counter > 0) {
				try {
					Thread.sleep(30);
					if (!isStart()) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
}
