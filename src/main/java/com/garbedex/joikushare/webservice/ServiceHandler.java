package com.garbedex.joikushare.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Routes control codes to the server on the thread whose looper owns this handler.
 */
class ServiceHandler extends Handler {
  final ServiceControllerImpl server;
  
  ServiceHandler(ServiceControllerImpl s) {
    this.server = s;
  }
  
  public void handleMessage(Message msg) {
    switch(msg.what) {
      case 1:
        break;

      case 100:
      case 101:
      case 102: 
      case 103:
        // Codes 100 to 103 share one handler on the server, which receives the code itself.
        server.dispatchStatus(msg.what);
        break;
        
      case 1000:
        server.dispatchCode(msg.arg1);
        break;

      case 200:
        // Replaces the stored pin with the "fpin" entry of the message data and tells the listeners.
        server.pin = msg.getData().getString("fpin");
        server.dispatchCode(msg.what);
        break;
        
      case 300:
        server.context.getSharedPreferences("com.garbedex.joikushare_preferences",
            Context.MODE_MULTI_PROCESS);
        server.dispatchCode(msg.what);
        break;
      
      default:
        super.handleMessage(msg);
    }
  }
}
