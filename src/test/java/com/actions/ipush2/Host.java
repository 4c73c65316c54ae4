package com.actions.ipush2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.actions.ipush2.device.PingCachedDmrThread;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.thread.PlayControlThread;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import dlna.Lan;

/**
 * The Android side of a run under Robolectric: launches what the app starts (activities and the
 * playback service), finishes what it finishes, tells the app about Wi-Fi, and traps
 * System.exit so the app can end itself without ending the JVM.
 */
public final class Host {

	/** Thrown instead of ending the JVM when app code calls System.exit. */
	public static final class Exit extends SecurityException {
		Exit() {
			super("System.exit");
		}
	}

	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private static ServiceController<MediaPlaybackService> service;
	private static boolean exited;

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				for (int i = 0; i + 1 < stack.length; i++) {
					if (stack[i].getClassName().equals("java.lang.System")
							&& stack[i + 1].getClassName().matches("com\\.(actions\\.ipush2|android\\.activateutil)\\..*")) {
						throw new Exit();
					}
				}
			}
		});
	}

	private Host() {
	}

	/** Clears what the app keeps in statics from an earlier test. */
	public static void reset() {
		activities.clear();
		service = null;
		exited = false;
		DataList.DMRS.clear();
		DataList.DMSS.clear();
		Common.isCtrlPtInit = false;
		ReflectionHelpers.setStaticField(Common.class, "notifyShown", false);
		CtrlPt.setDMCStop(false);
		ReflectionHelpers.setStaticField(MainActivity.class, "currentChild", 0);
		// Each poller has its own flag: every one left running by an earlier test is stopped.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof PlayControlThread) {
				((PlayControlThread) t).setStart(false);
			}
		}
		ImageThread images = ImageThread.getInstance();
		images.setImageThreadStart(false);
		ImageThread.release();
		SendTrhead.clear();
		try {
			images.join(3000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		WifiUtil wifiUtil = ReflectionHelpers.getStaticField(WifiUtil.class, "mWifiUtil");
		if (wifiUtil != null) {
			wifiUtil.exitThread();
			ReflectionHelpers.callInstanceMethod(wifiUtil, "cleanSendTimerTask");
		}
		ReflectionHelpers.setStaticField(WifiUtil.class, "mWifiUtil", null);
		PingCachedDmrThread.clear();
		WifiUtil.sLastDevice = null;
		WifiUtil.sIsInitDevice = false;
		WifiUtil.sDmrPostion = 0;
		WifiUtil.sConnectState = 0;
		WifiUtil.sConnectingSSID = null;
		WifiUtil.sIsLastDeviceInRange = false;
		WifiUtil.sIsApChanged = true;
		WifiUtil.sDmrCacheList.clear();
		Lan.reset();
		MediaRows.install();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi connected to the access point ssid. */
	public static void wifiConnected(String ssid) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(info);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(ssid);
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(wifiInfo);
	}

	/** Wi-Fi off: not connected to any access point. */
	public static void wifiOff() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	/** The user's earlier choice of TV on the Devices tab, as it is saved. */
	public static void chooseTv(String ssid) {
		app().getSharedPreferences("com.actions.ipush2.password", 0).edit().putString("LAST_AP_SSID", ssid).commit();
	}

	/** Starts the app the way the launcher does. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the app with Wi-Fi connected to ssid and runs it until the main screen shows. */
	public static MainActivity startToMain(String ssid) {
		wifiConnected(ssid);
		launch();
		if (!waitFor(() -> top() instanceof MainActivity, 20000)) {
			throw new AssertionError("the main screen did not show; on top: " + top());
		}
		return (MainActivity) top();
	}

	/** Clicks a Library tile on the main screen and returns the first tab's activity of the shell it opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTile(int tile) {
		MainActivity main = (MainActivity) top();
		main.getCurrentActivity().findViewById(tile).performClick();
		if (!waitFor(() -> top() instanceof TabActivity && top() != main, 10000)) {
			throw new AssertionError("no tab shell opened; on top: " + top());
		}
		return (T) ((TabActivity) top()).getCurrentActivity();
	}

	/** Starts an activity of the app as Android would, resumed and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			if (!activities.isEmpty()) {
				ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
				if (!top.get().isFinishing()) {
					top.pause();
				}
			}
			activities.add(controller);
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(intent.toString(), e);
		}
	}

	/** The activity on top, or null. */
	public static Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	public static MediaPlaybackService service() {
		return service == null ? null : service.get();
	}

	public static boolean exited() {
		return exited;
	}

	/**
	 * Runs the main looper for ms of its clock, and as long in real time for the app's threads,
	 * doing what the app asks Android for meanwhile.
	 */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			} catch (Exit e) {
				exited = true;
			}
			dispatch();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the app until done is true, at most timeoutMs of looper time. */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		for (long t = 0; t < timeoutMs; t += 50) {
			if (done.getAsBoolean()) {
				return true;
			}
			Lan.flush();
			run(50);
		}
		return done.getAsBoolean();
	}

	/** Launches started activities and services of the app, finishes finished ones. */
	private static void dispatch() {
		Application app = app();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (isOurs(next.getComponent()) && service == null) {
				service = Robolectric.buildService(MediaPlaybackService.class, next).create().startCommand(0, 1);
			}
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			if (isOurs(next.getComponent()) && service != null) {
				service.destroy();
				service = null;
			}
		}
		for (ActivityController<? extends Activity> c : activities) {
			// A tab's activity finishing finishes its tab shell (Activity.finishFromChild).
			if (c.get() instanceof ActivityGroup && !c.get().isFinishing()) {
				Activity tab = ((ActivityGroup) c.get()).getLocalActivityManager().getCurrentActivity();
				if (tab != null && tab.isFinishing()) {
					c.get().finish();
				}
			}
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				activities.remove(i);
				c.pause().stop().destroy();
				if (i == activities.size() && !activities.isEmpty()) {
					activities.get(activities.size() - 1).resume();
				}
			}
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (isOurs(next.getComponent())) {
				start(next);
			}
		}
	}

	private static boolean isOurs(ComponentName component) {
		return component != null && component.getPackageName().equals(app().getPackageName())
				&& component.getClassName().startsWith("com.actions.ipush2.");
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Home, then back to the app: the screen is stopped and shown again. */
	public static void leaveAndReturn(Activity a) {
		android.app.Instrumentation i = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnRestart(a);
		i.callActivityOnStart(a);
		i.callActivityOnResume(a);
	}

	/** Presses a key on an activity, as a key-down and key-up. */
	public static void press(Activity activity, int keyCode) {
		try {
			activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
			activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
		} catch (Exit e) {
			exited = true;
		}
	}

}
