/*
 * Runs the dynamis activity with its canvas and game thread under Robolectric and checks the
 * lifecycle, key routing, movies played over the canvas and the GL text renderer. GL goes to a
 * recording proxy instead of a device, so renderer tests assert on the text of recorded calls such
 * as glDrawArrays(4,0,12). Frame progress is measured by reading the canvas frame counter before
 * and after a sleep. Each test sets up a fresh activity, and close tears it down unless the test
 * already destroyed it.
 */
package syronor.execreate.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The game screen: dynamis with its canvas, the movie over it and the GL text renderer. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	private ActivityController<dynamis> game;
	private final List<String> glCalls = new ArrayList<String>();

	@Before
	public void open() {
		game = Robolectric.buildActivity(dynamis.class).setup();
	}

	@After
	public void close() {
		// englishGameLivesThroughItsLifecycle destroys the activity itself, which leaves
		// dynamis.canvas null; this check keeps it from being destroyed twice.
		if (dynamis.canvas != null) {
			game.pause().stop().destroy();
		}
	}

	/** A GL10 as a device hands it to the renderer: it records the calls and names textures. */
	private GL10 recordingGl() {
		// Each call is recorded as name(args). Numbers and booleans are printed as they are and
		// every other argument as *, so floats appear like 0.0 and buffers as *.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName()).append('(');
			for (int i = 0; args != null && i < args.length; i++) {
				call.append(i > 0 ? "," : "").append(args[i] instanceof Number || args[i] instanceof Boolean ? args[i] : "*");
			}
			glCalls.add(call.append(')').toString());
			// A texture name is the call count when glGenTextures is recorded, so each texture
			// gets a distinct nonzero id; if glGenTextures is the fifth call, the id is 5.
			if (method.getName().equals("glGenTextures")) {
				((int[]) args[1])[(Integer) args[2]] = glCalls.size();
			}
			return null;
		});
	}

	/**
	 * The game thread adds one to frameCounter per engine frame and sleeps 33 ms a loop, so 300 ms
	 * of running gives up to about nine frames, and a suspended canvas gives zero.
	 */
	private int framesIn(long millis) throws InterruptedException {
		int before = dynamis.canvas.frameCounter;
		Thread.sleep(millis);
		return dynamis.canvas.frameCounter - before;
	}

	@Test
	public void englishGameLivesThroughItsLifecycle() throws InterruptedException {
		dynamisCanvas canvas = dynamis.canvas;
		assertTrue(dynamisCanvas.isEnglish);
		assertEquals(1, dynamisCanvas.gameLib.language);
		assertTrue(canvas.running);
		assertTrue(framesIn(300) > 0);

		game.pause();
		// suspended is set by the game thread when it sees the pause request, not by pause itself,
		// hence the wait.
		Waits.until(() -> canvas.suspended);
		game.stop();
		// Stopping sets byte 3912 of the engine's shared memory to 1, and restarting clears it
		// again.
		assertEquals(1, dynamisCanvas.gameLib.shared_mem.get(3912));
		assertEquals(0, framesIn(300));

		game.restart();
		assertEquals(0, dynamisCanvas.gameLib.shared_mem.get(3912));
		game.resume();
		// suspended is already false straight after resume, without waiting for the game thread.
		assertFalse(canvas.suspended);
		// resume hides the canvas, and the game thread shows it again once resumeWait counts down
		// to 0, so both are awaited before frames are counted.
		Waits.until(() -> canvas.getVisibility() == View.VISIBLE && canvas.resumeWait == 0);
		assertTrue(framesIn(300) > 0);

		long start = System.currentTimeMillis();
		game.pause().stop().destroy();
		// Teardown must end the game thread within 5 s; destroy clears the static canvas and stops
		// its loop.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertNull(dynamis.canvas);
		assertFalse(canvas.running);
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseBuildRunsTheJapaneseEngine() {
		assertFalse(dynamisCanvas.isEnglish);
		assertEquals(0, dynamisCanvas.gameLib.language);
	}

	@Test
	public void keysGoToTheCanvasAndVolumeIsSwallowed() {
		dynamis activity = game.get();
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP}) {
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		assertFalse(activity.isFinishing());

		// Once the int at offset 1152 of shared memory is 1, volume down is no longer consumed and
		// dispatch reports it unhandled.
		dynamisCanvas.gameLib.shared_mem.putInt(1152, 1);
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	/** Starts raw video resource id as the engine does and brings it to the screen. */
	private VideoSurfaceView startMovie(int id) {
		// Registers a 1000 ms media entry for the resource URI of the id so the shadow player can
		// prepare it; completion then comes 1000 ms after start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game.get(), Uri.parse("android.resource://" + game.get().getPackageName() + "/" + id)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		dynamis.canvas.playMovie(id);
		// playMovie creates the view in a post to the activity handler, so video is set only after
		// that post runs.
		Waits.until(() -> dynamis.canvas.video != null);
		VideoSurfaceView video = dynamis.canvas.video;
		// Attaching the movie hides the canvas and turns off GL drawing.
		assertEquals(View.INVISIBLE, dynamis.canvas.getVisibility());
		assertFalse(dynamis.canvas.drawEnabled);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		// The fake holder creates no surface by itself, so surfaceCreated is called by hand. The
		// callbacks are copied first because a callback may change the list while it is walked.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// onPrepared is called directly and must start playback.
		video.onPrepared(video.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(video.mediaPlayer).getState());
		return video;
	}

	private void assertCanvasBack(VideoSurfaceView video) {
		// The game thread releases the movie only when VideoSurfaceView.finished is set and busy
		// is 0. release also clears the container and the player.
		Waits.until(() -> dynamis.canvas.video == null && dynamis.canvas.drawEnabled);
		assertEquals(View.VISIBLE, dynamis.canvas.getVisibility());
		assertNull(video.container);
		assertNull(video.mediaPlayer);
	}

	@Test
	public void movieEndsOnCompletionOrDoubleTap() {
		VideoSurfaceView video = startMovie(7);
		// Idling 1100 ms passes the 1000 ms duration, so the player completes and finished becomes
		// 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, VideoSurfaceView.finished);
		assertCanvasBack(video);

		video = startMovie(8);
		long now = SystemClock.uptimeMillis();
		// One double tap ends the movie early, just as completion does.
		video.onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertCanvasBack(video);
	}

	@Test
	public void backDuringMovieAsksBeforeQuitting() {
		VideoSurfaceView video = startMovie(9);
		dynamis activity = game.get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// handleKeyDown sends back to VideoSurfaceView.handleBackKey while a movie plays, which
		// pauses playback and asks before quitting.
		assertEquals("終了しますか？", shadowOf(ask).getMessage().toString());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(video.mediaPlayer).getState());

		// The negative answer restarts the player and keeps the activity; the positive answer
		// below finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Waits.until(() -> shadowOf(video.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(activity::isFinishing);
	}

	private GlTextRenderer renderer() {
		// Calls onSurfaceCreated with the recording GL on the test thread, so a GlTextRenderer
		// exists without a GL thread.
		dynamis.canvas.onSurfaceCreated(recordingGl(), null);
		return dynamis.canvas.renderTarget;
	}

	@Test
	public void rendererDrawsFrameTextRectsAndTextures() throws Exception {
		GlTextRenderer renderer = renderer();
		dynamisCanvas canvas = dynamis.canvas;
		glCalls.clear();
		canvas.onDrawFrame(renderer.gl);
		// beginFrame sets the viewport to the whole screen in pixels. The projection runs from 0
		// to scaledViewWidth across and from -scaledHeight to 0 down.
		assertTrue(glCalls.contains("glViewport(0,0," + canvas.viewWidth + "," + canvas.viewHeight + ")"));
		assertTrue(glCalls.contains("glOrthof(0.0," + (float) canvas.scaledViewWidth + "," + (float) -canvas.scaledHeight + ",0.0,1.0,-1.0)"));

		renderer.drawText("Hi", 10, 20);
		// Each character queues one glyph, and queued glyphs are drawn as GL_TRIANGLES (mode 4)
		// with six vertices each: 2 × 6 = 12.
		assertEquals(2, renderer.queuedGlyphCount);
		assertTrue(renderer.atlasDirty);
		glCalls.clear();
		renderer.drawQueuedGlyphs();
		assertTrue(glCalls.contains("glDrawArrays(4,0,12)"));
		assertEquals(0, renderer.queuedGlyphCount);

		glCalls.clear();
		renderer.setColor(Color.RED);
		renderer.drawRect(0, 0, 5, 5);
		// A rectangle is one GL_TRIANGLE_STRIP (mode 5) of 4 vertices.
		assertTrue(glCalls.contains("glDrawArrays(5,0,4)"));

		BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		TextureHolder texture = renderer.loadTexture(png.toByteArray(), png.size());
		assertNotNull(texture);
		// Texture sizes are padded to powers of two, here 100 to 128 and 20 to 32.
		assertEquals(128, texture.paddedWidth);
		assertEquals(32, texture.paddedHeight);
		glCalls.clear();
		CanvasState at = new CanvasState();
		at.x = 50;
		at.y = 60;
		renderer.drawRegion(texture, at, new int[] {-1}, 100, 100, 0, 0x10 | 0x20, (byte) 0);
		// 3042 is GL_BLEND and 3553 is GL_TEXTURE_2D, so the region's texture must be bound right
		// after blending is enabled.
		assertEquals("glBindTexture(3553," + texture.textureId + ")", glCalls.get(glCalls.indexOf("glEnable(3042)") + 1));
		assertTrue(glCalls.contains("glDrawArrays(5,0,4)"));
	}

	@Test
	public void atlasReusesGlyphsAndStartsAgainWhenFull() {
		GlTextRenderer renderer = renderer();
		renderer.drawText("aaa", 0, 0);
		// The atlas stores 'a' once, while each of the three occurrences is queued.
		assertEquals(1, renderer.glyphCount);
		assertEquals(3, renderer.queuedGlyphCount);

		StringBuilder text = new StringBuilder();
		for (char c = 0x4e00; c < 0x4e00 + 200; c++) {
			text.append(c);
		}
		glCalls.clear();
		renderer.drawText(text.toString(), 0, 0);
		// The 200th new glyph finds the atlas full: the 202 queued glyphs are drawn, 32 at a time
		assertTrue(glCalls.contains("glDrawArrays(4,0,192)"));
		// Before the flush the atlas held 'a' and 199 new glyphs, 200 in all. After the restart it
		// holds only the glyph that did not fit, which is also the one entry left in the queue.
		assertEquals(1, renderer.glyphCount);
		assertEquals(1, renderer.queuedGlyphCount);

		// Cached glyphs fill the queue as well: the full queue is drawn before the 1001st entry
		renderer.drawText(new String(new char[1000]).replace('\0', 'a'), 0, 0);
		// The one entry left plus 999 'a's fills the queue at 1000, so the last 'a' flushes it and
		// is left queued alone.
		assertEquals(1, renderer.queuedGlyphCount);
	}

	@Test
	public void spritesFlushEveryThirtyTwoQuads() {
		GlTextRenderer renderer = renderer();
		renderer.beginTextured(renderer.atlasTexture);
		glCalls.clear();
		for (int i = 0; i < 33; i++) {
			// Sprites batch like glyphs: the 33rd call flushes the first 32 as 192 triangle
			// vertices and then starts a new batch with itself.
			renderer.queueSprite(renderer.atlasTexture, i, 0, 0, 0, 8);
		}
		assertTrue(glCalls.contains("glDrawArrays(4,0,192)"));
		assertEquals(1, renderer.quadCount);
	}
}
