/*
 * Uncaught-exception handler that only logs the throwable's message; String.valueOf turns a null
 * message into the text "null" instead of throwing.
 */
package syronor.execreate.dynamis;

import android.util.Log;

final class CrashLogHandler implements Thread.UncaughtExceptionHandler {

	final SyronorAuthActivity activity;

	CrashLogHandler(SyronorAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		Log.e("Uncaught Exception", String.valueOf(throwable.getMessage()));
	}
}
