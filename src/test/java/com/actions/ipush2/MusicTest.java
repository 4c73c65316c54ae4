/*
 * Tests browsing and playing local music under Robolectric, with songs copied from
 * stubs/media/Music into a temporary folder and registered in both MediaRows and
 * ShadowMediaPlayer. ShadowCoverRetriever supplies embedded pictures by path from its static
 * covers map, which setUp fills for alpha.wav only. Helpers open My Music, tap a row and a dialog
 * button, and wait until the player is on top and MediaPlaybackService is playing. The tests then
 * check the player's text, cover and controls, and what Lan.renderer reports the chosen TV
 * received when a song is pushed.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ipush2.library.activity.MusicBrowseActivity;
import com.actions.ipush2.library.activity.MusicSecondActivity;
import com.actions.ipush2.library.activity.PlayMusicActivity;
import com.actions.ipush2.library.activity.PlayMusicControlActivity;
import com.actions.ipush2.library.service.MediaPlaybackService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import dlna.Lan;

/** J10 browse local music and J11 play it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.ShadowCoverRetriever.class)
public class MusicTest {

	/** The host's embedded-picture reader, which Robolectric's retriever lacks. */
	@Implements(MediaMetadataRetriever.class)
	public static class ShadowCoverRetriever extends ShadowMediaMetadataRetriever {
		/**
		 * Static, so it outlives each test; setUp clears it before adding covers.
		 */
		static final Map<String, byte[]> covers = new HashMap<>();
		private String path;

		@Override
		@Implementation
		protected void setDataSource(String path) {
			// The path is kept so getEmbeddedPicture can look it up; the super call keeps
			// Robolectric's own data-source handling.
			this.path = path;
			super.setDataSource(path);
		}

		@Implementation
		protected byte[] getEmbeddedPicture() {
			// Returns null for any path without a registered cover, as for Bravo.wav.
			return covers.get(path);
		}
	}

	private static final File MUSIC = new File("stubs/media/Music");
	private File alpha;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		File dir = Files.createTempDirectory("music").toFile();
		// Bravo.wav lasts 4000 ms and alpha.wav 5000 ms. alpha is kept in a field for its cover
		// and its folder.
		song(dir, "Bravo.wav", "tone-e660.wav", 4000);
		alpha = song(dir, "alpha.wav", "tone-a440.wav", 5000);
		// voice.opus holds wav data but is listed as audio/opus and never registered with
		// ShadowMediaPlayer; it is the row the app answers with the uknown toast.
		File voice = new File(dir, "voice.opus");
		Files.copy(new File(MUSIC, "tone-e660.wav").toPath(), voice.toPath());
		MediaRows.add(voice, "audio/opus", 4000);
		ShadowCoverRetriever.covers.clear();
		ShadowCoverRetriever.covers.put(alpha.getPath(), Files.readAllBytes(new File(MUSIC, "cover.jpg").toPath()));
		Host.startToMain("iPush-TV1");
		Host.chooseTv("iPush-TV1");
	}

	/**
	 * Copies a stub wav under a new name and lists it in MediaRows with the given duration. It
	 * also registers the same duration with ShadowMediaPlayer, with no preparation delay, so
	 * playback of that path can be prepared.
	 */
	private static File song(File dir, String name, String from, int ms) throws Exception {
		File f = new File(dir, name);
		Files.copy(new File(MUSIC, from).toPath(), f.toPath());
		MediaRows.add(f, "audio/x-wav", ms);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return f;
	}

	private static MusicBrowseActivity openMyMusic() {
		return Host.openTile(R.id.grid_fl_mymusics);
	}

	private static String row(ListView list, int i) {
		// Builds the row with no view to reuse and reads its name text, which works whether or not
		// the list has laid the row out.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.nameTxt)).getText().toString();
	}

	/** Taps a row, then a button of the dialog it opens. */
	private static void choose(MusicBrowseActivity browse, int row, int button) {
		ListView list = (ListView) browse.findViewById(R.id.show_file_by_list);
		// The position and the id are both the row index.
		list.performItemClick(list.getChildAt(row), row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		Host.run(100);
	}

	private static String text(int id) {
		return ((TextView) Host.top().findViewById(id)).getText().toString();
	}

	@Test
	public void myMusicListsTheSongsByNameAndTheDialogOpensOrPushesThem() {
		MusicBrowseActivity browse = openMyMusic();
		ListView list = (ListView) browse.findViewById(R.id.show_file_by_list);
		// The expected order puts alpha.wav before Bravo.wav, which plain code-point order ('B' is
		// 66, 'a' is 97) would reverse.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("alpha.wav", row(list, 0));
		assertEquals("Bravo.wav", row(list, 1));
		assertEquals("voice.opus", row(list, 2));

		// Both open and push on voice.opus end in the uknown toast.
		choose(browse, 2, R.id.open);
		assertEquals(browse.getString(R.string.uknown), Host.latestToast());
		choose(browse, 2, R.id.and);
		assertEquals(browse.getString(R.string.uknown), Host.latestToast());

		// With "*" chosen, push shows the wifi_device toast and leaves MusicSecondActivity on top.
		Host.chooseTv("*");
		choose(browse, 1, R.id.and);
		assertEquals(browse.getString(R.string.wifi_device), Host.latestToast());
		assertTrue(Host.top() instanceof MusicSecondActivity);

		play(browse, 1);
		assertEquals("Bravo.wav", text(R.id.songTxt));
		// Back from the player returns to the list and stops playback.
		Host.press(Host.top(), KeyEvent.KEYCODE_BACK);
		assertTrue(Host.waitFor(() -> Host.top() instanceof MusicSecondActivity, 10000));
		assertFalse(MediaPlaybackService.getInstance().isPlaying());

		Host.chooseTv("iPush-TV1");
		choose(browse, 0, R.id.and);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicControlActivity, 10000));
		// With iPush-TV1 chosen, pushing alpha opens the control screen, and the TV's renderer
		// reaches PLAYING on a URI ending in the file name.
		String tv = Lan.uuidOf("iPush-TV1");
		assertTrue(Host.waitFor(() -> "PLAYING".equals(Lan.renderer(tv).state), 10000));
		assertTrue(Lan.renderer(tv).uri.endsWith("/alpha.wav"));
	}

	@Test
	public void aLibraryWhoseAlbumsShareTrackNamesOpensSortedByName() {
		// Clears the rows from setUp, so the list holds exactly what this test adds.
		MediaRows.install();
		for (String other : new String[] { "Bravo.wav", "alpha.wav", "intro.mp3" }) {
			MediaRows.add(new File(alpha.getParent(), other), "audio/mpeg", 1000);
		}
		// Each character picks track0 or track1 for album i: 29 characters, 10 zeros and 19 ones.
		// With the three plain files that makes 32 rows. Sorted by name, alpha, Bravo and intro
		// take rows 0 to 2, the ten track0.mp3 rows take 3 to 12, and the track1.mp3 rows take 13
		// to 31, so rows 12 and 13 sit on the boundary.
		String tracks = "11101111110110101110110010100";
		for (int i = 0; i < tracks.length(); i++) {
			MediaRows.add(new File(alpha.getParent(), "album" + i + "/track" + tracks.charAt(i) + ".mp3"), "audio/mpeg", 1000);
		}
		ListView list = (ListView) openMyMusic().findViewById(R.id.show_file_by_list);
		assertEquals(32, list.getAdapter().getCount());
		assertEquals("intro.mp3", row(list, 2));
		assertEquals("track0.mp3", row(list, 12));
		assertEquals("track1.mp3", row(list, 13));
	}

	private static PlayMusicActivity play(int row) {
		return play(openMyMusic(), row);
	}

	private static PlayMusicActivity play(MusicBrowseActivity browse, int row) {
		choose(browse, row, R.id.open);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicActivity, 10000));
		// Waits for the service to report playing, not just for the screen, so callers start from
		// a song that is playing.
		assertTrue(Host.waitFor(() -> MediaPlaybackService.getInstance().isPlaying(), 10000));
		return (PlayMusicActivity) Host.top();
	}

	private static Drawable cover() {
		return ((ImageView) Host.top().findViewById(R.id.albumeImg)).getDrawable();
	}

	private static void click(int id) {
		Host.top().findViewById(id).performClick();
		Host.run(100);
	}

	@Test
	public void thePlayerShowsTitleAndCoverSeeksSkipsPausesAndGoesOnAtTheEnd() {
		PlayMusicActivity player = play(0);
		MediaPlaybackService music = MediaPlaybackService.getInstance();
		assertEquals("alpha.wav", text(R.id.songTxt));
		// alpha.wav has an entry in covers, so the image is the decoded embedded picture, 96
		// pixels wide.
		assertEquals(96, ((BitmapDrawable) cover()).getBitmap().getWidth());

		click(R.id.play_pause);
		assertFalse(music.isPlaying());
		// While paused, one right press moves the position to 250 ms; playback stays paused until
		// play_pause.
		Host.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.run(100);
		assertEquals(250, music.getCurPlayPositon());
		click(R.id.play_pause);
		assertTrue(music.isPlaying());

		click(R.id.page_down);
		assertEquals("Bravo.wav", text(R.id.songTxt));
		// Bravo.wav has no embedded picture, so the player falls back to the cd drawable, and
		// skipping keeps playing.
		assertEquals(R.drawable.cd, shadowOf(cover()).getCreatedFromResId());
		assertTrue(music.isPlaying());
		click(R.id.page_up);
		assertEquals("alpha.wav", text(R.id.songTxt));

		// No click here: the 5000 ms alpha.wav ends and playback goes on to Bravo.wav by itself.
		// When Bravo ends with no next song, the player finishes with the lastSong toast.
		assertTrue(Host.waitFor(() -> "Bravo.wav".equals(text(R.id.songTxt)), 10000));
		assertTrue(music.isPlaying());
		assertTrue(Host.waitFor(() -> player.isFinishing(), 10000));
		assertEquals(player.getString(R.string.lastSong), Host.latestToast());
	}

	@Test
	public void openPlaysTheChosenSongAfterThePlayerMovedOn() {
		MusicBrowseActivity browse = openMyMusic();
		play(browse, 0);
		click(R.id.page_down);
		// After backing out while the player is on Bravo, opening row 0 again must play alpha.wav
		// and not carry on with the song the service held.
		Host.press(Host.top(), KeyEvent.KEYCODE_BACK);
		assertTrue(Host.waitFor(() -> Host.top() instanceof MusicSecondActivity, 10000));
		play(browse, 0);
		assertEquals("alpha.wav", text(R.id.songTxt));
	}

	@Test
	public void thePushButtonAndAShakeSendTheSongToTheTv() {
		play(0);
		// The jump button pushes the playing song to the chosen TV.
		click(R.id.jump_but);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicControlActivity, 10000));
		String tv = Lan.uuidOf("iPush-TV1");
		assertTrue(Host.waitFor(() -> "PLAYING".equals(Lan.renderer(tv).state), 10000));
		assertTrue(Lan.renderer(tv).uri.endsWith("/alpha.wav"));

		// Shake mode, as a settings screen would set it, and a device with an accelerometer.
		Host.app().getSharedPreferences("jump_model", 0).edit().putString("jump_model", "shake_jump").commit();
		// A registered accelerometer gives the player a sensor to listen to in shake mode.
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Host.press(Host.top(), KeyEvent.KEYCODE_BACK);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicActivity, 10000));
		// In shake mode the jump button is hidden, so only a shake can push.
		assertEquals(View.GONE, Host.top().findViewById(R.id.jump_but).getVisibility());
		click(R.id.page_down);
		// Two readings, with x going from 0 to 20 and gravity on z, are delivered to the listeners
		// the player registered. The shake pushes the current song, which is Bravo.wav after
		// page_down.
		for (float x : new float[] { 0, 20 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0, 9.8f }).build());
		}
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicControlActivity, 10000));
		assertTrue(Host.waitFor(() -> Lan.renderer(tv).uri.endsWith("/Bravo.wav"), 10000));
	}

	@Test
	public void anUnmountedStorageEmptiesTheListAtOnce() {
		MusicBrowseActivity browse = openMyMusic();
		// The media store answers null for the external volume while it is detached, and no scan
		// follows the unmount.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}
		});
		// The unmount names alpha's folder. With only 100 ms of host time, the list must empty
		// from this broadcast alone.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(alpha.getParentFile())));
		Host.run(100);
		assertEquals(0, ((ListView) browse.findViewById(R.id.show_file_by_list)).getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
