/*
 * Drives the Devices and Remote tabs of MainActivity under Robolectric, with the Wi-Fi manager,
 * network broadcasts and dialogs shadowed. Each test sets up a scan or a chosen TV, clicks through
 * the tabs, and uses Host.waitFor to wait for WifiUtil's static connect state, the drawn rows or
 * the WebView's last URL. The helpers play the platform's side. network sends
 * NETWORK_STATE_CHANGED broadcasts, hostJoins moves the phone onto an AP once the app enables it,
 * and page calls the JavaScript bridge by reflection.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ipush2.device.Device;
import com.actions.ipush2.device.DeviceListView;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.remotes.Remote;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import dlna.Lan;

/** J18 the Devices tab, J19 its Wi-Fi dialog, J20 the web remote, J21 joins the remote's page asks for. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAndRemoteTest {

	/** The stand-in TV's page: its renderer's address. */
	private static final String TV = "http://127.0.0.1";
	/**
	 * Filled by devicesTab; rows, tap and longPress read list, so devicesTab must run before them.
	 */
	private MainActivity main;
	private Device devices;
	private ListView list;

	@Before
	public void setUp() {
		// Runs before every test.
		Host.reset();
	}

	private static WifiManager wm() {
		return (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
	}

	private static String password(String key) {
		// One key per SSID holds that network's saved password, and LAST_AP_SSID holds the last AP
		// tapped.
		return Host.app().getSharedPreferences("com.actions.ipush2.password", 0).getString(key, null);
	}

	/** The network the app last enabled, or null. */
	private static WifiConfiguration enabled() {
		// The shadow records the last enableNetwork call, and its id is looked up among the
		// configurations the app added.
		Pair<Integer, Boolean> last = shadowOf(wm()).getLastEnabledNetwork();
		return last == null ? null : shadowOf(wm()).getWifiConfiguration(last.first);
	}

	/** The host's NETWORK_STATE_CHANGED broadcast. */
	private static void network(NetworkInfo.DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.AUTHENTICATING ? NetworkInfo.State.CONNECTING : NetworkInfo.State.valueOf(state.name()));
		Host.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		Host.run(100);
	}

	/** Once the app enables a network for ssid, the phone leaves its AP and joins that one. */
	private static WifiConfiguration hostJoins(String ssid) {
		// WifiConfiguration keeps the SSID in quotes, so the comparison adds them; the app has up
		// to 20 s to enable it.
		assertTrue(Host.waitFor(() -> enabled() != null && enabled().SSID.equals("\"" + ssid + "\""), 20000));
		// Order matters: the old network drops first, the connection info is then set to the new
		// SSID, and only then does CONNECTED go out, so the info is already in place.
		network(NetworkInfo.DetailedState.DISCONNECTED);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wm()).setConnectionInfo(info);
		network(NetworkInfo.DetailedState.CONNECTED);
		return enabled();
	}

	/** With the phone on Wi-Fi phoneOn and these APs in the scan, the Devices tab shows rows. */
	private void devicesTab(String phoneOn, String rows, String... aps) {
		List<ScanResult> results = new ArrayList<>();
		for (String ssid : aps) {
			// BSSIDs differ by index (…:00, …:01); security, -50 dBm and 2412 MHz are the same for
			// every AP.
			results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK-CCMP]", -50, 2412));
		}
		shadowOf(wm()).setScanResults(results);
		main = Host.startToMain(phoneOn);
		main.findViewById(R.id.tab_fl_devices).performClick();
		devices = (Device) main.getCurrentActivity();
		list = (ListView) devices.findViewById(R.id.device_list);
		// The whole string must match, listing every row in order, each ending with "; ".
		assertTrue(Host.waitFor(() -> rows().equals(rows), 10000));
	}

	/** The rows as shown: SSID, * when chosen, state. */
	private String rows() {
		StringBuilder s = new StringBuilder();
		// Stops one short of getCount, so the list's last entry is not read.
		for (int i = 0; i < list.getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.device_item_ssid)).getText())
					.append(row.findViewById(R.id.device_item_selected).getVisibility() == View.VISIBLE ? "* " : " ")
					.append(((TextView) row.findViewById(R.id.device_item_state)).getText().toString().replace("\u2026", "..."))
					.append("; ");
		}
		return s.toString();
	}

	private void tap(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.run(100);
	}

	private Device.WifiDialog longPress(int position) {
		// Calls the long-press listener directly and requires it to report the press as handled;
		// the dialog it opens is then the latest one.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		Host.run(100);
		return (Device.WifiDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theDevicesTabListsTheDongleApsAndJoinsTheTappedOne() {
		// Only the iPush APs become rows; HomeNet, the phone's own network, is left out.
		devicesTab("HomeNet", "iPush-TV1 Connected; iPush-XYZ Not connected; ", "iPush-TV1", "HomeNet", "iPush-XYZ");
		DeviceListView.ApDevice connecting = ((DeviceListView) list).new ApDevice("iPush-XYZ", false);
		DeviceListView.ApDevice idle = ((DeviceListView) list).new ApDevice("iPush-ABC", false);
		connecting.mDeviceState = WifiUtil.DeviceState.CONNECTING;
		// compareTo ranks a CONNECTING AP above an idle one, checked in both directions.
		assertTrue(connecting.compareTo(idle) > 0 && idle.compareTo(connecting) < 0);
		tap(1);
		// A tap moves the AP to the top, marks it chosen, shows it connecting and stores it as
		// LAST_AP_SSID.
		assertEquals("iPush-XYZ* Connecting...; iPush-TV1 Connected; ", rows());
		assertEquals("iPush-XYZ", password("LAST_AP_SSID"));
		assertEquals("\"12345678\"", hostJoins("iPush-XYZ").preSharedKey);
		// After Lan.addRenderer for the AP, the test waits for DMR_OK, then the Connected row,
		// then checks the TV address.
		Lan.addRenderer("iPush-XYZ");
		assertTrue(Host.waitFor(() -> WifiUtil.sConnectState == WifiUtil.ConnectState.DMR_OK, 20000));
		assertTrue(Host.waitFor(() -> rows().startsWith("iPush-XYZ* Connected; "), 5000));
		assertEquals(TV, WifiUtil.sDeviceIp);
	}

	@Test
	public void tappingTheApThePhoneIsAlreadyOnReportsItJoinedWithoutJoiningAgain() {
		devicesTab("iPush-XYZ", "iPush-TV1 Connected; iPush-XYZ Not connected; ", "iPush-XYZ");
		tap(1);
		assertTrue(Host.waitFor(() -> WifiUtil.sConnectState == WifiUtil.ConnectState.DMR_OK, 10000));
		// No network is added, since the phone is already on that AP.
		assertTrue(wm().getConfiguredNetworks().isEmpty());
	}

	@Test
	public void aChosenTvOutOfRangeShowsNotConnectedAndJoiningItFails() {
		// The chosen TV is not in the scan, yet its row still comes first, marked and Not
		// connected.
		Host.chooseTv("iPush-OLD");
		devicesTab("HomeNet", "iPush-OLD* Not connected; iPush-TV1 Connected; ", "iPush-TV1");
		tap(0);
		assertEquals("iPush-OLD* Connecting...; iPush-TV1 Connected; ", rows());
		// The join has up to 40 s to give up and show the wifi_notice_msg alert.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 40000));
		assertEquals(devices.getString(R.string.wifi_notice_msg),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(Host.waitFor(() -> rows().startsWith("iPush-OLD* Not connected; "), 5000));
		assertTrue(wm().getConfiguredNetworks().isEmpty());
	}

	@Test
	public void aFailedJoinShowsItsNoticeOnTheScreenThatTriedIt() {
		// Every addNetwork call fails, so each tap ends in FAIL.
		shadowOf(wm()).setAddNetworkFailure();
		devicesTab("HomeNet", "iPush-TV1 Connected; iPush-XYZ Not connected; ", "iPush-XYZ");
		// Taps position 1 on the first screen, then position 0 on a second one, where the chosen
		// TV has moved to the top.
		for (int position = 1; position >= 0; position--) {
			tap(position);
			assertTrue(Host.waitFor(() -> WifiUtil.sConnectState == WifiUtil.ConnectState.FAIL, 10000));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The alert's context wraps the screen that made this attempt, not an earlier one.
			assertEquals(devices, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
			// The next try is made from another Devices screen, where the chosen TV comes first.
			devices = Robolectric.buildActivity(Device.class).setup().get();
			list = (ListView) devices.findViewById(R.id.device_list);
			assertTrue(Host.waitFor(() -> rows().equals("iPush-XYZ* Not connected; iPush-TV1 Connected; "), 10000));
		}
	}

	@Test
	public void aLongPressOpensTheWifiDialogToJoinWithAPasswordOrForgetTheNetwork() {
		devicesTab("HomeNet", "iPush-TV1 Connected; iPush-XYZ Not connected; ", "iPush-XYZ");
		Device.WifiDialog dialog = longPress(1);
		// With no password saved yet, the password section is shown.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.wifi_section_password).getVisibility());
		((EditText) dialog.findViewById(R.id.password)).setText("secret99");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		// The enabled configuration holds the typed password in quotes, while the saved copy under
		// the SSID is bare.
		assertEquals("\"iPush-XYZ\"", enabled().SSID);
		assertEquals("\"secret99\"", enabled().preSharedKey);
		assertEquals("secret99", password("iPush-XYZ"));

		// A drop right after authenticating makes the app open a fresh dialog titled with the
		// SSID, rather than reuse the first one.
		network(NetworkInfo.DetailedState.AUTHENTICATING);
		network(NetworkInfo.DetailedState.DISCONNECTED);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		assertEquals("iPush-XYZ", shadowOf((AlertDialog) again).getTitle().toString());
		again.cancel();

		Host.run(2500);
		Device.WifiDialog forget = longPress(1);
		// With a password now stored, the section is hidden; the neutral button forgets the
		// network, leaving no configured networks.
		assertEquals(View.GONE, forget.findViewById(R.id.wifi_section_password).getVisibility());
		forget.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.run(100);
		assertTrue(wm().getConfiguredNetworks().isEmpty());
	}

	private Remote remoteTab() {
		main.findViewById(R.id.tab_fl_remote).performClick();
		Host.run(100);
		return (Remote) main.getCurrentActivity();
	}

	@Test
	public void theRemoteTabLoadsTheChosenTvsPageAndGoLoadsWhatIsTyped() {
		main = Host.startToMain("iPush-TV1");
		Remote remote = remoteTab();
		WebView web = (WebView) remote.findViewById(R.id.remote_web);
		// With no TV chosen, nothing is loaded and the wifi_device toast shows instead.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(remote.getString(R.string.wifi_device), Host.latestToast());

		Host.chooseTv("iPush-TV1");
		remoteTab();
		assertEquals(TV, shadowOf(web).getLastLoadedUrl());

		EditText url = (EditText) remote.findViewById(R.id.remote_url);
		for (String typed : new String[] {TV + ":8080", TV + "/a", TV + "/b", TV + "/c"}) {
			url.setText(typed);
			remote.findViewById(R.id.remote_btn_go).performClick();
			assertEquals(typed, shadowOf(web).getLastLoadedUrl());
		}

		// A connection error toasts wifi_connection_info, and reopening the tab loads the chosen
		// TV's address again, not the failing URL.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "unreachable", TV + "/c");
		assertEquals(remote.getString(R.string.wifi_connection_info), Host.latestToast());
		remoteTab();
		assertEquals(TV, shadowOf(web).getLastLoadedUrl());

		// A new Remote offers three typed entries, newest first; the ":8080" entry is not among
		// them.
		Remote later = Robolectric.buildActivity(Remote.class).setup().get();
		ListAdapter kept = ((AutoCompleteTextView) later.findViewById(R.id.remote_url)).getAdapter();
		assertEquals(3, kept.getCount());
		assertEquals(TV + "/c " + TV + "/b " + TV + "/a",
				kept.getItem(0) + " " + kept.getItem(1) + " " + kept.getItem(2));
	}

	/** Calls a method of the page's bridge object by name, as the page's JavaScript does. */
	private static Object page(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			// Calls the first public method with this name and argument count, so overloads with
			// the same count are not told apart.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void thePageHasThePhoneJoinTheTvsApWithANewPassword() throws Exception {
		Host.chooseTv("iPush-TV1");
		devicesTab("iPush-TV1", "iPush-TV1* Connected; ", "iPush-TV1");
		Remote remote = remoteTab();
		WebView web = (WebView) remote.findViewById(R.id.remote_web);
		assertEquals(TV, shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("fuctionInJava");

		String ssid = "iPush-TV1";
		// In order: no password at first, addAp and the check after it true, forgetAp true, and no
		// password once it is forgotten.
		assertEquals("false true true true false", page(bridge, "isHasPassword", ssid) + " " + page(bridge, "addAp", ssid, "oldpass1")
				+ " " + page(bridge, "isHasPassword", ssid) + " " + page(bridge, "forgetAp", ssid) + " " + page(bridge, "isHasPassword", ssid));

		// Going to a page off the TV removes the bridge; returning to the TV's address puts the
		// Remote activity back as the bridge.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/");
		assertNull(shadowOf(web).getJavascriptInterface("fuctionInJava"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TV + "/wifi.html");
		assertEquals(remote, shadowOf(web).getJavascriptInterface("fuctionInJava"));
		// The first connectAp is cancelled through its dialog, leaving CANCEL after 6 s; the
		// second stores newpass1 and joins with it.
		page(bridge, "connectAp", "iPush-TV1", "newpass1", 2);
		Host.run(100);
		ShadowDialog.getLatestDialog().cancel();
		Host.run(6000);
		assertEquals(WifiUtil.ConnectState.CANCEL, WifiUtil.sConnectState);
		page(bridge, "connectAp", "iPush-TV1", "newpass1", 2);
		Host.run(100);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("newpass1", password("iPush-TV1"));
		assertEquals("\"newpass1\"", hostJoins("iPush-TV1").preSharedKey);
		// Once joined, the TV address is loaded again and the progress dialog is gone.
		assertTrue(Host.waitFor(() -> TV.equals(shadowOf(web).getLastLoadedUrl()), 20000));
		assertFalse(progress.isShowing());
		assertEquals(WifiUtil.ConnectState.DMR_OK, WifiUtil.sConnectState);
	}
}
