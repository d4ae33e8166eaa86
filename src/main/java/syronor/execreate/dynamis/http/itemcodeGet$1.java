package syronor.execreate.dynamis.http;

   class itemcodeGet$1 extends httpres
  {
      itemcodeGet owner;

/**
 * A null, empty or exactly "ERR" response goes to onNoItems.
 */
public final void onResult( String result)
  		{
    	// Result is a comma separated list of name=value=amount entries
    	if (result == null || result.length() == 0)
    	{
    		// Empty response
    		itemcodeGet.onNoItems();
    	} else { // Result is something, what is it?
    		if (result.equals("ERR") && !result.equals("=") )
    		{
        		itemcodeGet.onNoItems();
    		} else
    		{
    			// Splitting with limit 0 drops trailing empty entries, so "a=1=2," yields one
    			// entry.
    			String[] split = result.split(",", 0);

    	    	// Send the result to processing method
    	    	itemcodeGet.parseItemList(split);
    		}
    	}
        }

      protected itemcodeGet$1()
      {
          super( null,null,false);

      }
  }
