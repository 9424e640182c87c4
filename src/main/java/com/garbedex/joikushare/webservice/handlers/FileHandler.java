/*
 * An HTTP servlet that serves one provider's file or folder. doGet finds the caller's scope, picks
 * the provider from the path's first segment, then either lists a folder through sendListing or
 * streams the file, answering 304 for unchanged copies and 206 or 416 for a single byte range.
 * Every error, checked or not, leaves through rethrow.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

/**
 * Serves a file's content from a provider, whole or one byte range, or a folder's listing in
 * JSON, or in XML when format=xml. The scope comes from the session, or from the address the
 * user logged in from when the request carries no session (media players).
 */
public class FileHandler extends javax.servlet.http.HttpServlet {
	private ProviderRegistry store = null;
	private AuthManager authService = null;

	public FileHandler(ProviderRegistry store, AuthManager authService) {
		super();
		this.store = store;
		this.authService = authService;
	}

	@Override
	protected void doGet(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		try {
			ShareScope scope = null;
			// false, so a request without a session does not create one.
			javax.servlet.http.HttpSession session = request.getSession(false);
			if (session != null) {
				scope = (ShareScope) session.getAttribute("user");
			}
			if (scope == null) {
				// Fallback for clients without a session cookie: the scope that logged in from
				// this address.
				scope = authService.getScope(request.getRemoteAddr());
			}
			// Public and unknown callers get 401 before any provider is touched.
			if (scope == null || scope.isAnonymous()) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			String id = request.getParameter("id");
			String path = request.getPathInfo();
			String pid = path == null ? null : ProviderRegistry.providerNameForPath(path);
			Provider p = pid == null ? null : store.getProvider(pid);
			if (p == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// Drops the slash and provider name; with a six-character pid, "/photos/a.jpg" becomes
			// "/a.jpg". Math.min keeps the index in range when the path is only the name.
			path = path.substring(Math.min(pid.length() + 1, path.length()), path.length());
			// a folder path lists through the provider, which gives a friend the folder's shared entries
			if (path.endsWith("/")) {
				sendListing(request, response, p, path, scope);
				return;
			}
			FileEntry targetFile = p.getEntry(path, id, scope);
			if (targetFile == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			if (targetFile.isDirectory()) {
				sendListing(request, response, p, path, scope);
				return;
			}
			// not modified since the client's copy (HTTP dates carry whole seconds)
			String ifModifiedSince = request.getHeader("If-Modified-Since");
			if (ifModifiedSince != null) {
				Date d = null;
				try {
					d = DateUtils.parseDate(ifModifiedSince);
				} catch (DateParseException e) {
					d = null;
				}
				// Compared in whole seconds: modified 10500 ms against a header of 10000 ms gives
				// 10 <= 10, so 304.
				if (d != null && targetFile.getModified() / 1000 <= d.getTime() / 1000) {
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}
			}
			long size = targetFile.getSize();
			long first = 0;
			long last = size - 1;
			String range = request.getHeader("Range");
			// Only one range is honoured; a list with a comma falls through and the whole file is
			// sent with 200.
			if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
				String spec = range.substring(6).trim();
				int dash = spec.indexOf('-');
				try {
					if (dash == 0) {
						// Suffix form: "-500" on a 2000-byte file gives first 1500, last 1999.
						first = Math.max(0, size - Long.parseLong(spec.substring(1)));
					} else if (dash > 0) {
						// "100-" keeps last at size - 1; "100-199" caps last at 199, and an end
						// past the file is clamped to size - 1.
						first = Long.parseLong(spec.substring(0, dash));
						if (dash < spec.length() - 1) {
							last = Math.min(last, Long.parseLong(spec.substring(dash + 1)));
						}
					}
				} catch (NumberFormatException e) {
					// Unparsable numbers make first exceed last, which yields 416.
					first = size;
				}
				// Also catches a start past the end and any range on an empty file, where last is
				// -1.
				if (first > last) {
					response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
					response.setHeader("Content-Range", "bytes */" + size);
					return;
				}
			}
			InputStream input = p.openStream(targetFile);
			if (input == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			if (request.getParameter("forcedownload") != null) {
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition",
						"attachment; filename=" + targetFile.getName());
				response.setHeader("Content-Transfer-Encoding", "binary");
			} else {
				response.setContentType(targetFile.getMimeType());
			}
			// 206 only when the range narrows the file; a range covering all of it gets 200.
			if (range != null && (first > 0 || last < size - 1)) {
				response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				response.setHeader("Content-Range", "bytes " + first + "-" + last + "/" + size);
			} else {
				response.setStatus(HttpServletResponse.SC_OK);
			}
			response.setHeader("Accept-Ranges", "bytes");
			response.setHeader("Cache-Control", "private");
			// Counts the inclusive range, so the whole file gives size bytes.
			response.setHeader("Content-Length", Long.toString(last - first + 1));
			response.setHeader("Last-Modified", DateUtils.formatDate(new Date(targetFile
					.getModified())));
			javax.servlet.ServletOutputStream output = response.getOutputStream();
			try {
				long skipped = 0;
				// skip may skip fewer bytes than asked, so it loops until first is reached or
				// nothing more is skipped.
				while (skipped < first) {
					long n = input.skip(first - skipped);
					if (n <= 0) {
						break;
					}
					skipped += n;
				}
				// Copies exactly the range length, not to the end of the stream.
				org.eclipse.jetty.util.IO.copy(input, output, last - first + 1);
			} finally {
				input.close();
				output.close();
			}
		} catch (Throwable thrown) {
			// Rethrown unchanged, since doGet declares no checked exceptions.
			throw rethrow(thrown);
		}
	}

	private void sendListing(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response, Provider p, String path,
			ShareScope scope) throws java.io.IOException {
		HashMap params = new HashMap();
		// Only share and mimetype are passed on to the provider as listing options.
		if (request.getParameter("share") != null) {
			params.put("share", request.getParameter("share"));
		}
		if (request.getParameter("mimetype") != null) {
			params.put("mimetype", request.getParameter("mimetype"));
		}
		EntryList entries = p.listEntries(path, params, scope);
		if (entries == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String format = request.getParameter("format");
		response.setStatus(HttpServletResponse.SC_OK);
		// Listings change as files change, so they are never cached.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Expires", "-1");
		// XML only for format=xml; anything else, or no format, gives JSON.
		if (format != null && format.equals("xml")) {
			response.setContentType("text/xml");
			response.getWriter().print(entries.toXml());
		} else {
			response.setContentType("application/json");
			response.getWriter().print(entries.toJson());
		}
	}

	// rethrows checked I/O errors that the overridden method does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
