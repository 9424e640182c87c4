/*
 * First step of the subscription flow. It fetches a JSON reply over HTTP in the background, then
 * pulls a request token from it on the UI thread. When the reply reports AUTHENTICATION_OK, it
 * starts SubscribeRequestTask with a URL built from the token, the static subscriberEmail and a
 * channel value. A null body or a missing token ends the flow with no further request.
 */
package com.garbedex.joikushare;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TokenRequestTask extends AsyncTask {

	public TokenRequestTask(final JoikuShareSettingsActivity a) {

		super();
		this.settingsActivity = a;
	}

	/*
	 * Parse the service response to extract the requestToken to be used
	 * in the next request.
	 */

	private String parseToken(final String json) {
		String requestToken = null;
		boolean authenticationOk = false;
		// Example: {"actionStatus":"AUTHENTICATION_OK","requestToken":"abc"} becomes
		// actionStatus:AUTHENTICATION_OK,requestToken:abc. That gives the pairs
		// actionStatus/AUTHENTICATION_OK and requestToken/abc, and the method returns abc.
		String stripped = json.replace("\"", "");
		stripped = stripped.replace("{", "");
		stripped = stripped.replace("}", "");
		final String[] items = stripped.split(",");
		for (int i = 0; i < items.length; i++) {

			// Splitting on colons and commas cuts any value that contains either character, and
			// nested objects flatten into the same list of pairs.
			final String pair[] = items[i].split(":");
			if (pair[0].equals("actionStatus")) {
				Log.d("test", "pair[1].toString(): " + pair[1].toString());
				if (pair[1].equals("AUTHENTICATION_OK")) {
					authenticationOk = true;
				}
			}
			if (pair[0].equals("requestToken")) {
				requestToken = pair[1].toString();
			}
		}
		// The token is dropped unless actionStatus was AUTHENTICATION_OK, whatever the key order
		// in the reply.
		if (!authenticationOk) {
			requestToken = null;
		}

		return requestToken;
	}

	final JoikuShareSettingsActivity settingsActivity;

	/**
	 * Same logic as SubscribeRequestTask.download: the body on HTTP 200, null on other statuses or
	 * errors, and the client shut down in finally.
	 */
	protected String download(final String... params) {
		String result = null;
		ByteArrayOutputStream out = null;
		// Creating HTTP client
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet(params[0]);
		try {
			// Making HTTP Request
			final HttpResponse response = httpClient.execute(httpGet);
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				result = out.toString();
			} else {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Runs on the UI thread from onPostExecute.
	 */
	protected void subscribe(final String result) {

		if (result != null) {
			final String token = parseToken(result);
			if (parseToken(result) != null) {

				String url = "http://store.example/api/subscribers/new.json?token="
						+ token + "&email=";
				// Uri.encode percent-encodes the address, so characters such as @ and + survive as
				// a query value.
				url = url + Uri.encode(JoikuShareSettingsActivity.subscriberEmail);
				url = url + "&channel=YOUR_CHANNEL_ID";
				// The second request runs as its own AsyncTask, started here on the UI thread.
				new SubscribeRequestTask(settingsActivity).execute(new String[] { url });
			}
		}
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return download((String[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		subscribe((String) result);
	}
}
