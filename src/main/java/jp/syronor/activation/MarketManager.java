package jp.syronor.activation;

import android.app.Activity;

/**
 * The launcher's gate. Every market code, Disabled included, goes through the licence activation
 * of ActivationManager.
 */
public final class MarketManager {

	private static final MarketManager instance = new MarketManager();

	public static MarketManager getInstance() {
		return instance;
	}

	public void init(Activity activity, MarketCode marketCode) {
		ActivationManager.getInstance().init(activity, ActivationMode.Android);
	}

	/** True only when the licence activation already succeeded on this install. */
	public boolean isReady() {
		return ActivationManager.getInstance().isAuthenticated();
	}

	/** Runs the licence activation. */
	public void fallback() {
		ActivationManager.getInstance().startAuthentication();
	}
}
