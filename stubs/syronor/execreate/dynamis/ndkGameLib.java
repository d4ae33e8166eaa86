// Stand-in for the game's native engine library, which can't be had here (README, "Stand-ins").
package syronor.execreate.dynamis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the game's native engine library, which can't be had here. It holds the memory
 * that the Java side shares with the engine and takes what the canvas hands it each frame; it
 * plays no game and draws nothing.
 */
public class ndkGameLib {

	/** The engine's shared memory; the Java side reads and writes offsets up to 3917. */
	public final ByteBuffer shared_mem = ByteBuffer.allocateDirect(4096).order(ByteOrder.nativeOrder());
	/** 0 for the Japanese build, 1 for the English one. */
	public final int language;
	long suspendTime;

	public ndkGameLib(int language) {
		this.language = language;
	}

	/** When the game was last suspended, in milliseconds. */
	public void setSuspendTime(long time) {
		suspendTime = time;
	}

	/** The game comes back from a suspension. */
	public void resume() {
	}

	/** One frame of the game, on the game thread. */
	public void frame() {
	}

	/** Draws the current frame, on the GL thread. */
	public void draw(GlTextRenderer renderer) {
	}

	/** A key event; the engine takes every key it is handed. */
	public boolean key(int keyCode, int action) {
		return true;
	}
}
