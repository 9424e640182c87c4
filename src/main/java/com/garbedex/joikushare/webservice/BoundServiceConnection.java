package com.garbedex.joikushare.webservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Keeps the controller's bound state and messenger in step with the connection.
 */
class BoundServiceConnection implements ServiceConnection{
	final ServiceControllerImpl owner;

    BoundServiceConnection(ServiceControllerImpl o)
    {
        owner = o;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established; messages are sent to the service through a Messenger
        // wrapping the binder.
        owner.serviceMessenger = new Messenger(service);
                        // Listeners are told the service started before this client registers with
                        // it.
                        owner.bound = true;
            owner.dispatchEvent(
                    1);
            
        try {
            // Registering makes the service add this client and send back the current PIN.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = owner.clientMessenger;
            owner.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // In this case the service has crashed before we could even do anything with it
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        owner.serviceMessenger = null;
        owner.bound = false;
        // The PIN is dropped with the connection; the next start makes a new one.
        owner.pin = null;
        
        // Unbinding here stops automatic rebinding when the service restarts.
        owner.context.unbindService(
                owner.connection);
        owner.dispatchEvent(
                2);
    }
}
