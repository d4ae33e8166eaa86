// Stand-in for Google Play billing and its purchase verifier, which can't be had here (README, "Stand-ins").
package syronor.inappbillingvar3.pac.util;

import android.content.Context;
import android.os.AsyncTask;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in for the purchase verifier of the billing library: checks on a background thread that
 * the signature signs the purchase data with the app's public key (SHA1withRSA). Its result is
 * 1L when it does, else 0L.
 */
public class SyronorServerVerifier extends AsyncTask<Object, Object, Object> {

	private final String publicKey;
	private final String purchaseData;
	private final String signature;

	public SyronorServerVerifier(Context context, String publicKey, String purchaseData, String signature) {
		this.publicKey = publicKey;
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.getDecoder().decode(signature)) ? 1L : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}
}
