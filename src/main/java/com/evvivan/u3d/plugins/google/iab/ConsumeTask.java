/*
 * Consumes one purchase token on the billing service. On code 0 it records the token, drops the id
 * from ownedSkus and reports the order id; otherwise it reports the id and the code joined by the
 * agent's separator.
 */
package com.evvivan.u3d.plugins.google.iab;

class ConsumeTask implements Runnable {
	GoogleIabAgent agent;
	String token, productId;

	ConsumeTask(GoogleIabAgent agent, String token, String productId, int purchasePackageIndex) {
		this.agent = agent;
		this.token = token;
		this.productId = productId;
	}

	public void run() {
		try {
			int response = agent.serviceConnection.service.consumePurchase(3, agent.activity.getPackageName(), token);
			if (response == 0) {
				agent.consumedTokens.add(token);
				agent.ownedSkus.remove(productId);
				agent.sendConsumeResult(agent.inventory.purchases.remove(productId).getOrderId());
			} else {
				agent.sendConsumeError(productId + agent.getSeparator() + response);
			}
		} catch (Exception e) {
			agent.sendError(String.valueOf(e));
		}
	}
}
