/*
 * Timer task that, on each run, starts authentication through the activity's activation manager
 * while it is not authenticated, and otherwise launches the dynamis activity.
 */
package syronor.execreate.dynamis;

import android.content.Intent;
import android.util.Log;

import java.util.TimerTask;

final class AuthTimerTask extends TimerTask {

	final SyronorAuthActivity activity;

	AuthTimerTask(SyronorAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(!this.activity.activationManager.isAuthenticated()) {
			Log.d("SyronorAuthActivity", "認証開始します");
			this.activity.activationManager.startAuthentication();
		} else {
			Intent intent = new Intent(this.activity.self, dynamis.class);
			this.activity.startActivity(intent);
		}

	}
}
