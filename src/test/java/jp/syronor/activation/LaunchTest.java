/*
 * Drives the launch path under Robolectric through the launcher, LaunchTask, the authentication
 * activity and the validation screen, checking which activity each step starts. The tests expect
 * the licence server to refuse here, so every launch ends at TitleActivity and authentication
 * stays unset. Starts arrive asynchronously and are read through nextStarted, which waits for one
 * and removes it, so a test reads starts in the order they happen. The process-wide
 * uncaught-exception handler is replaced by the activities under test and is restored after each
 * test.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import syronor.execreate.dynamis.SyronorAuthActivity;
import syronor.execreate.dynamis.TitleActivity;
import syronor.execreate.dynamis.Waits;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Read when the test object is built, before any activity runs, so restoreHandler can put back
	 * the handler that the launch activities replace.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	/**
	 * startAuthentication asks the server on its own thread and starts the next activity from a
	 * post to the main looper, so the helper must wait. peekNextStartedActivity leaves the intent
	 * queued, and getNextStartedActivity then removes it so the next call sees the following
	 * start.
	 */
	private static Intent nextStarted(Activity activity) {
		Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherEndsAtValidationScreen() {
		SyronorStartActivity launcher = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
		// The launcher reaches TitleActivity only through ActivationManager's refusal branch.
		Intent next = nextStarted(launcher);
		assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());

		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, next).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The licence of this app could not be confirmed.", shadowOf(dialog).getMessage().toString());
		// The positive button from createValidationDialog calls finish on the title activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(title::isFinishing);
	}

	@Test
	public void everyMarketCodeGoesThroughTheLicenceServer() {
		for (String code : new String[] {"Disabled", "Auto", "Syronor", "Both", "Yahoo", "Tstore"}) {
			// Rewrites authCode in the installed package info before each launch.
			// MarketManager.init ignores the code, so every code must give the same outcome.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
					.applicationInfo.metaData.putString("authCode", code);
			SyronorStartActivity launcher = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
			assertEquals(code, TitleActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
			// The refusal branch never writes the "authenticated" preference, so isAuthenticated
			// keeps its default of false.
			assertFalse(ActivationManager.getInstance().isAuthenticated());
		}
	}

	@Test
	public void launchTaskStartsPlayMainActivityOrFinishes() {
		SyronorStartActivity launcher = Robolectric.buildActivity(SyronorStartActivity.class).setup().get();
		// Removes the TitleActivity start left by the refused activation, so the next intent read
		// is the one LaunchTask makes.
		nextStarted(launcher);
		new LaunchTask(launcher).run();
		assertEquals(2, launcher.launchStage);
		assertEquals(SyronorAuthActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// Class.forName throws for an unknown name, and LaunchTask's catch finishes the launcher
		// instead of starting anything.
		launcher.playMainActivityName = "no.such.Activity";
		new LaunchTask(launcher).run();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void authActivityShowsValidationAfterItsTimer() {
		ActivityController<SyronorAuthActivity> auth = Robolectric.buildActivity(SyronorAuthActivity.class).setup();
		// Setup starts nothing, so the move to TitleActivity must come later, from the activity's
		// timer.
		assertNull(shadowOf(auth.get()).getNextStartedActivity());
		assertEquals(TitleActivity.class.getName(), nextStarted(auth.get()).getComponent().getClassName());
		auth.destroy();
	}

	@Test
	public void backKeysCancelAuthAndCloseValidation() throws InterruptedException {
		SyronorAuthActivity auth = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
		auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(auth.isFinishing());
		// A timer still running after back would record a TitleActivity start during this wait, so
		// the empty queue below shows that back stopped it.
		Thread.sleep(1500);
		Waits.until(() -> true);
		assertNull(shadowOf(auth).getNextStartedActivity());

		ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class).setup();
		// Back on key up is consumed but leaves the screen open; only key down closes it.
		assertTrue(title.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(title.get().isFinishing());
		title.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(title.get().isFinishing());
	}

	@Test
	public void crashHandlersLogTheMessage() {
		nextStarted(Robolectric.buildActivity(SyronorStartActivity.class).setup().get());
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("launcher broke"));
		// Building the authentication activity installs its own handler in place of the
		// launcher's, and that handler stays installed after destroy for the second call.
		Robolectric.buildActivity(SyronorAuthActivity.class).setup().destroy();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("auth broke"));
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Uncaught Exception")) {
			logged.append(item.msg).append(';');
		}
		assertEquals("launcher broke;auth broke;", logged.toString());
	}
}
