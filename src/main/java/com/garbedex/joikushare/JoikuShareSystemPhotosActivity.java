/*
 * Receives images shared from other apps and offers three buttons, to make them public, to share
 * them with friends, and a third one. onCreate gathers the incoming content URIs into
 * selectedUris: one for SEND, a list for SEND_MULTIPLE. It also keeps an admin ShareScope in
 * session.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garbedex.joikushare.auth.ShareScope;

import java.util.ArrayList;

/**
 * Share target for photos sent from other apps.
 */
public class JoikuShareSystemPhotosActivity extends Activity {

	ArrayList<Uri> selectedUris;
	ShareScope session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharesystempublicfiles);
		session = new ShareScope("admin");

		// One image (SEND) or several (SEND_MULTIPLE), as the manifest's filters take them
		Intent intent = getIntent();
		if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			// getParcelableArrayListExtra returns null when the extra is absent, so selectedUris
			// can be null on this path.
			selectedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		} else {
			selectedUris = new ArrayList<Uri>();
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			// A SEND without a stream leaves the list empty.
			if (uri != null) {
				selectedUris.add(uri);
			}
		}

		findViewById(R.id.addpublicButton).setOnClickListener(new SharePublicPhotosListener(this));
		findViewById(R.id.sharefriendsButton).setOnClickListener(new ShareFriendsPhotosListener(this));
		findViewById(R.id.unshareButton).setOnClickListener(new SystemPhotosNoOpClickListener(this));
	}
}
