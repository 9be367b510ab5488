/*
 * Walks a list of managed objects one element ahead: the constructor pre-reads the first element,
 * and each next() shifts it into current and reads the following one. Accessors handed out by get,
 * getHolder and getMoAccessor read current at the moment they are queried, so one accessor follows
 * the cursor across next() calls.
 */
package com.brabetor.core.mo.stream;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.AccessorHolder;

import java.util.Iterator;
import java.util.List;

/**
 * An MoStream implementation using an list of MO as the underlying iteration engine.
 */
public class MoStreamFromMos implements MoStream {

    private final Iterator<ManagedObject> moIterator;
    private ManagedObject current;
    private ManagedObject next;

    public MoStreamFromMos(List<ManagedObject> mos) {
        moIterator = mos.iterator();
        if (moIterator.hasNext()) {
            next = moIterator.next();
        }
    }

    /**
     * Example with [a, b]: the first call sets current to a and returns true, the second sets b
     * and returns true, and the third sets null and returns false.
     */
    @Override
    public boolean next() {
        //internal relay to an iterator
        current = next;
        if (moIterator.hasNext()) {
            next = moIterator.next();
        } else {
            next = null;
        }
        return current != null;
    }

    @Override
    public void close() {
        //no operation
    }

    /**
     * Each call creates a fresh accessor, which is usable only after next() has returned true;
     * before that current is null and get() throws NullPointerException.
     */
    public <T> Accessor<T> get(Field<T> field) {
        return new GenericAccessor<T>(field);
    }


    public <T> AccessorHolder<T> getHolder(Field<T> field) {
        return new GenericAccessorHolder<T>(field);
    }

    public Accessor<ManagedObject> getMoAccessor() {
        return new Accessor<ManagedObject>() {
            @Override
            public ManagedObject get() {
                return current;
            }
        };
    }

    ManagedObject getCurrent() {
        return current;
    }

    private class GenericAccessorHolder<T> implements AccessorHolder<T> {
        private Accessor<T> genericAccessor;

        private GenericAccessorHolder(Field<T> field) {
            genericAccessor = new GenericAccessor<T>(field);
        }

        @Override
        public Accessor<T> getAccessor() {
            return genericAccessor;
        }

        @Override
        public void setAccessor(Accessor<T> accessor) {
            this.genericAccessor = accessor;
        }
    }

    private class GenericAccessor<T> implements Accessor<T> {

        private final Field<T> field;

        private GenericAccessor(Field<T> field) {
            this.field = field;
        }

        @Override
        public T get() {
            return getCurrent().get(field);
        }
    }
}
