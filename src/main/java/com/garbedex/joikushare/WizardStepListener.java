/*
 * Rewrites one shared wizard dialog in place on each click. It reads activity.wizardStep to find
 * the current page and writes the earlier step back before it changes the views. Only the Wizard_6
 * and Wizard_5 steps are handled; any other value leaves both the step and the views untouched.
 */
package com.garbedex.joikushare;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Back-button handler for the first-start wizard, driven by the step name kept in activity.wizardStep;
 * it moves one page back per click.
 */
class WizardStepListener implements android.view.View.OnClickListener {
  
  /**
   * Holds wizardStep, the step state that this listener both reads and updates.
   */
  final JoikuShareAcceptUsageActivity activity;
  
  private final TextView nameLabel;
  private final TextView titleView;
  private final ImageView imageView;
  private final TextView text1View;
  private final TextView text2View;
  private final TextView text3View;
  
  private final AlertDialog dialog;
  
  private final ImageButton skipButton;
  private final Button nextButton;
  private final Button positiveButton;
  
  private final LinearLayout nameLayout;
  private final TextView passwordLabel;
  private final LinearLayout passwordLayout;
  private final EditText adminPasswordEdit;
  private final CheckBox subscribeCheckBox;
  private final LinearLayout emailLayout;
  private final TextView emailLabel;

  
  /**
   * The parameters come in a different order from the fields, and several share a type, so a
   * swapped argument at the call site still compiles.
   */
  WizardStepListener(JoikuShareAcceptUsageActivity activity, 
      ImageView imageView, 
      TextView titleView, 
      TextView text1View,
      TextView text2View,
      TextView text3View,
      ImageButton skipButton,
      AlertDialog dialog, 
      Button positiveButton,
      TextView nameLabel,
      LinearLayout nameLayout,
      TextView passwordLabel,
      LinearLayout passwordLayout,
      EditText adminPasswordEdit,
      CheckBox subscribeCheckBox,
      TextView emailLabel,
      LinearLayout emailLayout,
      Button nextButton
      ){
    this.activity = activity;
    this.imageView = imageView;
    this.titleView = titleView;
    this.text1View = text1View;
    this.text2View = text2View;
    this.text3View = text3View;
    this.skipButton = skipButton;
    this.dialog = dialog;
    this.positiveButton = positiveButton;
    this.nameLabel = nameLabel;
    this.nameLayout = nameLayout;
    this.passwordLabel = passwordLabel;
    this.passwordLayout = passwordLayout;
    this.adminPasswordEdit = adminPasswordEdit;
    this.subscribeCheckBox = subscribeCheckBox;
    this.emailLayout = emailLayout;
    this.emailLabel = emailLabel;
    this.nextButton = nextButton;
  }

  @Override
  public void onClick(View v) {

    // wizardStep must be non-null, since equals is called on it.
    if(activity.wizardStep.equals("Wizard_6")){
      // The step is updated first, so the next click takes the Wizard_5 branch.
      activity.wizardStep = "Wizard_5";
      // Page 5 shows the image, title and three text parts, and hides the skip button.
      imageView.setImageResource(R.drawable.js_wizard_img_e);
      titleView.setText(R.string.first_start_wizard_title_5);
      text1View.setText(R.string.first_start_wizard_text5_part_1);
      text2View.setText(R.string.first_start_wizard_text5_part_2);
      text3View.setText(R.string.first_start_wizard_text5_part_3);
      // This branch does not change the visibility of the name, password, subscribe or e-mail
      // views.
      text1View.setVisibility(View.VISIBLE);
      text2View.setVisibility(View.VISIBLE);
      text3View.setVisibility(View.VISIBLE);
      skipButton.setVisibility(View.GONE);
      // BUTTON2 and BUTTON1 are the negative and positive buttons, and the dialog must already be
      // showing for getButton to return them.
      dialog.getButton(AlertDialog.BUTTON2).setText(R.string.previous_button_text);
      dialog.getButton(AlertDialog.BUTTON1).setText(R.string.next_button_text); 
      // positiveButton is a separate reference passed in and gets the same label as well.
      positiveButton.setText(R.string.next_button_text);
    }else if(activity.wizardStep.equals("Wizard_5")){
      // From Wizard_5 the step goes straight to Wizard_1, so a further click matches neither
      // branch.
      activity.wizardStep = "Wizard_1";
      imageView.setImageResource(R.drawable.js_wizard_img_a);
      titleView.setText(R.string.first_start_wizard_title_1);
      // Page 1 is the form page: the name, password, subscribe and e-mail views are shown, and the
      // text parts are hidden.
      nameLabel.setVisibility(View.VISIBLE);
      nameLayout.setVisibility(View.VISIBLE);
      passwordLabel.setVisibility(View.VISIBLE);
      passwordLayout.setVisibility(View.VISIBLE);
      adminPasswordEdit.setVisibility(View.VISIBLE);
      subscribeCheckBox.setVisibility(View.VISIBLE);
      emailLabel.setVisibility(View.VISIBLE);
      emailLayout.setVisibility(View.VISIBLE);
      // The layout's own next button stays hidden; the dialog's buttons move between pages.
      nextButton.setVisibility(View.GONE);
      text1View.setVisibility(View.GONE);
      text2View.setVisibility(View.GONE);
      text3View.setVisibility(View.GONE);
      // The negative button's label is replaced with the R.string.empty resource.
      dialog.getButton(AlertDialog.BUTTON2).setText(R.string.empty);
      dialog.getButton(AlertDialog.BUTTON1).setText(R.string.next_button_text); 
      positiveButton.setText(R.string.next_button_text);
    }
  }

}
