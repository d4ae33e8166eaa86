/*
 * onStart installs CrashLogHandler as the default uncaught-exception handler and initializes the
 * ActivationManager singleton in Android mode. It then schedules AuthTimerTask to run one second
 * later. The timer is cancelled when the back key goes down, on pause and on destroy. Back and
 * pause also finish the activity, so leaving before that second passes cancels the scheduled task.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.Timer;

public class SyronorAuthActivity extends Activity
{
	//インスタンス
	final SyronorAuthActivity self = this;
	jp.syronor.activation.ActivationManager activationManager;
	
	//アクティビティ起動時猶予ウェイト時間調整用
	private Timer timer;
	
	//戻るキーでタイマーを止めて終了
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if ( timer != null ) timer.cancel();
				finish();
				return false;
			}
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {

		if ( timer != null ) timer.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		if ( timer != null ) timer.cancel();
		
		finish();
		super.onPause();
	}

	
	@Override
	public void onStart()
	{
		super.onStart();

		// 例外ハンドラの登録
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));

		//アクティべーションマネージャ生成
		activationManager = jp.syronor.activation.ActivationManager.getInstance();

		activationManager.init(self, jp.syronor.activation.ActivationMode.Android);

		// 1秒後にタスク実行
		timer = new Timer();
		timer.schedule(new AuthTimerTask(self) , 1000);
    }
}
