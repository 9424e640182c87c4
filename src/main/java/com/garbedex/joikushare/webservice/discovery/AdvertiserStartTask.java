/*
 * Runs ServiceAdvertiser.advertise on the thread start() creates; any exception is swallowed,
 * leaving running false.
 */
package com.garbedex.joikushare.webservice.discovery;

class AdvertiserStartTask implements Runnable {
    	final ServiceAdvertiser advertiser;
    	
    	AdvertiserStartTask(final ServiceAdvertiser advertiser) {
    		this.advertiser = advertiser;
    	}
    	
        @Override
		public void run() {
    		try {
    			advertiser.advertise();
    		} catch (Exception e) {
    		}
    	}
	}
