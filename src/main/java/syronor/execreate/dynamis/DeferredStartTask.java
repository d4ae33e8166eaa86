package syronor.execreate.dynamis;

final class DeferredStartTask implements Runnable {

	final dynamis activity;

	DeferredStartTask(dynamis activity) {
		this.activity = activity;
	}

	/**
	 * Starts the purchase for the current dialogMode, then sets actionDone to 1.
	 */
	@Override
	public final void run() {
		this.activity.buyItem(dynamis.dialogMode);
		dynamis.actionDone = 1;
	}
}
