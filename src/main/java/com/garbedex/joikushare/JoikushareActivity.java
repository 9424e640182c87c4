/*
 * Builds the home screen's three tabs (connection, share categories, web apps) and starts and
 * stops the sharing server through a ServiceController. onCreate wires every view and listener,
 * loads the installed web apps from the store, creates the controller, and only then calls
 * refreshView, which reads the buttons, the controller and the animation listener. Each
 * ServiceListener callback just calls refreshView, so the buttons, PIN and animation follow the
 * service's state. Billing setup starts last; its listeners use inventoryListener and the PRO
 * status in FeatureFlags, which decides the upgrade menu item and the premium flag kept in shared
 * preferences.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.garbedex.joikushare.database2.WebAppManager;
import com.garbedex.joikushare.database2.WebAppRecord;
import com.garbedex.joikushare.database2.WebAppStore;
import com.garbedex.joikushare.database2.WebApplicationDatabase;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.ServiceController;
import com.garbedex.joikushare.webservice.ServiceControllerImpl;
import com.garbedex.joikushare.webservice.ServiceListener;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The home screen: the connection tab (start and stop the server, open a web app), the share
 * categories and the web apps. It listens to the server service and asks the store for the edition.
 */
public class JoikushareActivity extends Activity implements ServiceListener {

	/**
	 * Set in onCreate to the most recently created home screen.
	 */
	static JoikushareActivity instance;

	Handler handler;
	IabHelper iabHelper;
	IabHelper.QueryInventoryFinishedListener inventoryListener;
	FeatureFlags license = FeatureFlags.getInstance();
	BaseAdapter webAppAdapter;
	BaseAdapter webAppListAdapter;
	BaseAdapter secondTabAdapter;
	/**
	 * Set by stopServer just before message 17 is posted to the handler.
	 */
	boolean stopRequested;
	ServiceController server;
	View firstTabView;
	View secondTabView;
	View thirdTabView;
	View tabBar;
	boolean selectionMode;
	/**
	 * Index of the shown tab: 0 connection, 1 share, 2 apps, matching the tab bar's labels;
	 * showNextTab and showPreviousTab keep it within 0 to 2.
	 */
	int currentTab;
	// The server was started on loopback from the web-app list.
	boolean startedLocally;
	TextView networkTitleText;
	TextView pinText;
	String serverAddress;
	/**
	 * Port the server binds on the Wi-Fi address in startServer.
	 */
	Integer serverPort = 8080;
	Dialog networkDialog;
	ImageView serviceImage;
	Animation serviceAnimation;
	GestureDetector gestureDetector;

	// The store's last answer, kept for when it can't be asked.
	private static final String PREMIUM_PREF = "joikushare_premium";
	/**
	 * Product id handed to launchPurchaseFlow in onConfirmed.
	 */
	private static final String SKU = "joikushare_1.";

	private ServiceAnimationListener serviceAnimationListener;
	private View startButton;
	private View stopButton;
	private WebAppManager installer;
	private WebAppStore webAppStore;
	/**
	 * Records in the same order as webAppItems, so a list or grid position indexes both.
	 */
	private Vector webApps = new Vector();
	/**
	 * Final and shared by both web-app adapters, so loadWebApps clears and refills this same list
	 * instead of replacing it.
	 */
	private final ArrayList webAppItems = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.home);
		handler = new MainActivityHandler(this);
		gestureDetector = new GestureDetector(this, new FlingGestureListener(this));

		tabBar = findViewById(R.id.home_tab_bar);
		firstTabView = findViewById(R.id.home_tab_connection);
		secondTabView = findViewById(R.id.home_share_list);
		thirdTabView = findViewById(R.id.home_apps_grid);
		((GridView) tabBar).setAdapter(new TabButtonAdapter(this, new String[] {
				getString(R.string.home_tab_connection), getString(R.string.home_tab_share),
				getString(R.string.home_tab_apps) }));
		// Forwards touches on the connection tab so swipes can change tabs.
		firstTabView.setOnTouchListener(new ViewTouchListener(this));

		// Connection tab
		serviceImage = (ImageView) findViewById(R.id.home_service_image);
		networkTitleText = (TextView) findViewById(R.id.home_network_title);
		pinText = (TextView) findViewById(R.id.home_pin_text);
		startButton = findViewById(R.id.home_start_button);
		stopButton = findViewById(R.id.home_stop_button);
		startButton.setOnClickListener(new StartServiceClickListener(this));
		stopButton.setOnClickListener(new StopServiceClickListener(this));
		// Fades from full to 0.6 opacity over 1000 ms; refreshView also calls the listener's
		// onAnimationEnd directly to match the animation to the service state.
		serviceAnimation = new AlphaAnimation(1.0f, 0.6f);
		serviceAnimation.setDuration(1000);
		serviceAnimationListener = new ServiceAnimationListener(this);
		serviceAnimation.setAnimationListener(serviceAnimationListener);

		// Built once and reused; startServer shows it whenever there is no Wi-Fi address.
		networkDialog = new Dialog(this);
		networkDialog.setTitle(R.string.home_network_title);
		networkDialog.setContentView(R.layout.home_network_dialog);
		networkDialog.findViewById(R.id.network_wifi_button).setOnClickListener(new WifiSettingsClickListener(this));
		networkDialog.findViewById(R.id.network_wireless_button).setOnClickListener(new WirelessSettingsClickListener(this));
		networkDialog.findViewById(R.id.network_local_button).setOnClickListener(new StartLocalClickListener(this));
		networkDialog.findViewById(R.id.network_cancel_button).setOnClickListener(new DialogCancelListener(this, networkDialog));

		// The web apps, listed on the connection tab and shown as a grid on the apps tab
		installer = WebAppManager.getInstance(getFilesDir().getAbsolutePath());
		webAppStore = new WebApplicationDatabase(this);
		webAppStore.open();
		installer.setStore(webAppStore);
		// Loaded before the adapters are built, so they start with the filled list.
		loadWebApps();
		ListView serverList = (ListView) findViewById(R.id.home_server_list);
		webAppListAdapter = new TabServerListAdapter(this, webAppItems);
		serverList.setAdapter(webAppListAdapter);
		serverList.setOnItemClickListener(new ServerListItemClickListener(this));
		serverList.setOnTouchListener(new MainTouchListener(this));
		GridView appsGrid = (GridView) thirdTabView;
		webAppAdapter = new WebAppGridAdapter(this, webAppItems);
		appsGrid.setAdapter(webAppAdapter);
		appsGrid.setOnItemClickListener(new ItemSelectListener(this));
		appsGrid.setOnItemLongClickListener(new ItemLongClickListener(this));
		appsGrid.setOnTouchListener(new MainTouchForwardListener(this));

		// Share tab: photos, music, videos, files, public photos (FileShareAdapter's icon order)
		ArrayList shareItems = new ArrayList();
		// Title and subtitle pairs, read two at a time; the five rows keep the order of openItem's
		// screens, so position 3 opens the files screen.
		int[] shareTexts = { R.string.home_share_photos, R.string.home_share_photos_sub,
				R.string.home_share_music, R.string.home_share_music_sub,
				R.string.home_share_videos, R.string.home_share_videos_sub,
				R.string.home_share_files, R.string.home_share_files_sub,
				R.string.home_share_public, R.string.home_share_public_sub };
		for (int i = 0; i < shareTexts.length; i += 2) {
			HashMap item = new HashMap();
			item.put("title", getString(shareTexts[i]));
			item.put("subtitle", getString(shareTexts[i + 1]));
			shareItems.add(item);
		}
		ListView shareList = (ListView) secondTabView;
		secondTabAdapter = new FileShareAdapter(this, shareItems);
		shareList.setAdapter(secondTabAdapter);
		shareList.setOnItemClickListener(new ItemOpenListener(this));
		shareList.setOnTouchListener(new MainTouchListener(this));

		// Created before refreshView, since isServiceRunning asks this controller.
		server = new ServiceControllerImpl(this);
		server.addListener(this);
		refreshView();

		// The store tells the edition; the inventory listener then autostarts the server
		iabHelper = new IabHelper(this, getPackageName());
		// Created before startSetup so it exists by the time the setup listener runs.
		inventoryListener = new InventoryQueryListener(this);
		iabHelper.startSetup(new BillingSetupListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		iabHelper.dispose();
		// The listener is removed before disconnecting, so no callback reaches this closing
		// screen.
		server.removeListener(this);
		// The service keeps running if it was not stopped; only this screen lets go of it.
		server.disconnect();
		webAppStore.close();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the server running asks first and consumes the key; with it stopped, the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isServiceRunning()) {
			Dialog exitDialog = new Dialog(this);
			exitDialog.setTitle(R.string.home_exit_title);
			exitDialog.setContentView(R.layout.home_exit_dialog);
			exitDialog.findViewById(R.id.exit_ok_button).setOnClickListener(new ServerStopDialogListener(this, exitDialog));
			exitDialog.findViewById(R.id.exit_cancel_button).setOnClickListener(new DialogCancelListener(this, exitDialog));
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 1 to 3 are the ones onOptionsItemSelected checks; upgrade is added only while the
		// status is not PRO, and invalidateOptionsMenu rebuilds the menu after a status change.
		menu.add(0, 1, 0, R.string.home_menu_install);
		menu.add(0, 2, 0, R.string.home_menu_settings);
		if (license.getStatus() != FeatureFlags.PRO) {
			menu.add(0, 3, 0, R.string.home_menu_upgrade);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, JoikuShareInstallWebAppsActivity.class));
		} else if (item.getItemId() == 2) {
			startActivity(new Intent(this, JoikuShareSettingsActivity.class));
		} else if (item.getItemId() == 3) {
			showUpgradeNotice();
		}
		return true;
	}

	int getSelectedTab() {
		return currentTab;
	}

	boolean isConnected() {
		// False until the controller exists.
		return server != null && server.isConnected();
	}

	void onBillingSetupFailed() {
		new AlertDialog.Builder(this).setMessage(R.string.home_billing_failed)
				.setPositiveButton(R.string.ok_button, new MainDialogNoOpListener(this)).show();
	}

	void onConfirmed() {
		// 10001 is the request code of the purchase flow.
		iabHelper.launchPurchaseFlow(this, SKU, 10001, new PurchaseFinishedListener(this));
	}

	void showNextTab() {
		if (currentTab < 2) {
			// Selects the neighbouring tab as if its button were clicked.
			new TabSelectListener(currentTab + 1).onClick(tabBar);
		}
	}

	void showPreviousTab() {
		if (currentTab > 0) {
			new TabSelectListener(currentTab - 1).onClick(tabBar);
		}
	}

	boolean isPremiumOverride() {
		// The stored edition from updatePremiumState; false when it was never written.
		return getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS)
				.getBoolean(PREMIUM_PREF, false);
	}

	void enableFreeVersion() {
		invalidateOptionsMenu();
	}

	boolean isServiceRunning() {
		return isConnected();
	}

	void showUpgradeNotice() {
		// One listener serves both buttons.
		ConfirmDialogListener listener = new ConfirmDialogListener(this);
		new AlertDialog.Builder(this).setMessage(R.string.home_upgrade_notice)
				.setPositiveButton(R.string.yes_button_text, listener)
				.setNegativeButton(R.string.cancel_button, listener).show();
	}

	void updatePremiumState() {
		// Stores true only for the PRO status; commit writes synchronously before the menu is
		// rebuilt.
		getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(PREMIUM_PREF, license.getStatus() == FeatureFlags.PRO).commit();
		invalidateOptionsMenu();
	}

	/**
	 * Serves the Wi-Fi network this device is on; without one, the network dialog offers the
	 * settings or this device only.
	 */
	void startServer() {
		WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// An address of 0 means the device holds no Wi-Fi address, so the dialog offers settings
		// or a loopback start.
		if (wifi == null || wifi.getIpAddress() == 0) {
			networkDialog.show();
			return;
		}
		// Turns the integer address into dotted form, as used for the bind address.
		serverAddress = Formatter.formatIpAddress(wifi.getIpAddress());
		networkTitleText.setText(getString(R.string.connected_network_title_text) + ": "
				+ System.getProperty("line.separator") + wifi.getSSID());
		// Unresolved, so no name lookup happens for the numeric address.
		server.start(InetSocketAddress.createUnresolved(serverAddress, serverPort), false);
	}

	void stopServer() {
		networkTitleText.setText(R.string.home_not_connected);
		stopRequested = true;
		// Stopping continues through the handler with message 17, not in this method.
		handler.sendEmptyMessage(17);
	}

	boolean isValidPurchase(Purchase purchase) {
		return purchase != null;
	}

	void showItemDetails(int position) {
		// position must be below webApps.size(), else Vector.get throws.
		WebAppRecord app = getWebApp(position);
		Intent intent = new Intent(this, JoikuShareWebApplicationDetailsActivity.class);
		// The numeric id travels as a String.
		intent.putExtra("app_id", String.valueOf(app.getId()));
		intent.putExtra("app_folder", app.getDirectory());
		intent.putExtra("app_name", app.getName());
		intent.putExtra("app_desc", app.getDescription());
		intent.putExtra("app_category", app.getCategory());
		intent.putExtra("app_thumb", app.getIcon16());
		intent.putExtra("app_version", app.getVersion());
		intent.putExtra("app_permissions", app.getPermissions());
		intent.putExtra("app_cordovaVersion", app.getCordovaVersion());
		intent.putExtra("app_uploaded", app.getUploaded());
		intent.putExtra("app_status", app.getStatus());
		intent.putExtra("app_visibility", app.getVisibility());
		intent.putExtra("app_company", app.getCompany());
		intent.putExtra("app_size", app.getSize());
		intent.putExtra("app_languages", app.getLanguages());
		startActivity(intent);
	}

	void openItem(int position) {
		Class[] screens = { JoikuSharePhotosActivity.class, JoikuShareMusicsActivity.class,
				JoikuShareVideosActivity.class, JoikuShareFilesActivity.class,
				JoikuSharePublicPhotosActivity.class };
		// position is 0 to 4, the share list's rows.
		startActivity(new Intent(this, screens[position]));
	}

	boolean selectItem(int position) {
		// True only for positions that hold a web app.
		return position < webApps.size();
	}

	void handleAction(int action) {
	}

	void removeRow(int appId) {
		// Each change is followed by a full reload so the lists show the stored state.
		installer.removeRecord(appId);
		loadWebApps();
	}

	void setWebAppStatus(int appId, int status) {
		installer.setEnabled(appId, status);
		loadWebApps();
	}

	/** Installs the package of that name from files/.JoikuShare/packages. */
	void installWebApp(String packageName) {
		// The static install calls take no argument, so the package name is set on the static
		// field first.
		WebAppManager.packageName = packageName;
		try {
			WebAppManager.installWebApp();
			WebAppManager.loadManifest();
		} catch (Exception e) {
		}
		// Runs whether or not the install threw.
		loadWebApps();
	}

	void refreshView() {
		boolean running = isServiceRunning();
		// Exactly one of start and stop is visible.
		startButton.setVisibility(running ? View.GONE : View.VISIBLE);
		stopButton.setVisibility(running ? View.VISIBLE : View.GONE);
		// friends log in with the PIN of the running server
		String pin = running ? server.getPin() : null;
		pinText.setText(pin == null ? "" : getString(R.string.home_pin_label) + ": " + pin);
		serviceAnimationListener.onAnimationEnd(serviceAnimation);
	}

	WebAppRecord getWebApp(int position) {
		return (WebAppRecord) webApps.get(position);
	}

	// The installed web apps, in the keys the list and grid adapters read
	private void loadWebApps() {
		// Reset before reading, so getRecords returns the store's current rows.
		installer.resetRecords();
		webApps = installer.getRecords();
		webAppItems.clear();
		for (int i = 0; i < webApps.size(); i++) {
			WebAppRecord app = (WebAppRecord) webApps.get(i);
			HashMap item = new HashMap();
			item.put("app_folder", app.getDirectory());
			item.put("app_thumb", app.getIcon16());
			item.put("app_name", app.getName());
			item.put("app_desc", app.getDescription());
			item.put("app_status", app.getStatus());
			webAppItems.add(item);
		}
	}

	/**
	 * Every service event redraws the connection tab through refreshView.
	 */
	public void onStatusChanged(int status) {
		refreshView();
	}

	public void onCodeReceived(int code) {
		refreshView();
	}

	public void onStarted() {
		refreshView();
	}

	public void onStopped() {
		refreshView();
	}
}
