/*
 * Sends a GET_PURCHASE_INFORMATION request carrying a NONCE and the notification ids, and returns
 * the market's REQUEST_ID, or Consts.unsetValue if the reply has none.
 */
package syronor.execreate.dynamis.inapp;

import android.os.Bundle;
import android.os.RemoteException;

class syronorBillingService$syronor_PuruesInfoGet extends syronorBillingService$syronor_requestClass
{
  /**
   * Kept in a field so that cleanup passes Security.a the same value that doRequest put in the
   * request.
   */
  long nonce;
  final String[] notifyIds;

  public syronorBillingService$syronor_PuruesInfoGet(syronorBillingService billingService, String[] ids)
  {
    super(billingService);
    this.notifyIds = ids;
  }

  protected final long doRequest()
    throws RemoteException
  {
    this.nonce = Security.a();
    Bundle _request = this.newRequestBundle("GET_PURCHASE_INFORMATION");
    _request.putLong("NONCE", this.nonce);
    _request.putStringArray("NOTIFY_IDS", this.notifyIds);
    Bundle _result = syronorBillingService.marketService.sendBillingRequest(_request);
    return _result.getLong("REQUEST_ID", Consts.unsetValue);
  }

  protected final void cleanup()
  {
    // Called from execute when doRequest throws RemoteException.
    Security.a(this.nonce);
  }
}
