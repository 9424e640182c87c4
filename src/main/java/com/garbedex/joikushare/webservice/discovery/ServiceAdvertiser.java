/*
 * Announces the web server over multicast DNS with JmDNS. start stores the host, port, TLS flag
 * and a trimmed service name, then runs advertise on a new thread kept in starter. stop runs
 * AdvertiserStopTask on another thread, which joins starter before unregistering and closing the
 * JmDNS instance held in mdns. The package-visible fields mdns, running and starter are the state
 * those tasks share with this class.
 */
package com.garbedex.joikushare.webservice.discovery;

import javax.jmdns.ServiceInfo;

import java.io.IOException;
import java.net.InetAddress;

public class ServiceAdvertiser {
    javax.jmdns.JmDNS mdns = null;
    private boolean started = false;

    boolean running = false;
    /** The thread of the last start(), which stop waits for. */
    volatile Thread starter = null;

    private String host = "127.0.0.1";
    private String serviceName = "joikushare";
    private int port = 0;
    private boolean secure = false;

    final void advertise() throws IOException {
        final InetAddress address = InetAddress.getByName(host);
        if (address != null) {
            // Kept in mdns so the stop task can unregister every service and close it.
            mdns = javax.jmdns.JmDNS.create(address, "joikushare");

            started = true;
            String type = "_http._tcp.local.";
            // secure only switches the generic entry from http to https; the app-specific type
            // below is registered either way, on the same port.
            if (secure) {
                type = "_https._tcp.local.";
            }

            ServiceInfo info = ServiceInfo.create(
            		type,
                    "JoikuShare ("+ this.serviceName + ")",
                    port,
                    "joikushare"
            );
            mdns.registerService(info);

            type = "_joikushare._tcp.local.";
            info = ServiceInfo.create(
                    type,
                    this.serviceName,
                    port,
                    "joikushare"
            );

            mdns.registerService(info);
            
            running = true;
        }
    }

	public void stop() {
		final Thread th = new Thread(new AdvertiserStopTask(this));
		th.start();		
	}
    
    public void start(String host, final String serviceName, final int port, final boolean ssl) {
        this.host = host;
        this.port = port;
        this.secure = ssl;
        
        // Names over 12 characters are cut to their first 11, so "joikushare_server" (17) becomes
        // "joikushare_"; exactly 12 is kept; an empty name becomes anonymous.
        if (serviceName.length() > 12) {
            this.serviceName = serviceName.substring(0, 11);        	
        } else if (serviceName.length() < 1) {
            this.serviceName = "anonymous";        	        	
        } else {
            this.serviceName = serviceName;
        }
        
        // starter is replaced on each call, so stop waits only for the thread of the latest start.
        starter = new Thread(new AdvertiserStartTask(this));
        starter.start();
    }

    @Override
    protected void finalize() throws IOException {
    	if (mdns != null) {
    		mdns.close();
    	}
    	
    	mdns = null;
    }
}
