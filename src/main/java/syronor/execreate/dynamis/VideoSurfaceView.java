/*
 * Full-screen video view that plays one resource over the game canvas inside a black FrameLayout
 * container. activity must be set before attach, release or handleBackKey, because all three use
 * it. attach hides the canvas, sizes the view and adds the container, and the surface callbacks
 * then create and prepare the MediaPlayer. Completion, a double tap or a missing video sets the
 * static finished flag. release tears down the player and posts HideVideoTask to restore the
 * canvas. The back key pauses playback and offers quit or resume.
 */
package syronor.execreate.dynamis;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public final class VideoSurfaceView extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback {

	public MediaPlayer mediaPlayer = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Set to 1 by onPrepared after playback has started.
	 */
	public int prepared = 0;
	/**
	 * A value of -1 or 0 means no video, and surfaceCreated then marks the view finished at once.
	 */
	private int resourceId;
	private int lastPosition;
	private int videoHeight;
	private int videoWidth;
	/**
	 * Half the gap between the screen and the scaled video, used as container padding to center
	 * it.
	 */
	private int offsetX;
	private int offsetY;
	private Context context;
	/**
	 * Reference to this view, which HideVideoTask uses to remove it from the container.
	 */
	VideoSurfaceView self;
	/**
	 * Static, so every instance shares it; the constructor resets it to 0, and it becomes 1 when
	 * playback ends, is skipped or has no video.
	 */
	static volatile int finished = 0;
	/**
	 * Set to 100 by release and back to 0 by HideVideoTask once the canvas is restored.
	 */
	volatile int busy = 0;
	public FrameLayout container = null;
	public dynamis activity;
	volatile int pendingAction = 0;
	/**
	 * Set to 1 together with finished, but only by the call that first changes finished.
	 */
	int stopped;

	public VideoSurfaceView(Context context, int resourceId) {
		super(context);
		VideoSurfaceView.finished = 0;
		this.stopped = 0;
		this.context = context;
		this.gestureDetector = new GestureDetector(this.context, this);
		this.prepared = 0;
		this.resourceId = resourceId;
		this.lastPosition = 0;
		this.self = this;

		// container is always null at this point, so a new black FrameLayout is made holding this
		// view; on failure container is left null.
		try {
			if(this.container == null) {
				this.container = new FrameLayout(this.context);
			}

			this.container.setBackgroundColor(Color.BLACK);
			this.container.addView(this);
		} catch (Exception e) {
			this.container = null;
		}

	}

	/**
	 * Changes finished from 0 to 1 and marks this instance stopped; if finished is already 1, even
	 * from another instance, nothing changes.
	 */
	private void markFinished() {
		if(VideoSurfaceView.finished == 0) {
			VideoSurfaceView.finished = 1;
			this.stopped = 1;
		}

	}

	/**
	 * Posts HideVideoTask to restore the canvas on the handler's thread, drops the listeners
	 * before releasing the player, then unregisters the surface callback. Each step swallows its
	 * own exception, so one failure does not skip the rest.
	 */
	public final void release() {
		this.busy = 100;
		HideVideoTask task = new HideVideoTask(this);
		this.activity.handler.post(task);
		if(this.mediaPlayer != null) {
			// With the detector gone, onTouchEvent falls back to SurfaceView handling, so a double
			// tap no longer sets finished.
			if(this.gestureDetector != null) {
				this.gestureDetector = null;
			}


			try {
				this.mediaPlayer.setOnCompletionListener(null);
			} catch (Exception e) {

			}

			try {
				this.mediaPlayer.setOnPreparedListener(null);
			} catch (Exception e) {

			}

			try {
				this.mediaPlayer.release();
			} catch (Exception e) {

			}

		}

		try {
			this.getHolder().removeCallback(this);
		} catch (Exception e) {

		}

		this.mediaPlayer = null;
	}

	/**
	 * Sizes the video as 960x640 times scale, centered in width by height. For example, scale 1.5
	 * on a 1920x1080 screen gives a 1440x960 video with offsets 240 and 60.
	 */
	public final void attach(int width, int height, float scale) {
		SurfaceHolder holder;

		try {
			holder = this.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			holder = null;
		}

		this.videoWidth = (int)(960.0F * scale);
		this.videoHeight = (int)(640.0F * scale);
		this.offsetX = (width - this.videoWidth) / 2;
		this.offsetY = (height - this.videoHeight) / 2;
		// If getting the holder failed, no surface callback is registered here and the surface
		// keeps its default size.
		if(holder != null) {
			holder.setFixedSize(width, height);
		}

		dynamis.canvas.setVisibility(View.INVISIBLE);
		dynamis.canvas.drawEnabled = false;
		this.activity.addContentView(this.container, new FrameLayout.LayoutParams(this.videoWidth, this.videoHeight));
		this.container.setVisibility(View.VISIBLE);
		this.container.setFocusable(true);
	}

	/**
	 * Always consumes the key; only ACTION_DOWN pauses playback and shows the non-cancelable
	 * dialog, whose buttons finish the activity or resume through play.
	 */
	public final boolean handleBackKey(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle("終了確認");
			builder.setMessage("終了しますか？");
			builder.setPositiveButton("はい", new ConfirmQuitListener(this));
			builder.setNegativeButton("いいえ", new ResumeClickListener(this));
			builder.setCancelable(false);
			builder.show();
			if(this.mediaPlayer != null) {
				try {
					this.mediaPlayer.pause();
				} catch (Exception e) {

				}
			}

			return true;
		} else {
			return true;
		}
	}

	/**
	 * Does nothing without a player, and ignores a player whose state rejects start.
	 */
	public final void play() {
		if(this.mediaPlayer != null) {
			try {
				this.mediaPlayer.start();
			} catch (Exception e) {
				return;
			}

			return;
		}
	}

	public final void stop() {
		if(this.mediaPlayer != null) {
			try {
				this.mediaPlayer.stop();
			} catch (Exception e) {
				return;
			}

			return;
		}
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		// Same effect as markFinished: only the first end changes finished and sets stopped.
		if(VideoSurfaceView.finished == 0) {
			VideoSurfaceView.finished = 1;
			this.stopped = 1;
		}

	}

	/**
	 * A double tap skips the video by marking it finished; returning false reports the event as
	 * not consumed.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		if(VideoSurfaceView.finished == 0) {
			VideoSurfaceView.finished = 1;
			this.stopped = 1;
		}

		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent event) {

	}

	/**
	 * Right and bottom padding are the negated offsets, so the container is shifted by offsetX and
	 * offsetY.
	 */
	@Override
	public final void onPrepared(MediaPlayer player) {
		this.setLayoutParams(new FrameLayout.LayoutParams(this.videoWidth, this.videoHeight));
		this.container.setPadding(this.offsetX, this.offsetY, -this.offsetX, -this.offsetY);
		player.start();
		this.prepared = 1;
	}

	@Override
	public final boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent event) {

	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Sends events to the gesture detector while it exists, so double taps are seen, and reports
	 * every event as handled.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(this.gestureDetector != null) {
			this.gestureDetector.onTouchEvent(event);
		} else {
			super.onTouchEvent(event);
		}

		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keep the surface size in landscape orientation
		if(width >= height) {
			int swap = height;
			height = width;
			width = swap;
		}

		// For example, width 1920 and height 1080 are swapped to 1080 and 1920, and a 1920x1080
		// size is requested; an input of 1080x1920 is not swapped and gives the same size.
		holder.setFixedSize(height, width);
	}

	/**
	 * Builds the player only while mediaPlayer is null: -1 marks the view finished with no player,
	 * 0 makes an empty player and marks it finished, and any other id is loaded through an
	 * android.resource URI and prepared synchronously.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if(this.resourceId == -1) {
			this.markFinished();
		} else if(this.mediaPlayer == null) {
			try {
				this.mediaPlayer = new MediaPlayer();
				if(this.resourceId != 0) {
					this.mediaPlayer.setDataSource(this.context, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + this.resourceId));
					this.mediaPlayer.setDisplay(holder);
					this.mediaPlayer.prepare();
					this.mediaPlayer.setOnPreparedListener(this);
					this.mediaPlayer.setOnCompletionListener(this);
					// Volume is the float at shared_mem offset 88 divided by 100, e.g. 80 gives 0.8
					// on both channels.
					this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					this.mediaPlayer.setVolume(dynamisCanvas.gameLib.shared_mem.getFloat(88) / 100.0F, dynamisCanvas.gameLib.shared_mem.getFloat(88) / 100.0F);
				} else {
					this.markFinished();
				}
			} catch (Exception e) {
				return;
			}

		}
	}

	/**
	 * Frees the player when the surface goes away, clearing listeners first; mediaPlayer then
	 * becomes null, so the next surfaceCreated builds a new one.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		try {
			holder.removeCallback(this);
			if(this.mediaPlayer != null) {
				this.mediaPlayer.setOnCompletionListener(null);
				this.mediaPlayer.setOnPreparedListener(null);
				this.mediaPlayer.release();
				this.mediaPlayer = null;
				System.gc();
			}
		} catch (Exception e) {

		}

	}
}
