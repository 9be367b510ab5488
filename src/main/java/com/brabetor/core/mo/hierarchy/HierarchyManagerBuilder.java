/*
 * A fluent builder that wraps one DefaultHierarchyManager created over a MoSet. Each declare or
 * register call is forwarded to that manager and returns the builder so calls can be chained, and
 * get or getReadWrite then call init with a root. Alongside the builder are the callback
 * interfaces the manager is given: Sorter orders a parent's child nodes, OrderSwapper exchanges
 * two objects' positions, and HierarchyBasedFunctor computes children. Two sorters are provided,
 * one keyed on a single field and one on a field list, plus an order swapper that writes an
 * integer field back into the MoSet.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Fluent builder: every declare and register call configures one shared DefaultHierarchyManager,
 * and get or getReadWrite initialise that same instance with a root.
 */
public class HierarchyManagerBuilder {

    /**
     * All configuration accumulates in this one manager; the builder keeps no other state, so
     * nothing declared here can be undone through the builder.
     */
    private final DefaultHierarchyManager defaultHierarchyManager;
    private HierarchyManagerBuilder(MoSet moSet) {
        defaultHierarchyManager = new DefaultHierarchyManager(moSet);
    }

    /**
     * Objects are resolved through the HierarchyCache instead of the default lookup, so getMo
     * throws InvalidCodeException for keys the cache cannot supply.
     */
    private HierarchyManagerBuilder(MoSet moSet, HierarchyCache provider) {
        // Only getMo is overridden; the MoSet is still handed to the superclass constructor, so
        // other lookups keep working against that set.
        defaultHierarchyManager = new DefaultHierarchyManager(moSet) {
            @Override
            public ManagedObject getMo(Key key) {

                return provider.getMo(key);
            }
        };


    }

    public static HierarchyManagerBuilder init(MoSet moSet) {
        return new HierarchyManagerBuilder(moSet);
    }

    public static HierarchyManagerBuilder init(MoSet hierarchyMoSet, HierarchyCache otherDataProvider) {
        return new HierarchyManagerBuilder(hierarchyMoSet, otherDataProvider);
    }

    /**
     * Calling get again re-runs init on the same manager with the new root rather than producing a
     * separate manager.
     */
    public HierarchyManager get(ManagedObject root) {
        return defaultHierarchyManager.init(root);
    }

    /**
     * Same instance as get, typed as DefaultHierarchyManager for callers that need its mutating
     * methods.
     */
    public DefaultHierarchyManager getReadWrite(ManagedObject root) {
        return defaultHierarchyManager.init(root);
    }


    /**
     * Simplest form: one father field matched against one child field, with no filters.
     */
    public HierarchyManagerBuilder declare(Field fatherField, Field childField) {
        defaultHierarchyManager.declare(fatherField, childField);
        return this;
    }

    /**
     * Array form for relations keyed on several fields; the two arrays are passed to the manager
     * as given.
     */
    public HierarchyManagerBuilder declare(Field[] fatherFields, Field[] childFields) {
        defaultHierarchyManager.declare(fatherFields, childFields);
        return this;
    }

    /**
     * The two filters are passed to the manager unchanged, together with the fields.
     */
    public HierarchyManagerBuilder declare(Field fatherField, Field childField, MoFilter fatherFilter, MoFilter childFilter) {
        defaultHierarchyManager.declare(fatherField, childField, fatherFilter, childFilter);
        return this;
    }

    public HierarchyManagerBuilder declare(Field[] fatherFields, Field[] childFields, MoFilter fatherFilter, MoFilter childFilter) {
        defaultHierarchyManager.declare(fatherFields, childFields, fatherFilter, childFilter);
        return this;
    }

    /**
     * Father and child are linked through HierarchyAssocType rows, using ROOT_ID as the father
     * side and ASSOCIATION_ID as the child side.
     */
    public HierarchyManagerBuilder declareHierarchyAssocType(Field fatherField, Field childField) {
        defaultHierarchyManager.declare(fatherField, childField, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID);
        return this;
    }

    /**
     * The InAsso fields name the father and child columns in an association object;
     * declareHierarchyAssocType is this overload with both columns fixed to HierarchyAssocType.
     */
    public HierarchyManagerBuilder declare(Field fatherField, Field childField, Field fatherFieldInAsso, Field childFieldInAsso) {
        defaultHierarchyManager.declare(fatherField, childField, fatherFieldInAsso, childFieldInAsso);
        return this;
    }

    public HierarchyManagerBuilder declare(Field fatherField, Field childField, Field fatherFieldInAsso, Field childFieldInAsso, MoFilter fatherFilter, MoFilter childFilter) {
        defaultHierarchyManager.declare(fatherField, childField, fatherFieldInAsso, childFieldInAsso, fatherFilter, childFilter);
        return this;
    }

    /**
     * Registers a functor for the father type; its getChildren receives the parent and a MoSet and
     * returns a list of child objects.
     */
    public HierarchyManagerBuilder declare(ObjectType father, HierarchyBasedFunctor functor) {
        defaultHierarchyManager.declare(father, functor);
        return this;
    }


    /**
     * Sorters and order swappers are registered per father type, so each parent type can order its
     * children differently.
     */
    public HierarchyManagerBuilder registerSorter(ObjectType father, Sorter childSorter) {
        defaultHierarchyManager.registerSorter(father, childSorter);
        return this;
    }

    public HierarchyManagerBuilder registerOrderSwapper(ObjectType father, OrderSwapper childOrderSwapper) {
        defaultHierarchyManager.registerOrderSwapper(father, childOrderSwapper);
        return this;
    }

    /**
     * One form registers a checker with no type and the other ties it to a given object type.
     */
    public HierarchyManagerBuilder registerChecker(MoCheckFunctor moCheckFunctor) {
        defaultHierarchyManager.registerChecker(moCheckFunctor);
        return this;
    }

    public HierarchyManagerBuilder registerChecker(ObjectType objectType, MoCheckFunctor moCheckFunctor) {
        defaultHierarchyManager.registerChecker(objectType, moCheckFunctor);
        return this;
    }

    /**
     * reorderAllowed acts as a gate for swapOrder; SimpleOrderSwapper always answers true.
     */
    public interface OrderSwapper {
        boolean reorderAllowed();

        void swapOrder(ManagedObject firstMo, ManagedObject secondMo);
    }

    public interface Sorter {

        /**
         * The implementations here reorder the children array in place through Arrays.sort; they
         * do not read parent.
         */
        void sort(HierarchyManager.Node parent, HierarchyManager.Node[] children);

        void clearCache();
    }

    public interface HierarchyBasedFunctor {
        List<ManagedObject> getChildren(ManagedObject parent, MoSet moSet);

        void clearCache();
    }

    public static class SimpleFieldSorter implements Sorter {

        /**
         * Package-private and reassignable through setSortingField; a new value affects only later
         * sort calls.
         */
        Field sortingField;
        private boolean ascending;
        private boolean nullInLastPosition = false;


        /**
         * Defaults: ascending order with nulls placed first.
         */
        public SimpleFieldSorter(Field sortingField) {

            this.sortingField = sortingField;
            this.ascending = true;
        }
        public SimpleFieldSorter(Field sortingField,boolean isAscending) {

            this.sortingField = sortingField;
            this.ascending = isAscending;
        }

        public SimpleFieldSorter(Field sortingField, boolean isAscending, boolean nullInLastPosition) {

            this.sortingField = sortingField;
            this.ascending = isAscending;
            this.nullInLastPosition = nullInLastPosition;
        }

        /**
         * Nulls go first by default (nullInLastPosition false), and only non-equal results of two
         * values are inverted for descending order; ties fall back to Utils.compare on the objects,
         * so the null placement and tie order stay fixed whatever the direction.
         */
        @Override
        public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] children) {

            Arrays.sort(children, (HierarchyManager.Node o1, HierarchyManager.Node o2) -> {
                ManagedObject mo1 = o1.getMo();
                ManagedObject mo2 = o2.getMo();
                // The field value must be Comparable, otherwise the cast throws
                // ClassCastException.
                Comparable c1 = (Comparable) mo1.get(sortingField);
                Comparable c2 = (Comparable) mo2.get(sortingField);
                int diff;

                // Worked example with nulls first: values [3, null, 1] sort ascending to null, 1,
                // 3 and descending to null, 3, 1, because the null branches return before any
                // inversion.
                if (c1 == null && c2 == null) {
                    diff = 0;
                } else if (c2 == null) {
                    // Here only c2 is null: returning 1 by default places mo1 after mo2, so the
                    // null sorts first; with nullInLastPosition the -1 puts it last.
                    return nullInLastPosition ? -1 : 1;

                } else if (c1 == null) {
                    return nullInLastPosition ? 1 : -1;

                } else {
                    diff = c1.compareTo(c2);

                }

                // A tie, including two nulls, is broken by Utils.compare on the objects so that
                // equal field values still get a definite order.
                if (diff == 0) {
                    diff = Utils.compare(mo1, mo2);

                } else {
                    // Example: c1 = 2 and c2 = 5 give a negative diff; descending flips it
                    // positive, so 5 sorts before 2.
                    diff = ascending ? diff : diff * -1;
                }

                return diff;

            });

        }

        @Override
        public void clearCache() {
            //NOP
        }

        /**
         * Changing the field or direction between sort calls affects only later sorts.
         */
        public void setSortingField(Field sortingField) {
            this.sortingField = sortingField;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }

    public static class SimpleFieldsSorter implements Sorter {

        private final boolean ascending;
        private final boolean nullInLastPosition = false;
        private final Field[] sortingFields;

        /**
         * The varargs array is stored as given, not copied, so a caller that passes an array and
         * later changes it alters the sort keys.
         */
        public SimpleFieldsSorter(Field... sortingFields) {
            this.sortingFields = sortingFields;
            this.ascending = true;

        }

        @Override
        public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] children) {
            // The comparator is rebuilt on every comparison; the fields are compared in array
            // order, all ascending.
            Arrays.sort(children, (HierarchyManager.Node o1, HierarchyManager.Node o2) -> {
                ManagedObject mo1 = o1.getMo();
                ManagedObject mo2 = o2.getMo();

                MoFieldsComparatorBuilder builder=MoFieldsComparatorBuilder.init();
                for (Field field : sortingFields) {
                    builder.compareField(field,ascending,false);
                }
                return builder.get().compare(mo1, mo2);
            });

        }

        @Override
        public void clearCache() {
            //NOP
        }
    }

    public static class SimpleOrderSwapper implements OrderSwapper {


        /**
         * orderField holds each object's integer position, and moSet is where the swapped
         * positions are written.
         */
        private final IntegerField orderField;
        private final MoSet moSet;

        public SimpleOrderSwapper(IntegerField orderField, MoSet moSet) {

            this.orderField = orderField;
            this.moSet = moSet;
        }


        @Override
        public boolean reorderAllowed() {

            // No condition is checked, so every swap request is permitted.
            return true;
        }

        /**
         * Exchanges the two order values by writing each object's old value to the other; both
         * values are read before either update.
         */
        @Override
        public void swapOrder(ManagedObject firstMo, ManagedObject secondMo) {

            Integer order1 = firstMo.get(orderField);
            Integer order2 = secondMo.get(orderField);
            // Example: with firstMo at order 1 and secondMo at order 4, firstMo is updated to 4
            // and secondMo to 1; the changes go through moSet.update by key.
            moSet.update(firstMo.getKey(), orderField, order2);
            moSet.update(secondMo.getKey(), orderField, order1);

        }


    }
}
