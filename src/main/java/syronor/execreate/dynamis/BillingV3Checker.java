/*
 * Runs the payment check and billing launch on this class's own state. checkPayment cancels any
 * earlier request. It then either queries the server through BillingV3CheckTask or, when no uid is
 * stored, launches billing at once. The reply comes back through onResult or reportFailure.
 * onSuccess, onError and onMessage are empty hooks for subclasses.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.execreate.dynamis.http.httpres;
import syronor.execreate.dynamis.inapp.syronorBillingV3Act;
import syronor.execreate.dynamis.inapp.savePreData;

/**
 * Repeats PaymentChecker's flow with syronorBillingV3Act. Every method is overridden and uses the
 * private fields declared here.
 */
public class BillingV3Checker extends PaymentChecker
{
  private Activity activity;
  private httpres task;
  /**
   * True until a check launches billing. Success, error and failure all set it back to true, so
   * the next check starts over.
   */
  private boolean waiting;
  private String lastItems,packageName;
  private String itemId = "";
  
  public BillingV3Checker(Activity a,String items)
  {
    super(a,items);
    this.activity = a;
    this.waiting = true;
    this.lastItems = items;
    this.packageName = activity.getPackageName();
  }
  
  @Override
  public void onSuccess()
  {
    
  }
  
  @Override
  public void onError(int p)
  {
    
  }
  
  @Override
  public final void onResult(int p,String items1,String items2)
  {
    // Example, with lastItems "x": a reply with code 0, items1 "x" and items2 "" launches billing
    // and clears waiting, and the next identical reply calls onSuccess. Any other reply, such as a
    // nonzero code, a different items1 or a nonempty items2, stores items1 for the next comparison
    // and passes the code to onError.
    Log.i("BillingV3Main","pay result:p-"+Integer.toString(p)+",item1-"+items1+",item2-"+items2);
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
  
  @Override
  public void onMessage(String str)
  {
    
  }
  
  @Override
  public final void checkPayment()
  {
    //以前のリクエストはキャンセル
    if(task != null)
    {
      task.cancelRequest();
      task = null;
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
    // With no active connection, the check reports "NOTACCESS" through reportFailure and sends no
    // request.
    if(info == null || !info.isConnected()){
      reportFailure("NOTACCESS");
      return ;
    }
    
    if(!uid.equals(""))
    {
      Log.i("BillingV3Main","uid is not empty: "+uid);
      task = new BillingV3CheckTask(this,activity, url);
      task.execute(new String[] { "start" });
    }
    else
    {
      Log.i("BillingV3Main","uid is empty");
      // Billing starts at once here and waiting keeps its current value. If waiting is still true,
      // a later matching reply with empty items2 launches billing again.
      startBilling();
    }
  }
  
  @Override
  public final void startPayment(String item_id)
  {
    Log.i("BillingV3Main","start_Billing");
    itemId = item_id;
    checkPayment();
  }
  
  @Override
  public final void startBilling()
  {
    //課金開始
    Intent intent;
    intent = new Intent(activity.getApplicationContext(), syronorBillingV3Act.class);
    intent.putExtra("SYRONOR_ITEM_ID", itemId);
    activity.startActivityForResult(intent, 0);
  }
  
  @Override
  public final int parseCode(String str)
  {
    try
    {
      // Non-numeric input becomes -1, which callers treat as a failure, so a server code of -1
      // fails as well.
      return Integer.parseInt(str);
    }
    catch(NumberFormatException ex)
    {
      return -1;
    }
  }
  
  @Override
  public final void reportFailure(String message)
  {
    waiting = true;
    onMessage(message);
  }
}
