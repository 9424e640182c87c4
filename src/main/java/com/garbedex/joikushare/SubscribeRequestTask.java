/*
 * Runs the subscription HTTP GET in the background. doInBackground fetches the URL passed as the
 * first argument, and onPostExecute hands the body to onDownloaded on the UI thread.
 * TokenRequestTask starts it once a request token is accepted.
 */
package com.garbedex.joikushare;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubscribeRequestTask extends AsyncTask {

	public SubscribeRequestTask(final JoikuShareSettingsActivity a) {
		super();
		this.settingsActivity = a;
	}

	final JoikuShareSettingsActivity settingsActivity;

	/**
	 * Returns the response body on HTTP 200. It returns null on any other status and on any
	 * protocol or I/O error. params must hold at least one URL.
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
				// The entity content is closed before throwing, so the connection is freed. The
				// IOException is caught just below and the method returns null.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the client's connections on success and failure
			// alike. A new client is created for each call.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Receives the downloaded body, or null after any failure, on the UI thread.
	 */
	protected void onDownloaded(final String result) {

	}

	@Override
	protected Object doInBackground(final Object... params) {
		// execute is called with a String array, so this cast holds. Any other array type would
		// throw ClassCastException.
		return download((String[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		onDownloaded((String) result);
	}
}
