package com.brabetor.client.utils.order;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * move {@link ManagedObject} set
 */
public class MoveOrderUtils {


    /**
     *
     * @param allMos all object (must contains mosToMove)
     * @param offset can be positive and negative
     * @param recomputeOrderFunctor the strategy to recompute order (depend if we want an increment or a stay call)
     */
    public static void move(MoList allMos, MoList mosToMove, IntegerField orderField, int offset,
                            RecomputeOrderFunctor recomputeOrderFunctor) {


        // step 1 : identify some blocks of mos to move.
        // a block consists of contiguous managed objects with same order (and currentOrder+1) (neighbours Mos order)

        Collections.sort(mosToMove,new MoFieldComparator(orderField,true));
        // Both lists are sorted ascending by order, so blocks are found in order and list
        // positions line up with order values.
        Collections.sort(allMos,new MoFieldComparator(orderField,true));
        // -1 marks that no block has been started yet.
        int lastOrderFound = -1;

        List<ManagedObject> blockMos = new ArrayList<>();

        for (ManagedObject moToMove : mosToMove) {
            int currentOrder= moToMove.get(orderField);
            if(lastOrderFound != -1){

                // Consecutive orders extend the current block; a gap closes it. E.g. selected
                // orders 2,3,5 give blocks [2,3] and [5].
                if(currentOrder == lastOrderFound + 1){
                    // a current block have been identified

                } else{
                    // end of previous block => move it
                    allMos.removeAll(blockMos);
                    // The block is taken out of the full list before being inserted again at its
                    // shifted position.
                    moveOneBlock(allMos, orderField, offset, blockMos);
                }
            }
            blockMos.add(moToMove);
            lastOrderFound = currentOrder;
        }
        if(lastOrderFound != -1){
            // last block identified => move it
            allMos.removeAll(blockMos);
            moveOneBlock(allMos, orderField, offset, blockMos);
        }

        // need to ensure new order is correctly set : orders needs to be the unique and in the respective sort,
        recomputeOrderFunctor.computeOrders(allMos);

    }

    /**
     * move one block into allMos and clear blockMos
     */
    private static void moveOneBlock(MoList allMos, IntegerField orderField, int offset, List<ManagedObject> blockMos) {
        // The block's target position comes from its first object's order plus the offset, used
        // directly as a list index.
        ManagedObject firstMoInBlock = blockMos.get(0);
        int newIndex = firstMoInBlock.get(orderField);
        newIndex+=offset;
        // clamp new index
        if(newIndex < 0){
            // Moving above the top keeps the block at the start.
            newIndex = 0;

        }
        if(newIndex >= allMos.size()){
            // Moving past the end appends the block to the list.
            newIndex = allMos.size();
        }
        allMos.addAll(newIndex, blockMos);
        // then clear block
        blockMos.clear();
    }

    public interface RecomputeOrderFunctor{

        /**
         * Re compute {@link IntegerField} order on given {@code allMos}
         * @param allMos all Mos to re compute order
         */
        void computeOrders(MoList allMos);
    }
}
