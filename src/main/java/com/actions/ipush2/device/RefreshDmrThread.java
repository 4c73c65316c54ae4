/*
 * Background thread that waits for the device last chosen in WifiUtil to appear in the shared DMR
 * list, and then records that device's address in WifiUtil's static fields. Each pass checks
 * DataList.DMRS, checks the elapsed-time counter, sleeps 200 ms and then checks
 * WifiUtil.sConnectState. A java.util.Timer raises mCount every 5 s, so mCount reaches 8 after
 * about 40 s. On a match the handler gets message 4, on timeout message 3. If the state leaves
 * SCAN_DMR, the loop stops without sending anything.
 */
package com.actions.ipush2.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshDmrThread extends Thread {
	private static final String TAG = "XJT";
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Written by the Timer thread and read by the loop; the loop ends once it reaches 8.
	 */
	private int mCount = 0;

	public RefreshDmrThread(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		boolean isWait = true;
		final Timer sendTimer = new Timer();
		sendTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCount++;
				Log.d(TAG, mCount+"-----dmr");
			}
		}, 5000, 5000);
		// curSsid is filled from sLastDevice only when sDeviceIp is non-null; otherwise the name
		// comparison below runs against the initial value.
		String curSsid = "";
		if (null != WifiUtil.sDeviceIp) {
			curSsid = WifiUtil.sLastDevice.getSsid();
		}
		while (isWait) {
			if (DataList.DMRS != null) {
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					DMRModel dmr = DataList.DMRS.get(i);
					if (dmr.getDevName().equals(curSsid)) {
						// Set on any name match, even one the condition below rejects, so
						// WifiUtil.waitDmr can see that the device is in range.
						WifiUtil.sIsLastDeviceInRange = true;
						String dmrIp = "http://" + DataList.DMRS.get(i).getDMR_ip();
						Log.d(TAG, dmr.getDevName() + " " + dmrIp + " " + WifiUtil.sDeviceIp);
						if (curSsid.equals(WifiUtil.sConnectingSSID) || !dmrIp.equals(WifiUtil.sDeviceIp)) {
							Log.d(TAG, "----5-2");
							WifiUtil.sDeviceIp = dmrIp;
							WifiUtil.sDmrPostion = i;
							isWait =  false;
							sendTimer.cancel();
							if (mHandler != null) {
								mHandler.sendEmptyMessage(4);
							}
							// Leaves only the for loop; the while loop ends after the remaining
							// checks of this pass, because isWait is now false.
							break;
						}
					}
				}
			}
			if (mCount >= 8) {
				sendTimer.cancel();
				isWait = false;
				if (mHandler != null) mHandler.sendEmptyMessage(3);
			}
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked after every sleep, so a state change elsewhere stops the thread within one
			// 200 ms pass.
			if (WifiUtil.sConnectState != WifiUtil.ConnectState.SCAN_DMR) {
				sendTimer.cancel();
				isWait = false;
				this.interrupt();
			}
		}

		super.run();
	}

}
