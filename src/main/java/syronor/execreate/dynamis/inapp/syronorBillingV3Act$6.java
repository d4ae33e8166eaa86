/*
 * An httpres task used by advanceState for the uid request. It is built with false as the third
 * argument and passes each response body to handleResponse.
 */
package syronor.execreate.dynamis.inapp;

import android.content.Context;

import syronor.execreate.dynamis.http.httpres;

class syronorBillingV3Act$6 extends httpres {
	final syronorBillingV3Act activity;

	syronorBillingV3Act$6(syronorBillingV3Act activity, Context paramContext, String paramString) {
		super(paramContext, paramString, false);
		this.activity = activity;
	}

	@Override
	public final void onResult(String paramString) {
		this.activity.handleResponse(paramString);
	}
}
