// Stand-in for Google Play billing and its purchase verifier, which can't be had here (README, "Stand-ins").
package syronor.inappbillingvar3.pac.util;

/**
 * Part of the stand-in for Google Play billing: the outcome of a billing call, a Play response
 * code.
 */
public class IabResult {

	/** The names that the game's message table holds, by response code. */
	private static final String[] NAMES = {"OK", "BILLINGERROR_USER_CANCELED",
			"BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", "BILLINGERROR_RESULT_BILLING_UNAVAILABLE",
			"BILLINGERROR_RESULT_ITEM_UNAVAILABLE", "BILLINGERROR_RESULT_DEVELOPER_ERROR",
			"BILLINGERROR_RESULT_ERROR", "BILLINGERROR_ITEM_ALREADY_OWNED", "BILLINGERROR_ITEM_NOT_OWNED"};

	private final int code;

	public IabResult(int code) {
		this.code = code;
	}

	/** The response code. */
	public int a() {
		return code;
	}

	/** Success. */
	public boolean c() {
		return code == 0;
	}

	/** Failure. */
	public boolean d() {
		return !c();
	}

	/** The code's name. */
	public String e() {
		return code >= 0 && code < NAMES.length ? NAMES[code] : "BILLINGERROR_" + code;
	}

	@Override
	public String toString() {
		return e();
	}
}
