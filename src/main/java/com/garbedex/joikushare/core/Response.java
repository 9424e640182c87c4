/*
 * Carries the result of creating or moving an entry: either the entry with the default status 200,
 * or a status code with no entry.
 */
package com.garbedex.joikushare.core;

import java.net.HttpURLConnection;

public class Response {
    private FileEntry entry = null;
    private int status = HttpURLConnection.HTTP_OK;

    public Response(int s) {
       this.status = s;
    }

    public Response(FileEntry e) {
      this.entry = e;
    }
    
    public boolean isOk() {
        return status == HttpURLConnection.HTTP_OK;
    }

    public int getStatus() {
      return status;  
    }

    public FileEntry getEntry() {
        return this.entry;
    }  
    
}
