package com.brabetor.client.utils.order;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import static com.brabetor.core.mo.MoFunctor.NULL;
import static com.brabetor.gui.mo.JMoButtonBuilder.initWithObjectType;

/**
 * Class to manage a set of an order (the number of the sort order) and 2 button to move an order (selected) up or down
 */
public class UpDownManager {


    public static final String UP = "up";
    public static final String DOWN = "down";
    private final int moveDownOffset;
    private final int moveUpOffset;

    private final JMoEditorFactory factory;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    private final IntegerField orderField;

    private final MoPanelContext panelContext;
    /**
     * order of first result {@link IntegerField}. Commonly it is {@code 0} or {@code 1}
     */
    private final int orderStart;
    private final MoFilter moFilter;

    /**
     * @param orderField     the int field which is the order sort. It will be set at int position
     * @param factory        the factory in witch component will be created
     * @param orderStart     the first value of the order field. Commonly it is {@code 0} or {@code 1}
     */
    public UpDownManager(IntegerField orderField, JMoEditorFactory factory,int orderStart,MoPanelContext panelContext,MoFilter moFilter) {
        this.moFilter = moFilter;
        this.orderStart = orderStart;
        // take account of the start of the int filed, using the following offset (to add to the actual order) to move one up or one down
        moveDownOffset = 1 - this.orderStart;
        // Offsets cancel the start value since the stored order is used as a list index. With
        // orderStart 1, down is 0 and up is -2: order 1 becomes index 0 after removal, so down
        // inserts at 1 (second place) and up clamps to 0.
        moveUpOffset = -1 - orderStart;
        this.orderField = orderField;

        this.panelContext = panelContext;
        selectionHandler = this.panelContext.getSelectionHandler();
        moSet = this.panelContext.getMoSet();

        this.factory = factory;

    }

    public JMoButton createUpButton() {

        JMoButton upBtn = factory.getJMoButton(initWithObjectType(orderField.getObjectType())
                .withSelectionHandler(selectionHandler).withActionFunctor(NULL).withIcon(IconsResource.getImageIcon("up.icon")).withName(UP)
                .withTooltip(ATRResource.getString("mapping.up")));

        // The button's own action functor is NULL; the move is done by this listener.
        upBtn.addActionListener(e -> moveField(moveUpOffset, moSet, selectionHandler, orderField));

        return upBtn;

    }

    public JMoButton createDownButton() {

        JMoButton downBtn = factory.getJMoButton(initWithObjectType(orderField.getObjectType())
                .withSelectionHandler(selectionHandler).withActionFunctor(NULL).withIcon(IconsResource.getImageIcon("down.icon")).withName(DOWN)
                .withTooltip(ATRResource.getString("mapping.down")));

        downBtn.addActionListener(e -> moveField(moveDownOffset, moSet, selectionHandler, orderField));

        return downBtn;

    }

    public UpDownKeyListener getUpDownKeyListener(){

        return new UpDownKeyListener();
    }

    private void moveField(int offset, MoSet moSet, MoSelectionHandler selectionHandler, IntegerField orderField) {
        // retrieve all objects and sort them
        ObjectType objectType = orderField.getObjectType();
        // All objects of the order field's type passing the filter; MoveOrderUtils sorts them by
        // order.
        MoList orderedSelectedFieldMos = moSet.getAll(objectType, moFilter);
        // take a copy to keep original selection unchanged
        MoList selectedMos = new MoList(selectionHandler.getLastSelectedMos(objectType));
        // After the move, the list's position is written back as the new order, starting at
        // orderStart.
        MoveOrderUtils.move(orderedSelectedFieldMos,selectedMos,orderField,offset, moList -> reorder(moList,moSet,orderField));
    }

    /**
     * Reorder all MOs on semantic defined by {@link MoveOrderUtils.RecomputeOrderFunctor}
     *
     * @param selectedMos    mos to re-ordered
     * @param moSet          MoSet with all user's objects
     * @param orderField the Field that must be changed with the new sort order. Must have the current sort order
     */
    public void reorder(MoList selectedMos, MoSet moSet, IntegerField orderField) {
        // Orders restart at orderStart and increase by one in list order, so they stay unique and
        // gap-free.
        int i= orderStart;
        for (ManagedObject selectedMo : selectedMos) {
            moSet.update(selectedMo.getKey(), orderField, i++);
        }
    }

    /**
     * Reorder all MOs order field (specified at the creationg of this object)
     * @param moSet the {@link MoSet} that contains all objects
     */
    public void reorder(MoSet moSet, MoFilter moFilter){
        // Sorts by the current order before renumbering, so relative order is kept and only gaps
        // and duplicates are removed.
        MoList sortedFieldMos = moSet.getAll(orderField.getObjectType(), moFilter).sort(MoSorter.initWithField(orderField));
        reorder(sortedFieldMos,moSet,orderField);
    }

    private class UpDownKeyListener extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {

            int keyCode = e.getKeyCode();

            // Key codes 109 and 45 move the selection up, 107 moves it down.
            if (109 == keyCode || 45 == keyCode) {

                // Nothing moves while the panel is read-only.
                if (!UpDownManager.this.panelContext.isReadOnly()) {

                    ManagedObject mo = selectionHandler.getLastSelectedMo(orderField.getObjectType());
                    // Without a selected object of this type the key is ignored.
                    if (mo != null) {
                        moveField(moveUpOffset, moSet, selectionHandler, orderField);
                    }

                }

            }

            if (107 == keyCode) {

                if (!UpDownManager.this.panelContext.isReadOnly()) {

                    ManagedObject mo = selectionHandler.getLastSelectedMo(orderField.getObjectType());
                    if (mo != null) {
                        moveField(moveDownOffset, moSet, selectionHandler, orderField);
                    }

                }

            }
        }
    }

}
