/*
 * Holds the translated labels of audit detail statuses for T_AUDIT_DETAILS_STATUS_LG, one row per
 * status id and language. The static block keys the type on the pair of status id and ISO code. It
 * then registers twenty built-in rows: a French and an English label for ids -1 and 1 to 9.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TAuditDetailsStatusLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditDetailsStatusLg").setTableName("T_AUDIT_DETAILS_STATUS_LG");

    /**
     * Object type accessor
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Id field
     */
    public static final LinkField ID = FieldFactory.init(builder, "id", "AUDIT_DETAILS_STATUS_ID").asLink(TAuditDetailsStatusType.INSTANCE);

    /**
     * Language Iso Code field
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    /**
     * Name field
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "AUDIT_DETAILS_STATUS_NAME").asString(255);

    /**
     * The constructor takes its arguments as id, name, isoCode, which differs from the field order
     * above. Each object adds itself to the shared builder once its fields are set.
     */
    static class MoTAuditDetailsStatusLgType extends WritableManagedObject {

        public MoTAuditDetailsStatusLgType(Integer id, String name, String isoCode) {
            super(INSTANCE);

            set(ID, id);
            set(NAME, name);
            set(LANGUAGE_ISO_CODE, isoCode);

            builder.add(this);
        }
    }

    static {
        // Under the composite key each pair of id and ISO code must be unique, so every status
        // appears once per language.
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();

        // Id -1 carries the placeholder label "-" in both languages.
        new MoTAuditDetailsStatusLgType(-1, "-", "fr");
        new MoTAuditDetailsStatusLgType(-1, "-", "en");
        new MoTAuditDetailsStatusLgType(1, "Format en erreur", "fr");
        new MoTAuditDetailsStatusLgType(1, "Format on error", "en");
        new MoTAuditDetailsStatusLgType(2, "Format produit", "fr");
        new MoTAuditDetailsStatusLgType(2, "Format produced", "en");
        new MoTAuditDetailsStatusLgType(3, "Format validé", "fr");
        new MoTAuditDetailsStatusLgType(3, "Format validated", "en");
        new MoTAuditDetailsStatusLgType(4, "Livraison en erreur", "fr");
        new MoTAuditDetailsStatusLgType(4, "Delivery on error", "en");
        new MoTAuditDetailsStatusLgType(5, "Livraison effectuée", "fr");
        new MoTAuditDetailsStatusLgType(5, "Delivery done", "en");
        new MoTAuditDetailsStatusLgType(6, "Fusion en erreur", "fr");
        new MoTAuditDetailsStatusLgType(6, "Fusion on error", "en");
        new MoTAuditDetailsStatusLgType(7, "Document intermédiaire", "fr");
        new MoTAuditDetailsStatusLgType(7, "Intermediate document", "en");
        new MoTAuditDetailsStatusLgType(8, "Un document intermédiaire en erreur", "fr");
        new MoTAuditDetailsStatusLgType(8, "One intermediate document is on error", "en");
        new MoTAuditDetailsStatusLgType(9, "Document intermédaire en erreur", "fr");
        new MoTAuditDetailsStatusLgType(9, "Intermediate document is on error", "en");
    }

}
