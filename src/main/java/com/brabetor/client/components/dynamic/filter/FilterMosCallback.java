/*
 * Gathers the current filter constraints for one object type and reloads a MoSet with the objects
 * that match them. Filter components call addNewConstraint with one constraint per field, run
 * combines them into one query limited to rowLimit rows and resets the set with the result, and
 * clear empties the constraints and runs the query again.
 */
package com.brabetor.client.components.dynamic.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterMosCallback {

    private final int rowLimit;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final ObjectType objectType;
    /**
     * Holds at most one constraint per field; adding a new one for the same field replaces the old
     * one.
     */
    private final Map<Field, Constraint> constraintByField;
    
    
    public FilterMosCallback(MoSet moSet, MoAccess moAccess, ObjectType objectType, int rowLimit) {
        this.constraintByField = new HashMap<>();
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.objectType = objectType;
        this.rowLimit = rowLimit;
    }
    
    public void addNewConstraint(Field field, Constraint constraint) {
        constraintByField.put(field, constraint);
    }
    
    // combines all field constraints and reloads the set with the matching objects
    public void run(){
        // Each stored constraint is folded into the running one: while it is null the value itself
        // is taken, otherwise the two are joined with Constraints.and. With no constraints the
        // query uses Constraint.NULL_CONSTRAINT as it is.
        Constraint constraint = Constraint.NULL_CONSTRAINT;
        for (Constraint value : constraintByField.values()) {
            if (constraint == null) {
                constraint = value;
            } else {
                constraint = Constraints.and(constraint, value);
            }
        }
        // One query selects all columns of the object type under the combined constraint and
        // returns at most rowLimit rows; the set is then reset with exactly those objects.
        final List<ManagedObject> managedObjects = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(objectType, constraint).setMaxRowCount(rowLimit).selectAll()});
        moSet.reset(objectType, managedObjects);
    }
    
    /**
     * Reruns the query right away, so the set is reloaded with no field constraints.
     */
    public void clear(){
        constraintByField.clear();
        run();
    }
}
