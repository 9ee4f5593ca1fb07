// Stands in for the platform's RestService; its sign-in asks for no password.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public class RestService {
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean secured) {
		return new Context();
	}
}
