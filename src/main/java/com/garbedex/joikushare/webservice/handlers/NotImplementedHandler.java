package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.access.ShareScope;

/**
 * Answers every request with 501.
 */
public class NotImplementedHandler extends a.b.a.b_2 {
	
	public NotImplementedHandler() {
		super();
	}

	@Override
    protected void a(a.b.a.c request, a.b.a.e response) {
		// The scope is looked up but not used.
		ShareScope share = null;

		final a.b.a.g session = request.a(false);
		if (session != null) {
			share = (ShareScope)session.a("user");
		} else {
			share = new ShareScope("public");
		}
		
    	response.c(501);
	}
}
