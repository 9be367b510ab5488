package com.brabetor.framework.baas.authentication.otp;

import com.brabetor.bfw.exception.BsmSystemException;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Factory for the OTPSessionToken
 */
final class OTPSessionTokenFactory {
    /**
     * Default Post Json Request
     */
    static final OTPSessionToken.PostJsonRequest DEFAULT_POST_JSON_REQUEST = (urlAuthToken, json, httpClient) -> {
        try {
            HttpPost request = new HttpPost(urlAuthToken);
            request.setHeader("Content-Type", "application/json");
            request.setEntity(new StringEntity(json));
            return httpClient.execute(request);
        } catch (IOException e) {
            throw new BsmSystemException(e);
        }
    };

    /**
     * Create a new OTPSessionToken
     *
     * @param postJsonRequest Function used to post json to the authentication server
     * @return OTPSessionToken
     */
    static OTPSessionToken newToken(OTPSessionToken.PostJsonRequest postJsonRequest) {
        OneTimePassword oneTimePassword = OneTimePasswordFactory.newOTP();
        return new DefaultOTPSessionToken(oneTimePassword, postJsonRequest);
    }

}
