/*
 * Declares the "fieldIndicator" object type in one static block. The type is taken from the
 * builder first, then an integer id, a link to the table indicator type and a string name are
 * registered on it. The id becomes the key and the name becomes the naming field.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

class FieldIndicatorType {

    public static final ObjectType INSTANCE;
    public static final IntegerField INDICATOR_TYPE_ID;
    public static final StringField NAME;
    public static final LinkField TABLE_ID;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("fieldIndicator");

    static {
        INSTANCE = builder.getObjectType();
        INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId", "indicatorTypeId").asInteger();
        // Reading TableIndicatorType.INSTANCE as the link target loads that class while this block
        // is still running.
        TABLE_ID = FieldFactory.init(builder, "tableName", "TABLE_NAME").asLink(TableIndicatorType.INSTANCE);
        NAME = FieldFactory.init(builder, "name", "NAME").asString();

        builder.addKey(INDICATOR_TYPE_ID);
        TypeStringifiers.setNamingField(builder, NAME);
    }

}
