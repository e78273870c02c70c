/*
 * When run, sends a purchase's order id to the agent as restore data.
 */
package com.evvivan.u3d.plugins.google.iab;

class DispatchInventoryTask implements Runnable {
	GoogleIabAgent agent;
	Purchase purchase;

	DispatchInventoryTask(GoogleIabAgent agent, Purchase purchase) {
		this.agent = agent;
		this.purchase = purchase;
	}

	public void run() {
		agent.sendRestoreData(purchase.getOrderId());
	}
}
