/*
 * Handler task that calls onSecretReceived on the YActivation it reaches through the listener.
 */
package jp.syronor.activation;

final class SecretNotifyTask implements Runnable
{
	final SecretListener receiver;

	SecretNotifyTask(SecretListener receiver)
	{
		this.receiver = receiver;
	}

	public final void run()
	{
		receiver.activity.onSecretReceived();
	}
}
