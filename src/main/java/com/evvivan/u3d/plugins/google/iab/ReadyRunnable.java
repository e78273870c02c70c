/*
 * When run, has the agent send its setup-finished message.
 */
package com.evvivan.u3d.plugins.google.iab;

class ReadyRunnable implements Runnable {
	GoogleIabAgent agent;

	ReadyRunnable(GoogleIabAgent agent) {
		this.agent = agent;
	}

	public void run() {
		agent.sendSetupFinished();
	}
}
