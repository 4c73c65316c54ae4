/*
 * Lists the media servers held in DataList.DMSS through the shared Local_Ser_Adapter, and opens
 * the one the user picks. onCreate binds the list and registers a receiver for the
 * "com.ixlavik.dlna.update_dms" broadcast, which redraws the rows; onDestroy unregisters it, so
 * the two calls must stay paired. A tap first asks CtrlPt.chooseDMS to select the server by uuid.
 * Only after that does it start FileShowTabActivity in NET mode, passing the server list, the
 * chosen server, and whether that server is this device's own.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMSModel;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.Local_Ser_Adapter;
import com.ixlavik.dlna.CtrlPt;

import java.io.Serializable;

/**
 * The Servers tab: the media servers found on the network. Choosing one opens its content in
 * FileShowTabActivity in NET mode.
 */
public class ServersActivity extends Activity {

	/**
	 * The shared singleton adapter; getInstance also sets its context to this activity, and that
	 * context is used to inflate the rows.
	 */
	private Local_Ser_Adapter adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streaming);
		adapter = Local_Ser_Adapter.getInstance(this);
		ListView serverList = (ListView) findViewById(R.id.local_ser_list);
		serverList.setAdapter(adapter);
		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checks the position against the list's current size, so a row left over from an
				// earlier draw never indexes past the end of DMSS.
				if (position < DataList.DMSS.size()) {
					openServer(DataList.DMSS.get(position));
				}
			}
		});
		registerReceiver(receiver, new IntentFilter("com.ixlavik.dlna.update_dms"));
	}

	private void openServer(DMSModel server) {
		// When chooseDMS returns false, no screen is opened.
		if (!CtrlPt.chooseDMS(server.getDMS_uuid())) {
			return;
		}
		String myServer = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"setting_servername", "Server");
		Intent intent = new Intent(this, FileShowTabActivity.class);
		intent.putExtra("mode", FileUtil.FileMode.NET.name());
		intent.putExtra("DMS", (Serializable) Local_Ser_Adapter.tempDMSS);
		intent.putExtra("Dev", server);
		// True when the server's name equals the "setting_servername" preference, which defaults
		// to "Server".
		intent.putExtra("local_server", myServer.equals(server.getDevName()));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows from DMSS each time the screen comes back to the front.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Back and the other keys go to the tab shell, which exits through Common.MenuExit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
