/*
 * Moves each selected system photo through the "media" provider with a friends share parameter and
 * toasts the path of any move that fails. After the loop it releases the provider and finishes the
 * photo screen.
 */
package com.garbedex.joikushare;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

import java.util.HashMap;
import java.util.Map;

class ShareFriendsPhotosListener implements View.OnClickListener {

	final JoikuShareSystemPhotosActivity activity;

	ShareFriendsPhotosListener(final JoikuShareSystemPhotosActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		final Provider provider = ProviderRegistry.openProvider("media", activity);

		// One map is built and reused for every move, because its only entry is the same for all
		// files.
		final Map params = new HashMap();
		params.put("share", "friends");
		for (final Uri uri : activity.selectedUris) {
			final String fileName = uri.getLastPathSegment().toString();
			final Response response = provider.moveEntry("/images//" + fileName
					+ "/nonce.png", fileName, params, activity.session);
			// A null response counts as a failure, as does one that is not ok. Either way the loop
			// carries on with the remaining files.
			if (response == null || !response.isOk()) {

				Toast.makeText(
						activity.getApplicationContext(),
						activity.getText(R.string.failed) + ": " + uri.getPath(),
						Toast.LENGTH_SHORT).show();

			}

		}
		// The provider is released once, after all moves, and before the activity finishes.
		provider.release();
		activity.finish();

	}

}
