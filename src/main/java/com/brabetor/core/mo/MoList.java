package com.brabetor.core.mo;

import com.brabetor.core.exception.InvalidObjectTypeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DoubleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * List of mos meant to share one object type; mixed types are rejected while the type is known.
 */
public class MoList extends ArrayList<ManagedObject> {

    private ObjectType objectType = null;

    public MoList(ManagedObject mo) {
        // Constructors bypass the type check, so the object type stays unset after them.
        super(Collections.singletonList(mo));
    }

    public MoList(Collection<? extends ManagedObject> mos) {
        super(mos);
    }

    public MoList(ManagedObject... mos) {
        super(Arrays.asList(mos));
    }

    public MoList() {
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    @Nullable
    public ManagedObject getFirstOrNull() {
        if (isNotEmpty()) {
            return get(0);
        }
        return null;
    }

    /**
     * Throws on an empty list instead of returning null.
     */
    public ManagedObject getFirst() {
        return get(0);
    }

    @Nullable
    public ManagedObject getLastOrNull() {
        if (!isEmpty()) {
            return get(size() - 1);
        }
        return null;
    }

    /**
     * @return a filtered list with a specific condition on the field passed in parameter
     */
    public <T> MoList filter(Field<T> field, T fieldValue) {
        return MoUtils.filter(this, field, fieldValue);
    }

    public MoList filter(ObjectType type) {
        return MoUtils.filter(this, type);
    }

    /**
     * When no mo has that key, remove(null) is called and only removes a null entry if one is
     * present.
     */
    public boolean remove(Key moKey) {
        ManagedObject mo = MoUtils.findMo(moKey, this);
        return super.remove(mo);
    }

    public boolean contains(Key moKey) {
        ManagedObject mo = MoUtils.findMo(moKey, this);
        return mo != null;
    }

    public boolean contains(MoFilter filter) {
        return MoUtils.findFirstMo(this, filter).isPresent();
    }

    public MoList filter(MoFilter moFilter) {
        return MoUtils.filter(this, moFilter);
    }

    /**
     * Not optimal to use repeatedly as is a loop, watch out the size of the list (not using hashtable)
     *
     * @return the mo with the given value on the field given , NULL otherwise
     */
    public <T> ManagedObject findMo(Field<T> field, T value) {
        return MoUtils.findMo(this, new MoFieldFilter<>(field, value));
    }

    public <T> ManagedObject findFirstMo(Field<T> field, T value) {
        return MoUtils.findFirstMo(this, new MoFieldFilter<>(field, value)).orElse(null);
    }

    /**
     * @return a list containing a specific field of every managed object contained by the moList
     */
    public <T> List<T> getValues(Field<T> field) {
        return map(managedObject -> managedObject.get(field));
    }

    /**
     * @param field Double Field which sum we want
     * @return the sum of double of the ManagedObjects of the current MoList by invoquing {@link MoUtils#getValues}
     */
    public double sumValues(DoubleField field) {
        // Null values are handed to DoubleUtils.getDouble before summing.
        List<Double> values = MoUtils.getValues(this, field);
        double sum = 0;
        for (Double value : values) {
            sum += DoubleUtils.getDouble(value);
        }
        return sum;
    }

    public <T> Set<T> getUniqueValues(Field<T> field) {
        return new HashSet<>(getValues(field));
    }

    /**
     * @return a new sorted instance of the list. ManagedObjects instances inside MoList
     * within new MoList are shared with source MoList. ManagedObjects must be comparable
     */
    public MoList sort() {
        // The copy is sorted; this list keeps its order and shares the same mo instances.
        MoList moListSorted = new MoList(this);
        Collections.sort(moListSorted);
        return moListSorted;
    }

    /**
     * @param field the field by which we want the MoList to be sorted
     * @return a new sorted MoList instance by the field indicated. ManagedObjects instances inside MoList within new
     * MoList are shared with source MoList
     */
    public MoList sortBy(Field field) {
        MoList moListSorted = new MoList(this);
        MoSorter.initWithField(field).sort(moListSorted);
        return moListSorted;
    }

    public MoList sort(MoSorter moSorter) {
        MoList moListSorted = new MoList(this);
        moSorter.sort(moListSorted);
        return moListSorted;
    }

    public MoList append(ManagedObject mo) {
        checkAndSetObjectType(mo);
        super.add(mo);
        return this;
    }

    public MoList appendAll(Collection<? extends ManagedObject> mos) {
        checkAndSetObjectType(mos);
        super.addAll(mos);
        return this;
    }

    /**
     * Varargs variant with the same type check as appendAll on a collection.
     */
    MoList appendAll(ManagedObject... mos) {
        List<ManagedObject> list = Arrays.asList(mos);
        checkAndSetObjectType(list);
        super.addAll(list);
        return this;
    }

    @Override
    public boolean add(ManagedObject mo) {
        checkAndSetObjectType(mo);
        return super.add(mo);
    }

    @Override
    public void add(int index, ManagedObject mo) {
        checkAndSetObjectType(mo);
        super.add(index, mo);
    }

    @Override
    public boolean addAll(Collection<? extends ManagedObject> mos) {
        checkAndSetObjectType(mos);
        return super.addAll(mos);
    }

    @Override
    public boolean addAll(int index, Collection<? extends ManagedObject> mos) {
        checkAndSetObjectType(mos);
        return super.addAll(index, mos);
    }

    private void checkAndSetObjectType(Collection<? extends ManagedObject> mos) {
        for (ManagedObject mo: mos) {
            checkAndSetObjectType(mo);
        }
    }

    /**
     * Null mos are accepted without a check; a mo of another type than the stored one throws
     * InvalidObjectTypeException.
     */
    private void checkAndSetObjectType(ManagedObject mo) {
        if (mo != null) {
            ObjectType objectTypeOfMo = mo.getObjectType();
            if (objectType != null) {
                if (!objectType.equals(objectTypeOfMo)) {
                    throw new InvalidObjectTypeException("ManagedObject added '"+mo+"' is from wrong objectType. Should be '"+ objectType +"'");
                } else {
                    objectType = objectTypeOfMo;
                }
            }
        }
    }

    public void forEachMoRun(MoFunctor moFunctor) {
        for (ManagedObject mo : this) {
            moFunctor.accept(mo);
        }
    }

    /**
     * Returns null on an empty list; ordering follows MoFieldComparator on the given field.
     */
    public <T> T findMax(Field<T> field) {
        if (isEmpty())
            return null;
        ManagedObject managedObject = Collections.max(this, new MoFieldComparator(field));
        if (managedObject == null) {
            return null;
        }
        return managedObject.get(field);
    }

    public <T> T findMin(Field<T> field) {
        if (isEmpty())
            return null;
        ManagedObject managedObject = Collections.min(this, new MoFieldComparator(field));
        if (managedObject == null) {
            return null;
        }
        return managedObject.get(field);
    }

    public static MoList empty() {
        return new MoList();
    }

    public static MoList singleton(ManagedObject entityMo) {
        return new MoList(Collections.singletonList(entityMo));
    }

    /**
     * Keeps list order and one result per mo, nulls included.
     */
    public <T> List<T> map(MapFunction<T> function) {
        List<T> mappedCollection = new ArrayList<>();
        for (ManagedObject managedObject : this) {
            mappedCollection.add(function.map(managedObject));
        }
        return mappedCollection;
    }

    public interface MapFunction<T> {

        T map(ManagedObject mo);
    }

}
