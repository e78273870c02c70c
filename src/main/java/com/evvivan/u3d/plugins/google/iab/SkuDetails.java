/*
 * Parses one product-details JSON string from the billing service; missing fields read as empty
 * strings.
 */
package com.evvivan.u3d.plugins.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetails extends JSONObject {
	SkuDetails(String json) throws JSONException {
		super(json);
	}

	String getProductId() {
		return optString("productId");
	}

	String getTitle() {
		return optString("title");
	}

	String getDescription() {
		return optString("description");
	}

	String getPrice() {
		return optString("price");
	}
}
