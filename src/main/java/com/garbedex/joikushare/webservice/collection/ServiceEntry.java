package com.garbedex.joikushare.webservice.collection;

/**
 * One service in the collection: its name, item count, page and icon. Enabled unless set
 * otherwise; a disabled entry is listed as blocked.
 */
public class ServiceEntry {
	private String name = null;
	private int count = 0;
	private String url = null;
	private String thumb = null;
	private boolean enabled = true;

	/**
	 * Values are stored as given; the count is not checked, so zero or negative counts stay.
	 */
	public ServiceEntry(final String name, final int count, final String url, final String thumb) {
		this.name = name;
		this.count = count;
		this.url = url;
		this.thumb = thumb;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb() {
		return thumb;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
