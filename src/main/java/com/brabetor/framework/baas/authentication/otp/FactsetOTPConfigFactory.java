package com.brabetor.framework.baas.authentication.otp;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;

/**
 * Factory for the FactsetOTPConfig object
 */
public class FactsetOTPConfigFactory {
    /**
     * Build a FactsetOTPConfig object associated to a default corresponding to OTP configuration.
     *
     * @return FactsetOTPConfig
     */
    public static FactsetOTPConfig build() {
        Db db = DbFactory.getDb();
        return build(db);
    }

    /**
     * Build a FactsetOTPConfig object associated to a Db corresponding to OTP configuration.
     *
     * @param db Db associated to the FactsetOTPConfig
     * @return FactsetOTPConfig
     */
    private static FactsetOTPConfig build(Db db) {
        return new DefaultFactsetOTPConfig(db);
    }

    /**
     * Build a FactsetOTPConfig object associated to a Db corresponding to OTP configuration,
     * using the given function to post json.
     *
     * @param db              Db associated to the FactsetOTPConfig
     * @param postJsonRequest Function used to post json to the authentication server
     * @return FactsetOTPConfig
     */
    public static FactsetOTPConfig build(Db db, OTPSessionToken.PostJsonRequest postJsonRequest) {
        return new DefaultFactsetOTPConfig(db, postJsonRequest);
    }
}
