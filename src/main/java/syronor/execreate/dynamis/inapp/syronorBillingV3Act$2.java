/*
 * Handles the end of a purchase attempt. When d() on the result is true, it ends the activity
 * through errorAct. If a() is also 7, it posts itemId with the time taken from the local
 * inventory. Otherwise, with an active network, it starts a syronorBillingV3Act$2$1 verifier with
 * the public key and the purchase's d() and e() values, leaving the outcome to that verifier.
 * Without a network it exits with NOTACCESS.
 */
package syronor.execreate.dynamis.inapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.inappbillingvar3.pac.util.Purchase;

class syronorBillingV3Act$2
	  implements IabHelper.OnIabPurchaseFinishedListener
{
	final syronorBillingV3Act activity;

	syronorBillingV3Act$2(syronorBillingV3Act activity)
	  {
	    this.activity = activity;
	  }

	  @Override
	  public final void onIabPurchaseFinished(IabResult paramIabResult, Purchase paramPurchase)
	  {
	    Log.d(syronorBillingV3Act.TAG, "Purchase finished: " + paramIabResult + ", purchase: " + paramPurchase);
	    if (paramIabResult.d()) {
	      Log.d(syronorBillingV3Act.TAG, "Purchase failed. Calling errorAct");
	      // errorAct finishes the activity and cancels httpTask before the post below creates a
	      // new one.
	      this.activity.errorAct(paramIabResult.e());
	      // Item already owned: register it on the server
	      if (paramIabResult.a() == 7) {
	    	  this.activity.accessHttpPost("https://android.shop-server.example/app/item/paymentreg.php",this.activity.uid,this.activity.itemId,syronorBillingV3Act.formatDate(this.activity.inventory.a(this.activity.itemId).b()));
	      }
	      return;
	    } else {
	      ConnectivityManager conman = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo netInfo = conman.getActiveNetworkInfo();
	      if(netInfo != null && netInfo.isConnected()){
	         // Stored in serverVerifier so the activity keeps a reference to the running task.
	         this.activity.serverVerifier = new syronorBillingV3Act$2$1(this, this.activity.context, this.activity.publicKey, paramPurchase.d(), paramPurchase.e(),paramPurchase);
	         this.activity.serverVerifier.execute(new String[] { "start" });
	       } else {
	         this.activity.errorAct("NOTACCESS");
	       }
	    }
	  }
}
