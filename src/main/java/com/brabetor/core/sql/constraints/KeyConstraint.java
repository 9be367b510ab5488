/*
 * Builds, once per object type, an AND of one equality per key field, each against its own value
 * operand kept in a map by field. The update methods change those operands in place, so the
 * Constraint returned by getConstraint matches a new key without being rebuilt. An object type
 * with no key fields leaves the constraint null.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reusable constraint on the key fields of an object type, whose values can be updated in place
 */
public class KeyConstraint {
    private final Map<Field, ValueOperand> accessorByfield = new HashMap<Field, ValueOperand>();
    private Constraint constraint;
    private final ObjectType objectType;

    public KeyConstraint(ObjectType objectType) {
        this.objectType = objectType;
        List<Field> keyFields = objectType.getKeyFields();
        constraint = null;
        for (Field field : keyFields) {
            ValueOperand valueOperand = new ValueOperand(field);
            constraint = Constraints.and(constraint,
                    new EqualConstraint(
                            new FieldOperand(field),
                            valueOperand));
            accessorByfield.put(field, valueOperand);
        }
    }

    public void update(Key key) {
        Set<Map.Entry<Field, ValueOperand>> set = accessorByfield.entrySet();
        for (Map.Entry<Field, ValueOperand> entry : set) {
            // Each operand takes the key's value for its field; the constraint object itself stays
            // the same.
            entry.getValue().setValue(key.getValue(entry.getKey()));
        }
    }

    public void update(Field field, Object value) {
        ValueOperand valueOperand = accessorByfield.get(field);
        // A field outside this object type's key is rejected, with its table and field name in the
        // message.
        if (valueOperand == null) {
            throw new InvalidCodeException(field.getObjectType().getTableName() + "." + field.getName() + " is not in key of " + objectType.getTableName());
        }
        valueOperand.setValue(value);
    }

    public Constraint getConstraint() {
        return constraint;
    }

}
