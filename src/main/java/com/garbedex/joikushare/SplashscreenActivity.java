/*
 * Splash screen that prepares the app's private storage before the home screen appears. onCreate
 * gets the WebAppManager singleton, shows the splash layout and posts SplashscreenTask to run one
 * second later. setupStorage does its work only while external storage is mounted, in a fixed
 * order: default preferences; a full wipe of web client, web apps, database and temp files when
 * the app version changed; directory creation; keystore copy; web client extraction; and web app
 * loading. The database connection opened in loadWebApps stays open until onDestroy closes it.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import org.apache.commons.io.IOUtils;

import com.garbedex.joikushare.database2.ManifestEntry;
import com.garbedex.joikushare.database2.WebApp;
import com.garbedex.joikushare.database2.WebAppManager;
import com.garbedex.joikushare.database2.WebAppManifestParser;
import com.garbedex.joikushare.database2.WebAppStore;
import com.garbedex.joikushare.database2.WebApplicationDatabase;
import com.garbedex.joikushare.database2.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class SplashscreenActivity extends Activity {

    /**
     * Set in onCreate. loadWebApps calls setStore on it, so setupStorage must not run before
     * onCreate.
     */
    private WebAppManager installer = null;
    /**
     * Null until loadWebApps opens it; onDestroy closes it.
     */
    private WebAppStore webAppStore = null;
    /**
     * Raw Vector of WebApp rows read from the database when loading starts.
     */
    private Vector webAppEntries = null;
	/**
	 * Asset names under preinstallpackages, listed by loadWebApps; each one is copied and
	 * installed when the database is empty.
	 */
	private String[] preinstalledPackages = null;

    String usageAcceptedFile = "up";
	
	@SuppressWarnings("deprecation")
	final void setupStorage() throws IOException{
		// The upgrade step runs before createDirectories so that any folders it deletes are
		// recreated. createDirectories runs before extractWebClient because extraction only
		// happens into an existing, empty webclient folder.
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, everything below is skipped and no error is raised.
		if (Environment.MEDIA_MOUNTED.equals(state)) {	
			// On KitKat and newer the scan-file intent is sent, and older versions get the mounted
			// intent. Both point at the external storage root, and any exception is swallowed so
			// the remaining setup still runs.
			try{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}catch (Exception e) {
			}

			// Set default values
			setDefaultPreferences();
			// Check current version and upgrade if version differs
			upgradeIfVersionChanged();
			// Create files directory
			createDirectories();
			// Copy keystore
			copyKeystore();
			// Copy webclient files
			extractWebClient();
            // Load webApps
            loadWebApps();

            placeholder();
		}
	}
	
	/**
	 * Copies asset preinstallpackages/<packagename> into .JoikuShare/packages/<packagename> in
	 * 1024-byte chunks, then installs it through WebAppManager's static state. packageName must be
	 * set before installWebApp, and loadManifest follows. Errors from loadManifest are ignored,
	 * while I/O errors in the copy propagate to the caller. The packages folder must already
	 * exist; createDirectories creates it earlier in setupStorage.
	 */
	private void copyPreinstalledPackage(String packagename) throws IOException
	{
		InputStream in = getAssets().open("preinstallpackages/" + packagename);
	
		final String joikuShareFolder = getFilesDir().getAbsolutePath()+ "/" + ".JoikuShare";
		final File packagesDir = new File(joikuShareFolder, "packages");
        final File packageFile = new File(packagesDir, packagename);
		final OutputStream out = new FileOutputStream(packageFile);
		
		byte[] buffer = new byte[1024];
		int read;
		
		long totalbytesRead = 0;
		while((read = in.read(buffer)) != -1){
			totalbytesRead = totalbytesRead + read;
			out.write(buffer, 0, read);
		}
		out.flush();
		out.close();
		in.close();
		
        WebAppManager.packageName = null;
        WebAppManager.packageName = packagename;
		WebAppManager.installWebApp();
		
		try {
			WebAppManager.loadManifest();
		} catch (Exception e) {

		}

	}

    /**
     * Same depth-first delete as in the details activity: children first, then path. Only the last
     * delete decides the result, and a null listing returns true without deleting anything.
     */
    private boolean deleteRecursive(File path) {

        if (path.exists()) {
            File[] files = path.listFiles();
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
	 * Lists the preinstalled package assets, opens the database and hands it to the installer,
	 * then reads the stored web apps and the names in each installed manifest. If the webapps
	 * folder is empty or unreadable, the database is cleared. If the database held no rows when
	 * loading began, every webapps subfolder is deleted and all preinstalled packages are copied
	 * and installed. If it held rows, names are only compared and nothing is installed or removed.
	 */
	private void loadWebApps() throws IOException{
		final String[] installedPackages;
		
		final AssetManager assetManager = getAssets();
		
		try {
			preinstalledPackages = assetManager.list("preinstallpackages");
			
			installedPackages = new String[preinstalledPackages.length];
			for(int i = 0;i<installedPackages.length;i++){
				installedPackages[i] = preinstalledPackages[i];
			}
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		
        // Get and open connection to webApp database
        webAppStore = new WebApplicationDatabase(this);
        webAppStore.open();

		// Set database handler on installer
		installer.setStore(webAppStore);

        // Get installed apps from DB
        webAppEntries = webAppStore.getAll();

        // Get names from the installed manifest files
        List manifestList = new ArrayList();
        try {
            manifestList = readWebAppManifests();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
		
        final String joikuShareFolder = getFilesDir().getAbsolutePath()+ "/" + ".JoikuShare"+ "/" + "www";
        final File webAppDir 		= new File(joikuShareFolder, "webapps");
        File[] installedWebApps 	= webAppDir.listFiles();
        
        // listFiles gives null when the folder is missing, which also clears the database.
        if(installedWebApps == null || installedWebApps.length == 0) {
            // Clear database
            webAppStore.clear();
        }
	       
        // On a first run there are zero rows, so the else branch reinstalls every preinstalled
        // package. After a version change, upgradeIfVersionChanged has cleared the store, which
        // leads down the same path.
        if(webAppEntries.size() > 0){

            for(int i=0;i<manifestList.size();i++){
                WebApp currentWebAppEntry 	= null;
                String manifest 			= manifestList.get(i).toString();

                for(int j=0;j<webAppEntries.size();j++){
                    currentWebAppEntry = (WebApp)webAppEntries.elementAt(j);

                    if(currentWebAppEntry.getName().toString().equals(manifest)){
                        //Match found, don't delete from database
                    }
                }
            }
        }
        else {
            final File dirWebApps = new File(joikuShareFolder, "webapps");
            File[] filesWebApps = dirWebApps.listFiles();

            if(filesWebApps != null && filesWebApps.length != 0) {
                for (int i = 0; i < filesWebApps.length; i++) {
                    // Each subfolder is removed so the reinstall starts from an empty webapps
                    // folder.
                    deleteRecursive(new File(filesWebApps[i].toString()));
                }
            }

            //Copy and install all preinstalled packages
            for(int i=0;i<preinstalledPackages.length;i++){
                copyPreinstalledPackage((preinstalledPackages[i].toString()));
            }
        }
    }

    // Read all current webappmanifest.xml
    private List readWebAppManifests() throws IOException, XmlPullParserException {
        InputStream is = null;
        List entries = null;
        File webAppsDir = new File(getFilesDir().getAbsoluteFile() + "/" + ".JoikuShare" + "/" + "www", "webapps");
        File[]files = webAppsDir.listFiles();
        File[] dirs = null;
        List<String> manifestList = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            dirs = new File(webAppsDir+"/"+files[i].getName()).listFiles();

            for(int j=0; j<dirs.length;j++){
                if(dirs[j].getName().equals("webappmanifest.xml")){
                    WebAppManifestParser webAppManifestParser = new WebAppManifestParser();
                    File manifest = new File(dirs[j].getAbsolutePath());

                    try {
                        is = new BufferedInputStream(new FileInputStream(manifest));
                        entries = webAppManifestParser.parse(is);
                    } catch (FileNotFoundException e) {
                        entries = null;
                    } finally {
                        // The stream is closed whether or not parsing throws.
                        if (is != null) {
                            is.close();
                        }
                    }
                    Iterator<ManifestEntry> data = entries.iterator();

                    while(data.hasNext()){
                        ManifestEntry current = data.next();
                        manifestList.add(current.name);
                    }
                }
            }
        }

        return manifestList;

    }

    /**
     * Compares the installed versionName with the one saved in preferences. On any difference it
     * wipes webclient, webapps, the web app database and files/temp, then saves the new version.
     * The two defaults differ ("-1" if the lookup fails, "0" if nothing is saved), so a first run
     * always takes the wipe branch. For example, saved "1.2" against installed "1.3" wipes
     * everything and stores "1.3"; the next start finds them equal and keeps all files.
     */
    private void upgradeIfVersionChanged(){
        String version = "-1";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch(Exception e){

        }

        // Uses the same file name and mode as setDefaultPreferences, so both read and write the
        // same stored keys.
        SharedPreferences prefs = this.getSharedPreferences("com.garbedex.joikushare_preferences",Context.MODE_MULTI_PROCESS);
        String savedVersion = prefs.getString("joikushare_saved_version", "0");

        if(version.equals(savedVersion)){
            //Version is equal to saved version
        }
        else{
            // Delete webclient
            String joikuShareFolder = getFilesDir().getAbsolutePath()+ "/" + ".JoikuShare"+ "/" + "www";
            File webClientDir = new File(joikuShareFolder, "webclient");

            if(webClientDir.exists())
                deleteRecursive(webClientDir);

            // Delete webapps
            webClientDir = new File(joikuShareFolder, "webapps");

            if(webClientDir.exists())
                deleteRecursive(webClientDir);

            // Delete databases!
            // Get and open connection to webApp database
            WebAppStore store = new WebApplicationDatabase(this);
            // A separate short-lived connection, opened, cleared and closed here, apart from the
            // one loadWebApps keeps open.
            store.open();
            store.clear();
            store.close();

            // Delete files/temp
            File tempFileDir = new File(getFilesDir().getAbsoluteFile()+ "/" + ".JoikuShare" + "/" + "files", "temp");

            if(tempFileDir.exists())
                deleteRecursive(tempFileDir);

            // Store new version
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("joikushare_saved_version", version);
            // commit writes synchronously, so the new version is stored before setup continues.
            editor.commit();
        }

    }

    private void placeholder(){

    }

	// Sets up all required directories
	private void createDirectories(){
				
		File dir;
		final String joikuShareFolder = getFilesDir().getAbsolutePath()+ "/" + ".JoikuShare";

		// Create JoikuShare folder
        dir = new File(joikuShareFolder);

        if(!dir.exists())
			dir.mkdirs();
		
		// JoikuShare/www folder
		dir = new File(joikuShareFolder, "www");
			
		if(!dir.exists())
			dir.mkdirs();
		
		// JoikuShare/packages folder

		dir = new File(joikuShareFolder, "packages");
	
		if(!dir.exists())
			dir.mkdirs();
		
		// JoikuShare/www/webapps
		dir = new File(joikuShareFolder, "www/webapps");
			
		if(!dir.exists())
			dir.mkdirs();
		
		// JoikuShare/www/webclient
		dir = new File(joikuShareFolder, "www/webclient");
		
		if(!dir.exists())
			dir.mkdirs();
		
		// JoikuShare/files/public/.thumbs
		dir = new File(joikuShareFolder, "files/public/.thumbs");
		
		if(!dir.exists())
			dir.mkdirs();
		
		
		// JoikuShare/www/user
		dir = new File(joikuShareFolder, "www/user");
					
		if(!dir.exists())
			dir.mkdirs();
		
		// Check if user profile image exists; if not, copy default
		String path = joikuShareFolder + "/" + "www" + "/" + "user";
	    File file = new File(path, "profileImage.png");
		// Copy default image to user folder
		if(!file.exists()){
			Bitmap bm = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.js_default_user);
			OutputStream fOut = null;

			try {
				fOut = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();
			}
			catch (Exception e)
			{

			}
		}
		
		// JoikuShare/files/temp/.thumbs
		dir = new File(joikuShareFolder, "files/temp/.thumbs");
					
		if(!dir.exists())
			dir.mkdirs();
		
		
	}
	
	/**
	 * Extracts the bundled webclient.zip only when the webclient folder exists and is empty; a
	 * missing folder (null listing) or any existing entry skips extraction. The asset is first
	 * copied to a temp file in the cache directory, extracted into the folder, and then the temp
	 * file is deleted.
	 */
	private void extractWebClient() throws IOException {		

		//Extract webclient.zip to folder 

        final String joikuShareFolder = getFilesDir().getAbsoluteFile() + "/" + ".JoikuShare" + "/" + "www";
        final File webClientDir = new File(joikuShareFolder, "webclient");

        final File[] installedFiles = webClientDir.listFiles();

        if(installedFiles != null && installedFiles.length == 0){
            final File temp = File.createTempFile("weblient", "extension", getApplicationContext().getCacheDir());
            final InputStream in = getAssets().open("webclient/webclient.zip");
            final OutputStream out = new FileOutputStream(temp);

            byte[] buffer = new byte[1024];
            int read;

            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }

            out.flush();
            out.close();
            in.close();

            final ZipExtractor tmpZipFile = new ZipExtractor(temp, webClientDir.getAbsolutePath());

            // extract receives the same file and target folder already given to the constructor.
            tmpZipFile.extract(temp, webClientDir.getAbsolutePath());

            temp.delete();
        }
	}
	
	// Set default preference values
		@SuppressWarnings("deprecation")
		private void setDefaultPreferences(){
			//Admin profile
			PreferenceManager.setDefaultValues(this,"com.garbedex.joikushare_preferences",Context.MODE_MULTI_PROCESS, R.xml.preference_adminprofile, false);
			//General
			PreferenceManager.setDefaultValues(this, "com.garbedex.joikushare_preferences",Context.MODE_MULTI_PROCESS, R.xml.preference_general, false);
			//Web apps and HTTP Server
			PreferenceManager.setDefaultValues(this,"com.garbedex.joikushare_preferences",Context.MODE_MULTI_PROCESS, R.xml.preference_webapps, false);
			PreferenceManager.setDefaultValues(this,"com.garbedex.joikushare_preferences",Context.MODE_MULTI_PROCESS, R.xml.preference_webserver, false);
	
			
			Context thiscontext = this.getApplicationContext();
			SharedPreferences sharepref = thiscontext.getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS);
			sharepref.edit().commit();	
		}
		
	/**
	 * Copies the bundled keystore asset into filesDir only when no file of that name exists.
	 * createNewFile must succeed before the copy starts, and an IOException is swallowed.
	 */
	private void copyKeystore() {
		try {
			File keystore = new File(getFilesDir(), "joikushare.keystore");
			if (!keystore.exists()) {
				if (keystore.createNewFile()) {
					InputStream input = getAssets().open("keystore/joikushare.keystore");
					OutputStream output = new FileOutputStream(keystore);
					IOUtils.copy(input, output);
					input.close();
					output.close();
				}
			}
		} catch (IOException e) {
			// TODO: Notify failure!
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must come before setupStorage, since loadWebApps calls setStore on installer.
        installer = WebAppManager.getInstance(getFilesDir().getAbsolutePath());

        setContentView(R.layout.splashscreen);

        Handler splashScreenHandler = new Handler();
		// run the splash task after 1 second to start the home screen
		splashScreenHandler.postDelayed(new SplashscreenTask(this),1000);

	}

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The store is closed only if loadWebApps opened it, and nulling it keeps a later call
        // from closing it twice.
        if(webAppStore != null)
            webAppStore.close();
        webAppStore = null;
    }
}
