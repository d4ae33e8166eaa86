// Stand-in for Google Play billing and its purchase verifier, which can't be had here (README, "Stand-ins").
package syronor.inappbillingvar3.pac.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play billing, which can't be had here. It answers unpaid: setup and the
 * inventory query succeed, the user owns nothing and every purchase ends canceled. Only a test
 * puts an owned item in {@link #owned}. Answers come on the main thread, as Play's do.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** What the user owns at Google Play. */
	static final Inventory owned = new Inventory();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private boolean disposed;

	public IabHelper(Context context, String publicKey) {
	}

	/** Turns debug logging on. */
	public void a() {
		debugLogging = true;
	}

	/** Disposes of the helper: answers still to come are dropped. */
	public void b() {
		disposed = true;
	}

	private void answer(final Runnable answer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					answer.run();
				}
			}
		});
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(0));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0), owned);
			}
		});
	}

	/** Buys sku: the user cancels. */
	public void a(Activity activity, String sku, final OnIabPurchaseFinishedListener listener) {
		if (debugLogging) {
			Log.d("IabHelper", "purchase of " + sku + " canceled");
		}
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(1), null);
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		return new IabResult(owned.remove(purchase) ? 0 : 8);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/** No purchase here goes through an activity, so no result is Play's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
