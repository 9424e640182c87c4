package com.garbedex.joikushare.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Routes the service's messages to the controller on the thread whose looper owns this handler.
 */
class ServiceHandler extends Handler {
  final ServiceControllerImpl controller;
  
  ServiceHandler(ServiceControllerImpl s) {
    this.controller = s;
  }
  
  public void handleMessage(Message msg) {
    switch(msg.what) {
      case 1:
        break;

      case 100:
      case 101:
      case 102: 
      case 103:
        // Codes 100 to 103 share one handler on the controller, which receives the code itself.
        controller.dispatchStatus(msg.what);
        break;
        
      case 1000:
        controller.dispatchCode(msg.arg1);
        break;

      case 200:
        // Replaces the stored pin with the "fpin" entry of the message data and tells the listeners.
        controller.pin = msg.getData().getString("fpin");
        controller.dispatchCode(msg.what);
        break;
        
      case 300:
        controller.context.getSharedPreferences("com.garbedex.joikushare_preferences",
            Context.MODE_MULTI_PROCESS);
        controller.dispatchCode(msg.what);
        break;
      
      default:
        super.handleMessage(msg);
    }
  }
}
