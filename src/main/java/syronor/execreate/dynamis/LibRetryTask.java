/*
 * Runnable that starts the shared dynamis instance. On a negative result with a nonempty
 * fallbackTarget, it copies that into startTarget and starts once more, ignoring exceptions.
 */
package syronor.execreate.dynamis;

final class LibRetryTask implements Runnable
{
	final ndkGameLib lib;

	LibRetryTask(ndkGameLib l) { lib = l; }

	public final void run()
	{
		try
		{
			// 失敗した場合は予備の設定で再実行
			if ( dynamis.instance.start() < 0 )
			{
				if (!dynamis.instance.fallbackTarget.equals(""))
				{
					dynamis.instance.startTarget = dynamis.instance.fallbackTarget;
					dynamis.instance.start();
				}
			}
		}
		catch (Exception e) {}
		return;
	}
}
