/*
 * Streams the formatted-data rows of one session whose audit rows are still pending, and gives
 * each row's field values by field. The constructor registers every field of the type on the query
 * builder, then runs the query as a stream. Each registered accessor is wrapped in a
 * MemoryAccessorHolder. Callers advance with next(), read values only while it returned true, and
 * must close the stream.
 */
package com.brabetor.di.engine.load.duplicates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.di.engine.load.utils.MemoryAccessorHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class DuplicateMoStream implements MoStream {

    /**
     * Filled once in the constructor; getHashValue with a field not among the type's fields gets
     * null here and throws a NullPointerException.
     */
    private final Map<Field, MemoryAccessorHolder> formatedDataAccessorsByField = new HashMap<>();
    private final MoStream moStream;

    DuplicateMoStream(Integer sessionId, ObjectType formatedDataType, Db db) {
        QueryBuilder queryBuilder = db.getQueryBuilder(formatedDataType,
                DuplicatedConstraints.getDuplicatedConstraint(formatedDataType, sessionId));
        // Fields are registered before getQuery builds the query, so the executed stream selects
        // them.
        retrieveAllFields(queryBuilder, formatedDataType);
        this.moStream = queryBuilder.getQuery().executeAsStream();
    }


    @Override
    public boolean next() {
        return moStream.next();
    }


    @Override
    public void close() {
        moStream.close();
    }

    /**
     * The cast requires the field to hold Integer values, as KEY_HASH does for the caller.
     */
    Integer getHashValue(Field hashField) {
        return (Integer) formatedDataAccessorsByField.get(hashField).getAccessor().get();
    }

    private void retrieveAllFields(QueryBuilder queryBuilder, ObjectType formatedDataType) {
        formatedDataAccessorsByField.clear();
        Collection<Field> fields = formatedDataType.getFields();
        for (Field field : fields) {
            AccessorHolder accessorHolder = queryBuilder.retrieve(field);
            formatedDataAccessorsByField.put(field, new MemoryAccessorHolder(accessorHolder));
        }
    }
}
