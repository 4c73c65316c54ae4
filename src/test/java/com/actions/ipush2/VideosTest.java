/*
 * Exercises the local video browser and player against media rows for files in a temporary folder.
 * Helpers open the My Videos tile, tap list rows and dialog buttons, and read back pushed intents.
 * The tests cover the sorted listing with durations, the Send and Open actions, player controls,
 * shake-to-push, and sorting with many repeated names. Pushing needs a chosen TV first.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.actions.ipush2.library.activity.DNRActivity;
import com.actions.ipush2.library.activity.PlayVideoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

import dlna.Lan;

/** J8 browse local videos and J9 play a local video. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File alps, beach;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// The files are added out of name order, and the list must still show alps before Beach,
		// which means it sorts without regard to case.
		beach = video("Beach.mp4", 125000);
		alps = video("alps.mp4", 61000);
		video("notes.xyz", 1000);
	}

	private File video(String name, long ms) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Every entry is a copy of the same clip, so only the name and the duration given to
		// MediaRows tell them apart.
		Files.copy(new File("stubs/media/Videos/clip1.mp4").toPath(), f.toPath());
		MediaRows.add(f, "video/mp4", ms);
		return f;
	}

	/** Main screen, Library tile "My Videos", the browser's list in the video shell. */
	private static ListView browse() {
		Host.startToMain("iPush-TV1");
		return Host.<Activity>openTile(R.id.grid_fl_myvideos).findViewById(R.id.show_file_by_list);
	}

	/** Taps row i and then a button of the dialog it opens. */
	private static void tap(ListView list, int i, int button) {
		// performItemClick fires the row's click handler, and the newest dialog is taken to be the
		// one it opened, so nothing else may show a dialog in between.
		shadowOf(list).performItemClick(i);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
	}

	private static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return ((TextView) v.findViewById(R.id.nameTxt)).getText() + " "
				+ ((TextView) v.findViewById(R.id.durationText)).getText();
	}

	private static void assertPushed(File file) {
		// peekNextStartedActivity leaves the intent queued rather than consuming it.
		Intent push = shadowOf(Host.app()).peekNextStartedActivity();
		assertEquals(DNRActivity.class.getName(), push.getComponent().getClassName());
		assertEquals(file.getPath(), push.getStringExtra("url"));
	}

	private static String string(int id) {
		return Host.app().getString(id);
	}

	@Test
	public void videosAreListedByNameAndSendAndPlayPushesTheChosenOneToTheTv() {
		ListView list = browse();
		assertEquals(3, list.getCount());
		// Durations show as minutes:seconds: 61000 ms is 1:01, 125000 ms is 2:05 and 1000 ms is
		// 0:01.
		assertEquals("alps.mp4 1:01", row(list, 0));
		assertEquals("Beach.mp4 2:05", row(list, 1));
		assertEquals("notes.xyz 0:01", row(list, 2));

		tap(list, 2, R.id.and);
		assertEquals(string(R.string.uknown), Host.latestToast());
		tap(list, 2, R.id.open);
		assertEquals(string(R.string.uknown), Host.latestToast());
		Host.run(100); // drops the empty intent openVideo starts after its toast

		// Without a chosen TV, Send only gives the wifi_device toast. After chooseTv the same tap
		// pushes Beach.mp4, and the renderer's URI ends with its name.
		tap(list, 1, R.id.and);
		assertEquals(string(R.string.wifi_device), Host.latestToast());
		Host.chooseTv("iPush-TV1");
		tap(list, 1, R.id.and);
		assertPushed(beach);
		assertTrue(Host.waitFor(() -> String.valueOf(Lan.renderer("iPush-TV1").uri).endsWith("/Beach.mp4"), 20000));
	}

	/** Opens row i of the browser and plays it as the decoder would once it has read the file. */
	private static ShadowVideoView open(int i, int durationMs) {
		tap(browse(), i, R.id.open);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayVideoActivity, 10000));
		ShadowVideoView video = shadowOf((VideoView) Host.top().findViewById(R.id.videoView));
		// Robolectric's VideoView decodes nothing, so the test sets the duration and fires
		// onPrepared itself.
		video.setDuration(durationMs);
		video.getOnPreparedListener().onPrepared(null);
		return video;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.run(1100);
	}

	@Test
	public void aVideoPlaysSeeksPausesStepsGoesOnAndPushes() {
		Host.chooseTv("iPush-TV1");
		ShadowVideoView video = open(0, 61000);
		Activity player = Host.top();
		assertEquals(alps.getPath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals("00:01:01", text(player, R.id.timetotal));

		Host.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.run(1000);
		// One right press plus 1 s of simulated time lands at 3050 ms, which shows as 00:00:03
		// because seconds are truncated.
		assertEquals(3050, ((VideoView) player.findViewById(R.id.videoView)).getCurrentPosition());
		assertEquals("00:00:03", text(player, R.id.timeText));

		click(player, R.id.play_pause);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		click(player, R.id.play_pause);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		click(player, R.id.page_down);
		assertEquals(beach.getPath(), video.getVideoPath());
		assertEquals("Beach.mp4", text(player, R.id.titleTxt));
		// Paging past the last video gives the last_video toast; page_up then returns to alps.
		click(player, R.id.page_down);
		assertEquals(string(R.string.last_video), Host.latestToast());
		click(player, R.id.page_up);
		assertEquals(alps.getPath(), video.getVideoPath());

		// Completion advances to the next video, and completing the last one (Beach) finishes the
		// player.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(beach.getPath(), video.getVideoPath());
		assertEquals("Beach.mp4", text(player, R.id.titleTxt));
		player.findViewById(R.id.jump_but).performClick();
		assertPushed(beach);
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void inShakeModeAShakePushesTheVideo() {
		Host.chooseTv("iPush-TV1");
		// Switches the push trigger to shake mode before the player opens, so the jump button is
		// hidden.
		Host.app().getSharedPreferences("jump_model", 0).edit().putString("jump_model", "shake_jump").commit();
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		open(1, 125000);
		assertEquals(View.GONE, Host.top().findViewById(R.id.jump_but).getVisibility());
		// Two accelerometer readings whose x values differ by 15, with gravity on z, count as a
		// shake and push the open video.
		for (float x : new float[] { 0, 15 }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 9.8f }).build());
		}
		assertPushed(beach);
	}

	@Test
	public void manyVideosSharingNamesStillOpenSortedByName() {
		// Each 0 or 1 becomes VID_0.mp4 or VID_1.mp4 in its own numbered subfolder, so 29 rows
		// share two names; with the three from setUp the list has 32 rows.
		String names = "11101111110110101110110010100";
		for (int i = 0; i < names.length(); i++) {
			MediaRows.add(new File(tmp.getRoot(), i + "/VID_" + names.charAt(i) + ".mp4"), "video/mp4", 1000);
		}
		ListView list = browse();
		assertEquals(32, list.getCount());
		assertEquals("alps.mp4 1:01", row(list, 0));
	}
}
