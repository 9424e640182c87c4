package com.garbedex.joikushare.core;

/**
 * Built from an entry, the status stays 200. Built from a status code, the entry stays null.
 */
public class Response {
    private FileEntry entry = null;
    private int status = 200;

    public Response(int s) {
       this.status = s;
    }

    public Response(FileEntry e) {
      this.entry = e;
    }
    
    public boolean isOk() {
        return status == 200;
    }

    public int getStatus() {
      return status;  
    }

    public FileEntry getEntry() {
        return this.entry;
    }  
    
}
