/*
 * Launches the app from the launcher intent with Wi-Fi on the given SSID ("iPush-TV1" by default)
 * and waits up to 20 s for the main screen. It then prints the current tab, every visible text,
 * and the media servers and renderers that were found. If the main screen never shows, it prints
 * the activity on top and stops.
 */
package com.actions.ipush2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;
import com.actions.ipush2.library.model.DMSModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (not part of the test run): `mvn -q test -Dtest=StartApp`.
 * Launches StartupActivity from the launcher intent with Wi-Fi connected, runs until the main
 * screen shows and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.reset();
		Host.wifiConnected(System.getProperty("ssid", "iPush-TV1"));
		Host.launch();
		System.out.println("Splash: " + Host.top().getClass().getSimpleName());
		if (!Host.waitFor(() -> Host.top() instanceof MainActivity, 20000)) {
			System.out.println("The main screen did not show; on top: " + Host.top());
			return;
		}
		MainActivity main = (MainActivity) Host.top();
		Activity tab = main.getCurrentActivity();
		System.out.println("Main screen, tab " + main.getTabHost().getCurrentTabTag() + ": "
				+ tab.getClass().getSimpleName());
		StringBuilder tiles = new StringBuilder();
		texts(tab.getWindow().getDecorView(), tiles);
		System.out.println("  shows:" + tiles);
		for (DMSModel server : DataList.DMSS) {
			System.out.println("  media server: " + server.getDevName() + " " + server.getDMS_uuid());
		}
		for (DMRModel renderer : DataList.DMRS) {
			System.out.println("  renderer: " + renderer.getDevName() + " (" + renderer.getDMR_ip() + ")");
		}
	}

	/**
	 * Walks the view tree depth first and appends each visible TextView's text in brackets.
	 * Children of a group are visited whatever the group's own visibility.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
