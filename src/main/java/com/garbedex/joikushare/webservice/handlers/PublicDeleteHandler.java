package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicDeleteHandler extends a.b.a.b_2 {
  private ProviderRegistry store = null;

  public PublicDeleteHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void a(a.b.a.c request, a.b.a.e response) {
    // GET is handled like POST
    b(request, response);
  }

  @Override
  protected void b(a.b.a.c request, a.b.a.e response) {
    ShareScope scope = null;
    a.b.a.g session = request.a(false);
    if (session != null) {
      scope = (ShareScope) session.a("user");
    }
    if (scope == null || !scope.isAdmin()) {
      response.c(401);
      return;
    }
    String id = request.b("id");
    String path = request.n();

    Provider p = store.getProvider("public");
    boolean b = p.deleteEntry(request.n(), request.b("id"), scope);
    if (b) {
      response.c(200);
      response.a("Cache-Control", "no-cache");
      response.a("Expires", "-1");
    } else {
      response.c(404);
      
    }

  }
}
