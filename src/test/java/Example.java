import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.evvivan.u3d.plugins.google.iab.GoogleIabAgent;
import com.unity3d.player.UnityPlayer;

import de.lorlavia.PauseResumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;

/** Plays Unity's part on a phone whose Play Store is the stand-in; see README.md. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());
		String key = System.getProperty("key",
				Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		GoogleIabAgent agent = GoogleIabAgent.getInstance();
		agent.startSetup(key, ids("products"), ids("consumables"), ids("subscriptions"), "example");
		settle();
		String buy = System.getProperty("buy");
		if (buy != null) {
			System.out.println("getPurchaseData: " + agent.getPurchaseData(buy));
			agent.purchase(buy, "example");
			settle();
			agent.queryPurchases(buy);
			settle();
			agent.queryPurchaseHistory(buy);
			settle();
			agent.consumePurchase("token-" + buy, 0, buy);
			settle();
			System.out.println("getPurchaseInfo: " + agent.getPurchaseInfo(buy));
			agent.refresh();
			settle();
		}
		String obb = System.getProperty("obb");
		if (obb != null) {
			PauseResumeActivity activity = Robolectric.buildActivity(PauseResumeActivity.class,
					new Intent().putExtra("obbPath", obb)).setup().get();
			System.out.println("PauseResumeActivity finishing: " + activity.isFinishing());
		}
	}

	static String[] ids(String name) {
		return System.getProperty(name, "").split(",");
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
