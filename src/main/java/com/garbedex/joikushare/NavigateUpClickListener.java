/*
 * Moves the file browser one level up. It stores the parent path, then posts refresh code 2, or
 * finishes the shared activity instance when the path is "root" or the user is a guest.
 */
package com.garbedex.joikushare;

import android.os.Message;
import android.view.View;

class NavigateUpClickListener implements android.view.View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  
  NavigateUpClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.currentPath = activity.getParentPath(activity, activity.currentPath);
    // A guest always leaves on up, whatever the path; equals is called on the new path, so it must
    // not be null.
    if(!activity.currentPath.equals("root") && !activity.guest){
      final Message msg = new Message();
      msg.what = 2;
      JoikuShareFilesActivity.instance.handler.sendMessage(msg);
    }else{
      JoikuShareFilesActivity.instance.finish();
    }
  }

}
