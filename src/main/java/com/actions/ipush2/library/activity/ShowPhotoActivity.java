/*
 * Full-screen photo viewer that pages through a photo play list taken from MediaPlaybackService,
 * showing one entry at a time in a ViewFlipper that holds two ImageViews. Each navigation request
 * (keys, buttons, flings) moves mPosition with wrap-around. It then posts NextRunable, which
 * queues the new photo for ImageThread to load into the hidden view and flips to it. ImageThread
 * replies to mHandler, and ibitmap tells the handler which of the two views and bitmap slots the
 * reply belongs to. Zoom and rotate edit the current view's image matrix, the control bars hide
 * after an idle timeout, and a push button opens DNRActivity for the current file.
 */
package com.actions.ipush2.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.tools.Common;

import java.util.List;

public class ShowPhotoActivity extends Activity implements GestureDetector.OnGestureListener{
	private String TAG = "ShowPhotoActivity";
	/**
	 * Placeholder sizes; onCreate and onConfigurationChanged overwrite both with the real display
	 * size.
	 */
	private int widow_width = 480;
	private int widow_hight = 480;
	private ImageView image1;
	private ImageView image2;
	/**
	 * Set by getCurrViewCenter and used by the zoom and rotate branches of ButtonClickListener.
	 */
	private ImageView currView;
	private TextView mNumText = null;
	private Button mLeft = null;
	private Button mRight = null;
	private Button mZoom_in, mZoom_out, mRotate_left, mRotate_right, mJumpTo;
	private RelativeLayout mTopLayout;
	private LinearLayout mBottomLayout, loading_layout;
	/**
	 * View bounds read by getCurrViewCenter; imgCenter is derived from them in the view's own
	 * coordinates.
	 */
	private float imgBottom, imgTop, imgLeft, imgRight;
	private float[] imgCenter;
	/**
	 * gbitmap1 belongs to image1 and gbitmap2 to image2; each is recycled before its slot takes a
	 * new image, and all three are recycled on rotation and destroy.
	 */
	private Bitmap gbitmap1, gbitmap2, defaultBmp;
	private String defaultBmpKey = "defaultBmp";
	private SharedPreferences sp;
	private boolean chooseDMR_flag;
	/**
	 * What value of the hide-bars message; PRE and NEXT are the directions handed to NextRunable.
	 */
	private final int MOBILE_QUERY = 201;
	private final int PRE = 203;
	private final int NEXT = 204;
	private String jump_model;
	private EffectInVisiableHandler mtimeHandler;
	private List<ICommFile> fileList = null;
	/**
	 * Index into fileList of the photo on screen; stays -1 until onResume reads the "position"
	 * extra.
	 */
	private int mPosition = -1;
	/**
	 * Net zoom steps on the current photo, held in the range -5 to 5, and reset to 0 whenever the
	 * position changes or the layout is rebuilt.
	 */
	private int zoom_count;
	/**
	 * Scratch matrix reused by every zoom and rotate step.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Minimum horizontal travel, in pixels, for a fling to change photos.
	 */
	private float wDistance;
	private ViewFlipper viewFlipper = null;
	/**
	 * Slot (1 for image1, 2 for image2) that the next ImageThread reply is written into.
	 */
	private int ibitmap = 1;
	private GestureDetector gestureDetector = null;
	/**
	 * True while a second finger is down; it blocks fling paging and arms the two-finger push
	 * gesture.
	 */
	private boolean twoPointer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreat");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);
		WindowManager wp = getWindowManager();
		Display display = wp.getDefaultDisplay();
		widow_width = display.getWidth();
		widow_hight = display.getHeight();
		Common.window_width = widow_width;
		Common.window_height = widow_hight;
		// Integer division before widening to float: a 1280x720 landscape display gives 1280/8 =
		// 160, while a 720x1280 portrait one gives 720/4 = 180.
		if (widow_width > widow_hight) {
			wDistance = widow_width / 8;
		} else {
			wDistance = widow_width / 4;
		}
		Log.e(TAG, "wDistance = "+wDistance);
		initShow();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt, so every view field must be looked up again in initShow, and the
		// new, empty views need the current photo reloaded below.
		setContentView(R.layout.gallery);
		WindowManager wp = getWindowManager();
		Display display = wp.getDefaultDisplay();
		widow_width = display.getWidth();
		widow_hight = display.getHeight();
		Common.window_width = widow_width;
		Common.window_height = widow_hight;
		if (widow_width > widow_hight) {
			wDistance = widow_width / 8;
		} else {
			wDistance = widow_width / 4;
		}
		Log.e(TAG, "wDistance = "+wDistance);
		initShow();
		// Reapplies the push-button visibility rule to the newly inflated button.
		shake();
		zoom_count = 0;
		Common.setContinue(false);
		image1.setImageBitmap(null);
		image2.setImageBitmap(null);
		// The old views no longer show these bitmaps, so all three are recycled and nulled; the
		// default one is decoded again on the next failed load.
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
			showPhoto(image1, ibitmap);
		} else if (viewFlipper.getCurrentView() == image2) {
			ibitmap = 2;
			showPhoto(image2, ibitmap);
		}
		// Requires fileList, which onResume fills on the first resume.
		mNumText.setText(String.valueOf(mPosition + 1) + "/" + fileList.size());
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		registerBroad();
		shake();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The list and position are read only on the first resume that carries extras; later
		// resumes keep the current list and position and only reload the photo into the visible
		// view.
		if (bundle != null && fileList == null) {
			Common.setContinue(false);
			Log.e(TAG, "bundle != null");
			fileList = MediaPlaybackService.getInstance().getPhotoPlayList();
			// Bundle.getInt returns 0 when "position" is absent, so the viewer then starts at the
			// first entry.
			mPosition = bundle.getInt("position");
			if (viewFlipper.getCurrentView() == image1) {
				ibitmap = 1;
				showPhoto(image1, ibitmap);
			} else if (viewFlipper.getCurrentView() == image2) {
				ibitmap = 2;
				showPhoto(image2, ibitmap);
			}
		} else {
			if (viewFlipper.getCurrentView() == image1) {
				ibitmap = 1;
				showPhoto(image1, ibitmap);
			} else if (viewFlipper.getCurrentView() == image2) {
				ibitmap = 2;
				showPhoto(image2, ibitmap);
			}
		}

		// Needs fileList set by this point, so the first resume must come from an intent that
		// carries extras.
		mNumText.setText(String.valueOf(mPosition + 1) + "/" + fileList.size());
		
		// The push button is enabled only while DataList.DMRS has entries; the receiver repeats
		// this check whenever the list-update broadcast arrives.
		if(DataList.DMRS.size() <= 0){
			mJumpTo.setClickable(Boolean.FALSE);
			mJumpTo.setBackgroundResource(R.drawable.bt_push_un);
		}else{
			mJumpTo.setClickable(Boolean.TRUE);
			mJumpTo.setBackgroundResource(R.drawable.photo_push_media);
		}
		
		// The bars hide 10 s after resume. resetTime restarts this countdown on every key, click,
		// tap or fling. An earlier resume's countdown is cancelled first.
		if (mtimeHandler != null) {
			mtimeHandler.removeMessages(MOBILE_QUERY);
		}
		mtimeHandler = new EffectInVisiableHandler();
		Message msg = mtimeHandler.obtainMessage(MOBILE_QUERY);
		mtimeHandler.sendMessageDelayed(msg, 10 * 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onResume sets ibitmap again from the flipper's current view, so this only matters if a
		// reply arrives before that.
		ibitmap = 1;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
		// Pairs with registerBroad in onResume, so the receiver is registered only while the
		// activity is visible.
		ShowPhotoActivity.this.unregisterReceiver(receiver);
		Common.setContinue(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		ibitmap = 1;
		// Bitmaps are detached from the views before they are recycled, so neither view is left
		// holding a recycled bitmap.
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
		System.gc();
	}

	private void initShow() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		mNumText = (TextView) findViewById(R.id.numText);
		mLeft = (Button) findViewById(R.id.btn_pre);
		mRight = (Button) findViewById(R.id.btn_next);
		mZoom_in = (Button) findViewById(R.id.zoom_in);
		mZoom_out = (Button) findViewById(R.id.zoom_out);
		mRotate_left = (Button) findViewById(R.id.btn_rotate_left);
		mRotate_right = (Button) findViewById(R.id.btn_rotate_right);
		mJumpTo = (Button) findViewById(R.id.jump_to);
		mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		viewFlipper.setFocusable(true);
		viewFlipper.setFocusableInTouchMode(true);
		// This activity is the listener; onTouchEvent forwards the one-finger events that produce
		// onFling and onSingleTapUp.
		gestureDetector = new GestureDetector(this);

		ButtonClickListener listener = new ButtonClickListener();
		mZoom_in.setOnClickListener(listener);
		mZoom_out.setOnClickListener(listener);
		mRotate_left.setOnClickListener(listener);
		mRotate_right.setOnClickListener(listener);
		mJumpTo.setOnClickListener(listener);
		mLeft.setOnClickListener(listener);
		mRight.setOnClickListener(listener);
		// A click on the bottom bar matches none of the buttons, so it only restarts the hide
		// timer.
		mBottomLayout.setOnClickListener(listener);

		// Bars start visible; onResume schedules their hiding.
		mTopLayout.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.VISIBLE);
	}

	private void midLayoutInVisable() {
		mTopLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	public void resetTime() {
		// mtimeHandler exists only after the first onResume. Removing the pending message first
		// leaves exactly one hide message, due 10 s after the latest input.
		mtimeHandler.removeMessages(MOBILE_QUERY);
		Message msg = mtimeHandler.obtainMessage(MOBILE_QUERY);
		mtimeHandler.sendMessageDelayed(msg, 10*1000);
	}

	// hides the push button on phones unless the jump mode is key based
	private void shake() {
		// When no mode is stored, the default is "key_jump", which leaves the button alone.
		sp = getSharedPreferences("jump_model", MODE_PRIVATE);
		jump_model = sp.getString("jump_model", "key_jump");
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// PHONE_TYPE_NONE means the device has no telephony radio; on such devices the button
		// stays visible in every mode.
		int deviceType = telephony.getPhoneType();

		// In "key_jump" mode, and in any mode it doesn't recognize, the button is left as the
		// layout set it.
		if (jump_model.equals("key_jump")) {
		} else if (jump_model.equals("shake_jump")) {
			if (deviceType != TelephonyManager.PHONE_TYPE_NONE) {
				mJumpTo.setVisibility(View.INVISIBLE);
			}
		} else if (jump_model.equals("signal_jump")) {
			if (deviceType != TelephonyManager.PHONE_TYPE_NONE) {
				mJumpTo.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Resolves a URL for network and search entries or a local path otherwise, clears the target
	 * view, shows the loading overlay and queues the request on the shared ImageThread with
	 * mHandler as the reply target. The caller must set ibitmap to the matching slot first.
	 */
	public void showPhoto(final ImageView img, int sourceID) {
		// Drops load replies already queued for an earlier photo, so they cannot land on this one.
		mHandler.removeMessages(100);
		mHandler.removeMessages(-100);
		boolean isNetFile;
		String path;
		if (fileList.get(mPosition) instanceof NetFile) {
			path = ((NetFile) fileList.get(mPosition)).getmUrl();
			isNetFile = true;
		} else if (fileList.get(mPosition) instanceof SearchFile) {
			path = ((SearchFile) fileList.get(mPosition)).getmUrl();
			isNetFile = true;
		} else {
			// Any entry that is neither NetFile nor SearchFile is cast to JavaFile; another
			// ICommFile type would throw ClassCastException here.
			path = ((JavaFile) fileList.get(mPosition)).getPath();
			isNetFile = false;
		}

		img.setImageBitmap(null);
		Log.e(TAG, "getView isNetFile = " + isNetFile);
		Log.e(TAG, "getView path = " + path);
		Log.e(TAG, "before start ImageThread");
		
		loading_layout.setVisibility(View.VISIBLE);
		ImageThread task = ImageThread.getInstance();
		ImageModle image = new ImageModle();
		image.setPath(path);
		image.setHandler(mHandler);
		task.addPhotoQueue(image);
		// The loader thread is started only when it is not flagged as started or is not alive;
		// otherwise the request just joins its queue.
		if (!task.isImageThreadStart() || !task.isAlive()) {
			task.setImageThreadStart(true);
			task.start();
		}
	}
	
	private void showBmp(String url, ImageView img, Bitmap bitmap) {
			Log.e(TAG, "showBmp -> bitmap = " + bitmap);
			img.setImageBitmap(bitmap);
			Log.e(TAG, "setScaleType == CENTER_INSIDE");
			// Setting CENTER_INSIDE drops any matrix left by zoom or rotate, so each newly loaded
			// photo appears unscaled.
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	private void showDefaultBmp(ImageView img, final Bitmap bitmap, int reason) {
		img.setImageBitmap(bitmap);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including BACK, restarts the bar-hide countdown.
		resetTime();
		
		Log.e(TAG, "onKey = "+keyCode);
		// Left and right change photos only when the flipper has focus; from the edge buttons
		// (zoom-in on the left, push on the right) they return focus to the flipper instead.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if(viewFlipper.hasFocus()) {
				delayPostPre();
			} else if(mZoom_in.hasFocus()) {
				viewFlipper.requestFocus();
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(viewFlipper.hasFocus()) {
				delayPostNext();
			} else if(mJumpTo.hasFocus()){
				viewFlipper.requestFocus();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else if (viewFlipper.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mBottomLayout.getVisibility() == View.VISIBLE) {
			mZoom_in.requestFocus();
		}else if (!viewFlipper.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			viewFlipper.requestFocus();
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (mBottomLayout.getVisibility() == View.GONE && mTopLayout.getVisibility() == View.GONE) {
				mTopLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.VISIBLE);
			} else {
				mTopLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
			}
		}
		// Only BACK is reported as handled.
		return false;
	}

	class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			resetTime();
			// While the loading overlay is visible, only previous and next act; zoom, rotate and
			// push are ignored until the image arrives.
			if(loading_layout.getVisibility() == View.GONE) {
				if(v == mZoom_in) {
					// 1.25 and 0.8 undo each other, so zoom_count tracks the net scale: +5 gives
					// 1.25^5 ≈ 3.05 and -5 gives 0.8^5 ≈ 0.33 of the size the photo had at its
					// first zoom or rotate step.
					if(zoom_count >= 5){
						return;
					}
					zoom_count++;
					Log.e(TAG, "zoom_in_count = "+zoom_count);
					getCurrViewCenter();
					// Starting from the view's current matrix makes steps add up; the scale is
					// applied about the view center so the middle of the image stays in place.
					matrix.set(currView.getImageMatrix());
					matrix.postScale(1.25f, 1.25f, imgCenter[0], imgCenter[1]);
					currView.setImageMatrix(matrix);
					currView.invalidate();
					
				} else if(v == mZoom_out) {
					if(zoom_count <= -5) {
						return;
					}
					zoom_count--;
					Log.e(TAG, "zoom_out_count = "+zoom_count);
					getCurrViewCenter();
					matrix.set(currView.getImageMatrix());
					matrix.postScale(0.8f, 0.8f, imgCenter[0], imgCenter[1]);
					currView.setImageMatrix(matrix);
					currView.invalidate();
	
				} else if(v == mRotate_left) {
					getCurrViewCenter();
					matrix.set(currView.getImageMatrix());
					// Quarter turn about the view center, added to any earlier zoom or rotation;
					// rotation does not change zoom_count.
					matrix.postRotate(-90.0f, imgCenter[0], imgCenter[1]);
					currView.setImageMatrix(matrix);
					currView.invalidate();
	
				} else if(v == mRotate_right) {
					getCurrViewCenter();
					matrix.set(currView.getImageMatrix());
					matrix.postRotate(90.0f, imgCenter[0], imgCenter[1]);
					currView.setImageMatrix(matrix);
					currView.invalidate();
	
				} else if(v == mJumpTo) {
					startDNRActivity();
				} else if(v == mLeft) {
					delayPostPre();
				} else if(v == mRight) {
					delayPostNext();
				}
			} else {
				if(v == mLeft) {
					delayPostPre();
				} else if(v == mRight) {
					delayPostNext();
				}
			}
			
		}
	}

	private class EffectInVisiableHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The missing break only falls through to default, which does nothing.
			case MOBILE_QUERY:
				midLayoutInVisable();
				Log.i("", "run**********************");
			default:
				break;
			}
		}

	}

	public void getCurrViewCenter() {
		currView = (ImageView) viewFlipper.getCurrentView();
		// MATRIX scale type is needed for setImageMatrix to take effect. The center is in
		// view-local coordinates, so a view spanning 0 to 1080 by 0 to 1920 gives (540, 960).
		currView.setScaleType(ImageView.ScaleType.MATRIX);
		imgLeft = currView.getLeft();
		imgTop = currView.getTop();
		imgRight = currView.getRight();
		imgBottom = currView.getBottom();
		imgCenter = new float[] { (imgRight - imgLeft) / 2,
				(imgBottom - imgTop) / 2 };
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		boolean result = false;
		// The cases fall through: a pointer-down with a count other than 2 drops to the pointer-up
		// check, and that in turn drops to the gesture detector unless it opens the push screen.
		switch (event.getAction()) {
	    case MotionEvent.ACTION_POINTER_1_DOWN:
	    	Log.e(TAG, "MotionEvent.ACTION_POINTER_1_DOWN");
	    	if (pointerCount == 2) {
	    		twoPointer = true;
	    		result = true;
	    		break;
	    	}
	    case MotionEvent.ACTION_POINTER_2_DOWN:
	    	Log.e(TAG, "MotionEvent.ACTION_POINTER_2_DOWN");
	    	if (pointerCount == 2) {
	    		twoPointer = true;
	    		result = true;
	    		break;
	    	}
	    case MotionEvent.ACTION_POINTER_UP:
	    	Log.e(TAG, "MotionEvent.ACTION_POINTER_UP");
	    	// In "signal_jump" mode, lifting one of two fingers opens DNRActivity for the current
	    	// file, like the push button but without the renderer check and without the "modle"
	    	// extra.
	    	if (jump_model.equals("signal_jump") && twoPointer) {
	    		twoPointer = false;
	    		Intent intent = new Intent(ShowPhotoActivity.this, DNRActivity.class);
				intent.putExtra("filetype", "image/*");
				if (fileList.get(mPosition) instanceof NetFile) {
					intent.putExtra("url", ((NetFile) fileList.get(mPosition)).getFileId());
				} else if (fileList.get(mPosition) instanceof SearchFile) {
					intent.putExtra("url", ((SearchFile) fileList.get(mPosition)).getFileId());
				} else if (fileList.get(mPosition) instanceof JavaFile) {
					intent.putExtra("url", ((JavaFile) fileList.get(mPosition)).getPath());
				}
				intent.putExtra("position", mPosition);
				startActivity(intent);
	    		result = true;
	    		break;
	    	}
	    case MotionEvent.ACTION_UP:
	    default:
	    	// All other events, and any fall-through above, go to the gesture detector, whose
	    	// result becomes the return value.
	    	result = gestureDetector.onTouchEvent(event);
	    	// Cleared only at the last finger's lift, after onFling has seen it.
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		twoPointer = false;
	    	}
	        break;
		}		
        return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onDetachedFromWindow() {  
        // An IllegalArgumentException from the superclass detach is caught, and the flipper is
        // stopped instead.
        try {  
            super.onDetachedFromWindow();   
        } catch (IllegalArgumentException e) {  
            if(viewFlipper != null) {  
            	viewFlipper.stopFlipping();  
            }  
        }  
    }  
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e(TAG, "onFling");
		boolean bRet = false;
		// Either event may be null; then nothing happens and the timer is not restarted.
		if (e1 != null && e2 != null) {
			bRet = true;
			// Compares horizontal travel from the down to the up event. With wDistance 180, a 200
			// px drag to the right shows the previous photo, a 200 px drag to the left shows the
			// next, and a 150 px drag does neither.
			if (e2.getX() - e1.getX() > wDistance && !twoPointer) {
				viewFlipper.setFocusable(true);
				viewFlipper.setFocusableInTouchMode(true);
				delayPostPre();
			} else if (e2.getX() - e1.getX() < -wDistance && !twoPointer) {
				viewFlipper.setFocusable(true);
				viewFlipper.setFocusableInTouchMode(true);
				delayPostNext();
			}
			// Any fling with both events restarts the timer, even one too short to change photos.
			resetTime();
		} else {
			bRet = false;
		}
		return bRet;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Same toggle as the center key; a tap when only one bar is visible hides both.
		if (mBottomLayout.getVisibility() == View.GONE && mTopLayout.getVisibility() == View.GONE) {
			mTopLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
		} else {
			mTopLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
		}
		resetTime();
		
		return true;
	}

	private void delayPostPre(){
		Common.setContinue(false);
		// Wraps backward: with 5 entries, position 0 becomes 4.
		if (mPosition > 0) {
			mPosition--;
		} else if (fileList != null) {
			mPosition = fileList.size() - 1;
		}
		zoom_count = 0;
		if (fileList != null) {
			mNumText.setText(String.valueOf(mPosition + 1) + "/"
					+ fileList.size());
		}
		// NextRunable is one shared instance, so removing a not-yet-run post before posting again
		// means several quick presses give a single flip to the final position.
		mHandler.removeCallbacks(nextRunable);
		nextRunable.SetNext(PRE);
		mHandler.post(nextRunable);
	}
	
	private void delayPostNext(){
		Common.setContinue(false);
		// Wraps forward: with 5 entries, position 4 becomes 0; with no list, the position becomes
		// 0.
		if (fileList != null && mPosition < fileList.size() - 1) {
			mPosition++;
		} else {
			mPosition = 0;
		}
		zoom_count = 0;
		if (fileList != null) {
			mNumText.setText(String.valueOf(mPosition + 1) + "/"
					+ fileList.size());
		}
		mHandler.removeCallbacks(nextRunable);
		nextRunable.SetNext(NEXT);
		mHandler.post(nextRunable);
	}
		
	/**
	 * The photo is loaded into the view that is not showing, and ibitmap is set to that slot so
	 * the reply lands there. With only two children, showNext and showPrevious both switch to that
	 * view; the two directions differ only in their animations.
	 */
	private void showNext(){
		Log.e(TAG, "showNext()");
		View currView = viewFlipper.getCurrentView();
		if (currView == image1) {
			ibitmap = 2;
			showPhoto(image2, ibitmap);
		} else if (currView == image2) {
			ibitmap = 1;
			showPhoto(image1, ibitmap);
		}
		Animation lInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		Animation lOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		viewFlipper.setInAnimation(lInAnim);
		viewFlipper.setOutAnimation(lOutAnim);									
		viewFlipper.showNext();
		
	}
	
	private void showPre(){
		Log.e(TAG, "showPre()");
		View currView = viewFlipper.getCurrentView();
		if (currView == image1) {
			ibitmap = 2;
			showPhoto(image2, ibitmap);
		} else if (currView == image2) {
			ibitmap = 1;
			showPhoto(image1, ibitmap);
		}
		Animation rInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		Animation rOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		viewFlipper.setInAnimation(rInAnim);
		viewFlipper.setOutAnimation(rOutAnim);
		viewFlipper.showPrevious();
	}

	class NextRunable implements Runnable{
		private int next=-1;		
		public void SetNext (int nex){
			next = nex;
		}
		@Override
		public void run() {
			// Any other value, such as the initial -1, does nothing.
			switch (next) {
			case PRE:
				showPre();
				break;
			case NEXT:
				showNext();
				break;
			}
		}

	}	
	
	private NextRunable nextRunable = new NextRunable();
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e(TAG, "before handleMessage and show bitmap");
			// Every message hides the loading overlay, including the toast codes.
			loading_layout.setVisibility(View.GONE);
			switch (msg.what) {
			// A loaded image: the old bitmap in the ibitmap slot is recycled first, then the one
			// from the "Bitmap" entry of the reply bundle is stored and shown.
			case 100:
				Log.e(TAG, "It will show true bitmap");
				cleanBmp();				
				Bundle data = msg.getData();
				if (data != null) {
					if (ibitmap == 1) {
						gbitmap1 = (Bitmap) data.getParcelable("Bitmap");
						String url = data.getString("url");
						showBmp(url, image1, gbitmap1);
					} else if (ibitmap == 2) {
						gbitmap2 = (Bitmap) data.getParcelable("Bitmap");
						String url = data.getString("url");
						showBmp(url, image2, gbitmap2);
					} 
				}
				break;
			// A failed load: the error drawable is decoded once and reused. If decoding runs out
			// of memory, defaultBmp stays null and the view is left empty.
			case -100:
				Log.e(TAG, "It will show default bitmap");
				cleanBmp();
				if (defaultBmp == null || defaultBmp.isRecycled()) {
					try {
						defaultBmp = BitmapFactory.decodeResource(
								ShowPhotoActivity.this.getResources(),
								R.drawable.photo_error);
					} catch (OutOfMemoryError e) {
						System.gc();
						Log.e(TAG, "create defaultBmp fail because of OOM");
						e.printStackTrace();
					}
				}
				
				Log.e(TAG, "defaultBmp = " + defaultBmp);
				// By the time a reply is handled, the flip has already made the loading view the
				// current one.
				showDefaultBmp((ImageView) viewFlipper.getCurrentView(), defaultBmp, msg.arg1);
				break;
			// Each of the remaining codes only shows its toast.
			case -96:
				Toast.makeText(ShowPhotoActivity.this,
						R.string.down_fail_Insufficient_space,
						Toast.LENGTH_SHORT).show();
				break;
			case 99:
				Toast.makeText(ShowPhotoActivity.this, R.string.down_succ,
						Toast.LENGTH_SHORT).show();
				break;
			case -99:
				Toast.makeText(ShowPhotoActivity.this, R.string.down_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case -95:
				Toast.makeText(ShowPhotoActivity.this, R.string.SDnotfind,
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};

	private void registerBroad() {
		IntentFilter intentFileter = new IntentFilter();
		intentFileter.addAction("com.ixlavik.dlna.update_dmr");
		try {
			// A registration failure is printed and not rethrown.
			registerReceiver(receiver, intentFileter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixlavik.dlna.update_dmr")) {
				// Same enable rule as in onResume.
				if (DataList.DMRS.size() <= 0) {
					mJumpTo.setClickable(Boolean.FALSE);
					mJumpTo.setBackgroundResource(R.drawable.bt_push_un);
				} else {
					mJumpTo.setClickable(Boolean.TRUE);
					mJumpTo.setBackgroundResource(R.drawable.photo_push_media);
				}
			}
		}
	};

	private void startDNRActivity() {
		Intent intent = null;
		// A result of 1 opens the push screen and 0 shows the renderer message; any other value
		// does neither.
		int ret = WifiUtil.getInstance(ShowPhotoActivity.this, mHandler).IsDmrInDevicelist();
		if (ret == 1) {
			intent = new Intent(ShowPhotoActivity.this, DNRActivity.class);
		} else if (ret == 0){
			WifiUtil.showDmrMessage(ShowPhotoActivity.this, false);
		}
		if (intent != null) {
		 intent.putExtra("filetype", "image/*");
		 // Network and search entries send their file id, and local files send their path, along
		 // with the position and "modle" set to "NET".
		 ICommFile file = fileList.get(mPosition);
		 if (file instanceof NetFile) {
		 NetFile netFile = (NetFile) file;
		 intent.putExtra("url", netFile.getFileId());
		 } else if (file instanceof SearchFile) {
		 SearchFile searchFile = (SearchFile) file;
		 intent.putExtra("url", searchFile.getFileId());
		 } else {
		 JavaFile javaFile = (JavaFile) file;
		 intent.putExtra("url", javaFile.getPath());
		 }
		 intent.putExtra("position",mPosition);
		 intent.putExtra("modle", "NET");
		 startActivity(intent);
		}
	}

	private void cleanBmp() {
		// Only the slot named by ibitmap is cleared; its view is detached from the bitmap before
		// it is recycled.
		if (ibitmap == 1) {
			image1.setImageBitmap(null);
			if (gbitmap1 != null && !gbitmap1.isRecycled()) {
				gbitmap1.recycle();
			}
			gbitmap1 = null;
		} else if (ibitmap == 2) {
			image2.setImageBitmap(null);
			if (gbitmap2 != null && !gbitmap2.isRecycled()) {
				gbitmap2.recycle();
			}
			gbitmap2 = null;
		} 
	}
	

}
