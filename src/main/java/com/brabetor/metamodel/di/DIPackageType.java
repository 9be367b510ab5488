/*
 * Defines DI_PACKAGE, a table of numeric id and mandatory name that DIFormatType.PACKAGE_ID points
 * to through a soft link. Rows are keyed by id, displayed by name, and identified functionally by
 * name.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

@Deprecated
public class DIPackageType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIPackage").setTableName("DI_PACKAGE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "PACKAGE_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

    static {
	// The primary key is added before createIndexFromPk, since that index is built from the key.
	// NAME is then registered as display name and functional key.
	builder.addKey(ID);
	builder.createIndexFromPk();
	TypeStringifiers.setNamingField(builder, NAME);
	FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }
}
