package syronor.execreate.dynamis;

/**
 * A drawing position for GlTextRenderer.drawRegion, and, as the canvas's gameState, the requests
 * that the activity hands the game thread.
 */
final class CanvasState {
	int x;
	int y;

	/** 30 pauses the frames, 10 resumes them; the game thread clears 10 once it has resumed. */
	volatile int pauseMode;
	/** Set by every onResume; the game thread tells the engine and clears it. */
	volatile int resumeMode;
	/** Asks for one more frame to be drawn, even while paused. */
	volatile boolean redrawRequested;
}
