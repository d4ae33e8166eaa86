/*
 * Item-list callback that fills the static purchase id and display label arrays of dynamis from a
 * loaded list, and reports the outcome through dynamis.loadState: 1 on success, -1 on failure or
 * an empty list.
 */
package syronor.execreate.dynamis;

import android.app.Activity;

final class DynamisPermissionHandler extends ItemListChecker {

	final dynamis owner;


	DynamisPermissionHandler(dynamis owner, Activity activity) {
		super(activity);
		this.owner = owner;
	}

	@Override
	public final void onItemListFailed() {
		dynamis.loadState = -1;
	}

	@Override
	public final void onItemListLoaded(int count, String[] ids, int[] prices, int[] points) {
		// A zero or negative count is treated as failure, and both arrays keep their previous
		// contents.
		if(count > 0) {
			dynamis.purchaseIds = null;
			dynamis.displayItems = null;
			dynamis.purchaseIds = new String[count];
			dynamis.displayItems = new String[count];

			// Assumes ids, prices and points each hold at least count entries.
			for(int i = 0; i < count; ++i) {
				dynamis.purchaseIds[i] = ids[i];
				// The label format depends on isEnglish. E.g. in the English build, 500 points at
				// price 3 gives "In-app points: 500DNP $3".
				if(!dynamisCanvas.isEnglish) {
					dynamis.displayItems[i] = "  \uff71\uff8c\uff9f\uff98\u5185\uff8e\uff9f\uff72\uff9d\uff84 " + points[i] + "DNP   " + prices[i] + "円";
				} else {
					dynamis.displayItems[i] = "In-app points: " + points[i] + "DNP $" + prices[i];
				}
			}

			dynamis.loadState = 1;
		} else {
			dynamis.loadState = -1;
		}

	}
}
