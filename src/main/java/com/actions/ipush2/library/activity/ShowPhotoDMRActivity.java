/*
 * Shows photos pushed as broadcasts from MediaPlaybackService, using a ViewFlipper with two
 * ImageViews so the next or previous photo can load into the hidden view while the flipper
 * animates to it. A URL comes from the launching intent's "url" extra or from the "start", "next"
 * and "previous" broadcasts. showPhoto queues an ImageModle carrying mHandler on the shared
 * ImageThread, and mHandler then handles message 100 (a decoded bitmap) or -100 (show the error
 * drawable). The ibitmap field names the view a pending result belongs to, and gbitmap1 and
 * gbitmap2 keep the bitmaps each view owns so they can be recycled. A "stop" broadcast finishes
 * the activity two seconds later unless a "start" or "avtransport" broadcast cancels it first.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.actions.ipush2.R;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.tools.Common;

public class ShowPhotoDMRActivity extends Activity {
	private ImageView image1, image2;
	private LinearLayout loading_layout;
	private String url;
	private Bitmap defaultBmp, gbitmap1, gbitmap2;
	private String TAG = "ShowPhotoDMRActivity";
	private String defaultBmpKey = "defaultBmp";
	private float wDistance;
	private ViewFlipper viewFlipper = null;
	/**
	 * Slot the next handler result and cleanBmp act on: 1 means image1 and gbitmap1, 2 means
	 * image2 and gbitmap2; any other value makes case 100 show nothing.
	 */
	private int ibitmap = 1;
	/**
	 * Posted 2000 ms after a "stop" broadcast; a "start" or "avtransport" broadcast removes it, so
	 * a new session within that window keeps the activity open.
	 */
	private Runnable stopRun = new Runnable() {

		@Override
		public void run() {
			ShowPhotoDMRActivity.this.finish();
			Log.e(TAG, "the dmr activity has finished");
			MediaPlaybackService.setActivity_is_start(false);
		}
	};

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		MediaPlaybackService.setActivity_is_start(false);
		ibitmap = 1;
		// Views drop their bitmaps before the bitmaps are recycled, because an ImageView that
		// draws a recycled bitmap throws.
		image1.setImageBitmap(null);
		image2.setImageBitmap(null);
		if (defaultBmp != null && !defaultBmp.isRecycled()) {
			defaultBmp.recycle();
			defaultBmp = null;
		}

		if (gbitmap1 != null && !gbitmap1.isRecycled()) {
			gbitmap1.recycle();
			gbitmap1 = null;
		}

		if (gbitmap2 != null && !gbitmap2.isRecycled()) {
			gbitmap2.recycle();
			gbitmap2 = null;
		}
		// Drops queued results so handleMessage does not run against views and bitmaps already
		// released.
		mHandler.removeMessages(100);
		mHandler.removeMessages(-100);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_dmr);
		registerBroad();

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Common.window_width = display.getWidth();
		Common.window_height = display.getHeight();
		// The int division runs before the float conversion: a portrait width of 1030 gives 1030 /
		// 4 = 257, not 257.5; a landscape width of 1920 gives 240.
		if (Common.window_width > Common.window_height) {
			wDistance = Common.window_width / 8;
		} else {
			wDistance = Common.window_width / 4;
		}
		Log.e(TAG, "wDistance = " + wDistance);
		initShow();
		mHandler.removeMessages(100);
		mHandler.removeMessages(-100);
		// With no extras nothing loads until a "start" broadcast supplies a URL.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = (String) bundle.getSerializable("url");
			if (viewFlipper.getCurrentView() == image1) {
				ibitmap = 1;
				showPhoto(image1, ibitmap, url);
			} else if (viewFlipper.getCurrentView() == image2) {
				ibitmap = 2;
				showPhoto(image2, ibitmap, url);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(config);
		// Re-inflating the layout replaces every view, so initShow must run before any field is
		// used, and the old bitmaps are then freed and the same url is reloaded.
		setContentView(R.layout.gallery_dmr);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Common.window_width = display.getWidth();
		Common.window_height = display.getHeight();
		if (Common.window_width > Common.window_height) {
			wDistance = Common.window_width / 8;
		} else {
			wDistance = Common.window_width / 4;
		}
		Log.e(TAG, "wDistance = " + wDistance);
		initShow();
		Common.setContinue(false);
		image1.setImageBitmap(null);
		image2.setImageBitmap(null);
		if (defaultBmp != null && !defaultBmp.isRecycled()) {
			defaultBmp.recycle();
			defaultBmp = null;
		}

		if (gbitmap1 != null && !gbitmap1.isRecycled()) {
			gbitmap1.recycle();
			gbitmap1 = null;
		}

		if (gbitmap2 != null && !gbitmap2.isRecycled()) {
			gbitmap2.recycle();
			gbitmap2 = null;
		}
		if (viewFlipper.getCurrentView() == image1) {
			ibitmap = 1;
			showPhoto(image1, ibitmap, url);
		} else if (viewFlipper.getCurrentView() == image2) {
			ibitmap = 2;
			showPhoto(image2, ibitmap, url);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The slot in use is the view shown, where a pending load lands.
		ibitmap = viewFlipper.getCurrentView() == image2 ? 2 : 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Common.setContinue(false);
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化显示
	 */
	private void initShow() {
		// Runs after each setContentView; without it the fields would still point at views of the
		// previous layout.
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

		viewFlipper.setFocusable(true);
		viewFlipper.setFocusableInTouchMode(true);
	}

	/**
	 * Cancels queued results first so a late bitmap for an earlier URL cannot land in the view
	 * being loaded, then blanks the view, shows the spinner and queues the request.
	 */
	public void showPhoto(ImageView img, int index, String path) {
		Common.setContinue(false);
		mHandler.removeMessages(100);
		mHandler.removeMessages(-100);
		img.setImageBitmap(null);
		Log.e(TAG, "getView path = " + path);
		Log.e(TAG, "before start ImageThread");
		loading_layout.setVisibility(View.VISIBLE);
		ImageThread it = ImageThread.getInstance();
		ImageModle im = new ImageModle();
		im.setPath(path);
		im.setHandler(mHandler);
		it.addPhotoQueue(im);
		// Starts the shared thread when its own flag says it has not started or when it is not
		// alive.
		if (!it.isImageThreadStart() || !it.isAlive()) {
			it.setImageThreadStart(true);
			it.start();
		}
	}

	private void showBmp(String imagePath, ImageView img, Bitmap bitmap) {
		Log.e(TAG, "showBmp -> bitmap = " + bitmap);
		img.setImageBitmap(bitmap);
		Log.e(TAG, "setScaleType == CENTER_INSIDE");
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	private void showDefaultBmp(ImageView img, Bitmap bitmap, int reason) {
		img.setImageBitmap(bitmap);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public void onDetachedFromWindow() {
		Log.d(TAG, "***************************");
		// An IllegalArgumentException from the superclass is not passed on; the flipper's
		// automatic flipping is stopped instead.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			if (viewFlipper != null) {
				viewFlipper.stopFlipping();
			}
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "before handleMessage and show bitmap");
			// The spinner is hidden for every message, including unknown codes.
			loading_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case -100:
				Log.e(TAG, "It will show default bitmap");
				cleanBmp();
				// The error drawable is decoded once and reused until onDestroy or a configuration
				// change recycles it; on OutOfMemoryError defaultBmp stays null and the view is
				// left empty.
				if (defaultBmp == null || defaultBmp.isRecycled()) {
					try {
						defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.photo_error);
					} catch (OutOfMemoryError e) {
						System.gc();
						Log.e(TAG, "create defaultBmp fail because of OOM");
						e.printStackTrace();
					}
				}
				Log.e(TAG, "defaultBmp = " + defaultBmp);
				// Targets the view currently shown; showNext and showPre flip right after queuing,
				// so that view is the one that was loading.
				showDefaultBmp((ImageView) viewFlipper.getCurrentView(), defaultBmp, msg.arg1);
				break;
			case 100:
				Log.e(TAG, "It will show true bitmap");
				cleanBmp();
				Bundle bundle = msg.getData();
				if (null != bundle) {
					if (ibitmap == 1) {
						// Stored as the slot's owner so the next cleanBmp or onDestroy can recycle
						// it.
						gbitmap1 = bundle.getParcelable("Bitmap");
						String url = bundle.getString("url");
						showBmp(url, image1, gbitmap1);
					} else if (ibitmap == 2) {
						gbitmap2 = bundle.getParcelable("Bitmap");
						String url = bundle.getString("url");
						showBmp(url, image2, gbitmap2);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Loads into the view that is not shown and then flips to it; for example, with image1
	 * current, ibitmap becomes 2, image2 is cleared and the spinner shows, and the left-push
	 * animation brings image2 in.
	 */
	private void showNext(String url) {
		View currView = viewFlipper.getCurrentView();
		if (currView == image1) {
			ibitmap = 2;
			showPhoto(image2, ibitmap, url);
		} else if (currView == image2) {
			ibitmap = 1;
			showPhoto(image1, ibitmap, url);
		}
		Animation left_in_anim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation left_out_anim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		viewFlipper.setInAnimation(left_in_anim);
		viewFlipper.setOutAnimation(left_out_anim);
		viewFlipper.showNext();
	}

	/**
	 * Same swap as showNext, but with right-push animations and showPrevious; with only two
	 * children, both directions reach the other view.
	 */
	private void showPre(String url) {
		View currView = viewFlipper.getCurrentView();

		if (currView == image1) {
			ibitmap = 2;
			showPhoto(image2, ibitmap, url);
		} else if (currView == image2) {
			ibitmap = 1;
			showPhoto(image1, ibitmap, url);
		}
		Animation right_in_anim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		Animation right_out_anim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

		viewFlipper.setInAnimation(right_in_anim);
		viewFlipper.setOutAnimation(right_out_anim);
		viewFlipper.showPrevious();
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "BroadcastReceiver");
			Log.e(TAG, "intent.getAction() = " + intent.getAction());
			// Cancels queued results and any pending finish, then reloads into the current view
			// without flipping.
			if ("start".equals(intent.getAction())) {
				Log.e(TAG, "BroadcastReceiver_start");
				mHandler.removeMessages(100);
				mHandler.removeMessages(-100);
				loading_layout.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(stopRun);
				// init urls
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					url = (String) bundle.getSerializable("url");
					Log.e(TAG, "BroadcastReceiver_start url = " + url);
					if (viewFlipper.getCurrentView() == image1) {
						ibitmap = 1;
						showPhoto(image1, ibitmap, url);
					} else if (viewFlipper.getCurrentView() == image2) {
						ibitmap = 2;
						showPhoto(image2, ibitmap, url);
					}
				}
			} else if ("play".equals(intent.getAction())) {
			} else if ("pause".equals(intent.getAction())) {
			} else if ("next".equals(intent.getAction())) {
				// Queued results are cancelled before the URL is read, so a result still due for
				// the old photo is not shown after the flip.
				mHandler.removeMessages(100);
				mHandler.removeMessages(-100);
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					url = (String) bundle.getSerializable("url");
					Log.e(TAG, "BroadcastReceiver_next url = " + url);
					showNext(url);
				}
			} else if ("previous".equals(intent.getAction())) {
				mHandler.removeMessages(100);
				mHandler.removeMessages(-100);
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					url = (String) bundle.getSerializable("url");
					Log.e(TAG, "BroadcastReceiver_pre url = " + url);
					showPre(url);
				}
			} else if ("stop".equals(intent.getAction())) {
				mHandler.removeMessages(100);
				mHandler.removeMessages(-100);
				Common.setContinue(false);
				Log.e(TAG, "BroadcastReceiver_stop");
				// The finish is delayed, not immediate: a "stop" followed by a "start" one second
				// later keeps the activity alive, because "start" removes stopRun.
				mHandler.postDelayed(stopRun, 2000);
			} else if ("avtransport".equals(intent.getAction())) {
				// Only cancels a pending finish, with no other effect.
				mHandler.removeCallbacks(stopRun);
			}
		}
	};

	private void registerBroad() {
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("start");
		iFilter.addAction("play");
		iFilter.addAction("pause");
		iFilter.addAction("next");
		iFilter.addAction("previous");
		iFilter.addAction("stop");
		iFilter.addAction("avtransport");
		try {
			// In-app only: MediaPlaybackService sends these through the same LocalBroadcastManager,
			// so other apps cannot reach this receiver.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, iFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees only the slot named by ibitmap: with ibitmap 1 it clears image1 and recycles gbitmap1,
	 * and any other value clears slot 2.
	 */
	private void cleanBmp() {
		if (ibitmap == 1) {
			image1.setImageBitmap(null);
			if (gbitmap1 != null && !gbitmap1.isRecycled()) {
				gbitmap1.recycle();
			}
			gbitmap1 = null;
		} else {
			image2.setImageBitmap(null);
			if (gbitmap2 != null && !gbitmap2.isRecycled()) {
				gbitmap2.recycle();
			}
			gbitmap2 = null;
		}
	}
}
