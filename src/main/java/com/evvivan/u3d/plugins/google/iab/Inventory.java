package com.evvivan.u3d.plugins.google.iab;

import android.os.Bundle;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

class Inventory {
	HashMap<String, SkuDetails> skus = new HashMap<String, SkuDetails>();
	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	SkuDetails getSkuDetails(final String productId) {
		return skus.get(productId);
	}

	Purchase getPurchase(final String productId) {
		return purchases.get(productId);
	}

	void addPurchases(final Bundle bundle) throws JSONException {
		ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				Purchase purchase = new Purchase(data.get(i), signatures.get(i));
				purchases.put(purchase.getProductId(), purchase);
			}
		}
	}
}
