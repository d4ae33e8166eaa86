/*
 * Dialog button handler that finishes the owning YActivation whichever button is pressed; it
 * ignores the dialog and button arguments.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
	final YActivation activity;
	
	/**
	 * コンストラクタ
	 * @param act	このクラスが属する YActivation
	 */
	FinishOnClickListener(YActivation act)
	{
		activity = act;
		return;
	}

	// リスナー
    public final void onClick(DialogInterface dialog, int which)
    {
    	//アクティベーション終了
        activity.finish();
        
        return;
    }
}
