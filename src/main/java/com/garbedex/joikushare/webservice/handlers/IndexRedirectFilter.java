package com.garbedex.joikushare.webservice.handlers;

import b.b.a.e.ak;

/**
 * Redirects the root path to the web client.
 * 
 */
public class IndexRedirectFilter extends b.b.a.e.a.a_2 {
	public IndexRedirectFilter() {
	}

	@Override
	public void a(String target, ak baseRequest,
			a.b.a.c request, a.b.a.e response)
			{
		String path = baseRequest.n(); //$NON-NLS-1$
		if (!baseRequest.S() && (path.equals("/") || path.equals("/index.html"))) { //$NON-NLS-1$ //$NON-NLS-2$
			response.d("./webclient/");
			baseRequest.c(true);
		}
	}
}
