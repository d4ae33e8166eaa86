/*
 * Dialog button handler that first clears ActivationManager's info entries. It then moves the
 * owning CActivation's navigation target to the background if the manager is initialized, and
 * otherwise finishes the activity.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class ConfirmOnClickListener implements DialogInterface.OnClickListener
{
	final CActivation	activity;

	/**
	 * コンストラクタ
	 * @param act	このクラスが属する CActivation
	 */
	ConfirmOnClickListener(CActivation act)
	{
		activity = act;
		return;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		ActivationManager.resetInfoEntries();

		if (ActivationManager.isInitialized())
		{
			ActivityNavigator navi = ActivationManager.navigator;
			navi.moveToBackground(activity.navigationTarget);
		}
		else
		{
			activity.finish();
		}
		return;
	};
}
