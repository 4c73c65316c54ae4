/*
 * Hosts three tabs whose contents are StreamingActivity, Device and Remote, driven by three
 * FrameLayouts that act as custom navigation buttons instead of the stock tab indicators. A click
 * or focus on a FrameLayout selects the matching tab and swaps the three backgrounds so only the
 * active one uses its highlighted drawable. Focus landing on a stock indicator is redirected to
 * the matching FrameLayout. The static currentChild survives re-creation within the process and
 * restores the last selected tab in init.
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

public class StreamingTabActivity extends TabActivity implements View.OnClickListener,
																 View.OnFocusChangeListener {

	private TabHost tabHost,tabHost1;
	private final String TAB_SERVER = "tab_server";
	private final String TAB_PLAYER = "tab_player";
	private final String TAB_SEARCH = "tab_search";
	private final String TAB_SETTING = "tab_setting";
	
	private final String TAB_LIBRARY = "tab_library";
	private final String TAB_DEVICES = "tab_devices";
	private final String TAB_REMOTE = "tab_remote";
	
	/**
	 * Static so the selected tab index outlives this instance; it is kept current by the
	 * tab-change listener and read once in init.
	 */
	private static int currentChild  = 0;
	private static int currentChild1 = 0;
	

	private FrameLayout libraryFL;
	private FrameLayout devicesFL;
	private FrameLayout remoteFL;
	
	
	private View servTabView,playerTabView,searchTabView;
	private View libTabView,devicesTabView, remoteTabView;
	private Button playerBut, severBut,searchBut,settingBut;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainfile);
		// Posts the app notification only if Common reports it is not already shown, so
		// re-creating the activity does not post it again.
		if (!Common.notifyIsShown())
			Common.showNotification(StreamingTabActivity.this);
		
		init();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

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
		
		// add tabs
		tabHost = getTabHost();
		// Tab indices follow the addTab order: 0 is StreamingActivity, 1 is Device, 2 is Remote.
		// The switch below and getChildTabViewAt rely on that order.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_SERVER)
				.setIndicator(TAB_SERVER)
				.setContent(
						new Intent(this, StreamingActivity.class)));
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
		
		// The stock indicator views get the focus listener so that focus reaching them can be
		// passed on to the custom FrameLayouts.
		TabWidget tw = getTabWidget();
		servTabView = tw.getChildTabViewAt(0); 
		servTabView.setOnFocusChangeListener(this);		
		
		playerTabView = tw.getChildTabViewAt(1); 
		playerTabView.setOnFocusChangeListener(this);
		
		searchTabView = tw.getChildTabViewAt(2);
		searchTabView.setOnFocusChangeListener(this);

		Log.e("MainActivity", "1    currentChild = " + currentChild);
		// Restores the saved tab and highlights its FrameLayout; an index outside 0 to 2 selects
		// nothing here and leaves the backgrounds unset.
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

		}
		// Every tab switch, including those made by setCurrentTabByTag in click and focus
		// handling, passes through here and records the new index.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				
				Log.e("MainActivity", "2 currentChild = " + currentChild);
				
				currentChild = tabHost.getCurrentTab();

				Log.e("MainActivity", "3 currentChild = " + currentChild);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * Ignores its arguments and checks which view now holds focus, FrameLayouts first. When an
	 * indicator view holds focus, requestFocus on the matching FrameLayout fires this method
	 * again, and that call selects the tab and updates the backgrounds.
	 */
	public void onFocusChange(View v, boolean hasFocus) {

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
		// Uses the same tab and background mapping as onFocusChange. Only the Remote tab also
		// sends the com.actions.ipush2.CONNECT broadcast, each time it is clicked.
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
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			Intent intent = new Intent("com.actions.ipush2.CONNECT");
			sendBroadcast(intent);
			
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}
	
	}

    /**
     * Inflates the menu resource whose about, help and exit items are handled in
     * onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu, menu);
    	return true;
    }
    
    //Menu when it is opened.
    public boolean onPrepareOptionsMenu(Menu menu) {

    	return true;
    }

    //handle when menu item selected.
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.menu_about:
    		showAboutDialog();
    		break;
    	case R.id.menu_help:
    		startActivity(new Intent(this, HelpActivity.class));
    		break;
    	case R.id.menu_exit:
    		finish();
    		break;
    	}	
    	// Returns false even for items it has handled.
    	return false;
    }
	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.about_title);
		builder.setMessage(getString(R.string.about_text));
		builder.setPositiveButton(R.string.about_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to Common's MenuExit instead of the default finish. An
		// OutOfMemoryError there is only printed, and the key still counts as handled. The menu
		// key returns false without calling super; every other key goes to the default handling.
		Log.e("ShowFileActivity", "onKeyDown = " + keyCode);
		boolean res=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				Common.getInstance(StreamingTabActivity.this).MenuExit();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			res = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
