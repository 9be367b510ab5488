/*
 * Static helpers over collections of managed objects: field extremes, distinct values and sums,
 * filtering by value, predicate or type, key lookups, and turning a MoStream into objects. Most
 * helpers skip null elements of the input. The filter methods return MoList.empty() for an empty
 * input instead of allocating a new list.
 */
package com.brabetor.core.mo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MoUtils {
  public static Integer getKey(ManagedObject target) {
    ObjectType objectType = target.getObjectType();
    // Assumes the type has exactly one Integer key field, as returned by getSingleKey.
    Field<Integer> key = objectType.getSingleKey();
    return target.get(key);
  }

  public static <T extends Comparable> T getMax(Collection<ManagedObject> mos, Field<T> field) {
    T result = null;
    for (ManagedObject mo : mos) {
      T value = mo.get(field);
      // && binds tighter than ||, so the value is taken when no result exists yet, or when it is
      // non-null and at least the current result; with >=, the last of several equal maxima wins.
      if ((result == null) || (value != null) && (value.compareTo(result) >= 0)) {
        result = value;
      }
    }
    return result;
  }

  public static Date getMax(Collection<ManagedObject> mos, DateField field) {
    ManagedObject maxMo = getMaxMo(mos, field);
    if (maxMo == null) {
      return null;
    }
    return maxMo.get(field);
  }

  private static ManagedObject getMaxMo(Collection<ManagedObject> mos, DateField field) {
    if ((mos == null) || (mos.isEmpty())) {
      return null;
    }
    // Copies into a list so the first element can seed the search; that first object is then
    // compared with itself, which leaves the result unchanged.
    List<ManagedObject> list = new ArrayList<>(mos);
    ManagedObject result = list.get(0);
    for (ManagedObject mo : list) {
      Date value = mo.get(field);
      if (DateUtils.isAfter(value, result.get(field))) {
        result = mo;
      }
    }
    return result;
  }

  private static ManagedObject getMinMo(Collection<ManagedObject> mos, DateField field) {
    if ((mos == null) || (mos.isEmpty())) {
      return null;
    }
    List<ManagedObject> list = new ArrayList<>(mos);
    ManagedObject result = list.get(0);
    for (ManagedObject mo : list) {
      Date value = mo.get(field);
      if (DateUtils.isBefore(value, result.get(field))) {
        result = mo;
      }
    }
    return result;
  }

  public static Date getMin(Collection<ManagedObject> mos, DateField field) {
    ManagedObject minMo = getMinMo(mos, field);
    if (minMo == null) {
      return null;
    }
    return minMo.get(field);
  }

  /**
   * Two nulls count as equal; otherwise objects are equal when their keys are equal, whatever
   * their other field values.
   */
  public static boolean equals(ManagedObject mo1, ManagedObject mo2) {
    if ((mo1 == null) && (mo2 == null)) {
      return true;
    }
    if ((mo1 == null) || (mo2 == null)) {
      return false;
    }
    return mo1.getKey().equals(mo2.getKey());
  }

  public static <T extends Comparable> List<T> getSortedDistinctValues(List<ManagedObject> mos, Field<T> field) {
    // Nulls read from the field go into the set too, and sorting then compares them like any other
    // value.
    List<T> values = new ArrayList<>(getDistinctValues(mos, field));
    Collections.sort(values);
    return values;
  }

  public static <T> Set<T> getDistinctValues(Collection<ManagedObject> mos, Field<T> field) {
    Set<T> values = new HashSet<>();
    for (final ManagedObject mo : mos) {
      if (mo != null) {
        values.add(mo.get(field));
      }
    }
    return values;
  }

  public static <T> List<T> getValues(Collection<ManagedObject> mos, Field<T> field) {
    List<T> values = new ArrayList<>();
    for (final ManagedObject mo : mos) {
      if (mo != null) {
        values.add(mo.get(field));
      }
    }
    return values;
  }

  /**
   * Null objects are skipped; each field value, null or not, is passed to the DoubleAggregator,
   * and its getValue is the result.
   */
  public static Double sumValues(Collection<ManagedObject> mos, DoubleField field) {
    DoubleAggregator aggregator = new DoubleAggregator();
    for (final ManagedObject mo : mos) {
      if (mo != null) {
        aggregator.add(mo.get(field));
      }
    }
    return aggregator.getValue();
  }

  public static <T> Set<T> getUniqueValues(Collection<ManagedObject> mosList, Field<T> field) {
    Set<T> values = new HashSet<>();
    for (ManagedObject mo : mosList) {
      if (mo != null) {
        values.add(mo.get(field));
      }
    }
    return values;
  }

  /**
   * Only objects whose type equals the field's own type are tested, so objects of other types
   * never match, even with an equal value. For example, filtering on status == "OPEN" keeps only
   * objects of the status field's type whose status is "OPEN".
   */
  public static <T> MoList filter(Collection<ManagedObject> mos, Field<T> field, T expected) {
    if (mos.isEmpty()) {
      return MoList.empty();
    }
    MoList values = new MoList();
    for (final ManagedObject mo : mos) {
      if ((mo != null) && (mo.getObjectType().equals(field.getObjectType()))) {
        T value = mo.get(field);
        if (equals(value, expected)) {
          values.add(mo);
        }
      }
    }
    return values;
  }

  /**
   * Filter written as a test on one object; it is an MoFilter, so filter(mos, moFilter) keeps
   * the objects for which filterMo is true.
   */
  public interface Predicate extends MoFilter {
    boolean filterMo(ManagedObject mo);

    @Override
    default boolean accept(ManagedObject mo) {
      return filterMo(mo);
    }
  }

  public static MoList filter(Collection<ManagedObject> mos, MoFilter moFilter) {
    if (mos.isEmpty()) {
      return MoList.empty();
    }
    MoList values = new MoList();
    for (final ManagedObject mo : mos) {
      if ((mo != null) && moFilter.accept(mo)) {
        values.add(mo);
      }
    }
    return values;
  }

  public static Set<ManagedObject> filterInSet(Collection<ManagedObject> mos, MoFilter moFilter) {
    if (mos.isEmpty()) {
      return Collections.emptySet();
    }
    Set<ManagedObject> values = new HashSet<>();
    for (final ManagedObject mo : mos) {
      if ((mo != null) && moFilter.accept(mo)) {
        values.add(mo);
      }
    }
    return values;
  }

  public static MoList filter(Collection<ManagedObject> mos, ObjectType type) {
    if (mos.isEmpty()) {
      return MoList.empty();
    }
    MoList values = new MoList();
    for (final ManagedObject mo : mos) {
      if ((mo != null) && (type.equals(mo.getObjectType()))) {
        values.add(mo);
      }
    }
    return values;
  }

  /**
   * A null field, a null object or differing types all give false; two nulls in the field give
   * true.
   */
  public static boolean fieldIsEquals(Field field, ManagedObject mo1,
                                      ManagedObject mo2) {
    if (field == null) {
      return false;
    }
    if ((mo1 == null) || (mo2 == null)) {
      return false;
    }
    if (!mo1.getObjectType().equals(mo2.getObjectType())) {
      return false;
    }
    Object val1 = mo1.get(field);
    Object val2 = mo2.get(field);
    if ((val1 == null) && (val2 == null)) {
      return true;
    }
    if ((val1 == null) || (val2 == null)) {
      return false;
    }
    return val1.equals(val2);
  }

  /**
   * A null array gives null; each element must be non-null, because getKey is called on it.
   */
  public static Key[] getKeys(ManagedObject[] mos) {
    if (mos == null) {
      return null;
    }
    Key[] keys = new Key[mos.length];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = mos[i].getKey();
    }
    return keys;
  }

  /**
   * Null-aware equality for the value filter: two nulls are equal, and one null never equals a
   * value.
   */
  private static boolean equals(Object val1, Object val2) {
    if ((val1 == null) && (val2 == null)) {
      return true;
    }
    if ((val1 == null) || (val2 == null)) {
      return false;
    }
    return val1.equals(val2);
  }

  public static ObjectType[] getObjectTypes(List<ManagedObject> filteredValueMos) {
    Set<ObjectType> objectTypes = new HashSet<>();
    if (filteredValueMos != null) {
      for (ManagedObject filteredValueMo : filteredValueMos) {
        objectTypes.add(filteredValueMo.getObjectType());
      }
    }
    // Objects of the same type collapse into one entry, and the array order follows the HashSet,
    // not the input.
    return objectTypes.toArray(new ObjectType[objectTypes.size()]);
  }

  /**
   * Expects at most one match. Two or more throw InvalidCodeException, and none returns null.
   */
  public static ManagedObject findMo(Collection<ManagedObject> mos, MoFilter moFilter) {
    List<ManagedObject> fitleredMos = filter(mos, moFilter);
    if (fitleredMos.size() > 1) {
      throw new InvalidCodeException("More than one Mo filtered (" + fitleredMos + ")");
    }
    if (!fitleredMos.isEmpty()) {
      return fitleredMos.get(0);
    }
    return null;
  }

  /**
   * Returns at the first accepted object in iteration order and does not check for further
   * matches.
   */
  public static Optional<ManagedObject> findFirstMo(Collection<ManagedObject> mos, MoFilter moFilter) {
    for (ManagedObject mo : mos) {
      if ((mo != null) && moFilter.accept(mo)) {
        return Optional.of(mo);
      }
    }
    return Optional.empty();
  }

  public static ManagedObject findMo(Key moKey, Collection<ManagedObject> mos) {
    return findFirstMo(mos, mo -> mo.getKey().equals(moKey)).orElse(null);
  }

  /**
   * accessorByField must hold an entry for every field of objectType, since a missing entry fails
   * on getAccessor. Each next() advances the stream, and the accessors are read as the current
   * row.
   */
  public static List<ManagedObject> convertMoStreamToMos(Map<Field, AccessorHolder> accessorByField, MoStream moStream, ObjectType objectType) {
    List<ManagedObject> mos = new ArrayList<>();
    try {
      while (moStream.next()) {
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType);
        for (Field field : objectType.getFields()) {
          builder.set(field, accessorByField.get(field).getAccessor().get());
        }
        mos.add(builder.getMo());
      }
    } finally {
      moStream.close();
    }
    return mos;
  }
}
