/*
 * Orders sibling hierarchy nodes by the text a MoStringifier produces for each node's managed
 * object, resolved against a read-only MO set. The two factories differ only in whether that text
 * is compared ignoring case; sort rewrites the given array in place and does not use the parent
 * node.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Object sorter using comparator.
 */
public class StringifierSorter implements HierarchyManagerBuilder.Sorter {

    private final ReadOnlyMoSet moSet;
    private final MoStringifier stringifier;
    private final boolean ignoreCase;

    private StringifierSorter(ReadOnlyMoSet moSet, MoStringifier stringifier, boolean ignoreCase) {
        this.moSet = moSet;
        this.stringifier = stringifier;
        this.ignoreCase = ignoreCase;
    }

    public static StringifierSorter init(ReadOnlyMoSet moSet, MoStringifier stringifier) {
        return new StringifierSorter(moSet, stringifier, true);
    }

    public static StringifierSorter initNotIgnoringCase(ReadOnlyMoSet moSet, MoStringifier stringifier) {
        return new StringifierSorter(moSet, stringifier, false);
    }

    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
        Arrays.sort(nodes, new Comparator() {
            public int compare(Object o1, Object o2) {
                String string1 = getStringFromNode(o1);
                String string2 = getStringFromNode(o2);
                // Null strings sort before all non-null ones and two nulls tie, so objects the
                // stringifier renders as null gather at the front instead of failing in compareTo.
                if (string1 == null) {
                    return string2 == null ? 0 : -1;
                }
                if (string2 == null) {
                    return 1;
                }
                if (ignoreCase) {
                    return string1.compareToIgnoreCase(string2);
                }
                return string1.compareTo(string2);
            }

        });
    }

    /**
     * No state is cached, so there is nothing to clear.
     */
    public void clearCache() {

    }

    /**
     * Every array element must be a HierarchyManager.Node, otherwise the cast throws
     * ClassCastException.
     */
    protected String getStringFromNode(Object o1) {
        ManagedObject mo1 = ((HierarchyManager.Node) o1).getMo();
        return stringifier.toString(mo1, moSet);
    }
}
