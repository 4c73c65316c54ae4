/*
 * Shows the library home grid of six entries and opens the screen for whichever is clicked:
 * photos, videos and music from network servers, local files in the tabbed browser, the servers
 * list, or streaming apps. On creation it also records the display size in Common and listens for
 * the renderer-lost broadcast to show a message.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.Local_Ser_Adapter;
import com.actions.ipush2.library.tools.Common;

import java.io.Serializable;

public class LibraryActivity extends Activity implements View.OnClickListener {
	private FrameLayout videoFL, musicFL, photoFL, morefileFL, serversFL,
			streamingappFL;

	private String TAG = "LibraryActivity";

	private ListView local_ser_list = null;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ixlavik.dlna.update_dms")) {
			} else if ("com.ixlavik.dlna.lost_dmr".equals(action)) {
				// On lost_dmr, WifiUtil.showDmrMessage is called with the receiving context and
				// true.
				Log.d("XJT", "dmr lost");
				WifiUtil.showDmrMessage(context, true);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		registReceiver();

		// The display size is written into Common's static window_width and window_height on each
		// creation, overwriting any earlier values.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Common.window_width = display.getWidth();
		Common.window_height = display.getHeight();
		initView();
	}

	private void initView() {
		videoFL = (FrameLayout) findViewById(R.id.grid_fl_myvideos);
		musicFL = (FrameLayout) findViewById(R.id.grid_fl_mymusics);
		photoFL = (FrameLayout) findViewById(R.id.grid_fl_myphotos);
		morefileFL = (FrameLayout) findViewById(R.id.grid_fl_morefiles);
		serversFL = (FrameLayout) findViewById(R.id.grid_fl_servers);
		streamingappFL = (FrameLayout) findViewById(R.id.grid_fl_streaming_apps);

		videoFL.setOnClickListener(this);
		musicFL.setOnClickListener(this);
		photoFL.setOnClickListener(this);
		morefileFL.setOnClickListener(this);
		serversFL.setOnClickListener(this);
		streamingappFL.setOnClickListener(this);
	}

	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
		// Unregistered here to pair with the registration made in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @Description: 注册广播
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixlavik.dlna.update_dms");
		filter.addAction("com.ixlavik.dlna.lost_dmr");
		try {
			LibraryActivity.this.registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	protected void onStop() {
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so none of Activity's default key
		// handling runs here.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == photoFL) {// entry photo
			Intent in = new Intent(LibraryActivity.this,
					PhotoSecondActivity.class);
			// The three media entries open their screens in NET mode with the current server list
			// from Local_Ser_Adapter.tempDMSS, passed as a Serializable extra.
			in.putExtra("mode", FileUtil.FileMode.NET.name());
			in.putExtra("DMS", (Serializable) Local_Ser_Adapter.tempDMSS);
			startActivity(in);

		} else if (v == videoFL) {// entry video
			Intent in = new Intent(LibraryActivity.this,
					VideoSecondActivity.class);
			in.putExtra("mode", FileUtil.FileMode.NET.name());
			in.putExtra("DMS", (Serializable) Local_Ser_Adapter.tempDMSS);
			startActivity(in);

		} else if (v == musicFL) {// entry music
			Intent in = new Intent(LibraryActivity.this,
					MusicSecondActivity.class);
			in.putExtra("mode", FileUtil.FileMode.NET.name());
			in.putExtra("DMS", (Serializable) Local_Ser_Adapter.tempDMSS);
			startActivity(in);

		} else if (v == morefileFL) {// entry more file
			Intent in = new Intent(LibraryActivity.this,
					FileShowTabActivity.class);
			// More files opens the tabbed browser in LOCAL mode; FileShowTabActivity forwards this
			// extra to its file tab.
			in.putExtra("mode", FileUtil.FileMode.LOCAL.name());
			startActivity(in);

		} else if (v == serversFL) {// entry local server
			// Servers and streaming apps are opened with no extras.
			Intent in = new Intent(LibraryActivity.this,
					ServersTabActivity.class);
			startActivity(in);

		} else if (v == streamingappFL) {// entry Streaming app

			Intent in = new Intent(LibraryActivity.this,
					StreamingTabActivity.class);
			startActivity(in);
		}
	}
}
