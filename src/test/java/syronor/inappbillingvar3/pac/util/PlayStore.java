package syronor.inappbillingvar3.pac.util;

/** The tests' side of the billing stand-in: what the user owns at Google Play. */
public final class PlayStore {

	public static void own(Purchase purchase) {
		IabHelper.owned.add(purchase);
	}

	public static boolean owns(String sku) {
		return IabHelper.owned.b(sku);
	}
}
