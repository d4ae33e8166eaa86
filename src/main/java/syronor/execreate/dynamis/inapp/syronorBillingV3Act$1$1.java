/*
 * Handles the server's item-list response that follows the local inventory query. It parses the
 * body into a SyronorInventory on the activity. If that is empty, it calls advanceState. Otherwise
 * it queues consumption of every consumable SKU for which inventory.b returns true, or calls
 * advanceState if none qualify. When the activity's state is 2 afterwards, it posts through
 * accessHttpPost each SKU from inventory.a() that is missing from the comma-separated unlocked
 * list in preData.
 */
package syronor.execreate.dynamis.inapp;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syronor.execreate.dynamis.http.httpres;

class syronorBillingV3Act$1$1 extends httpres
{
	/**
	 * Enclosing query listener; its activity field is the route to all shared billing state.
	 */
	final syronorBillingV3Act$1 listener;

	syronorBillingV3Act$1$1(syronorBillingV3Act$1 listener, Context paramContext, String paramString)
	  {
	    // Passes false as the third httpres argument, unlike the registration task built in
	    // accessHttpPost.
	    super(paramContext, paramString, false);
	    this.listener = listener;
	  }

	  @Override
	  public final void onResult(String paramString)
	  {
	    Log.i("httpres", "https res: " + paramString);
	    this.listener.activity.serverInventory = new SyronorInventory(paramString);
	    // An empty server inventory skips both consumption and the unlocked-item check.
	    if (this.listener.activity.serverInventory.isEmpty())
	    {
	      this.listener.activity.advanceState();
	      return;
	    }

	    // Consume owned items that the server lists as consumable
	    final List purchasesToConsume = new ArrayList();
	    for (String sku : this.listener.activity.serverInventory.getConsumableSkus()) {
		      Log.i(syronorBillingV3Act.TAG, "Consumable SKUs: " + sku);
		      if (this.listener.activity.inventory.b(sku)) {
		        Log.i(syronorBillingV3Act.TAG, "purchasesToConsume: +１");
		        purchasesToConsume.add(this.listener.activity.inventory.a(sku));
		      }
	    }
	    Log.i(syronorBillingV3Act.TAG, "purchasesToConsume size: " + purchasesToConsume.size());
	    // The consume listener later calls registerPayment or advanceState itself, so advanceState
	    // is called here only when nothing was queued.
	    if (purchasesToConsume.size() > 0) {
	      Log.i(syronorBillingV3Act.TAG, "consuming!");
	      this.listener.activity.mHelper.consumeAsync(purchasesToConsume, this.listener.activity.consumeMultiListener);
	    } else {
	      this.listener.activity.advanceState();
	    }
	    // This check runs right after the branch above returns, whatever state that branch left.
	    if (this.listener.activity.state == 2) {
	      // Send owned items that are not yet registered on the server
	      Log.i(syronorBillingV3Act.TAG, "Entered checkUnlockedItems");
	      String actTmp =  this.listener.activity.preData.getUnlockedItems();
	      // An empty unlocked string splits into a list holding one empty entry, so no owned SKU
	      // matches it and each is posted.
	      List unlockedItems0 = new ArrayList(Arrays.asList(actTmp.split(",")));
	      List unlockedItems = this.listener.activity.inventory.a();

	      for (String ownedSku : new ArrayList<String>(unlockedItems)) {
	        if (!unlockedItems0.contains(ownedSku)){
	                Log.i(syronorBillingV3Act.TAG, "checkUnlockedItems - sending item " + ownedSku);
	                // accessHttpPost calls cancelRequest on any earlier httpTask before starting
	                // its own, so each post here replaces the one before.
	                this.listener.activity.accessHttpPost("https://android.shop-server.example/app/item/paymentreg.php",this.listener.activity.uid,ownedSku,syronorBillingV3Act.formatDate((this.listener.activity.inventory.a(ownedSku).b())));
	              }
	      }
	    }
	  }
}
