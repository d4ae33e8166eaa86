package syronor.execreate.dynamis;

/**
 * Per-canvas game state. Arrays with a fixed size are allocated here. The other arrays and objects
 * stay null until something else assigns them.
 */
class dynamisCanvas$GameLib {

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

	/**
	 * Set once in the constructor. The cursor, every holder and the wrapper are all built against
	 * this same canvas.
	 */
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
	 * Only the cursor is created here. Holders and wrappers stay null until initUnits and
	 * initVersus run.
	 */
	dynamisCanvas$GameLib(dynamisCanvas canvas) {
		this.canvas = canvas;
		this.cursor = new CanvasCursor(canvas);
	}

	static void noOp() {}

	/**
	 * Fills all ten holder slots with new instances and replaces any existing ones. The bound 10
	 * must match the length of holders.
	 */
	final void initUnits() {
		for (int i = 0; i < 10; ++i)
			this.holders[i] = new CanvasHolder(this.canvas);

	}

	/**
	 * The loop body runs exactly once and writes slot 0, the only slot in wrappers.
	 */
	final void initVersus() {
		for (int index = 0; index <= 0; index++)
			this.wrappers[0] = new CanvasWrapper(this.canvas);
	}
}
