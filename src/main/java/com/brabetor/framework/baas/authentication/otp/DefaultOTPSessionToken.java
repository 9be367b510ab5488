package com.brabetor.framework.baas.authentication.otp;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.bfw.exception.BsmSystemException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.DecoderException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of the OTPSessionToken
 */
public class DefaultOTPSessionToken implements OTPSessionToken {
    private static final Logger LOGGER = LogManager.getLogger(DefaultOTPSessionToken.class);

    private static final String USERNAME = "username";

    private static final String SERIAL = "serial";

    private static final String KEY_ID = "keyId";

    private static final String OTP = "otp";
    private final OneTimePassword oneTimePassword;
    private final PostJsonRequest postJsonRequest;

    /**
     * @param oneTimePassword One time password implementation
     * @param postJsonRequest Function used to post json to the authentication server
     */
    DefaultOTPSessionToken(OneTimePassword oneTimePassword, PostJsonRequest postJsonRequest) {
        this.oneTimePassword = oneTimePassword;
        this.postJsonRequest = postJsonRequest;
    }

    /**
     * Retrieve a session token for a given otp
     *
     * @param factsetOTPConfig FactsetOTPConfig corresponding to the configuration
     * @param httpClient      HttpClient to send request to the authentication server
     * @return Session Token
     */
    @Override
    public String getTokenForOTP(FactsetOTPConfig factsetOTPConfig, HttpClient httpClient) {
        HttpResponse response = null;
        try {
            String urlAuthToken = getOtpConfig().getUrlAuthToken();

            JSONObject json = buildJsonObject(factsetOTPConfig);
            String jsonData = json.toString();

            response = postJsonRequest.post(urlAuthToken, jsonData, httpClient);

            LOGGER.debug("Send request POST to " + urlAuthToken);

            return readAuthTokenFromResponse(response);
        } catch (JSONException | DecoderException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new BsmSystemException(e);
        } finally {
            HttpClientUtils.closeQuietly(response);
        }
    }

    /**
     * Retrieve configuration of OTP
     *
     * @return OTPConfig
     */
    private BOneProperties.OTPConfig getOtpConfig() {
        BOneProperties bOneProperties = BOneProperties.init();
        return bOneProperties.getOTPConfig();
    }

    /**
     * Build a JsonObject
     *
     * @param factsetOTPConfig FactsetOTPConfig corresponding to the configuration
     * @return Json representation
     * @throws NoSuchAlgorithmException Exception
     * @throws InvalidKeyException      Exception
     * @throws DecoderException         Exception
     */
    @NotNull
    private JSONObject buildJsonObject(FactsetOTPConfig factsetOTPConfig) throws NoSuchAlgorithmException, InvalidKeyException, DecoderException {
        JSONObject json = new JSONObject();
        json.put(USERNAME, factsetOTPConfig.username());
        json.put(SERIAL, factsetOTPConfig.machineSerialNumber());
        json.put(KEY_ID, factsetOTPConfig.keyId());
        String otp = oneTimePassword.value(factsetOTPConfig);
        json.put(OTP, otp);
        return json;
    }

    /**
     * Read the session token from the http response.
     *
     * @param response Http response
     * @return Session token. Null if a problem occurred.
     */

    @Nullable
    private String readAuthTokenFromResponse(final HttpResponse response) {
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            loggerError(response);
            return null;
        }

        String newTokenFromLima = response.getFirstHeader(HeaderFactsetOTPParameters.X_FDS_AUTH_TOKEN.key()).getValue();
        LOGGER.debug("Retrieve X_FDS_AUTH_TOKEN from authentication server call");
        return newTokenFromLima;
    }

    private void loggerError(HttpResponse response) {
        LOGGER.error("Did not get an OK status");
        LOGGER.error("Status: " + response.getStatusLine());
        String req_key = response.containsHeader(HeaderFactsetOTPParameters.X_DATADIRECT_REQUEST_KEY.key())
                ? response.getFirstHeader(HeaderFactsetOTPParameters.X_DATADIRECT_REQUEST_KEY.key()).getValue() : null;
        LOGGER.error("Req key:" + req_key);
    }
}
