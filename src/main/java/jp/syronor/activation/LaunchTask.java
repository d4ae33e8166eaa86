package jp.syronor.activation;

import android.content.Intent;
import android.util.Log;

/**
 * Run on the UI thread once the package information was read: starts the activity that
 * PlayMainActivity names, as the launcher's direct branch does.
 */
final class LaunchTask implements Runnable {

	final SyronorStartActivity activity;

	LaunchTask(SyronorStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.launchStage = 2;
		Log.d("Activation", activity.packageId + " " + activity.versionName + " (" + activity.versionCode + ") Android " + activity.osVersion);
		try {
			Class<?> playMainActivityClass = Class.forName(activity.playMainActivityName, false, activity.getClassLoader());
			activity.startActivity(new Intent(activity, playMainActivityClass));
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}
}
