package com.garbedex.joikushare.webservice;

import java.net.InetSocketAddress;

/** A class to abstract interaction with the Joiku Server service.                */
public interface ServiceController
{
    
 
    /**
     * Stops the background service (JoikuServer).
     */
    public void stopService();

    /** Adds listener for the server service.
     * 
     * @param listener  A <code>ServiceListener</code> to be associated with the
     *                  server service.
     */
    public void addListener(ServiceListener listener);
    
    /**
     * Starts the background service (JoikuServer) and binds to it.
     */
    public boolean start(InetSocketAddress addr, boolean local);
    /**
     * Removes previously associated listener.
     * 
     * @param listener  A <code>ServiceListener</code> to be removed.
     */
    public void removeListener(ServiceListener listener);

    /**
     * Check if we are connected to the server.
     */
    public boolean isConnected();

    /**
     * Disconnect from server.
     */
    public void disconnect();
    
    /**
     * Returns the PIN sent to the server on start.
     */
    public String getPin();
    
    
}
