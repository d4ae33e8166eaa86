/*
 * List-item click handler that stores the clicked position as spcAlertDialog's static selection.
 * It then resets initialized to 0 and retries to 3 and finishes the shared instance.
 */
package syronor.execreate.dynamis;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectListener implements AdapterView.OnItemClickListener
{
	final spcAlertDialog dialog;

	ItemSelectListener(spcAlertDialog d)
	{
		dialog = d;
		return;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		spcAlertDialog.selection = position;

		spcAlertDialog.initialized = 0;
		spcAlertDialog.retries = 3;
		spcAlertDialog.instance.finish();

		return;
	}
}
