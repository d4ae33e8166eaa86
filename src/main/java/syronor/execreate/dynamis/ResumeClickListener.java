/*
 * Dialog button handler that dismisses the quit-confirm dialog and resumes video playback through
 * VideoSurfaceView.play.
 */
package syronor.execreate.dynamis;

import android.content.DialogInterface;

final class ResumeClickListener implements DialogInterface.OnClickListener {

	final VideoSurfaceView videoView;

	ResumeClickListener(VideoSurfaceView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.videoView.play();
	}
}
