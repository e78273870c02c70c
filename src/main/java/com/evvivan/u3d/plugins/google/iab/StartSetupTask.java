/*
 * Puts the listener built in the constructor on the agent, registers for purchase updates and
 * binds the Play Store billing service. After the bind, ServiceConnection takes over.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class StartSetupTask implements Runnable {
	GoogleIabAgent agent;
	BillingListener listener;

	StartSetupTask(GoogleIabAgent agent, String cdata, String[] products, String[] consumables, String[] subscriptions) {
		this.agent = agent;
		this.listener = new BillingListener(agent, cdata, products, consumables, subscriptions);
	}

	public void run() {
		agent.listener = listener;
		agent.activity.registerReceiver(agent.purchaseReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!agent.activity.bindService(intent, agent.serviceConnection, Context.BIND_AUTO_CREATE)) {
			// A refused bind is reported as billing unsupported with code 3.
			agent.sendBillingSupported(false, 3);
		}
	}
}
