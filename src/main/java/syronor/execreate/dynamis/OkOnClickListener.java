/*
 * OK-button handler that dismisses the dialog, records selection 0, and sets pending to 1 when
 * buttonType is 1. It then sets buttonType to -2, resets initialized and retries, and finishes the
 * shared instance.
 */
package syronor.execreate.dynamis;

import android.content.DialogInterface;

final class OkOnClickListener implements DialogInterface.OnClickListener
{
	final spcAlertDialog dialog;

	OkOnClickListener(spcAlertDialog d)
	{
		dialog = d;
		return;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		spcAlertDialog.selection = 0;

		switch (spcAlertDialog.buttonType)
		{
			case 1 :
				spcAlertDialog.pending = 1;
				break;
		}

		spcAlertDialog.buttonType = -2;

		spcAlertDialog.initialized = 0;
		spcAlertDialog.retries = 3;
		spcAlertDialog.instance.finish();

		return;
	}
}
