/*
 * Contract shared by DbSource and MoAccessSource: addQuery queues queries and runAllQueries runs
 * and drains them. getMaxDate and getMinDate aggregate a date field grouped by the given fields.
 */
package com.brabetor.externalperf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.Date;
import java.util.List;

public interface Source {
    void addQuery(ObjectType type, Constraint constraint);
    List<ManagedObject> runAllQueries();
    Date getMaxDate(DateField field, Constraint constraint, Field[] groupBy);
    Date getMinDate(DateField field, Constraint constraint, Field[] groupBy);
}
