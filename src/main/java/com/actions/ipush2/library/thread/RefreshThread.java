/*
 * Performs one DLNA start-up pass: it fills in default server and player names, starts the local
 * media server unless setting_share is 1, starts the renderer, initialises the control point and,
 * on success, discovers renderer and server devices while holding Common.syncObj. It then starts
 * MediaPlaybackService and posts one result to the handler: 86 with the server start code in arg1,
 * or 85 on any failure. The handler is nulled afterwards, so a second run() call does nothing.
 */
package com.actions.ipush2.library.thread;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.Tool_DMS;
import com.ixlavik.dlna.CtrlPt;
import com.ixlavik.renderer.PlayerDNRControl;
import com.ixlavik.server.DMS;

/**
 * 刷新设备列表的线程
 */
public class RefreshThread extends Thread {

	/** The tag. */
	private String TAG = "RefreshThread";
	/** The m context. */
	private Context mContext = null; // 上下文
	/** The m handler. */
	private Handler mHandler = null; // 处理器
	/** The dev is start. */
	private int devIsStart = -1; // 服务是否启动

	/**
	 * Instantiates a new refresh thread.
	 * 
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler
	 */
	public RefreshThread(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 执行refresh 动作,并返回数据
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		super.run();
		Log.e(TAG, "getData start");
		if (mHandler != null) {

			SharedPreferences mPreferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor mEditor = mPreferences.edit();
			Message msg = mHandler.obtainMessage();

			try {

				// Names are seeded only while the server name is still the default; the player
				// name is checked only inside this branch, so a customised server name leaves the
				// player name untouched.
				if (mPreferences.getString("setting_servername", "Server")
						.equals("Server")) {
					mEditor.putString("setting_servername", "DLNA [" + "iPush"
							+ "]");
					mEditor.commit();

					if (mPreferences.getString("setting_playername", "Renderer")
							.equals("Renderer")) {
						mEditor.putString("setting_playername", "DLNA ["
								+ Build.MODEL.toString() + "]");
						mEditor.commit();

					}
				}

				if (mPreferences.getInt("setting_share", 0) != 1) { // setting_share 不为 1 时启动 DMS 服务
					devIsStart = DMS.start(mPreferences.getString(
							"setting_servername", "Server"));
					Log.i(TAG, "Dms.start= " + devIsStart);

					// Result -20009 gets exactly one retry: stop the server, wait a second, start
					// again.
					if (devIsStart == -20009) {
						Log.i(TAG, "devIsStart == -20009  Dms.start= "
								+ devIsStart);
						DMS.stop();
						Thread.sleep(1000);
						devIsStart = DMS.start(mPreferences.getString(
								"setting_servername", "Server"));
					}

					// A failed start is recorded as setting_share -1 only when the value was still
					// 0; since -1 is not 1, the next run still tries to start the server.
					if (devIsStart != 0) {
						Log.i(TAG, "Dms.start= " + devIsStart);
						if (mPreferences.getInt("setting_share", 0) == 0) {
							mEditor.putInt("setting_share", -1);
							mEditor.commit();
						}
					}
				}

				// The phone's own renderer, under the player name.
				PlayerDNRControl.deviceStart(mPreferences.getString("setting_playername", "Renderer"));

				// Device discovery runs only when control-point init returns 0; otherwise the
				// message is still 86 with the server code.
				int ctrl = CtrlPt.deviceInit();
				if (ctrl == 0) { // 服务启动成功，才进入
					Log.d(TAG, "Common.isCtrlPtInit:" + Common.isCtrlPtInit);
					Common.isCtrlPtInit = true;
					// 等待一定时间
					Thread.sleep(1500);

					synchronized (Common.syncObj) { // 线程同步
						// 搜索DMR设备
						String[] DMRSs = null;
						DMRSs = (String[]) CtrlPt.discoveryDMR();
						// 分析DMR设备列表，需要加锁

						Tool_DMS.parseDMRs(DMRSs);
						// 搜索DMS设备
						String[] DMSSs = null;
						DMSSs = (String[]) CtrlPt.discoveryDMS();
						// A null server array throws here and is reported as 85 by the catch
						// below.
						Log.d(TAG, "DMSSs size:" + DMSSs.length);
						// 分析DMS设备列表，需要加锁
						Tool_DMS.parseDMSs(DMSSs);

					}

				}
				msg.what = 86;
				// arg1 stays -1 when the server start was skipped because setting_share is 1.
				msg.arg1 = devIsStart;
			} catch (Exception e) {
				Log.e(TAG, "Exception e:");
				msg.what = 85;
				e.printStackTrace();
			} catch (Error e) {
				Log.e(TAG, "Error e:");
				msg.what = 85;
				e.printStackTrace();
			}
			Log.e(TAG, "getData success");
			Intent serviceInt = new Intent(mContext,
					MediaPlaybackService.class);
			Log.e(TAG, "start MediaPlaybackService");
			mContext.startService(serviceInt);
			mHandler.sendMessage(msg);
			mHandler = null;
		}
	}
}
