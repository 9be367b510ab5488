/*
 * Defines a metadata object type keyed on an integer ID, with three string fields of width 200. It
 * gives the type a text form that shows NAME, or "DEFAULT" when no object is given.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class ExternalDataSourceInfoType {

    private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("ExternalDataSourceInfoType").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "ID", "ID").asInteger(200);
    public static final StringField NAME = FieldFactory.init(builder, "NAME", "NAME").asString(200);
    public static final StringField URL = FieldFactory.init(builder, "URL", "URL").asString(200);
    public static final StringField DATABASE_NAME = FieldFactory.init(builder, "DATABASE_NAME", "DATABASE_NAME").asString(200);

    static  {
        // Java runs static blocks in textual order, so the key is set only after every field
        // initializer above has attached its field to the builder.
        builder.addKey(ID);

        // A null object yields "DEFAULT"; otherwise the NAME value is returned unchanged, null
        // included.
        TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
            if (mo == null) {
                return "DEFAULT";
            }
            return mo.get(NAME);
        });

    }

}
