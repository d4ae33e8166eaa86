/*
 * Handles the results of consuming several purchases at once, as queued by the item-list response.
 * The two lists are walked in step by index. Each result where c() is true saves the matching
 * purchase in preData, and each other result calls errorAct. After the loop, registerPayment runs
 * if at least one purchase was saved, otherwise advanceState.
 */
package syronor.execreate.dynamis.inapp;

import android.util.Log;

import java.util.List;

import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.inappbillingvar3.pac.util.Purchase;

class syronorBillingV3Act$4 implements
		IabHelper.OnConsumeMultiFinishedListener {
	final syronorBillingV3Act activity;

	syronorBillingV3Act$4(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	@Override
	public final void onConsumeMultiFinished(List<Purchase> paramList,
			List<IabResult> paramList1) {
		Log.d(syronorBillingV3Act.TAG, "Multiple consumption finished.");

		boolean provisioned = false;
		// The loop is bounded by the result list and indexes the purchase list with the same i, so
		// both lists must line up in order and length.
		for (int i = 0; i < paramList1.size(); i++) {
			IabResult result1 = (IabResult) paramList1.get(i);
			/* If purchase is successfully consumed... run this */
			if (result1.c()) {
				/* Begin setting variables for server to process */
				Log.d(syronorBillingV3Act.TAG,
						"Consumption successful. Provisioning.");
				this.activity.preData.setPurchasing(false);
				// Saves item code and purchase time
				this.activity.preData.savePayment(((Purchase) paramList.get(i)).a(),
						syronorBillingV3Act.formatDate(((Purchase) paramList
								.get(i)).b()), "");
				Log.d(syronorBillingV3Act.TAG, "Purchase successful.");
				provisioned = true;
			} else {
				this.activity.errorAct(result1.e());
			}
		}
		Log.d(syronorBillingV3Act.TAG, "End consumption flow.");
		// One success is enough to register, even if errorAct was called for another result in the
		// same batch.
		if (provisioned) {
			this.activity.registerPayment();
		} else {
			this.activity.advanceState();
		}
	}
}
