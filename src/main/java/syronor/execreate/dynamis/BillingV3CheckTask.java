/*
 * Logs the raw payment-check reply, parses it, and hands BillingV3Checker either a result or a
 * failure. The reply is colon-separated: a numeric code, then an optional segment marked DATAOK1
 * and an optional segment marked DATAOK2.
 */
package syronor.execreate.dynamis;

import android.content.Context;
import android.util.Log;

import syronor.execreate.dynamis.http.httpres;

final class BillingV3CheckTask extends httpres
{
  final BillingV3Checker checker;

  BillingV3CheckTask(BillingV3Checker checker, Context context, String url)
  {
    super(context, url, false);
    this.checker = checker;
  }

  @Override
  public final void onResult(String resultString)
  {
    Log.i("httpres","http res: "+resultString);
    boolean isok = true;
    String[] split = resultString.split(":", 0);
    int len = split.length;
    String items1 = "";
    String items2 = "";
    // parseCode returns -1 for a non-numeric code, and that value fails. A bare "0" passes with
    // both item strings empty. "0:DATAOK1,a:DATAOK2" gives items1 "DATAOK1,a" and items2
    // "DATAOK2". A second segment with neither marker fails, and so does a third segment without
    // DATAOK2. Segments after the third are ignored.
    int p = checker.parseCode(split[0]);
    
    if(p != -1)
    {
      if(len > 1)
      {
        if(split[1].indexOf("DATAOK1") != -1)
        {
          items1 = split[1];
          if(len > 2)
          {
            if(split[2].indexOf("DATAOK2") != -1)
            {
              items2 = split[2];
            }
            else
            {
              isok = false;
              checker.reportFailure(resultString);
            }
          }
        }
        else if(split[1].indexOf("DATAOK2") != -1)
        {
          items2 = split[1];
        }
        else
        {
          isok = false;
          checker.reportFailure(resultString);
        }
      }
    }
    else
    {
      isok = false;
      checker.reportFailure(resultString);
    }

    if(isok)
    {
      checker.onResult(p,items1,items2);
    }
  }
}
