package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import syronor.execreate.dynamis.R;
import syronor.execreate.dynamis.TitleActivity;

/**
 * Licence activation: asks the licence server whether this install may run and remembers an
 * acceptance. Accepted, the activity it was given is opened again and goes on to the game;
 * refused, the validation screen (TitleActivity) opens.
 */
public final class ActivationManager {

	private static final ActivationManager instance = new ActivationManager();
	private static Context appContext;
	private Activity activity;

	public static ActivationManager getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public void init(Activity activity, ActivationMode mode) {
		this.activity = activity;
		appContext = activity.getApplicationContext();
	}

	private static SharedPreferences store() {
		return appContext.getSharedPreferences("jp.syronor.activation", Context.MODE_PRIVATE);
	}

	/** True once the licence server accepted this install. */
	public boolean isAuthenticated() {
		return store().getBoolean("authenticated", false);
	}

	/**
	 * Asks the licence server on a thread of its own; the answer is acted on on the main thread.
	 */
	public void startAuthentication() {
		final Activity target = activity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean accepted = LicenceServer.accepts(target.getPackageName());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (accepted) {
							store().edit().putBoolean("authenticated", true).commit();
							target.startActivity(new Intent(target, target.getClass()));
						} else {
							target.startActivity(new Intent(target, TitleActivity.class));
						}
					}
				});
			}
		}).start();
	}

	/** Says that the licence could not be confirmed; its button, or back, closes the activity. */
	public static Dialog createValidationDialog(Context context, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(context.getString(R.string.validation_title));
		builder.setMessage(context.getString(R.string.validation_message));
		builder.setPositiveButton(context.getString(R.string.validation_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		return builder.create();
	}
}
