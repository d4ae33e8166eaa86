package jp.syronor.activation;

import android.util.Log;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

	final SyronorStartActivity activity;

	CrashHandler(SyronorStartActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only logs the message, as CrashLogHandler does for the authentication activity.
	 */
	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		Log.e("Uncaught Exception", String.valueOf(throwable.getMessage()));
	}
}
