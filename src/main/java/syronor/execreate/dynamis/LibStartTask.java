/*
 * Runnable that calls start() on the shared dynamis instance and ignores both its result and any
 * exception.
 */
package syronor.execreate.dynamis;

final class LibStartTask implements Runnable
{
	final ndkGameLib lib;

	LibStartTask(ndkGameLib l) { lib = l; }

	public final void run()
	{
		try { dynamis.instance.start(); }
		catch (Exception e) {}
		return;
	}
}
