package com.brabetor.framework.baas.authentication.otp;

/**
 * Http headers read in the answer of the authentication server.
 * Header names are compared without case by the http client, so the key is the constant name with
 * dashes.
 */
enum HeaderFactsetOTPParameters {
    /**
     * Session token given for the otp
     */
    X_FDS_AUTH_TOKEN,
    /**
     * Key of the request, reported when the server does not answer OK
     */
    X_DATADIRECT_REQUEST_KEY;

    /**
     * @return Name of the http header
     */
    String key() {
        return name().replace('_', '-');
    }
}
