/*
 * Contract shared by the LDAP and standard strategies that check credentials and produce a Login.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;

public interface AuthenticateManager {
    /**
     * Returns the user-module, user and entity rows with the session ticket, or throws one of the
     * listed exceptions.
     */
    Login login(String login, String passwd, String newPassword, int connectionType)
            throws ApplicationException, AuthenticationException,
            InvalidLoginException, InvalidPasswordException, UserNotInAnyGroupsException, LDAPException;
}
