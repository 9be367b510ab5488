package com.brabetor.framework.baas.authentication.otp;

import org.apache.http.client.HttpClient;

/**
 * Interface for the configuration of the OTP
 */
public interface FactsetOTPConfig extends AutoCloseable {
    /**
     * Retrieve the username
     *
     * @return Username
     */
    String username();

    /**
     * Retrieve the machine serial number.
     *
     * @return Machine serial number
     */
    String machineSerialNumber();

    /**
     * Key ID for the dynamic password algorithm.
     *
     * @return KeyId
     */
    String keyId();

    /**
     * The key for the the dynamic password.
     *
     * @return Key
     */
    String key();

    /**
     * Counter for the dynamic password.
     *
     * @return Counter
     */
    long counter();

    /**
     * Retrieve current session token
     *
     * @return Current session token
     */
    String currentSessionToken();

    /**
     * Retrieve a new session token
     *
     * @param httpClient HttpClient to send request to the authentication server
     * @return New session token
     */
    String newSessionToken(HttpClient httpClient);
}
