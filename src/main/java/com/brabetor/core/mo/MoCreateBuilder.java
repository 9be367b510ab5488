/*
 * Lets code written against the SQL create-builder API produce in-memory ManagedObjectBuilders
 * instead of database rows. Each creator getter returns a fresh MoCreator. Each create() call
 * turns the fields the superclass has collected so far into a new builder and appends it to one
 * list, which getMoBuilders exposes directly. close does nothing, and applyAll reports an empty
 * count because nothing reaches a database.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.update.AbstractSqlCreateBuilder;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.UpdateOperand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * builder class collecting managed object builders instead of creating rows in the database
 */
public class MoCreateBuilder extends AbstractSqlCreateBuilder {

    public MoCreateBuilder(ObjectType type) {
        super(type);
    }

    private class MoCreator implements BatchCreator {

        @Override
        public void create() {
            // Makes one builder per create() call, copying the operand values present in
            // getFields() at that moment.
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(getObjectType());
            Map<Field, UpdateOperand> fields = getFields();
            for (Map.Entry<Field, UpdateOperand> entry : fields.entrySet()) {
                builder.set(entry.getKey(), entry.getValue().getValue());
            }
            moBuilders.add(builder);
        }

        @Override
        public void close() {
            //NOP
        }

        @Override
        public BatchCount applyAll() {
            // A zero-length count array, since no rows are written.
            return new BatchCount(new int[0]);
        }

    }

    /**
     * Shared by every MoCreator of this builder and kept in create() call order.
     */
    private final List<ManagedObjectBuilder> moBuilders = new ArrayList<>();

    @Override
    public Creator getNotAutoClosedCreator() {
        return new MoCreator();
    }

    @Override
    public Creator getCreator() {
        return new MoCreator();
    }

    @Override
    public BatchCreator getBatchCreator() {
        return new MoCreator();
    }

    public List<ManagedObjectBuilder> getMoBuilders() {
        return moBuilders;
    }
}
