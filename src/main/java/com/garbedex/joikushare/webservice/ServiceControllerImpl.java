/*
 * Client-side handle on JoikushareWebService: start sends a "startup" intent with the address,
 * local flag, a fresh PIN, the feature status and its checksum, then binds. Binding goes through
 * BoundServiceConnection, which fills serviceMessenger, sets bound and registers clientMessenger
 * with message code 1; unbinding sends code 2 first. dispatchEvent, dispatchStatus and
 * dispatchCode fan events out to the registered ServiceListeners. Changes to admin or webapp
 * preferences are forwarded to the service as code 300 while bound.
 */
package com.garbedex.joikushare.webservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.garbedex.joikushare.features.FeatureFlags;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class ServiceControllerImpl 
	implements SharedPreferences.OnSharedPreferenceChangeListener, ServiceController {
    /** Vector of active ServiceListener objects.                    */
    private Vector listeners = new Vector();

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null while bound is
     * true but the connection has not arrived yet.
     */
    Messenger serviceMessenger = null;
    
    boolean bound = false;
    
    final Messenger clientMessenger = new Messenger(new ServiceHandler(this));

    Context context = null;
    
    String pin = null;
    
    private static int pinLength = 5;
    
    private SharedPreferences preferences = null;
    ServiceConnection connection = 
    new BoundServiceConnection(this);
    
    public ServiceControllerImpl(Context c){
    	
        context = c;
            
    	preferences = context.getSharedPreferences(
	    		"com.garbedex.joikushare_preferences", 
	    		Context.MODE_MULTI_PROCESS);
    	preferences.registerOnSharedPreferenceChangeListener(this);
        
        // Reattaches to an already running service, so isConnected and preference forwarding work
        // without calling start.
        if (isServiceRunning()){
            if (bindService()){
                bound = true;
            }
        }
    }
    
    /**
     * Only type 1 (connected) and type 2 (disconnected), as sent by BoundServiceConnection, reach
     * listeners; any other value is ignored.
     */
    void dispatchEvent(int type){
        if (listeners.size() < 1) return;
        
        Iterator i = listeners.iterator();
        
        switch (type)
        {
        case 1:
            while (i.hasNext())
                ((ServiceListener)i.next()).onStarted();
            break;
        case 2:
            while (i.hasNext())
                ((ServiceListener)i.next()).onStopped();
                break;
        }

    }
    
    void dispatchStatus(int status){
        if (listeners.size() < 1) return;
    
        Iterator  iterator = listeners.iterator();
        while (iterator.hasNext())
            ((ServiceListener)iterator.next()).onStatusChanged(
                    status);   
    }
    
    final void dispatchCode(int code){
        if (listeners.size() < 1) return;
    
        Iterator  iterator = listeners.iterator();
        while (iterator.hasNext())
            ((ServiceListener)iterator.next()).onCodeReceived(
                    code);   
    }

    @Override
    public String getPin(){
    	return pin;
    }
    
    /**
     * Each digit comes from nextInt(9), so it lies from 0 to 8. For length 5 the loop appends five
     * such digits, giving a string like "40172".
     */
    private String generatePin(int length){
        SecureRandom rng = 
                new SecureRandom();
        
        String pin = new String();
        
        for (int i = 0; i < length; i++){
            Integer number = rng.nextInt(9);
            pin = pin + Integer.toString(number);
        }
        
        return pin;
    }
    
    /**
     * Scans every running service for one whose class name equals that of JoikushareWebService.
     */
    private boolean isServiceRunning() {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (JoikushareWebService.class.getName().equals(service.service.getClassName())){
                return true;
            }

        }

        return false;

    }
    
    private boolean bindService(){
        Intent serviceIntent = new Intent(context, JoikushareWebService.class);

        // Flags 0 omit BIND_AUTO_CREATE, so the bind attaches to a started service but does not
        // start one. bound is set later by the connection callback or by the constructor.
        return context.bindService(serviceIntent, connection, 0);

    }
    
    private void unbindService(){
        if (bound)
        {
            if(serviceMessenger != null){
	            // If we have received the service, and hence registered with it, then now is the time to unregister.
	            try {
	                Message msg = Message.obtain(null, 2);
	                msg.replyTo = clientMessenger;
	                serviceMessenger.send(msg);
	            } catch (RemoteException e) {
	                // There is nothing special we need to do if the service has crashed.
	            }
	        }
            // Detach our existing connection.
            context.unbindService(connection);
            // Cleared after unbinding, so a second call does nothing and preference changes stop
            // being forwarded.
            bound = false;
            
        }
    }
    
    @Override
    public void stopService(){
        context.stopService(
                new Intent(
                        context, 
                        JoikushareWebService.class));
    }
    
    @Override
    public void addListener(ServiceListener listener){
        // Duplicates are ignored, so a listener is notified once per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
    
    @Override
    public boolean start(InetSocketAddress addr, boolean local) {   
    	// Commit the shared preferences before starting the service.
    	context.getSharedPreferences(
	    		"com.garbedex.joikushare_preferences", 
	    		Context.MODE_MULTI_PROCESS).edit().commit();
        // A new PIN is made on each start; getPin returns it and the service installs it on its
        // auth service.
        pin = generatePin(
                pinLength);
        int status = FeatureFlags.getInstance().getStatus();
        Intent startupIntent = new Intent();
        startupIntent.setClass(
                context, 
                JoikushareWebService.class);
        startupIntent.setAction("startup");
        
        // Send our hostname and port as data to the service.
        Bundle data = new Bundle();
        ArrayList<String> addrList = new ArrayList<String>();
        addrList.add(addr.toString());
        data.putStringArrayList("addrList", addrList);
        data.putBoolean("local", local);
        data.putString("fpin", pin);
        data.putInt("status", status);
        // The service recomputes this check over the same PIN and status and falls back to status
        // 0 when it does not match.
        String checksum = FeatureFlags.createChecksum(pin, status);
        data.putString("checksum", checksum);
        
        startupIntent.putExtras(data);

        // Start and bind to the service.
        if (context.startService(startupIntent) != null){
            return bindService();
        }
        return false;
    }
    
    @Override
    public void removeListener(ServiceListener listener){
        listeners.remove(
                listener);
    }
    
    /**
     * Check if we are connected to the server.
     */
    @Override
    public boolean isConnected(){
        return bound;
    }
    
    /**
     * Unbinds the controller from the service.
     */
    @Override
    public void disconnect(){ 
        unbindService();
    }

    @Override
    protected void finalize(){
        this.unbindService();
        this.context = null;
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Changes made while unbound, and keys outside the settings_admin and settings_webapps
		// prefixes, are not forwarded.
		if(!bound || (!key.startsWith("settings_admin") && !key.startsWith("settings_webapps")))
			return;
		context.getSharedPreferences("com.garbedex.joikushare_preferences", 
			    Context.MODE_MULTI_PROCESS).edit().commit();
		try {
			// Code 300 makes IncomingMessageHandler call refreshSettings on the running server.
			Message msg = Message.obtain(null, 300);
	        msg.replyTo = clientMessenger;
	        serviceMessenger.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
