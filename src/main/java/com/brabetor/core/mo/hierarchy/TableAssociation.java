/*
 * Resolves a parent's children through an intermediate association type. It finds the association
 * rows that match the parent's fatherField value, then returns every child whose childField equals
 * a row's childFieldInAsso value. The child and association types come from the object types of
 * childField and fatherFieldInAsso. Both lookup indexes are built on the first getChild call and
 * reused until clearCache, so later changes to the MO set stay invisible until then.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.List;

public class TableAssociation<T, U> implements Association {
    private final Field<T> fatherField;
    private final ObjectType child;
    private final Field<U> childField;
    private final ObjectType association;
    private final Field<T> fatherFieldInAsso;
    private final Field<U> childFieldInAsso;

    /**
     * Child objects grouped by childField value.
     */
    private MultiValuesHashMap<U, ManagedObject> cache;
    /**
     * Association rows grouped by fatherFieldInAsso value.
     */
    private MultiValuesHashMap<T, ManagedObject> cacheAssoc;

    public TableAssociation(Field<T> fatherField, Field<U> childField, Field<T> fatherFieldInAsso, Field<U> childFieldInAsso) {
        this.fatherField = fatherField;
        this.child = childField.getObjectType();
        this.childField = childField;
        this.association = fatherFieldInAsso.getObjectType();
        this.fatherFieldInAsso = fatherFieldInAsso;
        this.childFieldInAsso = childFieldInAsso;
        this.cache = null;
        this.cacheAssoc = null;
    }

    /**
     * Example: a parent with fatherField 7 and rows (7, A) and (7, B) yields all children whose
     * childField is A, followed by those whose childField is B.
     */
    public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
        MoList result = new MoList();
        if (cacheAssoc == null) {
            cacheAssoc = new MultiValuesHashMap<T, ManagedObject>();
            MoList assocMos = moSet.getAll(association);
            for (ManagedObject assocMo : assocMos) {
                cacheAssoc.add(assocMo.get(fatherFieldInAsso), assocMo);
            }
        }
        List<ManagedObject> list = cacheAssoc.get(parent.get(fatherField));
        if (cache == null) {
            cache = new MultiValuesHashMap<U, ManagedObject>();
            MoList all = moSet.getAll(child);
            for (ManagedObject managedObject : all) {
                cache.add(managedObject.get(childField), managedObject);
            }
        }
        for (ManagedObject mo : list) {
            result.addAll(cache.get(mo.get(childFieldInAsso)));
        }
        return result;
    }

    public void clearCache() {
        cache = null;
        cacheAssoc = null;
    }
}
