package syronor.execreate.dynamis;

/**
 * Holds a path key, a name value and a counter starting at zero.
 */
final class TextureEntry
{
	final dynamisCanvas	canvas;

	String				key;
	String				value;
	int					count;

	/**
	 * コンストラクタ
	 * @param cv
	 * @param path
	 * @param name
	 */
	TextureEntry(dynamisCanvas cv, String path, String name)
	{
		canvas	= cv;
		key		= path;
		value	= name;

		count	= 0;

		return;
	}
}
