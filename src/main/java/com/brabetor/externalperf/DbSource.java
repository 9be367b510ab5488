/*
 * Source backed by a Db. addQuery builds select-all queries at once and buffers them, and
 * runAllQueries executes them one by one in insertion order, joins their results and empties the
 * buffer. Min and max dates run an aggregate query at once and reduce its grouped values with the
 * AbstractSource helpers.
 */
package com.brabetor.externalperf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbSource extends AbstractSource {
    private final Db db;
    /**
     * Pending queries are shared state between addQuery and runAllQueries.
     */
    private final List<Query> queries = new ArrayList<Query>();

    public DbSource(Db db) {
        this.db = db;
    }

    public void addQuery(ObjectType type, Constraint constraint) {
        // The query is built when added, so the constraint is bound now and not at run time.
        queries.add(db.getQueryBuilder(type, constraint).selectAll().getQuery());
    }

    public List<ManagedObject> runAllQueries() {
        List<ManagedObject> results = new ArrayList<ManagedObject>();
        for (Query query : queries) {
            results.addAll(query.executeAsMoList());
        }
        // The buffer is cleared only after every query has run; if one throws, the whole queue,
        // including queries that already ran, is run again on the next call.
        queries.clear();
        return results;
    }

    public Date getMaxDate(DateField field, Constraint constraint, Field[] groupBy) {
        // Grouping by groupBy yields one aggregate value per group, and the inherited helper folds
        // them into one date.
        final AggregateQuery.AggregateValue<Date>[] values =
                db.getAggregateBuilder(field.getObjectType(), constraint)
                        .groupBy(groupBy)
                        .getMaxQuery(field)
                        .getValues();
        return getMaxDate(values);
    }

    public Date getMinDate(DateField field, Constraint constraint, Field[] groupBy) {
        final AggregateQuery.AggregateValue<Date>[] values =
                db.getAggregateBuilder(field.getObjectType(), constraint)
                        .groupBy(groupBy)
                        .getMinQuery(field)
                        .getValues();
        return getMinDate(values);
    }
}
