/*
 * Runnable that calls initialize() on the shared dynamis instance and discards any exception.
 */
package syronor.execreate.dynamis;

final class LibInitTask implements Runnable
{
	final ndkGameLib lib;

	LibInitTask(ndkGameLib l) { lib = l; }

	public final void run()
	{
		try { dynamis.instance.initialize(); }
		catch (Exception e) {}
		return;
	}
}
