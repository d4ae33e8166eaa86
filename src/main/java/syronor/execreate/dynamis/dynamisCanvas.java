/*
 * Lays the game's 960x640 area onto the screen, runs the engine from a game thread that the
 * constructor starts, and draws its frames on the GL thread. On each 33 ms pass the game thread
 * reads gameState. pauseMode 30 stops GL drawing and 10 restarts it, and a resumeMode is passed on
 * to the engine. Otherwise the pass runs one engine frame and asks for a render. onDrawFrame skips
 * drawing while suspended, disabled or destroying, or before the surface has built its renderer.
 * The static gameLib must be set before the game thread reaches its first resume or frame, since
 * run calls it unchecked. Movies are built on the UI thread and released on the game thread.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view. It lays the 960x640 game area onto the screen, runs the engine's frames on the
 * game thread and draws them with GlTextRenderer on the GL thread.
 */
public class dynamisCanvas extends GLSurfaceView implements GLSurfaceView.Renderer, Runnable {

	static ndkGameLib gameLib;
	static boolean isEnglish;
	/** Frames the engine waits after a pause before it runs again. */
	static int resumeDelay;

	final dynamis activity;
	final CanvasState gameState = new CanvasState();
	Thread gameThread;
	volatile boolean running;
	volatile boolean stopRequested;
	volatile boolean destroying;
	volatile boolean suspended;
	volatile boolean drawEnabled = true;
	volatile int frameCounter;
	/** Frames until the canvas, hidden by onResume, is shown again. */
	volatile int resumeWait;
	int restoreMode;
	Activity subActivity;
	GlTextRenderer renderTarget;
	volatile VideoSurfaceView video;

	// The screen in pixels, longer side first, and the game area laid onto it
	int viewWidth;
	int viewHeight;
	float scale;
	int scaledViewWidth;
	int scaledHeight;
	/** Nonzero turns the picture 180 degrees; the landscape lock keeps it 0. */
	int rotation;

	/**
	 * The layout is worked out before setRenderer, so the sizes exist before any GL callback.
	 * RENDERMODE_WHEN_DIRTY draws only when the game thread calls requestRender. running is set
	 * before start, or the loop would end at once.
	 */
	public dynamisCanvas(Context context, dynamis activity, int width, int height) {
		super(context);
		this.activity = activity;
		layOut(width, height);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setFocusable(true);
		running = true;
		gameThread = new Thread(this, "game");
		gameThread.start();
	}

	/**
	 * The 960x640 area is scaled to fit the screen; the projection covers the whole screen in game
	 * units. E.g. 1920x1080 gives scale 1.6875 and 1137x640.
	 */
	private void layOut(int width, int height) {
		// Taking the longer side first gives the same layout whether the size arrives in portrait
		// or landscape order.
		viewWidth = Math.max(width, height);
		viewHeight = Math.min(width, height);
		scale = Math.min(viewWidth / 960.0F, viewHeight / 640.0F);
		// An example of a screen with a different shape: 800x480 gives ratios 0.833 and 0.75, so
		// scale 0.75. The result is 1066x640 after truncation, so the wider side gets the spare
		// room.
		scaledViewWidth = (int) (viewWidth / scale);
		scaledHeight = (int) (viewHeight / scale);
	}

	/**
	 * Uses the whole display's size, not the surface size that onSurfaceChanged receives.
	 */
	final void rebuildLayout() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		layOut(metrics.widthPixels, metrics.heightPixels);
	}

	/** Restarts GL drawing after the game thread paused it. */
	final void resumeDrawing() {
		// GLSurfaceView.onResume restarts the GL thread that onPause stopped. suspended is cleared
		// only afterwards, so onDrawFrame keeps skipping until then.
		onResume();
		suspended = false;
	}

	/** Back: to the movie while one plays, else to the engine. */
	final boolean handleKeyDown(KeyEvent event) {
		// Every key except back during a movie goes to the engine through handleKeyUp, with the
		// event's own action, so presses and releases both reach it.
		if (video != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return video.handleBackKey(event);
		}
		return handleKeyUp(event);
	}

	/** Menu: to the engine. */
	final boolean handleKeyUp(KeyEvent event) {
		return gameLib.key(event.getKeyCode(), event.getAction());
	}

	/**
	 * Called by the engine: plays raw video resource resourceId over the game. The game thread
	 * releases it once VideoSurfaceView.finished is set.
	 */
	public final void playMovie(final int resourceId) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				VideoSurfaceView view = new VideoSurfaceView(getContext(), resourceId);
				view.activity = activity;
				view.attach(viewWidth, viewHeight, scale);
				// video is set only after attach, so the game thread never sees a half-built view.
				video = view;
			}
		});
	}

	/** The game thread: about 30 frames a second until stopRequested. */
	@Override
	public void run() {
		while (running) {
			// Stop is checked before pause, so a stop request ends the loop even while paused.
			if (stopRequested) {
				running = false;
				stopRequested = false;
				break;
			}
			if (gameState.pauseMode == 30) {
				// suspended makes onPause run only on the first paused pass. While paused, no
				// engine frame runs and no movie is released.
				if (!suspended) {
					suspended = true;
					onPause();
				}
			} else {
				if (gameState.pauseMode == 10) {
					if (suspended) {
						resumeDrawing();
					}
					// Clearing pauseMode makes the restart happen once. A 10 that arrives while
					// not suspended is just cleared.
					gameState.pauseMode = 0;
				}
				if (gameState.resumeMode != 0) {
					gameState.resumeMode = 0;
					gameLib.resume();
				}
				// Each pass with a delay skips one engine frame, so a delay of 3 holds the engine
				// for about 100 ms.
				if (resumeDelay > 0) {
					resumeDelay--;
				} else {
					gameLib.frame();
					frameCounter++;
					requestRender();
				}
				// The pre-decrement reaches 0 on one pass only, so the canvas is shown once. The
				// change is posted because views are changed on the UI thread.
				if (resumeWait > 0 && --resumeWait == 0) {
					activity.handler.post(new Runnable() {
						@Override
						public void run() {
							setVisibility(VISIBLE);
						}
					});
				}
				// video is read once into a local because the UI thread may set it. It is cleared
				// before release, so a later pass cannot release the same movie again.
				VideoSurfaceView movie = video;
				if (movie != null && VideoSurfaceView.finished != 0 && movie.busy == 0) {
					video = null;
					movie.release();
				}
			}
			// This is checked outside the pause branch, so a request is taken and cleared even
			// while paused.
			if (gameState.redrawRequested) {
				gameState.redrawRequested = false;
				requestRender();
			}
			try {
				// The frame's own work adds to the 33 ms, so a pass takes at least that long,
				// about 30 a second. An interrupt only cuts one wait short.
				Thread.sleep(33L);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The renderer is rebuilt on each new GL surface, and onDrawFrame skips drawing until one
		// exists.
		renderTarget = new GlTextRenderer(this, gl, new Paint());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		layOut(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GlTextRenderer renderer = renderTarget;
		if (suspended || !drawEnabled || destroying || renderer == null) {
			return;
		}
		// The renderer gets the screen in pixels. Glyphs queued while the engine draws are flushed
		// after the engine's own drawing.
		renderer.beginFrame(viewWidth, viewHeight);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gameLib.draw(renderer);
		renderer.drawQueuedGlyphs();
	}

	static class GameLib {

		int unitCount;
		int baseTime;

		int level;
		byte[] bufA = new byte[1024];

		String[] labels = new String[2];

		String title;

		int[] posX;
		int[] posY;

		byte[] pathBuffer;
		byte[] scriptData;
		byte[] mapData;
		byte[] attrData;

		byte[] tileMap;
		byte[] workBuffer;
		byte[] readBuffer;

		byte statusByte;

		short[] partX;
		short[] partY;

		short[] all_idx;
		short[] all_ptn;

		byte modeFlag;

		int[] accX;
		int[] accY;
		byte[] colorIndex;
		short[] shapeFlags;

		int[] velX;
		int[] velY;
		int[] anchorX;
		int[] anchorY;

		int spawnCount;

		int frameCount;

		byte[] inputBuf = new byte[2];
		byte[] outBuf = new byte[2];

		long[] longs = new long[6];

		CanvasCursor cursor;

		byte[] spriteData;
		byte[] pathData;
		byte[] pathMask;

		int[] stageOffsets;
		int[] stageTimes;
		int[] stageCounts;
		int[] stageFlags;

		int curStage;
		int[] tableA;
		int[] tableB;
		int[] tableC;

		byte dirFlag;
		byte[] dirBuffer;

		int score;
		int[] indexTable;
		short[] shortTable;
		byte[] byteTable;

		byte flagA;
		byte flagB;
		byte flagC;
		boolean paused;
		boolean finished;
		boolean visible;

		int cooldown;
		int combo;
		int msgIndex;
		int soundId;
		byte[] scratch = new byte[3700];
		boolean[] flagsA = new boolean[31];
		boolean[] flagsB = new boolean[12];
		boolean[] flagsC = new boolean[10];
		boolean[] flagsD = new boolean[7];
		int[] intsA = new int[700];
		short[] shortsA = new short[700];
		short[] shortsB = new short[700];
		short[] shortsC = new short[700];
		short[] shortsD = new short[700];
		byte[] bytesA = new byte[700];
		byte[] bytesB = new byte[700];
		short[] shortsE = new short[700];
		int[] intsB = new int[700];
		int[] intsC = new int[14];
		String[] texts = new String[5];
		int mode;
		short[] shapeIds;
		short[] widths;

		int pendingCount;

		int selectedIndex;

		int[] hpValues;
		int[] atkValues;
		int[] defValues;
		int[] spdValues;

		short bossIndex;

		int[] unitIds;

		int[] dropTable;

		int enemyCount;

		int[] groupA;
		int[] groupB;

		short[] frameTable;
		short[] soundTable;
		short[] effectTable;

		int actionCount;
		int retryFlag;

		short spriteId;

		int target;
		int phase;
		int pointer;
		int hitCount;
		int xOffset;
		int yOffset;
		long seedTime;
		int weight;
		int rank;
		int pivot;
		int slot;
		int subState;

		CanvasHolder[] holders = new CanvasHolder[10];
		int subIndex;

		int waitTicks;
		int subCount;

		int stepCount;
		int lastStep;

		int sliceStart;
		int sliceEnd;
		long timeStamp;
		long timeMark;

		final dynamisCanvas canvas;
		long deadline;
		long lastTime;
		long waitUntil;

		CanvasWrapper[] wrappers = new CanvasWrapper[1];
		long startTime;
		long elapsedMs;
		long frameMs;
		int hue;
		int red;
		int green;
		int blue;

		int opacity;
		int seed;
		int menuState;
		int mapWidth;
		int mapHeight;
		int turnCount;
		int bonus;

		/**
		 * The cursor is bound to the same canvas as this GameLib.
		 */
		GameLib(dynamisCanvas canvas) {
			this.canvas = canvas;
			this.cursor = new CanvasCursor(canvas);
		}

		static void noOp() {}

		final void initUnits() {
			// Fills all ten holders, each bound to the same canvas.
			for (int i = 0; i < 10; ++i)
				this.holders[i] = new CanvasHolder(this.canvas);

		}

		final void initVersus() {
			// The loop runs exactly once and fills the single wrapper slot.
			for (int index = 0; index <= 0; index++)
				this.wrappers[0] = new CanvasWrapper(this.canvas);
		}
	}

	static class GameWork {

		final dynamisCanvas canvas;

		GameLib gameLibWork;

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

		GameWork(dynamisCanvas canvas) {
			this.canvas = canvas;
			// Each GameWork builds its own GameLib on the same canvas.
			this.gameLibWork = new GameLib(this.canvas);
		}
	}
}
