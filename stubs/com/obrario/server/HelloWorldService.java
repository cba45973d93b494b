package com.obrario.server;

import backend.BackendStandIn;

/**
 * Part of the backend stand-in (stubs/backend/BackendStandIn.java): the service behind
 * MyRequestFactory.HelloWorldRequest.
 */
public class HelloWorldService {
	/** Greets the account whose SACSID cookie came with the call. */
	public static String getMessage() {
		return "Hello, " + BackendStandIn.user + "!";
	}
}
