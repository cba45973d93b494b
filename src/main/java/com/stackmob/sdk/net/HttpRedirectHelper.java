package com.stackmob.sdk.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

/**
* This class determines if a response
* is a redirect response, and returns
* the location as a URI
*
*/
public class HttpRedirectHelper {
    /**
     * The redirect status code
     */
    public static final int RedirectStatusCode = 302;

    /**
     * Given an http response, determines
     * if this http response is a redirect. If so,
     * returns the redirect location as the new URI
     * by setting it on the original request.
     * @param request the request that is being redirected
     * @param response the redirect response
     * @throws ProtocolException if this response contains no location header
     * @throws URISyntaxException if this response contains an invalid location
     * @return the original request, but with the uri updated, if this was a redirect
     */
    public static HttpRequestBase getRedirect(HttpRequestBase request, HttpResponse response) throws ProtocolException, URISyntaxException {
      // Only a 302 counts as a redirect; any other status returns the request unchanged.
      if (isRedirected(response)) {
        // getHeaders gives an empty array, not null, when the header is absent, so an empty list
        // means no Location was sent.
        List<Header> newLocHeaders = Arrays.asList(
            response.getHeaders("Location"));
        if(newLocHeaders.size()<1) {
          throw new ProtocolException("302 given for redirect, but no location given");
        }
        // If several Location headers are sent, only the first is used.
        Header firstLocationHeader = newLocHeaders.get(0);
        // A relative location is taken against the request's own URI.
        URI newRequestUri = request.getURI().resolve(new URI(firstLocationHeader.getValue()));
        // The request is changed in place; the object returned is the same one passed in.
        request.setURI(newRequestUri);
      }
      return request;
    }
    /**
     * Tests if a response is an http redirect
     * @param response the response to test
     * @return true if this reponse is a redirect response, false otherwise
     */
    public static boolean isRedirected(HttpResponse response) {
      // Other redirect codes such as 301, 303 and 307 return false here.
      return (response.getStatusLine().getStatusCode() == RedirectStatusCode);
    }
}
