/*
 * Continues the flow once billing setup completes. When c() on the result is false, the activity
 * ends through errorAct with e(). Otherwise the local inventory query starts, with
 * syronorBillingV3Act$1 as the listener.
 */
package syronor.execreate.dynamis.inapp;

import android.util.Log;

import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;

class syronorBillingV3Act$5
	  implements IabHelper.OnIabSetupFinishedListener
{
	final syronorBillingV3Act activity;

	syronorBillingV3Act$5(syronorBillingV3Act activity)
	  {
	    this.activity = activity;
	  }

	  @Override
	  public final void onIabSetupFinished(IabResult paramIabResult)
	  {
	    Log.d(syronorBillingV3Act.TAG, "Setup finished.");
	    if (!paramIabResult.c())
	    {
	      this.activity.errorAct(paramIabResult.e());
	      return;
	    }
		 
	    this.activity.mHelper.queryInventoryAsync(this.activity.queryInventoryListener);
	  }
}
