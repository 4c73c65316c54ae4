/*
 * Reacts to storage broadcasts: on eject it releases every renderer in DataList.DMRS marked as
 * chosen and flags the DLNA control point as stopped, while mount and unmount are only logged.
 */
package com.actions.ipush2.library.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.ixlavik.dlna.CtrlPt;

public class MountReceiver extends BroadcastReceiver {

	private String TAG = "MountReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "MountReceiver onReceive: " + action);

		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			Log.v(TAG, "storage eject, ready to stop dmrs, dmrs size = " + DataList.DMRS.size());
			for (int i = 0; i < DataList.DMRS.size(); i++) {
				// For each chosen entry, its uuid goes to CtrlPt.chooseDMR right before
				// CtrlPt.stop, and its choice flag and file are cleared, so stop is issued once
				// per chosen entry.
				if (DataList.DMRS.get(i).isChoose() == true) {
					Log.v(TAG, "choose dmr, uuid = " + DataList.DMRS.get(i).getDMR_uuid());
					CtrlPt.chooseDMR(DataList.DMRS.get(i).getDMR_uuid());
					DataList.DMRS.get(i).setChoose(false);
					DataList.DMRS.get(i).setFile(null);

					CtrlPt.stop();
				}

			}
			Log.d(TAG, "MountReceiver onReceive->CtrlPt.setDMCStop(true)");
			// Runs after the loop even when no entry was chosen or the list is empty.
			CtrlPt.setDMCStop(true);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Log.e(TAG, "storage mount");
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			Log.e(TAG, "storage unmount");
		}
	}
}
