/*
 * Index and length pair tied to a dynamisCanvas; both start at zero.
 */
package syronor.execreate.dynamis;

final class CanvasCursor
{
	final dynamisCanvas canvas;

	int index;
	int length;

	/**
	 * コンストラクタ
	 */
	CanvasCursor(dynamisCanvas cv)
	{
		canvas	= cv;
		return;
	}
}
