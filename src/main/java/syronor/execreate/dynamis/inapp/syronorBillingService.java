/*
 * Android service that owns the binding to the market billing service and turns billing broadcasts
 * into requests. Public methods create request objects; start either runs them on the shared
 * static marketService or binds and leaves them as pendingRequest for onServiceConnected. onStart
 * dispatches on the intent action (fetch purchase information, verify and store purchase state
 * changes and then confirm them, confirm notifications, or report non-OK response codes), and
 * every call ends with shutdown. Saved purchase data sits in the static preferences object behind
 * static getters and setters.
 */
package syronor.execreate.dynamis.inapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Calendar;

public class syronorBillingService extends Service implements ServiceConnection {
	//フィールド
	private static savePreData preferences;
	/**
	 * Shared by all request objects; it is set on connect only when null, and cleared on
	 * disconnect and by the base cleanup.
	 */
	static IMarketBillingService marketService;//IMarketBillingServiceインターフェイス
	static syronorBillingService$syronor_requestClass pendingRequest = null;

	
	//Getメソッド
	public static String getSavedPayload(){
		 return preferences.a();
	}	
	public static String getSavedOrder(){
		 return preferences.d();
	}	
	public static String getSavedDate(){
		 return preferences.e();
	}
	public static String getSavedToken(){
		 return preferences.c();
	}
	public static boolean getSavedFlag() {
		return preferences.b();
	}
	
	
	//Setメソッド
	public static void setSavedPayload(String aa){
		 preferences.a(aa);
	}
	public static void setSavedFlag(boolean az) {
		preferences.a(az);
	}

	//リセット
	public static void  clearSaved(){
		 preferences.g();
	}
	
	final boolean bindMarketService() {
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		// Flag 1 is Context.BIND_AUTO_CREATE. The result tells whether the bind was accepted, not
		// whether the connection exists; onServiceConnected signals that.
		return bindService(intent, this, 1);
	}

	public final void initialize(Context __context)
  {//init
    // Gives an instance created by hand, instead of by the system, a base context, so that
    // bindService and getPackageName work.
    attachBaseContext(__context);
    final String _packageName = __context.getPackageName();
    preferences = new savePreData(__context, _packageName);
  }
  
	public final boolean startPurchase(String aItemID) {
    Log.i("syronorBillingService", "requestStart");
    syronorBillingService$syronor_requestClass _reqClass = new syronorBillingService$syronor_RequestPurchase(this, aItemID);
    return _reqClass.start();
  }

	public final boolean checkMarketSupported() {
    Log.i("syronorBillingService", "syronor_MarketSuppoted");
    syronorBillingService$syronor_requestClass _reqClass = new syronorBillingService$syronor_MarketSuppoted(this);
    return _reqClass.start();
  }
	public final boolean restoreHistory() {
    Log.i("syronorBillingService", "historrychack");
    syronorBillingService$syronor_requestClass _reqClass = new syronorBillingService$syronor_historry(this);
    return _reqClass.start();
  }
	
	public final void shutdown() {
    try {
      Log.i("syronorBillingService", "unbind");
      // unbindService throws IllegalArgumentException when this connection is not bound; that case
      // is ignored so stopSelf still runs.
      this.unbindService(this);
    }
    catch (IllegalArgumentException e) {
    }
    
    this.stopSelf();
  }

	private boolean confirmNotifications(String[] aNotifyIds) {
    Log.i("syronorBillingService", "confirmNotifications");
    syronorBillingService$syronor_requestClass _reqClass = new syronorBillingService$syronor_InfoGetOK(this, aNotifyIds);
    return _reqClass.start();
  }
	
	//サービス用メソッド
	public IBinder onBind(Intent intent)
  {
    return null;
  }

	public void onServiceConnected(ComponentName name, IBinder service)
  {
    if (marketService == null) {
        marketService = IMarketBillingService.Stub.asInterface(service);
    }
    
    if (pendingRequest != null) { //実行保留中なら…
      // If execute fails, the request stays pending and a new bind is requested, so it is retried
      // on the next connection.
      if (pendingRequest.execute()) {
        pendingRequest = null;
      }
      else {
        bindMarketService();
      }
    }
  }

	public void onServiceDisconnected(ComponentName name)
  {
    Log.i("syronorBillingService", "ServiceCut");
    marketService = null;
  }

	public void onStart(Intent intent, int startId)
  {
    String _strAction = intent.getAction();
    if ("syronor.buy.pace.GET_PURCHASE_INFORMATION".equals(_strAction))
    {
      String[] _nofiID = new String[] { intent.getStringExtra("notification_id") };
      Log.i("syronorBillingService", "requestPureInfoGet");
      syronorBillingService$syronor_requestClass _reqClass = new syronorBillingService$syronor_PuruesInfoGet(this, _nofiID);
      _reqClass.start();
    }
    else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(_strAction))
    {
    	String _signedData = intent.getStringExtra("inapp_signed_data");
    	String _signature = intent.getStringExtra("inapp_signature");
    	
      // Creates the preferences lazily when the system started the service without initialize
      // having run.
      if (preferences == null) {
        String _pacname = getPackageName();
        preferences = new savePreData(this, _pacname);
        Log.i("pur_pacName", _pacname);
      }
      
      ArrayList<Security.VerifiedPurchase> _purchases = Security.a(_signedData, _signature);
      // A null result means nothing is stored and no confirmation is sent.
      if (_purchases != null) {
        ArrayList<String> _notifies = new ArrayList<String>();
        Log.i("syronorBillingService", "purchaseStateChanged");
        // Read once before the loop, so entries stored in this loop are not part of the check
        // below; indexOf is a substring test on the whole saved string.
        String _order = preferences.f();	//すでに保存されたデータを取得しておく
        for (Security.VerifiedPurchase _purchase : _purchases) {
          // Every non-null b is confirmed later, whatever its state and whether or not it was
          // already saved.
          if (_purchase.b != null) {
          	_notifies.add(_purchase.b);
          }
          
          if (_purchase.a == Consts.Syronor_PurchaseState.PURCHASED &&
          		_order.indexOf(_purchase.b) == -1)	//保存済み番号の中にない？
          {

          	String _ord = _purchase.c;
          	long _stamp = _purchase.e;
          	
          	//long型からyyyy-MM-dd HH:mm:ss形式への変換を実行
          	String _long_date = "";
        		Calendar t_calendar = Calendar.getInstance();
        		t_calendar.setTimeInMillis( _stamp );
        		int t_year  = t_calendar.get(Calendar.YEAR);
        		// Calendar.MONTH is zero-based, so a March timestamp gives 2 and is written as 03;
        		// all fields use the device's default time zone.
        		int t_month = t_calendar.get(Calendar.MONTH) + 1;
        		int t_date  = t_calendar.get(Calendar.DAY_OF_MONTH);
        		int t_hour  = t_calendar.get(Calendar.HOUR_OF_DAY);
        		int t_min   = t_calendar.get(Calendar.MINUTE);
        		int t_sec   = t_calendar.get(Calendar.SECOND);
        		// For example, day 5 at 9:07:03 is written as 05 09:07:03, with each field after
        		// the year padded to two digits.
        		_long_date = (t_year + "-");
        		_long_date += ( formatTwoDigits( t_month ) + "-");
        		_long_date += ( formatTwoDigits( t_date ) + " ");
        		_long_date += ( formatTwoDigits( t_hour ) + ":");
        		_long_date += ( formatTwoDigits( t_min ) + ":");
        		_long_date += ( formatTwoDigits( t_sec ));
        		Log.i("syronor_Service", "long_date = " + _long_date);

            preferences.a(_ord, _long_date, _purchase.b);
          }
          
        }
        
        if (!_notifies.isEmpty()) {
          confirmNotifications(_notifies.toArray(new String[_notifies.size()]));
        }
      }
    } else if ("syronor.buy.pace.CONFIRM_NOTIFICATION".equals(_strAction)) {
      confirmNotifications(intent.getStringArrayExtra("notification_id"));
    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(_strAction)) {
      // A missing response_code extra defaults to RESULT_ERROR, so it is reported as a failure;
      // RESULT_OK is never reported here.
      Consts.Syronor_ResponseCode _states = Consts.Syronor_ResponseCode.fromCode(intent.getIntExtra("response_code", Consts.Syronor_ResponseCode.RESULT_ERROR.ordinal()));
      if (_states != Consts.Syronor_ResponseCode.RESULT_OK) {
        PurchaseController.notifyPurchase(_states);
      }
    }
    
    Log.i("syronorBillingService", "Service");
    // Runs for every action, including unrecognised ones.
    shutdown();
  }
	
	//内部メソッド
  private static String formatTwoDigits(int value) {
		// Pads only values below ten: 7 becomes 07, while 12 stays 12.
		if (value < 10) {
			return "0" + value;
		}
		return Integer.toString(value);
	}
}
