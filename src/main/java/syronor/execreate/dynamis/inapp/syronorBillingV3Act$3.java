/*
 * Handles the result of consuming one verified purchase. When c() on the result is true, it clears
 * the purchasing flag and saves purchase.a() with the formatted purchase time in preData. It then
 * calls registerPayment to post them. Otherwise it ends the activity through errorAct with e().
 */
package syronor.execreate.dynamis.inapp;

import android.util.Log;

import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.inappbillingvar3.pac.util.Purchase;

class syronorBillingV3Act$3 implements IabHelper.OnConsumeFinishedListener
{
	final syronorBillingV3Act activity;

	syronorBillingV3Act$3(syronorBillingV3Act activity)
	  {
	    this.activity = activity;
	  }

	  @Override
	  public final void onConsumeFinished(Purchase paramPurchase, IabResult paramIabResult)
	  {
	    Log.d(syronorBillingV3Act.TAG, "Consumption finished. Purchase: " + paramPurchase + ", result: " + paramIabResult);

	    if (paramIabResult.c()) {
	      Log.d(syronorBillingV3Act.TAG, "Consumption successful. Provisioning.");
	      this.activity.preData.setPurchasing(false);
	      // The save must happen before registerPayment, which reads these values back from
	      // preData.
	      this.activity.preData.savePayment(paramPurchase.a(),
	                      syronorBillingV3Act.formatDate(paramPurchase.b()), "");
	      Log.d(syronorBillingV3Act.TAG, "Purchase successful.");
	      this.activity.registerPayment();
	    } else {
	      this.activity.errorAct(paramIabResult.e());
	    }
	    Log.d(syronorBillingV3Act.TAG, "End consumption flow.");
	  }
}
