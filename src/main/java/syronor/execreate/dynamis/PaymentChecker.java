/*
 * Checks the purchase state on the shop server and launches syronorBillingV3Act for the chosen
 * item. startPayment stores the item id and runs checkPayment. checkPayment cancels any earlier
 * request, then either sends a query through PaymentCheckTask or, when no uid is stored, starts
 * billing directly. Replies return through onResult or reportFailure. onSuccess, onError and
 * onMessage are empty hooks for subclasses.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.execreate.dynamis.http.httpres;
import syronor.execreate.dynamis.inapp.syronorBillingV3Act;
import syronor.execreate.dynamis.inapp.savePreData;

public class PaymentChecker
{
	private Activity activity;
	private httpres checkTask;
	/**
	 * While this is true, a matching reply with empty items2 launches billing. While it is false,
	 * the same reply reports success.
	 */
	private boolean waiting;
	private String lastItems,packageName;
	private String itemId = "";
	
	public PaymentChecker(Activity a,String items)
	{
		this.activity = a;
		this.waiting = true;
		this.lastItems = items;
		this.packageName = activity.getPackageName();
	}
	
	public void onSuccess()
	{
		
	}
	
	public void onError(int p)
	{
		
	}
	
	/**
	 * Any reply other than code 0 with items1 equal to lastItems and empty items2 falls through to
	 * the failure path. There items1 becomes the new reference and the code goes to onError.
	 */
	public void onResult(int p,String items1,String items2)
	{
		//課金成功(接続が正常に行なわれた場合)
		if((p == 0) && (items1.equals(lastItems)))
		{
			//課金成功
			if(items2.equals(""))
			{
				//課金はまだ始まっていない
				if(waiting)
				{
					//サーバーにまだ送信なし
					waiting = false;
					startBilling();
					return ;
				}
				
				//それ以外は問題なし
				waiting = true;
				onSuccess();
				return ;
			}
		}
		
		//課金に失敗
		lastItems = items1;
		items1.split(",", 0);
		items2.split(",", 0);
		waiting = true;
		onError(p);
	}
	
	public void onMessage(String str)
	{
		
	}
	
	public void checkPayment()
	{
		//以前のリクエストはキャンセル
		if(checkTask != null)
		{
			checkTask.cancelRequest();
			checkTask = null;
		}
		
		//通信
		savePreData savePre = new savePreData(activity,packageName);
		String uid = savePre.getUid();
		String url = "https://shop.example/app/item/paymentcheck.php?";
		url += "pname="+packageName+"&";
		url += "u_id="+uid;
		
		ConnectivityManager cm =
			 (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			reportFailure("NOTACCESS");
			return ;
		}
		
		if(!uid.equals(""))
		{
			checkTask = new PaymentCheckTask(this,activity, url);
			checkTask.execute(new String[] { "start" });
		}
		else
		{
			// Clearing waiting means the next matching reply with empty items2 reports success
			// instead of launching billing again.
			waiting = false;
			startBilling();
		}
	}
	
	public void startPayment(String item_id)
	{
		itemId = item_id;
		checkPayment();
	}
	
	public void startBilling()
	{
		//課金開始
		Intent intent;
		intent = new Intent(activity.getApplicationContext(), syronorBillingV3Act.class);
		intent.putExtra("SYRONOR_ITEM_ID", itemId);
		activity.startActivityForResult(intent, 0);
	}
	
	public int parseCode(String str)
	{
		try
		{
			return Integer.parseInt(str);
		}
		catch(NumberFormatException ex)
		{
			return -1;
		}
	}
	
	public void reportFailure(String message)
	{
		waiting = true;
		onMessage(message);
	}
}
