/*
 * Builds Comparable sort keys for managed objects, either from a list of fields or from one
 * stringifier. get takes the stringifier path whenever one is set. Otherwise FieldComparator, a
 * field visitor, reads each configured field as a raw value, as stringified text, or for links as
 * a nested Comparable from the target type's provider. The resulting FieldInternalComparable
 * compares field by field through compareValues and settles full ties with Utils.compare on the
 * objects themselves.
 */
package com.brabetor.core.mo.utils;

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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.util.Utils;

public class MoComparableProviderImpl implements MoComparableProvider {

  /**
   * Ordered sort keys, where the first field has the highest precedence. The stringifier
   * constructor leaves this null, and get then never takes the field path.
   */
  private Field[] fields;
  protected MoStringifier stringifier;

  public MoComparableProviderImpl(Field... fields) {
    this.fields = fields;
  }

  public MoComparableProviderImpl(Field field) {
    this(new Field[] {field});
  }

  public MoComparableProviderImpl(MoStringifier stringifier) {
    this.stringifier = stringifier;
  }

  public MoStringifier getStringifier() {
    return stringifier;
  }

  @Override
  public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
    if (stringifier != null) {
      return new StringifierInternalComparable(mo, moSet);
    }
    return new FieldInternalComparable(mo, moSet, handler);
  }

  /**
   * Two nulls are equal and a null sorts before any non-null value. Strings ignore case, so
   * "apple" against "Apple" gives 0 and the next field decides. Other values use their own
   * compareTo, including nested comparables from link fields.
   */
  private int compareValues(Comparable val1, Comparable val2) {
    if (val1 == null && val2 == null) {
      return 0;
    }
    if (val1 == null) {
      return -1;
    }
    if (val2 == null) {
      return 1;
    }
    if (String.class.isInstance(val1)) {
      return ((String)val1).compareToIgnoreCase((String)val2);
    }
    return val1.compareTo(val2);
  }

  protected class FieldInternalComparable implements Comparable {

    private Comparable[] values;
    private final ManagedObject mo;

    FieldInternalComparable(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
      this.mo = mo;
      initialize(mo, moSet, handler);
    }

    private void initialize(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
      // The array is sized even for a null object, so compareTo can index it. All-null entries
      // make that object sort before one whose first value is non-null.
      this.values = new Comparable[fields.length];
      if (mo == null) {
        return;
      }
      // One visitor is reused for every field; its result holds the last visited value and is read
      // right after each visit.
      FieldComparator visitor = new FieldComparator(moSet, handler);
      for (int i = 0; i < fields.length; i++) {
        Field field = fields[i];
        visitor.setMo(mo);
        field.safeVisitField(visitor);
        this.values[i] = visitor.getComparable();
      }
    }

    @Override
    public int compareTo(Object o2) {
      if (o2 == null) {
        return 1;
      }
      FieldInternalComparable c2 = (FieldInternalComparable)o2;
      // Example with fields name then age: ("Bob", 30) against ("bob", 25) ties on name ignoring
      // case, then 30 against 25 gives a positive result.
      for (int i = 0; i < values.length; i++) {
        Comparable v1 = values[i];
        Comparable v2 = c2.values[i];
        int result = compareValues(v1, v2);
        if (result != 0) {
          return result;
        }
      }
      // Reached only when every field value ties; the comparison of the two objects then decides.
      return Utils.compare(this.mo, c2.mo);
    }
  }

  public class StringifierInternalComparable implements Comparable {

    private Comparable<String> value;

    public StringifierInternalComparable(ManagedObject mo, ReadOnlyMoSet moSet) {
      initialize(mo, moSet);
    }

    private void initialize(ManagedObject mo, ReadOnlyMoSet moSet) {
      this.value = stringifier.toString(mo, moSet);
    }

    @Override
    public int compareTo(Object o2) {
      if (o2 == null) {
        return 1;
      }
      StringifierInternalComparable c2 = (StringifierInternalComparable)o2;
      return compareValues(this.value, c2.value);
    }

  }

  /**
   * Turns one field of the current object into a Comparable. Dates, integers, longs, floats,
   * doubles and strings are read directly. Booleans and shorts go through the field's stringifier
   * from the handler. Both link kinds resolve the target in moSet and ask the target type's
   * provider for its comparable.
   */
  private static class FieldComparator implements FieldVisitor {

    private ManagedObject mo;
    private Comparable result;
    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler handler;

    private FieldComparator(ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
      this.moSet = moSet;
      this.handler = handler;
    }

    @Override
    public void visitDate(DateField field) throws Exception {
      this.result = mo.get(field);
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
      // Booleans are ordered by their stringified text, compared ignoring case.
      this.result = string(mo, field);
    }

    private String string(ManagedObject mo, Field field) {
      MoStringifier stringifier = handler.getStringifier(field);
      return stringifier.toString(mo, moSet);
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
      this.result = mo.get(field);
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
      this.result = string(mo, field);
    }

    @Override
    public void visitString(StringField field) throws Exception {
      this.result = mo.get(field);
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
      this.result = mo.get(field);
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
      this.result = mo.get(field);
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
      MoComparableProvider comparableProvider = handler.getComparableProvider(field.getTargetType());
      // The link sorts by the target object's own keys, built by the provider the handler returns
      // for the target type; compareValues later calls their compareTo.
      this.result = comparableProvider.get(resolveTargetObject(field, mo), moSet, handler);
    }

    @Override
    public void visitLong(LongField field) throws Exception {
      this.result = mo.get(field);
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
      MoComparableProvider comparableProvider = handler.getComparableProvider(field.getTargetType());
      this.result = comparableProvider.get(resolveTargetObject(field, mo), moSet, handler);
    }

    private ManagedObject resolveTargetObject(LinkField linkField, ManagedObject managedObject) {
      return MoLinkUtils.findTargetMo(managedObject, linkField, moSet);
    }

    private ManagedObject resolveTargetObject(LongLinkField longLinkField, ManagedObject managedObject) {
      return MoLinkUtils.findTargetMo(managedObject, longLinkField, moSet);
    }

    public void setMo(ManagedObject mo) {
      this.mo = mo;
    }

    public Comparable getComparable() {
      return this.result;
    }
  }
}
