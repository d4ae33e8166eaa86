/*
 * Receives a license-authentication result code and an optional data map, and turns each code into
 * a Runnable posted to the owning AuspActivation's handler. Codes -4, -6, -8, -9 and -40, any code
 * not listed, and any exception also call finish() on the activity right after posting. The other
 * error codes only post. Code 0 reads the "apassStatus" entry: 1 marks the app subscribed and
 * continues, and any other value posts NotSubscribedTask.
 */
package jp.syronor.activation;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * ライセンス認証結果を受け取るリスナーです。<br>
 * 認証結果に応じた処理をUIスレッドに転送します。
 *
 */
final class AuthResultListener implements com.kddi.market.alml.a.h
{
	final AuspActivation	activity;

	/**
	 * コンストラクタ
	 * @param act	このクラスが属する AuspActivation
	 */
	AuthResultListener(AuspActivation act)
	{
		activity = act;
		return;
	}

	// ***** 認証結果取得

	public final void a(int responseCode, Map responseData)
	{
		Log.d("AuspActivation", "ライセンス認証結果　コード＝" + responseCode);
		
		try
		{
			switch (responseCode)
			{
			case -1:
				activity.handler.post(new ResultMinus1Task(this));
				break;

			case -2:
				activity.handler.post(new ResultMinus2Task(this));
				break;

			case -3:
				activity.handler.post(new ResultMinus3Task(this));
				break;

			case -4:
				activity.handler.post(new ResultMinus4Task(this));
				activity.finish();
				break;

			case -5:
				activity.handler.post(new ResultMinus5Task(this));
				break;

			case -6:
				activity.handler.post(new ResultMinus6Task(this));
				activity.finish();
				break;

			case -7:
				activity.handler.post(new ResultMinus7Task(this));
				break;

			case -8:
				activity.handler.post(new ResultMinus8Task(this));
				activity.finish();
				break;

			case -9:
				activity.handler.post(new ResultMinus9Task(this));
				activity.finish();
				break;

			case -40:
				activity.handler.post(new ResultMinus40Task(this));
				activity.finish();
				break;

			case -98:
				activity.handler.post(new ResultMinus98Task(this));
				break;

			case -99:
				activity.handler.post(new ResultMinus99Task(this));
				break;

			case -93:
				activity.handler.post(new ResultMinus93Task(this, responseData));
				break;

			case 0:
				// A null map gives status 0 and the not-subscribed branch. A missing or
				// non-Integer "apassStatus" value throws instead, and the catch below handles it.
				int status = (null != responseData) ?
								                ((Integer)responseData.get("apassStatus")).intValue() : 0;

				// スマートパス加入済みかどうかで分岐
				if(1 == status)
				{
					// This is the only outcome that runs directly on the calling thread instead of
					// being posted to the handler.
					Context ctx = activity.getApplicationContext();
					AuspActivation.markSubscribed(ctx);
					Log.d("AuspActivation", "スマートパス加入済み");
					AuspActivation.continueAfterAuth(activity);
				}
				else
				{
					// 未加入の場合
					activity.handler.post(new NotSubscribedTask(this));
				}
				break;

			default:
				// 未知のコード
				activity.handler.post(new OtherResultTask(this));
				activity.finish();
				break;
			}
		}
		catch (Exception e)
		{
			// A failure anywhere in the dispatch, including the status lookup, posts
			// AuthExceptionTask and finishes the activity, just as an unknown code does.
			e.printStackTrace();
			activity.handler.post(new AuthExceptionTask(this));
			activity.finish();
		}
		
		return;
	}
}
