/*
 * When run, sends every field of a purchase, its raw JSON and signature, and the listener's setup
 * cdata as purchase data; agent.listener must be set.
 */
package com.evvivan.u3d.plugins.google.iab;

class DispatchPurchaseTask implements Runnable {
	GoogleIabAgent agent;
	Purchase purchase;

	DispatchPurchaseTask(GoogleIabAgent agent, Purchase purchase) {
		this.agent = agent;
		this.purchase = purchase;
	}

	public void run() {
		agent.sendPurchaseData(purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getProductId(),
				purchase.getPackageName(), purchase.getPurchaseState(), purchase.getDeveloperPayload(),
				purchase.originalJson, purchase.signature, agent.listener.cdata);
	}
}
