/*
 * Exercises the point shop the way the game engine drives it. Engine calls such as
 * showTransactionList and update run on one worker thread while the test thread idles the main
 * looper. Activities the game starts are built by hand from their intents, and billing results are
 * handed back with receiveResult. ShadowShopServer answers the HTTP requests from its static uid,
 * points and payment tables, and PlayStore puts owned items in the billing inventory. A test calls
 * open() first, then openShop(), then choose().
 */
package syronor.execreate.dynamis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import syronor.execreate.dynamis.inapp.savePreData;
import syronor.execreate.dynamis.inapp.syronorBillingV3Act;
import syronor.inappbillingvar3.pac.util.PlayStore;
import syronor.inappbillingvar3.pac.util.Purchase;

/** The point shop as the engine drives it, against the shop server stand-in and unpaid billing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShopServer.class, instrumentedPackages = "syronor.execreate.dynamis.http")
public class ShopTest {

	/**
	 * A single thread, so every game-thread call runs in submission order on the same thread;
	 * shutdownNow in close interrupts any call still running.
	 */
	private final ExecutorService engine = Executors.newSingleThreadExecutor();
	/**
	 * Activities built by open(Class, Intent), each destroyed in close.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private ActivityController<dynamis> game;

	@Before
	public void reset() {
		// These dynamis and ShadowShopServer fields are static, so each test sets them back to
		// these starting values before it opens anything.
		dynamis.loadState = -1;
		dynamis.purchaseIds = null;
		dynamis.displayItems = null;
		dynamis.pendingPoints = 0;
		dynamis.reflectedPoints = 0;
		dynamis.hasUnreflected = 0;
		ShadowShopServer.pointsDue.clear();
		ShadowShopServer.payments.clear();
	}

	@After
	public void close() {
		engine.shutdownNow();
		for (ActivityController<?> activity : opened) {
			activity.destroy();
		}
		// The game is torn down in lifecycle order, and only when dynamis.canvas is non-null.
		if (dynamis.canvas != null) {
			game.pause().stop().destroy();
		}
	}

	private dynamis open() {
		// setup() runs create, start and resume, so the game is live when this returns.
		game = Robolectric.buildActivity(dynamis.class).setup();
		return game.get();
	}

	/** Runs call on the game thread, as the engine does, while the main looper runs. */
	private <T> T onGameThread(Callable<T> call) throws Exception {
		// Future.get alone would block without running the main looper, so anything the call posts
		// there and waits on would never run; Waits.until idles it on each pass until the call
		// ends, and get then rethrows the call's failure wrapped in ExecutionException.
		Future<T> done = engine.submit(call);
		Waits.until(done::isDone);
		return done.get();
	}

	private int update() throws Exception {
		// One engine step; its return value is what the tests assert on, for example 1 while the
		// shop list is up.
		return onGameThread(game.get()::update);
	}

	private <A extends Activity> ActivityController<A> open(Class<A> type, Intent intent) {
		ActivityController<A> activity = Robolectric.buildActivity(type, intent).setup();
		opened.add(activity);
		return activity;
	}

	private <A extends Activity> ActivityController<A> openNext(Activity from, Class<A> type) {
		// getNextStartedActivity takes the intent off the queue, so it is peeked for first until
		// the game has started one; the class check fails the test if the game started something
		// else.
		Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** Opens the shop as the engine does and returns the list's rows. */
	private String[] openShop() throws Exception {
		onGameThread(() -> {
			game.get().showTransactionList();
			return null;
		});
		// showTransactionList makes the game start spcAlertDialog; building it shows the list, and
		// the next engine step then returns 1.
		openNext(game.get(), spcAlertDialog.class);
		assertEquals(1, update());
		return spcAlertDialog.itemValues;
	}

	private void choose(int item) throws Exception {
		// Position and id are both item, as a tap on that row; the following step lets the engine
		// act on the choice.
		spcAlertDialog.itemList.performItemClick(null, item, item);
		update();
	}

	private void goOffline() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info leaves ConnectivityManager reporting no connection.
		shadowOf(network).setActiveNetworkInfo(null);
	}

	private String storedUid() {
		// Reads the uid that savePreData keeps under the package name.
		return new savePreData(game.get(), game.get().getPackageName()).getUid();
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseShopListsTheServersItemsAndReturnLeaves() throws Exception {
		open();
		String[] rows = openShop();
		assertEquals("アイテムリスト", spcAlertDialog.title);
		assertEquals(4, rows.length);
		// The second row carries the server's second item, whose price 315 and points 350 are
		// PRICES[1] and POINTS[1] in ShadowShopServer.
		assertEquals("  \uff71\uff8c\uff9f\uff98\u5185\uff8e\uff9f\uff72\uff9d\uff84 350DNP   315円", rows[1]);

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The Return button sets selection to -2; the engine then returns 0 on the next step and
		// -1 on the one after.
		Waits.until(() -> spcAlertDialog.selection == -2);
		assertEquals(0, update());
		assertEquals(-1, update());
	}

	@Test
	public void englishShopListsTheBuiltInItems() throws Exception {
		open();
		// Though the server answers, the English rows are the built-in labels.
		assertArrayEquals(dynamis.productLabelsEn, openShop());
		assertEquals("Transaction List", spcAlertDialog.title);
	}

	@Test
	@Config(qualifiers = "ja")
	public void offlineJapaneseShopListsTheBuiltInItems() throws Exception {
		open();
		// Offline before the shop opens, so the list cannot come from the server.
		goOffline();
		assertArrayEquals(dynamis.productLabelsJp, openShop());
	}

	@Test
	public void buyingWithoutUidGetsOneAndEndsCanceled() throws Exception {
		dynamis activity = open();
		openShop();
		// No uid is stored, so buying first fetches one from getuuid.php: a random UUID with its
		// four dashes removed, hence 32 characters, registered with 0 points due.
		choose(2);
		ActivityController<syronorBillingV3Act> billing = openNext(activity, syronorBillingV3Act.class);
		Waits.until(() -> billing.get().isFinishing());
		assertEquals(32, storedUid().length());
		assertTrue(ShadowShopServer.pointsDue.containsKey(storedUid()));

		Intent answer = shadowOf(billing.get()).getResultIntent();
		// The billing helper answers every purchase with code 1, whose name in IabResult is
		// BILLINGERROR_USER_CANCELED.
		assertEquals("BILLINGERROR_USER_CANCELED", answer.getStringExtra("RESPONS"));
		// The result is handed back by hand to the request dynamis started for a result, as the
		// system would do on a device.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
		assertEquals(1, update());
		assertEquals("Your purchase was canceled.", spcAlertDialog.message);
	}

	@Test
	public void buyingOfflineEndsWithTheCommunicationError() throws Exception {
		open();
		openShop();
		// Offline only after the list loaded, so the failure comes at the purchase.
		goOffline();
		choose(0);
		Waits.until(() -> game.get().errorFlag != 0);
		assertEquals(1, update());
		assertEquals("NOTACCESS", spcAlertDialog.title);
		assertEquals("Could not connect to server. Check your signal and device settings.", spcAlertDialog.message);
	}

	@Test
	public void paymentCheckRefusedByTheServerShowsItsAnswer() throws Exception {
		// This uid was never handed out by the server, so every request with it gets ERR, and the
		// message shows that answer in its parentheses.
		new savePreData(open(), game.get().getPackageName()).setUid("ffffffffffffffffffffffffffffffff");
		openShop();
		choose(3);
		Waits.until(() -> game.get().errorFlag != 0);
		assertEquals(1, update());
		assertEquals("An error occurred (ERR). Please write down this error code with accuracy and contact support from the title screen.", spcAlertDialog.message);
	}

	private void assertPointsShown(int points, String message) throws Exception {
		// Steps the engine until it returns -1, idling the main looper once between steps so that
		// answers posted there reach the game.
		while (update() != -1) {
			Waits.until(() -> true);
		}
		// The points are read as a 16-bit little-endian value, low byte at 3695 and high byte at
		// 3696; for 1250, which is 0x04E2, those bytes are 0xE2 and 0x04.
		assertEquals(points, (dynamisCanvas.gameLib.shared_mem.get(3695) & 0xff) | (dynamisCanvas.gameLib.shared_mem.get(3696) & 0xff) << 8);
		assertEquals(message, spcAlertDialog.message);
	}

	/** Opens the game for a user whom the shop knows, with pointsDue points not yet reported. */
	private String openAsKnownUser(int pointsDue) {
		String uid = "0123456789abcdef0123456789abcdef";
		new savePreData(open(), game.get().getPackageName()).setUid(uid);
		// Registers the uid with the server as if it had been handed out earlier, so requests with
		// it are answered.
		ShadowShopServer.pointsDue.put(uid, pointsDue);
		return uid;
	}

	@Test
	public void pointsTheServerReportsAreShownAndHandedToTheEngine() throws Exception {
		String uid = openAsKnownUser(600);
		openShop();
		// paymentcheck.php answers the points due, 600, and sets them back to 0, which the last
		// assertion checks.
		choose(0);
		assertPointsShown(600, "The following points will be added: 600");
		assertEquals(Integer.valueOf(0), ShadowShopServer.pointsDue.get(uid));
	}

	@Test
	public void ownedPointItemIsConsumedRegisteredAndItsPointsShown() throws Exception {
		String uid = openAsKnownUser(0);
		dynamis activity = game.get();
		// With item 3 owned, choosing row 1 still ends in consuming it and registering it with
		// paymentreg.php, which adds POINTS[3], 1250, and records uid, sku and time.
		PlayStore.own(new Purchase(dynamis.productIds[3], 0L, "{}", ""));
		openShop();
		choose(1);
		ActivityController<syronorBillingV3Act> billing = openNext(activity, syronorBillingV3Act.class);
		Waits.until(() -> billing.get().isFinishing());
		assertFalse(PlayStore.owns(dynamis.productIds[3]));
		assertEquals(1, ShadowShopServer.payments.size());
		assertTrue(ShadowShopServer.payments.get(0).startsWith(uid + " " + dynamis.productIds[3]));

		Intent answer = shadowOf(billing.get()).getResultIntent();
		// RESULT is the billing activity's answer once the owned item was consumed and registered,
		// unlike the canceled case.
		assertEquals("RESULT", answer.getStringExtra("RESPONS"));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
		assertPointsShown(1250, "Current added points: 1250");
	}

	private void assertMessages(String[] table, String unknown, String exception) throws Exception {
		dynamis activity = game.get();
		// The table alternates code and message and must end with an empty code, which stops the
		// loop; each code must show its message, with the code as the failure text.
		for (int i = 0; !table[i].isEmpty(); i += 2) {
			activity.setError(table[i]);
			// Called on the test thread directly, not through onGameThread.
			activity.update();
			assertEquals(table[i], table[i + 1], spcAlertDialog.message);
		}
		// An unknown code is shown inside the generic text, and an empty code gives the exception
		// text.
		activity.setError("XYZ");
		activity.update();
		assertEquals(unknown, spcAlertDialog.message);
		activity.setError("");
		activity.update();
		assertEquals(exception, spcAlertDialog.message);
	}

	@Test
	public void eachCodeShowsItsEnglishMessage() throws Exception {
		open();
		assertMessages(game.get().messagesEn,
				"An error occurred (XYZ). Please write down this error code with accuracy and contact support from the title screen.",
				"An exception occurred. If this message persists, please contact support from the title screen.");
	}

	@Test
	@Config(qualifiers = "ja")
	public void eachCodeShowsItsJapaneseMessage() throws Exception {
		open();
		assertMessages(game.get().messagesJp,
				"エラーが発生しました(XYZ)←こちらのエラーコードをできるだけ正確にメモし、タイトル画面からサポートにお問い合わせ下さい。",
				"例外が発生しました。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
	}

	private AlertDialog openAlert() {
		// A null intent is enough; the activity opened must be the static instance the dialog code
		// works through.
		assertEquals(open(spcAlertDialog.class, null).get(), spcAlertDialog.instance);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void alertButtonsSetTheSelection() {
		// setupAlert alone already gives status 1, and showing the alert keeps it.
		spcAlertDialog.setupAlert("Title", "Question?", "OK", "No", 1);
		assertEquals(1, spcAlertDialog.getStatus());
		AlertDialog alert = openAlert();
		assertEquals(1, spcAlertDialog.getStatus());
		// The negative button sets selection 1, clears pending and finishes the activity.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Waits.until(() -> spcAlertDialog.selection == 1);
		assertEquals(0, spcAlertDialog.pending);
		assertTrue(spcAlertDialog.instance.isFinishing());

		// An empty negative label leaves that button GONE.
		spcAlertDialog.setupAlert("Title", "Note", "OK", "", 2);
		alert = openAlert();
		// A second start while the alert is up finishes, and its end leaves the live one in place
		ActivityController<spcAlertDialog> second = Robolectric.buildActivity(spcAlertDialog.class).setup();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertEquals(1, spcAlertDialog.getStatus());
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> spcAlertDialog.selection == 0);
	}

	@Test
	public void listPicksItsLayoutByScreenSize() {
		String[] items = {"one", "two", "three"};
		for (String screen : new String[] {"w470dp-h320dp", "w1280dp-h800dp"}) {
			RuntimeEnvironment.setQualifiers(screen);
			spcAlertDialog.setItems(items, 3);
			spcAlertDialog.setupList("List", "Return");
			openAlert();
			// The 1280dp-wide screen picks the Blist layout and the 470dp one the plain list.
			assertEquals(screen.startsWith("w1280") ? R.id.Blist : R.id.list, spcAlertDialog.itemList.getId());
			assertEquals(3, spcAlertDialog.itemList.getAdapter().getCount());
			// A tap on row 2 sets selection to 2 at once and finishes the dialog.
			spcAlertDialog.itemList.performItemClick(null, 2, 2);
			assertEquals(2, spcAlertDialog.selection);
			assertTrue(spcAlertDialog.instance.isFinishing());
			// Destroyed now and dropped from opened, so the next screen starts fresh and close
			// does not destroy it a second time.
			opened.remove(0).destroy();
		}
	}
}
