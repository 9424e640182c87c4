package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import java.io.UnsupportedEncodingException;

/**
 * Returns one entry by id as JSON, or as XML when format=xml.
 */
public class ItemHandler extends a.b.a.b_2 {

	private ProviderRegistry library = null;
	
	public ItemHandler(ProviderRegistry library) {
		this.library = library;
	}
	
    @Override
    protected void a(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
        ShareScope scope = null;
        a.b.a.g session = request.a(false);
        if (session != null) {
          scope = (ShareScope)session.a("user");
        }
        // Any scope that is not restricted may read, so this is weaker than the full-access rule
        // for deletes.
        if ((scope == null) || (scope.isRestricted())) {
          response.c(401);
          return;
        }

        String format = request.b("format");
        String id = request.b("id");
        String path = request.n();
        String providerName = ProviderRegistry.providerNameForPath(path);
        Provider provider = this.library.getProvider(providerName);
        if (provider == null) {
          response.c(404);
          return;
        }
        // The subpath is the path after "<provider>/". For example, "photos/x" gives "x".
        String subpath = path.substring(providerName.length() + 1, path.length());
        
        FileEntry entry = provider.getEntry(subpath, id, scope);
        if (entry != null) {
          response.c(200);
          response.a("Cache-Control", "no-cache");
          response.a("Expires", "-1");
          // Any format value other than exactly "xml", including none, gives JSON.
          if ((format != null) && (format.equals("xml")))
          {
            response.a("text/xml");
            response.d().print(entry.toXml());
          } else {
            response.a("application/json");
            response.d().print(entry.toJson());
          }
        }
        else {
          // A null entry, whether missing or not visible to this scope, is answered as 404.
          response.c(404);
        }
    }

}
