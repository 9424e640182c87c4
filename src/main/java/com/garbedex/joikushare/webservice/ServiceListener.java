package com.garbedex.joikushare.webservice;

/**
 * Callbacks for status and codes from the web service; the controller invokes them from its
 * message handler.
 */
public interface ServiceListener
{
    /**
     * Called when the server service has sent a status update.
     * 
     * @param status  The status code sent by the server service.
     */
    public void onStatusChanged(int status);

    /**
     * Called when a code has been received from the server service.
     * 
     * @param code  The received code.
     */
    public void onCodeReceived(int code);
    
    /**
     * Called when the connection to the server service has been
     * established.
     */
    public void onStarted();
    
    /**
     * Called when the connection to the server service has been lost.
     */
    public void onStopped();
    
}
