/*
 * Sorts a MoList in place, either by one field through MoFieldComparator or by a caller-supplied
 * comparator. Instances come only from the two static factories, because both constructors are
 * private. Collections.sort is stable, so objects that compare equal keep their relative order.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.comparators.MoFieldComparator;

import java.util.Collections;
import java.util.Comparator;

public abstract class MoSorter {

  protected abstract void sort(MoList moListToSort);

  public static MoSorterWithField initWithField(Field field){
    return new MoSorterWithField(field);
  }

  public static MoSorterWithComparator initWithComparator(Comparator<ManagedObject> comparator){
    return new MoSorterWithComparator(comparator);
  }

  public static class MoSorterWithField extends MoSorter{
    private final Field field;
    /**
     * Defaults to ascending, so initWithField(field) alone sorts ascending.
     */
    private SortingType sortingType = SortingType.ASCENDING;

    private MoSorterWithField(Field field) {
      this.field = field;
    }

    /**
     * Changes this sorter and returns it, so it can be chained straight after initWithField.
     */
    public MoSorter.MoSorterWithField withSortingType(SortingType sortingType){
      this.sortingType = sortingType;
      return this;
    }

    @Override
    protected void sort(MoList moListToSort) {
      Collections.sort(moListToSort, new MoFieldComparator(field, sortingType.isAscending));
    }

  }

  public static class MoSorterWithComparator extends MoSorter{
    final private Comparator<ManagedObject> comparator;

    private MoSorterWithComparator(Comparator<ManagedObject> comparator) {
      this.comparator = comparator;
    }

    @Override
    protected void sort(MoList moListToSort) {
      Collections.sort(moListToSort, comparator);
    }
  }


}
