// Stand-in for the in-app billing helper's Purchase (no registry serves the billing service or
// its helper): one bought item, named by its SKU.
package com.android.vending.billing.util;

public class Purchase {
	private final String sku;

	/**
	 * Takes only a SKU here; the helper's Purchase parses the store's JSON and signature.
	 */
	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
