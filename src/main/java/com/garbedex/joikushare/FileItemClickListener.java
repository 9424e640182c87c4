/*
 * Handles a tap on a file-list row. A directory becomes the activity's current path, and refresh
 * code 2 goes to the shared handler. A file with a MIME type is opened in another app with a view
 * intent.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import com.garbedex.joikushare.core.FileEntry;

class FileItemClickListener implements AdapterView.OnItemClickListener {
 
  final JoikuShareFilesActivity activity;
  
  FileItemClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }
  
  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    // With no entries loaded, the tap does nothing.
    if(activity.entries != null){
      final FileEntry tempEntry = activity.entries.get(position);
      if(tempEntry.isDirectory()){
        activity.currentPath = tempEntry.getPath();
        
        final Message msg = new Message();
        msg.what = 2;
        JoikuShareFilesActivity.instance.handler.sendMessage(msg);
      
      }else if(tempEntry.getMimeType() != null) {
        final String[] temp = tempEntry.getMimeType().split("/");
        if(temp != null){
          // The file URI is built from the entry's label, not its path.
          final File sourceFile = new File(tempEntry.getLabel());
          final Uri uri = Uri.fromFile(sourceFile);
          final Intent intent = new Intent();
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setAction(android.content.Intent.ACTION_VIEW);
          intent.setDataAndType(uri, temp[0]+"/*");
          activity.startActivity(intent);
          
        }
      }
    }

  }

}
