/*
 * Decides after the inventory query whether the app runs as the Pro or the free edition, then sets
 * the window title and license level to match. The free edition also calls enableFreeVersion and
 * may show the upgrade notice. Finally, if the server is not running, it is started when the
 * autostart preference is set.
 */
package com.garbedex.joikushare;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
	final JoikushareActivity activity;
	InventoryQueryListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		boolean premium;
		// A failed query or a null inventory shows no purchase, so the activity's
		// isPremiumOverride decides.
		if (!result.isSuccess() || inventory == null)
		{
			premium = this.activity.isPremiumOverride();
		} else if (inventory.getPurchase("joikushare_1.") != null) {
			// premium version found
			premium = true;
		} else if (inventory.hasPurchase("joikushare_1.")) {
			premium = false;
		} else {
			premium = this.activity.isPremiumOverride();
		}
		
		if (premium)
		{
			this.activity.setTitle((new StringBuilder(String.valueOf(this.activity.getString(R.string.app_name)))).append(" ").append("Pro").toString());
			// Pro sets license level 0xFFFF; the free branch below sets 0.
			this.activity.license.setLevel(0xFFFF);
		} else {
			// basic edition
			this.activity.setTitle((new StringBuilder(String.valueOf(this.activity.getString(R.string.app_name)))).append(" ").append(this.activity.getString(R.string.free_version)).toString());
			this.activity.license.setLevel(0);
			this.activity.enableFreeVersion();
			// The upgrade notice appears only while the server is not running.
			if (!this.activity.isServiceRunning())
			{
				this.activity.showUpgradeNotice();
			}
		}
		
		// updatePremiumState runs only after a successful query, even when premium came from the
		// override.
		boolean querySucessful = result.isSuccess();
		if (querySucessful)
		{
			this.activity.updatePremiumState();
		}
		
		// Autostart is read from the default shared preferences with false as its default, and
		// only when the server is not running, so a running server is not started again.
		if (!this.activity.isServiceRunning())
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.activity);
			boolean autostart = sharedPref.getBoolean("settings_general_autostart_pref", false);
			if (autostart)
			{
				this.activity.startServer();
			}
		}
	
		return;
	}
}
