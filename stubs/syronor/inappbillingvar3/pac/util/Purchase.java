// Stand-in for Google Play billing and its purchase verifier, which can't be had here (README, "Stand-ins").
package syronor.inappbillingvar3.pac.util;

/**
 * Part of the stand-in for Google Play billing: one purchase of an item.
 */
public class Purchase {

	private final String sku;
	private final long time;
	private final String data;
	private final String signature;

	public Purchase(String sku, long time, String data, String signature) {
		this.sku = sku;
		this.time = time;
		this.data = data;
		this.signature = signature;
	}

	/** The item's sku. */
	public String a() {
		return sku;
	}

	/** When it was bought, in milliseconds. */
	public long b() {
		return time;
	}

	/** The purchase data that the signature signs. */
	public String d() {
		return data;
	}

	/** The signature, base64. */
	public String e() {
		return signature;
	}
}
