/*
 * Orders sibling nodes of a check-result hierarchy inside each parent. Nodes with a MSG value come
 * before nodes without one. Ties are then split the same way on TYPE, and any remaining tie is
 * settled by Utils.compare on the two managed objects. Only the presence of MSG and TYPE counts,
 * not their content.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.reporting.types.checks.RepCheckResultType;

import java.util.Arrays;
import java.util.Comparator;

class ResultSorter implements HierarchyManagerBuilder.Sorter {

   @Override
   public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
      Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {

         public int compare(final HierarchyManager.Node o1, final HierarchyManager.Node o2) {
            final ManagedObject mo1 = o1.getMo();
            final ManagedObject mo2 = o2.getMo();
            int diff = putMsgFirst(mo1, mo2);
            if (diff == 0) {
               diff = orderByType(mo1, mo2);
               if (diff == 0) {
                  diff = Utils.compare(mo1, mo2);
               }
            }
            return diff;
         }
      });
   }

   /**
    * Second key: a node with a TYPE value comes before one without.
    */
   private int orderByType(final ManagedObject mo1, final ManagedObject mo2) {
      final Comparable c1 = (Comparable) mo1.get(RepCheckResultType.TYPE);
      final Comparable c2 = (Comparable) mo2.get(RepCheckResultType.TYPE);
      return compareValues(c1, c2);
   }

   /**
    * First key: a node with a MSG value comes before one without.
    */
   private int putMsgFirst(final ManagedObject mo1, final ManagedObject mo2) {
      final Comparable c1 = (Comparable) mo1.get(RepCheckResultType.MSG);
      final Comparable c2 = (Comparable) mo2.get(RepCheckResultType.MSG);
      return compareValues(c1, c2);
   }

   /**
    * Looks only at null versus non-null. For c1 = "x" and c2 = null the result is -1, so mo1 sorts
    * first; two values that are both null or both present give 0, and the comparison moves on to
    * the next key.
    */
   private int compareValues(final Comparable c1, final Comparable c2) {
      int diff;
      if (c1 == null && c2 == null) {
         diff = 0;
      } else if (c2 == null) {
         diff = -1;
      } else if (c1 == null) {
         diff = 1;
      } else {
         diff = 0;
      }
      return diff;
   }

   /**
    * The sorter keeps no state, so there is nothing to clear.
    */
   @Override
   public void clearCache() {
   }
}
