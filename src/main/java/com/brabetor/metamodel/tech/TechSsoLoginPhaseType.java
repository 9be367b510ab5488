/*
 * Maps TECH_SSO_LOGIN_PHASE with one row per initiator id, holding its issue date and an optional
 * token stored as unbounded text. The fields register with the builder in declaration order, and
 * the static block then keys the table on INITIATOR_ID.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;

@SuppressWarnings("serial")
public class TechSsoLoginPhaseType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechSsoLoginPhase") //$NON-NLS-1$
    .setTableName("TECH_SSO_LOGIN_PHASE"); //$NON-NLS-1$

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null and capped at 36 characters, since it is the table's only key column.
     */
    public static final StringField INITIATOR_ID = FieldFactory.init(builder, "initiatorId", "INITIATOR_ID")//$NON-NLS-1$ //$NON-NLS-2$
    .setNullAllowed(false).asString(36);

    public static final DateField ISSUE_DATE = FieldFactory.init(builder, "issueDate", "ISSUE_DATE")//$NON-NLS-1$ //$NON-NLS-2$
    .setNullAllowed(false).asDateTime();

    public static final StringField BONE_SSO_TOKEN = FieldFactory.init(builder, "boneSsoToken", "BONE_SSO_TOKEN")//$NON-NLS-1$ //$NON-NLS-2$
    .asText();

    static {
        builder.addKey(INITIATOR_ID);
        builder.createIndexFromPk();
    }

}
