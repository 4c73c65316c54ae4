/*
 * Exercises under Robolectric how the app reacts to DLNA devices joining and leaving the simulated
 * LAN, Wi-Fi changes, phone calls, a remote mute request and a storage eject. Each test starts
 * from Host.reset and a main screen reached with Wi-Fi connected to "iPush-TV1". It then drives
 * the simulated LAN (Lan), the control point (CtrlPt) or Android broadcasts. Host.waitFor polls in
 * 50 ms steps, flushing Lan and running the looper, until the static lists DataList.DMRS and
 * DataList.DMSS, the last broadcast action or a renderer's state match.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Tool_DMS;
import com.ixlavik.dlna.CtrlPt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import dlna.Controller;
import dlna.Lan;

/** J26 the background service and J27 the storage eject. */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceTest {

	/**
	 * Kept so the eject test can check that this same instance, not a new one, is back on top
	 * afterwards.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.startToMain("iPush-TV1");
	}

	/**
	 * Only the newest broadcast the app sent is returned, so earlier broadcasts sent in the same
	 * step do not affect the assertions.
	 */
	private String lastBroadcast() {
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void devicesComingAndGoingUpdateTheListsAndTellTheScreens() {
		// The LAN starts with one renderer, so a second one brings the list to 2.
		Lan.addRenderer("iPush-TV2");
		assertTrue(Host.waitFor(() -> DataList.DMRS.size() == 2, 3000));
		assertEquals("com.ixlavik.dlna.update_dmr", lastBroadcast());

		Lan.removeServer("Home Media Server");
		assertTrue(Host.waitFor(() -> DataList.DMSS.size() == 1, 3000));
		assertEquals("com.ixlavik.dlna.update_dms", lastBroadcast());

		// TV2 is chosen before it leaves, and the test then waits for lost_dmr to be the last
		// broadcast rather than update_dmr.
		CtrlPt.chooseDMR(Lan.uuidOf("iPush-TV2"));
		Lan.removeRenderer("iPush-TV2");
		assertTrue(Host.waitFor(() -> "com.ixlavik.dlna.lost_dmr".equals(lastBroadcast()), 3000));
		assertEquals(1, DataList.DMRS.size());

		// A renderer reported with a bracket in its name and no address keeps the whole name.
		Tool_DMS.parseDMRs(new String[] { "iPush-TV(3)\nuuid:tv3" });
		// Index 0 is read, so after the parse the bracketed renderer is expected to be first in
		// DataList.DMRS.
		assertEquals("iPush-TV(3)", DataList.DMRS.get(0).getDevName());
	}

	/**
	 * Builds a Wi-Fi NetworkInfo whose detailed state has the same name as state, which holds for
	 * CONNECTED and DISCONNECTED as used here. It sends it the way the system announces a network
	 * change, then runs 100 ms so the receiver handles it.
	 */
	private void wifi(NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		Host.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		Host.run(100);
	}

	@Test
	public void aWifiDropAndReconnectRediscoversTheServers() {
		Lan.removeRenderer("iPush-TV1");
		assertTrue(Host.waitFor(() -> DataList.DMRS.isEmpty(), 3000));
		wifi(NetworkInfo.State.DISCONNECTED);
		// The server list is emptied by the test between drop and reconnect, so the two servers
		// counted below can only come from discovery after the CONNECTED broadcast.
		DataList.DMSS.clear();
		wifi(NetworkInfo.State.CONNECTED);
		// Checked with no waitFor, so rediscovery must finish within the 100 ms that wifi() runs.
		assertEquals(2, DataList.DMSS.size());
		assertEquals("com.ixlavik.dlna.update_dms", lastBroadcast());
	}

	@Test
	public void aCallPausesLocalMusicAndHangingUpResumesIt() throws Exception {
		File song = File.createTempFile("song", ".mp3");
		// The temp file supplies only a real path; the shadow player gets a 60000 ms duration for
		// that path so the song can be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlaybackService player = MediaPlaybackService.getInstance();
		List<ICommFile> list = new ArrayList<>();
		list.add(new JavaFile(song.getPath()));
		player.setPlayList(list);
		player.setCurrentPosition(0);
		player.setHandler(new Handler());
		player.start(song.getPath());
		Host.run(100);
		assertTrue(player.isPlaying());

		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// No looper time passes before the next assertion, so the pause has to happen inside the
		// call-state callback itself.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
	}

	@Test
	public void aControllerCanMuteThePhone() {
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// The return value only says the request was taken; the mute itself is awaited on the
		// music stream.
		assertTrue(Controller.mute(true));
		assertTrue(Host.waitFor(() -> audio.isStreamMute(AudioManager.STREAM_MUSIC), 3000));
		assertTrue(Controller.mute(false));
		assertTrue(Host.waitFor(() -> !audio.isStreamMute(AudioManager.STREAM_MUSIC), 3000));
	}

	@Test
	public void ejectingStorageStopsTheTvAndRestartsDlnaOnTheMainScreen() {
		String tv = Lan.uuidOf("iPush-TV1");
		CtrlPt.chooseDMR(tv);
		CtrlPt.openFileNativie(firstPhotoId(), "NET");
		CtrlPt.play();
		// The chosen flag is set directly on the list entry so that the eject can be seen clearing
		// it.
		DataList.DMRS.get(0).setChoose(true);
		assertEquals("PLAYING", Lan.renderer(tv).state);

		// The test host registers manifest receivers by their actions only, so no file: data here.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
		Host.run(100);
		assertEquals("STOPPED", Lan.renderer(tv).state);
		assertFalse(DataList.DMRS.get(0).isChoose());
		// After the eject the control point stays stopped until a return to the main screen;
		// opening and finishing HelpActivity brings that return.
		assertTrue(CtrlPt.getDMCStop());

		Host.start(new Intent(Host.app(), HelpActivity.class)).finish();
		assertTrue(Host.waitFor(() -> !CtrlPt.getDMCStop(), 10000));
		assertTrue(Host.top() == main);
	}

	/**
	 * Chooses the media server and enters every top-level entry whose text starts with
	 * "Container:Photos" followed by a newline, using the id on the entry's second line. It
	 * returns the id of the first entry of the resulting listing; with no such container that is
	 * the first top-level entry.
	 */
	private static String firstPhotoId() {
		CtrlPt.chooseDMS(Lan.uuidOf("Home Media Server"));
		for (String entry : (String[]) CtrlPt.ContentList()) {
			if (entry.startsWith("Container:Photos\n")) {
				CtrlPt.cddown(entry.split("\n")[1]);
			}
		}
		return ((String[]) CtrlPt.ContentList())[0].split("\n")[1];
	}
}
