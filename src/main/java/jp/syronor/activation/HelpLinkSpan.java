/*
 * Clickable text span that, when tapped, opens a fixed help page from the owning YActivation. It
 * uses an implicit ACTION_VIEW intent, so the system chooses which app shows the page.
 */
package jp.syronor.activation;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

final class HelpLinkSpan extends ClickableSpan
{
	final YActivation activity;
	
	/**
	 * コンストラクタ
	 * @param act	このクラスが属する YActivation
	 */
	HelpLinkSpan(YActivation act)
	{
		activity = act;
		return;
	}
	
	// リスナー
	public final void onClick(View view)
	{
		// ヘルプページを開く
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://srd.yahoo.jp/ymk/android/help/top"));
        activity.startActivity(intent);
        
        return;
	}
}
