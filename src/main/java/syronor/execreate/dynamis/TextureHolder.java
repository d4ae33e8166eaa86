/*
 * Holds a GL texture name for a dynamisCanvas, with its size and padded size. deleteTexture frees
 * textureId through the GL10 given at construction.
 */
package syronor.execreate.dynamis;

import javax.microedition.khronos.opengles.GL10;

public final class TextureHolder
{
	final dynamisCanvas canvas;
	GL10	gl;

	int textureId;
	int texWidth;
	int texHeight;
	int	paddedWidth;
	int paddedHeight;

	public TextureHolder(dynamisCanvas cv, GL10 g)
	{
		canvas = cv;
		gl = g;
		return;
	}

	public final void deleteTexture()
	{
		int[] id = new int[1];
		id[0] = textureId;
		gl.glDeleteTextures(1, id, 0);
		return;
	}
}
