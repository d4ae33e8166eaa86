/*
 * Launch activity that reads manifest meta-data to pick a market authorization mode and
 * initializes the shared MarketManager with it. Once the manager reports ready, it collects
 * package and version details before handing off to the main activity. If those details are read,
 * LaunchTask runs on the UI thread. Otherwise the class named by the PlayMainActivity meta-data is
 * loaded by reflection and started directly. Both the back key and onPause finish the activity.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/** 起動用Activity */
public class SyronorStartActivity extends Activity {

	/**
	 * Refers to this activity and is passed as the Context to MarketManager and to the
	 * direct-launch Intent.
	 */
	final SyronorStartActivity selfActivity = this;

  private MarketManager marketManager;

  /**
   * Set to true only when the market manager reports ready in onStart.
   */
  private boolean authorized;

  // 起動処理の段階
  int launchStage;
  /**
   * Holds the package name, with the multi_package_identifier meta-data value appended when that
   * entry is present.
   */
  String packageId;
  String versionName;
  int versionCode;
  String osVersion;
  Activity currentActivity;


	/**
	 * Fully qualified class name read from the PlayMainActivity meta-data; it stays empty until
	 * onStart reads it.
	 */
	String playMainActivityName = "";
	/** バックキーを使用して、ゲームを終了する */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		boolean returnVal = true;

		// On back key down the activity finishes and false is returned; on back key up true is
		// returned without passing the event on. Other keys use the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				returnVal = false;
			}
		}else{

			returnVal = super.dispatchKeyEvent(event);
		}

		return returnVal;
	}

	@Override
	protected void onPause() {
		// Because this finishes on pause, leaving this screen for any reason, including starting
		// the next activity, ends it.
		finish();
		super.onPause();
	}

  @Override
  public void onStart() {
    super.onStart();

    // Installed again on each onStart and applies to all threads of the process.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    Log.d("Activation","SyronorStartActivity");
    currentActivity = this;
    try {

        Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;

        // If the application has no meta-data, meta is null and the exception reaches the outer
        // catch, which finishes the activity.
        playMainActivityName = meta.getString("PlayMainActivity");

        String authCode = meta.getString("authCode");

        MarketCode marketCode = null;
        // A missing authCode also ends in the outer catch. An unrecognized value leaves marketCode
        // null, so nothing further happens and the activity stays open.
        if (authCode.equals("Android")){
          marketCode = MarketCode.Android;
          Log.d("marketCode","Market.Android");
        }else if(authCode.equals("Syronor")){
          marketCode = MarketCode.Syronor;
          Log.d("marketCode","Market.Syronor");
        }else if(authCode.equals("Auto")){
          marketCode = MarketCode.Auto;
          Log.d("marketCode","Market.Auto");
        }else if(authCode.equals("Disabled")){
          marketCode = MarketCode.Disabled;
          Log.d("marketCode","Market.Disabled");
        }else if(authCode.equals("Both")){
          marketCode = MarketCode.Both;
          Log.d("marketCode","Market.Both");
        }else if(authCode.equals("Yahoo")){
          marketCode = MarketCode.Yahoo;
          Log.d("marketCode","Market.Yahoo");
        }else if(authCode.equals("Tstore")){
          marketCode = MarketCode.Tstore;
          Log.d("marketCode","Market.Tstore");
        }

        if(marketCode != null){
          marketManager = MarketManager.getInstance();
          marketManager.init(selfActivity,marketCode);

          // When the manager is not ready, launching is left to fallback() and does not continue
          // here.
          if(!marketManager.isReady()) {
            marketManager.fallback();
          }
          else {

            authorized = true;
            // 認証が終わっていた場合はそのまま起動をする。
            launchStage = 0;

            if( launchStage == 0 ) {
              launchStage = 1;
              PackageManager packageManager= getPackageManager();
              packageId= currentActivity.getPackageName();

              // 情報の取得に失敗した場合は直接メインActivityを起動する
              boolean flag= true;
              try {
                boolean nameNotFound= false;
                try {
                  // A NameNotFoundException here only marks the info lookup as failed instead of
                  // aborting the launch.
                  Bundle bundle= currentActivity.getPackageManager().getApplicationInfo( currentActivity.getPackageName(), PackageManager.GET_META_DATA ).metaData;
                  String identifier= bundle.getString("multi_package_identifier");
                  if( identifier != null ) {
                    packageId= currentActivity.getPackageName() + identifier;
                  }
                }
                catch( PackageManager.NameNotFoundException e ) {
                  // パッケージが存在しないのは有りない
                  nameNotFound= true;
                }

                PackageInfo packageInfo= packageManager.getPackageInfo( getPackageName(), 0 );
                versionName= packageInfo.versionName;
                versionCode= packageInfo.versionCode;
                osVersion= Build.VERSION.RELEASE;
                // flag ends up false only when both lookups succeed; any exception before this
                // line keeps it true.
                flag= nameNotFound;
              }
              catch( Exception e ) {
                // flag は true のまま
              }

              if( !flag ) {
                runOnUiThread( new LaunchTask(SyronorStartActivity.this) );
              }
              else {
                // This path skips LaunchTask and starts the main activity by class name. Passing
                // false to forName defers the class's static initialization.
                launchStage = 2;
                
                try {
                  Class<?> playMainActivityClass = Class.forName(SyronorStartActivity.this.playMainActivityName, false, currentActivity.getClassLoader());
                  startActivity( new Intent( selfActivity, playMainActivityClass ) );
                } catch (Exception e) {
                  // An unknown class name or a failed launch closes this activity.
                  e.printStackTrace();
                  currentActivity.finish();
                }
              }
            }
          }
        }
    } catch (Exception e) {
      e.printStackTrace();
      currentActivity.finish();
    }
}
}
