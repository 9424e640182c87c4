/*
 * Advances the first-start setup wizard one page per click, driven by the static wizardState
 * string in JoikuShareSettingsActivity, which WizardBackListener also reads and writes. The first
 * page stores the admin name and password in preferences, may start a subscription, and then hides
 * the form fields. Later pages only swap the image, the title and the text views. The listener
 * holds every view it changes, and the dialog must already be shown, because AlertDialog.getButton
 * returns its buttons only after the dialog is created.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class AdminSetupWizardListener implements View.OnClickListener {

	private final EditText adminNameEdit;

	private final EditText adminPasswordEdit;

	private final CheckBox subscribeCheckBox;

	private final EditText emailEdit;

	private final Activity activity;

	private final ImageView wizardImage;

	private final TextView titleText;

	private final TextView adminNameLabel;

	private final LinearLayout adminNameLayout;

	private final TextView adminPasswordLabel;

	private final LinearLayout adminPasswordLayout;

	private final TextView emailLabel;

	private final LinearLayout emailLayout;

	private final Button setupButton;

	private final AlertDialog dialog;

	private final TextView firstPartText;

	private final TextView secondPartText;

	private final TextView thirdPartText;

	private final ImageButton skipButton;

	private final Button nextButton;

	AdminSetupWizardListener(final EditText adminNameEdit, final EditText adminPasswordEdit,
			final CheckBox subscribeCheckBox, final EditText emailEdit, final Activity activity,
			final ImageView wizardImage, final TextView titleText, final TextView adminNameLabel,
			final LinearLayout adminNameLayout, final TextView adminPasswordLabel,
			final LinearLayout adminPasswordLayout, final TextView emailLabel,
			final LinearLayout emailLayout, final Button setupButton,
			final AlertDialog dialog, final TextView firstPartText, final TextView secondPartText,
			final TextView thirdPartText, final ImageButton skipButton, final Button nextButton) {
		super();
		this.adminNameEdit = adminNameEdit;
		this.adminPasswordEdit = adminPasswordEdit;
		this.subscribeCheckBox = subscribeCheckBox;
		this.emailEdit = emailEdit;
		this.activity = activity;
		this.wizardImage = wizardImage;
		this.titleText = titleText;
		this.adminNameLabel = adminNameLabel;
		this.adminNameLayout = adminNameLayout;
		this.adminPasswordLabel = adminPasswordLabel;
		this.adminPasswordLayout = adminPasswordLayout;
		this.emailLabel = emailLabel;
		this.emailLayout = emailLayout;
		this.setupButton = setupButton;
		this.dialog = dialog;
		this.firstPartText = firstPartText;
		this.secondPartText = secondPartText;
		this.thirdPartText = thirdPartText;
		this.skipButton = skipButton;
		this.nextButton = nextButton;
	}

	@Override
	public void onClick(final View view) {

		// Page one advances only when both admin fields are non-empty. With either field empty the
		// state stays Wizard_1, no other branch matches, and the click does nothing.
		if (JoikuShareSettingsActivity.wizardState.equals("Wizard_1")
				&& adminNameEdit.length() > 0 && adminPasswordEdit.length() > 0) {
			// Subscribing needs both a ticked box and an email. TokenRequestTask reads the static
			// subscriberEmail when it builds its subscription URL, so the address is stored before
			// startSubscription runs.
			if (subscribeCheckBox.isChecked() && emailEdit.length() > 0) {
				JoikuShareSettingsActivity.subscriberEmail = emailEdit.getText().toString();
				JoikuShareSettingsActivity.startSubscription();
			}
			// The file name matches the default preferences file for this package, so the settings
			// screens read the same values.
			SharedPreferences.Editor editor = activity.getApplicationContext()
					.getSharedPreferences(
							"com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS).edit();
			editor.putString("settings_admin_name_pref", adminNameEdit.getText()
					.toString());
			editor.putString("settings_admin_password_pref", adminPasswordEdit.getText()
					.toString());
			// commit writes synchronously, so the name and password are saved before the wizard
			// moves on.
			editor.commit();
			// The state changes before the views do, so a second click now takes the Wizard_2
			// branch instead of saving again.
			JoikuShareSettingsActivity.wizardState = "Wizard_2";
			final InputMethodManager imm = (InputMethodManager) activity
					.getApplicationContext().getSystemService(
							Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(adminPasswordEdit.getWindowToken(), 0);
			wizardImage.setImageResource(R.drawable.js_wizard_img_b);
			titleText.setText(R.string.first_start_wizard_title_2);
			// Every page-one form view is hidden here. No later branch in this class or in
			// WizardBackListener makes them visible again.
			adminNameLabel.setVisibility(View.GONE);
			adminNameLayout.setVisibility(View.GONE);
			adminPasswordLabel.setVisibility(View.GONE);
			adminPasswordEdit.setVisibility(View.GONE);
			adminPasswordLayout.setVisibility(View.GONE);
			subscribeCheckBox.setVisibility(View.GONE);
			emailLabel.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			setupButton.setVisibility(View.GONE);
			// From page two on, the negative button acts as a back button and is relabelled.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
					R.string.previous_button_text);
			firstPartText.setText(R.string.first_start_wizard_text2_part_1);
			firstPartText.setVisibility(View.VISIBLE);
			secondPartText.setText(R.string.first_start_wizard_text2_part_2);
			secondPartText.setVisibility(View.VISIBLE);

		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_2")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_d);
			titleText.setText(R.string.first_start_wizard_title_4);
			firstPartText.setText(R.string.first_start_wizard_text4_part_1);
			firstPartText.setVisibility(View.VISIBLE);
			secondPartText.setText(R.string.first_start_wizard_text4_part_2);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
					R.string.previous_button_text);
			JoikuShareSettingsActivity.wizardState = "Wizard_3";
		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_3")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_e);
			titleText.setText(R.string.first_start_wizard_title_5);
			firstPartText.setText(R.string.first_start_wizard_text5_part_1);
			secondPartText.setText(R.string.first_start_wizard_text5_part_2);
			thirdPartText.setText(R.string.first_start_wizard_text5_part_3);
			thirdPartText.setVisibility(View.VISIBLE);
			JoikuShareSettingsActivity.wizardState = "Wizard_4";
		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_4")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_b);
			titleText.setText(R.string.first_start_wizard_title_2);
			firstPartText.setText(R.string.first_start_wizard_text2_part_1);
			secondPartText.setText(R.string.first_start_wizard_text2_part_2);
			thirdPartText.setVisibility(View.GONE);
			JoikuShareSettingsActivity.wizardState = "Wizard_5";

		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_5")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_f);
			titleText.setText(R.string.first_start_wizard_title_6);
			firstPartText.setVisibility(View.GONE);
			skipButton.setVisibility(View.GONE);
			secondPartText.setVisibility(View.GONE);
			thirdPartText.setVisibility(View.GONE);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
					R.string.quit_button);
			nextButton.setText(R.string.quit_button);
			JoikuShareSettingsActivity.wizardState = "Wizard_6";
		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_6")) {
			JoikuShareSettingsActivity.wizardState = "Wizard_2";
			dialog.dismiss();
		}
	}
}
