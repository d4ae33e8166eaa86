/*
 * Prints what a user would see when the app starts, asserting nothing. From the launcher activity
 * it follows each activity the current one starts, building it with the started intent, until a
 * screen finishes without starting another or shows a dialog, whose title, message and positive
 * button it prints. It then opens the game activity directly and prints its canvas size, scale and
 * engine language.
 */
package syronor.execreate.dynamis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.syronor.activation.SyronorStartActivity;

/**
 * The README's start, not a test: opens the launcher as a device opens the app and prints what a
 * user would see, then opens the game activity directly and prints its canvas. Run with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws ClassNotFoundException {
		Activity screen = Robolectric.buildActivity(SyronorStartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		System.out.println("Opened " + screen.getClass().getName());
		while (true) {
			Activity from = screen;
			// Waits until the screen either finishes or starts the next one; a null intent below
			// means it finished without starting any.
			Waits.until(() -> from.isFinishing() || shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("Screen reached: " + screen.getClass().getName());
			// The latest dialog may belong to an earlier screen, so only one still showing ends
			// the walk.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
				break;
			}
		}

		ActivityController<dynamis> game = Robolectric.buildActivity(dynamis.class).setup();
		// Read from the static field once setup has run.
		dynamisCanvas canvas = dynamis.canvas;
		System.out.println("Game activity opened directly: canvas " + canvas.viewWidth + "x" + canvas.viewHeight + " px, game area scaled "
				+ canvas.scale + " to " + canvas.scaledViewWidth + "x" + canvas.scaledHeight + "; engine language "
				+ dynamisCanvas.gameLib.language + (dynamisCanvas.isEnglish ? " (English)" : " (Japanese)"));
		// Torn down in lifecycle order so the game's pause and stop code runs.
		game.pause().stop().destroy();
	}
}
