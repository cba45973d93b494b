package com.stackmob.sdk.net;

/**
 * Http verbs supported by the api
 *
 */
public enum HttpVerb {
    /**
     * Only these four verbs; HEAD, PATCH and OPTIONS have no constant.
     */
    GET,
    POST,
    PUT,
    DELETE
}
