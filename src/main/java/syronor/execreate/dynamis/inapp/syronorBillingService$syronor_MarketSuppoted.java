/*
 * Asks the market service whether billing is supported and hands the yes/no answer to
 * PurchaseController.notifySupport.
 */
package syronor.execreate.dynamis.inapp;

import android.os.Bundle;
import android.os.RemoteException;

class syronorBillingService$syronor_MarketSuppoted extends syronorBillingService$syronor_requestClass
{
  syronorBillingService$syronor_MarketSuppoted(syronorBillingService billingService)
  {
    super(billingService);
  }

  protected final long doRequest()
    throws RemoteException
  {
    Bundle _request = this.newRequestBundle("CHECK_BILLING_SUPPORTED");
    Bundle _result = syronorBillingService.marketService.sendBillingRequest(_request);
    boolean supported = this.isResultOk(_result);
    PurchaseController.notifySupport(supported);
    // No request id is tracked for this check, so the unset marker is returned.
    return Consts.unsetValue;
  }
}
