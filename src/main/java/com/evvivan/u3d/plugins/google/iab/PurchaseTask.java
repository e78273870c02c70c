/*
 * Asks the billing service for a buy intent for one product, typed by BillingListener, with cdata
 * as the developer payload, and sends the intent when the code is 0.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.PendingIntent;
import android.os.Bundle;

class PurchaseTask implements Runnable {
	GoogleIabAgent agent;
	String productId, cdata;

	PurchaseTask(GoogleIabAgent agent, String productId, String cdata) {
		this.agent = agent;
		this.productId = productId;
		this.cdata = cdata;
	}

	public void run() {
		try {
			Bundle bundle = agent.serviceConnection.service.getBuyIntent(3, agent.activity.getPackageName(), productId,
					agent.listener.type(productId), cdata);
			int response = bundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				((PendingIntent) bundle.getParcelable("BUY_INTENT")).send();
			} else if (response == 7) {
				agent.queryOwned(productId);
			} else {
				agent.sendPurchaseError(productId, String.valueOf(response));
			}
		} catch (Exception e) {
			agent.sendError(String.valueOf(e));
		}
	}
}
