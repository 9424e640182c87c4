/*
 * Streams one file from the provider named "public", including to callers with no session, who get
 * a new "public" scope. Directories and missing files give 404, and a parseable If-Modified-Since
 * header not older than the file yields 304. Otherwise the file is copied with its length, a
 * public cache header and Last-Modified. It is sent either under its own MIME type or as an
 * attachment when forcedownload is present, and any throwable is rethrown unwrapped through
 * rethrow.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.InputStream;
import java.util.Date;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicFileHandler extends javax.servlet.http.HttpServlet {
  private ProviderRegistry store = null;

  public PublicFileHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
    try {
      // The whole path info is the path inside the public provider; unlike the filesys handlers,
      // no provider name is cut from it.
      String path = request.getPathInfo();
      // anonymous access
      ShareScope scope = null;
      javax.servlet.http.HttpSession session = request.getSession(false);
      if (session != null) {
        scope = (ShareScope) session.getAttribute("user");
      } else {
        scope = new ShareScope("public");
      }

      // Any value, even an empty one, turns on download mode; only leaving the parameter out keeps
      // inline display.
      String forceDownload = request.getParameter("forcedownload");

      Provider p = store.getProvider("public");
      FileEntry targetFile = p.getEntry(path, null, scope);
      if (targetFile == null || targetFile.isDirectory()) {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      // check if we can send a not-modified response
      String ifModifiedSince = request.getHeader("If-Modified-Since");
      if (ifModifiedSince != null) {
        Date d = null;
        try {
          d = DateUtils.parseDate(ifModifiedSince);
        } catch (DateParseException e) {
          d = null;
        }
        if (d != null) {
          // HTTP dates carry whole seconds
          if (targetFile.getModified() / 1000 <= d.getTime() / 1000) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
          }
        }
      }
      InputStream input = p.openStream(targetFile);
      javax.servlet.ServletOutputStream output = null;
      output = response.getOutputStream();

      if (input != null) {
        if (forceDownload != null) {
          // Sets the attachment headers instead of the file's MIME type; the filename is the entry
          // name as it stands.
          response.setContentType("file");
          response.setHeader("Content-Disposition",
              "attachment; filename=" + targetFile.getName());
          response.setHeader("Content-Transfer-Encoding", "binary");
        } else {
          response.setContentType(targetFile.getMimeType());
        }
        response.setStatus(HttpServletResponse.SC_OK);
        // Marked public, unlike the thumbnails handler's private header, so shared caches may keep
        // the response.
        response.setHeader("Cache-Control", "public");
        response.setContentLength((int) targetFile.getSize());
        // This is the same timestamp the If-Modified-Since check compares against, so a client
        // that echoes the value back gets 304 next time.
        response.setHeader("Last-Modified", DateUtils.formatDate(new Date(targetFile
            .getModified())));
        try {
          org.eclipse.jetty.util.IO.copy(input, output);
        } finally {
          // Closing both streams in finally releases them even when the copy fails.
          input.close();
          output.close();
        }
      } else {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
    } catch (Throwable thrown) {
      // rethrow always throws; the throw statement is here only to satisfy the compiler.
      throw rethrow(thrown);
    }
  }

  // rethrows checked I/O errors that the overridden method does not declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // After erasure the cast is unchecked, so checked exceptions leave doGet unwrapped.
    throw (T) thrown;
  }
}
