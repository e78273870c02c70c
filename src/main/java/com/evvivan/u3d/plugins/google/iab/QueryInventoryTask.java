/*
 * Looks up one product among the purchases the service returns for its type and reports it as
 * restore data or as a restore error. Subclasses replace only query. On a hit the purchase also
 * goes into agent.inventory, replacing any held for that id.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

class QueryInventoryTask implements Runnable {
	GoogleIabAgent agent;
	String productId;

	QueryInventoryTask(GoogleIabAgent agent, String productId) {
		this.agent = agent;
		this.productId = productId;
	}

	Bundle query(IInAppBillingService service, String packageName, String type) throws Exception {
		return service.getPurchases(3, packageName, type, null);
	}

	public void run() {
		try {
			Bundle bundle = query(agent.serviceConnection.service, agent.activity.getPackageName(), agent.listener.type(productId));
			int response = bundle.getInt("RESPONSE_CODE");
			Inventory owned = new Inventory();
			// Parsed before the code is checked, so a malformed list ends in sendError even when
			// the code is non-zero.
			owned.addPurchases(bundle);
			Purchase purchase = owned.getPurchase(productId);
			if (response != 0) {
				agent.sendRestoreError(productId + agent.getSeparator() + response);
			} else if (purchase == null) {
				agent.sendRestoreError(productId);
			} else {
				agent.inventory.purchases.put(productId, purchase);
				agent.dispatchInventory(purchase);
			}
		} catch (Exception e) {
			agent.sendError(String.valueOf(e));
		}
	}
}
