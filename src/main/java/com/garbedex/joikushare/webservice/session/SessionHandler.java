/*
 * Runs on a session's looper thread and turns each code-1 message, whose "msg" bundle array holds
 * service, action, cbid and args in that order, into ServiceSession.sendRequest; other codes go to
 * Handler.
 */
package com.garbedex.joikushare.webservice.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SessionHandler extends Handler {
  final ServiceSession session;

  SessionHandler(ServiceSession session) {
    this.session = session;
  }

  public void handleMessage(Message msg) {

    switch(msg.what) {
      case 1:
        Bundle data = msg.getData();
        String [] msgData = data.getStringArray("msg");
        session.sendRequest(msgData[0], msgData[1], msgData[2], msgData[3]);
        break;
                 
      default:
        super.handleMessage(msg);
    }
  }
}
