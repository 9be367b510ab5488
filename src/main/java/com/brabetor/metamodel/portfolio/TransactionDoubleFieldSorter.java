/*
 * Orders sibling nodes of a transaction hierarchy by a primary key taken from each transaction,
 * then by a fixed chain of tie-breaking fields. Each comparison reads the primary key through
 * getComparable. It moves to the next field only while the previous comparison returned zero. The
 * sorter holds no fields, so clearCache has nothing to reset.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.Utils;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.Arrays;
import java.util.Comparator;

public class TransactionDoubleFieldSorter implements HierarchyManagerBuilder.Sorter
{
    /**
     * Sort in a following order:
     * <ol>
     * <li>if TransactionType.INSTRUMENT_ID != null, sort on INSTRUMENT_ID</li>
     * <li>if TransactionType.GROUP_ORDER != null sort on GROUP_ORDER</li>
     * <li>sort on GROUP_CODE</li>
     * </ol>
     * Ties are broken on PORTFOLIO_ID, DATE, IS_CASH and TRANSACTION_ID.
     */
    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes)
    {
        // Sorts the array in place, so callers see the new order in the same nodes array.
        // Arrays.sort on objects is stable, so nodes equal on every field keep their incoming
        // order.
        Arrays.sort(nodes, new Comparator<HierarchyManager.Node>()
        {
            public int compare(HierarchyManager.Node o1, HierarchyManager.Node o2)
            {
                ManagedObject mo1 = o1.getMo();
                ManagedObject mo2 = o2.getMo();
                Comparable c1 = getComparable(mo1);
                Comparable c2 = getComparable(mo2);
                int diff = Utils.compare(c1, c2);
                // Example: two transactions with instrument id 7 tie on the primary key, so
                // portfolio ids 1 and 2 decide their order. Only if those match too do date, cash
                // flag and transaction id follow.
                if (diff == 0)
                {
                    Comparable c1ptf = mo1.get(TransactionType.PORTFOLIO_ID);
                    Comparable c2ptf = mo2.get(TransactionType.PORTFOLIO_ID);
                    diff = Utils.compare(c1ptf, c2ptf);
                }
                if (diff == 0)
                {
                    Comparable c1ptf = mo1.get(TransactionType.DATE);
                    Comparable c2ptf = mo2.get(TransactionType.DATE);
                    diff = Utils.compare(c1ptf, c2ptf);
                }
                if (diff == 0)
                {
                    Comparable c1ptf = mo1.get(TransactionType.IS_CASH);
                    Comparable c2ptf = mo2.get(TransactionType.IS_CASH);
                    diff = Utils.compare(c1ptf, c2ptf);
                }
                if (diff == 0)
                {
                    Comparable c1ptf = mo1.get(TransactionType.TRANSACTION_ID);
                    Comparable c2ptf = mo2.get(TransactionType.TRANSACTION_ID);
                    diff = Utils.compare(c1ptf, c2ptf);
                }
                return diff;
            }
        });
    }

    private Comparable getComparable(ManagedObject mo)
    {
        // Takes the first non-null of instrument id, group order and group code. A transaction
        // with an instrument id is therefore ranked by it even when a group order is also set.
        Integer instrId = mo.get(TransactionType.INSTRUMENT_ID);
        if (instrId != null) return instrId;

        Integer order = mo.get(TransactionType.GROUP_ORDER);
        if (order != null) return order;

        return (Comparable) mo.get(TransactionType.GROUP_CODE);
    }

    public void clearCache()
    {
    }
}
