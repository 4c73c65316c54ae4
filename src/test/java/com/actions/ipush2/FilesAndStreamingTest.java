/*
 * Drives the Library's file browser and streaming-apps list under Robolectric, after Host.reset
 * and a main screen reached on "iPush-TV1". The file tests build real folders under /mnt named
 * with a per-test random id and record them in made, so tearDown deletes them even when a test
 * fails. They tap rows of FileShowActivity's list and wait on its static currentPath and
 * showFileList. The streaming test installs packages through the shadow package manager and reads,
 * one at a time, the intents the app starts.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ipush2.library.activity.FileShowActivity;
import com.actions.ipush2.library.activity.PlayMusicActivity;
import com.actions.ipush2.library.activity.PlayVideoActivity;
import com.actions.ipush2.library.activity.ShowPhotoActivity;
import com.actions.ipush2.library.activity.ShowPhotoControlActivity;
import com.actions.ipush2.library.activity.StreamingActivity;
import com.actions.ipush2.library.model.ICommFile;
import com.ixlavik.server.DMS;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import dlna.Lan;

/** J12 more files and J22 streaming apps, from the Library tiles. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndStreamingTest {

	/**
	 * Eight characters of a random UUID keep folder names distinct from other tests and earlier
	 * runs.
	 */
	private final String id = UUID.randomUUID().toString().substring(0, 8);
	private final List<File> made = new ArrayList<>();

	@Before
	public void setUp() {
		Host.reset();
		Host.startToMain("iPush-TV1");
	}

	@After
	public void tearDown() throws Exception {
		for (File dir : made) {
			if (dir.exists()) {
				// Reverse order puts each path after everything inside it, e.g.
				// /mnt/x/Sub/inner.jpg, then /mnt/x/Sub, then /mnt/x, so every folder is empty
				// when it is deleted.
				Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
	}

	private File dir(String name) {
		File dir = new File("/mnt", name);
		// mkdirs returns false when the folder already exists, so a leftover folder fails the test
		// here.
		assertTrue(dir.mkdirs());
		made.add(dir);
		return dir;
	}

	private static File copy(String from, File to) throws Exception {
		Files.copy(Paths.get(from), to.toPath());
		return to;
	}

	private static List<String> names(FileShowActivity files) {
		List<String> out = new ArrayList<>();
		for (ICommFile f : files.showFileList) {
			out.add(f.getName());
		}
		return out;
	}

	/**
	 * Waits until the first listed file's parent is also path, so a list still showing the
	 * previous folder is not accepted; an empty folder never passes.
	 */
	private static void showing(FileShowActivity files, String path) {
		assertTrue(path, Host.waitFor(() -> path.equals(FileShowActivity.currentPath)
				&& !files.showFileList.isEmpty() && path.equals(files.showFileList.get(0).getParent()), 20000));
	}

	private static void tap(FileShowActivity files, String name) {
		ListView list = (ListView) files.findViewById(R.id.show_file_by_list);
		// The name must be in the list, since its index is the row clicked.
		int row = names(files).indexOf(name);
		// The row's view, position and id are all passed, so the list's click listener sees a real
		// row at that index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps a file and a button of its dialog. */
	private static void choose(FileShowActivity files, String name, int button) {
		tap(files, name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(name, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Each file's dialog is titled with the file name; the chosen button must also close it.
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	private static void opens(FileShowActivity files, String name, Class<?> screen, int position) {
		choose(files, name, R.id.open);
		assertTrue(name, Host.waitFor(() -> screen.isInstance(Host.top()), 10000));
		// The position is the file's index among files of its own kind: b.jpg is 1 because a.jpg
		// comes first among photos, while the clip and the song are 0 as the only ones of their
		// kinds.
		assertEquals(position, Host.top().getIntent().getIntExtra("position", -1));
		Host.press(Host.top(), KeyEvent.KEYCODE_BACK);
		assertTrue(Host.waitFor(() -> !screen.isInstance(Host.top()), 10000));
	}

	@Test
	public void moreFilesListsFoldersFirstOpensByTypeAndSendsToTheTv() throws Exception {
		File top = dir("ipush-test-" + id);
		assertTrue(new File(top, "Sub").mkdir());
		copy("stubs/media/Photos/city.jpg", new File(top, "Sub/inner.jpg"));
		copy("stubs/media/Photos/city.jpg", new File(top, "b.jpg"));
		copy("stubs/media/Photos/beach.jpg", new File(top, "a.jpg"));
		// The copied WAV data is named .mp3; the shadow player entries below give both media files
		// a 9000 ms duration so their screens can prepare them.
		File song = copy("stubs/media/Music/tone-a440.wav", new File(top, "song.mp3"));
		File clip = copy("stubs/media/Videos/clip1.mp4", new File(top, "clip.mp4"));
		Files.write(new File(top, "notes.xyz").toPath(), "?".getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(9000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(9000, 0));
		// Saving a last access point gives the send-to-TV action a renderer to use.
		Host.chooseTv("iPush-TV1");

		FileShowActivity files = Host.openTile(R.id.grid_fl_morefiles);
		showing(files, "/mnt");
		assertTrue(names(files).contains(top.getName()));
		tap(files, top.getName());
		showing(files, top.getPath());
		// The folder comes first, then the files in name order.
		assertEquals(Arrays.asList("Sub", "a.jpg", "b.jpg", "clip.mp4", "notes.xyz", "song.mp3"), names(files));
		tap(files, "Sub");
		showing(files, top.getPath() + "/Sub");
		Host.press(files, KeyEvent.KEYCODE_BACK);
		showing(files, top.getPath());

		opens(files, "b.jpg", ShowPhotoActivity.class, 1);
		opens(files, "clip.mp4", PlayVideoActivity.class, 0);
		opens(files, "song.mp3", PlayMusicActivity.class, 0);
		choose(files, "notes.xyz", R.id.open);
		// A file of unknown type opens nothing and shows the uknown string as a toast.
		assertEquals(files.getString(R.string.uknown), Host.latestToast());

		// The and button sends the photo to the TV, which the test sees as the renderer's URI
		// naming a.jpg.
		choose(files, "a.jpg", R.id.and);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ShowPhotoControlActivity, 15000));
		assertTrue(Host.waitFor(() -> String.valueOf(Lan.renderer("iPush-TV1").uri).contains("a.jpg"), 15000));
	}

	@Test
	public void aRemovedVolumeDropsItsSharedFoldersAndTheListingMovesToAPresentOne() throws Exception {
		File kept = dir("usbDisk-kept-" + id);
		File gone = dir("usbDisk-gone-" + id);
		assertTrue(new File(kept, "Music").mkdir());
		assertTrue(new File(gone, "Photos").mkdir());
		// Each volume gets one folder shared through DMS, so the removal can be seen to drop only
		// the share of the removed volume.
		DMS.addSharedDirEntry(kept.getPath() + "/Music");
		DMS.addSharedDirEntry(gone.getPath() + "/Photos");
		FileShowActivity files = Host.openTile(R.id.grid_fl_morefiles);
		showing(files, "/mnt");

		new File(gone, "Photos").delete();
		gone.delete();
		// The volume is deleted before the broadcast so that, when the app reacts, its path no
		// longer exists.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(gone)));
		// it moves to the first storage folder under /mnt (here the kept one, unless the host has more)
		assertTrue(Host.waitFor(() -> !"/mnt".equals(FileShowActivity.currentPath), 10000));
		assertTrue(new File(FileShowActivity.currentPath).isDirectory());
		showing(files, FileShowActivity.currentPath);
		// Only the share on the kept volume remains.
		assertEquals(Arrays.asList(kept.getPath() + "/Music"), Arrays.asList(DMS.getSharedDirEntries()));
	}

	@Test
	public void streamingAppsLaunchAnInstalledAppOrSearchTheMarketAndNotOnTheDonglesOwnAp() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.qqlive";
		ComponentName splash = new ComponentName(qq.packageName, "com.tencent.qqlive.Splash");
		shadowOf(Host.app().getPackageManager()).installPackage(qq);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(splash);
		// A MAIN/LAUNCHER filter on Splash lets the app find a launch activity for the installed
		// package.
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(splash, launcher);

		StreamingActivity streaming = Host.openTile(R.id.grid_fl_streaming_apps);
		ListView rows = (ListView) streaming.findViewById(R.id.local_ser_list);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			labels.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.local_server_txt)).getText().toString());
		}
		assertEquals(Arrays.asList("QQLive", "SohuVideo", "PPTV"), labels);

		rows.performItemClick(null, 0, 0);
		// Each getNextStartedActivity call takes one intent from the queue, so the later nulls
		// mean that tap started nothing new.
		assertEquals(splash, shadowOf(Host.app()).getNextStartedActivity().getComponent());
		rows.performItemClick(null, 1, 1);
		// Tapping an app that is not installed opens a market search for its package name.
		Intent market = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.sohu.sohuvideo", market.getDataString());
		// an installed app with no launcher activity starts nothing
		PackageInfo pptv = new PackageInfo();
		pptv.packageName = "com.pplive.androidphone";
		shadowOf(Host.app().getPackageManager()).installPackage(pptv);
		rows.performItemClick(null, 2, 2);
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		// With Wi-Fi on the access point iPush-LN-1, a tap starts nothing and shows the
		// internet_unable_access toast.
		Host.wifiConnected("iPush-LN-1");
		rows.performItemClick(null, 0, 0);
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertEquals(streaming.getString(R.string.internet_unable_access), Host.latestToast());
		// nor with Wi-Fi disconnected, whose connection info has no SSID
		shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		rows.performItemClick(null, 0, 0);
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}
}
