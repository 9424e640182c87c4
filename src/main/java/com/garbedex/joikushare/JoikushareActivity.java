package com.garbedex.joikushare;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.garbedex.joikushare.database2.WebAppRecord;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.ServiceController;

/**
 * The home screen: server, share categories and web apps tabs.
 */
public class JoikushareActivity extends Activity {

	static JoikushareActivity instance;

	Handler handler;
	IabHelper iabHelper;
	IabHelper.QueryInventoryFinishedListener inventoryListener;
	FeatureFlags license = FeatureFlags.getInstance();
	BaseAdapter webAppAdapter;
	BaseAdapter webAppListAdapter;
	BaseAdapter secondTabAdapter;
	boolean stopRequested;
	ServiceController server;
	View firstTabView;
	View secondTabView;
	View thirdTabView;
	View tabBar;
	boolean selectionMode;
	int currentTab;
	boolean ab;
	TextView networkTitleText;
	String serverAddress;
	Integer serverPort = 8080;
	Dialog networkDialog;
	ImageView serviceImage;
	Animation serviceAnimation;
	GestureDetector gestureDetector;

	int getSelectedTab() {
		return currentTab;
	}

	boolean isConnected() {
		return server != null && server.isConnected();
	}

	void onBillingSetupFailed() {
	}

	void onConfirmed() {
	}

	void showNextTab() {
	}

	void showPreviousTab() {
	}

	boolean isPremiumOverride() {
		return false;
	}

	void enableFreeVersion() {
	}

	boolean isServiceRunning() {
		return isConnected();
	}

	void showUpgradeNotice() {
	}

	void updatePremiumState() {
	}

	void startServer() {
	}

	void stopServer() {
	}

	boolean isValidPurchase(Purchase purchase) {
		return purchase != null;
	}

	void showItemDetails(int position) {
	}

	void openItem(int position) {
	}

	boolean selectItem(int position) {
		return true;
	}

	void handleAction(int action) {
	}

	void removeRow(int appId) {
	}

	void onWebAppRegistered(int appId, int status) {
	}

	void removeWebApp(String packageName) {
	}

	void refreshView() {
	}

	WebAppRecord getWebApp(int position) {
		return null;
	}
}
