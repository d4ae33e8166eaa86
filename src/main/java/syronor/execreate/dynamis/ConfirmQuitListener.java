/*
 * Dialog button handler that dismisses the dialog, then finishes the activity held by the given
 * video view, ending that screen.
 */
package syronor.execreate.dynamis;

import android.content.DialogInterface;

final class ConfirmQuitListener implements DialogInterface.OnClickListener {

	final VideoSurfaceView videoView;

	ConfirmQuitListener(VideoSurfaceView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.videoView.activity.finish();
	}
}
