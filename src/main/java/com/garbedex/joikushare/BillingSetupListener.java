/*
 * Receives the in-app billing setup result. On failure it calls the activity's
 * onBillingSetupFailed; on success it starts an asynchronous inventory query that reports to the
 * activity's inventoryListener.
 */
package com.garbedex.joikushare;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
	final JoikushareActivity activity;
	BillingSetupListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onIabSetupFinished(IabResult result)
	{
		if (result.isFailure()) 
		{
			this.activity.onBillingSetupFailed();
		} else {
			this.activity.iabHelper.queryInventoryAsync(this.activity.inventoryListener);
		}
        return;
    }
}
