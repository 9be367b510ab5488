/*
 * Declares TIndexFlagCompo, a system typology that is not stored in the database and holds two
 * rows: MULTI_LINE_COMPOSED (id 0, code "S") and MONO_COMPOSED (id 1, code "T"). The int constants
 * double as the ID values passed to MoTInternalTypology in the static block, so callers can
 * compare an ID against them directly.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TIndexFlagCompoType {
    
    public static final int MULTI_LINE_COMPOSED = 0;
    public static final int MONO_COMPOSED = 1;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TIndexFlagCompo").setNotInDatabase().setAsTypology().setAsSystem();
    
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);
      
    static {

        builder.addKey(ID);
        
        // EXT_CODE is set both as naming field, with the typology stringifier, and as code field.
        // A row's displayed name and its code therefore come from the same value, such as "S".
        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        
        new MoTInternalTypology(builder, MULTI_LINE_COMPOSED, "S");
        new MoTInternalTypology(builder, MONO_COMPOSED, "T");
    }
    
}
