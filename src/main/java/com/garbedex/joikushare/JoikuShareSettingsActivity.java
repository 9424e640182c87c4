/*
 * Hosts the settings preference fragment and holds a service controller connection, so changes
 * made on the web reload the screen. onCreate places a SettingsFragmentTutorial in the content
 * view and registers this activity as a ServiceListener; onDestroy unregisters it and then
 * disconnects. The admin setup entry opens the first-start wizard layout as a dialog, through
 * static methods that take the activity. The static wizardState decides whether the dialog opens
 * on the admin page or on the later tour page. onActivityResult copies a picked image to the
 * profile image file, and code 300 rebuilds the fragment.
 */
package com.garbedex.joikushare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedex.joikushare.webservice.ServiceControllerImpl;
import com.garbedex.joikushare.webservice.ServiceListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The settings screens: admin profile, general, web apps, web server, and the setup tutorial.
 */
public class JoikuShareSettingsActivity extends PreferenceActivity implements ServiceListener {

	/**
	 * startSubscription reads this field, so it works only after onCreate has run.
	 */
	static JoikuShareSettingsActivity instance;
	/**
	 * The request code for the image picker, which onActivityResult checks before copying.
	 */
	static int pickImageRequestCode = 1;
	/**
	 * Only "Wizard_2" changes how showWizard lays out the dialog; showAdminSetupWizard resets the
	 * value to "Wizard_1".
	 */
	static String wizardState = "Wizard_1";
	static String subscriberEmail;

	Handler handler;

	// Tells a running service of changed settings, and this screen of changes made on the web
	private ServiceControllerImpl server;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new SettingsHandler(this);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragmentTutorial()).commit();
		server = new ServiceControllerImpl(this);
		server.addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		server.removeListener(this);
		// The listener is removed before disconnecting, so the destroyed screen is not called
		// back.
		server.disconnect();
	}

	/** Saves the picked image as the profile image that the web pages and the dialog show. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled pick or any other request code writes nothing.
		if (requestCode == pickImageRequestCode && resultCode == RESULT_OK) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// Overwrites any earlier image. The www/user folder has to exist, or
				// FileOutputStream throws an IOException that is caught below.
				OutputStream out = new FileOutputStream(getFilesDir().getAbsolutePath() + "/"
						+ ".JoikuShare" + "/" + "www" + "/" + "user" + "/" + "profileImage.png");
				IOUtils.copy(in, out);
				in.close();
				out.close();
			} catch (IOException e) {
				// A failed copy is only printed and not reported to the user.
				e.printStackTrace();
			}
		}
	}

	static void startSubscription() {
		// Runs on the static instance, and the task receives the token URL as its only argument.
		new TokenRequestTask(instance).execute(new String[] { "http://store.example/api/token.json" });
	}

	/** The admin setup preference: the wizard from its first page, the admin name and password. */
	static void showAdminSetupWizard(JoikuShareSettingsActivity activity) {
		wizardState = "Wizard_1";
		showWizard(activity);
	}

	static void showWizard(JoikuShareSettingsActivity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.first_start_wizard, null);
		// The null builder listeners only create the two buttons. The listeners set on them below
		// take over their clicks, so a press runs a wizard step instead of dismissing the dialog.
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false)
				.setPositiveButton(R.string.next_button_text, null)
				.setNegativeButton(R.string.empty, null).create();
		// The listeners look the dialog's buttons up, so they are set once it shows
		dialog.show();

		EditText adminName = (EditText) view.findViewById(R.id.wizard_admin_name);
		EditText adminPassword = (EditText) view.findViewById(R.id.wizard_admin_password);
		EditText email = (EditText) view.findViewById(R.id.wizard_email);
		CheckBox subscribe = (CheckBox) view.findViewById(R.id.wizard_subscribe);
		TextView nameLabel = (TextView) view.findViewById(R.id.wizard_name_label);
		LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.wizard_name_layout);
		TextView passwordLabel = (TextView) view.findViewById(R.id.wizard_password_label);
		LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.wizard_password_layout);
		TextView emailLabel = (TextView) view.findViewById(R.id.wizard_email_label);
		LinearLayout emailLayout = (LinearLayout) view.findViewById(R.id.wizard_email_layout);
		Button setupButton = (Button) view.findViewById(R.id.wizard_next);
		ImageView image = (ImageView) view.findViewById(R.id.wizard_image);
		TextView title = (TextView) view.findViewById(R.id.wizard_title);
		TextView text1 = (TextView) view.findViewById(R.id.wizard_text1);
		TextView text2 = (TextView) view.findViewById(R.id.wizard_text2);
		TextView text3 = (TextView) view.findViewById(R.id.wizard_text3);
		ImageButton skipButton = (ImageButton) view.findViewById(R.id.wizard_skip);
		Button nextButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		AdminSetupWizardListener forward = new AdminSetupWizardListener(adminName, adminPassword,
				subscribe, email, activity, image, title, nameLabel, nameLayout, passwordLabel,
				passwordLayout, emailLabel, emailLayout, setupButton, dialog, text1, text2, text3,
				skipButton, nextButton);
		// One listener drives both the dialog's positive button and the layout's setup button.
		nextButton.setOnClickListener(forward);
		setupButton.setOnClickListener(forward);
		// Backward steps receive only the tour views and the positive button, not the admin
		// fields.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new WizardBackListener(
				image, title, text1, text2, text3, skipButton, dialog, nextButton));
		// Each text field gets its own key listener, bound to that field.
		adminName.setOnKeyListener(new HideKeyboardOnEnterListener(activity, adminName));
		adminPassword.setOnKeyListener(new HideKeyboardOnEnterListener(activity, adminPassword));
		email.setOnKeyListener(new HideKeyboardOnEnterListener(activity, email));

		// A finished wizard comes back as the tour: its admin page has been passed
		if (wizardState.equals("Wizard_2")) {
			// Hides every control of the admin page, including the subscribe box and the email
			// row, then fills the shared image and texts with the second page.
			View[] adminViews = { nameLabel, nameLayout, passwordLabel, passwordLayout, subscribe,
					emailLabel, emailLayout, setupButton };
			for (View v : adminViews) {
				v.setVisibility(View.GONE);
			}
			image.setImageResource(R.drawable.js_wizard_img_b);
			title.setText(R.string.first_start_wizard_title_2);
			text1.setText(R.string.first_start_wizard_text2_part_1);
			text1.setVisibility(View.VISIBLE);
			text2.setText(R.string.first_start_wizard_text2_part_2);
			text2.setVisibility(View.VISIBLE);
		}
	}

	/** Web changes to the profile come back as code 300: the screen shows the stored values again. */
	public void onCodeReceived(int code) {
		// Other codes are ignored. commitAllowingStateLoss lets the replace run even after the
		// activity's state was saved, where commit would throw.
		if (code == 300) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragmentTutorial())
					.commitAllowingStateLoss();
		}
	}

	/**
	 * The status and start/stop callbacks do nothing on this screen.
	 */
	public void onStatusChanged(int status) {
	}

	public void onStarted() {
	}

	public void onStopped() {
	}

	/** The four preference screens, with the admin setup and tutorial entries. */
	public static class SettingsFragmentTutorial extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preference_adminprofile);
			addPreferencesFromResource(R.xml.preference_general);
			addPreferencesFromResource(R.xml.preference_webapps);
			addPreferencesFromResource(R.xml.preference_webserver);
			// The listener receives the hosting activity cast to this class, so the fragment works
			// only inside this activity.
			findPreference("settings_admin_setup_pref").setOnPreferenceClickListener(
					new AdminSetupPreferenceClickListener((JoikuShareSettingsActivity) getActivity()));
			// The tutorial listener receives the fragment, not the activity.
			findPreference("settings_general_tutorial_pref").setOnPreferenceClickListener(
					new TutorialPreferenceClickListener(this));
		}
	}
}
