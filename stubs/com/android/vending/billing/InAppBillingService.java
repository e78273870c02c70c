// Stand-in for the Play Store's billing service: unpaid, it sells nothing and holds what tests add.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
	public ArrayList<String> purchases = new ArrayList<String>(), signatures = new ArrayList<String>();

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	/**
	 * Invents details with a fixed price for any id asked; the Play Store returns only products
	 * set up for the app.
	 */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			details.add("{\"productId\":\"" + id + "\",\"title\":\"" + id + " title\",\"description\":\"" + id + " description\",\"price\":\"$0.99\"}");
		}
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return response(1);
	}

	/**
	 * Ignores type, so subscriptions and in-app items come back together.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = response(0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return b;
	}

	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < purchases.size(); i++) {
			if (purchases.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				purchases.remove(i);
				signatures.remove(i);
				return 0;
			}
		}
		return 8;
	}

	protected Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
