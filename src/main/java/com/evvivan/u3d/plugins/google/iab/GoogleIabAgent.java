/*
 * Connects a Unity game to Google Play in-app billing. Public methods called from Unity check
 * state flags and post task objects to the activity's UI thread. Results come back through the
 * send* methods, which call UnityPlayer.UnitySendMessage on one fixed game object, with message
 * fields joined by "|||". startSetup must run first: a bad key or a missing permission clears
 * enabled, and most public calls then do nothing. The billingSupported flag, set through
 * sendBillingSupported, gates purchases, consumes and the inventory getters; inventory and
 * listener stay null until assigned from outside this class.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.HashSet;

/**
 * Single shared instance. Its fields are package-private, and each task and connection object is
 * built with a reference to this agent.
 */
public class GoogleIabAgent {
	/**
	 * Method names on the Unity object UNITY_OBJECT_NAME; each send* method picks one of them.
	 */
	private static final String MSG_BILLING_SUPPORTED = "a",
			MSG_SUBSCRIPTIONS_SUPPORTED = "b",
			MSG_SETUP_FINISHED = "c",
			MSG_UNUSED_D = "d",
			MSG_UNUSED_E = "e",
			MSG_PURCHASE_DATA = "f",
			MSG_PURCHASE_ERROR = "g",
			MSG_ERROR = "h",
			MSG_CONSUME_RESULT = "i",
			MSG_CONSUME_ERROR = "j",
			MSG_UNUSED_K = "k",
			MSG_UNUSED_L = "l",
			MSG_RESTORE_DATA = "m",
			MSG_RESTORE_ERROR = "n",
			UNITY_OBJECT_NAME = "GoogleIABAgent",
			SEPARATOR = "|||";
	static int MAX_RETRIES = 5;	
	private static GoogleIabAgent instance = null;
	Activity activity;
	String publicKey;
	private boolean enabled;
	boolean connected;
	private boolean billingSupported;
	boolean subscriptionsSupported;
	Inventory inventory;
	BillingListener listener;
    Handler handler;
    ServiceConnection serviceConnection;       
    PurchaseReceiver purchaseReceiver;
    HashSet<String> ownedSkus, ownedSubscriptions;
    HashSet<String> consumedTokens;	    
	/**
	 * Captures UnityPlayer.currentActivity once, so every later UI-thread post goes to the
	 * activity that was current at the first getInstance call.
	 */
	private GoogleIabAgent(){
		this.activity = UnityPlayer.currentActivity;
		this.publicKey = "";
		this.enabled = true;
		this.connected = false;		  
		this.billingSupported = false;
		this.subscriptionsSupported = false;
		this.inventory = null;
		this.listener = null;
		this.handler = null;
        this.serviceConnection = new ServiceConnection(this);
        this.purchaseReceiver = new PurchaseReceiver(this);
        this.ownedSkus = new HashSet<String>();
        this.ownedSubscriptions = new HashSet<String>();
        this.consumedTokens = new HashSet<String>();	    		
	}
	private String parseResponseCode(final Purchase purchase) {
		String ret = "-1";
		if (purchase != null) {
			String payload = purchase.getDeveloperPayload();			
			if (payload != null) {
				int index = payload.indexOf(SEPARATOR);
				if (index >= 0) {
					payload = payload.substring(0, index);					
				}
				if (payload.equals("0")) {
					ret = "0";
				} else if (payload.equals("1")) {
					ret = "1";
				} else if (payload.equals("2")) {
					ret = "2";
				} else if (payload.equals("3")) {
					ret = "3";
				}
			}		
		}
		return ret;
	}	
	final void notifyListenerReady(){
    	if (listener != null) {
    		activity.runOnUiThread(new ReadyRunnable(this));
    	}
	}
	/**
	 * Starts a new thread on every call, so several purchases can be dispatched at the same time;
	 * a null purchase is ignored.
	 */
	void dispatchPurchase(final Purchase purchase) {
		if (purchase != null) {		
			new Thread(new DispatchPurchaseTask(this, purchase)).start();			
		}
	}	
	void dispatchInventory(final Purchase purchase) {
		if (purchase != null) {
			new Thread(new DispatchInventoryTask(this, purchase)).start();				
		}		
	}	
	final void sendUnityMessage(String method, String msg) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, method, msg);
	}	
	/**
	 * Lazily creates the instance on first use; the check is not synchronized.
	 */
	public static GoogleIabAgent getInstance() {
		if (instance == null) {
			instance = new GoogleIabAgent();
		}
		return instance;
	}	
	/**
	 * A parse exception and a null result both count as invalid; the stack trace is printed and
	 * false is returned.
	 */
	private boolean isValidKey(final String key) {
		PublicKey pkey = null;
		try {
			pkey = PublicKeyParser.generatePublicKey(key);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return (pkey != null);
	}	
	void sendSetupFinished() {
		sendUnityMessage(MSG_SETUP_FINISHED, "");			
	}	
	void sendError(final String err) {
		sendUnityMessage(MSG_ERROR, err);
	}	
	/**
	 * Nothing is sent when orderId is null. The fields go out in this order: orderId, purchase
	 * time in seconds, productId, packageName, state, developerPayload, encoded receipt,
	 * signature, encoded cdata. For example, 1500000000123 ms becomes 1500000000. developerPayload
	 * is not encoded, and a null value appears as "null".
	 */
	void sendPurchaseData(final String orderId, final long purchaseTime, final String productId,
	final String packageName, final int purchaseState, final String developerPayload,
	final String recData, final String recSign, final String cdata) {
		if (orderId != null) {
			String info = "", signature = "", encodedData = "", payloadData = "";
			if (recSign != null) {
				signature = recSign;
			}
			if (recData != null) {
				String tmp = recData.trim();
				// Removes a digit and "|||" after the first quote, keeping the quote: "2|||abc"
				// inside the receipt becomes "abc".
				tmp = tmp.replaceFirst("\"\\d\\|\\|\\|", "\"");
				try {
					// URL encoding turns "|" into "%7C", so receipt text can never split the
					// message on the separator; if encoding fails, an empty receipt is sent.
					encodedData = URLEncoder.encode(tmp, "utf-8");
				} catch (Exception e) {
					encodedData = "";
					e.printStackTrace();				
				}
			} 							
			if (cdata == null) {
				payloadData = "";
			} else {
				payloadData = cdata;
				// If encoding fails, payloadData keeps the raw cdata.
				try {
					payloadData = URLEncoder.encode(payloadData, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();				
				}
			}	
			info = String.valueOf(orderId) + SEPARATOR + String.valueOf(purchaseTime/1000) + SEPARATOR + 
			productId + SEPARATOR + packageName + SEPARATOR + String.valueOf(purchaseState) + SEPARATOR
			+ developerPayload + SEPARATOR + encodedData + SEPARATOR + signature + SEPARATOR +
			payloadData;			
			sendUnityMessage(MSG_PURCHASE_DATA, info);
		}
	}	
	/**
	 * A null productId drops the message entirely; a null err is sent as an empty string.
	 */
	void sendPurchaseError(final String productId, final String err) {
		String errMsg = err;
		if (err == null) {
			errMsg = "";
		}		
		if (productId != null) {
			sendUnityMessage(MSG_PURCHASE_ERROR, productId + SEPARATOR + errMsg);
		}		
	}
	/**
	 * The key is trimmed, then checked in order: key, billing permission, internet permission. The
	 * first failure clears enabled, which this class never sets back. Only when every check passes
	 * is StartSetupTask posted to the UI thread.
	 */
	public void startSetup(final String pk, final String[] products, final String[] consumables, final String[] subscriptions, final String cdata) {
		publicKey = pk;
		if (publicKey != null) {
			publicKey = publicKey.trim();
		}				
		if (publicKey == null || publicKey.equals("") || !isValidKey(publicKey)) {
			enabled = false;
			PermissionChecker.logError("EvviVan-Google-IAB Error: Please supply the valid public key of your App, it can be got from Google Play Publiser Site.");								
		} else if (!PermissionChecker.checkPermission("com.android.vending.BILLING", true, "IAB won't work")) {
			enabled = false;
		} else if (!PermissionChecker.checkPermission("android.permission.INTERNET", true, "IAB won't work")) {
			enabled = false;	
		} else {
			activity.runOnUiThread(new StartSetupTask(this, cdata, products, consumables, subscriptions));		
		}		
	}		
	void sendBillingSupported(boolean billingSupported, int response) {
		this.billingSupported = billingSupported;
		sendUnityMessage(MSG_BILLING_SUPPORTED, String.valueOf(billingSupported) + SEPARATOR + String.valueOf(response));		
	}
	void sendConsumeError(final String err) {
		sendUnityMessage(MSG_CONSUME_ERROR, err);
	}
	/**
	 * Ignored silently unless setup is enabled, a listener exists, the token is non-null and
	 * billing is supported.
	 */
	public void consumePurchase(final String token, final int purchasePackageIndex, final String productId) {
		if (enabled && listener != null && token != null && billingSupported) {
			activity.runOnUiThread(new ConsumeTask(this, token, productId, purchasePackageIndex));
		}		
	}
	public void purchase(final String productId, final String cdata) {
		if (enabled && listener != null && productId != null) {
			// Unlike the other calls, unsupported billing is reported back to Unity as a purchase
			// error instead of being ignored.
			if (!this.billingSupported) {
				sendPurchaseError(productId, "Billing is not supported for this package.");
			} else {
				activity.runOnUiThread(new PurchaseTask(this, productId, cdata));
		    }			
		}
	}
	void sendSubscriptionsSupported(boolean subscriptionsSupported, int response) {
		this.subscriptionsSupported = subscriptionsSupported;
		sendUnityMessage(MSG_SUBSCRIPTIONS_SUPPORTED, String.valueOf(subscriptionsSupported) + SEPARATOR +
		String.valueOf(response));
	}	
	/**
	 * Returns "" when any precondition fails or the SKU is unknown. Null SKU fields appear as
	 * "null" through String.valueOf.
	 */
	public String getPurchaseData(final String productId) {
		String ret = "";
		if (enabled && productId != null && inventory != null && billingSupported) {
			final SkuDetails sku = inventory.getSkuDetails(productId);
			if (sku != null) {
				ret = String.valueOf(sku.getTitle()) + SEPARATOR + String.valueOf(sku.getDescription()) + SEPARATOR +
				String.valueOf(sku.getPrice()) + SEPARATOR + String.valueOf(sku.getProductId());					
			}	
		}
		return ret;
	}
	public void queryPurchases(final String productId) {
		if (enabled && listener != null && productId != null) {
			activity.runOnUiThread(new QueryInventoryTask(this, productId));
		}		
	}
	public void refresh() {
		if (enabled && listener != null) {
			listener.refresh();
		}		
	}
	void sendConsumeResult(final String orderId) {
		sendUnityMessage(MSG_CONSUME_RESULT, orderId);	
	}
	public String getSeparator() {
		return SEPARATOR;
	}
	/**
	 * Checks only productId and inventory, not enabled or listener.
	 */
	void queryOwned(final String productId) {
		if (productId != null && inventory != null) {
			activity.runOnUiThread(new QueryOwnedTask(this, productId));				
		}		
	}
	public void queryPurchaseHistory(final String productId) {
		if (enabled && listener != null && inventory != null && productId != null) {
			activity.runOnUiThread(new QueryHistoryTask(this, productId));				
		}		
	}
    /**
     * Same preconditions as getPurchaseData. The purchase time is given in seconds, and null
     * fields become "null".
     */
    public String getPurchaseInfo(final String productId) {
    	String ret = "";
    	if (enabled && productId != null && inventory != null && billingSupported) {
			final Purchase purchase = inventory.getPurchase(productId);
			if (purchase != null) {		
				ret = String.valueOf(purchase.getProductId()) + SEPARATOR +
				String.valueOf(purchase.getOrderId()) + SEPARATOR +
				String.valueOf(purchase.getToken()) + SEPARATOR +
				String.valueOf(purchase.getPurchaseState()) + SEPARATOR +
				String.valueOf(purchase.getPurchaseTime()/1000) + SEPARATOR +
				String.valueOf(purchase.getDeveloperPayload());
			}	
		}   		
		return ret;		
	}    
	/**
	 * A null order id is sent as an empty string, so Unity always gets a string.
	 */
	void sendRestoreData(final String orderId) {
		String ret = orderId;
		if (ret == null) {
			ret = "";
		}			
		sendUnityMessage(MSG_RESTORE_DATA, ret);		
	}
	void sendRestoreError(final String err) {
		sendUnityMessage(MSG_RESTORE_ERROR, err);
	}	
}
