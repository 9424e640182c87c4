/*
 * Preference whose dialog shows the profile image stored at
 * <filesDir>/.JoikuShare/www/user/profileImage.png together with a button handled by
 * ChangeProfileImageClickListener. The image is decoded again each time the dialog view is
 * created, so a replaced file shows up the next time the dialog opens.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ProfileImageDialogPreference extends DialogPreference {
	private ImageView profileImageView;
	private Button changeImageButton;
	View dialogView = null;

	public ProfileImageDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.settings_change_profileimage);
		// Empty button texts leave the dialog without OK and Cancel buttons.
		setPositiveButtonText("");
		setNegativeButtonText("");
	}
	
	@Override
	protected View onCreateDialogView() {
		dialogView = super.onCreateDialogView();
		
		profileImageView = (ImageView)dialogView.findViewById(R.id.profileImage);
		// decodeFile returns null if the file is absent, which leaves the image view blank.
		Bitmap bMap = BitmapFactory.decodeFile(getContext().getFilesDir().getAbsolutePath() + "/" + ".JoikuShare"+ "/" + "www" + "/" +"user"+ "/" + "profileImage.png", null);
		profileImageView.setImageBitmap(bMap);
		
		changeImageButton = (Button)dialogView.findViewById(R.id.btnChangeProfileImage);
		changeImageButton.setOnClickListener(new ChangeProfileImageClickListener(this));

		return dialogView;
	}
}
