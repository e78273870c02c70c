/*
 * Receives the billing binding, keeps the service for the other tasks and marks the agent
 * connected, then runs the support checks on a new thread.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.ComponentName;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class ServiceConnection implements android.content.ServiceConnection, Runnable {
	GoogleIabAgent agent;
	IInAppBillingService service;

	ServiceConnection(GoogleIabAgent agent) {
		this.agent = agent;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IInAppBillingService.Stub.asInterface(binder);
		agent.connected = true;
		new Thread(this).start();
	}

	public void onServiceDisconnected(ComponentName name) {
		// Calls made after this find a null service and end in sendError.
		service = null;
		agent.connected = false;
	}

	public void run() {
		try {
			int response = service.isBillingSupported(3, agent.activity.getPackageName(), "inapp");
			agent.sendBillingSupported(response == 0, response);
			if (response == 0) {
				response = service.isBillingSupported(3, agent.activity.getPackageName(), "subs");
				agent.sendSubscriptionsSupported(response == 0, response);
				// Loads the first inventory on this thread, before the ready notice.
				agent.listener.run();
			}
			agent.notifyListenerReady();
		} catch (Exception e) {
			agent.sendError(String.valueOf(e));
		}
	}
}
