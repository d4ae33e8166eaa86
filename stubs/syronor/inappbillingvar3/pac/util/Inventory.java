// Stand-in for Google Play billing and its purchase verifier, which can't be had here (README, "Stand-ins").
package syronor.inappbillingvar3.pac.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for Google Play billing: the items that the user owns.
 */
public class Inventory {

	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/** The owned skus. */
	public List<String> a() {
		return new ArrayList<String>(purchases.keySet());
	}

	/** The purchase of sku, or null. */
	public Purchase a(String sku) {
		return purchases.get(sku);
	}

	/** Whether sku is owned. */
	public boolean b(String sku) {
		return purchases.containsKey(sku);
	}

	void add(Purchase purchase) {
		purchases.put(purchase.a(), purchase);
	}

	boolean remove(Purchase purchase) {
		return purchases.remove(purchase.a()) != null;
	}
}
