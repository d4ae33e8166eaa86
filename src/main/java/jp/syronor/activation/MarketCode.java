package jp.syronor.activation;

/** The market that the manifest's authCode names. */
public enum MarketCode {
	Android, Syronor, Auto, Disabled, Both, Yahoo, Tstore
}
