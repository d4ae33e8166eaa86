/*
 * Receives the outcome of the server-side signature check for one purchase. A result of 1 counts
 * as verified. If the server inventory is non-empty and both contains2 and isPurchased accept
 * purchase.a(), the purchase is consumed through consumeListener. Otherwise it is saved in preData
 * and registered at once. Any other result ends the activity with a verification error.
 */
package syronor.execreate.dynamis.inapp;

import android.content.Context;
import android.util.Log;

import syronor.inappbillingvar3.pac.util.SyronorServerVerifier;
import syronor.inappbillingvar3.pac.util.Purchase;

class syronorBillingV3Act$2$1 extends SyronorServerVerifier
{
	final syronorBillingV3Act$2 listener;
	/**
	 * The purchase being checked, kept so this callback can consume or save it.
	 */
	private final Purchase purchase;

	syronorBillingV3Act$2$1(syronorBillingV3Act$2 listener, Context context, String publicKey, String purchaseData, String signature, Purchase purchase)
	  {
	    super(context, publicKey, purchaseData, signature);
	    this.listener = listener;
	    this.purchase = purchase;
	  }

	  @Override
	  protected void onPostExecute(Object paramObject)
	  {
	    // The task result is cast to Long before comparing.
	    if (((Long)paramObject).longValue() == 1L) {
	      Log.i("SyronorServerVerifier", "OK");
	      
	      if( !this.listener.activity.serverInventory.isEmpty()
	    		  && this.listener.activity.serverInventory.contains2(this.purchase.a())
	    		  && this.listener.activity.serverInventory.isPurchased(this.purchase.a()) ) {
	    	  this.listener.activity.mHelper.consumeAsync(this.purchase,this.listener.activity.consumeListener);
	      } else {
	    	  // The save must come before registerPayment, which reads the item code and time back
	    	  // from preData and posts nothing if the item code is empty.
	    	  this.listener.activity.preData.setPurchasing(false);
	          this.listener.activity.preData.savePayment(this.purchase.a(),syronorBillingV3Act.formatDate(this.purchase.b()),"");
	          Log.d(syronorBillingV3Act.TAG, "Purchase successful.");
	          this.listener.activity.registerPayment();
	      }
	    } else {
	      Log.i("SyronorServerVerifier", "NOT OK");
	      this.listener.activity.errorAct("SYRONOR_SERVER_VERIFICATION_FAILED");
	    }
	  }

}
