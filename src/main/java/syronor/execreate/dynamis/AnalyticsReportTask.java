/*
 * Runnable that sends the canvas state's current page name to AnalyticsReporter; it swallows any
 * exception, so a failed report never escapes run().
 */
package syronor.execreate.dynamis;

final class AnalyticsReportTask implements Runnable
{
	final ndkGameLib lib;

	AnalyticsReportTask(ndkGameLib l) { lib = l; }

	public final void run()
	{
		try
		{
			String page = lib.canvas.state.getPageName();
			jp.syronor.analytics.AnalyticsReporter.report(dynamis.instance.context, "YOUR_AD_ID", page);
		}
		catch (Exception e) {}
		return;
	}
}
