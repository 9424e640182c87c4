package com.garbedex.joikushare.webservice.handlers;

/**
 * Interface for entities that can receive notifications from the server. 
 */
public interface NotificationListener {
	/**
	 * Called on client update events.
	 */
	void notifyClients();
}
