/*
 * Sends a CONFIRM_NOTIFICATIONS billing request for the given notification ids and reports whether
 * the market answered RESULT_OK through PurchaseController.notifyRestore.
 */
package syronor.execreate.dynamis.inapp;

import android.os.Bundle;
import android.os.RemoteException;

class syronorBillingService$syronor_InfoGetOK extends syronorBillingService$syronor_requestClass
{
  /**
   * Passed unchanged as the NOTIFY_IDS array of the request.
   */
  final String[] notifyIds;

  public syronorBillingService$syronor_InfoGetOK(syronorBillingService billingService, String[] ids)
  {
    super(billingService);
    this.notifyIds = ids;
  }

  protected final long doRequest()
    throws RemoteException
  {
    // Stays -1 when no callback is set, so the market is not contacted and nothing is reported.
    long id = -1L;
    if (PurchaseController.isCallbackSet()) {//コールバックが設定されている？
      Bundle request = this.newRequestBundle("CONFIRM_NOTIFICATIONS");
      request.putStringArray("NOTIFY_IDS", this.notifyIds);
      Bundle result = syronorBillingService.marketService.sendBillingRequest(request);
      PurchaseController.notifyRestore(result.getInt("RESPONSE_CODE") == Consts.Syronor_ResponseCode.RESULT_OK.ordinal());
      id = result.getLong("REQUEST_ID", Consts.unsetValue);
    }

    return id;
  }
}
