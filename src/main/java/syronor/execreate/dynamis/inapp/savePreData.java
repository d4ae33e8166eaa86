package syronor.execreate.dynamis.inapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The purchase data, kept as plain values in the SharedPreferences file of the given name: the
 * shop server's user id and the purchase still to be registered there.
 */
public class savePreData {

	private final SharedPreferences prefs;

	public savePreData(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Reads the stored user id. */
	public String load() {
		return getUid();
	}

	public String getUid() {
		return prefs.getString("UID", "");
	}

	public void setUid(String uid) {
		prefs.edit().putString("UID", uid).commit();
	}

	public void savePayment(String itemCode, String time, String unlockedItems) {
		prefs.edit().putString("ITEMCODE", itemCode).putString("TIME", time).putString("UNLOCKED", unlockedItems).commit();
	}

	public String getItemCode() {
		return prefs.getString("ITEMCODE", "");
	}

	public String getPurchaseTime() {
		return prefs.getString("TIME", "");
	}

	public String getUnlockedItems() {
		return prefs.getString("UNLOCKED", "");
	}

	/** The payment was registered on the server. */
	public void clearPayment() {
		prefs.edit().remove("ITEMCODE").remove("TIME").commit();
	}

	/** Marks a purchase under way at Google Play. */
	public void setPurchasing(boolean purchasing) {
		prefs.edit().putBoolean("PURCHASING", purchasing).commit();
	}
}
