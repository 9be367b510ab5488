/*
 * A writable managed object for one typology value, holding an integer id and an external code.
 * Both values are set at construction, and the object then adds itself to the builder of its type.
 * The generic constructor looks the fields up by name on any ObjectTypeBuilder, while the typology
 * constructor uses the builder's own field getters. Reads also go by field name, so the type must
 * declare fields named id and extCode.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;

public class MoTInternalTypology extends WritableManagedObject {

    public static final String ID = "id";
    public static final String EXT_CODE = "extCode";

    public MoTInternalTypology(ObjectTypeBuilder typeBuilder, int id, String extCode) {
        super(typeBuilder.getObjectType());
        set(typeBuilder.getObjectType().getField(ID), id);
        set(typeBuilder.getObjectType().getField(EXT_CODE), extCode);
        // Adding itself here means constructing the object is enough to register the value with
        // its type.
        typeBuilder.add(this);
    }

    public MoTInternalTypology(InternalTypologyTypeBuilder typeBuilder, int id, String extCode) {
        super(typeBuilder.getObjectType());
        set(typeBuilder.getIdField(), id);
        set(typeBuilder.getExtCodeField(), extCode);
        typeBuilder.add(this);
    }

    public Integer getId() {
        return (Integer) get(getObjectType().getField(ID));
    }

    @Override
    public String getCode() {
        return (String) get(getObjectType().getField(EXT_CODE));
    }

    /**
     * This static helper works on any managed object whose type has a field named extCode or id,
     * including ones not built as MoTInternalTypology.
     */
    public static IntegerField getIdField(ManagedObject typoMo) {
        return (IntegerField) typoMo.getObjectType().getField(ID);
    }

    public static StringField getCodeField(ManagedObject typoMo) {
        return (StringField) typoMo.getObjectType().getField(EXT_CODE);
    }

}
