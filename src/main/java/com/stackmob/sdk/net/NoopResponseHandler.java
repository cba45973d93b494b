package com.stackmob.sdk.net;

import com.stackmob.sdk.util.Pair;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
* Returns the unmodified Http Response, but
* makes a String out of the body
* rather than an InputStream
*
*/
public class NoopResponseHandler implements ResponseHandler<Pair<HttpResponse,String>> {
    @Override
    public Pair<HttpResponse, String> handleResponse(HttpResponse res) throws IOException {
        // The body is read fully into a String, which consumes the entity's stream, so callers
        // should take the body from the pair; a response without a body gives null.
        return new Pair<HttpResponse, String>(res,res.getEntity() == null ? null : EntityUtils.toString(res.getEntity()));
    }
}
