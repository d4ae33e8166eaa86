package syronor.execreate.dynamis.inapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop server's item list: sku=price=points entries, comma separated, as ItemListTask reads
 * them. An entry whose points are above 0 is a consumable point item.
 */
public class SyronorInventory {

	private final Map<String, Integer> points = new LinkedHashMap<String, Integer>();

	public SyronorInventory(String itemList) {
		for (String entry : itemList.split(",")) {
			String[] fields = entry.split("=");
			if (fields.length == 3) {
				points.put(fields[0], Integer.parseInt(fields[2]));
			}
		}
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	public List<String> getConsumableSkus() {
		List<String> skus = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : points.entrySet()) {
			if (entry.getValue() > 0) {
				skus.add(entry.getKey());
			}
		}
		return skus;
	}

	public boolean contains2(String sku) {
		return points.containsKey(sku);
	}

	/** True for a point item, which is consumed once bought. */
	public boolean isPurchased(String sku) {
		return contains2(sku) && points.get(sku) > 0;
	}
}
