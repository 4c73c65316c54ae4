/*
 * Tests the phone as a renderer: a controller elsewhere on the LAN sets a URI and plays, and the
 * phone opens the matching screen and obeys later commands. setUp starts the app and checks that
 * the phone's renderer has started. It then walks "Home Media Server" one folder deep through
 * CtrlPt to record each item's URL by name. Every URL gets a 30 s media info in ShadowMediaPlayer
 * so playback can prepare. Tests push by name, then check the screen's views and the status the
 * phone renderer reports.
 */
package com.actions.ipush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.actions.ipush2.library.activity.PlayMusicDMRActivity;
import com.actions.ipush2.library.activity.PlayVideoDMRActivity;
import com.actions.ipush2.library.activity.ShowPhotoDMRActivity;
import com.ixlavik.dlna.CtrlPt;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import dlna.Controller;
import dlna.Lan;

/** J25: another controller on the LAN pushes to the phone's renderer. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

	/**
	 * Item name to URL, filled by setUp. A name not served gives null here.
	 */
	private final Map<String, String> urls = new HashMap<>();

	@Before
	public void setUp() {
		Host.reset();
		Host.startToMain("iPush-TV1");
		assertTrue(Lan.phoneRenderer().started);
		// The server has to be chosen before ContentList lists its root.
		CtrlPt.chooseDMS(Lan.uuidOf("Home Media Server"));
		for (String folder : (String[]) CtrlPt.ContentList()) {
			// Each entry is multi-line text; a folder's second line is what cddown takes. cdup
			// returns to the root, so only one level is walked.
			CtrlPt.cddown(folder.split("\n")[1]);
			for (String item : (String[]) CtrlPt.ContentList()) {
				String[] lines = item.split("\n");
				// An item's first line is "Item:" followed by its name, and its fourth line is its
				// URL.
				urls.put(lines[0].substring("Item:".length()), lines[3]);
				// Registered both as a plain string and as a Uri with the app's Context, so a
				// duration is found whichever way the player's source is set.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lines[3]),
						new ShadowMediaPlayer.MediaInfo(30000, 0));
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.app(), Uri.parse(lines[3]), null),
						new ShadowMediaPlayer.MediaInfo(30000, 0));
			}
			CtrlPt.cdup();
		}
	}

	private void push(String name, String type) {
		// The fourth argument is cover.jpg's URL. Both the URI set and play must report success.
		assertTrue(Controller.setAVTransportURI(urls.get(name), name, type, urls.get("cover.jpg")));
		assertTrue(Controller.play());
	}

	@Test
	public void aPushedVideoOpensItsScreenAndFollowsTheController() {
		push("clip1.mp4", "video");
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayVideoDMRActivity, 5000));
		PlayVideoDMRActivity screen = (PlayVideoDMRActivity) Host.top();
		VideoView video = (VideoView) screen.findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(urls.get("clip1.mp4"), shadow.getVideoPath());
		// The test fires the prepared listener itself; only after that is the view started and the
		// renderer reports PLAYING.
		shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals("PLAYING", Lan.phoneRenderer().status);

		Controller.pause();
		assertTrue(Host.waitFor(() -> shadow.getCurrentVideoState() == ShadowVideoView.PAUSE, 3000));
		assertEquals("PAUSED", Lan.phoneRenderer().status);
		Controller.seek("00:00:10");
		// "00:00:10" is 10 s, so the video position must reach exactly 10000 ms.
		assertTrue(Host.waitFor(() -> video.getCurrentPosition() == 10000, 3000));
		Controller.play();
		assertTrue(Host.waitFor(() -> shadow.getCurrentVideoState() == ShadowVideoView.START, 3000));
		assertEquals("PLAYING", Lan.phoneRenderer().status);
		Controller.getPositionInfo();
		// A position request makes the renderer fill in the duration it reports.
		assertTrue(Host.waitFor(() -> !Lan.phoneRenderer().duration.isEmpty(), 3000));

		Controller.stop();
		assertTrue(Host.waitFor(() -> screen.isDestroyed(), 5000));
		assertEquals("STOPPED", Lan.phoneRenderer().status);
	}

	@Test
	public void aPushedSongPlaysAndNextMovesOn() {
		push("tone-a440.wav", "audio");
		assertTrue(Host.waitFor(() -> Host.top() instanceof PlayMusicDMRActivity, 5000));
		PlayMusicDMRActivity screen = (PlayMusicDMRActivity) Host.top();
		TextView song = (TextView) screen.findViewById(R.id.songTxt);
		assertTrue(Host.waitFor(() -> "PLAYING".equals(Lan.phoneRenderer().status), 5000));
		assertEquals("tone-a440.wav", song.getText().toString());

		// Left and shown again, the screen still follows the song.
		Host.leaveAndReturn(screen);
		Controller.seek("00:00:10");
		// getPositionInfo must succeed and the position must start with "00:00:1", that is 10 to
		// 19 s.
		assertTrue(Host.waitFor(() -> Controller.getPositionInfo()
				&& Lan.phoneRenderer().position.startsWith("00:00:1"), 5000));

		assertTrue(Controller.setAVTransportURI(urls.get("tone-e660.wav"), "tone-e660.wav", "audio", ""));
		Controller.next();
		assertTrue(Host.waitFor(() -> "tone-e660.wav".equals(song.getText().toString()), 3000));
		// Next changes the song on the same screen instead of opening another.
		assertTrue(Host.top() == screen);
	}

	@Test
	public void aPushedPhotoShowsAndNextShowsTheOther() {
		push("beach.jpg", "image");
		assertTrue(Host.waitFor(() -> Host.top() instanceof ShowPhotoDMRActivity, 5000));
		ShowPhotoDMRActivity screen = (ShowPhotoDMRActivity) Host.top();
		ImageView first = (ImageView) screen.findViewById(R.id.image1);
		// The sample beach.jpg decodes to 128x80, so this tells the pushed photo has loaded.
		assertTrue(Host.waitFor(() -> "128x80".equals(size(first)), 5000));

		assertTrue(Controller.setAVTransportURI(urls.get("city.jpg"), "city.jpg", "image", ""));
		Controller.next();
		ImageView second = (ImageView) screen.findViewById(R.id.image2);
		// Next shows the new photo in the second image view; city.jpg decodes to 96x64.
		assertTrue(Host.waitFor(() -> "96x64".equals(size(second)), 5000));
	}

	/** The size of the bitmap a view shows, as "WxH"; null while it shows none. */
	private static String size(ImageView view) {
		Drawable d = view.getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? null : b.getWidth() + "x" + b.getHeight();
	}
}
