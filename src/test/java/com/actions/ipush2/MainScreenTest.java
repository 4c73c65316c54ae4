/*
 * Drives the main shell's tab bar, back key, options menu and help screens under Robolectric,
 * starting from a main screen reached through Host.startToMain. Tab state is read from the
 * resource id each tab's background drawable was created from, and the hosted page is read from
 * getCurrentActivity. An exit is checked through the activity finishing, the service and
 * notification being gone, and Host.exited. The menu's exit only finishes the activity.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.actions.ipush2.device.Device;
import com.actions.ipush2.library.activity.LibraryActivity;
import com.actions.ipush2.remotes.Remote;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2 the main shell and J3 its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.startToMain("iPush-TV1");
	}

	/**
	 * Resolves a view's background to the drawable resource it was created from, so a test can
	 * tell the highlighted tab from the others.
	 */
	private int background(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theNavBarSwitchesTabsByFocusAndClick() {
		// The library tab is selected at start: its background is the _hl drawable and the server
		// grid is shown.
		assertTrue(main.getCurrentActivity() instanceof LibraryActivity);
		assertEquals(R.drawable.bg_nav_01_hl, background(R.id.tab_fl_library));
		assertTrue(main.getCurrentActivity().findViewById(R.id.grid_fl_servers).isShown());

		// Focus alone switches tabs: the remote page is hosted and the library tab goes back to
		// its _df drawable.
		main.findViewById(R.id.tab_fl_remote).requestFocusFromTouch();
		assertTrue(main.getCurrentActivity() instanceof Remote);
		assertEquals(R.drawable.bg_nav_01_df, background(R.id.tab_fl_library));
		assertEquals(R.drawable.bg_nav_03_hl, background(R.id.tab_fl_remote));

		main.findViewById(R.id.tab_fl_devices).performClick();
		assertTrue(main.getCurrentActivity() instanceof Device);
		assertEquals(R.drawable.bg_nav_02_hl, background(R.id.tab_fl_devices));
		assertEquals(R.drawable.bg_nav_03_df, background(R.id.tab_fl_remote));

		// A click on the remote tab also broadcasts com.actions.ipush2.CONNECT, which is checked
		// as the latest broadcast sent.
		main.findViewById(R.id.tab_fl_remote).performClick();
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		assertEquals("com.actions.ipush2.CONNECT", sent.get(sent.size() - 1).getAction());
		assertTrue(main.getCurrentActivity() instanceof Remote);
	}

	@Test
	public void backExitsThroughMenuExit() {
		NotificationManager notifications = (NotificationManager) Host.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The running app shows one notification. After 600 ms of host time, back must have
		// finished the activity, stopped the service, cleared the notification and exited.
		assertEquals(1, shadowOf(notifications).size());
		Host.press(main, KeyEvent.KEYCODE_BACK);
		Host.run(600);
		assertTrue(main.isFinishing());
		assertNull(Host.service());
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(Host.exited());
	}

	@Test
	public void theMenuShowsAboutOpensHelpAndExits() {
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		// Three items: about, help and exit.
		assertEquals(3, menu.size());

		main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.about_text), shadowOf(about).getMessage());

		main.onOptionsItemSelected(menu.findItem(R.id.menu_help));
		Host.run(100);
		assertTrue(Host.top() instanceof HelpActivity);

		// Unlike back, exit from the menu finishes the activity without Host.exited becoming true.
		main.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
		assertTrue(main.isFinishing());
		assertFalse(Host.exited());
	}

	@Test
	public void theHelpPagesOpenFromTheHelpScreenAndLeadBackToTheMainScreen() {
		HelpActivity help = Host.start(new Intent(main, HelpActivity.class));
		int[] buttons = { R.id.help_btn_config, R.id.help_btn_local, R.id.help_btn_online, R.id.help_btn_advance };
		Class<?>[] pages = { HelpConfig.class, HelpLocal.class, HelpOnline.class, HelpAdvance.class };
		// buttons[i] opens pages[i]. Each click goes to the same HelpActivity even while a page is
		// on top, and Host.run lets the start complete.
		for (int i = 0; i < buttons.length; i++) {
			help.findViewById(buttons[i]).performClick();
			Host.run(100);
			assertEquals(pages[i], Host.top().getClass());
		}
		// The last page opened is HelpAdvance; its learn button leads back to the main screen.
		Host.top().findViewById(R.id.help_advance_learn1).performClick();
		Host.run(100);
		assertTrue(Host.top() instanceof MainActivity);
	}
}
