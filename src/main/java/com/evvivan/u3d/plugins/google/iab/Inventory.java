/*
 * Holds product details and purchases keyed by product id, filled by BillingListener and the query
 * tasks; a later purchase of the same id replaces the earlier one.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Bundle;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

class Inventory {
	HashMap<String, SkuDetails> skus = new HashMap<String, SkuDetails>();
	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	SkuDetails getSkuDetails(String productId) {
		return skus.get(productId);
	}

	Purchase getPurchase(String productId) {
		return purchases.get(productId);
	}

	void addPurchases(Bundle bundle) throws JSONException {
		ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		for (int i = 0; data != null && i < data.size(); i++) {
			// The signature at the same index belongs to this purchase.
			Purchase purchase = new Purchase(data.get(i), bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(i));
			purchases.put(purchase.getProductId(), purchase);
		}
	}
}
