package com.brabetor.framework.baas.authentication.otp;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.DecoderException;

@FunctionalInterface
public interface OneTimePassword {
    /**
     * Retrieve the value of the onetime password based on configuration
     *
     * @param factsetOTPConfig Factset configuration
     * @return OTP value
     * @throws NoSuchAlgorithmException Exception
     * @throws InvalidKeyException      Exception
     * @throws DecoderException         Exception
     */
    String value(FactsetOTPConfig factsetOTPConfig) throws NoSuchAlgorithmException, InvalidKeyException, DecoderException;
}
