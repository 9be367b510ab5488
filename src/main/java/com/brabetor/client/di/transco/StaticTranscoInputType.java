/*
 * Defines a metamodel object type for static transcoding rows. Each row is keyed by a transco
 * association, links to a transco, holds a required internal code, and has up to MAX_INPUT_COUNT
 * numbered external code columns. The numbered fields are built once in a static block and can be
 * looked up by index or listed in name order.
 */
package com.brabetor.client.di.transco;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StaticTranscoInputType {

    /**
     * Key under which each external code field records its 1-based index.
     */
    static final KeyInfo<Integer> ORDER = TypeKeyInfoGenerator.createKey();
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("StaticTranscoInputType").setTableName("StaticTranscoInputType");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final LinkField TRANSCO_ASSOC_ID = FieldFactory.init(builder, "transcoAssocId", "TRANSCO_ASSOC_ID").asLink(DIExternalTranscoAssocType.INSTANCE);
    public static final LinkField TRANSCO_ID = FieldFactory.init(builder, "transcoId", "TRANSCO_ID").asLink(DIExternalTranscoType.INSTANCE);
    public static final StringField INTERNAL_CODE = FieldFactory.init(builder, "internalCode", "INTERNAL_CODE").setNullAllowed(false).asString(255);
    public static final int MAX_INPUT_COUNT = 50;
    /**
     * Maps each index from 1 to 50 to its external code field.
     */
    private static final Map<Integer, StringField> EXTERNAL_CODE_FIELDS = new HashMap<>();
    static {
        // one external code field per possible input, numbered from 1
        for (int i = 1; i <= MAX_INPUT_COUNT; i++) {
            // Field i gets the base name with i appended and the base column name with "_" and i
            // appended, so field 3 maps to the column with suffix _3.
            StringField externalCodeField = FieldFactory
                    .init(builder, DIExternalTranscoInputType.EXTERNAL_CODE.getName() + i, DIExternalTranscoInputType.EXTERNAL_CODE.getColumnName() + "_" + i)
                    .asString(255);
            EXTERNAL_CODE_FIELDS.put(i, externalCodeField);
            externalCodeField.registerAdditionalData(ORDER, i);
        }
        // The association link is the only key field of this type.
        builder.addKey(TRANSCO_ASSOC_ID);
    }

    /** Returns list of all fields representing the external code, sorted by name */
    public static List<StringField> getExternalCodeFields() {
        // Sorting compares names as strings, so a field ending in 10 comes before one ending in 2.
        List<StringField> values = new ArrayList<>(EXTERNAL_CODE_FIELDS.values());
        values.sort((o1, o2) -> StringUtils.compare(o1.getName(), o2.getName()));
        return values;
    }

    /** Returns external code field associated with specified index (starting from 1) */
    static StringField getExternalCodeField(int index) {
        // Any index outside 1 to 50 has no entry and returns null.
        return EXTERNAL_CODE_FIELDS.get(index);
    }
}
