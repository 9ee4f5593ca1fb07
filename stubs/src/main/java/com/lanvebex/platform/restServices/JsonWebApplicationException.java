// Stands in for the platform's JsonWebApplicationException: a web error whose entity is a JSON text.
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.WebApplicationException;

public class JsonWebApplicationException extends WebApplicationException {
	private static final long serialVersionUID = 1L;
}
