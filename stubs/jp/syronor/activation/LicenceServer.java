// Stand-in for the licence server, which can't be had here (README, "Stand-ins"): it always refuses.
package jp.syronor.activation;

/**
 * Stand-in for the licence server behind ActivationManager, which can't be had here: it refuses
 * every install.
 */
final class LicenceServer {

	/** Whether the licence server accepts this install of packageName. */
	static boolean accepts(String packageName) {
		return false;
	}
}
