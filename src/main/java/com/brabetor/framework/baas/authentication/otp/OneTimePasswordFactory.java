/*
 * Computes a one-time password as the hex HMAC-SHA512 of the config's counter, keyed with the
 * config's hex-decoded key.
 */
package com.brabetor.framework.baas.authentication.otp;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

final class OneTimePasswordFactory {
    private static final String ALGORITHM = "HmacSHA512";

    /**
     * Create the one time password
     *
     * @return OneTimePassword
     */
    static OneTimePassword newOTP() {
        return factsetConfig -> {
            Mac mac = Mac.getInstance(ALGORITHM);

            String key = factsetConfig.key();
            byte[] binaryKey = Hex.decodeHex(key.toCharArray());

            mac.init(new SecretKeySpec(binaryKey, ALGORITHM));

            long counter = factsetConfig.counter();
            // The counter is hashed as 8 big-endian bytes, so counter 1 becomes seven zero bytes
            // followed by 01.
            byte[] computedOTP = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());

            // The 64 MAC bytes become 128 lowercase hex characters.
            return new String(Hex.encodeHex(computedOTP));
        };
    }

}
