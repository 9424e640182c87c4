package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import java.io.UnsupportedEncodingException;

/**
 * Deletes one entry from a provider. The request path holds the provider name followed by a
 * subpath.
 */
public class ItemActionHandler extends a.b.a.b_2 {

	private ProviderRegistry library = null;
	
    public ItemActionHandler(ProviderRegistry library) {
    	this.library = library;
	}
	
	@Override
	protected void a(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
		b(request, response);
	}

	@Override
	protected void b(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
	    ShareScope scope = null;
	    a.b.a.g session = request.a(false);
	    if (session != null) {
	      scope = (ShareScope)session.a("user");
	    }
	    // Deleting needs full access, a stricter check than the read handlers, which only reject
	    // restricted scopes.
	    if ((scope == null) || (!scope.hasFullAccess()))
	    {
	      response.c(401);
	      return;
	    }
	    String id = request.b("id");
	    String path = request.n();
	    String providerName = ProviderRegistry.providerNameForPath(path);
	    Provider provider = this.library.getProvider(providerName);
	    if (provider == null) {
	      response.c(404);
	      return;
	    }
	    // The slice skips providerName and the one separator after it. For example, with path
	    // "music/a/b" and provider "music", the subpath is "a/b". A path no longer than the name
	    // throws.
	    String subpath = path.substring(providerName.length() + 1, path.length());
	    if (provider.deleteEntry(subpath, id, scope))
	    {
	      response.c(200);
	      response.a("Cache-Control", "no-cache");
	      response.a("Expires", "-1");
	      response.d().write("");
	    }
	    else {
	      // A delete reported as failed is answered as not found.
	      response.c(404);
	    }

	}
	


}
