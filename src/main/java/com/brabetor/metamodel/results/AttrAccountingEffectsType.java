/*
 * Defines the persisted result type "AttrAccountingEffects" and maps it to the table
 * ATTR_ACCOUNTING_EFFECTS, documented under the RESULTS category. It holds percent-formatted gross
 * return, net return, fee and accounting-effect values for the portfolio, the benchmark and their
 * difference. The static block runs after every field initializer, so all fields exist when the
 * key and index are set up.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

public class AttrAccountingEffectsType {

    /**
     * The setter calls are chained, so the table name and the documentation category are both
     * fixed before INSTANCE is read.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrAccountingEffects").setTableName("ATTR_ACCOUNTING_EFFECTS").asDocumentable(DocCategory.RESULTS);

    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * The property "id" maps to the column "ATTR_ID", not "ID", and cannot be null.
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ATTR_ID").setNullAllowed(false).asLong();
    public static final DoubleField PTF_NET_TOTAL_RETURN = FieldFactory.init(builder, "ptfNetTotalReturn", "PTF_NET_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_MANAGEMENT_FEES = FieldFactory.init(builder, "ptfManagementFees", "PTF_MANAGEMENT_FEES").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "ptfGrossTotalReturn", "PTF_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_ACCOUNTING_EFFECT = FieldFactory.init(builder, "ptfAccountingEffect", "PTF_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "bmkGrossTotalReturn", "BMK_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_ACCOUNTING_EFFECT = FieldFactory.init(builder, "bmkAccountingEffect", "BMK_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DIFF_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "diffGrossTotalReturn", "DIFF_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DIFF_ACCOUNTING_EFFECT = FieldFactory.init(builder, "diffAccountingEffect", "DIFF_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    static {
        // Makes ID the key. createIndexFromPk comes after it, so the key is already registered
        // when the index is built from the primary key.
        builder.addKey((Field) ID);
        builder.createIndexFromPk();
    }
}
