/*
 * Runs a two-step subscription. A background GET fetches an initial response, and on the UI thread
 * that response is parsed for a request token. The token and the activity's e-mail then build a
 * second URL, which a DownloadTask fetches. A null first response, or a token that is missing or
 * not confirmed, ends the chain without any message.
 */
package com.garbedex.joikushare;

import android.net.Uri;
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

public class SubscribeTask extends AsyncTask{

  //-----------------------------------------------------------------------------------------------
  // Fields
  //-----------------------------------------------------------------------------------------------

  final JoikuShareAcceptUsageActivity activity;
  
  //-----------------------------------------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------------------------------------

  public SubscribeTask(JoikuShareAcceptUsageActivity activity){
    this.activity = activity;
  }

  //-----------------------------------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------------------------------

  // Returns the request token only if the response reports AUTHENTICATION_OK.
  private String parseRequestToken(final String inputString){
    // Handles only a flat object whose values contain no commas or colons. For example,
    // {"actionStatus":"AUTHENTICATION_OK","requestToken":"abc"} becomes the pairs
    // actionStatus:AUTHENTICATION_OK and requestToken:abc, which gives "abc".
    String[] pairs = inputString.replace("\"", "").replace("{", "").replace("}", "").split(",");
    String requestToken = null;
    boolean success = false;
    for(int i = 0; i < pairs.length; i++){
      String[] pair = pairs[i].split(":");
      if(pair[0].equals("actionStatus")){
        if(pair[1].equals("AUTHENTICATION_OK")){
          success = true;
        }
      }
      // A repeated requestToken keeps its last value, while a single AUTHENTICATION_OK anywhere
      // sets success for the rest of the loop.
      if(pair[0].equals("requestToken")){
        requestToken = pair[1].toString();
      }
    }
    if(success == false){
      return null;
    }else{
      return requestToken;
    }
  }

  /**
   * Works like DownloadTask.download: it uses the first parameter as the URL and returns null on
   * any failure or on a status other than 200.
   */
  protected String download(final String... params){
    String inputString = null;
    HttpClient httpClient = new DefaultHttpClient();
    try {
      HttpGet httpGet = new HttpGet(params[0]);
      HttpResponse getResponse = httpClient.execute(httpGet);
      final StatusLine getStatusLine = getResponse.getStatusLine();
      if (getStatusLine.getStatusCode() != HttpStatus.SC_OK) { 
        getResponse.getEntity().getContent().close();
        throw new IOException(getStatusLine.getReasonPhrase());
      } 
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      getResponse.getEntity().writeTo(byteArrayOutputStream);
      byteArrayOutputStream.close();
      inputString = byteArrayOutputStream.toString();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    }catch(IOException e1){
      e1.printStackTrace();
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return inputString;
  }
  
  protected void subscribe(final String initResponse){
    // A failed first request leaves this null, and nothing further happens.
    if(initResponse != null){
      if(parseRequestToken(initResponse) != null){
        final StringBuilder builder = new StringBuilder();
        builder.append("http://subscriptions.example");
        builder.append("/api/subscribers/new.json");
        // The token is appended as parsed, while the e-mail below is percent-encoded with
        // Uri.encode.
        builder.append("?token="+parseRequestToken(initResponse));
        // activity.email is read here, when the first response arrives, not when the task was
        // started.
        builder.append("&email="+Uri.encode(activity.email));
        builder.append("&channel=joikushareandroidfree");
        // The follow-up goes through DownloadTask, whose result is dropped; execute is called here
        // on the UI thread, as AsyncTask requires.
        DownloadTask task = new DownloadTask(activity);
        task.execute(new String[]{builder.toString()});
      }
    }
  }

  //-----------------------------------------------------------------------------------------------
  // AsyncTask
  //-----------------------------------------------------------------------------------------------

  @Override
  protected Object doInBackground(Object... params) {
    return this.download((String[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
    subscribe((String)result);
  }

}
