/*
 * Builds the per-app settings dialog. It reads appName, appDesc and appVisibility from the
 * fragment arguments, shows the first two as text and preselects one of two radio buttons from the
 * visibility. Both radio buttons share one click listener, and OK and Cancel go to separate
 * listener classes that each receive this fragment.
 */
package com.garbedex.joikushare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public class JoikuShareWebApplicationSettings extends DialogFragment {
	final CharSequence[] choices = { "Enable", "Disable" };
	
	private TextView nameText;
	private TextView descriptionText;
	private RadioButton enableOption;
	private RadioButton disableOption;
	private View.OnClickListener optionClickListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//First get values from arguments
		String appName = getArguments().getString("appName");
		String appDesc = getArguments().getString("appDesc");
		// All three keys must be in the arguments; a null appVisibility throws at the equals check
		// below.
		String appVisibility = getArguments().getString("appVisibility");

		//Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.webappsettings, null, false);
		builder.setView(dialogView);
				
		nameText = (TextView)dialogView.findViewById(R.id.webapplication_name);
		nameText.setText(appName);
		
		descriptionText = (TextView)dialogView.findViewById(R.id.webapplication_description);
		descriptionText.setText(appDesc);
		
		enableOption = (RadioButton)dialogView.findViewById(R.id.option1);
		disableOption = (RadioButton)dialogView.findViewById(R.id.option2);
		
		optionClickListener = new SettingsClickListener(this);
		
		enableOption.setOnClickListener(optionClickListener);
		disableOption.setOnClickListener(optionClickListener);
		
		// Only the exact value "none" selects Disable; any other visibility, such as "public",
		// selects Enable.
		if(!appVisibility.equals("none")){
			enableOption.setChecked(true);
			disableOption.setChecked(false);
		}
		else {
			enableOption.setChecked(false);
			disableOption.setChecked(true);
		}
		
		builder.setPositiveButton(R.string.ok_button, new SettingsDialogClickListener(this));
		builder.setNegativeButton(R.string.cancel_button, new SettingsPromptClickListener(this));
		
		return builder.create();
	}
}
