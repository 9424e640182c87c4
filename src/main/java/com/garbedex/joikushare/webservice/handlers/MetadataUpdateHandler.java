package com.garbedex.joikushare.webservice.handlers;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

public class MetadataUpdateHandler extends a.b.a.b_2 {
  private ProviderRegistry store = null;

  public MetadataUpdateHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void a(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
    // GET is handled like POST
    b(request, response);
  }

  @Override
  protected void b(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
    ShareScope scope = null;
    a.b.a.g session = request.a(false);
    if (session != null) {
      scope = (ShareScope) session.a("user");
    }
    if (scope == null || scope.isAnonymous()) {
      response.c(401);
      return;
    }
    String format = request.b("format");
    String id = request.b("id");
    String name = request.b("name");
    String share = request.b("share");
    String path = request.n();

    String pid = ProviderRegistry.providerNameForPath(path);
    Provider p = store.getProvider(pid);
    if (p == null) {
      response.c(404);
      return;
    }
    path = path.substring(pid.length() + 1, path.length());
    HashMap param = new HashMap();

    if (name != null) {
      param.put("name", name);
    }
    if (share != null) {
      param.put("share", share);
    }

    Response provResponse = p.moveEntry(path, id, param, scope);
    if (provResponse == null || !provResponse.isOk()) {
      if (provResponse != null) {
        response.c(provResponse.getStatus());
        return;
      }
      response.c(404);
      return;
    }
    response.c(200);
    response.a("Cache-Control", "no-cache");
    response.a("Expires", "-1");
    if (format != null && format.equals("xml")) {
      response.a("text/xml"); //$NON-NLS-1$
      response.d().print(provResponse.getEntry().toXml());
    } else {
      response.a("application/json"); //$NON-NLS-1$
      response.d().print(provResponse.getEntry().toJson());
    }

  }
}
