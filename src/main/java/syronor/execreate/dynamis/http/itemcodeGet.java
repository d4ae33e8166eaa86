package syronor.execreate.dynamis.http;

public class itemcodeGet {
	 public  static  void onNoItems() {	}

	/**
	 * Each entry must be name=value=amount; entries with any other number of parts are skipped. A
	 * non-numeric field throws NumberFormatException. Active items are packed from index 0, while
	 * the full arrays keep the original index. For example, "a=1=2" and "b=2=0" give n = 1.
	 */
	static void parseItemList(String[] itemdata) {
		int n = 0;
		String[] labels = new String[itemdata.length];
		int[] values = new int[labels.length];
		int[] amounts = new int[labels.length];
		String[] allitemLabels = new String[labels.length];
		int[] allitemValues = new int[labels.length];
		int[] allitemAmounts = new int[labels.length];

		// Fill temporary arrays with item info
		for (int i = 0; i < itemdata.length; i++) {
			String[] itemInfo = itemdata[i]
					.split("=", 0);
			if (itemInfo.length == 3) {
				// Only fill the active item arrays if the amount is positive
				if (Integer.parseInt(itemInfo[2]) > 0) {
					labels[n] = itemInfo[0];
					values[n] = Integer.parseInt(itemInfo[1]);
					amounts[n] = Integer.parseInt(itemInfo[2]);
					++n;
				}
				// Always fill the complete item arrays
				allitemLabels[i] = itemInfo[0];
				allitemValues[i] = Integer.parseInt(itemInfo[1]);
				allitemAmounts[i] = Integer.parseInt(itemInfo[2]);
			}
	}
	}

	static class ItemCodeRequest extends httpres {
		itemcodeGet owner;

		/**
		 * A null, empty or exactly "ERR" response goes to onNoItems.
		 */
		public final void onResult(String result) {
			// Result is a comma separated list of name=value=amount entries
			if (result == null || result.length() == 0) {
				// Empty response
				itemcodeGet.onNoItems();
			} else { // Result is something, what is it?
				if (result.equals("ERR") && !result.equals("=")) {
					itemcodeGet.onNoItems();
				} else {
					// Splitting with limit 0 drops trailing empty entries, so "a=1=2," yields one
					// entry.
					String[] split = result.split(",", 0);

					// Send the result to processing method
					itemcodeGet.parseItemList(split);
				}
			}
		}

		protected ItemCodeRequest() {
			super(null, null, false);
		}
	}
}
