package com.stackmob.sdk.callback;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Callback for when an http redirect is followed
 *
 */
public interface StackMobRedirectedCallback {
	/**
	 * Implement this method if you wish to be notified when a redirect occurs
	 * @param originalRequest the original request before it was redirected
	 * @param resp the response that contained the redirect
	 * @param redirectedRequest the request that will be sent to the redirect location
	 */
    public void redirected(HttpRequest originalRequest, HttpResponse resp, HttpRequest redirectedRequest);
}
