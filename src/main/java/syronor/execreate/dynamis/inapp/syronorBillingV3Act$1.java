/*
 * Receives the local inventory query result and starts the server side of the flow. If d() on the
 * result is true, the activity ends through errorAct with e(). Otherwise it stores the inventory
 * and may set state 2. Then, with an active network, it launches a syronorBillingV3Act$1$1 task
 * that fetches the item list for this package; with no connection it exits with NOTACCESS.
 */
package syronor.execreate.dynamis.inapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.inappbillingvar3.pac.util.Inventory;

class syronorBillingV3Act$1 implements IabHelper.QueryInventoryFinishedListener
{
	final syronorBillingV3Act activity;

	syronorBillingV3Act$1(syronorBillingV3Act activity)
	  {
	    this.activity = activity;
	  }

	  @Override
	  public final void onQueryInventoryFinished(IabResult paramIabResult, Inventory paramInventory)
	  {
	    Log.d(syronorBillingV3Act.TAG, "Query inventory finished.");
	    if (paramIabResult.d()) {
	      this.activity.errorAct(paramIabResult.e());
	      return;
	    }
	    else
	    {
	      // Must be stored before the task starts, because the response handler reads
	      // activity.inventory.
	      this.activity.inventory = paramInventory;
	      Log.d(syronorBillingV3Act.TAG, "Query inventory was successful.");
	      String url = "https://android.shop-server.example/app/item/getitemlist.php?pname=" + this.activity.packageName;
	      Log.d(syronorBillingV3Act.TAG, "Item list at: " + url);
	      Log.d(syronorBillingV3Act.TAG, "Unlocked data: " + this.activity.preData.getUnlockedItems());
	      
	      // An empty itemId with a non-empty uid goes straight to state 2, which the response
	      // handler uses to post unregistered items.
	      if (this.activity.itemId.equals("") && !this.activity.uid.equals("")) {
	        this.activity.state = 2;
	      }
	      ConnectivityManager conman = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo netInfo = conman.getActiveNetworkInfo();
	      if(netInfo != null && netInfo.isConnected()){
	          // Kept in httpTask so accessHttpPost, advanceState, exitAct and onDestroy can cancel
	          // it.
	          this.activity.httpTask = new syronorBillingV3Act$1$1(this, this.activity.context, url);
	          this.activity.httpTask.execute(new String[] { "start" });
	        } else {
	          this.activity.errorAct("NOTACCESS");
	        }
	    }
	  }
}
