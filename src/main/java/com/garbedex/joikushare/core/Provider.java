/*
 * Defines what a data source offers for entries addressed by path and share scope: reading
 * content, looking up, creating, deleting, moving and listing entries, plus availability checks
 * and release.
 */
package com.garbedex.joikushare.core;

import com.garbedex.joikushare.auth.ShareScope;

import java.io.InputStream;
import java.util.Map;

public interface Provider {

  public InputStream openStream(FileEntry e);

  public InputStream openStreamVariant(FileEntry e, String v);
   
  // get an entry at the given path for a given share scope
  public FileEntry getEntry(String path, String id, ShareScope share);
  
  /**
   * Returns a Response, which holds either the resulting entry or an HTTP status.
   */
  public Response createEntry(String path, String id, Map attributes, ShareScope share);
  
  public boolean deleteEntry(String path, String id, ShareScope share);
  
  public EntryList listEntries(String path, Map attributes, ShareScope share);

  public Response moveEntry(String path, String id, Map attributes, ShareScope share);
  
  public String getSourceName();
  
  public boolean isAvailable();
  
  public boolean isConnected();
  
  public void release();
}
