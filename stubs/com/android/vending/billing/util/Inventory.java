// Stand-in for the in-app billing helper's Inventory (no registry serves the billing service or
// its helper): the purchases the store reports, by SKU.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Every SKU given counts as bought here, unlike the helper, whose Inventory starts empty.
	 */
	Inventory(Iterable<String> skus) {
		for (String sku : skus) {
			purchases.put(sku, new Purchase(sku));
		}
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
