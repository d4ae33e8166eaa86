/*
 * Restores the game canvas after video: it hides and detaches the video container, then makes the
 * canvas visible, drawable and focusable again.
 */
package syronor.execreate.dynamis;

import android.view.View;

final class HideVideoTask implements Runnable {

	final VideoSurfaceView videoView;

	HideVideoTask(VideoSurfaceView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void run() {
		try {
			this.videoView.container.setVisibility(View.INVISIBLE);
			this.videoView.container.removeView(this.videoView.self);
			this.videoView.container = null;
			dynamis.canvas.setVisibility(View.VISIBLE);
			dynamis.canvas.drawEnabled = true;
			dynamis.canvas.setFocusable(true);
		} catch (Exception e) {
			;
		}

		// Sits outside the try, so a failure above still clears the busy value of 100 that release
		// sets.
		this.videoView.busy = 0;
	}
}
