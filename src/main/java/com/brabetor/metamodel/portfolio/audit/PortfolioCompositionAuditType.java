/*
 * Declares the audit table PORTFOLIO_COMPO_AUDIT and registers how its columns are displayed. Each
 * row records one change to a portfolio composition link, keyed by parent portfolio, child
 * portfolio and begin date. Static initialisation builds every field on one shared builder; the
 * static block then adds the key and indexes and registers stringifiers for the field-name column
 * and both value columns. ValueMoStringifier shows a stored value in one of two ways: as a
 * created/deleted message when the row carries no field name, or through the generic audit value
 * stringifier when it does.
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
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;

public class PortfolioCompositionAuditType {

    /**
     * This is declared before every other static member because Java runs static initialisers in
     * textual order and each field below is created on this builder; referencing it from a field
     * declared earlier would not compile.
     */
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("PortfolioCompositionAudit").setTableName("PORTFOLIO_COMPO_AUDIT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * AUDIT_ID is the only key column, added in the static block, and it may not be null.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();

    /**
     * Old and new values are kept as text of at most 255 characters; ValueMoStringifier turns them
     * back into display strings.
     */
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);

    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);

    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

    /**
     * MODIF_DATE holds the date and time of the change, whereas BEGIN_DATE below is a plain date
     * copied from the audited link's key.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

    /**
     * PARENT_PTF_ID, CHILD_PTF_ID and BEGIN_DATE together copy the key of the audited composition
     * row; PortfolioHierarchyCompositionAuditInfo fills these three and joins on them.
     */
    public static final LinkField PARENT_PTF_ID = FieldFactory.init(builder, "parentPtfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField CHILD_PTF_ID = FieldFactory.init(builder, "childPtfId", "ATPTF_CMP_ID").asLink(PortfolioType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "CMPO_BEGIN_DATE").setNullAllowed(false).asDate();

    /**
     * This is a soft, nullable link to the DISession of the change, indexed on its own below so
     * that all rows of one session can be looked up.
     */
    public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true)
            .asSoftLink(DISessionType.INSTANCE);

    static {

        builder.addKey(ID);
        builder.createIndexFromPk();
        // The columns are in the same order as the audited key, so the three equality constraints
        // built by the audit info can use this index.
        builder.createIndex("IDX_ATTR_PORTFOLIO_COMPO_AUDIT").add(PARENT_PTF_ID).add(CHILD_PTF_ID).add(BEGIN_DATE);
        builder.createIndex("PORTFOLIO_COMPO_AUDIT_IDX").add(PortfolioCompositionAuditType.DI_SESSION_ID);

        // Field names are described against PortfolioHierarchyCompositionType, the same type that
        // ValueMoStringifier uses for its fallback rendering and its messages.
        FieldStringifiers.registerStringifier(FIELD_NAME, new AuditUtils.SimpleFieldNameStringifier(PortfolioHierarchyCompositionType.INSTANCE,
                FIELD_NAME));

        // There is one instance per value column because the created/deleted wording depends on
        // which column is being shown.
        FieldStringifiers.registerStringifier(OLD_VALUE, new ValueMoStringifier(OLD_VALUE));
        FieldStringifiers.registerStringifier(NEW_VALUE, new ValueMoStringifier(NEW_VALUE));
    }

    private static class ValueMoStringifier implements MoStringifier {

        private final StringField valueField;

        /**
         * The fallback is built from PortfolioHierarchyCompositionType, FIELD_NAME and this
         * column, and it is used whenever the row carries a field name.
         */
        private final AuditUtils.SimpleFieldValueStringifier defaultValueStringifier;

        private ValueMoStringifier(StringField valueField) {
            this.valueField = valueField;
            defaultValueStringifier = new AuditUtils.SimpleFieldValueStringifier(PortfolioHierarchyCompositionType.INSTANCE,
                    PortfolioCompositionAuditType.FIELD_NAME, valueField);
        }

        /**
         * An empty value gives an empty string, and a row with a field name goes to the fallback;
         * otherwise the value is matched against type names. Example: FIELD_NAME is empty and
         * OLD_VALUE holds PortfolioCompositionType's table name. Shown for OLD_VALUE, this gives
         * the translated PortfolioHierarchyCompositionType label plus the locale's "created"
         * keyword.
         */
        @Override
        public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {

            final ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());

            final String value = auditMo.get(valueField);
            if (StringUtils.isEmptyString(value)) {
                return "";
            }

            final String fieldName = auditMo.get(PortfolioCompositionAuditType.FIELD_NAME);
            if (StringUtils.isEmptyString(fieldName)) {
                // Pas de nom de champ : la valeur contient le type créé ou supprimé

                if (isCreationOrDeletion(value)) {
                    // The keyword depends only on the column being shown: the old-value column
                    // reads as created and the new-value column as deleted, whatever the row's
                    // other column holds.
                    if (PortfolioCompositionAuditType.OLD_VALUE.equals(valueField)) {
                        return modelDescResource.translate(PortfolioHierarchyCompositionType.INSTANCE) + " "
                                + KeyWordsProvider.getString("created", moSet.getCurrentLocale());
                    } else if (PortfolioCompositionAuditType.NEW_VALUE.equals(valueField)) {
                        return modelDescResource.translate(PortfolioHierarchyCompositionType.INSTANCE) + " "
                                + KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
                    } else {
                        return value;
                    }
                }

                // Details rows get the same wording with the
                // PortfolioHierarchyCompositionDetailsType label; this check runs only after the
                // value has failed to match a composition type.
                if (isCreationOrDeletionDetails(value)) {
                    if (PortfolioCompositionAuditType.OLD_VALUE.equals(valueField)) {
                        return modelDescResource.translate(PortfolioHierarchyCompositionDetailsType.INSTANCE) + " "
                                + KeyWordsProvider.getString("created", moSet.getCurrentLocale());
                    } else if (PortfolioCompositionAuditType.NEW_VALUE.equals(valueField)) {
                        return modelDescResource.translate(PortfolioHierarchyCompositionDetailsType.INSTANCE) + " "
                                + KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
                    } else {
                        return value;
                    }
                }

                // A value with no field name that matches none of the checked type or table names
                // is hidden rather than shown raw.
                return "";

            } else {
                return defaultValueStringifier.toString(auditMo, moSet);
            }
        }

        /**
         * This accepts either the object-type name or the table name of the plain or the hierarchy
         * composition type, so every one of these spellings leads to the same label.
         */
        private boolean isCreationOrDeletion(final String value) {

            return value.equals(PortfolioCompositionType.INSTANCE.getName())
                    || value.equals(PortfolioCompositionType.INSTANCE.getTableName())
                    || value.equals(PortfolioHierarchyCompositionType.INSTANCE.getName())
                    || value.equals(PortfolioHierarchyCompositionType.INSTANCE.getTableName());

        }

        /**
         * This is the details counterpart of isCreationOrDeletion, checking the name and table
         * name of both details types.
         */
        private boolean isCreationOrDeletionDetails(final String value) {

            return value.equals(PortfolioCompositionDetailsType.INSTANCE.getName())
                    || value.equals(PortfolioCompositionDetailsType.INSTANCE.getTableName())
                    || value.equals(PortfolioHierarchyCompositionDetailsType.INSTANCE.getName())
                    || value.equals(PortfolioHierarchyCompositionDetailsType.INSTANCE.getTableName());

        }

    }
}
