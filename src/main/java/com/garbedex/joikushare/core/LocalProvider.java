package com.garbedex.joikushare.core;

/**
 * Providers that the registry builds and releases, listed as data sources under their name.
 */
public interface LocalProvider extends Provider { 

  public String getName();

  /** Hidden sources are left out of the data source list. */
  public boolean isHidden();

  public boolean isReadOnly();
}
