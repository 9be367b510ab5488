package com.brabetor.framework.baas.wservices.interfaces;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InitialPasswordMustBeChangedException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.NoMoreLoginAttemptException;
import com.brabetor.framework.baas.exception.PasswordExpiredException;
import com.brabetor.framework.baas.exception.PasswordModificationDelayException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * This WebService handle Authentication to users.
 */
@WebService
public interface AuthenticateService {
	/**
	 * Modes de connexion à BaaS :<br/>
	 * <ul>
	 * 	<li>Mode classique par password hashés et loging/password</li>
	 * 	<li>Mode déléguée au LDAP</li>
	 *  <li>Mode déléquée au SSO par SAML</li>
	 * </ul>
	 * 
	 */
	public static final int LDAP_MODE = 0;
	/**
	 * Alternative to LDAP_MODE; getConnectionMode returns one of these three values.
	 */
	public static final int BONE_MODE = 1;
	public static final int SSO_SAML_MODE = 2;
	
	/**
	 * Returns one of LDAP_MODE, BONE_MODE or SSO_SAML_MODE, which tells callers how a login will
	 * be checked.
	 */
	int getConnectionMode();
	boolean isEntitySetManuallyManaged();
	boolean shouldProvideClientIdInLoginForm();
	
	/**
	 * Key a client may use before calling authenticateModule; failure is reported as
	 * ApplicationException.
	 */
	public String getPublicKey() throws ApplicationException;
	
	/**
	 * newPassword lets a login also change the password, so InitialPasswordMustBeChangedException
	 * and PasswordExpiredException can be answered by calling again with it;
	 * UnknownClientException covers a clientId that is not recognised.
	 */
	public AuthenticationTicket authenticateModule(@WebParam(name="username") String username, @WebParam(name="password") String password, @WebParam(name="newPassword") String newPassword, @WebParam(name="clientId") String clientId, @WebParam(name="connectionType") int connectionType) throws ApplicationException, InvalidLoginException, InvalidPasswordException, UserNotInAnyGroupsException, LDAPException, AuthenticationException, InitialPasswordMustBeChangedException, NoMoreLoginAttemptException, PasswordExpiredException, UserDeactivatedException, PasswordModificationDelayException, UnknownClientException;
	
	/**
	 * Authentication protocole using an generate token identifier.
	 * This method mimic behaviour of authenticateModule but use
	 * token to fetch Generate server-side to provide authentication service. 
	 * 
	 * @param token Token string generate proviously and normally stored
	 * in session or in a specific cookie.
	 * @param fingerPrint The fingerPrint which must match with fingerprint
	 * which was used during generation.
	 * @param clientId The client identifier which was used during first authentication.
	 * @return the ticket ask.
	 * @throws UserNotInAnyGroupsException
	 * @throws UserDeactivatedException
	 * @throws InvalidLoginException
	 */
	public AuthenticationTicket authenticateToken(@WebParam(name="token") String token, @WebParam(name="fingerPrint") String fingerPrint, @WebParam(name="clientId") String clientId) throws UserNotInAnyGroupsException, UserDeactivatedException, InvalidLoginException;
	
	/**
	 * Raw bytes are returned so the payload travels over the web service without a typed model.
	 */
	byte[] getLicensesAboutToExpireInByteArray() throws BsmApplicationException;
	
	PasswordStrength getPasswordStrength() throws ApplicationException;
	
	/**
	 * The user object is returned serialized as bytes for the given ticket.
	 */
	byte[] getUserMo(@WebParam(name="ticket") AuthenticationTicket ticket) throws ApplicationException;
	
	/**
	 * The boolean result reports whether the ticket was closed; an invalid ticket may raise
	 * AuthenticationException.
	 */
	boolean logout(@WebParam(name="ticket") AuthenticationTicket ticket) throws ApplicationException, AuthenticationException;

}
