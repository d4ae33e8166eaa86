/*
 * Starts a purchase of one item by sending REQUEST_PURCHASE with ITEM_ID. On success it launches
 * the returned PURCHASE_INTENT through PurchaseController.sendIntent, or asks the controller to
 * poll when the intent is missing; on failure it forwards the decoded code via notifyResponse.
 */
package syronor.execreate.dynamis.inapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

class syronorBillingService$syronor_RequestPurchase extends syronorBillingService$syronor_requestClass
{
  public final String itemId;

  public syronorBillingService$syronor_RequestPurchase(syronorBillingService billingService, String id)
  {
    super(billingService);
    this.itemId = id;
  }

  protected final long doRequest()
    throws RemoteException
  {
    Bundle _request = this.newRequestBundle("REQUEST_PURCHASE");
    _request.putString("ITEM_ID", this.itemId);
    Bundle _result = syronorBillingService.marketService.sendBillingRequest(_request);
    // Decoded up front so the error branch can report it.
    Consts.Syronor_ResponseCode _response = this.getResponseCode(_result);
    PendingIntent pi;
    if (this.isResultOk(_result)) {
      pi = (PendingIntent)_result.getParcelable("PURCHASE_INTENT");
      if (pi == null)
      {//何か問題あり？
        PurchaseController.notifyPoll();
        // Returns before REQUEST_ID is read, so requestId ends up as Consts.unsetValue in this
        // case.
        return Consts.unsetValue;
      }
      else//　インテントでアクティビティを呼び出す
      {
        Intent intent = new Intent();
        PurchaseController.sendIntent(pi, intent);
      }
    }
    else
    {
      PurchaseController.notifyResponse(_response);
    }
    
    return _result.getLong("REQUEST_ID", Consts.unsetValue);
  }
}
