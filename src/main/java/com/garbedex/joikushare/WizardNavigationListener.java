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

/**
 * Steps through the first-start wizard: Wizard_1, then Wizard_5, then Wizard_6, then done.
 */
class WizardNavigationListener implements View.OnClickListener {
	final JoikuShareAcceptUsageActivity activity;
	private final EditText adminNameEdit;
	private final EditText adminPasswordEdit;
	private final CheckBox enableCheckBox;
	private final EditText hostNameEdit;
	private final TextView introTextView;
	private final LinearLayout introLayout;
	private final TextView instructionText;
	private final LinearLayout instructionLayout;
	private final TextView detailText;
	private final LinearLayout detailLayout;
	private final Button nextButton;
	private final ImageView wizardImage;
	private final TextView titleView;
	private final TextView bodyTextOne;
	private final TextView bodyTextTwo;
	private final TextView bodyTextThree;
	private final AlertDialog wizardDialog;
	private final ImageButton skipButton;
	private final Button closeButton;
	
	WizardNavigationListener(JoikuShareAcceptUsageActivity a, EditText editTextOne, EditText editTextTwo, CheckBox checkBox, EditText editTextThree, TextView textViewOne, LinearLayout layoutOne, TextView textViewTwo, LinearLayout layoutTwo, TextView textViewThree, LinearLayout layoutThree, Button button, ImageView imageView, TextView textViewFour, TextView textViewFive, TextView textViewSix, TextView textViewSeven, AlertDialog dialog, ImageButton imageButton, Button button2) {
		activity = a;
		adminNameEdit = editTextOne;
		adminPasswordEdit = editTextTwo;
		enableCheckBox = checkBox;
		hostNameEdit = editTextThree;
		introTextView = textViewOne;
		introLayout = layoutOne;
		instructionText = textViewTwo;
		instructionLayout = layoutTwo;
		detailText = textViewThree;
		detailLayout = layoutThree;
		nextButton = button;
		wizardImage = imageView;
		titleView = textViewFour;
		bodyTextOne = textViewFive;
		bodyTextTwo = textViewSix;
		bodyTextThree = textViewSeven;
		wizardDialog = dialog;
		skipButton = imageButton;
		closeButton = button2;
	}
	
	public void onClick(View v) {
		// Leaving Wizard_1 requires a non-empty admin name and password; otherwise the click does
		// nothing.
		if(activity.wizardStep.equals("Wizard_1") && (adminNameEdit.length() > 0) && (adminPasswordEdit.length() > 0 )) {
			// The step is set before the work below, so a later failure still leaves the wizard on
			// Wizard_5.
			activity.wizardStep = "Wizard_5";
			// The host name is applied only when the checkbox is ticked and the field is filled.
			if(enableCheckBox.isChecked() && hostNameEdit.length() > 0) {
				activity.hostName = hostNameEdit.getText().toString();
				activity.applyHostName();
			}
			
			// Save values to preferences
	    	SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS);
	    	SharedPreferences.Editor sed = sp.edit();
	        sed.putString("settings_admin_name_pref", adminNameEdit.getText().toString());
	        sed.putString("settings_admin_password_pref", adminPasswordEdit.getText().toString());
	    	// commit writes synchronously, so the values are saved before the view changes.
	    	sed.commit();
			
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(adminPasswordEdit.getWindowToken(), 0);
			// Hides the step 1 inputs and shows the three body texts for step 5.
			introTextView.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			instructionText.setVisibility(View.GONE);
			adminPasswordEdit.setVisibility(View.GONE);
			instructionLayout.setVisibility(View.GONE);
			enableCheckBox.setVisibility(View.GONE);
			detailText.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			wizardImage.setImageResource(R.drawable.js_wizard_img_e);
			titleView.setText(R.string.first_start_wizard_title_5);
			bodyTextOne.setText(R.string.first_start_wizard_text5_part_1);
			bodyTextTwo.setText(R.string.first_start_wizard_text5_part_2);
			bodyTextThree.setText(R.string.first_start_wizard_text5_part_3);
			bodyTextOne.setVisibility(View.VISIBLE);
			bodyTextTwo.setVisibility(View.VISIBLE);
			bodyTextThree.setVisibility(View.VISIBLE);
			wizardDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.previous_button_text);
		} else if (activity.wizardStep.equals("Wizard_5")) {
			activity.wizardStep = "Wizard_6";
			wizardImage.setImageResource(R.drawable.js_wizard_img_f);
			titleView.setText(R.string.first_start_wizard_title_6);
			skipButton.setVisibility(View.GONE);
			bodyTextOne.setVisibility(View.GONE);
			bodyTextTwo.setVisibility(View.GONE);
			bodyTextThree.setVisibility(View.GONE);
			wizardDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.previous_button_text);
			wizardDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.wizard_close_button_text);
			closeButton.setText(R.string.wizard_close_button_text);
		} else if (activity.wizardStep.equals("Wizard_6")) {
			// The step resets to Wizard_1 before completion, so a reopened wizard starts over.
			activity.wizardStep = "Wizard_1";	
			wizardDialog.dismiss();
			try {
				// If completeWizard throws IOException the dialog is already gone and the main
				// activity is not started; the failure is shown.
				activity.completeWizard();
				Intent intent = new Intent(activity,JoikushareActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} catch (IOException e) {
				Toast.makeText(activity.getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
