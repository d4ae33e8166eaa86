/*
 * Splash screen that calls showDialog(0) on every resume, so onCreateDialog builds the validation
 * dialog from ActivationManager. The back key finishes the activity on key down.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

public class TitleActivity extends Activity{
	// 戻るキーで終了
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				finish();
				return false;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
    	
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored. showDialog keeps the created dialog, so this runs once per id over
		// the activity's life.
		Dialog dialog = jp.syronor.activation.ActivationManager.createValidationDialog(jp.syronor.activation.ActivationManager.getAppContext(), this);
    	return dialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// ダイアログを表示
		showDialog(0);
	}

}
