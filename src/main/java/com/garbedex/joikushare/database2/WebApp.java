package com.garbedex.joikushare.database2;

/**
 * A read-only view of one installed web app; getDirectory() is its folder (uuid) under www/webapps/.
 */
public interface WebApp {
	int getId();
	String getDirectory();
	String getName();
	String getDescription();
	String getCategory();
	String getVersion();
	String getStartPage();
	String getIcon16();
	String getIcon128();
	/**
	 * Permissions and languages come as single strings here, unlike the lists in ManifestEntry.
	 */
	String getPermissions();
	String getCordovaVersion();
	String getVisibility();
	String getUploaded();
	String getPublished();
	String getStatus();
	String getCompany();
	String getSize();
	String getLanguages();
}
