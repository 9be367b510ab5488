package com.brabetor.core.sql.update;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.Accessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the field values for one UPDATE; a repeated field replaces its earlier operand.
 */
public abstract class AbstractSqlUpdateBuilder implements UpdateBuilder {
    private final ObjectType type;
    private final Map<Field, UpdateOperand> fields = new HashMap<Field, UpdateOperand>();

    protected AbstractSqlUpdateBuilder(ObjectType type) {
        this.type = type;
    }

    /**
     * Define a field to be updated with the given value.
     *
     * @param field Field whose value will be updated.
     * @param value  Value that should be set in the Database
     * @return this builder
     */
    public <T> UpdateBuilder update(Field<T> field, T value){
        // Unlike the create builder, a null field is not rejected here.
        fields.put(field, new ValueOperand<T>(value));
        return this;
    }

    /**
     * Define a field to be updated using the value resolved by the field accessor
     *
     * @param field    Field whose value will be updated.
     * @param accessor Accessor from which the updated value will be fetched
     * @return this builder
     */
    public <T> UpdateBuilder updateWithAccessor(Field<T> field, Accessor<T> accessor)
            {
       fields.put(field, new AccessorOperand<T>(accessor));
        return this;
    }

    protected ObjectType getObjectType(){
        return type;
    }

    /**
     * Returns the live map, not a copy, so callers see and can change later updates.
     */
    protected Map<Field, UpdateOperand> getFields() {
        return fields;
    }

}
