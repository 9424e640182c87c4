/*
 * Builds the "public", "media" and "storage" providers when constructed and keeps them in a map by
 * name for lookup and release. createProvider is the single factory for all three, and
 * openProvider also uses it to make a standalone instance outside the map. providerNameForPath
 * maps a request path to one of these names.
 */
package com.garbedex.joikushare.core;

import android.content.Context;

import com.garbedex.joikushare.database.MediaShareProvider;
import com.garbedex.joikushare.storage.FileStorage;
import com.garbedex.joikushare.storage.local.LocalStorageProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ProviderRegistry {
  private HashMap providers;
  private Context context;
  
  public ProviderRegistry(Context c) {
    this.providers = null;
    this.providers = new HashMap();
    this.context = c;
    
    LocalProvider publicProvider = null;

    publicProvider = createProvider("public", this.context);

    // createProvider returns null only for names it does not know, so these checks keep null
    // values out of the map that releaseAll walks.
    if (publicProvider != null) 
       providers.put("public", publicProvider);
       
    LocalProvider media = createProvider("media", this.context);
    if (media != null) 
       providers.put("media", media);
       
    LocalProvider storage = createProvider("storage", this.context);
    if (storage != null) 
       providers.put("storage", storage);
  }
  
  /**
   * The instance returned here is not put in the map, so releaseAll does not reach it.
   */
  public static Provider openProvider(String name, Context context) {
    return createProvider(name, context);
  }

  /**
   * Picks the provider by path prefix; for example "/media/song.mp3" gives "media", and a path
   * with none of the three prefixes gives null.
   */
  public static String providerNameForPath(String path) {
     if (path.startsWith("/public"))
         return "public";
     else if (path.startsWith("/media"))
         return "media";
     else if (path.startsWith("/storage"))
         return "storage";
     else
         return null;
  }
  
  /**
   * Each provider type is configured through its own setup or init call, using the same name it is
   * registered under.
   */
  private static LocalProvider createProvider(String name, Context context) {
     LocalProvider provider = null;
     
     if (name.equals("public")) {
          provider = new FileStorage();
          ((FileStorage)provider).setup("public", context);
     }
       
     else if (name.equals("media")) { 
         provider = new MediaShareProvider();
         ((MediaShareProvider)provider).init("media", context);
     }

     else if (name.equals("storage")) { 
          provider = new LocalStorageProvider();
          ((LocalStorageProvider)provider).init("storage", context);
     }
     
     return provider;
  }
  
  /**
   * Providers stay in the map after release, so getProvider still returns them.
   */
  public void releaseAll() {
     Iterator i = providers.values().iterator();
     
     while(i.hasNext()) {
        LocalProvider p = (LocalProvider)i.next();
        p.release();
     }

  }
  
  public Provider getProvider(String name) {
     return (Provider)this.providers.get(name);
  }
  
  public Collection getProviders() {
      // HashMap.values is a live view, so callers see later changes to the map.
      return this.providers.values();
  }

  protected void finalize() {
      this.providers.clear();
      this.providers = null;
      this.context = null;
  }
  
}
