package com.garbedex.joikushare.webservice.handlers;

import java.io.InputStream;
import java.util.Date;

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
public class FileThumbnailHandler extends a.b.a.b_2 {
	private ProviderRegistry store = null;

	public FileThumbnailHandler(ProviderRegistry store) {
		super();
		this.store = store;
	}

	@Override
	protected void a(a.b.a.c request,
			a.b.a.e response) {
		try {
			ShareScope scope = null;
			a.b.a.g session = request.a(false);
			if (session != null) {
				scope = (ShareScope) session.a("user");
			}
			if (scope == null || scope.isAnonymous()) {
				response.c(401);
				return;
			}
			String variant = request.b("size");
			String id = request.b("id");
			String path = request.n();
			String pid = ProviderRegistry.providerNameForPath(path);
			Provider p = store.getProvider(pid);
			if (p == null) {
				response.c(404);
				return;
			}
			path = path.substring(pid.length() + 1, path.length());
			FileEntry targetFile = p.getEntry(path, id, scope);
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
			InputStream input = p.openStreamVariant(targetFile, variant);
			a.b.t output = null;
			output = response.c();

			if (input != null) {
				response.a(targetFile.getMimeType());
				response.c(200);
				response.a("Cache-Control", "private");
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
