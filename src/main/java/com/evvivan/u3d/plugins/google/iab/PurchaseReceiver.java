/*
 * Refreshes the agent on every broadcast it gets; StartSetupTask registers it for purchase
 * updates.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PurchaseReceiver extends BroadcastReceiver {
	GoogleIabAgent agent;

	PurchaseReceiver(GoogleIabAgent agent) {
		this.agent = agent;
	}

	public void onReceive(Context context, Intent intent) {
		agent.refresh();
	}
}
