package com.garbedex.joikushare.webservice.discovery;

/**
 * Does nothing if advertise never created the mDNS instance. Close failures are ignored and still
 * clear the running flag.
 */
class AdvertiserStopTask implements Runnable {
    final ServiceAdvertiser advertiser;
    
    AdvertiserStopTask(final ServiceAdvertiser advertiser) {
        this.advertiser = advertiser;
    }
    
    @Override
	public void run() {
        // A start still advertising is waited for, so that what it registers is stopped too.
        if (advertiser.starter != null) {
            try {
                advertiser.starter.join();
            } catch (final InterruptedException e) {
            }
        }
        if (advertiser.mdns != null) {
            advertiser.mdns.unregisterAllServices();
            try {
                advertiser.mdns.close();
            } catch (final Exception e) {
            }
            advertiser.running = false;
        }
    }
}
