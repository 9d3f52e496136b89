/*
 * Stand-in for the in-app billing helper (see IabHelper): one bought item.
 */
package com.ixrevio.locationreminder.utils;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
