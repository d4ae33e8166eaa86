/*
 * Parses PaymentChecker's server reply into a code plus items1 and items2. The reply is a numeric
 * code, then optional colon-separated segments marked DATAOK1 and DATAOK2.
 */
package syronor.execreate.dynamis;

import android.content.Context;

import syronor.execreate.dynamis.http.httpres;

final class PaymentCheckTask extends httpres
{
	final PaymentChecker checker;

	PaymentCheckTask(PaymentChecker checker, Context context, String url)
	{
		super(context, url, false);
		this.checker = checker;
	}

	@Override
	public final void onResult(String resultString)
	{
		boolean isok = true;
		String[] split = resultString.split(":", 0);
		int len = split.length;
		String items1 = "";
		String items2 = "";
		// Each of these skips onResult and goes to reportFailure: a code of -1 or an unparseable
		// one, a second segment with neither marker, or a third segment without DATAOK2 after
		// DATAOK1. "0:DATAOK2,b" gives items1 "" and items2 "DATAOK2,b".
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
