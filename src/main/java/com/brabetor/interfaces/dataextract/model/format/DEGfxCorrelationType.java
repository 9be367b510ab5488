/*
 * Defines a non-database object type linking a field of a main query to a field of a sub-query
 * through a comparison operator. Each correlation stores both fields' unique names and the
 * sub-query and operator as soft links. The optional links to selected-field objects are not
 * audited. Class loading registers the id key, a display stringifier, a key provider built on the
 * field data type, and audit info routed through the sub-query field link.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManageObjectKeyProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.metamodel.audit.AuditLinkedType;

public class DEGfxCorrelationType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxCorrelation").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The only key field, added to the builder in the static block once every field exists.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id").setNullAllowed(false).asInteger();

    public static final LinkField SUB_QUERY_ID = FieldFactory.init(builder, "subQueryId").setNullAllowed(false).asSoftLink(DEGfxSubQueryType.INSTANCE);

    /**
     * Unique names of up to 512 characters, required on both sides; the MAIN_FIELD and SUB_FIELD
     * links below may stay null.
     */
    public static final StringField MAIN_FIELD_UNIQUE_NAME = FieldFactory.init(builder, "mainFieldUniqueName").setNullAllowed(false).asString(512);

    public static final StringField SUB_FIELD_UNIQUE_NAME = FieldFactory.init(builder, "subFieldUniqueName").setNullAllowed(false).asString(512);

    /**
     * Soft link to the operator typology used to compare the two fields.
     */
    public static final LinkField OPERATOR = FieldFactory.init(builder, "operator").setNullAllowed(false).asSoftLink(Operator.TOperatorType.INSTANCE);

    /**
     * Nullable data type of the correlated fields, also handed to OperatorTypeKeyProvider in the
     * static block.
     */
    public static final BlobField<DataType> FIELD_DATA_TYPE = FieldFactory.init(builder, "fieldType").setNullAllowed(true).asBlob(DataType.class);

    public static final LinkField MAIN_FIELD = FieldFactory.init(builder, "mainField").setNullAllowed(true).setAuditable(false).asSoftLink(DEGfxFormatSelectedFieldType.INSTANCE);

    public static final LinkField SUB_FIELD = FieldFactory.init(builder, "subField").setNullAllowed(true).setAuditable(false).asSoftLink(DEGfxFormatSelectedFieldType.INSTANCE);

    static {
        builder.addKey(ID);

        TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
            // With no sub-query, or one missing from the set, the label is just the id; otherwise it reads 'subQueryName' -
            // 'subFieldUniqueName'.
            if (mo.get(DEGfxCorrelationType.SUB_QUERY_ID) == null) {
                return "" + mo.get(DEGfxCorrelationType.ID);
            }
            ManagedObject subQueryMo = moSet.findMoByIntId(DEGfxSubQueryType.INSTANCE, mo.get(DEGfxCorrelationType.SUB_QUERY_ID));
            if (subQueryMo == null) {
                return "" + mo.get(DEGfxCorrelationType.ID);
            }
            // With sub-query "Orders" and sub field "X" this gives 'Orders' - 'X'.
            return "'" + subQueryMo.getName() + "' - '" + mo.get(DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME) + "'";
        });

        // Registers OperatorTypeKeyProvider, built on FIELD_DATA_TYPE, as the key provider for
        // this type.
        INSTANCE.registerAdditionalData(ManageObjectKeyProvider.ID, new OperatorTypeKeyProvider(FIELD_DATA_TYPE));

        AuditLinkedType.AuditColumnNameStringifier linkedFieldStringifier = (db, key, columnName) -> "AUDIT FIELD STRINGIFIED";

        // Audit info for this type follows the SUB_FIELD link and uses the stringifier above for
        // column names.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(SUB_FIELD, null, linkedFieldStringifier, null));
    }

}
