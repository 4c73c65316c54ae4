/*
 * Checks app activation and the settings file under Robolectric. Each test starts from
 * Host.startToMain with activate.txt removed. activateAgainst stores a server URL under the
 * activate_url preference, builds an ActivateUtil and runs the host for 1.5 seconds; the tests
 * then read the last toast and whether the app exited. The settings test writes a SettingResult
 * through one Config and reads it back through a new Config from the same file.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.actions.ipush2.config.Config;
import com.actions.ipush2.config.SettingResult;
import com.actions.ipush2.config.wifi_ap;
import com.actions.ipush2.library.data.iPushData;
import com.android.activateutil.ActivateUtil;
import com.android.activateutil.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import licence.LicenceServer;

/** J30 licence activation against the refusing stand-in, and J31 the settings file. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndSettingsTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.startToMain("iPush-TV1");
		// Deleted so that no activate.txt left by an earlier test is present when activation runs.
		new File(iPushData.APPS_DIR_ROOT_PATH, "activate.txt").delete();
	}

	private void activateAgainst(String url) {
		// commit() rather than apply() so the URL is stored before ActivateUtil is built. The
		// ActivateUtil object is dropped at once; the tests rely only on what its construction
		// starts, and Host.run then gives it 1.5 seconds.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("activate_url", url).commit();
		new ActivateUtil(main, Const.DLNA_PRODUCTID);
		Host.run(1500);
	}

	@Test
	public void aRefusedActivationEndsTheApp() throws Exception {
		LicenceServer server = LicenceServer.start();
		try {
			activateAgainst(server.url());
		} finally {
			server.stop();
		}
		// A refusal shows the "activate fail !!" toast and exits the app. The server is stopped in
		// finally even if activation throws.
		assertEquals("activate fail !!", Host.latestToast());
		assertTrue(Host.exited());
	}

	@Test
	public void anUnreachableServerChangesNothing() throws Exception {
		int closedPort;
		// Port 0 lets the system pick a free port. Try-with-resources closes the socket before
		// activation, so nothing listens at that URL.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		activateAgainst("http://127.0.0.1:" + closedPort + "/Activate/ActivateServlet?MAC_ADDR=");
		// Failing to connect is not a refusal: neither the failure toast nor an exit follows.
		assertNotEquals("activate fail !!", Host.latestToast());
		assertFalse(Host.exited());
	}

	@Test
	public void theSettingsFileKeepsWhatIsWritten() throws Exception {
		File file = new File(iPushData.APPS_DIR_CONFIG_PATH, iPushData.CONFIG_NAME);
		// Deleted first so the second Config reads only what writeConfig stores here, and deleted
		// again at the end so later tests find no file.
		file.delete();
		Config config = new Config(main);
		SettingResult settings = config.getSettingResult();
		settings.getListItems().add(new wifi_ap("iPush-TV1", "12345678", true));
		settings.getListItems().add(new wifi_ap("iPush-TV2", "secret", false));
		settings.setnTotalWifiApNumber(2);
		settings.setStrLastConnectedAP("iPush-TV1");
		settings.setStrLastConnectedAPPwd("12345678");
		settings.setStrLastPhotoFile("/sdcard/a.jpg");
		settings.setStrLastMusicFile("/sdcard/b.mp3");
		settings.setStrLastMovieFile("/sdcard/c.mp4");
		settings.setStrLastVisitedFolder("/sdcard");
		settings.setbHDMIEnabled(true);
		config.writeConfig();

		// A new Config on the same file, so the values must come from disk and not from the first
		// object.
		Config again = new Config(main);
		again.readConfig();
		SettingResult read = again.getSettingResult();
		assertEquals(2, read.getListItems().size());
		assertEquals("iPush-TV2", read.getListItems().get(1).getStrSSID());
		assertEquals("secret", read.getListItems().get(1).getStrPassword());
		assertTrue(read.getListItems().get(0).isDefault());
		assertEquals("12345678", read.getStrLastConnectedAPPwd());
		assertEquals("/sdcard/c.mp4", read.getStrLastMovieFile());
		assertEquals("/sdcard", read.getStrLastVisitedFolder());
		assertTrue(read.isbHDMIEnabled());
		// Throws NotSerializableException if the read SettingResult, or anything it holds, cannot
		// be serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(read);
		file.delete();
	}
}
