/*
 * Dialog button handler that moves the owning CActivation's navigation target to the background
 * through ActivationManager's navigator. It does not clear info entries and does not check
 * initialization first.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class RetryOnClickListener implements DialogInterface.OnClickListener
{
	final CActivation	activity;

	/**
	 * コンストラクタ
	 * @param act	このクラスが属する CActivation
	 */
	RetryOnClickListener(CActivation act)
	{
		activity = act;
		return;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		ActivityNavigator navi = ActivationManager.navigator;
		navi.moveToBackground(activity.navigationTarget);
		return;
	};
}
