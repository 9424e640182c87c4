package com.garbedex.joikushare.database2;

/**
 * Web app data as stored; every field except id is free text.
 */
public class WebAppRecord implements WebApp {
    
	private int id;	
	private String name;
	private String description;
	private String category;
    private String version;
    private String startPage;
    
    private String icon16;
    private String icon48;
    private String languages;
    private String company;
    private String prize;
    private String permissions;
    private String cordovaVersion;
    private String manifestVersion;
    private String homepage;
    private String author;
    private String size;
    private String icon128;
    private String shortName;
    private String updatedDate;
    private String categoryDetail;
    private String rating;
    
    /**
     * Used when the id is already known, for example when rebuilding a changed record.
     */
    public WebAppRecord(int id, 
    					String name,
    					String description,
    					String category,
    					String version,
    					String startPage,
    					String icon16,
    					String icon48,
    					String languages,
    					String company,
    					String prize,
    					String permissions,
    					String cordovaVersion,
    					String manifestVersion,
    					String homepage,
    					String author,
    					String size,
    					String icon128,
    					String shortName,
    					String updatedDate,
    					String categoryDetail,
    					String rating) {
			
		this.setId(id);
		this.setName(name);
		this.setDescription(description);
		this.setCategory(category);
		this.setVersion(version);
		this.setStartPage(startPage);
		this.setIcon16(icon16);
		this.setIcon48(icon48);
		this.setLanguages(languages);
		this.setCompany(company);
		this.setPrize(prize);
		this.setPermissions(permissions);
		this.setCordovaVersion(cordovaVersion);
		this.setManifestVersion(manifestVersion);
		this.setHomepage(homepage);
		this.setAuthor(author);
		this.setSize(size);
		this.setIcon128(icon128);
		this.setShortName(shortName);
		this.setUpdatedDate(updatedDate);
		this.setCategoryDetail(categoryDetail);
		this.setRating(rating);
    }
	

    /**
     * Used for new records: id is not set here, so it keeps the int default of 0.
     */
    public WebAppRecord(String name,
    					String description,
    					String category,
    					String version,
    					String startPage,
    					String icon16,
    					String icon48,
    					String languages,
    					String company,
    					String prize,
    					String permissions,
    					String cordovaVersion,
    					String manifestVersion,
    					String homepage,
    					String author,
    					String size,
    					String icon128,
    					String shortName,
    					String updatedDate,
    					String categoryDetail,
    					String rating) {
			
		this.setName(name);
		this.setDescription(description);
		this.setCategory(category);
		this.setVersion(version);
		this.setStartPage(startPage);
		this.setIcon16(icon16);
		this.setIcon48(icon48);
		this.setLanguages(languages);
		this.setCompany(company);
		this.setPrize(prize);
		this.setPermissions(permissions);
		this.setCordovaVersion(cordovaVersion);
		this.setManifestVersion(manifestVersion);
		this.setHomepage(homepage);
		this.setAuthor(author);
		this.setSize(size);
		this.setIcon128(icon128);
		this.setShortName(shortName);
		this.setUpdatedDate(updatedDate);
		this.setCategoryDetail(categoryDetail);
		this.setRating(rating);
    }
    

    private void setId(int value) {
		
		this.id = value;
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
    
    private void setVersion(String value) {
		
		this.version = value;
	}
   
    private void setIcon16(String value) {
		
		this.icon16 = value;
	}
    
    private void setPrize(String value) {
		
		this.prize = value;
	}
    
    private void setHomepage(String value) {
		
		this.homepage = value;
	}
    
    private void setLanguages(String value) {
		
		this.languages = value;
	}
    
    private void setCompany(String value) {
		
		this.company = value;
	}
    
    private void setIcon48(String value) {
		
		this.icon48 = value;
	}
    
    private void setPermissions(String value) {
		
		this.permissions = value;
	}
    
    private void setCordovaVersion(String value) {
		
		this.cordovaVersion = value;
	}
    
    private void setManifestVersion(String value) {
		
		this.manifestVersion = value;
	}
    
    private void setAuthor(String value) {
		
		this.author = value;
	}
    
    private void setStartPage(String value) {
		
		this.startPage = value;
	}
    
    private void setSize(String value) {
		
		this.size = value;
	}
    
    private void setIcon128(String value) {
		
		this.icon128 = value;
	}
    
    private void setShortName(String value) {
		
		this.shortName = value;
	}
    
    private void setUpdatedDate(String value) {
		
		this.updatedDate = value;
	}
    
    private void setCategoryDetail(String value) {
		
		this.categoryDetail = value;
	}
    
    private void setRating(String value) {
		
		this.rating = value;
	}

	@Override
	public int getId() {
		return this.id;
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
	public String getIcon48() {
		return this.icon48;
	}

	@Override
	public String getCompany() {
		return this.company;
	}

	@Override
	public String getPrize() {
		return this.prize;
	}

	@Override
	public String getCordovaVersion() {
		return this.cordovaVersion;
	}

	@Override
	public String getManifestVersion() {
		return this.manifestVersion;
	}

	@Override
	public String getHomepage() {
		return this.homepage;
	}

	@Override
	public String getAuthor() {
		return this.author;
	}
	
	@Override
	public String getIcon128() {
		return this.icon128;
	}

	@Override
	public String getShortName() {
		return this.shortName;
	}

	@Override
	public String getCategoryDetail() {
		return this.categoryDetail;
	}
	
	@Override
	public String getRating() {
		return this.rating;
	}
	
	public String getPermissions() {
		return this.permissions;
	}
	
	public String getLanguages() {
		return this.languages;
	}
	
	public String getSize() {
		return this.size;
	}

	public String getUpdatedDate() {
		return this.updatedDate;
	}

}
