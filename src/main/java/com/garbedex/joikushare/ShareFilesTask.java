/*
 * Moves a list of SharedItem entries in the background, tagging each with its share key, then
 * reports the result on the UI thread. doInBackground passes the list to shareItems, which opens
 * the storage provider, moves each entry under an admin scope, releases the provider and returns
 * one response. onPostExecute hands that response to onShareFinished, which triggers a folder
 * reload or shows a failure toast.
 */
package com.garbedex.joikushare;

import android.os.AsyncTask;
import android.os.Message;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

import java.util.HashMap;
import java.util.List;

class ShareFilesTask extends AsyncTask {
    ShareFilesTask(JoikuShareFilesActivity activity) {
        this.activity = activity;
    }

    /**
     * Only params[0] is read, and it must hold at least one item because the first share key is
     * read before the loop starts.
     */
    protected Response shareItems(List params[]) {
        int count = params[0].size();
        Provider provider = ProviderRegistry.openProvider("storage", activity.getApplicationContext());
        ShareScope scope = new ShareScope("admin");
        shareKey = ((SharedItem)params[0].get(0)).shareKey;
        for (int i = 0; i < count; i++) {
            HashMap metaData = new HashMap();
            metaData.put("share", ((SharedItem)params[0].get(i)).shareKey);
            // The first failed move's response is kept, so a later success does not hide it.
            Response moved = provider.moveEntry(((SharedItem)params[0].get(i)).file.getPath(), Long.toString(((SharedItem)params[0].get(i)).file.getId()), metaData, scope);
            if (result == null || result.isOk()) {
                result = moved;
            }
        }

        provider.release();
        return result;
    }

    /**
     * A null result is treated as a failure, just like a response that is not OK. Success sends
     * code 2 so FilesUpdateHandler reloads the folder.
     */
    protected void onShareFinished(Response result) {
        if (result != null && result.isOk()) {
            Message m = new Message();
            m.what = 2;
            JoikuShareFilesActivity.instance.handler.sendMessage(m);
        } else {
            android.widget.Toast.makeText(activity.getApplicationContext(), R.string.failed, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    protected Object doInBackground(Object params[]) {
        return shareItems((List[])params);
    }

    protected void finalize() {
        result = null;
        shareKey = null;
    }

    protected void onPostExecute(Object result) {
        onShareFinished((Response)result);
    }

    final JoikuShareFilesActivity activity;
    private Response result = null;
    private String shareKey = null;
}
