/*
 * Declares the ATTR_INSTRUMENT_AUDIT type, where each row records a change to one
 * ATTRInstrumentType column: the column name, the old and new values as text, the release number,
 * the user and the date. The static block sets the key and registers stringifiers for the three
 * text fields. These tie each row back to ATTRInstrumentType through FIELD_NAME. The field-name
 * stringifier resolves the stored column to a readable label, and for UD_CLASSIF columns it uses a
 * dynamic translation or the typology type linked to the column.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.instrument.utils.UdClassifMoStringifier;
import com.brabetor.metamodel.repository.DrimDynamicTranslation;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class ATTRInstrumentAuditType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRInstrumentAudit")
            .setTableName("ATTR_INSTRUMENT_AUDIT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID =
            FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
    /**
     * Links the audit row to the audited instrument reference.
     */
    public static final LinkField ATINS_ID =
            FieldFactory.init(builder, "atinsId", "ATINS_ID").asLink(ATTRInstrRefType.INSTANCE);
    /**
     * Mandatory release number of the instrument that the change belongs to.
     */
    public static final IntegerField RELEASE_NUMBER =
            FieldFactory.init(builder, "release", "ATINS_RELEASE_NUMBER").setNullAllowed(false).asInteger();
    public static final StringField OLD_VALUE =
            FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
    public static final StringField NEW_VALUE =
            FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
    /**
     * Holds a column name of ATTRInstrumentType, which the stringifiers resolve through
     * findFieldForColumn.
     */
    public static final StringField FIELD_NAME =
            FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
    public static final LinkField TECH_USER_ID =
            FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
    public static final DateField MODIF_DATE =
            FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asModificationDate();

    static {
        // ID is the only key column and must precede createIndexFromPk.
        builder.addKey(ID);
        builder.createIndexFromPk();

        FieldStringifiers.registerStringifier(FIELD_NAME, new AttrInstrFieldNameStringifier());
        // Each value stringifier gets the audited type, FIELD_NAME and its own value field, the
        // same pairing the name stringifier uses.
        FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.SimpleFieldValueStringifier(ATTRInstrumentType.INSTANCE, FIELD_NAME, OLD_VALUE));
        FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.SimpleFieldValueStringifier(ATTRInstrumentType.INSTANCE, FIELD_NAME, NEW_VALUE));
    }

    private static class AttrInstrFieldNameStringifier extends AuditUtils.SimpleFieldNameStringifier {
        private AttrInstrFieldNameStringifier() {
            super(ATTRInstrumentType.INSTANCE, FIELD_NAME);
        }

        @Override
        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
            if (auditMo == null) {
                return "";
            }

            String columnName = auditMo.get(FIELD_NAME);
            if (StringUtils.isEmptyString(columnName)) {
                return "";
            }

            Field auditedField = ATTRInstrumentType.INSTANCE.findFieldForColumn(columnName);
            if (auditedField == null){
                return "";
            }

            // Columns whose names start with UD_CLASSIF are named from their classification data
            // rather than from the field description.
            if (columnName.startsWith("UD_CLASSIF")) {
                return getStringifiedUdClassif(moSet, auditedField);
            } else {
                // Uses the description handler for the locale of the given set. Newlines become
                // spaces and doubled spaces then collapse once. For example, "A \nB" becomes "A
                // B" and then "A B".
                MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                return descriptionHandler.getName(auditedField).replaceAll("\n", " ").replaceAll("  ", " ");
            }
        }

        /**
         * Tries the dynamic translation for the field first, then the field's registered
         * stringifier, and returns an empty string when neither exists.
         */
        private String getStringifiedUdClassif(ReadOnlyMoSet moSet, Field auditedField) {
            DrimDynamicTranslation.NameStringifier nameStringifier = DrimDynamicTranslation.getNameStringifier(auditedField);
            if (nameStringifier != null) {
                return nameStringifier.toString(moSet);
            }

            MoStringifier fieldStringifier = FieldStringifiers.getStringifier(auditedField);
            if (fieldStringifier != null) {
                // The cast relies on UD_CLASSIF fields having a UdClassifMoStringifier registered.
                UdClassifMoStringifier udClassifMoStringifier = (UdClassifMoStringifier) fieldStringifier;
                Integer typogenTypeId = udClassifMoStringifier.getTypogenTypeId();
                // Looks up the typology type row with that id in the given set and renders it with
                // that type's registered stringifier.
                ManagedObject typogenMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
                return TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
            }

            return "";
        }
    }

}
