/*
 * Declares the persistence metamodel for REP_AUDIT_FILE_HISTORY, with one row per recorded file of
 * an audit detail. Each row holds a mandatory path, name and modification date-time, an optional
 * user comment and a link to a technical user. Rows are displayed through the audit-details
 * stringifier, reached via REP_AUDIT_DETAILS_ID.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechUserType;

public class RepAuditFileHistoryType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepAuditFileHistory").setTableName(("REP_AUDIT_FILE_HISTORY"));
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_AUDIT_FILE_HISTORY_ID").setNullAllowed(false).asInteger();
    /**
     * L’identifiant de l’audit detail
     */
    public static final LinkField REP_AUDIT_DETAILS_ID = FieldFactory.init(builder, "repAuditDetailsId", "REP_AUDIT_DETAILS_ID").asLink(RepAuditDetailsType.INSTANCE);

    /**
     * Chemin d’accès au fichier
     */
    public static final StringField FILE_PATH = FieldFactory.init(builder, "filePath", "FILE_PATH").setNullAllowed(false).asText();


    /**
     * Nom du fichier
     */
    public static final StringField FILE_NAME = FieldFactory.init(builder, "fileName", "FILE_NAME").setNullAllowed(false).asText();

    /**
     * Non-null date-time, so every history row must carry its modification time when saved.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

    /**
     * Optional free text, and the only column here explicitly declared nullable.
     */
    public static final StringField USER_COMMENT = FieldFactory.init(builder, "userComment", "USER_COMMENT").setNullAllowed(true).asText();


    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

 
    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Reading RepAuditDetailsType.INSTANCE for the link field above has already initialized
        // that class, so its static block has run before its stringifier is fetched here. A
        // history row is then rendered through its linked audit detail.
        TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(REP_AUDIT_DETAILS_ID, TypeStringifiers.getStringifier(RepAuditDetailsType.INSTANCE)));

    }
}
