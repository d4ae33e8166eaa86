/*
 * Receives secret bytes and stores them in the YActivation before posting SecretNotifyTask, so
 * that onSecretReceived runs on the handler with the data already set.
 */
package jp.syronor.activation;

import jp.co.yahoo.android.ymarket.secretdeliver.common.IYSecretReceiver;

final class SecretListener implements IYSecretReceiver
{
	final YActivation activity;

	/**
	 * コンストラクタ
	 * @param act	このクラスが属する YActivation
	 */
	SecretListener(YActivation act)
	{
		activity = act;
		return;
	}

	// ***** 秘密鍵

	public final void getSecret(byte[] data, int context)
	{
		activity.secretData = data;
		activity.handler.post(new SecretNotifyTask(this));
	}
}
