/*
 * Declares the audit table PORTFOLIO_CONFIG_AUDIT and registers how its columns are displayed.
 * Each row records one change to an ATTRLinkAttrPtfBenchType row, keyed by portfolio,
 * configuration and begin date. As in the composition audit, the fields are built on one static
 * builder, and the static block then adds the key, the indexes and the stringifiers.
 * ValueMoStringifier turns the stored old and new texts into either a created/deleted message or
 * the generic audit rendering. PortfolioConfigurationAuditInfo fills and queries this table
 * through the same three key columns.
 */
package com.brabetor.metamodel.portfolio.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class PortfolioConfigurationAuditType {

    /**
     * This must stay above every field because static initialisers run in textual order and each
     * field below is created on this builder.
     */
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("PortfolioConfigurationAudit").setTableName("PORTFOLIO_CONFIG_AUDIT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();

    /**
     * PORTF_ID, PORTF_CONFIG_ID and BEGIN_DATE copy the audited row's key, and they are also the
     * columns of the composite index below.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

    /**
     * The link to TPortfConfigType defaults to the value 1 when no configuration is supplied.
     */
    public static final LinkField PORTF_CONFIG_ID =
            FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setDefaultValue(Integer.valueOf(1)).asLink(TPortfConfigType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

    /**
     * Values are stored as text of at most 255 characters and rendered back by ValueMoStringifier.
     */
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);

    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);

    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

    /**
     * MODIF_DATE keeps the date and time of the change, while BEGIN_DATE is a plain date taken
     * from the key.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

    /**
     * This is a soft, nullable link to the DISession of the change, indexed separately so that one
     * session's rows can be found.
     */
    public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true)
            .asSoftLink(DISessionType.INSTANCE);

    static {

        builder.addKey(ID);
        builder.createIndexFromPk();
        // The column order follows the audited key, matching the three equality constraints built
        // by PortfolioConfigurationAuditInfo.
        builder.createIndex("IDX_PORTFOLIO_CONFIG_AUDIT").add(PORTF_ID).add(PORTF_CONFIG_ID).add(BEGIN_DATE);
        builder.createIndex("PORTFOLIO_CONFIG_AUDIT_IDX").add(PortfolioConfigurationAuditType.DI_SESSION_ID);

        // Field names are described against ATTRLinkAttrPtfBenchType, the type this table audits.
        FieldStringifiers.registerStringifier(FIELD_NAME, new AuditUtils.SimpleFieldNameStringifier(ATTRLinkAttrPtfBenchType.INSTANCE, FIELD_NAME));

        // Each column gets its own instance because the created/deleted keyword depends on the
        // column shown.
        FieldStringifiers.registerStringifier(OLD_VALUE, new ValueMoStringifier(OLD_VALUE));
        FieldStringifiers.registerStringifier(NEW_VALUE, new ValueMoStringifier(NEW_VALUE));
    }

    private static class ValueMoStringifier implements MoStringifier {

        private final StringField valueField;

        /**
         * The fallback is built from ATTRLinkAttrPtfBenchType, FIELD_NAME and this column, and it
         * is used whenever the row names a field.
         */
        private final AuditUtils.SimpleFieldValueStringifier defaultValueStringifier;

        private ValueMoStringifier(StringField valueField) {
            this.valueField = valueField;
            defaultValueStringifier = new AuditUtils.SimpleFieldValueStringifier(ATTRLinkAttrPtfBenchType.INSTANCE,
                    PortfolioConfigurationAuditType.FIELD_NAME, valueField);
        }

        /**
         * An empty value returns an empty string, and a row with a field name is delegated to the
         * fallback. Example: FIELD_NAME is empty and NEW_VALUE equals ATTRLinkAttrPtfBenchType's
         * table name. Rendered for NEW_VALUE, this gives the translated type label followed by the
         * locale's "deleted" keyword.
         */
        @Override
        public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {

            final ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());

            final String value = auditMo.get(valueField);
            if (StringUtils.isEmptyString(value)) {
                return "";
            }

            final String fieldName = auditMo.get(PortfolioConfigurationAuditType.FIELD_NAME);
            if (StringUtils.isEmptyString(fieldName)) {
                // Pas de nom de champ : la valeur contient le type créé ou supprimé

                if (isCreationOrDeletion(value)) {
                    // Only the column decides the wording: old value reads as created and new
                    // value as deleted.
                    if (PortfolioConfigurationAuditType.OLD_VALUE.equals(valueField)) {
                        return modelDescResource.translate(ATTRLinkAttrPtfBenchType.INSTANCE) + " "
                                + KeyWordsProvider.getString("created", moSet.getCurrentLocale());
                    } else if (PortfolioConfigurationAuditType.NEW_VALUE.equals(valueField)) {
                        return modelDescResource.translate(ATTRLinkAttrPtfBenchType.INSTANCE) + " "
                                + KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
                    } else {
                        return value;
                    }
                }

                // When there is no field name and the value names no matching type, nothing is
                // shown.
                return "";

            } else {
                return defaultValueStringifier.toString(auditMo, moSet);
            }
        }

        /**
         * Only one type is checked here, matched by object-type name or by table name.
         */
        private boolean isCreationOrDeletion(final String value) {

            return value.equals(ATTRLinkAttrPtfBenchType.INSTANCE.getName())
                    || value.equals(ATTRLinkAttrPtfBenchType.INSTANCE.getTableName());

        }
    }
}
