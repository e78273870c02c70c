/*
 * Drives the plug-in end to end under Robolectric. Each test resets the agent, binds a stub store,
 * calls the agent as Unity would, and checks the messages the stub UnityPlayer logs under the tag
 * Unity. Billing calls run on other threads, so await idles the main looper and polls those logs.
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import de.lorlavia.PauseResumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	/** Paid: sells what is bought. Test code alone. */
	static class PaidStore extends InAppBillingService {
		/**
		 * Holds a purchase whose order id and token are the sku with o- and t- in front, plus a
		 * signature, keeping both lists index-aligned as Inventory.addPurchases needs.
		 */
		void hold(String sku) {
			purchases.add("{\"orderId\":\"o-" + sku + "\",\"packageName\":\"p\",\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000123,\"purchaseToken\":\"t-" + sku + "\"}");
			signatures.add("s");
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// Sells only while nothing is held: the first buy is held and answered with a
			// broadcast intent, and any later buy gets code 7.
			if (!purchases.isEmpty()) {
				return response(7);
			}
			hold(sku);
			Bundle b = response(0);
			b.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0,
					new Intent("com.android.vending.billing.PURCHASES_UPDATED"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}

	GoogleIabAgent agent;

	/** Unity loads the plug-in afresh on a phone whose Play Store is the given one. */
	void setup(InAppBillingService store, String key, String products, String consumables, String subscriptions) throws Exception {
		// Clears the agent's static instance field so that getInstance below does not hand back
		// the agent of an earlier setup.
		Field instance = GoogleIabAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes bindService for this component connect to the given store, which Stub.asInterface
		// then casts back.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		agent = GoogleIabAgent.getInstance();
		// split turns an empty list into one empty id, so "" gives {""}, not an empty array.
		agent.startSetup(key, products.split(","), consumables.split(","), subscriptions.split(","), "c d");
	}

	static String key() throws Exception {
		return Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Unity's messages up to one of that letter, or null. */
	String await(String letter) throws Exception {
		// Up to 300 rounds of about 10 ms each, roughly three seconds, before giving up with null.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String messages = "";
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				// Drops the 15-character GoogleIABAgent. prefix, so GoogleIABAgent.a: true|||0
				// becomes a: true|||0.
				messages += item.msg.substring(15) + "\n";
				// An empty letter matches the first message. Logs are cleared only on a match, so
				// after a null the next call sees the same messages again.
				if (item.msg.startsWith("GoogleIABAgent." + letter)) {
					ShadowLog.clear();
					return messages;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** The example (README.md): plays Unity against the unpaid store, printing what it gets. */
	@Test
	public void example() throws Exception {
		ShadowLog.stream = System.out;
		setup(new InAppBillingService(), System.getProperty("key", key()), System.getProperty("products", ""),
				System.getProperty("consumables", ""), System.getProperty("subscriptions", ""));
		await("c");
		String buy = System.getProperty("buy"), obb = System.getProperty("obb");
		if (buy != null) {
			System.out.println("getPurchaseData: " + agent.getPurchaseData(buy));
			agent.purchase(buy, "c d");
			await("");
			agent.queryPurchases(buy);
			await("");
			agent.queryPurchaseHistory(buy);
			await("");
			agent.consumePurchase("token", 0, buy);
			await("");
			System.out.println("getPurchaseInfo: " + agent.getPurchaseInfo(buy));
			agent.refresh();
			await("");
		}
		if (obb != null) {
			Intent intent = new Intent().putExtra("obbPath", obb);
			System.out.println("finishing: " + Robolectric.buildActivity(PauseResumeActivity.class, intent).setup().get().isFinishing());
		}
		ShadowLog.stream = null;
	}

	@Test
	public void setupLoadsProductsAndTheUnpaidStoreSellsNothing() throws Exception {
		setup(new InAppBillingService(), key(), "gems", "coins", "vip");
		// Expects a, b and c in order, with both support checks passing with code 0.
		assertEquals("a: true|||0\nb: true|||0\nc: \n", await("c"));
		// An id not given at setup has no details and gives an empty string.
		assertEquals("vip title|||vip description|||$0.99|||vip", agent.getPurchaseData("vip"));
		assertEquals("", agent.getPurchaseData("sword"));
		agent.purchase("gems", "x");
		// The unpaid store's code 1 comes back with the product id.
		assertEquals("g: gems|||1\n", await("g"));
		agent.queryPurchases("gems");
		// The store answers code 0 with no purchases, so only the id is reported.
		assertEquals("n: gems\n", await("n"));
		agent.consumePurchase("t-gems", 0, "gems");
		// The stub finds no such token and answers 8, which is reported after the id.
		assertEquals("j: gems|||8\n", await("j"));
	}

	@Test
	public void setupErrorsDisableBillingOrTheAgent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		setup(new InAppBillingService(), key(), "gems", "coins", "vip");
		assertEquals("a: false|||3\n", await("a"));
		agent.purchase("gems", "x");
		assertEquals("g: gems|||Billing is not supported for this package.\n", await("g"));
		// A key that is not base64 RSA leaves the agent silent: await gives null.
		setup(new InAppBillingService(), "not a key", "gems", "coins", "vip");
		assertNull(await(""));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("de.lorlavia.hifrog").requestedPermissions[0] = "";
		setup(new InAppBillingService(), key(), "gems", "coins", "vip");
		agent.purchase("gems", "x");
		assertNull(await(""));
	}

	@Test
	public void purchaseIsDispatchedRestoredAndConsumed() throws Exception {
		PaidStore store = new PaidStore();
		setup(store, key(), "gems", "coins", "vip");
		await("c");
		agent.purchase("gems", "x");
		// The time loses its last three digits, the absent payload shows as null, and the JSON and
		// the cdata c d are URL-encoded.
		String data = "f: o-gems|||1700000000|||gems|||p|||0|||null|||" + URLEncoder.encode(store.purchases.get(0), "utf-8") + "|||s|||c+d\n";
		assertEquals(data, await("f"));
		assertEquals("gems|||o-gems|||t-gems|||0|||1700000000|||null", agent.getPurchaseInfo("gems"));
		// A second buy of a held item takes the code 7 path and must give the same purchase
		// message again.
		agent.purchase("gems", "x");
		assertEquals(data, await("f"));
		agent.queryPurchases("gems");
		assertEquals("m: o-gems\n", await("m"));
		agent.queryPurchaseHistory("gems");
		assertEquals("m: o-gems\n", await("m"));
		agent.consumePurchase("t-gems", 0, "gems");
		assertEquals("i: o-gems\n", await("i"));
		assertEquals("", agent.getPurchaseInfo("gems"));
		store.hold("gems");
		store.hold("vip");
		// gems is held again with the already consumed token t-gems, so the refresh reports only
		// vip; the null after it shows gems is not sent.
		agent.refresh();
		assertTrue(await("f").startsWith("f: o-vip|||"));
		assertNull(await("f"));
	}

	@Test
	public void obbActivityMountsTheObbNamedAndFinishesOnTheCallback() {
		PauseResumeActivity activity = Robolectric.buildActivity(PauseResumeActivity.class).setup().get();
		assertNull(activity.sm);
		activity = Robolectric.buildActivity(PauseResumeActivity.class, new Intent().putExtra("obbPath", "pom.xml")).setup().get();
		assertEquals("Mount OBB to pom.xml", ShadowLog.getLogsForTag("PauseResumeActivity").get(0).msg);
		assertFalse(activity.isFinishing());
		// Calling the listener with the mounted path and state 1 finishes the activity.
		activity.listener.onObbStateChange("pom.xml", 1);
		assertTrue(activity.isFinishing());
	}
}
