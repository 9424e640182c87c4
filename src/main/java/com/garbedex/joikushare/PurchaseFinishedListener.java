/*
 * Applies the result of a purchase flow. A failed result, or a purchase that isValidPurchase
 * rejects, shows the result message as a long toast. A valid purchase of the "joikushare_1." SKU
 * sets license level 0xFFFF, adds "Pro" to the title and calls updatePremiumState.
 */
package com.garbedex.joikushare;

import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	final JoikushareActivity activity;
	PurchaseFinishedListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	

	// Callback for when a purchase is finished
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure() || !this.activity.isValidPurchase(purchase))
		{
			Toast.makeText(this.activity.getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			// A valid purchase of any other SKU changes nothing.
			if (purchase.getSku().equals("joikushare_1."))
			{
				this.activity.license.setLevel(0xFFFF);
				this.activity.setTitle((new StringBuilder(String.valueOf(this.activity.getString(R.string.app_name)))).append(" ").append("Pro").toString());
				this.activity.updatePremiumState();
			}
		}
		return;
	}
}
