/*
 * Declares the DATA_CONTROL_RESULT table in the metamodel. Each row holds one control outcome for
 * a portfolio and configuration on a control date, optionally tied to a generic rule and template.
 * Each row names a main entity and a second entity by raw id plus type link. Five soft-linked
 * status columns hold per-control outcomes and a global one. DataControl maps each control to its
 * status column. The composite index follows the filters that ResultConstraintBuilder always
 * applies.
 */
package com.brabetor.metamodel.results.datacontrol;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataControlStatusType;

public class DataControlResultType {

    /**
     * The builder is declared before the fields because each field initializer below attaches
     * itself to it in textual order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DataControlResult")
            .setTableName("DATA_CONTROL_RESULT")
            .asDocumentable(DocCategory.RESULTS);
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LongField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asLong();
    public static final LinkField CONTROL_DATA_TYPE_ID = FieldFactory.init(builder, "controlDataTypeId", "CONTROL_DATA_TYPE_ID")
            .asSoftLink(TControlDataTypeType.INSTANCE);
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
            .setDefaultValue(1)
            .asLink(TPortfConfigType.INSTANCE);
    /**
     * Both the rule and template links are nullable. ResultConstraintBuilder separates rule-only
     * rows, where TEMPLATE_ID is null, from rows of a given template.
     */
    public static final LinkField GENERIC_RULE_ID = FieldFactory.init(builder, "genericRuleId", "GENERIC_RULE_ID")
            .setNullAllowed(true)
            .asLink(DataControlGenericRuleType.INSTANCE);
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID")
            .setNullAllowed(true)
            .asLink(DataControlTemplateType.INSTANCE);
    public static final DateField CONTROL_DATE = FieldFactory.init(builder, "controlDate", "CONTROL_DATE")
            .setNullAllowed(false).asDate();
    /**
     * These are plain integers rather than links, so their target table depends on
     * MAIN_ENTITY_TYPE_ID. ResultConstraintBuilder matches this column to the instrument ID when
     * that type is INSTRUMENT.
     */
    public static final IntegerField MAIN_ENTITY_ID = FieldFactory.init(builder, "mainEntityId", "MAIN_ENTITY_ID")
            .setNullAllowed(false).asInteger();
    public static final LinkField MAIN_ENTITY_TYPE_ID = FieldFactory.init(builder, "mainEntityTypeId", "MAIN_ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);
    /**
     * ResultConstraintBuilder filters this column by data provider id, with SECOND_ENTITY_TYPE_ID
     * recording what kind of entity it is.
     */
    public static final IntegerField SECOND_ENTITY_ID = FieldFactory.init(builder, "secondEntityId", "SECOND_ENTITY_ID")
            .setNullAllowed(false).asInteger();
    public static final LinkField SECOND_ENTITY_TYPE_ID = FieldFactory.init(builder, "secondEntityTypeId", "SECOND_ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);
    /**
     * There is one soft link per control to the status typology, and each is read back through
     * DataControl.getStatusField().
     */
    public static final LinkField STATUS_MISSING_DATA_ID = FieldFactory.init(builder, "statusMissingDataId", "STATUS_MISSING_DATA_ID")
            .asSoftLink(TDataControlStatusType.INSTANCE);
    public static final LinkField STATUS_STALE_DATA_ID = FieldFactory.init(builder, "statusStaleDataId", "STATUS_STALE_DATA_ID")
            .asSoftLink(TDataControlStatusType.INSTANCE);
    /**
     * The field name differs from its column name, STATUS_SPIKE_DATA_ID, so hand-written SQL must
     * use the column name.
     */
    public static final LinkField STATUS_RELATIVE_SPIKE_DATA_ID = FieldFactory.init(builder, "statusRelativeSpikeDataId", "STATUS_SPIKE_DATA_ID")
            .asSoftLink(TDataControlStatusType.INSTANCE);
    public static final LinkField STATUS_ABSOLUTE_SPIKE_DATA_ID = FieldFactory.init(builder, "statusAbsoluteSpikeDataId", "STATUS_ABSOLUTE_SPIKE_DATA_ID")
            .asSoftLink(TDataControlStatusType.INSTANCE);
    public static final LinkField STATUS_GLOBAL_DATA_ID = FieldFactory.init(builder, "statusGlobalDataId", "STATUS_GLOBAL_DATA_ID")
            .asSoftLink(TDataControlStatusType.INSTANCE);

    static {
        // The key must be registered before createIndexFromPk. The second index lists portfolio,
        // config, date, rule, template and global status, the columns that build() filters on.
        builder.addKey(ID);
        builder.createIndexFromPk();
        builder.createIndex("DATA_CONTROL_RESULT_INDEX1")
                .add(PORTF_ID).add(PORTF_CONFIG_ID).add(CONTROL_DATE).add(GENERIC_RULE_ID).add(TEMPLATE_ID).add(STATUS_GLOBAL_DATA_ID);
    }

    /**
     * Ties each control to its status column so callers can loop over controls and read the
     * matching field of a result row.
     */
    public enum DataControl {
        MISSING_DATA(STATUS_MISSING_DATA_ID),
        RELATIVE_SPIKE_DATA(STATUS_RELATIVE_SPIKE_DATA_ID),
        ABSOLUTE_SPIKE_DATA(STATUS_ABSOLUTE_SPIKE_DATA_ID),
        STALE_DATA(STATUS_STALE_DATA_ID),
        STATUS_GLOBAL(STATUS_GLOBAL_DATA_ID);

        private final LinkField statusField;

        DataControl(LinkField statusField) {
            this.statusField = statusField;
        }

        public LinkField getStatusField() {
            return statusField;
        }

        /**
         * Builds a new array on each call, so callers may change it freely. It leaves out
         * STATUS_GLOBAL and returns the four per-control statuses.
         */
        public static DataControl[] getStatusToDisplay(){
            return new DataControl[]{MISSING_DATA, RELATIVE_SPIKE_DATA, ABSOLUTE_SPIKE_DATA, STALE_DATA};
        }
    }

}
