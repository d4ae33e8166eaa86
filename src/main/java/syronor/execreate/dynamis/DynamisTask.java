package syronor.execreate.dynamis;

/**
 * Posted by loadProducts so that the item list is requested on the UI thread.
 */
final class DynamisTask implements Runnable {

	final dynamis activity;

	DynamisTask(dynamis activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		dynamis.loader.loadItemList();
	}
}
