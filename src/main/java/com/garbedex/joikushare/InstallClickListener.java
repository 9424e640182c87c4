/*
 * Bound to one row's install button, it looks up that row's package name through
 * InstallWebAppAdapter's static list and posts it under "app_package_name" with message code 16 to
 * the main activity's static handler.
 */
package com.garbedex.joikushare;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * A listener for the web app install button.
 *
 */
public class InstallClickListener implements View.OnClickListener {
    private final int position;
    
    public InstallClickListener(int pos) {
        this.position = pos;
    }
    
    public void onClick(View v) {
        Message msg = new Message();
        String packageName = InstallWebAppAdapter.getPackageNameAt(position);
        msg.what = 16;
        Bundle data = new Bundle();
        data.putString("app_package_name", packageName);
        msg.setData(data);
        JoikushareActivity.instance.handler.sendMessage(msg);
    }
}
