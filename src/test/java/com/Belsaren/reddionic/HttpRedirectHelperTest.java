/*
 * Runs a local JDK HttpServer on a free port and a DefaultHttpClient with automatic redirects off,
 * so 302 responses reach NoopResponseHandler and HttpRedirectHelper as sent. The test checks that
 * getRedirect rewrites the same request from a relative Location and leaves a 200 request
 * untouched. It also checks that a 204 gives a null body and that a 302 without Location throws
 * ProtocolException. The server is stopped in finally whatever happens.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.stackmob.sdk.net.HttpRedirectHelper;
import com.stackmob.sdk.net.NoopResponseHandler;
import com.stackmob.sdk.util.Pair;

import java.net.InetSocketAddress;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;

public class HttpRedirectHelperTest {
	@Test
	public void redirectsOnly302WithLocation() throws Exception {
		// /moved answers 302 with a relative Location, /lost 302 without one, /empty 204 with no
		// body, anything else 200; the body is the path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			if (path.equals("/moved")) {
				x.getResponseHeaders().add("Location", "/here");
			}
			if (path.equals("/empty")) {
				// A length of -1 tells HttpExchange there is no body, so the client gets no entity
				// and the handler returns null.
				x.sendResponseHeaders(204, -1);
				x.close();
				return;
			}
			// The content length is path.length(), which equals the byte count because these paths
			// are ASCII.
			x.sendResponseHeaders(path.equals("/moved") || path.equals("/lost") ? 302 : 200, path.length());
			x.getResponseBody().write(path.getBytes());
			x.close();
		});
		server.start();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// Without this, the client would follow /moved itself and the 302 would never be seen.
			HttpClientParams.setRedirecting(client.getParams(), false);
			String base = "http://127.0.0.1:" + server.getAddress().getPort();

			HttpGet moved = new HttpGet(base + "/moved");
			Pair<HttpResponse, String> res = client.execute(moved, new NoopResponseHandler());
			assertEquals(302, res.first.getStatusLine().getStatusCode());
			assertEquals("/moved", res.second);
			// getRedirect returns the same request object with its URI resolved against the base,
			// so /here becomes base + /here.
			assertSame(moved, HttpRedirectHelper.getRedirect(moved, res.first));
			assertEquals(base + "/here", moved.getURI().toString());

			HttpGet here = new HttpGet(base + "/here");
			res = client.execute(here, new NoopResponseHandler());
			// A 200 response leaves the request's URI as it was.
			HttpRedirectHelper.getRedirect(here, res.first);
			assertEquals(base + "/here", here.getURI().toString());

			res = client.execute(new HttpGet(base + "/empty"), new NoopResponseHandler());
			assertEquals(204, res.first.getStatusLine().getStatusCode());
			assertEquals(null, res.second);

			HttpGet lost = new HttpGet(base + "/lost");
			res = client.execute(lost, new NoopResponseHandler());
			try {
				HttpRedirectHelper.getRedirect(lost, res.first);
				fail("302 without Location");
			} catch (ProtocolException e) {
			}
		} finally {
			server.stop(0);
		}
	}
}
