/*
 * Receives messages from bound clients on the service's Messenger and acts on the shared fields of
 * JoikushareWebService. Code 1 adds the sender to the client list and replies with the current
 * PIN, 2 removes it, 201 sets a new PIN and 300 reloads settings.
 */
package com.garbedex.joikushare.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class IncomingMessageHandler extends Handler
{
	final JoikushareWebService service; 
    
    IncomingMessageHandler(JoikushareWebService s)
    {
        service = s;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        // client registers for messages; the current PIN is sent back
        case 1:
            // This replyTo messenger is what broadcast later sends status codes to, and what code
            // 2 must carry for the client to be removed.
            service.clients.add(msg.replyTo);
            if(service.server != null)
            {
                if(service.server.getAuthService().getPin() != null){
                    Bundle data = new Bundle();
                    data.putString("fpin", service.server.getAuthService().getPin());
                    // Reply code 200 carries the PIN under "fpin"; a failed send is ignored and
                    // the client stays registered.
                    Message pinMsg = Message.obtain(null, 200);
                    pinMsg.setData(data);
                    try {
                        msg.replyTo.send(pinMsg);
                    } catch (Exception e) {
                    }
                }
            }
            break;
        // client unregisters
        case 2:
            service.clients.remove(msg.replyTo);
            break;
        
        // set a new PIN
        case 201:
            if(service.server != null)
            {
                Bundle data = msg.getData();
                String pin = data.getString("fpin");
                if(pin != null){
                    service.server.getAuthService().setPin(pin);
                }
                
            }
            break;
        
        // settings changed
        case 300:
            if(service.server != null)
            {
                service.server.refreshSettings();
            }
            break;
        
        default:
            super.handleMessage(msg);
        }
    } 
}
