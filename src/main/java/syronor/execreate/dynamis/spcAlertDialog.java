package syronor.execreate.dynamis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// Java class spcAlertDialog
// Provides dialog user interfaces
// Public interface methods are static so a dialog can be set up before the activity is started
// Saves arguments to static variables; the dialog itself is built when the activity resumes

public class spcAlertDialog extends Activity
{	
    /**
     * Set in onCreate; the dialog builders in onResume use it as their context.
     */
    static spcAlertDialog instance = null;
    public static int buttonType = -1;
    public static int pending = 0;

    // Dialog builders for list and alert dialogs, and progress dialog
    public static ProgressDialog progressDialog = null;
    public static AlertDialog.Builder dialogBuilder = null;
    public static AlertDialog alertDialog = null;
    
    // List item strings
    static CharSequence[] itemLabels = null;
    static String[] itemValues = null;

    // Texts of the dialog
    static String title;
    static String message;
    static String positiveText;
    static String negativeText;
    static String cancelText;
  
    // Type of the dialog: 0 list, 1 progress, otherwise alert
    static int dialogType = -1;
    
    /**
     * Both setup methods reset this to -1, meaning no choice has been made yet.
     */
    public static int selection = -1; // Result from dialog
    static int initialized = 0;
    static int retries = 0;
    static int firstResume = 0; 

    // Size of the screen, longer side stored as width
    static int screenWidth = 0;
    static int screenHeight = 0;
    static int largeScreen = 0; // Set for large screens

    static ListView itemList = null;

    // Return initialization status of the dialog
    // While the activity is not yet created, reports it as active for a few calls
    public static int getStatus() {
    	// A setup call sets retries to 3, so the first three polls report 1 before onCreate runs.
    	// This keeps a polling caller from treating the dialog as closed before the activity has
    	// started.
    	int status;
    	if (initialized == 0 && retries > 0) {
    		retries--;
    		status = 1;
    	} else {
    		status = initialized;
    	}
    	return status;
    }

    // Copy the first count strings into the list item arrays
    public static int setItems(String[] items, int count) {
    	// count must not exceed items.length or the copy throws. Both arrays get the same strings;
    	// itemValues feeds the list adapter.
    	if (itemLabels != null)
    		itemLabels = null;
    	if (itemValues != null)
    		itemValues = null;
    	itemValues = new String[count];
    	itemLabels = new CharSequence[count];
    	for (int i = 0; i < count; i++) {
    		itemLabels[i] = items[i];
    		itemValues[i] = items[i];
    	}
    	return 0;
    }

    // Prepare a list dialog
    public static void setupList(String title, String cancelText) {
    	spcAlertDialog.title = title;
    	spcAlertDialog.cancelText = cancelText;
    	selection = -1;
    	dialogType = 0;
    	initialized = 0;
    	// Gives the activity three polls of getStatus to be created before the real initialized
    	// value shows.
    	retries = 3;
    	pending = 0;
    }

    // Prepare an alert dialog
    public static void setupAlert(String title, String message, String positiveText, String negativeText, int buttonType) {
    	spcAlertDialog.title = title;
    	spcAlertDialog.message = message;
    	spcAlertDialog.positiveText = positiveText;
    	spcAlertDialog.negativeText = negativeText;
    	selection = -1;
    	dialogType = 2;
    	spcAlertDialog.buttonType = buttonType;
    	initialized = 0;
    	retries = 3;
    	pending = 0;
    }

    /**
     * If initialized is already set, another instance exists. The new one finishes itself and
     * touches no shared state.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
  
    	// Don't allow duplicate instances
    	if (initialized != 0)
    		finish();
    	else {
    		// Get display sizes

    		DisplayMetrics displayMetrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    		screenWidth = displayMetrics.widthPixels;
    		screenHeight = displayMetrics.heightPixels;
    		  
    		// Keeps the longer side in screenWidth whatever the orientation. For example, portrait
    		// 480x800 is stored as 800x480.
    		if (screenWidth < screenHeight) {
    			int longerSide = screenHeight;
    			screenHeight = screenWidth;
    			screenWidth = longerSide;
    		}
    		largeScreen = 0;
    		// For example, 1280x800 counts as large and 800x480 does not. The flag picks the b_
    		// layouts in onResume.
    		if (screenWidth >= 1000 || screenHeight >= 800)
    			largeScreen = 1;

    		// initialized now holds the real status, so getStatus stops counting down.
    		retries = 0;
    		initialized = 1;
    		    	running = 1;
    	    	instance = this;

    	    	// Makes onResume build the dialog once for each creation of the activity.
    	    	firstResume = 1; 

        setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    	}
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// A duplicate that finished in onCreate leaves the live instance's state alone.
    	if (instance != this)
    		return;
    	// Clears the shared state so the next onCreate starts fresh. Clearing initialized lets a
    	// new instance pass the duplicate check.
    	dialogBuilder = null;
    	alertDialog = null;
    	itemLabels = null;
    	itemValues = null;
    	itemList = null;
    	  running = 0;
    	initialized = 0;
    }

    // The dialog is built only on the first resume after creation;
    // later resumes just give the list focus again

    protected void onPause()
    {
    	super.onPause();
    }

    
    public void onResume()
    {
    	super.onResume();

    	// Only the first resume builds the dialog; later resumes only restore focus to the list.
    	if (firstResume != 0) {
    		firstResume = 0;
    		
    		if (dialogType == 0) {
            	// onDestroy clears dialogBuilder, so a new activity builds the list again.
            	if (dialogBuilder == null) {
            		// Create the custom list dialog
            		
            		// Add listview to dialog
            		LayoutInflater inflater = LayoutInflater.from(this);
            		View listView = null;
            		if (largeScreen != 0)
            			listView = inflater.inflate(R.layout.b_list, null);
            		else
            			listView = inflater.inflate(R.layout.list, null);

            		// Build the dialog with the listview
            		dialogBuilder = new AlertDialog.Builder(spcAlertDialog.instance);
            		dialogBuilder.setTitle(title);
            		dialogBuilder.setView(listView);

            		// Set listener for the cancel button
            		dialogBuilder.setNegativeButton(cancelText, new CancelOnClickListener(this));
            		// The back key will not dismiss it; only the cancel button or an item tap
            		// closes it.
            		dialogBuilder.setCancelable(false);

            		dialogBuilder.create().show();
            		itemList = null;
            		
            		// Get a reference to the listview widget and initialize it
                	if (largeScreen != 0)
                		itemList = listView.findViewById(R.id.Blist);
                	else
                		itemList = listView.findViewById(R.id.list);

                	// Populate list
                	int theLayout = R.layout.listtext;
                	// The row layout must match the list layout chosen above for the same screen
                	// size.
                	if(largeScreen != 0)
                		theLayout = R.layout.b_listtext;
            	    // The rows come from setItems, which must be called before the activity
            	    // resumes.
            	    ArrayAdapter adapter = new ArrayAdapter(this, theLayout, itemValues);
            	    itemList.setAdapter(adapter);         

            		// Set listener for item selections
            		itemList.setOnItemClickListener(new ItemSelectListener(this));
                	itemList.requestLayout();
                	listView.requestLayout();
            	}
    		}
            else
            if (dialogType == 1) {
            	if (progressDialog == null) {
                	// Create the new progress dialog and set fields
                	progressDialog = new ProgressDialog(spcAlertDialog.instance);
                	progressDialog.setTitle(title);
                	progressDialog.setMessage(message);
                	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                	progressDialog.setCancelable(false);
                	progressDialog.show();
            	}
            }
            else {
            	// Create the new alert dialog and set fields
            	dialogBuilder = new AlertDialog.Builder(spcAlertDialog.instance);
            	dialogBuilder.setTitle(title);
            	dialogBuilder.setMessage(message);
            	dialogBuilder.setPositiveButton(positiveText, new OkOnClickListener(this));

            	// When buttonType is 2, only the positive button is shown.
            	if (buttonType != 2)
                	dialogBuilder.setNegativeButton(negativeText, new NoOnClickListener(this));

            	dialogBuilder.setCancelable(false);

            	dialogBuilder.show();
            }
    	}
    	else 
    	if (itemList != null) {
    		// Give key focus back to the list
    		itemList.setFocusable(true);
    		// Without this, key input does not reach the list after the activity resumes.
    		itemList.requestFocus();
    	}
    }


    /**
     * Set in onCreate and cleared in onDestroy.
     */
    static  int running = 0; // Set while the activity exists


    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


}
