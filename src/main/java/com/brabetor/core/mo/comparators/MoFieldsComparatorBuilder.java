package com.brabetor.core.mo.comparators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Builder to create a comparator that will compare objects based on given fields
 */
public class MoFieldsComparatorBuilder {

    /**
     * Shared with every comparator returned by get, so later compareField calls also change
     * comparators already built.
     */
    private final List<MoFieldComparator> moFieldComparators = new ArrayList<>();

    /**
     * The main entry point of the builder.
     *
     * @return a new instance of the builder.
     */
    public static MoFieldsComparatorBuilder init() {
        return new MoFieldsComparatorBuilder();
    }

    /**
     * Build a comparator for the given field values
     *
     * @return a comparator on the given field values
     */
    public Comparator<ManagedObject> get() {
        // An empty builder gives a comparator that reports every pair as equal.
        return new MoFieldsComparator(moFieldComparators);
    }

    /**
     * Add a new field comparison into the comparator
     *
     * @param field a field to compare
     * @return this builder instance
     */
    public MoFieldsComparatorBuilder compareField(final Field field) {
        // Ascending, case-sensitive, nulls first.
        moFieldComparators.add(new MoFieldComparator(field));
        return this;
    }

    /**
     * Add a new field comparison into the comparator
     *
     * @param field       a field to compare
     * @param isAscending true if comparison is ascending else descending
     * @return this builder instance
     */
    public MoFieldsComparatorBuilder compareField(final Field field, final boolean isAscending) {
        moFieldComparators.add(new MoFieldComparator(field, isAscending));
        return this;
    }

    /**
     * Add a new field comparison into the comparator
     *
     * @param field       a field to compare
     * @param isAscending true if comparison is ascending else descending
     * @param ignoreCase  true if comparison ignores case else not
     * @return this builder instance
     */
    public MoFieldsComparatorBuilder compareField(final Field field, final boolean isAscending, final boolean ignoreCase) {
        // Nulls still come first; this builder has no way to put them last.
        moFieldComparators.add(new MoFieldComparator(field, isAscending, ignoreCase));
        return this;
    }

    /**
     * Add new field comparison into the comparator
     *
     * @param fields fields to compare
     * @return this builder instance
     */
    public MoFieldsComparatorBuilder compareFields(final Field... fields) {
        // Each field is appended in argument order, so the first field has the highest priority.
        for (Field field : fields) {
            compareField(field);
        }
        return this;
    }

    /**
     * Add new field comparison into the comparator
     *
     * @param isAscending true if comparison is ascending else descending
     * @param fields fields to compare
     * @return this builder instance
     */
    public MoFieldsComparatorBuilder compareFields(boolean isAscending, final Field... fields) {
        for (Field field : fields) {
            compareField(field, isAscending);
        }
        return this;
    }

}
