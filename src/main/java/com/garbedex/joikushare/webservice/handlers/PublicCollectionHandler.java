package com.garbedex.joikushare.webservice.handlers;

import java.io.UnsupportedEncodingException;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicCollectionHandler extends a.b.a.b_2 {
  private ProviderRegistry store = null;

  public PublicCollectionHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void a(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
    String format = request.b("format");
    String c = request.b("count");

    ShareScope scope = null;
    a.b.a.g session = request.a(false);
    if (session != null) {
      scope = (ShareScope) session.a("user");
    } else {
      scope = new ShareScope("public");
    }

    Provider p = store.getProvider("public");
    FileEntry root = p.getEntry("/", (String) null, scope);

    if (root == null || !root.isDirectory()) {
      response.c(404);
      return;
    }

    EntryList entries = null;
    if (c != null) {
      entries = root.firstChildren(Integer.parseInt(c));
    } else {
      entries = root.listChildren();
    }
    // clients are told not to cache the collection
    response.c(200);
    response.a("Cache-Control", "no-cache");
    response.a("Expires", "-1");
    if (format != null && format.equals("xml")) {
      response.a("text/xml"); //$NON-NLS-1$
      response.d().print(entries.toXml());
    } else {
      response.a("application/json"); //$NON-NLS-1$
      response.d().print(entries.toJson());
    }
  }
}
