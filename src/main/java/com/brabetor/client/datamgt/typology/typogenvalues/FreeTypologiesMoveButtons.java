/*
 * Reorders typology classes and typology types among their siblings through an up button and a
 * down button. Each button's functor checks the selected mo's object type and chooses the order
 * field plus the two fields that group siblings: entity type and parent class for a class, class
 * and entity type for a type. moveUp and moveDown then fetch that sibling group from the shared
 * MoSet, sort it on the order field and rewrite each sibling's order as its position from 0,
 * swapping the moved mo with its neighbour along the way. Each move ends by refreshing the panel's
 * tree so the new order shows.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JButton;

class FreeTypologiesMoveButtons {
    /** Display panel : used for dialog display. */
    private final FreeTypologiesPanel     freeTypologiesPanel;
    /** Factory for Buttons */
    private final JMoEditorFactory        editorFactory;
    /** Mos selection handler. those mos are used to decide if a button is active or not */
    private final MoSelectionHandler      selectionHandler;
    /** ManagedObject set */
    private final MoSet                   moSet;

    FreeTypologiesMoveButtons(FreeTypologiesPanel freeTypologiesPanel, JMoEditorFactory editorFactory,
            MoSelectionHandler selectionHandler, MoSet moSet) {
        this.freeTypologiesPanel = freeTypologiesPanel;
        this.editorFactory = editorFactory;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
    }

    // Moves the mo one position up among the mos sharing the filter field values, renumbering their orders from 0
    private void moveUp(ManagedObject moToMove, ObjectType objectType, IntegerField orderField, Field firstFieldFilter, Field optionalSecondFieldFilter) {
        // Siblings are the mos of the given type whose first filter field equals the moved mo's
        // and whose second filter field matches too; both callers pass a second field.
        MoFilter filter = mo -> {
            if (Utils.equals(moToMove.get(firstFieldFilter), mo.get(firstFieldFilter))) {
                return optionalSecondFieldFilter != null
                        ? Utils.equals(moToMove.get(optionalSecondFieldFilter), mo.get(optionalSecondFieldFilter)) : false;
            } else {
                return false;
            }
        };
        List<ManagedObject> mosOfTheClass = moSet.getAll(objectType, filter);
        // Sorting first makes beginOrder each mo's position, so one loop both closes gaps in the
        // stored orders and performs the swap.
        mosOfTheClass.sort(new MoFieldComparator(orderField, true));
        int beginOrder = 0;
        // previous starts at the first mo but is only read once the loop has passed at least one
        // mo, so by then it is the mo just before the moved one.
        ManagedObject previous = mosOfTheClass.get(0);
        for (ManagedObject mosOfTheClas : mosOfTheClass) {
            if (mosOfTheClas.getKey().equals(moToMove.getKey())) {
                // With siblings A, B and C and B selected: A gets 0, then at B (position 1) B gets
                // 0 and the previous mo A gets 1, and C then gets 2.
                int newOrder = beginOrder - 1;
                // The first sibling cannot go higher, so it keeps order 0 and nothing else is
                // swapped.
                if (newOrder < 0) {
                    moSet.update(mosOfTheClas.getKey(), orderField, 0);
                } else {
                    moSet.update(mosOfTheClas.getKey(), orderField, newOrder);
                    moSet.update(previous.getKey(), orderField, beginOrder);
                }
            } else {
                moSet.update(mosOfTheClas.getKey(), orderField, beginOrder);
            }
            previous = mosOfTheClas;
            beginOrder++;
        }
        freeTypologiesPanel.refreshTree();
    }

    private void moveDown(ManagedObject moToMove, ObjectType objectType, IntegerField orderField, Field firstFieldFilter, Field optionalSecondFieldFilter) {
        // Siblings share the moved mo's first filter field and, when a second field is given, that
        // one as well.
        MoFilter filter = mo -> {
            if (Utils.equals(moToMove.get(firstFieldFilter), mo.get(firstFieldFilter))) {
                if (optionalSecondFieldFilter != null) {
                    return Utils.equals(moToMove.get(optionalSecondFieldFilter), mo.get(optionalSecondFieldFilter));
                } else {
                    return true;
                }
            } else {
                return false;
            }
        };
        List<ManagedObject> allMos = moSet.getAll(objectType, filter);
        allMos.sort(new MoFieldComparator(orderField, true));
        int beginOrder = 0;
        // size holds the last position, not the count: three siblings give 2.
        int size = allMos.size() - 1;
        // orderToSwap carries the swap forward to the next mo in the loop, which takes the moved
        // mo's old position stored in newOrderToGo.
        boolean orderToSwap = false;
        int newOrderToGo = 0;
        for (ManagedObject mosOfTheClas : allMos) {
            if (mosOfTheClas.getKey().equals(moToMove.getKey())) {
                // With siblings A, B and C and A selected: A (position 0) gets 1 and raises the
                // flag, B then gets 0 and clears it, and C gets 2.
                int newOrder = beginOrder + 1;
                // The last sibling cannot go lower, so it is simply set to the last position.
                if (newOrder > size) {
                    moSet.update(mosOfTheClas.getKey(), orderField, size);
                } else {
                    moSet.update(mosOfTheClas.getKey(), orderField, newOrder);
                    //switch order
                    orderToSwap = true;
                    newOrderToGo  = beginOrder;
                }
            }
            else {
                if (orderToSwap) {
                    moSet.update(mosOfTheClas.getKey(), orderField, newOrderToGo);
                    orderToSwap = false;
                } else {
                    // Every sibling not involved in the swap is renumbered to its position.
                    moSet.update(mosOfTheClas.getKey(), orderField, beginOrder);
                }
            }
            beginOrder++;
        }
        freeTypologiesPanel.refreshTree();
    }

    /**
     * Returns a {@link JButton} hooked to "move down" action. Will works only for
     * {@link com.brabetor.metamodel.typology.generic.TTypogenClassType} and
     * {@link com.brabetor.metamodel.typology.generic.TTypogenTypeType}.
     *
     * @return automaton for moveDown button
     */
    JButton createMoveDownActionButton() {
        // A null mo does nothing, and any object type other than the two handled here is ignored.
        MoFunctor moveDownFunctor = value -> {
            ManagedObject mo = value;
            if (mo == null) {
                return;
            }
            if (TTypogenClassType.INSTANCE.equals(mo.getObjectType())) {
                // Classes are ordered among those sharing the same entity type and parent class.
                moveDown(mo, TTypogenClassType.INSTANCE, TTypogenClassType.ORDER, TTypogenClassType.ENTITY_TYPE_ID, TTypogenClassType.PARENT_CLASS);
            } else if (TTypogenTypeType.INSTANCE.equals(mo.getObjectType())) {
                // Types are ordered among those sharing the same class and entity type.
                moveDown(mo, TTypogenTypeType.INSTANCE, TTypogenTypeType.ORDER, TTypogenTypeType.TYPOGEN_CLASS_ID, TTypogenTypeType.ENTITY_TYPE_ID);
            }
        };
        // The factory receives the selection handler and the two object types along with the
        // functor that runs the move.
        JButton downTypogenClassBtn = editorFactory.getJMoButton(IconsResource.getImageIcon("down.icon"), new ObjectType[] { TTypogenClassType.INSTANCE, TTypogenTypeType.INSTANCE },
                selectionHandler, moveDownFunctor, null);
        // Sets the information text for that button
        downTypogenClassBtn.setToolTipText(ATRResource.getString("moveDown"));
        downTypogenClassBtn.setName("down");
        return downTypogenClassBtn;
    }

    /**
     * Returns a {@link JButton} hooked to "move up" action. Will works only for
     * {@link com.brabetor.metamodel.typology.generic.TTypogenClassType} and
     * {@link com.brabetor.metamodel.typology.generic.TTypogenTypeType}.
     *
     * @return automaton for moveUp button
     */
    JButton createMoveUpActionButton() {
        // Same dispatch as the down button: null is ignored and classes and types each pass their
        // own order and grouping fields.
        MoFunctor moveUpFunctor = value -> {
            ManagedObject mo = value;
            if (mo == null) {
                return;
            }
            if (TTypogenClassType.INSTANCE.equals(mo.getObjectType())) {
                moveUp(mo, TTypogenClassType.INSTANCE, TTypogenClassType.ORDER, TTypogenClassType.ENTITY_TYPE_ID, TTypogenClassType.PARENT_CLASS);
            } else if (TTypogenTypeType.INSTANCE.equals(mo.getObjectType())) {
                moveUp(mo, TTypogenTypeType.INSTANCE, TTypogenTypeType.ORDER, TTypogenTypeType.TYPOGEN_CLASS_ID, TTypogenTypeType.ENTITY_TYPE_ID);
            }
        };
        JButton upTypogenClassBtn = editorFactory.getJMoButton(IconsResource.getImageIcon("up.icon"), new ObjectType[] { TTypogenClassType.INSTANCE, TTypogenTypeType.INSTANCE },
                selectionHandler, moveUpFunctor, null);
        // Sets the information text for that button
        upTypogenClassBtn.setToolTipText(ATRResource.getString("moveUp"));
        upTypogenClassBtn.setName("up");
        return upTypogenClassBtn;
    }
}
