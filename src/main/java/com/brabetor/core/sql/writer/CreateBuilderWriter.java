/*
 * Collects field values for one table and, when a creator runs, turns them into an INSERT
 * statement for an AddRequest instead of running it. The builder and its creators share the fields
 * map, so values added after a creator is obtained still appear in that creator's next create
 * call. Non-batch creators flush the AddRequest after every insert, while the batch creator leaves
 * flushing to its applyAll.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.utils.FormatedQueryWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class CreateBuilderWriter implements CreateBuilder {

    /**
     * Keyed by field, so setting the same field twice keeps only the last value, and HashMap
     * iteration order decides the column order.
     */
    private final Map<Field, Accessor> fields = new HashMap<>();
    private final DbMetaData metaData;
    private final AddRequest addRequest;
    private final ObjectType type;

    CreateBuilderWriter(final DbMetaData metaData, final AddRequest addRequest, final ObjectType type) {
        this.metaData = metaData;
        this.addRequest = addRequest;
        this.type = type;
    }

    @Override
    public <T> CreateBuilder insert(final Field<T> field, final T value) {
        if (field == null) {
            throw new InvalidCodeException("Field must not be null");
        }
        fields.put(field, new SimpleAccessor<>(value));
        return this;
    }

    @Override
    public <T> CreateBuilder insertWithAccessor(final Field<T> field, final Accessor<T> accessor) {
        if (field == null) {
            throw new InvalidCodeException("Field must not be null");
        }
        this.fields.put(field, accessor);
        return this;
    }

    @Override
    public CreateBuilder insertNull(final Field field) {
        if (field == null) {
            throw new InvalidCodeException("Field must not be null");
        }
        // A null accessor marks an explicit NULL, which is later written as the NULL keyword.
        fields.put(field, null);
        return this;
    }

    @Override
    public Creator getNotAutoClosedCreator() {
        return new WriterCreator(false);
    }

    @Override
    public Creator getCreator() {
        return new WriterCreator(false);
    }

    @Override
    public BatchCreator getBatchCreator() {
        return new WriterCreator(true);
    }

    /**
     * Returns the builder unchanged and has no effect on what is written.
     */
    @Override
    public CreateBuilder silent() {
        return this;
    }

    private class WriterCreator implements BatchCreator {

        private final boolean isBatch;

        WriterCreator(boolean isBatch) {
            this.isBatch = isBatch;
        }

        @Override
        public void create() {
            final FormatedQueryWriter columnsWriter = new FormatedQueryWriter();
            final FormatedQueryWriter valuesWriter = new FormatedQueryWriter();

            // Columns and values are written in one pass over the same iterator, so the nth column
            // always pairs with the nth value. hasNext drops the separator after the last entry,
            // so two fields give one separator and none trailing.
            for (final Iterator<Map.Entry<Field, Accessor>> iterator = fields.entrySet().iterator(); iterator.hasNext(); ) {
                final Map.Entry<Field, Accessor> entry = iterator.next();
                final Field field = entry.getKey();
                columnsWriter.appendWithComma(field.getColumnName(), iterator.hasNext());

                // fields registered through insertNull have no accessor
                final Accessor accessor = entry.getValue();
                // An accessor that returns null also ends up as NULL, because the stringifier maps
                // null values to that keyword.
                final Object value = accessor == null ? null : accessor.get();
                final String stringifiedValue = FieldStringifierVisitor.getStringifiedValue(field, value, metaData);
                valuesWriter.appendWithComma(stringifiedValue, iterator.hasNext());
            }
            addRequest.addInsert(type.getTableName(),
                    columnsWriter.toString(), valuesWriter.toString());

            if (!isBatch) {
                addRequest.applyAll();
            }
        }

        @Override
        public void close() {
        }

        @Override
        public BatchCount applyAll() {
            addRequest.applyAll();
            // No per-statement counts exist here, so an empty count array is returned.
            return new BatchCount(new int[0]);
        }
    }
}
