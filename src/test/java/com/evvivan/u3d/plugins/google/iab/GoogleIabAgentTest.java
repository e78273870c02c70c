package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleIabAgentTest {
	/** Sells what is bought, as the Play Store does once paid: test code alone. */
	static class PaidStore extends InAppBillingService {
		void hold(String sku) {
			purchases.add("{\"orderId\":\"order-" + sku + "\",\"packageName\":\"de.lorlavia.hifrog\",\"productId\":\"" + sku
					+ "\",\"purchaseTime\":1700000000123,\"purchaseState\":0,\"developerPayload\":\"pay\",\"purchaseToken\":\"token-" + sku + "\"}");
			signatures.add("sig-" + sku);
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			if (purchases.toString().contains("token-" + sku)) {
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
	/** Indices of the Unity messages taken already. */
	HashSet<Integer> seen = new HashSet<Integer>();

	void setup(InAppBillingService store, String key) throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		Field instance = GoogleIabAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		agent = GoogleIabAgent.getInstance();
		agent.startSetup(key, new String[] {"gems"}, new String[] {"coins"}, new String[] {"vip"}, "c d");
	}

	static String key() throws Exception {
		return Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** The payload of a Unity message of that letter not taken yet; null when none comes. */
	String await(String letter) throws Exception {
		String prefix = "GoogleIABAgent." + letter + ": ";
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
			for (int k = 0; k < items.size(); k++) {
				if (items.get(k).msg.startsWith(prefix) && seen.add(k)) {
					return items.get(k).msg.substring(prefix.length());
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void setupReportsSupportAndLoadsProducts() throws Exception {
		setup(new InAppBillingService(), key());
		assertEquals("true|||0", await("a"));
		assertEquals("true|||0", await("b"));
		assertEquals("", await("c"));
		assertEquals("gems title|||gems description|||$0.99|||gems", agent.getPurchaseData("gems"));
		assertEquals("vip title|||vip description|||$0.99|||vip", agent.getPurchaseData("vip"));
		assertEquals("", agent.getPurchaseData("sword"));
	}

	@Test
	public void badKeyOrMissingPermissionDisablesTheAgent() throws Exception {
		setup(new InAppBillingService(), "not a key");
		agent.purchase("gems", "x");
		assertNull(await("a"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("de.lorlavia.hifrog").requestedPermissions = new String[] {"android.permission.INTERNET"};
		setup(new InAppBillingService(), key());
		agent.purchase("gems", "x");
		assertNull(await("a"));
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		assertEquals("Missing permission com.android.vending.BILLING: IAB won't work", ShadowLog.getLogsForTag("GoogleIabAgent").get(1).msg);
	}

	@Test
	public void refusedBindingMeansBillingUnsupported() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		setup(new InAppBillingService(), key());
		assertEquals("false|||3", await("a"));
		agent.purchase("gems", "x");
		assertEquals("gems|||Billing is not supported for this package.", await("g"));
	}

	@Test
	public void unpaidStoreSellsRestoresAndConsumesNothing() throws Exception {
		setup(new InAppBillingService(), key());
		await("c");
		agent.purchase("gems", "x");
		assertEquals("gems|||1", await("g"));
		agent.queryPurchases("gems");
		assertEquals("gems", await("n"));
		agent.queryPurchaseHistory("gems");
		assertEquals("gems", await("n"));
		agent.consumePurchase("token-gems", 0, "gems");
		assertEquals("gems|||8", await("j"));
	}

	@Test
	public void purchaseReachesUnityAndOwnedIsDispatchedAgain() throws Exception {
		PaidStore store = new PaidStore();
		setup(store, key());
		await("c");
		agent.purchase("gems", "x");
		String data = "order-gems|||1700000000|||gems|||de.lorlavia.hifrog|||0|||pay|||"
				+ URLEncoder.encode(store.purchases.get(0), "utf-8") + "|||sig-gems|||c+d";
		assertEquals(data, await("f"));
		assertEquals("gems|||order-gems|||token-gems|||0|||1700000000|||pay", agent.getPurchaseInfo("gems"));
		agent.purchase("gems", "x");
		assertEquals(data, await("f"));
	}

	@Test
	public void consumedPurchaseIsGoneAndNotDispatchedAgain() throws Exception {
		PaidStore store = new PaidStore();
		store.hold("coins");
		setup(store, key());
		await("f");
		agent.consumePurchase("token-coins", 0, "coins");
		assertEquals("order-coins", await("i"));
		assertEquals("", agent.getPurchaseInfo("coins"));
		store.hold("coins");
		agent.refresh();
		assertNull(await("f"));
	}

	@Test
	public void restoreFindsHeldPurchasesAndRefreshDispatchesNewOnes() throws Exception {
		PaidStore store = new PaidStore();
		store.hold("gems");
		setup(store, key());
		await("c");
		await("f");
		agent.queryPurchases("gems");
		assertEquals("order-gems", await("m"));
		agent.queryPurchaseHistory("gems");
		assertEquals("order-gems", await("m"));
		store.hold("vip");
		agent.refresh();
		assertTrue(await("f").startsWith("order-vip|||"));
	}
}
