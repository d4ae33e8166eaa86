/*
 * A dialog key listener that returns true, consuming the event, for key codes 84 and 4, and false
 * for every other key.
 */
package syronor.execreate.dynamis.inapp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class syronorBillingV3Act$8
	implements DialogInterface.OnKeyListener
{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(84 == keyCode || 4 == keyCode)
		{
			return true; // Do nothing
		}
		return false;
	}


}
