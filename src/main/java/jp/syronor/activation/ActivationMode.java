package jp.syronor.activation;

/** How ActivationManager confirms the licence. */
public enum ActivationMode {
	Android
}
