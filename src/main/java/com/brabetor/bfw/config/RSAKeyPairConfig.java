/*
 * Builds the static RSA key pair configuration from two properties. Each property holds either the
 * key text itself or a file URI whose content is read as the key. init returns null when the
 * feature is off; otherwise it always returns a config and only logs when a key is missing or
 * empty.
 */
package com.brabetor.bfw.config;

import com.brabetor.core.util.StringUtils;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RSAKeyPairConfig {

    private static final Log log = LogFactory.getLog(RSAKeyPairConfig.class);

    private final String publicKey;
    private final String privateKey;

    private RSAKeyPairConfig(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public static RSAKeyPairConfig init(Properties properties, boolean useStaticRSAKeyPair) {
        // check config
        if (!useStaticRSAKeyPair) {
            return null;
        }

        // extract config
        RSAKeyPairConfig config = new RSAKeyPairConfig(
                getPropertyValue(properties, "com.brabetor.ldap.password.publicKey"),
                getPropertyValue(properties, "com.brabetor.ldap.password.privateKey")
        );

        // minimal config check
        if (StringUtils.isEmptyString(config.getPublicKey()) || StringUtils.isEmptyString(config.getPrivateKey())) {
            log.error("LDAP Static RSA Key Pair must be fully configured.");
            log.error("  check property : com.brabetor.ldap.password.publicKey");
            log.error("  check property : com.brabetor.ldap.password.privateKey");
        }

        return config;
    }

    /**
     * Tries the value as a URI pointing to a file. Any failure, such as a null value, text that is
     * not a URI, a relative URI or an unreadable file, makes it return the value unchanged. File
     * bytes are decoded with the platform default charset.
     */
    private static String getPropertyValue(Properties properties, String propertyName) {
        String litteralPropertyValue = properties.getProperty(propertyName);
        try {
            URI publicKeyFileUri = new URI(litteralPropertyValue);
            return new String(Files.readAllBytes(Paths.get(publicKeyFileUri)));
        } catch (Exception e) { // NOSONAR
            return litteralPropertyValue;
        }
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
