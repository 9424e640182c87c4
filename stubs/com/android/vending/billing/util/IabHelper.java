// Stand-in for the in-app billing helper IabHelper (no registry serves the billing service or its
// helper). There is no store here: setup succeeds, the inventory holds only the purchases that a
// test records with recordPurchase, and a purchase flow fails. Answers come on the main looper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static final Set<String> purchased = new LinkedHashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	/**
	 * Context and key are ignored here. The billing sample's helper keeps both and uses the key to
	 * check purchase signatures.
	 */
	public IabHelper(Context context, String publicKey) {
	}

	/** The purchases the store knows of; only tests call this. */
	public static synchronized void recordPurchase(String sku) {
		purchased.add(sku);
	}

	public static synchronized void clearPurchases() {
		purchased.clear();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(purchased);
		}
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable."), null);
			}
		});
	}

	public void dispose() {
		disposed = true;
	}

	private void post(Runnable r) {
		if (!disposed) {
			handler.post(r);
		}
	}
}
