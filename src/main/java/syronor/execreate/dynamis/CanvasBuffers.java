/*
 * Scratch storage for a dynamisCanvas: a 10-int cache and 100 byte-array slots, left null. All
 * counters start at zero.
 */
package syronor.execreate.dynamis;

final class CanvasBuffers
{
	final dynamisCanvas canvas;

	int[]	intCache;
	byte[][] byteCache;

	int		cursor;

	int[] intData;
	String[] stringData;
	int marker;
	int size;
	int capacity;
	int limit;

	CanvasBuffers(dynamisCanvas cv)
	{
		canvas = cv;

		intCache = new int[10];
		byteCache = new byte[100][];

		return;
	}
}
