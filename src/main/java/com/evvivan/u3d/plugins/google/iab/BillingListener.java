/*
 * Loads product details and owned purchases from the billing service for the ids given at setup,
 * builds a new Inventory for the agent, and reports each purchase not reported before.
 * ServiceConnection calls run directly once bound, and refresh runs it on a new thread. Both paths
 * need agent.serviceConnection.service to be set.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

class BillingListener implements Runnable {
	GoogleIabAgent agent;
	String cdata;
	ArrayList<String> inapp = new ArrayList<String>(), subs = new ArrayList<String>();

	BillingListener(GoogleIabAgent agent, String cdata, String[] products, String[] consumables, String[] subscriptions) {
		this.agent = agent;
		this.cdata = cdata;
		Collections.addAll(inapp, products);
		Collections.addAll(inapp, consumables);
		Collections.addAll(subs, subscriptions);
	}

	/**
	 * Only ids listed as subscriptions are subs; products, consumables and unknown ids such as
	 * sword all count as inapp.
	 */
	String type(String productId) {
		return subs.contains(productId) ? "subs" : "inapp";
	}

	void refresh() {
		new Thread(this).start();
	}

	public void run() {
		try {
			String packageName = agent.activity.getPackageName();
			Inventory inventory = new Inventory();
			for (String type : new String[] {"inapp", "subs"}) {
				Bundle skus = new Bundle();
				skus.putStringArrayList("ITEM_ID_LIST", type.equals("subs") ? subs : inapp);
				ArrayList<String> details = agent.serviceConnection.service.getSkuDetails(3, packageName, type, skus).getStringArrayList("DETAILS_LIST");
				for (int i = 0; details != null && i < details.size(); i++) {
					SkuDetails sku = new SkuDetails(details.get(i));
					inventory.skus.put(sku.getProductId(), sku);
				}
				inventory.addPurchases(agent.serviceConnection.service.getPurchases(3, packageName, type, null));
			}
			// Set only after both types load, so a failure midway keeps the previous inventory.
			agent.inventory = inventory;
			for (Purchase purchase : inventory.purchases.values()) {
				String productId = purchase.getProductId();
				// Skips purchases whose token was consumed, and dispatches only when add on the
				// owned collection returns true.
				if (!agent.consumedTokens.contains(purchase.getToken())
						&& (type(productId).equals("subs") ? agent.ownedSubscriptions : agent.ownedSkus).add(productId)) {
					agent.dispatchPurchase(purchase);
				}
			}
		} catch (Exception e) {
			agent.sendError(String.valueOf(e));
		}
	}
}
