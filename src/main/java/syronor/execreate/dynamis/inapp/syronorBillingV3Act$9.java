/*
 * A dialog click listener; doNothing is static, so the call does not depend on the activity field.
 */
package syronor.execreate.dynamis.inapp;

import android.content.DialogInterface;

class syronorBillingV3Act$9
	implements android.content.DialogInterface.OnClickListener
{
	syronorBillingV3Act activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.doNothing();
	}
}
