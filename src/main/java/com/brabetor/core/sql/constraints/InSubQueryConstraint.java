/*
 * Tests a field operand against the single column returned by a subquery, with an include flag for
 * IN or NOT IN. The constructor checks the subquery's shape and column type; the SQL text and
 * inner constraint are then read from the subquery when asked for. close releases the subquery and
 * only logs a failure.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.SubQuery;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InSubQueryConstraint implements Constraint {
    private final Field field;
    private final SubQuery subQuery;
    private final boolean include;
    private static final Log log = LogFactory.getLog(InSubQueryConstraint.class);
    private final FieldOperand operand;

    public InSubQueryConstraint(FieldOperand operand, SubQuery subQuery, boolean include) {
        this.operand = operand;
        this.subQuery = subQuery;
        this.include = include;
        this.field = operand.getField();
        // Fails with InvalidCodeException unless the subquery selects exactly one column.
        if (subQuery.getSelectedFields().size() != 1)
            throw new InvalidCodeException("Sub queries must have only one returned column");
        Field f2 = subQuery.getSelectedFields().get(0);
        // Types are compared by exact field class after mapping link fields, so a LinkField
        // operand matches an IntegerField column while any other pair of differing classes is
        // rejected.
        Class class1 = resolveField(operand.getField());
        Class class2 = resolveField(f2);
        if (!class1.equals(class2))
            throw new InvalidCodeException("Sub queries returned column must match field constraint");
    }

    public boolean isInclude() {
        return include;
    }

    /**
     * Maps LinkField to IntegerField and LongLinkField to LongField so link columns compare like
     * integer or long fields; any other field resolves to its own class.
     */
    private Class resolveField(Field field) {
        if (field instanceof LinkField) {
            return IntegerField.class;
        } else if (field instanceof LongLinkField) {
            return LongField.class;
        }
        return field.getClass();
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitInSubQuery(this);
    }

    public Field getField() {
        return field;
    }

    public String getSQLQuery() {
        return subQuery.getSQLQuery();
    }

    public String getReadableSQLQuery() {
        return subQuery.getReadableSQLQuery();
    }

    public Constraint getConstraint() {
        return subQuery.getConstraint();
    }

    public void close() {
        // Exceptions from closing the subquery are logged instead of thrown, so the caller carries
        // on.
        try {
            subQuery.close();
        } catch (Exception e) {
            log.error("An error occured while trying to close Sub Query (IN(SELECT...)). A leak may appear", e);
        }
    }

    public FieldOperand getOperand() {
        return operand;
    }

    public SubQuery getSubQuery() {
        return subQuery;
    }
}
