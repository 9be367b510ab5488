package com.brabetor.framework.baas.wservices;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.cxf.ClientFactory;
import com.brabetor.cxf.interceptors.SessionSoapHeaderManager;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InitialPasswordMustBeChangedException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;
import com.brabetor.framework.baas.license.Licenses;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.framework.baas.wservices.interfaces.AuthenticateService;
import com.brabetor.framework.baas.wservices.interfaces.UnknownClientException;
import com.brabetor.metamodel.tech.TechUserType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides access to authentication WebServices. <br/>
 * It is a singleton, instance is retrieved using getProvider()
 */
public class AuthenticationAccess {
	/** Logger **/
	private static final Log log = LogFactory.getLog(AuthenticationAccess.class);

	/** Singleton **/
	private static AuthenticationAccess instance = null;

	private final String serverUrl;
	private final AuthenticateService authenticateService;
	private final SessionSoapHeaderManager sessionSoapHeaderManager;
	private AuthenticationTicket authenticationTicket = null;

	private AuthenticationAccess(String serverUrl,SessionSoapHeaderManager sessionSoapHeaderManager) throws BsmApplicationException {
		this.serverUrl = serverUrl;
		this.sessionSoapHeaderManager = sessionSoapHeaderManager;
		this.authenticateService = ClientFactory.getPrivateService(AuthenticateService.class,serverUrl,sessionSoapHeaderManager);
	}

	/**
	 * Unique entry point to get an instance of this singleton
	 * 
	 * @return singleton instance of AuthenticationAccess
	 */
	public static synchronized AuthenticationAccess getProvider() {
		if (instance == null) {
			log.error("AuthenticationAccess has not been initialized");
			throw new InvalidCodeException("AuthenticationAccess has not been initialized");
		}
		return instance;
	}

	public static AuthenticationAccess initServices(String serverUrl) throws BsmApplicationException {
		return initServices(serverUrl,SessionSoapHeaderManager.getDefault());
	}

	/**
	 * Initiates Authentication Access Services
	 *
	 * @return an instance of current AuthenticationAccess class
	 */
	public static AuthenticationAccess initServices(String serverUrl,SessionSoapHeaderManager sessionSoapHeaderManager) throws BsmApplicationException {
		if (StringUtils.isEmptyString(serverUrl)) {
			log.error("Url to retrieving Authentication Service Proxies is null");
			throw new InvalidCodeException("Url to retrieving Authentication Service Proxies is null");
		}
		instance = new AuthenticationAccess(serverUrl,sessionSoapHeaderManager);
		return getProvider();
	}

	public void authenticateModule(String login, String password, String newPassword, ClientId clientId, int connectionType) throws ApplicationException, AuthenticationException,
			InitialPasswordMustBeChangedException, InvalidLoginException, InvalidPasswordException, UserNotInAnyGroupsException, LDAPException, UnknownClientException {
		//encrypt password
		String encPassword = encryptPassword(password);
		String encNewPassword = StringUtils.isEmptyString(newPassword) ? null : encryptPassword(newPassword);

		this.authenticationTicket = this.authenticateService.authenticateModule(login, encPassword, encNewPassword, clientId.getId(), connectionType);
		this.authenticationTicket.setServerUrl(this.serverUrl);
	}

    /**
     * Authenticate to the client using a BONE authentication token
     * @param token BONE authentication token
     * @param hostFingerprint expected fingerprint of the client host
     * @param clientId id of the client to connect to
     * @throws UserNotInAnyGroupsException if the user in the token does not belong to any subject group
     * @throws UserDeactivatedException if the user in the token is deactivated
     * @throws InvalidLoginException if there is a problem reading the token
     */
	public void authenticateToken(String token, String hostFingerprint, ClientId clientId) throws UserNotInAnyGroupsException, UserDeactivatedException, InvalidLoginException {
		this.authenticationTicket = this.authenticateService.authenticateToken(token, hostFingerprint, clientId.getId());
		this.authenticationTicket.setServerUrl(this.serverUrl);
	}

	/**
	 * Logout remotely and reset the session
	 */
	public void logout() throws AuthenticationException, ApplicationException {
		this.authenticateService.logout(this.authenticationTicket);
		this.sessionSoapHeaderManager.resetSession();
	}

	public ManagedObject getUserMo() throws ApplicationException {
		byte[] userMoInByte = this.authenticateService.getUserMo(this.authenticationTicket);
		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(TechUserType.INSTANCE).getRepository();
		return MoSerializer.deserialize(userMoInByte, repository).getFirstOrNull();
	}

	/**
	 * Get a collection of available licenses about to expire for the current client
	 * @throws BsmApplicationException if there is a problem during data transfer
	 */
	public Licenses getLicensesAboutToExpire() throws BsmApplicationException {
		byte[] data = this.authenticateService.getLicensesAboutToExpireInByteArray();
		return (Licenses) SerializationUtils.deserializeFromByteArray(data);
	}

	public boolean shouldProvideClientIdInLoginForm() {
		return this.authenticateService.shouldProvideClientIdInLoginForm();
	}
	
	/**
	 * @return true if the authentication mode is ldap
	 */
	public boolean isLdap() {
		return this.authenticateService.getConnectionMode() == AuthenticateService.LDAP_MODE;
	}

	/**
	 * @return true if based on a SSO SAML mode
	 */
	public boolean isSSOSaml() {
		return this.authenticateService.getConnectionMode() == AuthenticateService.SSO_SAML_MODE;
	}

    /**
     * @return true if the EntitySet is managed manually
     */
    public boolean isEntitySetManuallyManaged() {
        return this.authenticateService.isEntitySetManuallyManaged();
    }

	/**
	 * @return true if the authentication mode is bone
	 */
	public boolean isUserPasswordManagedByBone() {
		return this.authenticateService.getConnectionMode() == AuthenticateService.BONE_MODE;
	}

	/**
	 * Recovering of the password strength parameters
	 * @return password strength object
	 */
	public PasswordStrength getPasswordStrength() throws ApplicationException {
		return this.authenticateService.getPasswordStrength();
	}

	private String encryptPassword(String password) throws ApplicationException {
		if (this.isLdap()) {
			String publicKey = this.authenticateService.getPublicKey();
			return SecurityServiceUtils.cipher(password, publicKey);
		}
		String encPass = SecurityServiceUtils.encodeBase64(password);
		return SecurityServiceUtils.encrypt(encPass);
	}

}
