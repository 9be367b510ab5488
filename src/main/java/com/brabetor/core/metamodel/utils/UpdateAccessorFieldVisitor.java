/*
 * Prepares an update for a set of fields. Each visit, whatever the field type, creates an empty
 * UpdatableGenericAccessor, binds it to the field on the UpdateBuilder, and keeps it in a map by
 * field. Values for a row are then placed in those holders with setValue, and the Updater or
 * BatchUpdater comes from the same builder.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;

import java.util.HashMap;
import java.util.Map;

public class UpdateAccessorFieldVisitor implements FieldVisitor {

    private final UpdateBuilder updateBuilder;
    /**
     * There is one holder per visited field; if a field is visited twice, the map keeps only the
     * latest holder.
     */
    private final Map<Field, UpdatableGenericAccessor> holderAccessorByField = new HashMap<>();

    public UpdateAccessorFieldVisitor(UpdateBuilder updateBuilder) {
        this.updateBuilder = updateBuilder;
    }

    public BatchUpdater getBatchUpdater() {
        return updateBuilder.getBatchUpdater();
    }

    public Updater getUpdater() {
        return updateBuilder.getNotAutoCloseUpdater();
    }

    public Map<Field, UpdatableGenericAccessor> getHolderAccessorByField() {
        return holderAccessorByField;
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitDate(DateField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    @Override
    public void visitString(StringField field) throws Exception {
        init(field, new UpdatableGenericAccessor<>());
    }

    private <T> void init(Field<T> field, UpdatableGenericAccessor<T> accessor) {
        // The same accessor object goes to the builder and to the map, so a value set through the
        // map is the one the builder holds.
        updateBuilder.updateWithAccessor(field, accessor);
        holderAccessorByField.put(field, accessor);
    }

    public void setValue(Field field, Object value) {
        // A field that was never visited has no holder, and its value is ignored without error.
        UpdatableGenericAccessor updatableGenericAccessor = holderAccessorByField.get(field);
        if (updatableGenericAccessor != null) {
            updatableGenericAccessor.setValue(value);
        }
    }

}
