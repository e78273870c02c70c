package com.evvivan.u3d.plugins.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

class Purchase {
	String originalJson, signature;
	JSONObject json;

	Purchase(final String originalJson, final String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	String getOrderId() {
		return json.optString("orderId");
	}

	String getPackageName() {
		return json.optString("packageName");
	}

	String getProductId() {
		return json.optString("productId");
	}

	long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	String getDeveloperPayload() {
		return json.optString("developerPayload", null);
	}

	String getToken() {
		return json.optString("purchaseToken");
	}
}
