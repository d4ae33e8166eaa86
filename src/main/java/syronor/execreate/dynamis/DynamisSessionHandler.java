/*
 * Billing check callback with the same mapping as the payment handler: success calls
 * reportNotPaid, error codes go to addPoints and messages go to setError.
 */
package syronor.execreate.dynamis;

import android.app.Activity;

final class DynamisSessionHandler extends BillingV3Checker{

	final dynamis owner;

	DynamisSessionHandler(dynamis owner, Activity activity, String key) {
		super(activity, key);
		this.owner = owner;
	}

	@Override
	public final void onSuccess() {
		owner.reportNotPaid();
	}

	@Override
	public final void onError(int error){
		this.owner.addPoints(error);
	}

	@Override
	public final void onMessage(String msg) {
		this.owner.setError(msg);
	}
}
