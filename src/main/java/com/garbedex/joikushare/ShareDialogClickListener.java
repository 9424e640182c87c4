/*
 * Builds and shows a new share dialog on each click. Its public, friends and unshare buttons each
 * get a listener that holds this listener, to reach the activity, and the dialog, to dismiss it.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class ShareDialogClickListener implements android.view.View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  
  ShareDialogClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Dialog dialog = new Dialog(activity);
    dialog.setContentView(R.layout.sharesystempublicfiles);
    dialog.setTitle(R.string.share_dialog_title);
    Button shareButton = (Button)dialog.findViewById(R.id.addpublicButton);
    shareButton.setOnClickListener(new SharePublicClickListener(this, dialog));
    LinearLayout publicLayout = (LinearLayout)dialog.findViewById(R.id.addpubliclayout);
    // The public section is always hidden, although its button still gets a listener.
    publicLayout.setVisibility(View.GONE);
    
    TextView shareText = (TextView)dialog.findViewById(R.id.sharefriendstext);
    shareText.setText(R.string.share_friends_files_text);
    shareButton = (Button)dialog.findViewById(R.id.sharefriendsButton);
    shareButton.setOnClickListener(new ShareFriendsClickListener(this, dialog));
    LinearLayout shareLayout = (LinearLayout)dialog.findViewById(R.id.sharefriendslayout);
    // The friends option is offered only when the user is not a guest.
    if(!activity.guest){
      shareLayout.setVisibility(View.VISIBLE);
    }else{
      shareLayout.setVisibility(View.GONE);
    }
    
    // The unshare section is visible in every case.
    TextView unShareText = (TextView)dialog.findViewById(R.id.unsharetext);
    unShareText.setText(R.string.unshare_files_text);
    shareButton = (Button)dialog.findViewById(R.id.unshareButton);
    shareButton.setOnClickListener(new UnshareClickListener(this, dialog));                    
    dialog.show();
  }

}
