/*
 * Reports the purchase already in agent.inventory for an id, or a purchase error with code 7 when
 * none is there, without calling the service.
 */
package com.evvivan.u3d.plugins.google.iab;

class QueryOwnedTask implements Runnable {
	GoogleIabAgent agent;
	String productId;

	QueryOwnedTask(GoogleIabAgent agent, String productId) {
		this.agent = agent;
		this.productId = productId;
	}

	public void run() {
		Purchase purchase = agent.inventory.getPurchase(productId);
		if (purchase != null) {
			agent.dispatchPurchase(purchase);
		} else {
			agent.sendPurchaseError(productId, "7");
		}
	}
}
