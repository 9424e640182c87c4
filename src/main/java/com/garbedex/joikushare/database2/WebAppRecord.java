/*
 * Holds one installed web app's fields as strings plus an int id. The fields are filled once
 * through either constructor and read through getters. Every setter is private, so a record cannot
 * change after it is built, and WebAppManager changes a status by building a new record. The
 * constructor that takes an id is for rows that already have one, and the other leaves id at 0.
 */
package com.garbedex.joikushare.database2;

public class WebAppRecord implements WebApp {
    
	/**
	 * Stays 0 when the record is made with the constructor that takes no id.
	 */
	private int id;	
	private String directory;
	private String name;
	private String description;
    private String category;
    private String version;
    
    private String startPage;
    /**
     * icon16, icon48 and icon128 hold the first, second and third icon values from the manifest by
     * position, or "" when there are fewer.
     */
    private String icon16;
    private String icon48;
    private String icon128;
    /**
     * Comma-joined permission values such as "camera,gps"; languages uses the same form.
     */
    private String permissions;
    private String manifestVersion;
    private String cordovaVersion;
    /**
     * WebAppManager sets this to "none" for new installs.
     */
    private String visibility;
    /**
     * uploaded and published hold MM/dd/yyyy HH:mm:ss text when written by WebAppManager.
     */
    private String uploaded;
    private String published;
    /**
     * Holds the package hash text copied from WebAppManager.packageHash.
     */
    private String hasmap;
    /**
     * WebAppManager writes either "enabled" or "disabled" here.
     */
    private String status;
    private String company;
    private String prize;
    private String size;
    private String languages;
    
    /**
     * Keeps a known id, as setEnabled does when it rebuilds a record with a new status.
     */
    public WebAppRecord(int id, 
    					String directory,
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
    					String languages) {
			
		// Values are stored exactly as given; nulls are accepted and nothing is trimmed or
		// checked.
		this.setId(id);
		this.setDirectory(directory);
		this.setName(name);
		this.setDescription(description);
		this.setCategory(category);
		this.setVersion(version);
		this.setStartPage(startPage);
		this.setIcon16(icon16);
		this.setIcon48(icon48);
		this.setIcon128(icon128);
		this.setPermissions(permissions);
		this.setManifestVersion(manifestVersion);
		this.setCordovaVersion(cordovaVersion);
		this.setVisibility(visibility);
		this.setUploaded(uploaded);
		this.setPublished(published);
		this.setHasmap(hasmap);
		this.setStatus(status);
		this.setCompany(company);
		this.setPrize(prize);
		this.setSize(size);
		this.setLanguages(languages);
    }
	

    /**
     * Used for new records built from a manifest, as addRecord does; the parameters follow the
     * same order as the other constructor, without the id.
     */
    public WebAppRecord(String directory,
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
    					String languages) {
			
		this.setDirectory(directory);
		this.setName(name);
		this.setDescription(description);
		this.setCategory(category);
		this.setVersion(version);
		this.setStartPage(startPage);
		this.setIcon16(icon16);
		this.setIcon48(icon48);
		this.setIcon128(icon128);
		this.setPermissions(permissions);
		this.setManifestVersion(manifestVersion);
		this.setCordovaVersion(cordovaVersion);
		this.setVisibility(visibility);
		this.setUploaded(uploaded);
		this.setPublished(published);
		this.setHasmap(hasmap);
		this.setStatus(status);
		this.setCompany(company);
		this.setPrize(prize);
		this.setSize(size);
		this.setLanguages(languages);
    }
    

    /**
     * The setters are private and only the constructors call them.
     */
    private void setId(int value) {
		
		this.id = value;
	}
    
    private void setDirectory(String value) {
		
		this.directory = value;
	}
    
    
    private void setName(String value) {
		
		this.name = value;
	}
    
    private void setDescription(String value) {
		
		this.description = value;
	}
    
    private void setCategory(String value) {
		
		this.category = value;
	}
   
    private void setStartPage(String value) {
		
		this.startPage = value;
	}
    
    private void setPermissions(String value) {
		
		this.permissions = value;
	}
    
    private void setUploaded(String value) {
		
		this.uploaded = value;
	}
    
    private void setIcon48(String value) {
		
		this.icon48 = value;
	}
    
    private void setIcon128(String value) {
		
		this.icon128 = value;
	}
    
    private void setIcon16(String value) {
		
		this.icon16 = value;
	}
    
    private void setManifestVersion(String value) {
		
		this.manifestVersion = value;
	}
    
    private void setCordovaVersion(String value) {
		
		this.cordovaVersion = value;
	}
    
    private void setVisibility(String value) {
		
		this.visibility = value;
	}
    
    private void setPublished(String value) {
		
		this.published = value;
	}
    
    private void setVersion(String value) {
		
		this.version = value;
	}
    
    private void setHasmap(String value) {
		
		this.hasmap = value;
	}
    
    private void setStatus(String value) {
		
		this.status = value;
	}
    
    private void setCompany(String value) {
		
		this.company = value;
	}
    
    private void setPrize(String value) {
		
		this.prize = value;
	}
    
    private void setSize(String value) {
		
		this.size = value;
	}
    
    private void setLanguages(String value) {
		
		this.languages = value;
	}

	/**
	 * The getters return the stored values unchanged, so a null passed in comes back as null.
	 */
	@Override
	public int getId() {
		return this.id;
	}
	
	@Override
	public String getDirectory() {
		return this.directory;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	@Override
	public String getStartPage() {
		return this.startPage;
	}

	@Override
	public String getIcon16() {
		return this.icon16;
	}

	@Override
	public String getIcon128() {
		return this.icon128;
	}

	@Override
	public String getPermissions() {
		return this.permissions;
	}

	@Override
	public String getCordovaVersion() {
		return this.cordovaVersion;
	}

	@Override
	public String getVisibility() {
		return this.visibility;
	}

	@Override
	public String getUploaded() {
		return this.uploaded;
	}

	@Override
	public String getPublished() {
		return this.published;
	}
	
	@Override
	public String getStatus() {
		return this.status;
	}

	@Override
	public String getCompany() {
		return this.company;
	}

	@Override
	public String getSize() {
		return this.size;
	}
	
	@Override
	public String getLanguages() {
		return this.languages;
	}
	
	public String getManifestVersion() {
		return this.manifestVersion;
	}
	
	public String getIcon48() {
		return this.icon48;
	}
	
	public String getHasmap() {
		return this.hasmap;
	}

	public String getPrize() {
		return this.prize;
	}

}
