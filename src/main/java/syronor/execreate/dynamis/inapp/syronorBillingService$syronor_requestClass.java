/*
 * Base for every billing request: subclasses build a bundle with newRequestBundle, send it over
 * the shared static marketService in doRequest, and return a request id. start runs the request at
 * once when connected; otherwise it binds and parks the request in pendingRequest, and
 * onServiceConnected executes it once the connection is made.
 */
package syronor.execreate.dynamis.inapp;

import android.os.Bundle;
import android.os.RemoteException;

abstract class syronorBillingService$syronor_requestClass
{
  /**
   * Holds doRequest's return value after a successful execute.
   */
  protected long requestId;
  final syronorBillingService service;

  syronorBillingService$syronor_requestClass(syronorBillingService billingService)
  {
    this.service = billingService;
  }

  /**
   * Codes are compared by enum ordinal, so Syronor_ResponseCode order must match the numeric codes.
   * A missing RESPONSE_CODE reads as 0.
   */
  protected static boolean isResultOk(Bundle bundle)
  {
    boolean ok;
    int code = bundle.getInt("RESPONSE_CODE");
    if (code == Consts.Syronor_ResponseCode.RESULT_OK.ordinal())
    {
      ok = true;
    }
    else
    {
      ok = false;
    }

    return ok;
  }

  protected static Consts.Syronor_ResponseCode getResponseCode(Bundle bundle)
  {
    return Consts.Syronor_ResponseCode.fromCode(bundle.getInt("RESPONSE_CODE"));
  }
  
  protected abstract long doRequest()
    throws RemoteException;

  protected final Bundle newRequestBundle(String requestType)
  {
    Bundle _bund = new Bundle();
    _bund.putString("BILLING_REQUEST", requestType);
    _bund.putInt("API_VERSION", 1);
    // Relies on the service having a base context, either from the system or from initialize.
    _bund.putString("PACKAGE_NAME", this.service.getPackageName());
    return _bund;
  }

  protected void cleanup()
  {
    // Base recovery after a RemoteException drops the shared connection so the next start rebinds;
    // subclasses that override cleanup do not clear it.
    syronorBillingService.marketService = null;
  }

  public final boolean start()
  {
  	boolean result = true;
  	
  	// A failed execute, whether from no connection or from a RemoteException, falls through to
  	// binding.
  	if (this.execute()) {
    	return result;
  	}
  	
  	
  	if (this.service.bindMarketService()) {
    	// Single slot: a second request started before the connection arrives replaces this one.
    	syronorBillingService.pendingRequest = this;
    } else {	//接続できない？
      result = false;
  	}
  	
  	return result;
  }

  public final boolean execute()
  {
    if (syronorBillingService.marketService == null)
    {//marketServiceがnull？
      return false;
    }


    boolean succeeded;
    try
    {
      this.requestId = doRequest();
      succeeded = true;
    }
    catch (RemoteException e)
    {
      this.cleanup();
      succeeded = false;
    }

    return succeeded;
  }
}
