/*
 * Stand-in for the in-app billing helper (see IabHelper): the items the user owns, by SKU.
 */
package com.ixrevio.locationreminder.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
