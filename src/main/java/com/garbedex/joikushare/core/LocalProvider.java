package com.garbedex.joikushare.core;

/**
 * Marker type for providers that the registry builds and releases.
 */
public interface LocalProvider extends Provider { 

}
