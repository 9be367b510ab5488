/*
 * Contract for a prepared aggregate query whose results are values paired with group keys. Results
 * can be read as an array, as a single first value, or pushed one at a time to a callback.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.util.Closeable;

import java.io.Serializable;

public interface AggregateQuery<T extends Serializable> extends Closeable {

    interface AggregateValue<T extends Serializable> extends Serializable {

        GroupKey getGroupKey();

        T getValue();
    }

    interface GroupKey extends Serializable {

        Serializable getKey(int pos);

        boolean accept(Object[] keys);
    }

    interface Callback<T extends Serializable> {

        void newValue(final AggregateValue<T> value);
    }

    interface GroupKeyBuilder {

        GroupKey create(Serializable[] keys);
    }

    void getValues(Callback<T> callBack);

    AggregateValue<T>[] getValues();

    T getUniqueValue();

    GroupKeyBuilder getKeyBuilder();
}
