/*
 * Runs one HTTP GET off the UI thread and hands the body back to the UI thread. doInBackground
 * passes the task's parameters to download, and onPostExecute passes its string, or null on any
 * failure, to onResult, which does nothing with it. SubscribeTask starts one of these for its
 * follow-up request.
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

public class DownloadTask  extends AsyncTask{
  
  //-----------------------------------------------------------------------------------------------
  // Fields
  //-----------------------------------------------------------------------------------------------
  
  final JoikuShareAcceptUsageActivity activity;
  
  //-----------------------------------------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------------------------------------
  
  public DownloadTask(JoikuShareAcceptUsageActivity activity){
    this.activity = activity;
  }

  //-----------------------------------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------------------------------

  protected String download(final String... params){
    // Stays null unless the body of a 200 response has been read, so every failure path returns
    // null.
    String inputString = null;
    // Each call gets a new client, which is shut down in finally, so no connection state carries
    // over between tasks.
    HttpClient httpClient = new DefaultHttpClient();
    try {
      // Only the first parameter is used as the URL.
      HttpGet httpGet = new HttpGet(params[0]);
      HttpResponse getResponse = httpClient.execute(httpGet);
      final StatusLine getStatusLine = getResponse.getStatusLine();
      // Any other status, including other 2xx codes, closes the body stream and throws, and the
      // catch below turns that into a null result.
      if (getStatusLine.getStatusCode() != HttpStatus.SC_OK) { 
        getResponse.getEntity().getContent().close();
        throw new IOException(getStatusLine.getReasonPhrase());
      } 
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      getResponse.getEntity().writeTo(byteArrayOutputStream);
      byteArrayOutputStream.close();
      // Decodes with the platform default charset.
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
  
  // The response is ignored.
  protected void onResult(final String result){ }
  
  //-----------------------------------------------------------------------------------------------
  // AsyncTask
  //-----------------------------------------------------------------------------------------------

  @Override
  protected Object doInBackground(Object... params) {
    // The cast needs the task started with an actual String array, as SubscribeTask does; a plain
    // Object array would throw ClassCastException here.
    return this.download((String[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
   onResult((String)result);
  }

}
