package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Lists provider entries filtered by optional query parameters, in JSON or in XML when format=xml.
 */
public class SearchHandler extends a.b.a.b_2 {

  private ProviderRegistry library = null;
  
  public SearchHandler(ProviderRegistry library) {
      this.library = library;
    }

  @Override
  protected void a(a.b.a.c request, a.b.a.e response)
    throws UnsupportedEncodingException
  {
    ShareScope scope = null;
    a.b.a.g session = request.a(false);
    if (session != null) {
      scope = (ShareScope)session.a("user");
    }
    // Restricted scopes, and requests without a session scope, are rejected before any lookup.
    if ((scope == null) || (scope.isRestricted()))
    {
      response.c(401);
      return;
    }
    
    String format = request.b("format");
    String path = request.n();

    String query = request.b("query");
    String subdirs = request.b("subdirs");
    String mimetype = request.b("mimetype");
    String album = request.b("album");
    String artist = request.b("artist");
    String distinct = request.b("distinct");
    String share = request.b("share");
    
    String providerName = ProviderRegistry.providerNameForPath(path);
    Provider provider = this.library.getProvider(providerName);
    String subpath;
    if (provider == null) {
      response.c(404);
      return;
    }
    // The path after "<provider>/" is the folder to search. For example, "music/rock" gives
    // "rock". A path shorter than the name plus one character throws.
    subpath = path.substring(providerName.length() + 1, path.length());
    

    
    // Only parameters the client actually sent go into the map, so an absent key means unfiltered.
    // Values are passed as raw strings, and the provider gives them meaning.
    HashMap params = new HashMap();
    if(query != null) {
    	params.put("query", query);
    }
    if(subdirs != null) {
    	params.put("subdirs", subdirs);
    }
    if(mimetype != null) {
    	params.put("mimetype", mimetype);
    }
    if(album != null) {
    	params.put("album", album);
    }
    if(artist != null) {
    	params.put("artist", artist);
    }
    if(distinct != null) {
    	params.put("distinct", distinct);
    }
    if(share != null) {
    	params.put("share", share);
    }
    // A null list means the provider could not resolve the subpath, answered as 404. An empty list
    // is still a 200.
    EntryList entries = provider.listEntries(subpath, params, scope);
    if (entries != null) {
      response.c(200);
      response.a("Cache-Control", "no-cache");
      response.a("Expires", "-1");
      if ((format != null) && (format.equals("xml")))
      {
        response.a("text/xml");
        response.d().print(entries.toXml());
      } else {
        response.a("application/json");
        response.d().print(entries.toJson());
      }
    }
    else
    {
      response.c(404);
    }
  }
}
