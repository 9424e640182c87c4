/*
 * Creates an entry in the "public" provider for each selected system photo and toasts the path of
 * any that fail. It then releases the provider and finishes the photo screen.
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

class SharePublicPhotosListener implements View.OnClickListener {

	final JoikuShareSystemPhotosActivity activity;

	SharePublicPhotosListener(final JoikuShareSystemPhotosActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {

		final Provider loader = ProviderRegistry.openProvider("public", activity);

		for (final Uri uri : activity.selectedUris) {

			// A fresh map per file passes that file's Uri under the uri key. The path and name
			// arguments to createEntry stay empty.
			final Map params = new HashMap();
			params.put("uri", uri);
			final Response response = loader.createEntry("", null, params,
					activity.session);
			// A failure, whether a null or not-ok response, does not stop the loop.
			if (response == null || !response.isOk()) {
				Toast.makeText(
						activity.getApplicationContext(),
						activity.getText(R.string.failed) + ": " + uri.getPath(),
						Toast.LENGTH_SHORT).show();
			}
		}

		loader.release();
		activity.finish();
	}
}
