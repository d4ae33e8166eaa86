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
		int cnt;

		canvas = cv;

		// Fixed sizes: 10 ints and 100 byte-array slots, each slot null until filled.
		cnt = 10;
		intCache = new int[cnt];

		cnt = 100;
		byteCache = new byte[cnt][];

		return;
	}
}
