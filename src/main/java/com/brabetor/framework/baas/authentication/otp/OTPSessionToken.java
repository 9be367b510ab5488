package com.brabetor.framework.baas.authentication.otp;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * Interface used to retrieve the session token corresponding to an OTP.
 */
@FunctionalInterface
interface OTPSessionToken {
    /**
     * Retrieve a session token for a given otp
     *
     * @param factsetOTPConfig FactsetOTPConfig corresponding to the configuration
     * @param httpClient      HttpClient to send request to the authentication server
     * @return Session Token
     */

    String getTokenForOTP(FactsetOTPConfig factsetOTPConfig, HttpClient httpClient);

    @FunctionalInterface
    interface PostJsonRequest {

        /**
         * Post a json to the authentication server
         *
         * @param urlAuthToken Url where posted
         * @param json         Json data
         * @param httpClient   httpClient to do the request
         * @return HttpResponse
         */
        HttpResponse post(String urlAuthToken, String json, HttpClient httpClient);
    }
}
