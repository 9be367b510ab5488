/*
 * Defines DI_DYN_EXTERNAL_TRANSCO, which attaches to an external transco entry a query source.
 * That source has an optional URL, user name and password, a mandatory query text and a mandatory
 * internal column name. The external transco link is the only key, so each external transco entry
 * has at most one such row.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIDynamicTranscoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIDynamicTransco").setTableName("DI_DYN_EXTERNAL_TRANSCO");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField EXTERNAL_TRANSCO_ID = FieldFactory.init(builder, "externalTranscoId", "EXTERNAL_TRANSCO_ID").asLink(
	    DIExternalTranscoType.INSTANCE);

    /**
     * Optional, capped at 400 characters. The user name and password fields below are optional and
     * capped at 80.
     */
    public static final StringField URL = FieldFactory.init(builder, "url", "URL").setNullAllowed(true).asString(400);

    public static final StringField USER_NAME = FieldFactory.init(builder, "userName", "USER_NAME").setNullAllowed(true).asString(80);

    public static final StringField USER_PASSWORD = FieldFactory.init(builder, "userPassword", "USER_PASSWORD").setNullAllowed(true)
	    .asString(80);

    /**
     * Declared with asText, not as a bounded string like the URL and credentials, and must not be
     * null.
     */
    public static final StringField QUERY = FieldFactory.init(builder, "query", "QUERY").setNullAllowed(false).asText();

    public static final StringField INT_COLUMN = FieldFactory.init(builder, "intColumn", "INT_COLUMN").setNullAllowed(false).asString();

    static {
	builder.addKey(EXTERNAL_TRANSCO_ID);
	builder.createIndexFromPk();
	// Rows display through their external transco link, since this type has no name field of its
	// own.
	TypeStringifiers.registerStringifier(INSTANCE, new MoFieldStringifier(EXTERNAL_TRANSCO_ID));
    }

}
