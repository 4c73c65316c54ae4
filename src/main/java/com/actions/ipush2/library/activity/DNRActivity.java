/*
 * Acts as an invisible hand-off step once a renderer (DMR) has been picked. It tells CtrlPt which
 * renderer to use, opens the photo, music or video controller that matches the file type, then
 * finishes itself. onCreate only registers the update receiver and queues message 2. The real work
 * therefore runs in the handler after onCreate returns, reading the fields that onResume copies
 * from the launch extras.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ipush2.device.GetDeviceThread;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.Local_Ser_Adapter;
import com.actions.ipush2.library.model.PlayerAdapter;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

import java.util.List;

/**
 * @Description: 选择DMR后，根据文件类型进入对应的控制器界面
 */
public class DNRActivity extends Activity {
	/**
	 * type and url are static, so they survive between launches: a launch whose intent has no
	 * extras reuses the previous launch's values.
	 */
	private static String type = "";
	private static String url = "";
	private TextView playerlist_title;
	private LinearLayout main;
	private ListView play_list = null;
	private int mPosition = -1;
	private String uuid = null;
	private List<ICommFile> fileList = null;
	private static final String TAG = "DNRActivity";

	private String songInfo;
	private GetDeviceThread getDeviceThread;

	/**
	 * Refreshes the shared renderer and server list adapters whenever the DMR list changes while
	 * this activity is alive.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ixlavik.dlna.update_dmr")) {
				Local_Ser_Adapter.getInstance(DNRActivity.this)
						.notifyDataSetChanged();
				PlayerAdapter.getInstance(DNRActivity.this)
						.notifyDataSetChanged();
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Message 1 just closes the activity; message 2 does the hand-off and finishes even
			// when no controller is started.
			switch (msg.what) {
			case 1:
				finish();
				break;

			case 2:
				Intent converIntent = null;
				// The chosen renderer is the DMRS entry at WifiUtil.sDmrPostion. The type is
				// matched by prefix: "video/mp4" opens PlayVideoControlActivity. An empty or
				// unmatched type leaves converIntent null, so the activity closes without
				// launching anything.
				if (!Common.stringIsEmpty(type)) {
					Log.e(TAG, "2choose uuid = "
							+ DataList.DMRS.get(WifiUtil.sDmrPostion)
									.getDMR_uuid());
					CtrlPt.chooseDMR(DataList.DMRS.get(WifiUtil.sDmrPostion)
							.getDMR_uuid());
					if (type.startsWith("audio")) {
						converIntent = new Intent(DNRActivity.this,
								PlayMusicControlActivity.class);
						// Only the audio controller receives songTxt from the launch extras; a
						// launch without extras passes none.
						songInfo = getIntent().getStringExtra("songTxt");
						converIntent.putExtra("songTxt", songInfo);
					} else if (type.startsWith("image")) {
						// 如果是图片类型 进入图片显示界面
						Log.i("zhoulei", "uuid" + uuid + "5555555555");
						converIntent = new Intent(DNRActivity.this,
								ShowPhotoControlActivity.class);
					} else if (type.startsWith("video")) {
						// 如果是视频类型 进入视频显示界面
						converIntent = new Intent(DNRActivity.this,
								PlayVideoControlActivity.class);
					}
				}
				if (converIntent != null) {
					// 传递数据
					DataList.DMRS.get(WifiUtil.sDmrPostion).setType(type);
					DataList.DMRS.get(WifiUtil.sDmrPostion).setChoose(true);

					uuid = DataList.DMRS.get(WifiUtil.sDmrPostion)
							.getDMR_uuid();

					Log.e(TAG, "choose url = " + url);
					converIntent.putExtra("url", url);
					converIntent.putExtra("position", mPosition);
					converIntent.putExtra("uuid", uuid);
					// 启动控制界面
					startActivity(converIntent);
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registReceiver();// 注册广播

		// Posting instead of acting here defers the hand-off past the lifecycle callbacks, which
		// is what lets onResume fill type, url and mPosition first.
		mHandler.sendEmptyMessage(2);

	}

	protected void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			type = bundle.getString("filetype");
			url = bundle.getString("url");
			// Bundle.getInt gives 0 when the position key is absent, not the -1 the field starts
			// with.
			mPosition = bundle.getInt("position");

		}
	}

	/**
	 * @Description: 注册广播
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixlavik.dlna.update_dmr");
		try {
			DNRActivity.this.registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/*********************************************************************** 按键事件捕获 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyflag = false;
		Log.e("ShowFileActivity", "onKeyDown = " + keyCode);
		// Back is taken over only when the activity is embedded in a parent such as a tab host:
		// Common's MenuExit runs and the key counts as handled; otherwise default handling
		// applies.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (this.getParent() != null) {
				Common.getInstance(DNRActivity.this).MenuExit();
				keyflag = true;
			} else {
				keyflag = super.onKeyDown(keyCode, event);
			}
		} else {
			keyflag = super.onKeyDown(keyCode, event);
		}

		return keyflag;
	}

	/*********************************************************************** 按键事件结束 */
}
