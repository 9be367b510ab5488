/*
 * Describes the TAX_DECOMPOSITION table as a metamodel object type, breaking a corporate action
 * down by tax type. A static builder names the type and its table, and the static block then
 * declares each column as a typed field. Each row links a corporate action to a tax type and
 * carries a value, an optional foreign tax credit, a creating user and creation and modification
 * dates. The block ends by setting the two-column key, indexing it and registering the user link
 * as the creation-user field.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TTaxType;

public class TaxDecompositionType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TaxDecomposition").setTableName("TAX_DECOMPOSITION");
    /**
     * Static initializers run in textual order, so the builder exists before INSTANCE is read, and
     * both exist before the static block adds fields.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField CORP_ACTION_ID;
    public static final LinkField TAX_ID;
    public static final DoubleField VALUE;
    public static final DoubleField FOREIGN_TAX_CREDIT;
    public static final LinkField USER_ID;
    public static final DateField CREATION_DATE;
    public static final DateField MODIF_DATE;

    static {
        CORP_ACTION_ID = FieldFactory.init(builder, "corpActionId", "CORP_ACTION_ID").setNullAllowed(false).asLink(ATTRCorpActionType.INSTANCE);
        TAX_ID = FieldFactory.init(builder, "taxId", "TAX_ID").setNullAllowed(false).asLink(TTaxType.INSTANCE);
        VALUE = FieldFactory.init(builder, "value", "VALUE").asDouble();
        // Only this numeric column is explicitly marked nullable, so a decomposition may lack a
        // foreign tax credit.
        FOREIGN_TAX_CREDIT = FieldFactory.init(builder, "foreignTaxCredit", "FOREIGN_TAX_CREDIT").setNullAllowed(true).asDouble();
        // The Java name and the column name differ here: the property is userId but the stored
        // column is TECH_GUID.
        USER_ID = FieldFactory.init(builder, "userId", "TECH_GUID").asLink(TechUserType.INSTANCE);
        CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
        MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

        // The key is (CORP_ACTION_ID, TAX_ID), both declared non-null, so each tax type appears at
        // most once per corporate action.
        builder.addKey(CORP_ACTION_ID);
        builder.addKey(TAX_ID);
        builder.createIndexFromPk();

        // Registering USER_ID under the creation-user key lets code that reads this key locate the
        // field without knowing its name.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, USER_ID);
    }
}
