/*
 * Defines DI_EXTERNAL_TRANSCO, the entity that the composite, dynamic and association types all
 * link to. Rows have a numeric id key and a mandatory name, and link to a type defined by
 * TExternalTranscoTypeType. They also carry an input count and a cache flag. NAME serves both as
 * display name and as functional key.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIExternalTranscoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIExternalTransco").setTableName("DI_EXTERNAL_TRANSCO");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "EXTERNAL_TRANSCO_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

    public static final LinkField TYPE = FieldFactory.init(builder, "typeId", "TYPE_ID").asLink(TExternalTranscoTypeType.INSTANCE);

    /**
     * Mandatory, defaulting to 1 when no value is given.
     */
    public static final IntegerField INPUT_COUNT = FieldFactory.init(builder, "inputCount", "INPUT_COUNT").setNullAllowed(false)
	    .setDefaultValue(1).asInteger();
    
    /**
     * Mandatory flag, defaulting to true.
     */
    public static final BooleanField SYNCHRONIZE_CACHE = FieldFactory.init(builder, "synchronizeCache", "SYNCHRONIZE_CACHE") //
            .setNullAllowed(false) //
            .setDefaultValue(true) //
            .asBoolean();
    
    static {
	// ID alone is the primary key, while NAME is registered below as the functional key. Lookups
	// by name therefore go through the functional key, not the primary index.
	builder.addKey(ID);
	builder.createIndexFromPk();
	TypeStringifiers.setNamingField(builder, NAME);
	FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

}
