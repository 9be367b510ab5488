/*
 * Declares the OBJECT_TYPE table as an object type with an integer ID and a string NAME. Both
 * fields are added to a static builder in declaration order. The type also exposes two MoFilter
 * keys for storing filters as additional data. No key or index is declared for this type.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.MoFilter;

public class ObjectTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ObjectTypeType")
            .setTableName("OBJECT_TYPE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID =
            FieldFactory.init(builder, "id", "ID").asInteger();
    public static final StringField NAME =
            FieldFactory.init(builder, "name", "NAME").asString();

    /**
     * FILTER_KEY and DEFAULT_FILTER are distinct keys, so a filter and a default filter can be
     * stored on the same target without overwriting each other.
     */
    public static final KeyInfo<MoFilter> FILTER_KEY = TypeKeyInfoGenerator.createKey();

    public static final KeyInfo<MoFilter> DEFAULT_FILTER = TypeKeyInfoGenerator.createKey();
}
