/*
 * Finds the children of a parent object, all of one object type, by matching several parent fields
 * to the child fields at the same index. It fetches them from the MoSet on first request and
 * caches them by the tuple of matched values; clearCache discards the cache.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.List;

public class MultipleDirectAssociation implements Association {

    private final Field[] fatherFields;

    private final ObjectType child;
    private final Field[] childFields;
    private MultiValuesHashMap<MultipleKey, ManagedObject> cache;

    /**
     * childFields must not be empty, since its first entry fixes the child type, and fatherFields
     * pairs with it by index.
     */
    public MultipleDirectAssociation(Field[] fatherFields, Field[] childFields) {
        this.fatherFields = fatherFields;
        this.child = childFields[0].getObjectType();
        this.childFields = childFields;

        this.cache = new MultiValuesHashMap<>();
    }

    @Override
    public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
        AndFilter andFilter = getFilter(parent);
        List<ManagedObject> childs = cache.get(new MultipleKey(parent, fatherFields));
        // An empty lookup triggers a query, and a query that finds nothing stores nothing, so
        // childless parents query the MoSet on every call.
        if (childs.isEmpty()) {
            List<ManagedObject> childMos = moSet.getAll(child, andFilter);
            for (ManagedObject childMo : childMos) {
                // Children are keyed by their own childFields values, which the AND filter
                // required to equal the parent's values, so the lookup below finds them.
                cache.add(new MultipleKey(childMo, childFields), childMo);
            }
        }

        return  cache.get(new MultipleKey(parent, fatherFields));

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
            // Filters one child field against the parent's value of the paired field; AndFilter
            // requires all of them to hold.
            MoFieldFilter moFieldFilter = new MoFieldFilter(childField, parent.get(fatherField));
            filters.add(moFieldFilter);
        }
        return new AndFilter(filters.toArray(new MoFieldFilter[filters.size()]));
    }

    /**
     * Equality and hash use the ordered list of field values only, so keys built from a parent and
     * from a child with equal values in the same order are interchangeable.
     */
    private static class MultipleKey {
        private final List<Object> values=new ArrayList<>();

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
