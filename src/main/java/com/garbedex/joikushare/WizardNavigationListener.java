/*
 * Drives the first-start wizard dialog as a small state machine kept in the activity's wizardStep
 * string, moving Wizard_1 to Wizard_5 to Wizard_6 and back to Wizard_1 on each valid click.
 * Leaving the form step saves the admin name and password to shared preferences, may start a
 * newsletter subscription, and swaps the form views for three text blocks. The middle step
 * relabels the buttons for closing, and the last step dismisses the dialog, calls completeWizard
 * and opens the main activity. All views are passed in by the activity, which must have built the
 * dialog before any click arrives.
 */
package com.garbedex.joikushare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import java.io.IOException;

class WizardNavigationListener implements View.OnClickListener {
	final JoikuShareAcceptUsageActivity activity;
	private final EditText adminNameEdit;
	private final EditText adminPasswordEdit;
	private final CheckBox subscribeCheckBox;
	private final EditText emailEdit;
	private final TextView nameLabel;
	private final LinearLayout nameLayout;
	private final TextView passwordLabel;
	private final LinearLayout passwordLayout;
	private final TextView emailLabel;
	private final LinearLayout emailLayout;
	private final Button nextButton;
	private final ImageView wizardImage;
	private final TextView titleView;
	private final TextView bodyTextOne;
	private final TextView bodyTextTwo;
	private final TextView bodyTextThree;
	private final AlertDialog wizardDialog;
	private final ImageButton skipButton;
	private final Button positiveButton;
	
	WizardNavigationListener(JoikuShareAcceptUsageActivity a, EditText adminName, EditText adminPassword, CheckBox subscribe, EditText email, TextView nameLabel, LinearLayout nameLayout, TextView passwordLabel, LinearLayout passwordLayout, TextView emailLabel, LinearLayout emailLayout, Button next, ImageView image, TextView title, TextView text1, TextView text2, TextView text3, AlertDialog dialog, ImageButton skip, Button positive) {
		activity = a;
		adminNameEdit = adminName;
		adminPasswordEdit = adminPassword;
		subscribeCheckBox = subscribe;
		emailEdit = email;
		this.nameLabel = nameLabel;
		this.nameLayout = nameLayout;
		this.passwordLabel = passwordLabel;
		this.passwordLayout = passwordLayout;
		this.emailLabel = emailLabel;
		this.emailLayout = emailLayout;
		nextButton = next;
		wizardImage = image;
		titleView = title;
		bodyTextOne = text1;
		bodyTextTwo = text2;
		bodyTextThree = text3;
		wizardDialog = dialog;
		skipButton = skip;
		positiveButton = positive;
	}
	
	public void onClick(View v) {
		// Leaving the form step needs a non-empty name and password; if either is empty, or
		// wizardStep holds any other value, no branch matches and the click changes nothing.
		if(activity.wizardStep.equals("Wizard_1") && (adminNameEdit.length() > 0) && (adminPasswordEdit.length() > 0 )) {
			// The step jumps straight from Wizard_1 to Wizard_5 in this listener.
			activity.wizardStep = "Wizard_5";
			// The newsletter subscription starts only when the checkbox is ticked and the e-mail is filled.
			if(subscribeCheckBox.isChecked() && emailEdit.length() > 0) {
				activity.enteredEmail = emailEdit.getText().toString();
				activity.subscribeToNewsletter();
			}
			
			// Save values to preferences
	    	SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS);
	    	SharedPreferences.Editor sed = sp.edit();
	        sed.putString("settings_admin_name_pref", adminNameEdit.getText().toString());
	        sed.putString("settings_admin_password_pref", adminPasswordEdit.getText().toString());
	    	sed.commit();
			
			// The keyboard is hidden through the password field's window token before that field
			// and the rest of the form are hidden.
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(adminPasswordEdit.getWindowToken(), 0);
			// Every form view and the next button are hidden and the three body texts filled and
			// shown, turning the dialog into the Wizard_5 text page.
			nameLabel.setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
			passwordLabel.setVisibility(View.GONE);
			adminPasswordEdit.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			subscribeCheckBox.setVisibility(View.GONE);
			emailLabel.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			wizardImage.setImageResource(R.drawable.js_wizard_img_e);
			titleView.setText(R.string.first_start_wizard_title_5);
			bodyTextOne.setText(R.string.first_start_wizard_text5_part_1);
			bodyTextTwo.setText(R.string.first_start_wizard_text5_part_2);
			bodyTextThree.setText(R.string.first_start_wizard_text5_part_3);
			bodyTextOne.setVisibility(View.VISIBLE);
			bodyTextTwo.setVisibility(View.VISIBLE);
			bodyTextThree.setVisibility(View.VISIBLE);
			// getButton only returns a button once the dialog has been shown, which the earlier
			// form step guarantees.
			wizardDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.previous_button_text);
		} else if (activity.wizardStep.equals("Wizard_5")) {
			// From Wizard_5 the skip button and body texts are hidden, and both the dialog's
			// positive button and the passed positiveButton get the close label, so the next click
			// ends the wizard.
			activity.wizardStep = "Wizard_6";
			wizardImage.setImageResource(R.drawable.js_wizard_img_f);
			titleView.setText(R.string.first_start_wizard_title_6);
			skipButton.setVisibility(View.GONE);
			bodyTextOne.setVisibility(View.GONE);
			bodyTextTwo.setVisibility(View.GONE);
			bodyTextThree.setVisibility(View.GONE);
			wizardDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.previous_button_text);
			wizardDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.wizard_close_button_text);
			positiveButton.setText(R.string.wizard_close_button_text);
		} else if (activity.wizardStep.equals("Wizard_6")) {
			// The step is reset before dismissing, so the wizard would start again from the form
			// page even if completeWizard fails below.
			activity.wizardStep = "Wizard_1";	
			wizardDialog.dismiss();
			try {
				// If completeWizard throws IOException the dialog is already gone and the main
				// activity is not started; the failure is shown.
				activity.completeWizard();
				Intent intent = new Intent(activity,JoikushareActivity.class);
				activity.startActivity(intent);
				// Finishing the accept-usage activity keeps back navigation from returning to the
				// wizard.
				activity.finish();
			} catch (IOException e) {
				Toast.makeText(activity.getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
