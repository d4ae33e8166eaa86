/*
 * Sends a RESTORE_TRANSACTIONS request with a NONCE. Only a non-OK response is reported here,
 * through notifyResponse; the REQUEST_ID is returned in either case.
 */
package syronor.execreate.dynamis.inapp;

import android.os.Bundle;
import android.os.RemoteException;

class syronorBillingService$syronor_historry extends syronorBillingService$syronor_requestClass
{
  /**
   * Stored so that cleanup, which execute runs after a RemoteException, passes Security.a the same
   * value that was sent as NONCE.
   */
  long nonce;

  public syronorBillingService$syronor_historry(syronorBillingService billingService)
  {
    super(billingService);
  }

  protected final long doRequest()
    throws RemoteException
  {
    this.nonce = Security.a();
    Bundle _request = this.newRequestBundle("RESTORE_TRANSACTIONS");
    _request.putLong("NONCE", this.nonce);
    Bundle _result = syronorBillingService.marketService.sendBillingRequest(_request);
    Consts.Syronor_ResponseCode _response = this.getResponseCode(_result);
    
    if (!this.isResultOk(_result)) {//エラーがあった？
      PurchaseController.notifyResponse(_response);
    }
    
    // A reply without REQUEST_ID yields Consts.unsetValue.
    return _result.getLong("REQUEST_ID", Consts.unsetValue);
  }

  protected final void cleanup()
  {
    Security.a(this.nonce);
  }
}
