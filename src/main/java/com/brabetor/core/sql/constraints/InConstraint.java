/*
 * Membership test of a field against a list of values, where the include flag chooses IN or NOT
 * IN. Each constructor stores a cleaned list built from the given collection and a value operand
 * carrying only the field; visitors read the list through getValues.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InConstraint extends AbstractOperandConstraint {
    protected final List<Object> values;
    private final boolean include;

    public InConstraint(Field dField, Collection collection, boolean include) {
        super(new FieldOperand(dField), new ValueOperand(dField));
        this.include = include;
        this.values = removeNullAndDuplicateValues(collection);
    }

    public InConstraint(Field dField, String alias, Collection collection, boolean include) {
        super(new FieldOperand(dField, alias), new ValueOperand(dField));
        this.include = include;
        this.values = removeNullAndDuplicateValues(collection);
    }

    /**
     * Keeps the first occurrence of each value in input order and drops nulls, with duplicates
     * found by equals and hashCode: [3, null, 1, 3] becomes [3, 1]. An empty or all-null input
     * gives an empty list.
     */
    private List<Object> removeNullAndDuplicateValues(Collection collection) {
        List<Object> objects = new ArrayList<Object>();
        Set<Object> tmp = new HashSet<Object>();
        for (Object value : collection) {
            if (value != null && tmp.add(value)) {
                objects.add(value);
            }
        }
        return objects;
    }


    public void visit(ConstraintVisitor visitor) {
        visitor.visitIn(this);
    }

    public List getValues() {
        return values;
    }

    /**
     * True means IN, false means NOT IN.
     */
    public boolean isInclude() {
        return include;
    }
}
