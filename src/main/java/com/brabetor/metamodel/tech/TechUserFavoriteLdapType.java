/*
 * Maps TECH_USER_FAVORITE_LDAP, which stores one LDAP URL per user login. LOGIN is the only key
 * column, so a login can have at most one favorite URL, and a second entry for the same login hits
 * the same key.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;

@SuppressWarnings("serial")
public class TechUserFavoriteLdapType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUserFavoriteLdap") //$NON-NLS-1$
    .setTableName("TECH_USER_FAVORITE_LDAP"); //$NON-NLS-1$

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Capped at 40 characters, twice the 20 allowed for TECH_USER_LOGIN in TechUserModuleType.
     */
    public static final StringField LOGIN = FieldFactory.init(builder, "login", "TECH_USER_LOGIN")//$NON-NLS-1$ //$NON-NLS-2$
    .setNullAllowed(false).asString(40);

    public static final StringField LDAP_URL = FieldFactory.init(builder, "ldapUrl", "LDAP_URL")//$NON-NLS-1$ //$NON-NLS-2$
    .setNullAllowed(false).asString(80);

    static {
        builder.addKey(LOGIN);
        builder.createIndexFromPk();
    }

}
