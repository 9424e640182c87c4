/*
 * Background task that applies share types to photos, taking a list of ShareItem as its parameter.
 * doInBackground moves each entry through the media provider with a "share" hint under admin
 * scope, while the progress dialog opened in onPreExecute stays up. onPostExecute dismisses the
 * dialog and shows a toast with the outcome. On success it either signals the public photos
 * activity and finishes, or sends message 2 to the photos activity's handler to refresh its list.
 */
package com.garbedex.joikushare;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

import java.util.HashMap;
import java.util.List;

class ShareTask extends AsyncTask {

	final JoikuSharePhotosActivity activity;
	private Response result = null;
	private String shareType = null;
	private ProgressDialog progressDialog = null;
	
	ShareTask(JoikuSharePhotosActivity activity) {
		this.activity = activity;
	}
	
	protected Response doShare(List... p) {
		Provider dataSource = ProviderRegistry.openProvider("media", activity.getApplicationContext());
		ShareScope scope = new ShareScope("admin");
		
		// The first item's type alone drives onShareFinished for the whole run. An empty list
		// throws at get(0).
		shareType = ((ShareItem)p[0].get(0)).shareType;
		for (int i = 0; i < p[0].size(); i++) {
			HashMap hints = new HashMap();
			hints.put("share", ((ShareItem)p[0].get(i)).shareType);
			// Each move overwrites the result, so only the last item's response is reported.
			result = dataSource.moveEntry(
					((ShareItem)p[0].get(i)).photo.getPath(),
					Long.toString(((ShareItem)p[0].get(i)).photo.getId()),
					hints,
					scope);
		}
		// The provider is released once, after all the moves are done.
		dataSource.release();
		return result;
	}
	
	protected void onShareFinished(Response r) {
		progressDialog.dismiss();
		// A null response is reported as a failure.
		if (r != null && r.isOk()) {
			Toast myToast = Toast.makeText(activity.getApplicationContext(), "OK", Toast.LENGTH_SHORT);
			myToast.show();
			if (shareType.equals("public")) {
				// In normal mode a successful public share only shows the toast.
				if (activity.mode.equals("public")) {
					// Request a refresh in the public photos activity
					Message m = new Message();
					m.what = 5;
					JoikuSharePublicPhotosActivity.instance.handler.sendMessage(m);
					activity.finish();
				}
			} else if (shareType.equals("friends")) {
				// Request an update of the list adapter within this activity
				Message m = new Message();
				m.what = 2;
				JoikuSharePhotosActivity.instance.handler.sendMessage(m);
			} else if (shareType.equals("admin")) {
				// Request an update of the list adapter within this activity
				Message m = new Message();
				m.what = 2;
				JoikuSharePhotosActivity.instance.handler.sendMessage(m);
			}
		} else {
			Toast toast = Toast.makeText(activity.getApplicationContext(), "Failed", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	@Override
    protected Object doInBackground(Object... params) {
    	return doShare((List[])params);
    }
	
	@Override
    protected void finalize() {
		result = null;
		shareType = null;
    }
	
	@Override
    protected void onPostExecute(Object result) {
        onShareFinished((Response) result);
    }
	
	@Override
    protected void onPreExecute() {
		progressDialog = ProgressDialog.show(
				activity,
				activity.getApplicationContext().getString(R.string.please_wait),
				activity.getApplicationContext().getString(R.string.processing_images),
				true);
    }
}
