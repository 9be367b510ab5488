/*
 * Collects what a select query should read: each requested field becomes a retrieved accessor
 * carrying a column position, order-by fields are kept with a parallel list of direction suffixes,
 * and a row limit is stored for subclasses. Subclasses read these through the protected getters;
 * asking for accessors with keys adds any missing key fields of the object type, once only.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;
import com.brabetor.core.sql.accessors.GenericFieldSqlRetrievedAccessor;

import java.util.ArrayList;
import java.util.List;

public abstract class SqlQueryBuilder implements QueryBuilder {

    private final List<FieldSqlRetrievedAccessor> fieldSqlRetrievedAccessors = new ArrayList<>();
    private final List<Field> orderBy = new ArrayList<>();
    /**
     * Parallel to orderBy: entry i is "" or " DESC" for orderBy entry i.
     */
    private final List<String> orderByDesc = new ArrayList<>();
    /**
     * Position given to the next accessor; it starts at 1 and each add bumps it, so the first
     * retrieved field gets 1 and the second gets 2.
     */
    private int index = 1;
    private final ObjectType objectType;
    /**
     * Set the first time keys are requested, so later calls do not add keys again.
     */
    private boolean completed = false;

    /**
     * Stays 0 until setMaxRowCount is called; subclasses read it directly.
     */
    protected int maxRowCount = 0;

    protected SqlQueryBuilder(ObjectType objectType) {
        this.objectType = objectType;
    }

    protected ObjectType getObjectType() {
        return this.objectType;
    }

    @Override
    public <T> AccessorHolder<T> retrieve(Field<T> field) {
        check(field);
        return retrieveInternal(field);
    }

    @Override
    public <T> QueryBuilder retrieve(Field<T> field, AccessorHolder<T> holder) {
        retrieveInternal(field, holder);
        return this;
    }

    @Override
    public QueryBuilder selectAll() {
        // Retrieves every field of the object type; nothing is de-duplicated, so fields already
        // retrieved are added again.
        objectType.getFields().forEach(this::retrieve);
        return this;
    }

    @Override
    public QueryBuilder orderBy(Field field) {
        // A field that is already ordered is ignored, so the first direction requested wins.
        if (orderBy.contains(field)) {
            return this;
        }
        orderBy.add(field);
        orderByDesc.add("");
        return this;
    }

    @Override
    public QueryBuilder orderByDesc(Field field) {
        if (orderBy.contains(field)) {
            return this;
        }
        orderBy.add(field);
        orderByDesc.add(" DESC");
        return this;
    }

    @Override
    public QueryBuilder setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
        return this;
    }

    /**
     * Returns the live list; with addKeysField true, any key field not yet retrieved is appended
     * on the first such call.
     */
    protected List<FieldSqlRetrievedAccessor> getFieldSqlRetrievedAccessors(boolean addKeysField) {
        if (addKeysField) {
            addKeyIfNeeded();
        }
        return fieldSqlRetrievedAccessors;
    }

    protected List<Field> getOrderBy() {
        return orderBy;
    }

    protected List<String> getOrderByDesc() {
        return orderByDesc;
    }


    private void addKeyIfNeeded() {
        if (completed) {
            return;
        }
        completed = true;
        List<Field> keys = objectType.getKeyFields();
        for (Field key : keys) {
            boolean found = false;
            for (FieldSqlRetrievedAccessor retrievedAccessor : fieldSqlRetrievedAccessors) {
                // Keys are matched by identity against the fields already retrieved.
                if (retrievedAccessor.getField() == key) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                retrieve(key);
            }
        }

    }

    @Override
    public <T> QueryBuilder select(Field<T> field) {
        retrieve(field);
        return this;
    }

    private void check(Field field) {
        // Object types are compared by identity here.
        if (field.getObjectType() != objectType) {
            throw new InvalidCodeException("Bad request : retrieve on " + field.getName() + " on objectType " + this.objectType.getName() + " but field is on objectType " + field.getObjectType().getName());
        }
    }

    private void add(FieldSqlRetrievedAccessor accessor) {
        // The accessor was built with the old value, so positions run 1, 2, 3 in retrieval order.
        index++;
        fieldSqlRetrievedAccessors.add(accessor);
    }

    private <T> QueryBuilder retrieveInternal(Field<T> field, AccessorHolder<T> holder) {
        check(field);
        add(new GenericFieldSqlRetrievedAccessor<>(holder, field, index));
        return this;
    }

    private <T> GenericAccessorHolder<T> retrieveInternal(Field<T> field) {
        check(field);
        // The field must be an AbstractField, since it supplies the holder returned to the caller.
        GenericAccessorHolder<T> sqlDateAccessor = ((AbstractField) field).createAccessorHolder();
        add(new GenericFieldSqlRetrievedAccessor<>(sqlDateAccessor, field, index));
        return sqlDateAccessor;
    }


}
