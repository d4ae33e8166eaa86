/*
 * Runs one in-app billing session and hands a response string back to the caller through
 * setResult. onCreate chooses a starting state from stored preferences and starts billing setup.
 * The listener classes then carry control through inventory query, server item list, purchase,
 * verification, consumption and payment registration, while handleResponse and advanceState move
 * the integer state from 0 to 3. While the activity is resumed, the timer calls registerPayment
 * about once a second. finish is called only from exitAct, which first cancels pending work.
 */
package syronor.execreate.dynamis.inapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import syronor.execreate.dynamis.R;
import syronor.execreate.dynamis.dynamis;
import syronor.execreate.dynamis.http.httpres;
import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.Inventory;
import syronor.inappbillingvar3.pac.util.SyronorServerVerifier;

public class syronorBillingV3Act extends FragmentActivity {

	/**
	 * Persisted session values: uid, the item code and time of a saved payment, the purchasing
	 * flag and the unlocked item list.
	 */
	savePreData preData;
	IabHelper mHelper;
	
	/**
	 * The current HTTP task; accessHttpPost and advanceState cancel the previous one before
	 * replacing it, and exitAct and onDestroy cancel it.
	 */
	httpres httpTask;
	SyronorServerVerifier serverVerifier;
	
	// Debug tag, for logging
	static final String TAG = "V3Act";
	/**
	 * Set to this activity in onCreate and passed to the HTTP and verifier tasks.
	 */
	Context context;
	
	/** User ID */
	String uid;
	/**
	 * Item list from the server, null until the first item-list response arrives.
	 */
	SyronorInventory serverInventory=null;
	/**
	 * Local inventory, null until the inventory query succeeds.
	 */
	Inventory inventory=null;
	
	String packageName;
	/**
	 * URL-encoded Build.MODEL, or empty if encoding fails.
	 */
	String deviceModel;
	/** Public key used to check purchase signatures */
	String publicKey;
	/**
	 * Nulled by exitAct and onDestroy; onResume exits with SUSPENSION when it finds it null.
	 */
	public syronorBillingV3Act$timer mTimer;
	ProgressDialog mPrgsDlgShow;
	AlertDialog updateDialog;

	/**
	 * onCreate sets 0 when no uid is stored, 1 when a uid but no item code is stored, and 2 when
	 * both are; exitAct sets 3.
	 */
	int state = 0;
	/** Product ID */
	String itemId;
	
	// Called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener queryInventoryListener = new syronorBillingV3Act$1(this);
	// Called when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new syronorBillingV3Act$2(this);
	/**
	 * Used when a single verified purchase is consumed.
	 */
	IabHelper.OnConsumeFinishedListener consumeListener = new syronorBillingV3Act$3(this);
	/**
	 * Used when the item-list response consumes several purchases at once.
	 */
	IabHelper.OnConsumeMultiFinishedListener consumeMultiListener = new syronorBillingV3Act$4(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        state = 0;
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.billing);
		String dev = ""; 
		packageName = getPackageName();
   		preData=new savePreData(this, packageName);
		try{
			dev=URLEncoder.encode(Build.MODEL,"utf-8");
		}catch(UnsupportedEncodingException _e){
			Log.d("error", "" + _e);
		}
		deviceModel = dev;
		mTimer = new syronorBillingV3Act$timer(this);

		// The starting state depends on what preData holds, so a stored item code makes this
		// session start at 2.
		uid = preData.getUid();
		Log.i(TAG, uid);
		if(uid.equals("") || uid == null ) {
			Log.i(TAG,"Act - uid is empty");
			state = 0;
		} else {
			String prod = preData.getItemCode();
			if (prod.equals("") || prod == null) {
				state = 1;
			} else {
				state = 2;
			}
		}
        
		context=this;
		// An empty value means nothing is to be bought; the query and advanceState then move to
		// state 2 to register owned items.
		itemId = getIntent().getStringExtra("SYRONOR_ITEM_ID");
		
		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			exitAct("No public key");
			e.printStackTrace();
		}
		// The public key comes from the manifest meta-data
		publicKey = info.metaData.getString("android.publickey");
		// The same key is later given to each server verifier built after a purchase.
		mHelper = new IabHelper(this, publicKey);
		mHelper.a();
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new syronorBillingV3Act$5(this));
		Log.i("TAG", "http://android.shop-server.example/app/item/paymentcheck.php?pname="+packageName+"&u_id="+uid);
	}
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

       // Only results that the helper does not handle reach the superclass.
       if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
           super.onActivityResult(requestCode, resultCode, data);
       } else  {
           Log.d(TAG, "onActivityResult handled by IABUtil.");
       }
   }
   
   /*
    * accessHttpPost	Posts item code prod_id bought at timec by user guid to url
    */
   public final void accessHttpPost(final String url,String guid,String prod_id, String timec){
	   Log.i("TAG", "entering accessHttp_post");
		// Cancelling first means the slot holds only the new request.
		if(httpTask != null){
			httpTask.cancelRequest();
			httpTask = null;
		}
		
		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conman.getActiveNetworkInfo();
		// Without a connection the activity ends with NOTACCESS and does not retry.
		if(netInfo != null && netInfo.isConnected()){
			httpTask = new syronorBillingV3Act$7(this, this, url);
			Log.i(TAG,"uid: " + guid);
			Log.i(TAG,"item code: " + prod_id);
			Log.i(TAG,"time: " + timec);
			httpTask.addParam("u_id", guid);
			httpTask.addParam("item_code",prod_id);
			httpTask.addParam("time", timec);
			httpTask.addParam("pname",packageName);

			// The four parameters are added before execute starts the task.
			httpTask.execute("start");
		} else {
			exitAct("NOTACCESS");
		}
   }
   
   /*
    * Handles a server response for the current state
    * STATE : START / INAPP / PAYINFO / END
    */
   public final void handleResponse(String _r) {
	   Log.i(TAG,_r + state);
	   // Example: in state 0 a 32-byte body becomes the uid and moves to state 1; advanceState
	   // below then either starts the purchase or, with an empty itemId, moves to state 2.
	   switch(state) {
	   	case 0:
	   		// Response is GUID
	   		if ( _r.getBytes().length == 32) {
				uid = _r.toString();
				preData.setUid(uid);
				state = 1;
			} else if(_r.equals("") || _r == null){
				exitAct("ACCESSERROR");
			} else {
				exitAct(_r);
			}
	   		break;
	   	case 1:
	   		Log.i(TAG,"INAPP");
	   		break;
	   	case 2:
	   		Log.i(TAG,"PAYINFO");
        	// clearPayment is called only here, on an exact OK body; on any other body the stored
        	// payment is kept.
        	if(_r.equals("OK")){						// Response: SUCCESS!
	        	preData.clearPayment();
        		exitAct("RESULT");
				state = 3;
			} else if(_r.equals("") || _r == null){
				exitAct("ACCESSERROR");
				state = 3;
			} else {
				exitAct(_r);
				state = 3;
			}
	   		break;
	   }
       // Runs after every response; once exitAct has set state 3, it only logs.
       advanceState();
   }
   
   /**
    * Starts the step for the current state: state 0 requests a new uid, state 1 starts the
    * purchase or moves to state 2, and states 2 and 3 only log.
    */
   public final void advanceState() {
	   switch(state) {
	   	case 0:
	   		Log.i(TAG, "next act: START");
	   		String url0 = "https://android.shop-server.example/app/item/getuuid.php?pname="+packageName+"&dev="+deviceModel;
	   		if(httpTask != null){
				httpTask.cancelRequest();
				httpTask = null;
	   		}
	   		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	   		NetworkInfo netInfo = conman.getActiveNetworkInfo();
	   		if(netInfo != null && netInfo.isConnected()){
	   			httpTask = new syronorBillingV3Act$6(this, this, url0);
				httpTask.execute("start");
		   	} else {
		   		errorAct("NOTACCESS");
		   	}	
	   		break;
	   	case 1:
	   		// With an empty itemId and a known uid, no request is started here; only the state
	   		// changes.
	   		if(itemId.equals("") && !uid.equals("")) {
        		state = 2;
        		Log.i(TAG, "next act: PAYINFO");
        	} else {
        		Log.i(TAG, "next act: INAPP");
        		// Set before the purchase starts; the consume and verify success paths and timeOut
        		// clear it again.
        		preData.setPurchasing(true);
        		mHelper.a(this, itemId, purchaseListener);
        	}
	   		break;
	   	case 2:
	   		Log.i(TAG, "next act: PAYINFO");
	   		break;
	   	case 3:
	   		Log.i(TAG, "next act: END");
	   		break;
	   }
   }
   
   /*
    * errorAct => ends the activity with [String _s] as response
    */		
   public final void errorAct(String _s) {
	   exitAct(_s);
   }

	/**
	 * Called by the timer past 30 ticks: NOTPAY when itemId is empty, otherwise TIMEOUT.
	 */
	public final void timeOut(){
		preData.setPurchasing(false);
		if (itemId.equals("")) {
			exitAct("NOTPAY");
		} else {
			exitAct("TIMEOUT");
		}
	}

	/**
	 * Posts the payment stored in preData. With an empty item code it does nothing, which lets the
	 * timer call it every second until a payment has been saved; otherwise it stops the ticks and
	 * sets state 2 before posting.
	 */
	public final void registerPayment() {
		Log.i("TAG", "entering access_info");
		String prod = preData.getItemCode();
		String timec = preData.getPurchaseTime();
		Log.i("TAG","access_info - item code: " + prod);
		if(!prod.equals("")){
			// The timer is cancelled but kept, so onResume can start it again.
			if(mTimer != null){
				mTimer.cancelTick();
			}
			state = 2;
			accessHttpPost("https://android.shop-server.example/app/item/paymentreg.php",uid,prod, timec);
		}	
	}

	/*
	 * exitAct => return [String _s] res string
	 */
	private void exitAct(String _s){
		// Releases pending work before finishing: the HTTP task, both dialogs and the timer.
		// Because mTimer is nulled, a later onResume exits with SUSPENSION.
		if(httpTask != null){
			httpTask.cancelRequest();
			httpTask = null;
		}
		if(mPrgsDlgShow != null){
			mPrgsDlgShow.dismiss();
			mPrgsDlgShow = null;
		}
		if(updateDialog != null){
			updateDialog.dismiss();
			updateDialog = null;
		}
		if(mTimer != null){
			mTimer.cancelTick();
			mTimer = null;
 		}
 		// With state 3, later advanceState calls only log.
 		state = 3;
		// Every outcome returns RESULT_OK; the outcome itself is carried in the RESPONS extra.
		Intent i = new Intent(getApplicationContext(),dynamis.class);
		i.putExtra("RESPONS",_s);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onDestroy() {
	    Log.d(TAG, "On destroy");
	    if (mHelper != null) mHelper.b();
        mHelper = null;
	    super.onDestroy();
	    if(httpTask != null){
	    	httpTask.cancelRequest();
	    	httpTask = null;
	    }
	    if(mPrgsDlgShow != null){
	    	mPrgsDlgShow.dismiss();
	    	mPrgsDlgShow = null;
	    }
	    if(updateDialog != null){
	    	updateDialog.dismiss();
	    	updateDialog = null;
	    }
	    if (mTimer != null) {
	    	mTimer.cancelTick();
	    	mTimer = null;
	    }
		System.gc();
	}
	
	/*
	 * onKeyDown	[int _keyCode] keycode
	 * 				[KeyEvent _event] event
	 */
	/** ダイアログのキーイベントを処理する */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(final int _keyCode, final android.view.KeyEvent _event){
		
		/** ダイアログ表示中はHOMEとBACKキーはきかない。
		  * ここではBACKとHOMEキーのイベントをその場で終了させる。
		  */
		if(KeyEvent.KEYCODE_BACK == _keyCode){
			// The back key returns false; every other key code, including home, returns true.
			return false;
		} else if (KeyEvent.KEYCODE_HOME == _keyCode){
		} else {
			return true;
		}
		return true;
	}

	@Override
	protected void onPause() {
	    Log.i(TAG, "onPause");
	    super.onPause();
	    // Pausing stops the ticks but keeps the timer for onResume.
	    if(mTimer != null){
	    	mTimer.cancelTick();
	    }
	}

	@Override
	protected void onResume() {
	    Log.i(TAG, "onResume");
	    super.onResume();
	    if(mTimer != null){
	    	// A delay of 0 runs the first tick at once, so registerPayment is tried as soon as the
	    	// activity resumes.
	    	mTimer.scheduleTick(0);
	    } else {
	    	exitAct("SUSPENSION");
	    }
	}

	@Override
	protected void onStart() {
	    Log.i(TAG, "onStart");
	    super.onStart();
	}
	
	private static String formatTwoDigits(int n) {
        // Adds a leading zero below 10, so 7 becomes 07 and 12 stays 12.
        return (n < 10) ? ("0" + n) : ("" + n);
    }
	
	// Formats the date/time
    public static String formatDate(long timesec){
    	// The value is read as milliseconds and broken down in the device's default time zone.
    	Calendar aCal = Calendar.getInstance();
           aCal.setTimeInMillis(timesec);
           
           int year = aCal.get(Calendar.YEAR);
           // Calendar months start at 0, so a raw month of 2 prints as 03.
           int month = aCal.get(Calendar.MONTH) + 1;
           int date = aCal.get(Calendar.DATE);
           int hour = aCal.get(Calendar.HOUR_OF_DAY); //時(24時間表示)
           int minute = aCal.get(Calendar.MINUTE); //分
           int second = aCal.get(Calendar.SECOND); //秒
           
           // The result follows year-MM-dd HH:mm:ss in 24-hour time, with the year unpadded.
           String long_date = year + "-" +
           				formatTwoDigits(month) + "-" +
           				formatTwoDigits(date) + " " + 
           				formatTwoDigits(hour) + ":" + 
           				formatTwoDigits(minute) + ":" + 
           				formatTwoDigits(second);
           
           Log.i(TAG, "long_date = " + long_date);
           return long_date;
    }

	/**
	 * Empty static method, called from the dialog click listener.
	 */
	public static void doNothing() {}
}
