/*
 * Runs a full-screen landscape game activity that hosts one shared dynamisCanvas, and drives an
 * in-app point purchase flow on top of it. Lifecycle callbacks coordinate through static flags
 * (busy, stopped, transitioning, canvas). A second instance created while a game is alive finishes
 * itself. A destroyed instance asks the game loop to stop and waits before tearing down. The
 * purchase flow is a polled state machine: showTransactionList and buyItem set step and the
 * waiting value -9999 in result; the billing handler and onActivityResult fill in result,
 * purchaseFlow, pendingPoints or an error code; each update call then advances step, opens
 * spcAlertDialog screens and writes granted points into the game library's shared memory.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import syronor.execreate.dynamis.inapp.savePreData;

public class dynamis extends Activity {
    /**
     * Set to the accepted activity in onCreate; being static, it keeps that reference after later
     * instances are created.
     */
    static Context appContext;
    static int runState = 0;
    /**
     * Set to 1 while onDestroy tears the canvas down. onCreate and onRestart spin until it is 0
     * again, and an onDestroy that finds it set returns at once.
     */
    static int busy = 0;
    /**
     * When nonzero at destroy time, onDestroy drops the canvas references and kills the whole
     * process instead of stopping the game thread.
     */
    static int killOnDestroy = 0;
    /**
     * Set in onStop and cleared at the end of every onDestroy; while it is set, a newly created
     * instance finishes itself in onCreate instead of starting a second game.
     */
    static int stopped = 0;
    /**
     * Carries the old canvas's restoreMode across a destroy, so the next canvas built in onResume
     * starts with restoreMode 1.
     */
    static int savedRestoreMode = 0;
    /**
     * Nonzero during onDestroy teardown; the first onResume of a new instance yields until it is 0
     * before building a canvas.
     */
    static int transitioning = 0;
    /**
     * The one game view shared by all instances; non-null means a game is already running, which
     * makes onCreate reject new instances.
     */
    static dynamisCanvas canvas = null;
    /**
     * Nesting depth of dispatchKeyEvent, used to drop a same-key event that arrives while that key
     * is still being handled.
     */
    static int keyDepth = 0;
    /**
     * 1 from showTransactionList until update reaches step -1 or the purchase result step 2.
     */
    static int inBilling = 0;
    public static int billingStatus = 0;
    /**
     * Points granted by the last purchase or check and not yet shown to the player. update writes
     * them into shared memory, and resets them to 0 after the points dialog.
     */
    public static int pendingPoints = 0;
    /**
     * Nonzero once pendingPoints has been written to shared memory, so the write happens at most
     * once per grant.
     */
    public static int reflectedPoints = 0;
    /**
     * Index passed to buyItem; -1 is the request made without a product.
     */
    static int pendingIndex;
    /**
     * Mode handed to the task posted by runAndWait: a list index chosen by the player, or -1.
     */
    static int dialogMode;
    /**
     * Cleared by runAndWait, which then blocks until it becomes nonzero.
     */
    static int actionDone;
    /**
     * Fixed product identifiers used when no product list was loaded; index i matches index i of
     * both label tables.
     */
    static String[] productIds = {new String("kemcoit00440001"), new String("kemcoit00440002"), new String("kemcoit00440003"), new String("kemcoit00440004")};
    /**
     * Labels shown in the list when the country resource is JPN, in the same order as productIds.
     */
    static String[] productLabelsJp = {"  \uff71\uff8c\uff9f\uff98\u5185\uff8e\uff9f\uff72\uff9d\uff84 100DNP   105\u5186 ",
            "  \uff71\uff8c\uff9f\uff98\u5185\uff8e\uff9f\uff72\uff9d\uff84 350DNP   315\u5186 ",
            "  \uff71\uff8c\uff9f\uff98\u5185\uff8e\uff9f\uff72\uff9d\uff84 600DNP   525\u5186 ",
            "  \uff71\uff8c\uff9f\uff98\u5185\uff8e\uff9f\uff72\uff9d\uff84 1250DNP  1050\u5186"};
    /**
     * English labels for the same products, in the same order.
     */
    static String[] productLabelsEn = {"In-app points:  100DNP  $0.99", "In-app points:  350DNP  $2.99", "In-app points:  600DNP  $4.99", "In-app points: 1250DNP  $9.99"};
    /**
     * Product identifiers that buyItem actually uses; filled by the loader or copied from
     * productIds in showTransactionList.
     */
    static String[] purchaseIds = null;
    /**
     * Labels shown in the list dialog, parallel to purchaseIds.
     */
    static String[] displayItems = null;
    /**
     * Set to -1 when a request starts and back to 0 by every completion path.
     */
    static int pendingState = 0;
    /**
     * Purchase flow state advanced by update: -2 error dialog open, -1 idle, 0 list open, 1 result
     * of a request without a product, 2 result of a purchase, 3 retry of the product-less request.
     */
    static int step = -1;
    /**
     * -9999 means no answer yet. Completion paths set 0, the list dialog supplies an index or -2
     * through spcAlertDialog.selection, and 9998 marks a startPayment call that threw.
     */
    static int result = -1;
    /**
     * -1 not loaded or failed, 0 load in progress, 1 list ready; showTransactionList only loads
     * while it is 0 or below.
     */
    static int loadState = -1;
    /**
     * Product list loader; it exists only while loadProducts runs.
     */
    static ItemListChecker loader = null;
    /**
     * Display size in pixels, measured in the first onResume and passed to the canvas.
     */
    public int screenWidth;
    public int screenHeight;
    public dynamis activity;
    /**
     * Set in onCreate so that the first onResume builds the window and canvas.
     */
    public boolean needsInit = false;
    /**
     * A no-argument Handler binds to the thread that creates the activity, normally the main
     * thread, so posted tasks run there.
     */
    Handler handler = new Handler();
    /**
     * Text returned by savePreData.load, filled by loadPreferences.
     */
    String prefData = "";
    /**
     * Value of the DLDATA preference, handed to the billing handler when it is created.
     */
    String dlData = "";
    String[] slotNames = new String[10];
    int[] slotValues = new int[10];
    /**
     * Billing handler, created once by initBilling and dropped in onDestroy.
     */
    PaymentChecker billing = null;
    /**
     * -1 after an error is recorded; initBilling resets it to 0.
     */
    int pendingStatus = 0;
    /**
     * Outcome of the last request: 1 success or points to show, -1 failure, 0 nothing yet. update
     * only shows points or retries on 1.
     */
    int purchaseFlow = 0;
    /**
     * Set together with errorCode by setError or reportNotPaid; update shows a dialog for the
     * error and then clears both.
     */
    int errorFlag = 0;
    String errorCode = "";
    int[] slotCounts = new int[10];
    /**
     * Pairs of an error code and its Japanese text, ending with an empty code whose text is the
     * fallback for unknown codes. update searches the codes in this table even for English and
     * reads the text at the same index of messagesEn, so both tables must keep identical order and
     * length.
     */
    String[] messagesJp = {"NOTPAY",
            "\u8cfc\u5165\u78ba\u8a8d\u304c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3054\u8cfc\u5165\u5f8c\u306b\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "NOTACCESS",
            "\u901a\u4fe1\u304c\u3067\u304d\u307e\u305b\u3093\u3002\u96fb\u6ce2\u72b6\u6cc1\u3084\u7aef\u672b\u30aa\u30d7\u30b7\u30e7\u30f3\u3092\u3054\u78ba\u8a8d\u4e0b\u3055\u3044\u3002",
            "SUSPENSION",
            "\u51e6\u7406\u304c\u4e2d\u65ad\u3055\u308c\u307e\u3057\u305f\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "ACCESSERROR",
            "\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002",
            "ERR1",
            "\u30b5\u30fc\u30d0\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "ERR2",
            "\u30b5\u30fc\u30d0\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "ERR3",
            "\u30b5\u30fc\u30d0\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_NOTSUPPORTED",
            "Google play\u30de\u30fc\u30b1\u30c3\u30c8\u30a2\u30d7\u30ea\u304c\u53e4\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u53ef\u80fd\u306a\u5834\u5408\u3001\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u3092\u304a\u8a66\u3057\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_USER_CANCELED",
            "\u8cfc\u5165\u304c\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f\u3002",
            "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE",
            "\u30de\u30fc\u30b1\u30c3\u30c8\u30b5\u30fc\u30d0\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_RESULT_BILLING_UNAVAILABLE",
            "\u91cd\u5927\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\uff08BRBU)\u3002\u30b5\u30dd\u30fc\u30c8\u3088\u308a\u3054\u9023\u7d61\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
            "\u91cd\u5927\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\uff08BRIU)\u3002\u30b5\u30dd\u30fc\u30c8\u3088\u308a\u3054\u9023\u7d61\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_RESULT_DEVELOPER_ERROR",
            "\u91cd\u5927\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\uff08BRDE)\u3002\u30b5\u30dd\u30fc\u30c8\u3088\u308a\u3054\u9023\u7d61\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_RESULT_ERROR",
            "\u60f3\u5b9a\u3057\u306a\u3044\u30b5\u30fc\u30d0\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_NOTREPUEST",
            "\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f(BN)\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "BILLINGERRORNOT_SERVER",
            "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\uff08BS)\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "TIMEOUT",
            "\u901a\u4fe1\u306b\u6642\u9593\u304c\u304b\u304b\u308a\u3059\u304e\u3066\u3044\u308b\u305f\u3081\u4e2d\u65ad\u3055\u308c\u307e\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u9593\u3092\u304a\u3044\u3066\u8a66\u3057\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002\u4f55\u5ea6\u8a66\u3057\u3066\u3082\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "NULL",
            "\u8ab2\u91d1\u304c\u4e2d\u65ad\u3055\u308c\u307e\u3057\u305f(NL)\u3002\u304a\u624b\u6570\u3067\u3059\u304c\u518d\u5ea6\u304a\u8a66\u3057\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_ITEM_ALREADY_OWNED",
            "\u3053\u306e\u5546\u54c1\u306f\u65e2\u306b\u3054\u8cfc\u5165\u6e08\u307f\u3067\u3059\u3002\u3054\u8cfc\u5165\u6e08\u307f\u3067\u306a\u3044\u306e\u306b\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u51fa\u308b\u5834\u5408\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_ITEM_NOT_OWNED",
            "\u8cfc\u5165\u51e6\u7406\u4e2d\u306b\u4f8b\u5916\u304c\u767a\u751f\u3057\u307e\u3057\u305f\uff08BINO\uff09\u3002\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "BILLINGERROR_VERIFICATION_FAILED",
            "\u8cfc\u5165\u51e6\u7406\u306b\u5931\u6557\u3057\u307e\u3057\u305f\uff08BVF\uff09\u3002\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002",
            "",
            "\u2190\u3053\u3061\u3089\u306e\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9\u3092\u3067\u304d\u308b\u3060\u3051\u6b63\u78ba\u306b\u30e1\u30e2\u3057\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u304b\u3089\u30b5\u30dd\u30fc\u30c8\u306b\u304a\u554f\u3044\u5408\u308f\u305b\u4e0b\u3055\u3044\u3002"};
    /**
     * English texts at exactly the same positions as messagesJp; only the text entries are read
     * from this table.
     */
    String[] messagesEn = {"NOTPAY", "Could not confirm purchase. If this message persists after making purchases, please contact support from the title screen.", "NOTACCESS", "Could not connect to server. Check your signal and device settings.", "SUSPENSION", "Process was interrupted. If this message persists, please contact support from the title screen.", "ACCESSERROR", "A communication error occurred. Please try again later.", "ERR1", "A server error occurred. Please try again later. If this message persists, please contact support from the title screen.", "ERR2", "A server error occurred. Please try again later. If this message persists, please contact support from the title screen.", "ERR3", "A server error occurred. Please try again later. If this message persists, please contact support from the title screen.", "BILLINGERROR_NOTSUPPORTED", "Your Google Play Market app may be an old version. If an update is available, please update and try again.", "BILLINGERROR_USER_CANCELED", "Your purchase was canceled.", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", "A Market server error occurred. Please try again later. If this message persists, please contact support from the title screen.", "BILLINGERROR_RESULT_BILLING_UNAVAILABLE", "A critical error occurred (BRBU). Please contact support.", "BILLINGERROR_RESULT_ITEM_UNAVAILABLE", "A critical error occurred (BRIU). Please contact support.", "BILLINGERROR_RESULT_DEVELOPER_ERROR", "A critical error occurred (BRDE). Please contact support.", "BILLINGERROR_RESULT_ERROR", "An unexpected server error occurred. Please try again later. If this message persists, please contact support from the title screen.", "BILLINGERROR_NOTREPUEST", "A communication error occurred (BN). If this message persists, please contact support from the title screen.", "BILLINGERRORNOT_SERVER", "An error occurred (BS). Please try again later. If this message persists, please contact support from the title screen.", "TIMEOUT", "The communication was interrupted for taking too much time to communicate. Please try again later. If this message persists, please contact support from the title screen.", "NULL", "The billing was interrupted (NL). Please try again later.", "BILLINGERROR_ITEM_ALREADY_OWNED", "You have already purchased this item. If this message appears when you have not purchased this item, please contact support from the title screen.", "BILLINGERROR_ITEM_NOT_OWNED", "An exception occurred during the purchase process (BINO). Please contact support from the title screen.", "BILLINGERROR_VERIFICATION_FAILED", "Purchase process failed (BVF). Please contact support from the title screen.", "", "Please write down this error code with accuracy and contact support from the title screen."};

    /**
     * Posts a DeferredStartTask that reads mode from dialogMode, then blocks the calling thread,
     * polling every 300 ms, until actionDone becomes nonzero. The task runs on handler's thread,
     * so this must not be called from that thread, or the loop would keep the task from ever
     * running.
     */
    private void runAndWait(int mode) {
        actionDone = 0;
        dialogMode = mode;
        DeferredStartTask task = new DeferredStartTask(this);
        this.activity.handler.post(task);
        while (actionDone == 0) {
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the billing handler on first use only: it loads preferences so dlData is ready, then
     * picks DynamisSessionHandler on SDK levels above 7 and DynamisSecondaryHandler otherwise.
     * Later calls only reset pendingStatus.
     */
    public final void initBilling() {
        this.pendingStatus = 0;
        if (this.billing == null) {
            loadPreferences();
            this.purchaseFlow = 0;
            if (Build.VERSION.SDK_INT > 7) {
                this.billing = new DynamisSessionHandler(this, this.activity, this.dlData);
            } else {
                this.billing = new DynamisSecondaryHandler(this, this.activity, this.dlData);
            }
        }
    }

    /**
     * Starts a request. Index -1 calls startPayment with an empty id and moves to step 1; any
     * other index buys purchaseIds[index] and moves to step 2. result is first set to -9999 so
     * update keeps returning 1 until an answer arrives. Any exception, including a bad index or
     * unfilled purchaseIds, sets result to 9998, which update then treats as an answer.
     */
    public final void buyItem(int index) {
        initBilling();
        pendingIndex = index;
        result = -9999;
        awaitingResult = 1;
        pendingState = -1;
        try {
            if (index == -1) {
                step = 1;
                this.billing.startPayment("");
            } else {
                step = 2;
                this.billing.startPayment(purchaseIds[index]);
            }
        } catch (Exception e) {
            result = 9998;
        }
    }

    /**
     * Records an error for update to display; result 0 ends the wait, and on the next update the
     * dialog replaces the normal step handling.
     */
    protected final void setError(String codeName) {
        this.errorCode = codeName;
        this.errorFlag = 1;
        this.pendingStatus = -1;
        pendingState = 0;
        result = 0;
    }

    /**
     * With no pending points this raises NOTPAY. If points are already waiting, it marks the
     * request successful instead, so the points are still shown.
     */
    protected final void reportNotPaid() {
        pendingState = 0;
        result = 0;
        if (pendingPoints <= 0) {
            this.errorCode = "NOTPAY";
            this.errorFlag = 1;
            this.pendingStatus = -1;
        } else {
            this.purchaseFlow = 1;
        }
        pendingState = 0;
        result = 0;
    }

    /**
     * Replaces pendingPoints rather than adding to it; purchaseFlow 1 makes update show the points
     * dialog.
     */
    protected final void addPoints(int amount) {
        pendingPoints = amount;
        pendingState = 0;
        result = 0;
        this.purchaseFlow = 1;
    }

    /**
     * Opens the product list dialog and puts update at step 0, waiting for a choice.
     */
    public final void showTransactionList() {
        String[] displayArray;
        inBilling = 1;
        step = 0;
        awaitingResult = 1;
        pendingState = -1;
        result = -9999;
        Intent intent = new Intent(this.activity, spcAlertDialog.class);
        // Loads the list at most once. Japanese builds ask the loader; English builds skip it and
        // leave loadState at -1.
        if (loadState <= 0) {
            if (!dynamisCanvas.isEnglish) {
                loadProducts();
            } else {
                loadState = -1;
            }
            // If loading failed or was skipped, this copies the fixed tables, and loadState
            // becomes 1 so later calls skip the whole block. Example: on the first call in an
            // English build, all four ids from productIds and labels from productLabelsEn are
            // copied.
            if (loadState != 1) {
                loadState = 1;
                purchaseIds = null;
                displayItems = null;
                purchaseIds = new String[productIds.length];
                displayItems = new String[productIds.length];
                for (int i = 0; i < productIds.length; i++) {
                    purchaseIds[i] = productIds[i];
                    if (!dynamisCanvas.isEnglish) {
                        displayItems[i] = productLabelsJp[i];
                    } else {
                        displayItems[i] = productLabelsEn[i];
                    }
                }
            }
        }
        // Null only when loadState reached 1 without this method filling the tables; the fixed
        // labels for the current language are shown then.
        if (displayItems == null) {
            if (!dynamisCanvas.isEnglish) {
                displayArray = productLabelsJp;
            } else {
                displayArray = productLabelsEn;
            }
            spcAlertDialog.setItems(displayArray, displayArray.length);
        } else {
            spcAlertDialog.setItems(displayItems, displayItems.length);
        }
        if (!dynamisCanvas.isEnglish) {
            spcAlertDialog.setupList("アイテムリスト", "戻る");
        } else {
            spcAlertDialog.setupList("Transaction List", "Return");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    /**
     * Advances the purchase flow once per call. It returns 1 while a list choice or billing answer
     * is still -9999 and when it opens the error dialog, returns -1 once step is -1 (also clearing
     * inBilling), and returns 0 after any other step.
     */
    public final int update() {
        int effectiveResult;
        String[] messages;
        String message;
        // Points that arrived take priority over an error: the error is dropped, and the points
        // dialog will use the wording for previously unreflected points.
        if (this.errorFlag != 0 && pendingPoints > 0) {
            this.errorFlag = 0;
            this.errorCode = "";
            hasUnreflected = 1;
        }
        if (this.errorFlag != 0) {
            Intent intent = new Intent(this.activity, spcAlertDialog.class);
            // Messages are stored as code/text pairs, terminated by an empty code
            int pos = 0;
            // Example: errorCode TIMEOUT matches at pos 32, and the text at 33 is used. An unknown
            // code stops the scan at the empty code at pos 42 and uses the fallback text at 43.
            int idx = -1;
            while (idx == -1 && !this.messagesJp[pos].equals("")) {
                if (this.messagesJp[pos].equals(this.errorCode)) {
                    idx = pos;
                }
                pos += 2;
            }
            if (idx == -1) {
                // A non-empty unknown code is shown inside the message so the player can quote it;
                // an empty code gets a generic exception text.
                if (this.errorCode.length() != 0) {
                    if (!dynamisCanvas.isEnglish) {
                        message = "エラーが発生しました(" + this.errorCode + ")" + this.messagesJp[pos + 1];
                    } else {
                        message = "An error occurred (" + this.errorCode + "). " + this.messagesEn[pos + 1];
                    }
                } else if (!dynamisCanvas.isEnglish) {
                    message = "例外が発生しました。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。";
                } else {
                    message = "An exception occurred. If this message persists, please contact support from the title screen.";
                }
            } else {
                if (!dynamisCanvas.isEnglish) {
                    messages = this.messagesJp;
                } else {
                    messages = this.messagesEn;
                }
                message = messages[idx + 1];
            }
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
            spcAlertDialog.setupAlert(this.errorCode, message, "OK", "", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // Writes 1 at offset 1156 of the game library's shared memory; the points dialog below
            // does the same when it opens.
            dynamisCanvas.gameLib.shared_mem.putInt(1156, 1);
            this.errorFlag = 0;
            this.errorCode = "";
            // step -2 with result -1 waits until the dialog reports a selection, then goes idle.
            step = -2;
            pendingState = 0;
            result = -1;
            this.activity.startActivity(intent);
            effectiveResult = 1;
        } else {
            // The dialog activity leaves its answer in a static field. The answer is moved into
            // result once, and the field is reset to -1 so it is not read again.
            if (spcAlertDialog.selection != -1) {
                result = spcAlertDialog.selection;
                spcAlertDialog.selection = -1;
            }
            switch (step) {
                case -2:
                    if (result != -1) {
                        step = -1;
                    }
                    break;
                case -1:
                    inBilling = 0;
                    return -1;
                case 0:
                    if (result == -9999) {
                        return 1;
                    }
                    // -2 leaves the list. Any other value is a list index handed to runAndWait,
                    // with result reset to the waiting value; step is left at 0 here.
                    switch (result) {
                        case -2:
                            step = -1;
                            break;
                        default:
                            int selectedIdx = result;
                            result = -9999;
                            runAndWait(selectedIdx);
                            break;
                    }
                    break;
                // Retry after a purchase that reported success with no points: run the request
                // without a product, then handle its answer as step 1.
                case 3:
                    try {
                        Thread.sleep(300L);
                    } catch (Exception e) {
                    }
                    runAndWait(-1);
                    step = 1;
                    // falls through to handle the result of the retry
                case 1:
                    if (result == -9999) {
                        return 1;
                    }
                    // Stores the points as two bytes, low byte at offset 3695 and the next byte at
                    // 3696; for example, 1250 (0x04E2) becomes 0xE2 and 0x04. Only the low 16 bits
                    // are kept, and reflectedPoints stops the write from repeating for the same
                    // grant.
                    if (pendingPoints > 0 && reflectedPoints <= 0) {
                        reflectedPoints = pendingPoints;
                        dynamisCanvas.gameLib.shared_mem.put(3695, (byte) (pendingPoints & 0xff));
                        dynamisCanvas.gameLib.shared_mem.put(3696, (byte) ((pendingPoints >> 8) & 0xff));
                    }
                    switch (this.purchaseFlow) {
                        case 1:
                            // Only purchaseFlow 1 opens the points dialog, even when pendingPoints
                            // is 0. hasUnreflected picks its wording, and both point counters
                            // return to 0 so the next grant is written again.
                            if (pendingPoints >= 0) {
                                try {
                                    Thread.sleep(300L);
                                } catch (Exception e) {
                                }
                                Intent ptsIntent = new Intent(this.activity, spcAlertDialog.class);
                                if (hasUnreflected != 0) {
                                    if (!dynamisCanvas.isEnglish) {
                                        spcAlertDialog.setupAlert("未反映ポイントがありました。", "追加されるポイントは" + pendingPoints + "です。", "OK", "", 2);
                                    } else {
                                        spcAlertDialog.setupAlert("Unreflected points updated.", "The following points will be added: " + pendingPoints, "OK", "", 2);
                                    }
                                } else if (!dynamisCanvas.isEnglish) {
                                    spcAlertDialog.setupAlert("追加ポイント", "現在追加されるポイントは" + pendingPoints + "です。", "OK", "", 2);
                                } else {
                                    spcAlertDialog.setupAlert("Total", "Current added points: " + pendingPoints, "OK", "", 2);
                                }
                                hasUnreflected = 0;
                                ptsIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                dynamisCanvas.gameLib.shared_mem.putInt(1156, 1);
                                pendingPoints = 0;
                                reflectedPoints = 0;
                                this.activity.startActivity(ptsIntent);
                            }
                            step = -1;
                            break;
                        default:
                            step = -1;
                            break;
                    }
                    break;
                // Result of a purchase. Success with 0 points goes to step 3 to check again;
                // success with points goes to step 1 flagged as unreflected; anything else ends
                // the flow.
                case 2:
                    inBilling = 0;
                    if (result == -9999) {
                        return 1;
                    }
                    switch (this.purchaseFlow) {
                        case 1:
                            try {
                                Thread.sleep(300L);
                            } catch (Exception e) {
                            }
                            if (pendingPoints == 0) {
                                result = -9999;
                                step = 3;
                                break;
                            }
                            hasUnreflected = 1;
                            step = 1;
                            break;
                        default:
                            step = -1;
                            break;
                    }
                    break;
                default:
                    break;
            }
            effectiveResult = 0;
        }
        return effectiveResult;
    }

    /**
     * Picks the unreflected-points wording for the next points dialog. It is set when points
     * arrive alongside an error or from a purchase, and cleared when the dialog opens.
     */
    static int hasUnreflected = 0;
    /**
     * Set to 1 whenever a request or the list starts.
     */
    static int awaitingResult = 0;
    static int lastKeyCode = -1;
    static int lastResult = -1;

    /**
     * Routes hardware keys to the canvas behind a reentrancy guard: while a key is being handled,
     * a nested event with the same key code is dropped and reported as handled. BACK goes to
     * canvas.handleKeyDown and MENU to canvas.handleKeyUp. Volume keys are consumed when the int
     * at offset 1152 of shared memory is 0, and reach the default dispatch otherwise. Everything
     * unhandled goes to the default dispatch, and an exception is swallowed with the result true.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        int keyCode = event.getKeyCode();
        // Only the outermost key is recorded, so nested events are compared against it.
        if (keyDepth == 0) {
            lastKeyCode = keyCode;
        }
        boolean okToDispatch = true;
        if (keyDepth != 0) {
            if (keyCode != lastKeyCode) {
                okToDispatch = true;
            } else {
                okToDispatch = false;
            }
        }
        if (okToDispatch) {
            keyDepth++;
            try {
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (canvas.handleKeyDown(event)) {
                            handled = true;
                            break;
                        } else {
                            break;
                        }
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (dynamisCanvas.gameLib.shared_mem.getInt(1152) != 0) {
                            break;
                        } else {
                            handled = true;
                            break;
                        }
                    case KeyEvent.KEYCODE_MENU:
                        if (canvas.handleKeyUp(event)) {
                            handled = true;
                            break;
                        } else {
                            break;
                        }
                    default:
                        handled = false;
                        break;
                }
                // keyDepth is decremented on every exit path, including the exception path, so a
                // failed key does not leave later keys blocked.
                if (handled) {
                    if (keyDepth > 0) {
                        keyDepth--;
                    }
                    ret = true;
                } else {
                    boolean dispatched = super.dispatchKeyEvent(event);
                    if (keyDepth > 0) {
                        keyDepth--;
                    }
                    ret = dispatched;
                }
            } catch (Exception e) {
                if (keyDepth > 0) {
                    keyDepth--;
                }
            }
        }
        return ret;
    }

    /**
     * Puts result back to the waiting value and runs the posted task in mode -1, blocking until
     * that task signals completion.
     */
    public final void cancelPending() {
        result = -9999;
        runAndWait(-1);
    }

    /**
     * Creates a DynamisPermissionHandler loader and posts a DynamisTask, then blocks in 300 ms
     * steps while loadState is 0. It returns 0 on failure and the number of purchase ids
     * otherwise. A load that ends without ids is downgraded to loadState -1, so
     * showTransactionList falls back to the fixed tables.
     */
    public final int loadProducts() {
        int total = 0;
        loadState = 0;
        loader = null;
        loader = new DynamisPermissionHandler(this, this.activity);
        DynamisTask loadTask = new DynamisTask(this);
        this.activity.handler.post(loadTask);
        while (loadState == 0) {
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
        }
        loader = null;
        if (loadState == -1) {
            total = 0;
        } else if (purchaseIds != null) {
            total = purchaseIds.length;
        } else {
            loadState = -1;
        }
        return total;
    }

    /**
     * Reads two stored values: the text from savePreData keyed by the package name, and the DLDATA
     * string from the private preferences file named after the package, which is empty when
     * absent.
     */
    final String loadPreferences() {
        savePreData encryptor = new savePreData(this.activity, this.activity.getPackageName());
        this.prefData = encryptor.load();
        this.dlData = getSharedPreferences(this.activity.getPackageName(), 0).getString("DLDATA", "");
        return this.prefData;
    }

    /**
     * Handles the purchase screen started with request code 0. Every outcome sets result 0 and
     * pendingState 0 to end the wait in update. Only the RESPONS extra equal to RESULT counts as
     * success (purchaseFlow 1). Missing data is reported to the billing handler as NULL, and any
     * other response string is passed on as the failure code, with purchaseFlow -1 so update ends
     * the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data == null) {
                    this.billing.reportFailure("NULL");
                    result = 0;
                    this.purchaseFlow = -1;
                    pendingState = 0;
                    return;
                }
                String response = data.getStringExtra("RESPONS");
                if (response.equals("RESULT")) {
                    result = 0;
                    this.purchaseFlow = 1;
                    pendingState = 0;
                    return;
                }
                this.billing.reportFailure(response);
                result = 0;
                this.purchaseFlow = -1;
                pendingState = 0;
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 1 for a duplicate instance that finished itself in onCreate; its later lifecycle callbacks
     * then skip all game work.
     */
    int exiting = 0;

    /**
     * Waits for any teardown in progress, then admits only one live instance: if a game is running
     * or stopped, this instance finishes at once. The accepted instance fixes landscape
     * orientation and defers window and canvas setup to onResume through needsInit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        while (busy != 0) {
            Thread.yield();
        }
        if (stopped != 0 || canvas != null) {
            this.exiting = 1;
            finish();
            return;
        }
        if (canvas == null) {
            this.activity = this;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            busy = 0;
            stopped = 0;
            appContext = this;
            try {
                Thread.sleep(150L);
            } catch (Exception e) {
            }
            this.needsInit = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busy != 0) {
            return;
        }
        // Only the live instance tears the game down; a rejected duplicate skips straight to
        // clearing stopped.
        if (this.exiting == 0 && canvas != null) {
            this.billing = null;
            busy = 1;
            transitioning = 1;
            boolean wasRunning = canvas.running;
            dynamisCanvas.gameLib.shared_mem.put(3912, (byte) 0);
            // Asks the game loop to stop, then waits up to 2000 × 10 ms, about 20 seconds, for
            // stopRequested to be cleared; after that the teardown proceeds anyway.
            canvas.stopRequested = true;
            canvas.destroying = true;
            int guard = 0;
            while (guard < 2000 && canvas.stopRequested) {
                guard++;
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                }
            }
            // Remembers whether the canvas was in restore mode, so the next instance's canvas
            // starts in it.
            savedRestoreMode = 0;
            if (canvas.restoreMode != 0) {
                savedRestoreMode = 1;
            }
            transitioning = 1;
            // With killOnDestroy the process ends after the references are dropped. Otherwise the
            // game thread is stopped and the static canvas released, so a new instance can build
            // its own.
            if (killOnDestroy != 0) {
                if (canvas.gameThread != null) {
                    canvas.gameThread = null;
                }
                canvas.renderTarget = null;
                if (canvas.subActivity != null) {
                    canvas.subActivity.finish();
                }
                canvas.subActivity = null;
                killOnDestroy = 0;
                canvas = null;
                busy = 0;
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (canvas != null) {
                canvas.renderTarget = null;
                if (canvas.gameThread != null) {
                    canvas.gameThread.stop();
                    canvas.gameThread = null;
                }
                if (canvas.subActivity != null) {
                    canvas.subActivity.finish();
                }
                canvas = null;
            }
            transitioning = 0;
            busy = 0;
        }
        // Cleared on every destroy, including a duplicate's, so a later onCreate is not refused
        // for being stopped.
        stopped = 0;
    }

    /**
     * Pauses the game before the framework pause. For the live instance it also records the
     * suspend time in the game library and sets resumeDelay for the later resume.
     */
    @Override
    protected void onPause() {
        if (canvas != null) {
            canvas.gameState.pauseMode = 30;
        }
        super.onPause();
        if (this.exiting != 0 || canvas == null) {
            return;
        }
        dynamisCanvas.resumeDelay = 10;
        canvas.resumeWait = 0;
        dynamisCanvas.gameLib.setSuspendTime(System.currentTimeMillis());
    }

    /**
     * After waiting for teardown, rebuilds the canvas layout only if onStop set the shared memory
     * byte at offset 3912, then clears that byte.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (this.exiting != 0) {
            return;
        }
        while (busy != 0) {
            Thread.yield();
        }
        if (canvas != null && dynamisCanvas.gameLib.shared_mem.get(3912) != 0) {
            canvas.rebuildLayout();
            dynamisCanvas.gameLib.shared_mem.put(3912, (byte) 0);
            canvas.gameState.pauseMode = 10;
        }
    }

    /**
     * The first resume after onCreate builds the window, game library and canvas; later resumes
     * restart drawing on the existing canvas.
     */
    @Override
    public void onResume() {
        if (this.exiting != 0) {
            super.onResume();
            return;
        }
        if (this.needsInit) {
            // Waits for a previous instance's teardown before replacing the static canvas and game
            // library.
            while (transitioning != 0) {
                Thread.yield();
            }
            this.needsInit = false;
            // requestWindowFeature only takes effect before setContentView, which is called at the
            // end of this branch.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);
            this.screenWidth = display.widthPixels;
            this.screenHeight = display.heightPixels;
            // The country string selects the language: JPN gives Japanese text and ndkGameLib(0),
            // anything else English and ndkGameLib(1). isEnglish is read throughout the purchase
            // flow.
            String country = getString(R.string.country);
            if (country.equals("JPN")) {
                dynamisCanvas.isEnglish = false;
                dynamisCanvas.gameLib = new ndkGameLib(0);
            } else {
                dynamisCanvas.isEnglish = true;
                dynamisCanvas.gameLib = new ndkGameLib(1);
            }
            canvas = new dynamisCanvas(this, this, this.screenWidth, this.screenHeight);
            if (savedRestoreMode != 0) {
                canvas.restoreMode = 1;
            }
            savedRestoreMode = 0;
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            setContentView(canvas);
        } else if (canvas != null) {
            // Both branches set the same resume state. With window focus the canvas is also set
            // INVISIBLE; without focus it keeps its visibility.
            if (!hasWindowFocus()) {
                dynamisCanvas.resumeDelay = 10;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                dynamisCanvas.resumeDelay = 10;
                canvas.resumeDrawing();
                canvas.gameState.pauseMode = 10;
                canvas.resumeWait = 10;
                canvas.gameState.redrawRequested = true;
            } else {
                dynamisCanvas.resumeDelay = 10;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                dynamisCanvas.resumeDelay = 10;
                canvas.resumeDrawing();
                canvas.gameState.pauseMode = 10;
                canvas.gameState.redrawRequested = true;
                canvas.setVisibility(View.INVISIBLE);
                canvas.resumeWait = 10;
            }
        }
        // Marks the resume as done for this instance: it clears exiting and transitioning and
        // flags a resume for the game state.
        if (canvas != null) {
            this.exiting = 0;
            transitioning = 0;
            canvas.gameState.resumeMode = 10;
        }
        super.onResume();
        canvas.suspended = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.exiting != 0) {
        }
    }

    /**
     * For the live instance: marks stopped so new instances are refused, sets the shared memory
     * byte at offset 3912 once (resetting frameCounter) for onRestart to detect, and pauses the
     * game.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.exiting != 0) {
            return;
        }
        if (this.exiting != 0) {
            finish();
        } else if (canvas != null) {
            stopped = 1;
            if (dynamisCanvas.gameLib.shared_mem.get(3912) == 0) {
                dynamisCanvas.gameLib.shared_mem.put(3912, (byte) 1);
                canvas.frameCounter = 0;
            }
            canvas.gameState.pauseMode = 30;
        }
    }
}
