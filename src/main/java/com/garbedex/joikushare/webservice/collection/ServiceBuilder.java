/*
 * Builds the service tiles a session scope may see, for CollectionHandler to serialize. A public
 * scope gets null; an admin or private scope gets four fixed entries whose enabled state comes
 * from the shared FeatureFlags instance; a private scope gets one more entry after those; any
 * other scope gets an empty list.
 */
package com.garbedex.joikushare.webservice.collection;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.features.FeatureFlags;

public class ServiceBuilder {
	public ServiceBuilder() {
	}
	
	public ServiceList buildCollection(final ShareScope share) {
		if (share.isPublic()) {
			return null;
		}
		
		final ServiceList serviceList = new ServiceList();
		
		final FeatureFlags features = FeatureFlags.getInstance();
		
		// feature bits: 1 photos, 2 music, 4 videos, 8 files
		if (share.isAdmin() || share.isPrivate()) {
    		ServiceEntry srv = new ServiceEntry("Photos", 0, "/JoikuShare/photos.html", "/iconpack/photos.png");
    		// Disabled entries stay in the list; the serializers mark them blocked instead of
    		// leaving them out.
    		srv.setEnabled(features.isFeatureEnabled(1));
    		serviceList.add(srv);
    		
    		srv = new ServiceEntry("Music", 0, "/JoikuShare/music.html", "/iconpack/webapp.png");
    		srv.setEnabled(features.isFeatureEnabled(2));
    		serviceList.add(srv);

    		srv = new ServiceEntry("Videos", 0, "/JoikuShare/videos.html", "/iconpack/videos.png");
    		srv.setEnabled(features.isFeatureEnabled(4));
    		serviceList.add(srv);

    		srv = new ServiceEntry("Files", 0, "/JoikuShare/files.html", "/iconpack/files.png");
    		srv.setEnabled(features.isFeatureEnabled(8));
    		serviceList.add(srv);
		}
		
		if (share.isPrivate()) {
    		// No setEnabled call is made here, so this entry keeps the state ServiceEntry starts
    		// with; it reuses the files page and icon.
    		serviceList.add(new ServiceEntry("Google_1", 0, "/JoikuShare/files.html", "/iconpack/files.png"));
		}
		
		return serviceList;		
	}
	
	@Override
	protected void finalize() {
	}
}
