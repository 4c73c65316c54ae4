/*
 * Tests pushing phone media to a TV on the LAN and the photo, music and video controller screens
 * that then drive the TV. Before each test, setUp copies six sample files into a temporary folder
 * under new names and registers them as media rows. It also sets the durations the TV reports and
 * starts the app on its main screen. Each test opens a library tile with browse, pushes a row with
 * sendAndPlay, and checks the controller's views against Lan.renderer's state. Playback state
 * arrives asynchronously, so most checks poll through Host.waitFor rather than asserting at once.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ipush2.library.activity.DNRActivity;
import com.actions.ipush2.library.activity.PlayMusicControlActivity;
import com.actions.ipush2.library.activity.PlayVideoControlActivity;
import com.actions.ipush2.library.activity.ShowPhotoControlActivity;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.SendTrhead;
import com.ixlavik.dlna.CtrlPt;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dlna.Lan;
import dlna.Renderer;

/** J14 the push dispatcher and J15-J17 the photo, music and video controllers of the TV. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Gives every test an empty folder for add to copy into; the rule deletes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by setUp; used for string lookups and as the Context of intents started later.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Durations the TV reports for the pushed files (the stand-in's configuration).
		for (String d : new String[] { "Morning.wav=00:00:30", "Night.wav=00:00:30", "Alps.mp4=00:01:00", "Coast.mp4=00:01:30" }) {
			// Splits each pair at "=", so "Morning.wav=00:00:30" sets dlna.duration.Morning.wav to
			// 00:00:30. These clocks must agree with the milliseconds given to add below (30000 is
			// 00:00:30, 90000 is 00:01:30).
			System.setProperty("dlna.duration." + d.split("=")[0], d.split("=")[1]);
		}
		Host.reset();
		// Two files of each type, because browse waits for exactly two rows. Photos get 0 ms since
		// they have no duration.
		add("Photos/beach.jpg", "beach.jpg", "image/jpeg", 0);
		add("Photos/city.jpg", "city.jpg", "image/jpeg", 0);
		add("Music/tone-a440.wav", "Morning.wav", "audio/x-wav", 30000);
		add("Music/tone-e660.wav", "Night.wav", "audio/x-wav", 30000);
		add("Videos/clip1.mp4", "Alps.mp4", "video/mp4", 60000);
		add("Videos/clip2.mp4", "Coast.mp4", "video/mp4", 90000);
		main = Host.startToMain("iPush-TV1");
	}

	/**
	 * Copies a sample from stubs/media under the display name, so tone-a440.wav is listed as
	 * Morning.wav. It then registers the copy with its MIME type and duration in ms. Files.copy
	 * fails if the target exists, so each name can be used once per test.
	 */
	private void add(String from, String name, String mime, long ms) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.copy(new File("stubs/media/" + from).toPath(), f.toPath());
		MediaRows.add(f, mime, ms);
	}

	/** Library tile -> its browser's list, once the two files show. */
	private ListView browse(int tile) {
		ListView list = (ListView) Host.openTile(tile).findViewById(R.id.show_file_by_list);
		// Waits up to 10 s for both rows and for no dialog to be showing (the latest is null or
		// hidden). sendAndPlay can then take the latest dialog as the one its own tap opened.
		assertTrue(Host.waitFor(() -> list.getCount() == 2
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()), 10000));
		return list;
	}

	/** Taps a row and the dialog's Send & play. */
	private static void sendAndPlay(ListView list, int row) {
		// The row click opens the dialog whose R.id.and button is pressed next; this reads the
		// latest dialog straight after the click, with no wait.
		shadowOf(list).performItemClick(row);
		ShadowDialog.getLatestDialog().findViewById(R.id.and).performClick();
	}

	private static Renderer.State tv() {
		// Looked up on every call, so each tv() call sees the renderer's current title, state,
		// volume and position.
		return Lan.renderer("iPush-TV1");
	}

	private static boolean tvHas(String name, String state) {
		// True only when both title and state match; calling equals on the literal name also
		// covers a null title.
		return name.equals(tv().title) && state.equals(tv().state);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sendAndPlayChoosesTheLastChosenTvOrSaysNoneIsChosen() {
		ListView list = browse(R.id.grid_fl_myphotos);
		sendAndPlay(list, 0);
		assertEquals(main.getString(R.string.wifi_device), Host.latestToast());
		Host.chooseTv("iPush-TV2");
		sendAndPlay(list, 0);
		assertEquals(main.getString(R.string.wifi_connection_info), Host.latestToast());

		// The chosen TV comes on the LAN after another one.
		Lan.addRenderer("iPush-TV2");
		// Two renderers means iPush-TV2 has been found next to iPush-TV1, so the next push can
		// reach the chosen one.
		assertTrue(Host.waitFor(() -> DataList.DMRS.size() == 2, 10000));
		sendAndPlay(list, 1);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ShowPhotoControlActivity, 10000));
		assertTrue(Host.waitFor(() -> "city.jpg".equals(Lan.renderer("iPush-TV2").title), 10000));
		// iPush-TV1 was never chosen, so it still has no media.
		assertEquals("NO_MEDIA", tv().state);
	}

	@Test
	public void thePhotoShowsOnTheTvStepsRotatesAndBackStopsIt() {
		Host.chooseTv("iPush-TV1");
		sendAndPlay(browse(R.id.grid_fl_myphotos), 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ShowPhotoControlActivity, 10000));
		Activity photo = Host.top();
		assertTrue(Host.waitFor(() -> tvHas("beach.jpg", "PLAYING"), 10000));
		// The TV is given an http URL for the pushed file, not a path on the phone.
		assertTrue(tv().uri.startsWith("http://"));
		// beach.jpg is the first of the two photos, hence "1/2"; next moves the counter to "2/2".
		assertEquals("1/2", text(photo, R.id.numText));

		click(photo, R.id.btn_next);
		assertEquals("2/2", text(photo, R.id.numText));
		assertTrue(Host.waitFor(() -> tvHas("city.jpg", "PLAYING"), 10000));
		click(photo, R.id.btn_pre);
		assertTrue(Host.waitFor(() -> tvHas("beach.jpg", "PLAYING"), 10000));

		// Rotation waits until the photo has loaded on the phone too.
		assertTrue(Host.waitFor(() -> photo.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 10000));
		// Rotation steps by 90 and wraps: right gives 90, the first left gives 0, the second left
		// gives 270 rather than -90.
		click(photo, R.id.btn_rotate_right);
		assertEquals(90, tv().rotation);
		click(photo, R.id.btn_rotate_left);
		click(photo, R.id.btn_rotate_left);
		assertEquals(270, tv().rotation);

		// Exiting the controller has to stop playback on the TV as well as finish the screen.
		click(photo, R.id.btn_exit);
		assertTrue(Host.waitFor(() -> photo.isFinishing(), 10000));
		assertEquals("STOPPED", tv().state);

		// Opened again without a play list (a new service), no counter is left from the last one.
		MediaPlaybackService.getInstance().setPhotoPlayList(null);
		Activity again = Host.start(new Intent(main, ShowPhotoControlActivity.class).putExtra("uuid", tv().uuid));
		assertEquals("", text(again, R.id.numText));
	}

	/** The play button shows "play": the paused state polled back from the TV. */
	private static boolean showsPlay(Activity a) {
		// Play and pause share one view; the background's source drawable tells which icon it
		// shows.
		return shadowOf(a.findViewById(R.id.play_pause).getBackground()).getCreatedFromResId() == R.drawable.play_focus_change;
	}

	/**
	 * Calls the listener in the order of a real touch: start tracking, progress change marked as
	 * from the user, then stop tracking.
	 */
	private static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onProgressChanged(bar, progress, true);
		l.onStopTrackingTouch(bar);
	}

	/** Waits until the controller shows a position of at least s seconds, matched by its bar. */
	private static void assertShowsPosition(Activity a, int bar, int s) {
		SeekBar seek = (SeekBar) a.findViewById(bar);
		assertTrue(Host.waitFor(() -> seconds(text(a, R.id.timeText)) >= s, 15000));
		int shown = seconds(text(a, R.id.timeText));
		int total = seconds(text(a, R.id.timetotal));
		assertEquals(100 * shown / total, seek.getProgress(), 4);
	}

	private static int seconds(String clock) {
		String[] p = clock.split(":");
		// "00:01:30" gives 0*3600 + 1*60 + 30 = 90. A text with fewer than three fields gives -1,
		// so waitFor keeps polling while the clock is blank.
		return p.length < 3 ? -1 : Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	@Test
	public void theMusicPlaysOnTheTvFollowsTheButtonsAndGoesOnAtTheEnd() throws Exception {
		Host.chooseTv("iPush-TV1");
		sendAndPlay(browse(R.id.grid_fl_mymusics), 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicControlActivity, 10000));
		Activity music = Host.top();
		// Stopped on the TV before the screen heard it play: no track end, play opens it again.
		for (int i = 0; i < 1000 && !tvHas("Morning.wav", "PLAYING"); i++) {
			Thread.sleep(10);
		}
		CtrlPt.stop();
		// After 1.5 s the title is still Morning.wav: the stop was not taken as the end of the
		// track, so the screen did not move on.
		Host.run(1500);
		assertEquals("Morning.wav", tv().title);
		click(music, R.id.play_pause);
		assertTrue(Host.waitFor(() -> tvHas("Morning.wav", "PLAYING"), 10000));
		assertEquals("Morning.wav", text(music, R.id.songTxt));
		assertShowsPosition(music, R.id.musicSeekBar, 1);
		assertEquals("00:00:30", text(music, R.id.timetotal));

		click(music, R.id.play_pause);
		assertTrue(Host.waitFor(() -> "PAUSED".equals(tv().state), 10000));
		assertTrue(Host.waitFor(() -> showsPlay(music), 10000));
		click(music, R.id.play_pause);
		assertTrue(Host.waitFor(() -> "PLAYING".equals(tv().state), 10000));

		// One volume-up key raises the TV's volume by exactly one, and the toast shows the new
		// value after the current_set_volume text.
		int volume = CtrlPt.getCurVolume();
		Host.press(music, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, tv().volume);
		assertEquals(music.getString(R.string.current_set_volume) + (volume + 1), Host.latestToast());

		click(music, R.id.page_down);
		assertTrue(Host.waitFor(() -> tvHas("Night.wav", "PLAYING"), 10000));
		// Left and shown again, the screen still follows the TV.
		Host.leaveAndReturn(music);
		click(music, R.id.page_up);
		assertTrue(Host.waitFor(() -> tvHas("Morning.wav", "PLAYING"), 10000));
		assertEquals("Morning.wav", text(music, R.id.songTxt));

		// 50 of 100 on a 30 s song is 15 s, so the TV is at 15 000 ms or more. The screen clock
		// then has to catch up to 17 s.
		drag((SeekBar) music.findViewById(R.id.musicSeekBar), 50);
		assertTrue(tv().positionMs >= 15000);
		assertShowsPosition(music, R.id.musicSeekBar, 17);
		// 95 of 100 is 28.5 s of 30 s, so the song ends soon and the controller plays the next
		// one, Night.wav.
		drag((SeekBar) music.findViewById(R.id.musicSeekBar), 95);
		assertTrue(Host.waitFor(() -> tvHas("Night.wav", "PLAYING"), 15000));
		assertEquals("Night.wav", text(music, R.id.songTxt));

		click(music, R.id.jump_but);
		assertTrue(Host.waitFor(() -> music.isDestroyed(), 10000));
		assertEquals("STOPPED", tv().state);

		// Opened again without extras, the dispatcher keeps the last type.
		Host.start(new Intent(main, DNRActivity.class));
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicControlActivity && Host.top() != music, 10000));
	}

	@Test
	public void theVideoPlaysOnTheTvAndFollowsTheButtonsAndKeys() throws Exception {
		Host.chooseTv("iPush-TV1");
		sendAndPlay(browse(R.id.grid_fl_myvideos), 0);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayVideoControlActivity, 10000));
		Activity video = Host.top();
		assertTrue(Host.waitFor(() -> tvHas("Alps.mp4", "PLAYING"), 10000));
		assertEquals("Alps.mp4", text(video, R.id.titleTxt));
		assertShowsPosition(video, R.id.videoSeekBar, 1);
		assertEquals("00:01:00", text(video, R.id.timetotal));

		click(video, R.id.play_pause);
		// Unlike the music screen, the video pause is asserted at once, without polling the TV.
		assertEquals("PAUSED", tv().state);
		assertTrue(Host.waitFor(() -> showsPlay(video), 10000));
		click(video, R.id.play_pause);
		assertEquals("PLAYING", tv().state);

		// 50 of 100 on a 60 s video is 30 000 ms; the screen clock must then show at least 32 s.
		drag((SeekBar) video.findViewById(R.id.videoSeekBar), 50);
		assertTrue(Host.waitFor(() -> tv().positionMs >= 30000, 5000));
		assertShowsPosition(video, R.id.videoSeekBar, 32);

		int volume = CtrlPt.getCurVolume();
		Host.press(video, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, tv().volume);
		assertEquals(video.getString(R.string.current_set_volume) + (volume + 1), Host.latestToast());

		click(video, R.id.page_down);
		assertTrue(Host.waitFor(() -> tvHas("Coast.mp4", "PLAYING"), 10000));
		assertEquals("Coast.mp4", text(video, R.id.titleTxt));
		click(video, R.id.page_up);
		assertTrue(Host.waitFor(() -> tvHas("Alps.mp4", "PLAYING"), 10000));

		click(video, R.id.back_but);
		assertEquals("STOPPED", tv().state);
		assertTrue(Host.waitFor(() -> video.isDestroyed(), 10000));

		// The send thread cleared and built anew while the old one still sleeps: the new queue stays.
		SendTrhead old = SendTrhead.getInstance();
		// The old send thread must be sleeping before clear runs. After it wakes and ends within
		// the 3 s join, the send list built for the new instance must still exist.
		assertTrue(Host.waitFor(() -> old.getState() == Thread.State.TIMED_WAITING, 3000));
		SendTrhead.clear();
		SendTrhead.getInstance();
		old.join(3000);
		assertNotNull(SendTrhead.getSendList());
	}
}
