/*
 * Builds the object type for a small typology defined in code. The type is flagged as a typology,
 * as not in the database and as system-owned, and it has a non-null integer id key and an external
 * code string. The external code serves as the type's code field and as its naming field. Labels
 * are produced by a naming stringifier that is also registered for the type. Holder classes create
 * one builder, add managed objects to it, and read the id and code fields through the getters.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class InternalTypologyTypeBuilder extends ObjectTypeBuilder {

    public static final String ID = "id";
    public static final String EXT_CODE = "extCode";

    private final IntegerField idField;
    private final StringField extCodeField;

    public InternalTypologyTypeBuilder(String targetClassName) {
        // Defaults the code length to 20 characters.
        this(targetClassName, 20);
    }

    public InternalTypologyTypeBuilder(String targetClassName, int codeMaxlength) {
        // Defaults to the stringifier that translates the external code for the current locale.
        this(targetClassName, codeMaxlength, new MoTInternalTypologyStringifier());
    }

    public InternalTypologyTypeBuilder(String targetClassName, int codeMaxlength, MoStringifier namingStringifier) {
        super(targetClassName);
        setAsTypology();
        setNotInDatabase();
        setAsSystem();

        idField = FieldFactory.init(this, ID).setNullAllowed(false).asInteger();
        extCodeField = FieldFactory.init(this, EXT_CODE).asString(codeMaxlength);

        // The id field is the key, so each typology value is identified by its integer id.
        addKey(idField);

        // This must run after extCodeField is assigned, because the helper reads that field to set
        // the code and naming fields.
        withNamingStringifier(namingStringifier);
    }

    @Override
    public ObjectTypeBuilder setTableName(String tableName) {
        // The type is flagged as not in the database, so giving it a table name is rejected.
        throw new UnsupportedOperationException("@NotInDatabase builder");
    }

    public IntegerField getIdField() {
        return idField;
    }

    public StringField getExtCodeField() {
        return extCodeField;
    }

    private void withNamingStringifier(MoStringifier namingStringifier) {
        TypeStringifiers.setCodeField(this, extCodeField);
        TypeStringifiers.setNamingField(this, extCodeField, namingStringifier);
        TypeStringifiers.registerStringifier(getObjectType(), namingStringifier);
    }
}
