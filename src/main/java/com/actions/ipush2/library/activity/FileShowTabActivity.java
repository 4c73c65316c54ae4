/*
 * Builds the tabbed main screen: a TabActivity holding three tabs, the file browser, the device
 * list and the remote, whose tab strip is driven by three custom frame layouts acting as
 * navigation buttons. Clicking or focusing one of these frames switches to its tab and swaps the
 * highlighted (_hl) and default (_df) backgrounds. Focus landing on a built-in tab indicator is
 * passed on to the matching frame. The launch extras are forwarded to the file-browser tab, and
 * the back key, menu key and options menu are handled here.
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
import android.view.MenuInflater;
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

public class FileShowTabActivity extends TabActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private TabHost tabHost;

	private final String TAB_SERVER = "tab_server";
	private final String TAB_PLAYER = "tab_player";
	private final String TAB_SEARCH = "tab_search";
	private final String TAB_SETTING = "tab_setting";
	private final String TAB_LIBRARY = "tab_library";
	private final String TAB_DEVICES = "tab_devices";
	private final String TAB_REMOTE = "tab_remote";

	private TabHost tabHost1;

	private FrameLayout libraryFL, devicesFL, remoteFL;
	private Button searchBut, playerBut, severBut, settingBut;
	private View servTabView, playerTabView, searchTabView;
	private View libTabView, devicesTabView, remoteTabView;
	private int targetCls = 0;
	private Bundle bundle;

	/**
	 * currentChild picks the tab shown when init runs: 0 file browser, 1 device list, 2 remote.
	 */
	private static int currentChild = 0;
	private static int currentChild1 = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws, so this order
		// is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mainfile);
		bundle = this.getIntent().getExtras();
		// Posts the notification only when Common reports it is not shown yet, so recreating this
		// screen does not add another.
		if (Common.notifyIsShown() == false) {
			Common.showNotification(FileShowTabActivity.this);
		}
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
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

		tabHost = getTabHost(); // 从TabActivity中得到TabHost对象
		Intent serverIntent = new Intent(this, FileShowActivity.class);
		// The launching extras, such as the mode LibraryActivity passes, go to the file-browser
		// tab unchanged.
		serverIntent.putExtras(bundle);
		tabHost.addTab(tabHost.newTabSpec(TAB_SERVER).setIndicator(TAB_SERVER)
				.setContent(serverIntent));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_PLAYER)
				.setIndicator(TAB_PLAYER)
				.setContent(
						new Intent(this, Device.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_SEARCH)
				.setIndicator(TAB_SEARCH)
				.setContent(
						new Intent(this, Remote.class)));

		final TabWidget tw = getTabWidget(); // 得到一个TabWidget，这个是标签的容器
		// Indicator views are fetched by index, so indices 0 to 2 follow the order in which the
		// three tabs were added just above.
		servTabView = tw.getChildTabViewAt(0);
		servTabView.setOnFocusChangeListener(this);
		playerTabView = tw.getChildTabViewAt(1);
		playerTabView.setOnFocusChangeListener(this);
		searchTabView = tw.getChildTabViewAt(2);
		searchTabView.setOnFocusChangeListener(this);

		Log.e("MainActivity", "1    currentChild = " + currentChild);
		// A value outside 0 to 2 leaves the tab host on its first tab and keeps the layout's own
		// backgrounds.
		switch (currentChild) {
		case 0:
			tabHost.setCurrentTabByTag(TAB_SERVER); // 当前显示的窗口为TAB_Server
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

		// The listener only logs; highlighting is done by onClick and onFocusChange, not by tab
		// changes.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() { // 选项卡切换事件监听
					public void onTabChanged(String tabId) {
						Log.e("MainActivity", "2 currentChild = "
								+ currentChild);
						Log.e("MainActivity", "3 currentChild = "
								+ currentChild);
					}
				});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The v and hasFocus arguments are ignored; the method checks which view now holds focus,
		// frames first. When a built-in tab indicator gets focus, focus moves to its frame, which
		// calls this method again and selects the tab through one of the first three branches. If
		// none of the listed views holds focus, nothing changes.
		if (libraryFL.hasFocus() == true) {
			tabHost.setCurrentTabByTag(TAB_SERVER); // 当前显示的窗口为TAB_Server
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (devicesFL.hasFocus() == true) {
			tabHost.setCurrentTabByTag(TAB_PLAYER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (remoteFL.hasFocus() == true) {
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		} else if (servTabView.hasFocus() == true) {
			libraryFL.requestFocus();
		} else if (playerTabView.hasFocus() == true) {
			devicesFL.requestFocus();
		} else if (searchTabView.hasFocus() == true) {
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
			// Only a click on the remote frame sends the CONNECT broadcast, and it sends one on
			// every click; merely focusing the frame switches tabs without it.
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			Intent in = new Intent("com.actions.ipush2.CONNECT");
			sendBroadcast(in);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns false whichever branch ran, including the handled items.
		switch (item.getItemId()) {
		case R.id.menu_about:
			showAboutDialog();
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.menu_exit:
			this.finish();
			break;
		}

		return false;
	}

	private void showAboutDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setTitle(R.string.about_title);
		build.setMessage(getString(R.string.about_text));
		// The OK listener is empty; the dialog's own dismissal on button press is all that
		// happens.
		build.setPositiveButton(R.string.about_btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		build.create().show();
	}
	/*********************************************************************** 按键事件捕获 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyflag = false;
		Log.e("ShowFileActivity", "onKeyDown = " + keyCode);
		// Back always runs Common's MenuExit and is consumed; an OutOfMemoryError thrown there is
		// only logged. Menu returns false without calling super; other keys fall through to
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				Common.getInstance(FileShowTabActivity.this).MenuExit();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			keyflag = true;
		} else if (KeyEvent.KEYCODE_MENU == keyCode) {
			keyflag = false;
		} else {
			keyflag = super.onKeyDown(keyCode, event);
		}

		return keyflag;
	}

	/*********************************************************************** 按键事件结束 */

}
