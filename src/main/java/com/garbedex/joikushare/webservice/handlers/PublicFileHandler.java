package com.garbedex.joikushare.webservice.handlers;

import java.io.InputStream;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicFileHandler extends a.b.a.b_2 {
  private ProviderRegistry store = null;

  public PublicFileHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void a(a.b.a.c request, a.b.a.e response) {
    try {
      String path = request.n();
      // anonymous access
      ShareScope scope = null;
      a.b.a.g session = request.a(false);
      if (session != null) {
        scope = (ShareScope) session.a("user");
      } else {
        scope = new ShareScope("public");
      }

      String forceDownload = request.b("forcedownload");

      Provider p = store.getProvider("public");
      FileEntry targetFile = p.getEntry(path, (String) null, scope);
      if (targetFile == null || targetFile.isDirectory()) {
        response.c(404);
        return;
      }
      // check if we can send a not-modified response
      String inm = request.f("If-Modified-Since");
      if (inm != null) {
        Date d = null;
        try {
          d = DateUtils.parseDate(inm);
        } catch (DateParseException e) {
          d = null;
        }
        if (d != null) {
          if (d.getTime() == targetFile.getModified()) {
            response.c(304);
            return;
          }
        }
      }
      InputStream input = p.openStream(targetFile);
      a.b.t output = null;
      output = response.c();

      if (input != null) {
        if (forceDownload != null) {
          response.a("file");
          response.a("Content-Disposition",
              "attachment; filename=" + targetFile.getName());
          response.a("Content-Transfer-Encoding", "binary");
        } else {
          response.a(targetFile.getMimeType());
        }
        response.c(200);
        response.a("Cache-Control", "public");
        response.a((int) targetFile.getSize());
        response.a("Last-Modified", DateUtils.formatDate(new Date(targetFile
            .getModified())));
        try {
          b.b.a.h.i.a(input, output);
        } finally {
          output.close();
          input.close();
        }
      } else {
        response.c(404);
        return;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // rethrows checked I/O errors that the overridden method does not declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
