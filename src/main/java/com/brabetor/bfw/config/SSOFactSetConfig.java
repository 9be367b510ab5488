/*
 * Holds the FactSet SSO secret and profile code read from properties. init returns null when the
 * feature is disabled; otherwise it returns the config even if either value is empty, logging
 * which properties to check.
 */
package com.brabetor.bfw.config;

import com.brabetor.core.util.StringUtils;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOFactSetConfig {

    private static final Log log = LogFactory.getLog(SSOFactSetConfig.class);

    private final String secret;
    private final String profileCode;

    /**
     * Both values are read as they are, with no defaults, so an absent property leaves its getter
     * returning null.
     */
    static SSOFactSetConfig init(Properties properties, boolean useSSOFactSet) {
        // check config
        if (!useSSOFactSet) {
            return null;
        }

        // extract config
        SSOFactSetConfig config = new SSOFactSetConfig(
                properties.getProperty("com.brabetor.sso.factset.secret"),
                properties.getProperty("com.brabetor.sso.factset.profileCode"));

        // minimal config check
        if (StringUtils.isEmptyString(config.getSecret()) || StringUtils.isEmptyString(config.getProfileCode())) {
            log.error("SSO FactSet must be fully configured.");
            log.error("  check property : com.brabetor.sso.factset.secret");
            log.error("  check property : com.brabetor.sso.factset.profileCode");
            log.error("  check property : com.brabetor.isSecurityProfilesManuallyManaged (should be removed or set to false)");
        }

        // Missing values are only logged, so callers receive a config whose getters may return
        // null or empty strings.
        return config;
    }

    private SSOFactSetConfig(String secret, String profileCode) {
        this.profileCode = profileCode;
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public String getProfileCode() {
        return profileCode;
    }
}
