/*
 * Shows the details of one installed web app, taken entirely from the launching intent's string
 * extras, and lets the user toggle its enabled state or uninstall it. The checkbox and the
 * uninstall button hand their clicks to listener objects that receive this activity. The
 * visibility row opens a settings dialog fragment fed with the app's name, description and
 * visibility. Status changes are not sent at once: the back key compares the current status with
 * its launch value and, only if they differ, posts message 15 to the main activity's handler. The
 * static instance is set in onCreate and cleared in onDestroy so other classes can reach this
 * activity's handler.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class JoikuShareWebApplicationDetailsActivity extends android.support.v4.app.FragmentActivity {

    //Used to allow message handling from outside.
    public static JoikuShareWebApplicationDetailsActivity instance = null;

    private TextView headerAppNameView = null;
    private TextView headerAppVersionView = null;
    private TextView headerAppSizeView = null;
    private TextView headerAppPublisherView = null;
    private TextView languagesTitleView = null;
    private TextView headerAppDescriptionView = null;
    private TextView appPermissionsView = null;
    private ImageView headerAppIconView = null;
    private TextView categoryTitleView = null;
    private TextView cordovaTitleView = null;
    private TextView uploadedTitleView = null;
    private TextView visibilityTitleView = null;
    Button uninstallButton = null;

    private TextView statusTextView = null;
    private CheckBox statusCheckBox = null;

    // Path to webapp files
    String appFolderPath = null;

    // Keep track of status changes while in this activity
    String status = null;
    /**
     * Holds the app_status extra from launch; onKeyDown compares status against it to decide
     * whether to notify the main activity.
     */
    private String initialStatus = null;
    /**
     * Parsed from the app_id extra and sent as arg1 of the status message.
     */
    private int appId = 0;

    /**
     * Receives messages that other classes post through instance.handler; it is given this
     * activity when constructed.
     */
    public Handler handler = new WebAppDetailsHandler(this);

    /**
     * Deletes depth first: each subdirectory is emptied by a recursive call, plain files are
     * deleted directly, and path itself goes last. Only the final delete decides the result, and
     * failures on children are ignored, although a directory that still holds entries then fails
     * its own delete. For a path that does not exist, delete() returns false.
     */
    boolean deleteRecursive(File path) {

        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles gives null for a plain file or an unreadable directory; in that case the
            // method returns true without deleting anything.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     *  Sets checkbox depending on application status
     */
    final void refreshStatusCheckbox() {
        // status must be non-null here. Only the exact text "enabled" checks the box, and any
        // other value, such as "disabled", clears it.
        if(status.equals("enabled")){
            statusCheckBox.setChecked(true);
        }
        else {
            statusCheckBox.setChecked(false);
        }
    }

    /**
     * Sets the singleton instance of JoikuShareWebApplicationDetailsActivity
     * */
    private static void setInstance(JoikuShareWebApplicationDetailsActivity webApplicationDetailsActivity)
    {
        instance = webApplicationDetailsActivity;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webappdetails);
        // This overwrites any earlier registration; onDestroy clears it only if it still points at
        // this activity.
        setInstance(this);

        Intent intent = getIntent();
        // getExtras returns null when the intent has no extras, so the launcher must supply the
        // keys read below.
        Bundle extras = intent.getExtras();

        //Retrieve data from extras
        String app_id = extras.getString("app_id");
        String app_folder = extras.getString("app_folder");
        String app_name = extras.getString("app_name");
        String app_desc = extras.getString("app_desc");
        String app_category = extras.getString("app_category");
        String app_thumb = extras.getString("app_thumb");
        String app_version = extras.getString("app_version");
        String app_permissions = extras.getString("app_permissions");
        String app_cordovaVersion = extras.getString("app_cordovaVersion");
        String app_uploaded = extras.getString("app_uploaded");
        String app_status = extras.getString("app_status");
        String app_visibility = extras.getString("app_visibility");
        String app_company = extras.getString("app_company");
        String app_size = extras.getString("app_size");
        String app_languages = extras.getString("app_languages");

        // status and initialStatus start equal, so onKeyDown treats the app as unchanged until the
        // checkbox listener gives status another value.
        status = app_status;
        initialStatus = app_status;
        // app_id must be a decimal integer string: "7" gives appId 7, and anything else throws
        // NumberFormatException here.
        appId = Integer.parseInt(app_id);

        // For example, app_folder "chat" gives <filesDir>/.JoikuShare/www/webapps/chat.
        appFolderPath = getFilesDir().getAbsolutePath() + "/" +".JoikuShare"+ "/"+ "www"+ "/" +"webapps"+ "/" + app_folder;

        headerAppIconView = (ImageView)findViewById(R.id.headerAppIcon);
        // The thumbnail is the app_thumb file inside that same folder. decodeFile returns null
        // when the file is missing or cannot be decoded, which leaves the icon view empty.
        Bitmap bMap = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" +".JoikuShare"+ "/"+ "www"+ "/" +"webapps"+ "/" + app_folder + "/" + app_thumb, null);
        headerAppIconView.setImageBitmap(bMap);

        headerAppNameView = (TextView) findViewById(R.id.headerAppName);
        headerAppNameView.setText(app_name);
        headerAppNameView.setTextColor(Color.argb(255, 255, 140, 58));

        headerAppVersionView = (TextView) findViewById(R.id.headerAppVersion);
        headerAppVersionView.setText(app_version);

        statusTextView = (TextView) findViewById(R.id.appStatustext);
        statusTextView.setText("Enable application: ");

        //APP STATUS CHECKBOX
        int id = Resources.getSystem().getIdentifier("btn_check", "drawable", "android");
        statusCheckBox = (CheckBox) findViewById(R.id.appStatus);
        statusCheckBox.setButtonDrawable(id);
        statusCheckBox.setOnClickListener(new EnableToggleListener(this));
        // Runs after status is set from the extras and the listener is attached, so the box starts
        // out matching app_status.
        refreshStatusCheckbox();

        uninstallButton = (Button) findViewById(R.id.appuninstall);
        // The listener gets the raw app_id string, not the parsed appId.
        uninstallButton.setOnClickListener(new DeleteClickListener(this, app_id));

        headerAppSizeView = (TextView) findViewById(R.id.headerAppSize);
        String size = getString(R.string.sizetext);
        // For example, a sizetext of "Size" and an app_size of "2 MB" display "Size: 2 MB".
        headerAppSizeView.setText(size+": "+app_size);

        headerAppPublisherView = (TextView) findViewById(R.id.headerAppPublisher);
        String publisher = getString(R.string.publisher);
        headerAppPublisherView.setText(publisher+": "+app_company);

        languagesTitleView = (TextView) findViewById(R.id.languagesTitle);
        String languagesTitle = getString(R.string.applanguagesTitle);
        languagesTitleView.setText(languagesTitle+":"+" "+app_languages);

        headerAppDescriptionView = (TextView) findViewById(R.id.headerAppDescription);
        headerAppDescriptionView.setText(app_desc);

        appPermissionsView = (TextView) findViewById(R.id.appPermissions);
        appPermissionsView.setText(app_permissions);

        categoryTitleView = (TextView) findViewById(R.id.categoryTitle);
        String categoryTitle = getString(R.string.appCategoryTitle);
        categoryTitleView.setText(categoryTitle+": "+app_category);

        cordovaTitleView = (TextView) findViewById(R.id.cordovaTitle);
        String cordovaTitle = getString(R.string.appCordovaTitle);
        cordovaTitleView.setText(cordovaTitle+":"+" "+app_cordovaVersion);

        uploadedTitleView = (TextView) findViewById(R.id.uploadedTitle);
        String uploadedTitle = getString(R.string.appUploadedTitle);
        uploadedTitleView.setText(uploadedTitle+":"+" "+app_uploaded);

        visibilityTitleView = (TextView) findViewById(R.id.visibilityTitle);
        String visibilityTitle = getString(R.string.appVisibilityTitle);
        visibilityTitleView.setText(visibilityTitle+": "+app_visibility);

        // The visibility row opens the web app's settings dialog
        final Bundle settingsArgs = new Bundle();
        settingsArgs.putString("appName", app_name);
        settingsArgs.putString("appDesc", app_desc);
        settingsArgs.putString("appVisibility", app_visibility);
        visibilityTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JoikuShareWebApplicationSettings settings = new JoikuShareWebApplicationSettings();
                settings.setArguments(settingsArgs);
                // Each click creates a new fragment and shows it under the tag "settings".
                settings.show(getSupportFragmentManager(), "settings");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        headerAppNameView = null;
        headerAppVersionView = null;
        headerAppSizeView = null;
        headerAppPublisherView = null;
        languagesTitleView = null;
        headerAppDescriptionView = null;
        appPermissionsView = null;
        headerAppIconView = null;
        categoryTitleView = null;
        cordovaTitleView = null;
        uploadedTitleView = null;
        visibilityTitleView = null;
        uninstallButton = null;
        statusTextView = null;
        statusCheckBox = null;
        appFolderPath = null;
        status = null;
        initialStatus =  null;
        // Clears the static reference only while it still points here. A newer details activity
        // that registered itself in its own onCreate therefore stays registered when an older one
        // is destroyed.
        if(instance == this)
            setInstance(null);
    }

    /**
     *  Check if application status has been changed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes straight to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Compares contents, so toggling the box off and back on counts as no change.
            if(!status.equals(initialStatus)){
                int newStatus = 0;
                // Reference comparisons. They match only when status holds the very literal
                // "enabled" or "disabled", as assigned by code elsewhere in the package. An extras
                // string with the same text leaves newStatus at 0.
                if(status == "enabled"){
                    newStatus = 1;
                }
                else if(status == "disabled"){
                    newStatus = 0;
                }
                //Set new Status
                Message m = new Message();
                // Message 15 carries appId in arg1 and the new state in arg2: 1 for enabled,
                // otherwise 0. For example, app 7 switched on gives what 15, arg1 7, arg2 1.
                // JoikushareActivity.instance must be non-null when this runs.
                m.what = 15;
                m.arg1 = appId;
                m.arg2 = newStatus;
                JoikushareActivity.instance.handler.sendMessage(m);
            }
            // finish() runs on every back press, whether or not the status changed, before the
            // superclass also handles the key.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
