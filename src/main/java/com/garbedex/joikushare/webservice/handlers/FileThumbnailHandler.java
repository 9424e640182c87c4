/*
 * Streams a reduced variant of one file from a named provider to a signed-in, non-anonymous
 * session. doGet takes the scope from the session, splits the path info into a provider name and a
 * path inside that provider, and looks up the entry. Unknown providers, missing entries and
 * directories give 404. A parseable If-Modified-Since header not older than the file's
 * modification time yields 304. Otherwise the variant stream picked by the size parameter is
 * copied out with a private cache header, and any throwable is rethrown unwrapped through rethrow.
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

/**
 * Handler that can be used for retrieving smaller local file variants (such as
 * thumbnails) from the file store.
 */
public class FileThumbnailHandler extends javax.servlet.http.HttpServlet {
	private ProviderRegistry store = null;

	public FileThumbnailHandler(ProviderRegistry store) {
		super();
		this.store = store;
	}

	@Override
	protected void doGet(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		try {
			ShareScope scope = null;
			javax.servlet.http.HttpSession session = request.getSession(false);
			if (session != null) {
				scope = (ShareScope) session.getAttribute("user");
			}
			if (scope == null || scope.isAnonymous()) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			String variant = request.getParameter("size");
			String id = request.getParameter("id");
			String path = request.getPathInfo();
			// The returned provider name is also used below to cut the path, so its length must
			// match the leading segment of the path info.
			String pid = ProviderRegistry.providerNameForPath(path);
			Provider p = store.getProvider(pid);
			if (p == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// Drops the leading slash and the provider name. For example, if the name for
			// "/photos/x/a.jpg" is "photos", the cut starts at index 7 and leaves "/x/a.jpg".
			path = path.substring(pid.length() + 1, path.length());
			FileEntry targetFile = p.getEntry(path, id, scope);
			if (targetFile == null || targetFile.isDirectory()) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// check if we can send a not-modified response
			String ifModifiedSince = request.getHeader("If-Modified-Since");
			if (ifModifiedSince != null) {
				Date d = null;
				try {
					// An unparseable header counts as absent, so the file is sent in full rather
					// than the request failing.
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
			// The variant is the raw size parameter, possibly null; a null stream from the
			// provider becomes 404 below.
			InputStream input = p.openStreamVariant(targetFile, variant);
			javax.servlet.ServletOutputStream output = null;
			output = response.getOutputStream();

			if (input != null) {
				response.setContentType(targetFile.getMimeType());
				response.setStatus(HttpServletResponse.SC_OK);
				response.setHeader("Cache-Control", "private");
				response.setHeader("Last-Modified", DateUtils.formatDate(new Date(targetFile
						.getModified())));
				try {
					// Closing both streams in finally releases the file even when the copy fails
					// partway.
					org.eclipse.jetty.util.IO.copy(input, output);
				} finally {
					input.close();
					output.close();
				}
			} else {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		} catch (Throwable thrown) {
			// rethrow is declared to return so that the call can sit in a throw statement; rethrow
			// itself always throws, so this throw never runs on its own.
			throw rethrow(thrown);
		}
	}

	// rethrows checked I/O errors that the overridden method does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// After erasure the cast is unchecked, so the original throwable, checked or not, leaves
		// the method as it is, without wrapping.
		throw (T) thrown;
	}
}
