package com.evvivan.u3d.plugins.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetails {
	JSONObject json;

	SkuDetails(final String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	String getProductId() {
		return json.optString("productId");
	}

	String getTitle() {
		return json.optString("title");
	}

	String getDescription() {
		return json.optString("description");
	}

	String getPrice() {
		return json.optString("price");
	}
}
