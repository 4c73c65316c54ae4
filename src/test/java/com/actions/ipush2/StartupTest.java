/*
 * Drives the app's launch under Robolectric. One test starts with Wi-Fi connected and checks the
 * splash animation, the hand-off to MainActivity and that the control point, the phone's media
 * server and the simulated LAN's devices are up. The other starts with Wi-Fi off, answers the
 * connect prompt with No and expects the same main screen.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import dlna.Lan;

/** J1: splash, Wi-Fi check, DLNA start, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from Host.reset()'s state rather than what
		// the previous test left.
		Host.reset();
	}

	@Test
	public void withWifiTheSplashStartsDlnaAndOpensTheMainScreen() {
		Host.wifiConnected("iPush-TV1");
		StartupActivity splash = (StartupActivity) Host.launch();
		ImageView logo = (ImageView) splash.findViewById(R.id.img1);
		// Two samples 200 ms apart must show different background drawables, which holds only if
		// the splash logo is changing frames.
		Host.run(200);
		Drawable frame = logo.getBackground();
		Host.run(200);
		assertNotSame(frame, logo.getBackground());

		// The splash hands off asynchronously, so the test polls for up to 15 s for MainActivity
		// to be on top before checking that the splash is finishing.
		assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity, 15000));
		assertTrue(splash.isFinishing());
		assertTrue(Common.isCtrlPtInit);
		assertFalse(CtrlPt.getDMCStop());
		assertNotNull(Host.service());
		// The service's file type tables are private to the app; newer platforms refuse others.
		assertEquals(Context.MODE_PRIVATE, (int) ReflectionHelpers.<Integer>getField(Host.app().getSharedPreferences("video", 0), "mMode"));
		assertTrue(Lan.phoneServer().started);
		// The first discovered renderer must be named iPush-TV1 and report the loopback address,
		// which the simulated LAN gives every device.
		assertEquals("iPush-TV1", DataList.DMRS.get(0).getDevName());
		assertEquals("127.0.0.1", DataList.DMRS.get(0).getDMR_ip());
		assertEquals("Home Media Server", DataList.DMSS.get(0).getDevName());
	}

	@Test
	public void withoutWifiItAsksAndNoGoesOnWithTheStart() {
		Host.wifiOff();
		Host.launch();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WiFi is not connected,Do you need to connect?",
				((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage());
		// Choosing No must not stop startup; the same hand-off to MainActivity is expected as with
		// Wi-Fi.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity, 15000));
	}
}
