/*
 * Cancel button handler that records selection -2 in spcAlertDialog's static state and dismisses
 * the clicked dialog. It then resets initialized to 0 and retries to 3 and finishes the shared
 * instance.
 */
package syronor.execreate.dynamis;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener
{
	final spcAlertDialog dialog;

	CancelOnClickListener(spcAlertDialog d)
	{
		dialog = d;
		return;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		spcAlertDialog.selection = -2;
		dialog.dismiss();

		spcAlertDialog.initialized = 0;
		spcAlertDialog.retries = 3;
		spcAlertDialog.instance.finish();

		return;
	}
}
