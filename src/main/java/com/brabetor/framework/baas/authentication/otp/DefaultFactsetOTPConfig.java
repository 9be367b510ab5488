package com.brabetor.framework.baas.authentication.otp;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.factset.FactsetOtpConfigType;

import org.apache.http.client.HttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default implementation of the FactsetOTPConfig
 */
public class DefaultFactsetOTPConfig implements FactsetOTPConfig {
    private static final Logger LOGGER = LogManager.getLogger(DefaultFactsetOTPConfig.class);
    private final Db db;
    private ManagedObject configMo;
    private final OTPSessionToken.PostJsonRequest postJsonRequest;

    /**
     * Constructor
     *
     * @param db Db object that corresponds to the configuration
     */
    DefaultFactsetOTPConfig(Db db) {
        this(db, OTPSessionTokenFactory.DEFAULT_POST_JSON_REQUEST);
    }

    /**
     * Constructor
     *
     * @param db              Db object that corresponds to the configuration
     * @param postJsonRequest Function used to post json to the authentication server
     */
    DefaultFactsetOTPConfig(Db db, OTPSessionToken.PostJsonRequest postJsonRequest) {
        this.db = db;
        loadConfigMo(db);
        this.postJsonRequest = postJsonRequest;
    }

    private void loadConfigMo(Db db) {
        configMo = db.getQueryBuilder(FactsetOtpConfigType.INSTANCE).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    /**
     * Retrieve the username
     *
     * @return Username
     */
    @Override
    public String username() {
        return configMo.get(FactsetOtpConfigType.USER_NAME);
    }

    /**
     * Retrieve the machine serial number.
     *
     * @return Machine serial number
     */
    @Override
    public String machineSerialNumber() {
        return configMo.get(FactsetOtpConfigType.MACHINE_SERIAL_NUMBER);
    }

    /**
     * Key ID for the dynamic password algorithm.
     *
     * @return KeyId
     */
    @Override
    public String keyId() {
        return configMo.get(FactsetOtpConfigType.KEY_ID);
    }

    /**
     * The key for the the dynamic password.
     *
     * @return Key
     */
    @Override
    public String key() {
        return configMo.get(FactsetOtpConfigType.KEY);
    }

    /**
     * Counter for the dynamic password.
     *
     * @return Counter
     */
    @Override
    public long counter() {
        return configMo.get(FactsetOtpConfigType.COUNTER);
    }

    /**
     * Retrieve current session token
     *
     * @return Current session token
     */
    @Override
    public String currentSessionToken() {
        return configMo.get(FactsetOtpConfigType.CURRENT_SESSION_TOKEN);
    }

    /**
     * Retrieve a new session token
     *
     * @param httpClient HttpClient to send request to the authentication server
     * @return New session token
     */
    @Override
    public String newSessionToken(HttpClient httpClient) {
        LOGGER.debug("Retrieve new session Token");
        OTPSessionToken otpSessionToken = OTPSessionTokenFactory.newToken(postJsonRequest);
        String sessionToken = otpSessionToken.getTokenForOTP(this, httpClient);
        if (sessionToken != null) {
            updateFactsetOtpCOnfig(sessionToken);
        }
        return sessionToken;
    }

    private void updateFactsetOtpCOnfig(String sessionToken) {
        db.getUpdateBuilder(FactsetOtpConfigType.INSTANCE, Constraint.NULL_CONSTRAINT)
                .update(FactsetOtpConfigType.CURRENT_SESSION_TOKEN, sessionToken)
                .update(FactsetOtpConfigType.COUNTER, counter() + 1L)
                .getUpdater()
                .update();
        db.commit();
        loadConfigMo(db);
        LOGGER.debug("Update session token");
    }

    /**
     * Close DB without saving changes
     */
    @Override
    public void close() {
        db.rollbackAndClose();
    }
}
