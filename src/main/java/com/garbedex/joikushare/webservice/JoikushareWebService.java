/*
 * Android service that hosts the web server and reports its state to bound clients.
 * ServiceControllerImpl starts it with a "startup" intent, and onStartCommand reads the addresses,
 * local flag, PIN and checked feature status. runServer then runs on a new thread, adds one
 * connector per address and blocks in join. The service listens to the server's lifecycle and
 * broadcasts codes 100 to 103 to every messenger in clients, which IncomingMessageHandler fills
 * and empties; a start failure broadcasts code 1000 and stops the service. onDestroy and
 * onTaskRemoved shut the server down and cancel the notification.
 */
package com.garbedex.joikushare.webservice;

import javax.servlet.ServletException;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.util.component.LifeCycle;


import com.garbedex.joikushare.R;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.handlers.WebServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/** Background service that runs the JoikuShare web server.                       */
public class JoikushareWebService extends Service implements LifeCycle.Listener
{
    private NotificationManager notificationManager;  
    /** Messengers of the clients registered for status messages. */
    ArrayList clients = new ArrayList();

    private ArrayList addressList = null;
    private boolean localOnly = false;

    private boolean firstRun = true;
    private String pin = null;
    
    final Messenger messenger = new Messenger(new IncomingMessageHandler(this));
    /**
     * Created in onCreate and set to null by stopServer, after which onStartCommand ignores
     * further starts.
     */
    WebServer server = null;
    private boolean started = false;
    private WifiManager.MulticastLock multicastLock = null;

    private void startServerThread(){
        
        // runServer blocks in server.join() until the server stops, so it needs its own thread
        // instead of the one that calls onStartCommand.
        Thread serverThread = new Thread(new ServiceStartTask(this));
        serverThread.start();
    
    }
    
    /**
     * Sends the bare code to every client and drops clients whose messenger throws.
     */
    private void broadcast(int code){
        // Send the data to all clients. Iterating in reverse order simply allows
        // us to remove any dead Messenger entries that may have accumulated.
        for (int index = clients.size()-1; index>=0; index--){
            try
            {
            ((Messenger)clients.get(index)).send(Message.obtain(null, code));
            }
            catch (RemoteException ex)
            {
                clients.remove(index);
            }
        }
    }
    
    /**
     * The throwable's details are not sent: each client gets what 1000, arg1 999 and arg2 0, and
     * dead messengers are dropped as in broadcast.
     */
    void broadcastError(Throwable error){
        // Send the error message to all clients.
        for (int index = clients.size()-1; index>=0; index--){
            try
            {
               ((Messenger)clients.get(index)).send(
                       Message.obtain(null, 
                               1000, 
                               999, 
                               0));
            }
            catch (RemoteException ex)
            {
                clients.remove(index);
            }
        }
    
    }
    
    final void runServer() throws Exception{
         
        
        // The PIN from the startup intent is installed before the server starts.
        server.getAuthService().setPin(pin);
        server.setSendServerVersion(false);
        server.startServer();
        
        if (JoikushareWebService.this.addressList.size() > 0)
        {
            Iterator iterator = JoikushareWebService.this.addressList.iterator();
            while (iterator.hasNext())
            {
                String addr = (String)iterator.next();
                // "host/<unresolved>:port" for an unresolved address, "/ip:port" or
                // "name/ip:port" for a resolved one
                String[] addrParts = new String[] {addr.substring(0, addr.lastIndexOf(':')),
                        addr.substring(addr.lastIndexOf(':') + 1)};
                int slash = addrParts[0].indexOf('/');
                if (slash >= 0) {
                    addrParts[0] = addrParts[0].endsWith("/<unresolved>")
                            ? addrParts[0].substring(0, slash) : addrParts[0].substring(slash + 1);
                }
                
                if(server.getSettings().getSslEnabled()){
                    // The keystore is read from joikushare.keystore in the files directory as a
                    // BKS store, with one password used for both the store and the key.
                    File keystoreFile = new File(JoikushareWebService.this.getFilesDir(), "joikushare.keystore");
                    org.eclipse.jetty.util.ssl.SslContextFactory sslSettings = 
                            new org.eclipse.jetty.util.ssl.SslContextFactory(keystoreFile.getPath());
                    sslSettings.setKeyStorePath(keystoreFile.getPath());
                    sslSettings.setKeyStoreType("BKS");
                    // The password comes from a setting whose default is that of the bundled keystore.
                    String keystorePassword = server.getSettings().getPreferences().getString(
                            "settings_webserver_keystore_password_pref", "KEYSTORE_PASSWORD");
                    sslSettings.setKeyStorePassword(keystorePassword);
                    sslSettings.setKeyManagerPassword(keystorePassword);
                    
                    SslSelectChannelConnector sslConnector = 
		    				new SslSelectChannelConnector(sslSettings);

                    if (!addrParts[0].equals("0.0.0.0")){
                        sslConnector.setHost(addrParts[0]);
                    }
                       
                    // A non-numeric port throws NumberFormatException, which ServiceStartTask
                    // catches, broadcasting code 1000 and stopping the service.
                    sslConnector.setPort(Integer.parseInt(addrParts[1]));
                    // Each connector gets its own pool of 20 threads.
                    sslConnector.setThreadPool(new org.eclipse.jetty.util.thread.QueuedThreadPool(20));
                    server.addConnector(sslConnector);
                }else{
                
                    SelectChannelConnector httpConnector =
                            new SelectChannelConnector();
                    
                    if (!addrParts[0].equals("0.0.0.0"))
                        httpConnector.setHost(addrParts[0]);
                    
                    httpConnector.setPort(Integer.parseInt(addrParts[1]));
                    httpConnector.setThreadPool(new org.eclipse.jetty.util.thread.QueuedThreadPool(20));
                    server.addConnector(httpConnector);
                }
            }
        }
        
        // With no address, or when local only is requested, the server also listens on the
        // loopback address at port 8080.
        if(JoikushareWebService.this.addressList.size() < 1 || localOnly){
                SelectChannelConnector localConnector = 
                        new SelectChannelConnector();
                localConnector.setHost("127.0.0.1");
                localConnector.setPort(8080);
                localConnector.setThreadPool(new org.eclipse.jetty.util.thread.QueuedThreadPool(20));
                server.addConnector(localConnector);
        }
        
        // Registered before start so that the starting and started events reach lifeCycleStarting
        // and lifeCycleStarted.
        server.addLifeCycleListener(this);

        // Wait briefly if no client has registered yet
        if (clients.size() == 0)
        {
            // Gives a client that binds right after startService time to register before the
            // starting broadcast is sent.
            Thread.sleep(500);
        }

        // On stop, requests get up to 1000 ms to finish, and Jetty also stops the server when the
        // JVM shuts down.
        server.setGracefulShutdown(1000);
        server.setStopAtShutdown(true);
        server.start();
        // Zeroconf registration follows start, once the connectors are open.
        server.registerZeroconf();
        server.join();
         
    }
    
    private void stopServer(){
        if(server != null){
            server.shutdown();
            server.removeLifeCycleListener(this);
            server = null;
        }
    }
    
    private void showNotification(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        
        intent.setComponent(ComponentName.unflattenFromString(
                "com.garbedex.joikushare/com.garbedex.joikushare.JoikushareActivity"));
        
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        String address = "localhost:8080";
        if(this.addressList.size() > 0){
        	address = this.addressList.get(0).toString();
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("JoikuShare")
				.setContentText(address);
        // The id 11223344 is the same one that onDestroy, onTaskRemoved and finalize cancel.
        notificationManager.notify(11223344,notification.getNotification());
    }

    /**
     * Lifecycle events map to codes 100 starting, 101 started, 102 stopping and 103 stopped; only
     * started also shows the notification.
     */
    @Override
    public void lifeCycleStarted(final LifeCycle i){
        broadcast(101);
        showNotification();
    }

    @Override
    public void lifeCycleFailure(final LifeCycle i, Throwable t){
        broadcastError(t);
        // A lifecycle failure reports code 1000 and asks the service to stop.
        stopSelf();
    }

    @Override
    public void lifeCycleStarting(LifeCycle i){
        broadcast(100);
    }

    @Override
    public void lifeCycleStopped(LifeCycle i){
        broadcast(103);
    }

    @Override
    public void lifeCycleStopping(LifeCycle i){
        broadcast(102);
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        stopServer();
        notificationManager.cancel(11223344);
        notificationManager = null;
        clients.clear();
        clients = null;

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    @Override 
    public void onCreate()
    {
        if(!started)
        {
            WifiManager wifi = (WifiManager)getSystemService(
                    WIFI_SERVICE);


            if(wifi != null){
                // The multicast lock lets the Wi-Fi interface receive multicast packets, and it is
                // held until onDestroy releases it.
                multicastLock = wifi.createMulticastLock("Log_Tag");
                multicastLock.isHeld();
                multicastLock.acquire();
            }

            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            server = new WebServer(this, clients);
            clients.clear();
            started = true;
        }
    }

    @Override 
    public void onDestroy()
    {
        notificationManager.cancel(11223344);
        this.stopServer();
        if (multicastLock != null)
            multicastLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {   
        // Ignores restarts with a null intent, other actions, and starts while the server is
        // missing or server.isRunning() returns true.
        if ((server == null || server.isRunning()) || intent == null || !"startup".equals(intent.getAction()))
            return START_NOT_STICKY;

        // These extras come from ServiceControllerImpl.start: addrList, local, fpin, status and
        // checksum.
        this.addressList =  intent.getExtras().getStringArrayList("addrList");
        this.localOnly = intent.getExtras().getBoolean("local");
        this.pin = intent.getExtras().getString("fpin");

        int status = intent.getExtras().getInt("status");
        String checksum = intent.getExtras().getString("checksum");
        // A status only counts when its checksum matches this PIN and status; otherwise features
        // fall back to status 0.
        if(FeatureFlags.isChecksumValid(checksum, pin, status))
        {
        	FeatureFlags.getInstance().setStatus(status);
        }
        else
        {
        	FeatureFlags.getInstance().setStatus(0);
        }

        this.startServerThread();
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // arrives with a null intent and is ignored above.
        return START_STICKY;
    }
    
    @Override
    public void onTaskRemoved(Intent intent){
        // Swiping the app's task away stops the server and the service.
        notificationManager.cancel(11223344);
        this.stopServer();
        this.stopSelf();
    }
}
