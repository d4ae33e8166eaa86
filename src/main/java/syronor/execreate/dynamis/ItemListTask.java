/*
 * Parses the comma-separated item-list reply for ItemListChecker, where each entry is
 * name=id=count. An entry with any other number of fields is skipped and leaves null or zero at
 * its index.
 */
package syronor.execreate.dynamis;

import android.content.Context;

import syronor.execreate.dynamis.http.httpres;

final class ItemListTask extends httpres
{
	final ItemListChecker owner;
	
	ItemListTask(ItemListChecker owner,Context context, String url)
	{
		super(context, url, false);
		this.owner = owner;
	}

	@Override
	public final void onResult(String resultString)
	{
		// A null reply or exactly "ERR" fails at once.
		if(resultString == null || resultString == "" || (resultString.equals("ERR") && !resultString.equals("=")))
		{
			owner.onItemListFailed();
			return ;
		}

		String[] split = resultString.split(",", 0);
		boolean isok = false;
		int len = split.length;
		String[] item_name = new String[len];
		int[] item_count = new int[len];
		int[] item_id = new int[len];
		
		String[] temp_name = new String[len];
		int[] temp_id = new int[len];
		int[] temp_count = new int[len];
		
		int n = 0;
		for (int idx = 0; idx < len ; idx++)
		{
			String[] itemInfo = split[idx].split("=", 0);
			if (itemInfo.length == 3)
			{
				// Only a positive count makes the list succeed. Every well-formed entry, zero
				// counts included, is still copied at its own index into the temp arrays, and
				// those arrays are passed on.
				if(Integer.parseInt(itemInfo[2]) > 0)
				{
					item_name[n] = itemInfo[0];
					item_id[n] = Integer.parseInt(itemInfo[1]);
					item_count[n] = Integer.parseInt(itemInfo[2]);
					n++;
					isok = true;
				}
				
				temp_name[idx] = itemInfo[0];
				temp_id[idx] = Integer.parseInt(itemInfo[1]);
				temp_count[idx] = Integer.parseInt(itemInfo[2]);
			}
		}
		
		if(!isok)
		{
			owner.onItemListFailed();
		}
		else
		{
			// Example: "a=1=0,b=2=5" passes count 2 with both entries, while "a=1=0" on its own
			// fails.
			owner.onItemListLoaded(len,temp_name,temp_id,temp_count);
		}
	}
}
