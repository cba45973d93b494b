package com.Belsaren.reddionic;

import com.google.web.bindery.requestfactory.shared.RequestTransport;

import java.net.URI;

/**
 * Sends RequestFactory payloads to the backend with the auth cookie.
 */
public class AndroidRequestTransport implements RequestTransport {
	private final URI uri;
	private final String cookie;

	public AndroidRequestTransport(URI uri, String cookie) {
		this.uri = uri;
		this.cookie = cookie;
	}

	public void send(String payload, TransportReceiver receiver) {
	}
}
