/*
 * Parses one purchase JSON string and keeps that exact string and its signature beside the parsed
 * fields that the getters read; missing fields give empty strings or 0.
 */
package com.evvivan.u3d.plugins.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

class Purchase extends JSONObject {
	String originalJson, signature;

	Purchase(String originalJson, String signature) throws JSONException {
		super(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
	}

	String getOrderId() {
		return optString("orderId");
	}

	String getPackageName() {
		return optString("packageName");
	}

	String getProductId() {
		return optString("productId");
	}

	long getPurchaseTime() {
		return optLong("purchaseTime");
	}

	int getPurchaseState() {
		return optInt("purchaseState");
	}

	String getDeveloperPayload() {
		// A missing payload gives null, not an empty string.
		return optString("developerPayload", null);
	}

	String getToken() {
		return optString("purchaseToken");
	}
}
