package com.garbedex.joikushare.webservice.handlers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.MultiPartInputStream;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

/**
 * POST either stores the uploaded "files" parts under the target folder, or creates that folder
 * when no file parts arrived. A session with a non-anonymous "user" scope is required.
 */
public class FileUploadHandler extends javax.servlet.http.HttpServlet {
  private ProviderRegistry store = null;

  public FileUploadHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
      throws IOException, javax.servlet.ServletException {
    ShareScope scope = null;
    javax.servlet.http.HttpSession session = request.getSession(false);
    if (session != null) {
      scope = (ShareScope) session.getAttribute("user");
    }
    if (scope == null || scope.isAnonymous()) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    String format = request.getParameter("format");
    String path = request.getPathInfo();
    String overwrite = request.getParameter("overwrite");
    String parentId = request.getParameter("parent_id");
    String share = request.getParameter("share");

    String pid = ProviderRegistry.providerNameForPath(path);
    Provider p = store.getProvider(pid);
    if (p == null) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    // Strips the leading slash and the provider name, as in the other handlers.
    path = path.substring(pid.length() + 1, path.length());
    // The folder path must end in "/" so upload names append as children: "/docs" plus "a.txt"
    // gives "/docs/a.txt".
    if (!path.endsWith("/")) {
      path = path + "/";
    }

    // the multipart filter keeps the parts of the request; the "files" parts carry the uploads
    ArrayList uploads = new ArrayList();
    ArrayList<String> fileNames = new ArrayList<String>();
    MultiPartInputStream parts = (MultiPartInputStream) request
        .getAttribute("org.eclipse.jetty.servlet.MultiPartFile.multiPartInputStream");
    if (parts != null) {
      for (Object part : parts.getParts()) {
        MultiPartInputStream.MultiPart filePart = (MultiPartInputStream.MultiPart) part;
        // Only "files" parts backed by a temp file count. Other form fields are read as request
        // parameters instead.
        if ("files".equals(filePart.getName()) && filePart.getFile() != null) { //$NON-NLS-1$
          uploads.add(filePart.getFile());
          fileNames.add(filePart.getContentDispositionFilename());
        }
      }
    }
    String[] names = fileNames.toArray(new String[0]);

    EntryList candidates = new EntryList();
    // Both lists grow together, so this branch runs whenever at least one file part arrived.
    // Otherwise the request creates a folder at path.
    if (uploads.size() > 0 && uploads.size() == names.length) {
      for (int i = 0; i < uploads.size(); i++) {
        // Names with a ".." segment are skipped, whichever separator they use. "a\..\b" is
        // skipped, while "a..b" is kept.
        if (hasParentSegment(names[i])) {
          continue;
        }
        File f = (File) uploads.get(i);
        HashMap param = new HashMap();
        param.put("uri", android.net.Uri.fromFile(f));
        param.put("move", true);
        if (overwrite != null) {
          param.put("overwrite", overwrite);
        }
        if (parentId != null) {
          param.put("parent_id", parentId);
        }
        if (share != null) {
          param.put("share", share);
        }

        Response provResponse = p.createEntry(path + names[i], null, param,
            scope);
        // A failed or missing provider response skips only that file. The remaining uploads are
        // still stored.
        if (provResponse == null || !provResponse.isOk()) {
          continue;
        }
        candidates.add(provResponse.getEntry());
      }
    } else {
      HashMap param = new HashMap();
      param.put("folder", true);

      if (overwrite != null) {
        param.put("overwrite", overwrite);
      }
      if (parentId != null) {
        param.put("parent_id", parentId);
      }
      if (share != null) {
        param.put("share", share);
      }
      // Folder creation sends only the folder flag and the optional parameters, with no uri.
      Response provResponse = p.createEntry(path, null, param, scope);
      if (provResponse == null || !provResponse.isOk()) {
      } else {
        candidates.add(provResponse.getEntry());
      }

    }
    // 400 covers every upload being skipped or failing, as well as a failed folder creation.
    if (candidates.size() > 0) {
      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("Cache-Control", "no-cache");
      response.setHeader("Expires", "-1");

      if (format != null && format.equals("xml")) {
        response.setContentType("text/xml"); //$NON-NLS-1$
        response.getWriter().print(candidates.toXml());
      } else {
        response.setContentType("application/json"); //$NON-NLS-1$
        response.getWriter().print(candidates.toJson());
      }
    } else {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

  }

  // true if the name refers to a parent folder in any of its segments
  private static boolean hasParentSegment(String name) {
    if (name == null) {
      return false;
    }
    String[] parts = name.replace('\\', '/').split("/");
    for (int j = 0; j < parts.length; j++) {
      // Trimming makes " .. " count as a parent segment too.
      if ("..".equals(parts[j].trim())) {
        return true;
      }
    }
    return false;
  }
}
