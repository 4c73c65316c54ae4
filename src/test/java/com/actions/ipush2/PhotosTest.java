/*
 * Tests the local photo list and the full-screen viewer under Robolectric. setUp copies two stub
 * photos into a temporary folder and lists them in MediaRows, with a third row whose file never
 * exists. It then opens My Photos and waits until the list holds only the two real files. Images
 * are compared by where their bitmap came from, either a file path or a drawable resource name,
 * through shown. A push to a TV is checked through the DNRActivity intent the app starts, which
 * carries the photo path as its url extra.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actions.ipush2.library.activity.DNRActivity;
import com.actions.ipush2.library.activity.PhotoBrowseActivity;
import com.actions.ipush2.library.activity.ShowPhotoActivity;
import com.actions.ipush2.library.model.ImageButHasText;
import com.actions.ipush2.library.model.PhotoAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J6 browse the local photos and J7 the full-screen photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File beach;
	private File city;
	/**
	 * Set in setUp; tests read showFileList through it and pass it as the context for the adapter.
	 */
	private PhotoBrowseActivity browse;
	private ListView list;

	/** Two photos, and a row whose file is gone, in the media store; then Library > My Photos. */
	@Before
	public void setUp() throws Exception {
		Host.reset();
		beach = photo("beach.jpg");
		city = photo("city.jpg");
		// gone.jpg is never created, so the browser must drop its row.
		for (File f : new File[] { beach, city, new File(tmp.getRoot(), "gone.jpg") }) {
			MediaRows.add(f, "image/jpeg", 0);
		}
		Host.startToMain("iPush-TV1");
		browse = Host.openTile(R.id.grid_fl_myphotos);
		list = (ListView) browse.findViewById(R.id.show_file_by_list);
		// Waits for both the filtered list of two and the latest dialog to be closed before any
		// test touches the list.
		assertTrue(Host.waitFor(() -> browse.showFileList.size() == 2 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals(2, list.getAdapter().getCount());
	}

	/**
	 * Copies stubs/media/Photos/<name> into the temporary folder, which the TemporaryFolder rule
	 * removes after each test.
	 */
	private File photo(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.copy(new File("stubs/media/Photos/" + name).toPath(), f.toPath());
		return f;
	}

	/** What an image view shows: the file its bitmap was decoded from, or the drawable's name. */
	private static String shown(View view) {
		Drawable d = ((ImageView) view).getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (b == null) {
			return null;
		}
		// A resource id above zero means the bitmap came from a drawable, so its entry name is
		// returned (photo_error, for example); otherwise the path it was decoded from is returned.
		int res = shadowOf(b).getCreatedFromResId();
		return res > 0 ? view.getResources().getResourceEntryName(res) : shadowOf(b).getCreatedFromPath();
	}

	private String thumbnail(int row) {
		return shown(list.getAdapter().getView(row, null, list).findViewById(R.id.typeImv));
	}

	private Dialog dialogOf(int row) {
		// No view is passed; the position and the id are the row index.
		list.performItemClick(null, row, row);
		return ShadowDialog.getLatestDialog();
	}

	private static String label(View button) {
		return ((TextView) button.findViewById(R.id.txt)).getText().toString();
	}

	@Test
	public void thePhotosAreListedWithThumbnailsAndTheDialogSendsOnlyToAChosenTv() {
		// Thumbnails appear later, so the test waits up to 20 seconds for each row to show its own
		// file.
		assertTrue(Host.waitFor(() -> beach.getPath().equals(thumbnail(0)) && city.getPath().equals(thumbnail(1)), 20000));

		Dialog dialog = dialogOf(1);
		assertEquals("city.jpg", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Download and detail are present in this dialog but are not clickable.
		assertFalse(dialog.findViewById(R.id.download).isClickable());
		assertFalse(dialog.findViewById(R.id.detial).isClickable());
		// With no TV chosen, push only shows the wifi_device toast.
		dialog.findViewById(R.id.and).performClick();
		assertEquals(browse.getString(R.string.wifi_device), Host.latestToast());

		Host.chooseTv("iPush-TV1");
		dialogOf(1).findViewById(R.id.and).performClick();
		// peek leaves the intent queued. The push targets DNRActivity with the path and the row
		// index.
		Intent push = shadowOf(Host.app()).peekNextStartedActivity();
		assertEquals(DNRActivity.class.getName(), push.getComponent().getClassName());
		assertEquals(city.getPath(), push.getStringExtra("url"));
		assertEquals(1, push.getIntExtra("position", -1));

		// No scan follows a removed card: the list reloads at once and the dialog closes.
		MediaRows.install();
		MediaRows.add(beach, "image/jpeg", 0);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/sdcard")));
		assertTrue(Host.waitFor(() -> browse.showFileList.size() == 1 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	@Test
	public void theToolbarSwitchesTheDisplayAndTheSelectionListsTheFoldersToShare() {
		ImageButHasText choice = (ImageButHasText) browse.findViewById(R.id.choiceIBut);
		ImageButHasText display = (ImageButHasText) browse.findViewById(R.id.displayIBut);
		ImageButHasText download = (ImageButHasText) browse.findViewById(R.id.downloadIBut);
		assertEquals("Single select", label(choice));
		assertEquals("List", label(display));

		// Nothing is selected yet, so download shows the no_file toast.
		download.getImageButton().performClick();
		assertEquals(browse.getString(R.string.no_file), Host.latestToast());

		// The display button toggles between the list and a grid of the same two photos.
		display.getImageButton().performClick();
		assertEquals("Thumbnails", label(display));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(2, ((android.widget.GridView) browse.findViewById(R.id.show_file_by_thumbnails)).getAdapter().getCount());
		display.getImageButton().performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		// No photo is a folder, so the selection lists the storage folders (/mnt here) to share.
		File share = new File("/mnt/ipush-photos-" + System.nanoTime());
		assertTrue(share.mkdirs());
		try {
			selectFoldersToShare(choice, download);
		} finally {
			share.delete();
		}
	}

	private void selectFoldersToShare(ImageButHasText choice, ImageButHasText download) {
		choice.getImageButton().performClick();
		// Read after the choice click. Both sides are sorted so only the set of names is compared,
		// and every other entry of /mnt must appear as well.
		String[] mnt = new File("/mnt").list();
		Arrays.sort(mnt);
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		String[] shown = PhotoAdapter.getInstance(browse).getFileList().stream().map(f -> f.getName()).sorted()
				.toArray(String[]::new);
		assertEquals(Arrays.asList(mnt), Arrays.asList(shown));
		// The switch must not end in the connect_failed toast.
		assertNotEquals(browse.getString(R.string.connect_failed), Host.latestToast());

		// Then multi-select and select all, which enables the share button.
		choice.getImageButton().performClick();
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		choice.getImageButton().performClick();
		// After the third click the button offers Select all.
		assertEquals("Select all", label(choice));
		assertTrue(download.getImageButton().isEnabled());
	}

	@Test
	public void theViewerFlipsRotatesZoomsCountsAndPushes() {
		dialogOf(0).findViewById(R.id.open).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof ShowPhotoActivity, 10000));
		ShowPhotoActivity viewer = (ShowPhotoActivity) Host.top();
		TextView count = (TextView) viewer.findViewById(R.id.numText);
		ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.viewflipper);
		assertTrue(Host.waitFor(() -> beach.getPath().equals(shown(flipper.getCurrentView())), 15000));
		// The counter reads position/total and starts at 1/2 on beach.jpg.
		assertEquals("1/2", count.getText().toString());

		// A photo deleted meanwhile shows the error picture.
		assertTrue(city.delete());
		// city.jpg was deleted after it was listed, so moving to it updates the counter but shows
		// photo_error.
		viewer.findViewById(R.id.btn_next).performClick();
		assertEquals("2/2", count.getText().toString());
		assertTrue(Host.waitFor(() -> "photo_error".equals(shown(flipper.getCurrentView())), 15000));
		viewer.findViewById(R.id.btn_pre).performClick();
		assertEquals("1/2", count.getText().toString());
		assertTrue(Host.waitFor(() -> beach.getPath().equals(shown(flipper.getCurrentView())), 15000));

		ImageView image = (ImageView) flipper.getCurrentView();
		float[] before = new float[9];
		float[] after = new float[9];
		image.getImageMatrix().getValues(before);
		// Zoom in scales by 1.25: an MSCALE_X of 1.0 before becomes 1.25.
		viewer.findViewById(R.id.zoom_in).performClick();
		image.getImageMatrix().getValues(after);
		assertEquals(1.25f * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 1e-4);
		// A right quarter turn (cos 90° = 0, sin 90° = 1) moves the scale into the skew term with
		// a minus sign. In the example MSCALE_X becomes 0 and MSKEW_X becomes -1.25, which is why
		// -MSKEW_X is compared.
		viewer.findViewById(R.id.btn_rotate_right).performClick();
		image.getImageMatrix().getValues(after);
		assertEquals(1.25f * before[Matrix.MSCALE_X], -after[Matrix.MSKEW_X], 1e-4);

		Host.chooseTv("iPush-TV1");
		viewer.findViewById(R.id.jump_to).performClick();
		Intent push = shadowOf(Host.app()).peekNextStartedActivity();
		assertEquals(DNRActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("image/*", push.getStringExtra("filetype"));
		assertEquals(beach.getPath(), push.getStringExtra("url"));
	}
}
