/*
 * Tests browsing DLNA media servers from the phone: the server list, folder navigation, downloads,
 * item details, and opening items on the phone or pushing them to the TV. It also covers searching
 * every server and sharing a local folder through the phone's own server, "DLNA [iPush]". setUp
 * fills "My Server" from a temporary folder of sample files and starts the app. Helpers locate
 * rows by names in FileShowActivity.showFileList, so taps and row views follow the list's current
 * order. Listings, downloads and searches finish asynchronously, so checks poll with Host.waitFor.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.actions.ipush2.library.activity.FileShowActivity;
import com.actions.ipush2.library.activity.FileShowTabActivity;
import com.actions.ipush2.library.activity.PhotoBrowseActivity;
import com.actions.ipush2.library.activity.PlayMusicActivity;
import com.actions.ipush2.library.activity.PlayVideoActivity;
import com.actions.ipush2.library.activity.ServersActivity;
import com.actions.ipush2.library.activity.ShowPhotoActivity;
import com.actions.ipush2.library.model.DownLoadModle;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageButHasText;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.GetDMS_DMRThread;
import com.actions.ipush2.library.thread.SearchThread;
import com.actions.ipush2.library.tools.Common;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import dlna.Lan;

/** J13 a media server browsed, its items opened and pushed; J23, J24, J28 search, J29 shared folders. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The root listing of My Server, in the order showing expects it.
	 */
	private static final String[] ROOT = { "Shots", "clip.mp4", "pic.jpg", "song.wav" };
	private File srv;

	/** "My Server" serves a folder Shots (two photos), a video, a photo and a song. */
	@Before
	public void setUp() throws Exception {
		Host.reset();
		srv = tmp.newFolder("srv");
		// Pairs of sample source and name under the server folder; the loop steps by two. city.jpg
		// is copied twice, as Shots/b.jpg and as pic.jpg.
		String[] items = { "Photos/beach.jpg", "Shots/a.jpg", "Photos/city.jpg", "Shots/b.jpg", "Videos/clip1.mp4",
				"clip.mp4", "Photos/city.jpg", "pic.jpg", "Music/tone-a440.wav", "song.wav" };
		for (int i = 0; i < items.length; i += 2) {
			copy(items[i], new File(srv, items[i + 1]));
		}
		Lan.addServer("My Server", srv.getPath());
		Host.startToMain("iPush-TV1");
	}

	private static void copy(String from, File to) throws Exception {
		// Creates parent folders so targets such as Shots/a.jpg or Tree/1/2/3/tone-3.wav can be
		// written.
		to.getParentFile().mkdirs();
		Files.copy(new File("stubs/media", from).toPath(), to.toPath());
	}

	private static List<String> names(List<? extends ICommFile> files) {
		return files.stream().map(ICommFile::getName).collect(Collectors.toList());
	}

	private static ServersActivity servers() {
		return Host.openTile(R.id.grid_fl_servers);
	}

	private static List<String> rows(ListView list) {
		// Builds each row from the adapter and reads its name, so rows not laid out on screen are
		// read too.
		return IntStream.range(0, list.getCount()).mapToObj(i -> ((TextView) list.getAdapter().getView(i, null, list)
				.findViewById(R.id.local_server_txt)).getText().toString()).collect(Collectors.toList());
	}

	/** Chooses a server on the Servers screen; its content opens. */
	private static FileShowActivity open(ServersActivity servers, String name) {
		ListView list = (ListView) servers.findViewById(R.id.local_ser_list);
		// indexOf gives -1 for a name not listed.
		int row = rows(list).indexOf(name);
		Activity before = Host.top();
		list.performItemClick(null, row, row);
		// Waits for a tab shell other than the one already on top, then returns the activity of
		// its current tab.
		assertTrue(Host.waitFor(() -> Host.top() instanceof FileShowTabActivity && Host.top() != before, 10000));
		return (FileShowActivity) ((TabActivity) Host.top()).getCurrentActivity();
	}

	private static FileShowActivity myServer(ServersActivity servers) {
		FileShowActivity files = open(servers, "My Server");
		showing(files, ROOT);
		return files;
	}

	private static void showing(FileShowActivity files, String... names) {
		// The expected names are the failure message; 20 s allows for a slow listing.
		assertTrue(Arrays.toString(names), Host.waitFor(() -> names(files.showFileList).equals(Arrays.asList(names)), 20000));
	}

	private static View row(FileShowActivity files, String name) {
		ListView list = (ListView) files.findViewById(R.id.show_file_by_list);
		return list.getAdapter().getView(names(files.showFileList).indexOf(name), null, list);
	}

	private static void tap(FileShowActivity files, String name) {
		ListView list = (ListView) files.findViewById(R.id.show_file_by_list);
		int row = names(files.showFileList).indexOf(name);
		// Passes a freshly built row view, with the row as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static void choose(FileShowActivity files, String name, int button) {
		tap(files, name);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static String url(FileShowActivity files, String name) {
		// Only server listings hold NetFile items, whose URL this returns.
		return ((NetFile) files.showFileList.get(names(files.showFileList).indexOf(name))).getmUrl();
	}

	/** The width of the photo an image view shows; -1 for none or a drawable of the app's. */
	private static int shown(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// A bitmap decoded from an app resource counts as -1 too, so a placeholder icon is never
		// taken for the photo.
		return b == null || shadowOf(b).getCreatedFromResId() > 0 ? -1 : b.getWidth();
	}

	private static boolean toasted(int text) {
		return ShadowToast.showedToast(Host.app().getString(text));
	}

	/** A tab's activity finished, and with it its tab shell. */
	private static void closed(Activity child) {
		// The tab activity is checked through its parent, since finishing it has to close the tab
		// shell as well.
		assertTrue(Host.waitFor(() -> child.getParent().isDestroyed(), 10000));
	}

	private static void back() {
		Host.press(Host.top(), KeyEvent.KEYCODE_BACK);
		assertTrue(Host.waitFor(() -> Host.top() instanceof FileShowTabActivity, 10000));
	}

	@Test
	public void theServersListFollowsTheNetworkAndAServerIsBrowsedDownAndBackOut() throws Exception {
		ServersActivity servers = servers();
		ListView list = (ListView) servers.findViewById(R.id.local_ser_list);
		// The phone's own server is listed with the two on the LAN.
		assertEquals(Arrays.asList("Home Media Server", "My Server", "DLNA [iPush]"), rows(list));
		Lan.addServer("Empty", tmp.newFolder("empty").getPath());
		assertTrue(Host.waitFor(() -> rows(list).contains("Empty"), 10000));
		open(servers, "Empty");
		// Opening a server with no items toasts no_shared_file.
		assertTrue(Host.waitFor(() -> toasted(R.string.no_shared_file), 10000));

		// With storage mounted, a served photo's row comes to show its thumbnail (pic.jpg is 96x64).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileShowActivity files = myServer(servers);
		// pic.jpg is a copy of city.jpg, 96 pixels wide, so width 96 means its thumbnail has
		// loaded.
		assertTrue(Host.waitFor(() -> shown(row(files, "pic.jpg").findViewById(R.id.typeImv)) == 96, 15000));
		tap(files, "Shots");
		showing(files, "a.jpg", "b.jpg");
		// Back from a subfolder returns to the root listing; back at the root closes the screen.
		Host.press(files, KeyEvent.KEYCODE_BACK);
		showing(files, ROOT);
		Host.press(files, KeyEvent.KEYCODE_BACK);
		closed(files);

		// The server leaves while it is browsed: the listing is refused and the screen closes.
		FileShowActivity gone = myServer(servers);
		// With the server gone, the next listing is refused, both toasts show, the screen finishes
		// and the server leaves the list.
		Lan.removeServer("My Server");
		tap(gone, "Shots");
		assertTrue(Host.waitFor(() -> gone.isFinishing() && toasted(R.string.refuse_connect)
				&& toasted(R.string.service_removed), 10000));
		assertFalse(rows(list).contains("My Server"));
	}

	@Test
	public void aDownloadLandsInTheFolderForItsTypeUnderAFreeNameAndEachResultIsToastedOnce() throws Exception {
		File music = new File(Common.MusicDownloadPath);
		music.mkdirs();
		// A file named song.wav already exists, so the download must go to song.wav(1) and leave
		// "older" untouched.
		Files.write(new File(music, "song.wav").toPath(), "older".getBytes());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileShowActivity files = myServer(servers());
		// Counting starts here, so toasts from opening the server are left out.
		ShadowToast.reset();
		choose(files, "song.wav", R.id.download);
		assertTrue(Host.waitFor(() -> toasted(R.string.down_succ), 20000));
		assertArrayEquals(Files.readAllBytes(new File(srv, "song.wav").toPath()),
				Files.readAllBytes(new File(music, "song.wav(1)").toPath()));
		assertEquals("older", new String(Files.readAllBytes(new File(music, "song.wav").toPath())));

		// The server no longer has the file, then the phone has no storage.
		assertTrue(new File(srv, "clip.mp4").delete());
		choose(files, "clip.mp4", R.id.download);
		assertTrue(Host.waitFor(() -> toasted(R.string.connect_failed), 20000));
		Host.run(1000);
		// Each download toasted its start and its result, once.
		assertEquals(4, ShadowToast.shownToastCount());
		// The same photo twice: each record in the queue keeps the name of the file it wrote.
		List<DownLoadModle> queue = GetDMS_DMRThread.getDMS_DMRThread().getDownloadQueue();
		for (int size : new int[] { 3, 4 }) {
			choose(files, "pic.jpg", R.id.download);
			// Each pic.jpg download adds one record (3, then 4), and every record must reach state
			// 2 or more.
			assertTrue(Host.waitFor(() -> queue.size() == size && queue.stream().allMatch(m -> m.getState() >= 2), 20000));
		}
		// The first pic.jpg was written under its own name and the second as pic.jpg(1); each
		// record keeps its name.
		assertEquals(Arrays.asList("song.wav(1)", "clip.mp4", "pic.jpg", "pic.jpg(1)"),
				queue.stream().map(DownLoadModle::getFileName).collect(Collectors.toList()));
		// With storage removed, a download toasts SDnotfind and the screen finishes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(files, "pic.jpg", R.id.download);
		assertTrue(Host.waitFor(() -> toasted(R.string.SDnotfind) && files.isFinishing(), 20000));
	}

	@Test
	public void theDetailsOfAnItemComeFromItsServer() {
		FileShowActivity files = myServer(servers());
		choose(files, "song.wav", R.id.detial);
		assertTrue(Host.waitFor(() -> "song.wav".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())), 20000));
		String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// The size, duration and URL lines must all appear in the dialog's message.
		assertTrue(text, text.contains("Size: 39.1 KB") && text.contains("Duration: 00:00:05")
				&& text.contains("URL: " + url(files, "song.wav")));
	}

	@Test
	public void aServersSongVideoAndPhotoOpenOnThePhoneAndPlayOnTheTvById() {
		Host.chooseTv("iPush-TV1");
		FileShowActivity files = myServer(servers());
		// Gives the song's URL a 5 s duration so the phone's player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(files, "song.wav")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		choose(files, "song.wav", R.id.open);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicActivity && MediaPlaybackService.getInstance().isPlaying(), 10000));
		assertEquals(url(files, "song.wav"), MediaPlaybackService.getInstance().getCurrentPath());
		back();
		choose(files, "clip.mp4", R.id.open);
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayVideoActivity, 10000));
		assertEquals(url(files, "clip.mp4"), shadowOf((VideoView) Host.top().findViewById(R.id.videoView)).getVideoPath());
		back();
		choose(files, "pic.jpg", R.id.open);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ShowPhotoActivity, 10000));
		assertTrue(Host.waitFor(() -> shown(((ViewFlipper) Host.top().findViewById(R.id.viewflipper)).getCurrentView()) == 96, 15000));
		back();

		for (String item : new String[] { "song.wav", "clip.mp4", "pic.jpg" }) {
			choose(files, item, R.id.and);
			// The TV gets the server's own URL for each item, the same one the listing holds.
			assertTrue(Host.waitFor(() -> url(files, item).equals(Lan.renderer("iPush-TV1").uri), 15000));
			back();
		}
	}

	/** What a search of every server hands its handler: name, parent path and server of each hit. */
	private static List<String> search(String query) {
		List<List<?>> found = new ArrayList<>();
		// The handler runs on the main looper and keeps the list each message carries under
		// "searchFile"; only the first is read.
		SearchThread search = new SearchThread(0, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				found.add((List<?>) msg.getData().getSerializable("searchFile"));
			}
		});
		search.setContent(query);
		search.start();
		assertTrue(Host.waitFor(() -> !found.isEmpty(), 20000));
		// Its one task done, the thread ends.
		assertTrue(Host.waitFor(() -> !search.isAlive(), 3000));
		return found.get(0).stream().map(o -> (SearchFile) o)
				.map(f -> f.getName() + " " + f.getmParentPath() + " " + f.getmUUID()).collect(Collectors.toList());
	}

	@Test
	public void aSearchFindsTheMatchingItemsOfEveryServerAtMostFiveLayersDownWhateverTheCase() throws Exception {
		// Copies one song at Tree/1/2/3 and another at Tree/1/2/3/4. Only tone-3.wav is expected,
		// so the deeper file is below the search's reach.
		copy("Music/tone-a440.wav", new File(srv, "Tree/1/2/3/tone-3.wav"));
		copy("Music/tone-a440.wav", new File(srv, "Tree/1/2/3/4/tone-4.wav"));
		String home = Lan.uuidOf("Home Media Server");
		String mine = "tone-3.wav 0/Tree/1/2/3 " + Lan.uuidOf("My Server");
		// Shots is walked before Tree; the walk still lists no folder below 0/Tree/1/2/3.
		assertEquals(Arrays.asList("tone-a440.wav 0/Music " + home, "tone-e660.wav 0/Music " + home, mine),
				search("tone"));
		// A query in other case still finds tone-3.wav.
		assertEquals(Arrays.asList(mine), search("Tone-3"));
	}

	@Test
	public void aFolderSharedFromMyPhotosShowsInThePhonesOwnServer() throws Exception {
		// A folder under /mnt with a unique name; the finally block removes the copied photos.
		File share = new File("/mnt/ipush-share-" + System.nanoTime());
		assertTrue(share.mkdirs());
		try {
			copy("Photos/beach.jpg", new File(share, "one.jpg"));
			copy("Photos/city.jpg", new File(share, "two.jpg"));
			PhotoBrowseActivity photos = Host.openTile(R.id.grid_fl_myphotos);
			// Multiple choice first lists the storage folders, as the photos shown before are no
			// folders; pressed again it enters multiple choice and lists them anew. With none
			// selected, Share shares the folder that has the focus.
			ImageButHasText choice = (ImageButHasText) photos.findViewById(R.id.choiceIBut);
			choice.getImageButton().performClick();
			assertTrue(Host.waitFor(() -> names(photos.showFileList).contains(share.getName()), 10000));
			List<ICommFile> listed = photos.showFileList;
			choice.getImageButton().performClick();
			assertTrue(Host.waitFor(() -> photos.showFileList != listed, 10000));
			ListView list = (ListView) photos.findViewById(R.id.show_file_by_list);
			// Gives the shared folder the focus, and 100 ms to settle, before Share runs with
			// nothing selected.
			list.setSelection(names(photos.showFileList).indexOf(share.getName()));
			Host.run(100);
			((ImageButHasText) photos.findViewById(R.id.downloadIBut)).getImageButton().performClick();
			closed(photos);

			// The phone's own server now lists the shared folder, and entering it shows both
			// photos.
			FileShowActivity files = open(servers(), "DLNA [iPush]");
			assertTrue(Host.waitFor(() -> names(files.showFileList).contains(share.getName()), 10000));
			tap(files, share.getName());
			showing(files, "one.jpg", "two.jpg");
		} finally {
			for (String f : new String[] { "one.jpg", "two.jpg", "" }) {
				new File(share, f).delete();
			}
		}
	}
}
