/*
 * Runs QueryInventoryTask's lookup against the purchase history call, with API version 6 and empty
 * extra parameters, instead of the owned-purchases call.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

class QueryHistoryTask extends QueryInventoryTask {
	QueryHistoryTask(GoogleIabAgent agent, String productId) {
		super(agent, productId);
	}

	Bundle query(IInAppBillingService service, String packageName, String type) throws Exception {
		return service.getPurchaseHistory(6, packageName, type, null, new Bundle());
	}
}
