/*
 * Package-private Source backed by MoAccess. Queued queries are sent together in one runQueries
 * call, and min and max dates come from MoAccess aggregates reduced by the AbstractSource helpers.
 */
package com.brabetor.externalperf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class MoAccessSource extends AbstractSource {
    private final List<MoQuery> queries = new ArrayList<MoQuery>();
    private final MoAccess moAccess;

    public MoAccessSource(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    public void addQuery(ObjectType type, Constraint constraint) {
        queries.add(moAccess.startQuery(type, constraint).selectAll());
    }

    public List<ManagedObject> runAllQueries() {
        // An empty queue returns an immutable empty list without calling MoAccess.
        if (queries.isEmpty()) {
            return Collections.emptyList();
        }
        // All pending queries go in one batch call, whereas DbSource executes them one at a time.
        final List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
        // The queue is cleared only after runQueries returns, so a failing batch stays queued.
        queries.clear();
        return mos;
    }

    public Date getMaxDate(DateField field, Constraint constraint, Field[] groupBy) {
        return getMaxDate(moAccess.getMax(field, constraint, groupBy));
    }

    public Date getMinDate(DateField field, Constraint constraint, Field[] groupBy) {
        return getMinDate(moAccess.getMin(field, constraint, groupBy));
    }
}
