/*
 * Collects new field values for the rows of one table that match a constraint. It hands them, with
 * the metadata and AddRequest, to an UpdaterWriter that produces the statement.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;

import java.util.HashMap;
import java.util.Map;

class UpdateBuilderWriter implements UpdateBuilder {

    private final DbMetaData metaData;
    private final AddRequest addRequest;
    private final ObjectType type;
    private final Constraint constraint;
    /**
     * A field set twice keeps only its last accessor, and the same map is passed to every updater
     * created.
     */
    private final Map<Field, Accessor> fields = new HashMap<Field, Accessor>();

    UpdateBuilderWriter(final DbMetaData metaData, final AddRequest addRequest, final ObjectType type,
            final Constraint constraint) {
        this.metaData = metaData;
        this.addRequest = addRequest;
        this.type = type;
        this.constraint = constraint;
    }

    /**
     * Wraps the value in a SimpleAccessor so plain values and accessors share one map.
     */
    @Override
    public <T> UpdateBuilder update(final Field<T> field, final T value) {
        fields.put(field, new SimpleAccessor<T>(value));
        return this;
    }

    @Override
    public <T> UpdateBuilder updateWithAccessor(final Field<T> field, final Accessor<T> accessor) {
        this.fields.put(field, accessor);
        return this;
    }

    /**
     * Both plain updater getters pass false for batch mode; only getBatchUpdater passes true.
     */
    @Override
    public Updater getNotAutoCloseUpdater() {
        return new UpdaterWriter(fields, metaData, addRequest, type, constraint, false);
    }

    @Override
    public Updater getUpdater() {
        return new UpdaterWriter(fields, metaData, addRequest, type, constraint, false);
    }

    @Override
    public BatchUpdater getBatchUpdater() {
        return new UpdaterWriter(fields, metaData, addRequest, type, constraint, true);
    }
}
