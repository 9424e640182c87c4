/*
 * Steps the setup wizard back one page per click by reading and rewriting the static wizardState
 * it shares with AdminSetupWizardListener. Each step restores the image, title and text views for
 * the page it moves to. Only Wizard_3 through Wizard_6 are handled, so a click on Wizard_1 or
 * Wizard_2 changes nothing. The admin form fields are never shown again from here.
 */
package com.garbedex.joikushare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class WizardBackListener implements View.OnClickListener {

	private final ImageView wizardImage;

	private final TextView titleText;

	private final TextView firstPartText;

	private final TextView secondPartText;

	private final TextView thirdPartText;

	private final ImageButton skipButton;

	private final AlertDialog dialog;

	private final Button nextButton;

	WizardBackListener(final ImageView wizardImage, final TextView titleText, final TextView firstPartText,
			final TextView secondPartText, final TextView thirdPartText, final ImageButton skipButton,
			final AlertDialog dialog, final Button nextButton) {
		super();
		this.wizardImage = wizardImage;
		this.titleText = titleText;
		this.firstPartText = firstPartText;
		this.secondPartText = secondPartText;
		this.thirdPartText = thirdPartText;
		this.skipButton = skipButton;
		this.dialog = dialog;
		this.nextButton = nextButton;
	}

	@Override
	public void onClick(final View view) {
		// Leaving the quit page undoes its changes: the text views come back and both forward
		// buttons read next again. The skip button stays hidden.
		if (JoikuShareSettingsActivity.wizardState.equals("Wizard_6")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_b);
			JoikuShareSettingsActivity.wizardState = "Wizard_5";
			titleText.setText(R.string.first_start_wizard_title_2);
			firstPartText.setText(R.string.first_start_wizard_text2_part_1);
			secondPartText.setText(R.string.first_start_wizard_text2_part_2);
			firstPartText.setVisibility(View.VISIBLE);
			secondPartText.setVisibility(View.VISIBLE);
			thirdPartText.setVisibility(View.GONE);
			skipButton.setVisibility(View.GONE);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
					R.string.next_button_text);
			nextButton.setText(R.string.next_button_text);
		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_5")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_e);
			JoikuShareSettingsActivity.wizardState = "Wizard_4";
			titleText.setText(R.string.first_start_wizard_title_5);
			firstPartText.setText(R.string.first_start_wizard_text5_part_1);
			secondPartText.setText(R.string.first_start_wizard_text5_part_2);
			secondPartText.setVisibility(View.VISIBLE);
			thirdPartText.setText(R.string.first_start_wizard_text5_part_3);
			thirdPartText.setVisibility(View.VISIBLE);
		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_4")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_d);
			JoikuShareSettingsActivity.wizardState = "Wizard_3";
			titleText.setText(R.string.first_start_wizard_title_4);
			firstPartText.setText(R.string.first_start_wizard_text4_part_1);
			secondPartText.setText(R.string.first_start_wizard_text4_part_2);
			firstPartText.setVisibility(View.VISIBLE);
			firstPartText.setVisibility(View.VISIBLE);
			thirdPartText.setVisibility(View.GONE);
		} else if (JoikuShareSettingsActivity.wizardState.equals("Wizard_3")) {
			wizardImage.setImageResource(R.drawable.js_wizard_img_c);
			JoikuShareSettingsActivity.wizardState = "Wizard_2";
			titleText.setText(R.string.first_start_wizard_title_3);
			firstPartText.setText(R.string.first_start_wizard_text3_part_1);
			secondPartText.setText(R.string.first_start_wizard_text3_part_2);
			// On page two the negative button gets the empty string resource as its label, since a
			// back click there does nothing.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.empty);
		}
	}
}
