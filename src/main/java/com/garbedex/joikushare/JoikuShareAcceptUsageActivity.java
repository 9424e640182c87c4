/*
 * Records acceptance of the usage terms, then runs the first-start wizard in a dialog that cannot
 * be canceled. onCreate gives the accept button and the checkbox listener objects that hold this
 * activity and call back into it. acceptUsage creates the private marker file "up" and builds the
 * wizard only while no dialog exists, so a repeated accept does not stack a second one. showWizard
 * looks up every wizard view and hands them, with the dialog and its positive button, to listeners
 * that change the pages in place. onDestroy dismisses the dialog so it does not outlive the
 * activity's window.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Shows the usage terms; accepting them writes the marker file that the splash screen looks for
 * and runs the first-start wizard, which ends on the home screen.
 */
public class JoikuShareAcceptUsageActivity extends Activity {

	boolean usageAccepted = false;
	String wizardStep = "Wizard_1";
	// The newsletter address, taken from the wizard when its box is ticked
	String email;
	/**
	 * Filled from the wizard's input; subscribeToNewsletter copies it into email before starting
	 * the task.
	 */
	String enteredEmail;

	/**
	 * Null until the first acceptUsage; its being set is what keeps acceptUsage from building a
	 * second wizard.
	 */
	private AlertDialog wizardDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_usage);
		Button acceptButton = (Button) findViewById(R.id.accept_usage_button);
		// Each listener receives the activity itself so it can call back into it.
		acceptButton.setOnClickListener(new AcceptUsageClickListener(this));
		CheckBox usageCheck = (CheckBox) findViewById(R.id.accept_usage_check);
		usageCheck.setOnClickListener(new UsageToggleListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Still null when the terms were never accepted, since only showWizard assigns it.
		if (wizardDialog != null) {
			wizardDialog.dismiss();
		}
	}

	/** Writes the marker of accepted usage, then shows the wizard unless it is already up. */
	void acceptUsage() throws IOException {
		// An empty file is enough because only its presence marks acceptance. MODE_PRIVATE
		// truncates an existing file, so a repeat is harmless. A failure throws before the wizard
		// is shown.
		openFileOutput("up", MODE_PRIVATE).close();
		if (wizardDialog == null) {
			showWizard();
		}
	}

	/** Subscribes the address the wizard was given to the newsletter. */
	void subscribeToNewsletter() {
		email = enteredEmail;
		// email is assigned first so it holds the entered address when the background task starts;
		// the token URL comes from a string resource.
		new SubscribeTask(this).execute(new String[] { getString(R.string.home_newsletter_token_url) });
	}

	void completeWizard() throws IOException {
		openFileOutput("up", MODE_PRIVATE).close();
	}

	private void showWizard() {
		View view = getLayoutInflater().inflate(R.layout.first_start_wizard, null);
		// The dialog is not cancelable, so back or an outside tap cannot close it; the negative
		// button carries an empty-text label.
		wizardDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false)
				.setPositiveButton(R.string.next_button_text, new AcceptUsageDialogCloseListener(this))
				.setNegativeButton(R.string.empty, new AcceptUsageDialogCancelListener(this)).create();
		// Shown before the lookups, because AlertDialog.getButton returns null until the dialog
		// has been created.
		wizardDialog.show();

		EditText adminName = (EditText) view.findViewById(R.id.wizard_admin_name);
		EditText adminPassword = (EditText) view.findViewById(R.id.wizard_admin_password);
		EditText emailEdit = (EditText) view.findViewById(R.id.wizard_email);
		CheckBox subscribe = (CheckBox) view.findViewById(R.id.wizard_subscribe);
		TextView nameLabel = (TextView) view.findViewById(R.id.wizard_name_label);
		LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.wizard_name_layout);
		TextView passwordLabel = (TextView) view.findViewById(R.id.wizard_password_label);
		LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.wizard_password_layout);
		TextView emailLabel = (TextView) view.findViewById(R.id.wizard_email_label);
		LinearLayout emailLayout = (LinearLayout) view.findViewById(R.id.wizard_email_layout);
		Button nextButton = (Button) view.findViewById(R.id.wizard_next);
		ImageView image = (ImageView) view.findViewById(R.id.wizard_image);
		TextView title = (TextView) view.findViewById(R.id.wizard_title);
		TextView text1 = (TextView) view.findViewById(R.id.wizard_text1);
		TextView text2 = (TextView) view.findViewById(R.id.wizard_text2);
		TextView text3 = (TextView) view.findViewById(R.id.wizard_text3);
		ImageButton skip = (ImageButton) view.findViewById(R.id.wizard_skip);
		Button positive = wizardDialog.getButton(DialogInterface.BUTTON_POSITIVE);

		WizardNavigationListener forward = new WizardNavigationListener(this, adminName, adminPassword,
				subscribe, emailEdit, nameLabel, nameLayout, passwordLabel, passwordLayout, emailLabel,
				emailLayout, nextButton, image, title, text1, text2, text3, wizardDialog, skip, positive);
		// Setting the button's own click listener replaces the dialog's handler, so a press no
		// longer dismisses the dialog. One object serves both this button and the layout's next
		// button, so both advance the same page state.
		positive.setOnClickListener(forward);
		nextButton.setOnClickListener(forward);
		// Backward steps use a separate listener that receives the views it restores.
		wizardDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new WizardStepListener(this,
				image, title, text1, text2, text3, skip, wizardDialog, positive, nameLabel, nameLayout,
				passwordLabel, passwordLayout, adminPassword, subscribe, emailLabel, emailLayout, nextButton));
		skip.setOnClickListener(new WizardSkipClickListener(this));
		// Each text field gets its own key listener, bound to that field.
		adminName.setOnKeyListener(new EnterKeyListener(this, adminName));
		adminPassword.setOnKeyListener(new EnterKeyListener(this, adminPassword));
		emailEdit.setOnKeyListener(new EnterKeyListener(this, emailEdit));
	}
}
