/*
 * Defines the audit table for GipsHistoricCharac. AUDIT_ID is its only key, the old and new values
 * are stored as strings of up to 255 characters, and copies of the audited row's five key columns
 * are indexed together. The static block registers stringifiers that turn raw audit rows into
 * readable text. FieldNameStringifier resolves the characteristic's display name from CHARAC_ID.
 * ValueStringifier renders old and new values, either as created/deleted labels or by visiting the
 * audited field whose column is named in FIELD_NAME. The static fields are initialised in textual
 * order before the static block, which needs them to exist when it adds keys and indexes.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

public class GipsHistoricCharacAuditType {

    /**
     * Used only during static initialisation to declare columns, key and indexes. INSTANCE is the
     * resulting object type.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsHistoricCharacAudit").setTableName("GIPS_HISTORIC_CHARAC_AUDIT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
    /**
     * Declared not null through asCreationDate, so each audit row carries the time it was written.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();
    /**
     * The five copied key columns use the same column names and link targets as in
     * GipsHistoricCharacType. CHARAC_ID is a soft link in both types.
     */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(false).setDefaultValue(null).asLink(
            TEntityTypeType.INSTANCE);
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
    public static final LinkField CHARAC_ID = FieldFactory.init(builder, "characId", "CHARAC_ID").setNullAllowed(false).setDefaultValue(null).asSoftLink(
            TGipsHistoricCharacTypeType.INSTANCE);
    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false).setDefaultValue(null).asLink(
            TTypogenTypeType.INSTANCE);


    static {
        // The audit id alone is the primary key, so several audit rows may hold the same copied
        // business key.
        builder.addKey(ID);

        builder.createIndexFromPk();

        // The index follows the audited key order, so lookups built from
        // getAuditedEntityConstraints can use it.
        builder.createIndex("IDX_GIPS_HISTORIC_CHARAC_AUDIT")
                .add(ENTITY_TYPE_ID)
                .add(ENTITY_ID)
                .add(END_DATE)
                .add(CHARAC_ID)
                .add(TYPOGEN_TYPE_ID);

        // For creation and deletion audits the field name is empty and the value holds the audited type name
        FieldStringifiers.registerStringifier(FIELD_NAME, new FieldNameStringifier(true));
        // One stringifier class serves both value columns, told which column to read.
        FieldStringifiers.registerStringifier(OLD_VALUE, new ValueStringifier(OLD_VALUE));
        FieldStringifiers.registerStringifier(NEW_VALUE, new ValueStringifier(NEW_VALUE));
    }

    /**
     * Renders FIELD_NAME as the characteristic's display name rather than the stored column name.
     */
    public static class FieldNameStringifier implements MoStringifier {

        /**
         * When true, a change to the DISCLOSURE column is labelled with the disclosure field's
         * name.
         */
        private final boolean displayDisclosureInName;

        public FieldNameStringifier(boolean displayDisclosureInName) {
            this.displayDisclosureInName = displayDisclosureInName;
        }

        /**
         * Returns "" when no characteristic name is found. For example, with the name "X",
         * FIELD_NAME equal to DISCLOSURE's column name and the flag set, the result is "X
         * [<disclosure field name>]". Otherwise the result is the bare name.
         */
        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
            final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
            final String characName = getCharacteristicName(auditMo, moSet, descriptionHandler);
            if (StringUtils.isEmptyString(characName)) {
                return "";
            } else if (GipsHistoricCharacType.DISCLOSURE.getColumnName().equals(auditMo.get(GipsHistoricCharacAuditType.FIELD_NAME)) && displayDisclosureInName) {
                return characName + " [" + descriptionHandler.getName(GipsHistoricCharacType.DISCLOSURE) + "]";
            } else {
                return characName;
            }
        }

        private String getCharacteristicName(ManagedObject auditMo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
            Integer characId = auditMo.get(GipsHistoricCharacAuditType.CHARAC_ID);

            // Unlimited characteristics have no fixed field, so their name is taken from the
            // stringified typogen type linked by TYPOGEN_TYPE_ID.
            if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
                final Key key = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, auditMo.get(GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID));
                final ManagedObject typogenMo = moSet.findMo(key);
                return descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
            } else {
                // A fixed characteristic is named after the field that findField maps its id to.
                final Field ptfField = GipsHistoricalDefinition.findField(characId);
                if (ptfField != null) {
                    return descriptionHandler.getName(ptfField);
                } else {
                    // Returned when CHARAC_ID maps to no known field. toString checks the result
                    // with isEmptyString.
                    return null;
                }
            }
        }
    }

    /**
     * Turns OLD_VALUE or NEW_VALUE into display text that depends on which audited column changed.
     */
    private static class ValueStringifier implements MoStringifier {

        private final StringField valueField;

        private ValueStringifier(StringField valueField) {
            this.valueField = valueField;
        }

        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
            final ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
            final String value = auditMo.get(valueField);
            // An empty stored value renders as "" before FIELD_NAME is even read.
            if (StringUtils.isEmptyString(value)) {
                return "";
            }
            String fieldName = auditMo.get(GipsHistoricCharacAuditType.FIELD_NAME);
            // With no field name, only rows whose value is the audited type's name or table name
            // produce text. Every other such row renders as "".
            if (StringUtils.isEmptyString(fieldName)) {
                if (isCreationOrDeletion(value)) {
                    // When a creation or deletion row holds the type name in OLD_VALUE, it renders
                    // as "<translated type> created". When the name is in NEW_VALUE, it renders as
                    // "<translated type> deleted".
                    if (GipsHistoricCharacAuditType.OLD_VALUE.equals(valueField)) {
                        return modelDescResource.translate(GipsHistoricCharacType.INSTANCE) + " "
                                + KeyWordsProvider.getString("created", moSet.getCurrentLocale());
                    } else if (GipsHistoricCharacAuditType.NEW_VALUE.equals(valueField)) {
                        return modelDescResource.translate(GipsHistoricCharacType.INSTANCE) + " " 
                                + KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
                    } else {
                        return value;
                    }
                } else {
                    return "";
                }
            } else {
                // Finds the audited field from the stored column name, for example INT_VALUE, and
                // lets its field kind choose how the value is rendered.
                Field fieldToVisit = GipsHistoricCharacType.INSTANCE.getFieldForColumn(fieldName);
                StringifiedValueVisitor stringifiedValueVisitor = new StringifiedValueVisitor(auditMo, moSet, valueField);
                fieldToVisit.safeVisitField(stringifiedValueVisitor);
                // This can be null, because several visit methods leave stringifiedValue unset.
                return stringifiedValueVisitor.getStringifiedValue();
            }
        }

        private boolean isCreationOrDeletion(String value) {
            // Creation and deletion rows may hold either the object type name "GipsHistoricCharac"
            // or the table name "GIPS_HISTORIC_CHARAC", so both are accepted.
            return value.equals(GipsHistoricCharacType.INSTANCE.getName()) || value.equals((GipsHistoricCharacType.INSTANCE.getTableName()));
        }

        /**
         * Collects the rendered text of one audit value. A fresh instance is created for each
         * toString call.
         */
        private static class StringifiedValueVisitor implements FieldVisitor {

            private final ManagedObject auditMo;
            private final ReadOnlyMoSet moSet;
            private final StringField valueField;
            /**
             * Stays null until a visit method assigns it.
             */
            private String stringifiedValue;

            private StringifiedValueVisitor(ManagedObject auditMo, ReadOnlyMoSet moSet, StringField valueField) {
                this.auditMo = auditMo;
                this.moSet = moSet;
                this.valueField = valueField;
            }

            /**
             * Dates are shown exactly as stored in the audit string.
             */
            public void visitDate(DateField field) throws Exception {
                stringifiedValue = auditMo.get(valueField);

            }

            public void visitBoolean(BooleanField field) throws Exception {

            }

            /**
             * An integer value is either a typogen value id or the id of a linked object. Both
             * blocks can run, and when they do the second assignment overwrites the first.
             */
            public void visitInteger(IntegerField field) throws Exception {
                Integer characId = auditMo.get(GipsHistoricCharacAuditType.CHARAC_ID);

                if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
                    String value = auditMo.get(valueField);
                    // A non-numeric stored value throws NumberFormatException out of this method,
                    // because only the link block below catches it.
                    int typogenValueId = Integer.parseInt(value);
                    Integer typogenTypeId = auditMo.get(GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID);
                    // Typogen values have a two-part key. For example, a stored "12" under typogen
                    // type 3 looks up the value with ID 12 and TYPOGEN_TYPE_ID 3.
                    Key typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
                            .set(TTypogenValueType.ID, typogenValueId)
                            .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
                            .getKey();
                    final ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);
                    stringifiedValue = TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
                }

                final Field ptfField = GipsHistoricalDefinition.findField(characId);
                // When findField returns anything other than a LinkField, this block leaves
                // stringifiedValue as it was.
                if (ptfField instanceof LinkField) {
                    ObjectType targetType = ((LinkField) ptfField).getTargetType();
                    try {
                        String value = auditMo.get(valueField);
                        Key key = KeyBuilder.createSingle(targetType, Integer.parseInt(value));
                        ManagedObject mo = moSet.findMo(key);
                        // A target that is missing from moSet renders as "" rather than as the raw
                        // id.
                        if (mo == null) {
                            stringifiedValue = "";
                        } else {
                            stringifiedValue = TypeStringifiers.getStringifier(targetType).toString(mo, moSet);
                        }
                    } catch (NumberFormatException nfe) {
                        stringifiedValue = "";
                    }
                }

            }

            public void visitShort(ShortField field) throws Exception {

            }

            /**
             * Strings and doubles are shown exactly as stored.
             */
            public void visitString(StringField field) throws Exception {
                stringifiedValue = auditMo.get(valueField);
            }

            public void visitFloat(FloatField field) throws Exception {

            }

            public void visitDouble(DoubleField field) throws Exception {
                stringifiedValue = auditMo.get(valueField);
            }

            public void visitLink(LinkField field) throws Exception {

            }

            public void visitLong(LongField field) throws Exception {

            }

            public void visitLongLink(LongLinkField field) throws Exception {

            }

            public String getStringifiedValue() {
                return stringifiedValue;
            }
        }

    }
}
