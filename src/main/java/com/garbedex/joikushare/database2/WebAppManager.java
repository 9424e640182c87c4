/*
 * Installs a packaged web app and records it. installWebApp extracts the named package from the
 * packages folder into a new webapps/<uuid> folder under rootPath. loadManifest then reads
 * webappmanifest.xml from that folder and adds one WebAppRecord built from it to the store. All
 * state is static, so rootPath, packageName, webappId, the store and the cache are shared by every
 * caller, and installWebApp must run before loadManifest because the manifest path comes from the
 * id it sets. The instance methods remove a record or change its status, and after each store
 * change the cached records Vector is reloaded from the store.
 */
package com.garbedex.joikushare.database2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class WebAppManager {
	private static WebAppManager instance;
	/**
	 * Cached result of registry.getAll(); null until a store change, refreshRecords or
	 * resetRecords assigns it.
	 */
	private static Vector records = null;
	/**
	 * Backing store set by setStore; while it is null addRecord stores nothing and setEnabled
	 * throws NullPointerException.
	 */
	private static WebAppStore registry;

	private static String rootPath = null;
	/**
	 * Must be set before installWebApp; it is the file name looked up under .JoikuShare/packages.
	 */
	public static String packageName = null;
	/**
	 * parseManifest stores this as the new record's hasmap value.
	 */
	public static String packageHash = null;
	/**
	 * Id of the last install; it names the extract folder, the manifest path used by loadManifest
	 * and the record's directory value.
	 */
	private static String webappId = null;

	private WebAppManager(String appRoot) {
		rootPath = appRoot;
	}
	
	/**
	 * Only the first call's appRoot is used: later calls return the same instance and leave
	 * rootPath unchanged.
	 */
	public static WebAppManager getInstance(String appRoot) {
		if (instance == null) {
			instance = new WebAppManager(appRoot);		
		}
		return instance;		

	}
	
	/**
	 * Builds a record with no id from the given values, adds it to the store, then refreshes the
	 * cache.
	 */
	private static void addRecord(String directory,
				String name,
				String description, 
				String category,
				String version, 
				String startPage, 
				String icon16, 
				String icon48,
				String icon128,
				String permissions,
				String manifestVersion,
				String cordovaVersion,
				String visibility,
				String uploaded,
				String published,
				String hasmap,
				String status,
				String company, 
				String prize, 
				String size,
				String languages
				) {
		
		// With no store the record is dropped without error and records is left as it was.
		if (registry != null) {
			WebAppRecord rec = new WebAppRecord(
					directory,
					name,
					description,
					category,
					version, 
					startPage,
					icon16,
					icon48,
					icon128,
					permissions,
					manifestVersion,
					cordovaVersion,
					visibility,
					uploaded,
					published,
					hasmap,
					status,
					company,
					prize,
					size,
					languages
					);
			registry.add(rec);
			// Reloads the cache so getRecords includes the new row.
			records = registry.getAll();
		}
		
	}
	
	

	/**
	 * Precondition: packageName and rootPath are set. Each call gives a new random id, so every
	 * install extracts into its own webapps directory. packageHash is packageName's
	 * String.hashCode as decimal text. A failed extraction throws.
	 */
	public static void installWebApp() throws IOException {
		webappId = null;

		// A random UUID string names the install folder; loadManifest later reads the manifest
		// from this same folder, so the two calls must run in that order.
		webappId = generateUuid();
		// Layout is <rootPath>/.JoikuShare/www/webapps/<uuid>; loadManifest builds the same path
		// and appends webappmanifest.xml.
		String webappDir = rootPath + "/" + ".JoikuShare" + "/" + "www" + "/" + "webapps" + "/" + webappId;
		String packagesDir = rootPath + "/" + ".JoikuShare" + "/" + "packages";
		File packages = new File(packagesDir);
		File packageFile = new File(packages,packageName);
		// Example: packageName "ab" has hashCode 97*31+98 = 3105, stored as "3105".
		packageHash = String.valueOf(packageName.hashCode());
		ZipExtractor extractor = new ZipExtractor(packageFile, webappDir);
		extractor.extract(packageFile, webappDir);
		
	}

	/**
	 * Reads the manifest at the given path and stores one record built from it. A missing file
	 * throws FileNotFoundException and stores nothing.
	 */
	private static void parseManifest(String name) throws IOException, XmlPullParserException {
		
		WebAppManifestParser ma = new WebAppManifestParser();
		List entries = null;
        String appName = null;
        String description = null;
        String category = null;
        String version = null;
        String startPage = null;
        // The lists start empty so the size() calls below still work when the manifest has no
        // icons, permissions or languages.
        List icons = new ArrayList();
        List permissions = new ArrayList();
        String manifestVersion = null;
        String cordovaVersion = null;
        String company = null;
        String prize = null;
        String size = null;
        List languages = new ArrayList();  
        
        InputStream stream = null;
        
        File mf = new File(name);

		// The stream is closed here whether parsing succeeds or throws, and a missing file is
		// rethrown before entries is used.
		try {
			stream = new BufferedInputStream(new FileInputStream(mf));
	        entries = ma.parse(stream);
	        
		} catch (FileNotFoundException fne) {
			throw fne;
		} finally {
			if (stream != null) {
				stream.close();
			}
		}       
        
        ManifestEntry me;
        // parse returns a single entry, so this loop runs once; absent text fields become "" and
        // absent lists keep the empty lists created above.
        Iterator it = entries.iterator();
        
        while (it.hasNext()) {
        	me = (ManifestEntry)it.next();
        	
        	appName = (me.name != null) ? me.name : "" ;
        	description = (me.description != null) ? me.description : "" ;
        	category = (me.category != null) ? me.category : "" ;
        	version = (me.version != null) ? me.version : "" ;
        	startPage = (me.version != null) ? "index.html" : "index.html" ;
        	icons = (me.icons != null) ? me.icons : icons ;
        	permissions = (me.permissions != null) ? me.permissions : permissions ;
        	manifestVersion = (me.manifestVersion != null) ? me.manifestVersion : "" ;
        	cordovaVersion = (me.cordovaVersion != null) ? me.cordovaVersion : "" ;
        	company = (me.company != null) ? me.company : "" ;
        	prize = (me.prize != null) ? me.prize : "" ;
        	size = (me.size != null) ? me.size : "" ;
        	languages = (me.languages != null) ? me.languages : languages ;
        }
        
        
		
		// Icons are assigned by position: first to s16, second to s48, third to s128, and the rest
		// are ignored. Unset slots stay empty, since every column is NOT NULL.
		int ilen = icons.size();
        int flen = permissions.size();
        int llen = languages.size();
        String s16 = "";
        String s48 = "";
        String s128 = "";
        String permissionList = null;
        String languageList = null;
        
        for(int ic=0; ic < ilen; ic++) {
        	if (ic == 0) {
        		IconEntry f1 = (IconEntry) icons.get(ic);
	        	s16 = f1.value.toString();
        	} else if (ic == 1) {
        		IconEntry f2 = (IconEntry) icons.get(ic);
	        	s48 = f2.value.toString();
        	} else if (ic == 2) {
        		IconEntry f3 = (IconEntry) icons.get(ic);
	        	s128 = f3.value.toString();
        	} 
        }
        
        // Joins permission values with commas and no spaces. Example with camera and gps: fc=0 is
        // below flen-1 = 1, so "camera," is appended; fc=1 is the last, so "gps" is appended,
        // giving "camera,gps". An empty list gives "".
        StringBuffer permissionText = new StringBuffer();

        for(int fc=0; fc < flen; fc++) {
        	if (fc < flen-1) {
        		PermissionEntry fc1 = (PermissionEntry) permissions.get(fc);
	        	permissionText.append(fc1.value.toString() + ",");
        	} else if (fc == flen-1) {
        		PermissionEntry fc2 = (PermissionEntry) permissions.get(fc);
	        	permissionText.append(fc2.value.toString());
        	} else { 
	        	permissionText.append("");
        	}
        }
        permissionList = permissionText.toString();
        
        
        // Same comma join for languages, so en and fi give "en,fi".
        StringBuffer languageText = new StringBuffer();

        for(int lc=0; lc < llen; lc++) {
        	if (lc < llen-1) {
        		LanguageEntry lc1 = (LanguageEntry) languages.get(lc);
	        	languageText.append(lc1.value.toString() + ",");
        	} else if (lc == llen-1) {
        		LanguageEntry lc2 = (LanguageEntry) languages.get(lc);
	        	languageText.append(lc2.value.toString());
        	} else { 
	        	languageText.append("");
        	}
        }
        languageList = languageText.toString();
               
        // Taken by two separate calls, so uploaded and published can differ if the clock moves to
        // the next second between them.
        String ud = currentDate();
        String cd = currentDate();
        // sh goes into the hasmap column; the literal "none" below is the visibility and "enabled"
        // is the status.
        String sh = WebAppManager.packageHash;
        
		// Arguments follow the column order of the web_applications table.
		WebAppManager.addRecord(
        		webappId,			// web app id
        		appName,
        		description,
        		category,
        		version,
        		startPage,			//start page
        		s16,				// icon16
        		s48,				// icon48
        		s128,				// icon128
        		permissionList,    //   permissions
        		manifestVersion,   // manifest version
        		cordovaVersion,    // cordova version
        		"none",
        		ud,                // current date
        		cd,                // current date
        		sh,                // package hash
        		"enabled",
        		company,		   // company
        		prize,			   // prize
        		size,			   // size
        		languageList       //  languages        		
        		);
        
	}
	
	/**
	 * Works only after installWebApp in the same process, since it reuses the static rootPath and
	 * webappId; before that, webappId is null and the path contains the text null.
	 */
	public static void loadManifest() throws IOException, XmlPullParserException {
		
		WebAppManager.parseManifest(
			rootPath + "/" + ".JoikuShare" + "/" + "www" + "/" + "webapps" + "/" + webappId + "/" + "webappmanifest.xml");
	}
	
	
	/**
	 * Reloads the cache from the store; with no store the cache is left untouched.
	 */
	private void refreshRecords() {
		
		if (registry != null) {
			records = registry.getAll();
		}
		
	}
	
	private static String generateUuid() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Local time as two-digit month and day, four-digit year and 24-hour hours, minutes and
	 * seconds, using a new formatter on each call.
	 */
	private static String currentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");   

		return sdf.format(new java.util.Date());   
	}
	
	/**
	 * With no store the cache ends as an empty Vector rather than null; with a store it matches
	 * getAll.
	 */
	public void resetRecords() {
		records = new Vector();
		refreshRecords();
	}

	
	/**
	 * Needs a store to be set, else registry is null and this throws NullPointerException. An
	 * index with no record removes nothing.
	 */
	public void removeRecord(int index) {
		WebAppRecord wr = registry.get(index);
		if (wr != null) registry.remove(wr);
		// The cache is reloaded even when nothing was removed.
		records = registry.getAll();
	}

	
	/**
	 * stat 1 means enabled; any other value means disabled. The record is rebuilt with the new
	 * status and written back under its id; an index with no record changes nothing.
	 */
	public void setEnabled(int index, int stat) {

		WebAppRecord t = registry.get(index);
		if (t == null) return;
        String enabled = (stat == 1) ? "enabled" : "disabled";
        
		// Records have no public setters, so the status is changed by copying every field into a
		// new record that keeps the same id.
		WebAppRecord wa = new WebAppRecord(
			t.getId(),
			t.getDirectory(),
			t.getName(),
			t.getDescription(),
			t.getCategory(),
			t.getVersion(),
			t.getStartPage(),
			t.getIcon16(),
		    t.getIcon48(),
		    t.getIcon128(),
		    t.getPermissions(),
		    t.getManifestVersion(),
		    t.getCordovaVersion(),
		    t.getVisibility(),
		    t.getUploaded(),
	        t.getPublished(),
	        t.getHasmap(),
	        enabled,
	        t.getCompany(),
	        t.getPrize(),
	        t.getSize(),
	        t.getLanguages()	        		
		);
		
		registry.update(wa);
		records = registry.getAll();
	}

	
	/**
	 * The field is static, so the store set here is also the one the static install flow uses in
	 * addRecord.
	 */
	public void setStore(WebAppStore store) {
		registry = store;
	}

	
	/**
	 * Returns the cached Vector itself; it is null before any store change, refresh or reset.
	 */
	public Vector getRecords() {
		return records;
	}

}
