// Stand-in for the shop server, which can't be reached here (README, "Stand-ins").
package syronor.execreate.dynamis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import syronor.execreate.dynamis.http.httpres;

/**
 * The shop server among the tests, in place of httpres's request (its hosts can't be reached
 * here). It keeps a small shop: the four built-in products, the uids it hands out, the payments
 * registered for a uid and the points not yet reported.
 */
@Implements(httpres.class)
public class ShadowShopServer extends ShadowPausedAsyncTask<Object, Object, Object> {

	static final int[] PRICES = {105, 315, 525, 1050};
	static final int[] POINTS = {100, 350, 600, 1250};
	/** Points registered for each uid handed out and not yet reported. */
	static final Map<String, Integer> pointsDue = new HashMap<String, Integer>();
	static final List<String> payments = new ArrayList<String>();

	@RealObject
	httpres real;

	@Implementation
	protected Object doInBackground(Object... params) {
		String url = ReflectionHelpers.getField(real, "url");
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] field = pair.split("=", 2);
			query.put(field[0], field.length > 1 ? field[1] : "");
		}
		for (Object pair : (List<?>) ReflectionHelpers.getField(real, "params")) {
			query.put(((NameValuePair) pair).getName(), ((NameValuePair) pair).getValue());
		}
		real.result = answer(url, query);
		return null;
	}

	private static synchronized String answer(String url, Map<String, String> query) {
		if (url.contains("/getitemlist.php")) {
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < dynamis.productIds.length; i++) {
				list.append(i > 0 ? "," : "").append(dynamis.productIds[i]).append('=').append(PRICES[i]).append('=').append(POINTS[i]);
			}
			return list.toString();
		}
		if (url.contains("/getuuid.php")) {
			String uid = UUID.randomUUID().toString().replace("-", "");
			pointsDue.put(uid, 0);
			return uid;
		}
		String uid = query.get("u_id");
		if (!pointsDue.containsKey(uid)) {
			return "ERR";
		}
		if (url.contains("/paymentcheck.php")) {
			return String.valueOf(pointsDue.put(uid, 0));
		}
		for (int i = 0; url.contains("/paymentreg.php") && i < dynamis.productIds.length; i++) {
			if (dynamis.productIds[i].equals(query.get("item_code"))) {
				payments.add(uid + " " + query.get("item_code") + " " + query.get("time"));
				pointsDue.put(uid, pointsDue.get(uid) + POINTS[i]);
				return "OK";
			}
		}
		return "ERR";
	}
}
