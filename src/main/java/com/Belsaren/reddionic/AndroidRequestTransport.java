package com.Belsaren.reddionic;

import com.google.web.bindery.requestfactory.shared.RequestTransport;
import com.google.web.bindery.requestfactory.shared.ServerFailure;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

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

	/**
	 * Posts the payload and hands the answer to the receiver before returning; an error status or
	 * an I/O error reaches it as a ServerFailure.
	 */
	public void send(String payload, TransportReceiver receiver) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(uri);
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		post.setHeader("Cookie", cookie);
		try {
			post.setEntity(new StringEntity(payload, "UTF-8"));
			HttpResponse response = client.execute(post);
			String contents = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				receiver.onTransportSuccess(contents);
			} else {
				receiver.onTransportFailure(new ServerFailure(response.getStatusLine().getReasonPhrase()));
			}
		} catch (IOException e) {
			receiver.onTransportFailure(new ServerFailure(e.getMessage()));
		}
	}
}
