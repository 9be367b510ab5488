/*
 * Chooses the authentication strategy for a connection mode; every value other than 0 gets the
 * database-password manager.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.core.sql.Db;

public class AuthenticateManagerFactory {
    public static AuthenticateManager getManager(Db db, int connectionMode) {
        // Connection mode 0 authenticates against LDAP
        if (connectionMode == 0) {
            return new AuthenticateLDAPManager(db);
        }
        return new AuthenticateStandardManager(db);
    }
}
