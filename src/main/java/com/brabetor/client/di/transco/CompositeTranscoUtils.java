/*
 * Helper routines for the child rows of a composite transco. They find a parent's rows by its ID,
 * recompute the parent's input count from its children, and remove one row by shifting the
 * following child ids up and deleting the last row.
 */
package com.brabetor.client.di.transco;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;

import java.util.Iterator;

class CompositeTranscoUtils {

    static MoList getChildCompositeTranscoMos(ManagedObject transcoMo, MoSet moSet) {
        return moSet.find(DICompositeTranscoType.INSTANCE, DICompositeTranscoType.COMPOSITE_TRANSCO_ID, transcoMo.get(DIExternalTranscoType.ID));
    }

    /**
     * Sums the INPUT_COUNT of every transco referenced by the parent's rows and stores the total
     * on the parent. For example, children with counts 2 and 3 give 5; a row whose child transco
     * cannot be found adds nothing.
     */
    static void updateParentInputCount(ManagedObject parentTranscoMo, MoSet moSet) {
        int count = 0;
        for (ManagedObject childCompositeMo : getChildCompositeTranscoMos(parentTranscoMo, moSet)) {
            ManagedObject childTranscoMo = moSet.findMo(KeyBuilder.createSingle(DIExternalTranscoType.INSTANCE, childCompositeMo.get(DICompositeTranscoType.CHILD_TRANSCO_ID)));
            if (childTranscoMo == null) {
                // child transco not found, nothing to add
                continue;
            }
            count += childTranscoMo.get(DIExternalTranscoType.INPUT_COUNT);
        }
        moSet.update(parentTranscoMo.getKey(), DIExternalTranscoType.INPUT_COUNT, count);
    }

    static void delete(ManagedObject toBeDeletedCompoMo, ManagedObject parentTranscoMo, MoSet moSet) {
        int toBeDeletedOrder = toBeDeletedCompoMo.get(DICompositeTranscoType.ORDER);

        // put all following DICompositeTranscoMos one step further up & delete the last one
        MoList toBeDeletedMoAndFollowingChildren = CompositeTranscoUtils.getChildCompositeTranscoMos(parentTranscoMo, moSet)
                .filter(new GreaterThanFilter(DICompositeTranscoType.ORDER, toBeDeletedOrder))
                .sort(MoSorter.initWithField(DICompositeTranscoType.ORDER).withSortingType(SortingType.ASCENDING));


        // Walks the rows in ascending ORDER, copying each next row's CHILD_TRANSCO_ID into the
        // current row. With ids B, C, D the rows become C, D and the third row is deleted, so the
        // sequence closes up without renumbering ORDER. At least one row must pass the filter,
        // since Iterator.next throws NoSuchElementException on an empty list.
        Iterator<ManagedObject> children = toBeDeletedMoAndFollowingChildren.iterator();
        ManagedObject currentChildMo = children.next();

        while (children.hasNext()) {
            ManagedObject nextChildMo = children.next();
            moSet.update(currentChildMo.getKey(), DICompositeTranscoType.CHILD_TRANSCO_ID, nextChildMo.get(DICompositeTranscoType.CHILD_TRANSCO_ID));
            currentChildMo = nextChildMo;
        }

        // the last Mo is now redundant
        moSet.delete(currentChildMo.getKey());
    }
}
