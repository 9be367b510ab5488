/*
 * Finds the children of a parent object, all of one object type, by matching several parent fields
 * to the child fields at the same index, with a filter on each side. Children are fetched from the
 * MoSet on demand and cached by the tuple of matched field values, so parents sharing those values
 * reuse one list. clearCache drops everything.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleAndFilteredDirectAssociation implements Association {

    /**
     * Paired by index with childFields; getFilter reads fatherFields.length entries from both
     * arrays.
     */
    private final Field[] fatherFields;

    private final ObjectType child;
    private final Field[] childFields;
    private final MoFilter fatherFilter;
    private final MoFilter childFilter;
    private MultiValuesHashMap<MultipleKey, ManagedObject> cache;

    public MultipleAndFilteredDirectAssociation(Field[] fatherFields, Field[] childFields, MoFilter fatherFilter, MoFilter childFilter) {
        this.fatherFields = fatherFields;
        // The child type comes from the first child field, so childFields must not be empty.
        this.child = childFields[0].getObjectType();
        this.childFields = childFields;
        this.fatherFilter = fatherFilter;
        this.childFilter = childFilter;

        this.cache = new MultiValuesHashMap<>();
    }

    @Override
    public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
        // A parent rejected by fatherFilter gets an empty list without touching the cache or the
        // MoSet.
        if (!fatherFilter.accept(parent)) return Collections.emptyList();
        AndFilter andFilter = getFilter(parent);
        List<ManagedObject> childs = cache.get(new MultipleKey(parent, fatherFields));
        // Relies on get returning a list that is empty when nothing is stored; an empty query
        // result stores nothing, so a parent with no children queries the MoSet on every call.
        if (childs.isEmpty()) {
            List<ManagedObject> childMos = moSet.getAll(child, andFilter);
            for (ManagedObject childMo : childMos) {
                // Each child is indexed by its own childFields values, which the AND filter
                // required to match the parent's fatherFields values, so it lands under the key
                // looked up next.
                cache.add(new MultipleKey(childMo, childFields), childMo);
            }
        }

        List<ManagedObject> list = cache.get(new MultipleKey(parent, fatherFields));

        // childFilter runs after the cache, so the cache holds unfiltered children and each call
        // returns a fresh list.
        List<ManagedObject> result = new ArrayList<>();
        for (ManagedObject mo : list) {
            if (childFilter.accept(mo)) result.add(mo);

        }
        return result;

    }

    @Override
    public void clearCache() {
        this.cache = new MultiValuesHashMap<>();
    }

    private AndFilter getFilter(ManagedObject parent) {
        List<MoFieldFilter> filters = new ArrayList<>();
        for (int i = 0; i < fatherFields.length; i++) {
            Field fatherField = fatherFields[i];
            Field childField = childFields[i];
            // Each filter requires the child field to hold the parent's value of the paired field.
            MoFieldFilter moFieldFilter = new MoFieldFilter(childField, parent.get(fatherField));
            filters.add(moFieldFilter);
        }
        return new AndFilter(filters.toArray(new MoFieldFilter[filters.size()]));
    }

    /**
     * Equality and hash come from the ordered list of field values, so a parent key and a child
     * key match when their values agree position by position, whatever objects built them.
     */
    private static class MultipleKey {
        private final List<Object> values = new ArrayList<>();

        private MultipleKey(ManagedObject managedObject, Field[] fields) {
            for (Field field : fields) {
                values.add(managedObject.get(field));
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MultipleKey that = (MultipleKey) o;

            return values != null ? values.equals(that.values) : that.values == null;

        }

        @Override
        public int hashCode() {
            return values != null ? values.hashCode() : 0;
        }
    }
}
