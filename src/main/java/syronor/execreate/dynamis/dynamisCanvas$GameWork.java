package syronor.execreate.dynamis;

class dynamisCanvas$GameWork {

	final dynamisCanvas canvas;

	dynamisCanvas$GameLib gameLibWork;

	int width;
	int height;
	int originX;
	int originY;
	int depth;
	float scale;
	float ratio;

	int index;

	String label;
	long startTime;
	long endTime;
	long elapsed;
	long frameTime;
	long lastTime;
	int mode;

	/**
	 * Each work object creates its own GameLib, bound to the same canvas.
	 */
	dynamisCanvas$GameWork(dynamisCanvas canvas) {
		this.canvas = canvas;
		this.gameLibWork = new dynamisCanvas$GameLib(this.canvas);
	}
}
