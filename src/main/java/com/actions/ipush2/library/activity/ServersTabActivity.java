/*
 * Hosts three child activities (server list, devices, remote) as tabs and drives them from three
 * custom frame layouts that act as the visible navigation bar. Clicks and focus changes on the
 * frames pick the matching tab by tag and swap each frame's background between a highlighted and a
 * default drawable, so exactly one frame looks selected. Focus that lands on the stock tab header
 * views is forwarded to the matching frame. The options menu offers about, help and exit, and the
 * back key is handed to the shared Common instance.
 */
package com.actions.ipush2.library.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actions.ipush2.HelpActivity;
import com.actions.ipush2.R;
import com.actions.ipush2.device.Device;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.remotes.Remote;

public class ServersTabActivity extends TabActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private final String TAB_SERVER = "tab_server";
	private final String TAB_PLAYER = "tab_player";
	private final String TAB_SEARCH = "tab_search";
	private final String TAB_SETTING = "tab_setting";
	private final String TAB_LIBRARY = "tab_library";
	private final String TAB_DEVICES = "tab_devices";
	private final String TAB_REMOTE = "tab_remote";
	private TabHost tabHost, tabHost1;
	private View servTabView, playerTabView, searchTabView, libTabView,
			devicesTabView, remoteTabView;
	/**
	 * Static, so its value outlives a single activity instance; init reads it to choose the
	 * starting tab and highlight: 0 server, 1 player, 2 search, and any other value leaves the
	 * TabHost default with no frame background set.
	 */
	private static int currentChild = 0, currentChild1 = 0;
	private Button severBut, playerBut, searchBut, settingBut;
	private FrameLayout libraryFL, devicesFL, remoteFL;
	private int targetCls = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.mainfile);

		Intent i = getIntent();
		Bundle bundle = i.getExtras();

		// The notification is posted only once, so recreating this activity does not show it
		// again.
		if (!Common.notifyIsShown())
			Common.showNotification(this);

		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The frames must be found and given their listeners before any tab is selected, because the
	 * switch below and both listeners set their backgrounds.
	 */
	public void init() {
		libraryFL = (FrameLayout) findViewById(R.id.tab_fl_library);
		libraryFL.setOnClickListener(this);
		libraryFL.setOnFocusChangeListener(this);
		devicesFL = (FrameLayout) findViewById(R.id.tab_fl_devices);
		devicesFL.setOnClickListener(this);
		devicesFL.setOnFocusChangeListener(this);
		remoteFL = (FrameLayout) findViewById(R.id.tab_fl_remote);
		remoteFL.setOnClickListener(this);
		remoteFL.setOnFocusChangeListener(this);
		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec(TAB_SERVER)
				.setIndicator(TAB_SERVER)
				.setContent(new Intent(this, ServersActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAB_PLAYER)
				.setIndicator(TAB_PLAYER)
				.setContent(new Intent(this, Device.class)));

		tabHost.addTab(tabHost.newTabSpec(TAB_SEARCH)
				.setIndicator(TAB_SEARCH)
				.setContent(new Intent(this, Remote.class)));

		// The header view indices follow the addTab order above: 0 server, 1 player, 2 search.
		TabWidget tw = getTabWidget();
		servTabView = tw.getChildTabViewAt(0);
		servTabView.setOnFocusChangeListener(this);
		playerTabView = tw.getChildTabViewAt(1);
		playerTabView.setOnFocusChangeListener(this);
		searchTabView = tw.getChildTabViewAt(2);
		searchTabView.setOnFocusChangeListener(this);
		Log.e("MainActivity", "1    currentChild = " + currentChild);
		switch (currentChild) {
		case 0:
			tabHost.setCurrentTabByTag(TAB_SERVER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
			break;
		case 1:
			tabHost.setCurrentTabByTag(TAB_PLAYER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
			break;
		case 2:
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
			break;
		default:
			break;
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Log.e("MainActivity", "2 currentChild = " + currentChild);
				Log.e("MainActivity", "3 currentChild = " + currentChild);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Tests which view currently holds focus rather than looking at v, so the first matching
		// frame in this order wins even when the event came from a view losing focus.
		if (libraryFL.hasFocus()) {
			tabHost.setCurrentTabByTag(TAB_SERVER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (devicesFL.hasFocus()) {
			tabHost.setCurrentTabByTag(TAB_PLAYER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (remoteFL.hasFocus()) {
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		} else if (servTabView.hasFocus()) {
			libraryFL.requestFocus();
		} else if (playerTabView.hasFocus()) {
			devicesFL.requestFocus();
		} else if (searchTabView.hasFocus()) {
			remoteFL.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == libraryFL) {
			tabHost.setCurrentTabByTag(TAB_SERVER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (v == devicesFL) {
			tabHost.setCurrentTabByTag(TAB_PLAYER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (v == remoteFL) {
			// Only a click sends the CONNECT broadcast; reaching the remote frame by focus
			// switches the tab without sending it.
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			Intent intent = new Intent("com.actions.ipush2.CONNECT");
			ServersTabActivity.this.sendBroadcast(intent);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);

		return true;
	}

	/**
	 * Returns true without calling super, so the inflated menu is shown unchanged every time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			showAboutDialog();
			break;
		case R.id.menu_help:
			Intent myIntent = new Intent(this, HelpActivity.class);
			startActivity(myIntent);
			break;
		case R.id.menu_exit:
			finish();
			break;
		}

		// Always returns false, even when an item was handled.
		return false;
	}

	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				R.string.about_title);

		builder.setMessage(getString(R.string.about_text));
		builder.setPositiveButton(R.string.about_btn_ok,
				new DialogInterface.OnClickListener() {

					// Empty handler; the positive button only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("ShowFileActivity", "onKeyDown = " + keyCode);
		// Back is always consumed and never reaches super, so the default finish does not happen
		// here; an OutOfMemoryError from MenuExit is caught and printed instead of ending the
		// process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Common.getInstance(ServersTabActivity.this).MenuExit();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
