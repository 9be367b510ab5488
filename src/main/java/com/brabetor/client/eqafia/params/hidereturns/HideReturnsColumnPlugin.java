/*
 * Supplies the hide-returns column and two popup actions for the segmentation parameter editor.
 * HideReturnsContainer backs a containment column that appears only on leaf groups and reads or
 * writes the HIDE_RETURNS value of each group's parameter object in the given MoSet through
 * SegmentationParamContext. SelectAllAction and UnselectAllAction set that value to true or false
 * across the context's filtered leaf groups, and they recompute their enabled state on every group
 * selection. Each write path ends by asking the context to repaint the parent GUI, and the two
 * actions also rebuild the tree model while saving and restoring the tree's current state.
 */
package com.brabetor.client.eqafia.params.hidereturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamContext;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamPlugin;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

public class HideReturnsColumnPlugin implements SegmentationParamPlugin {

    private final SegmentationParamContext context;

    public HideReturnsColumnPlugin(SegmentationParamContext context) {
        this.context = context;
    }

    @Override
    public void addDefaultValuePanel(MoDescriptionHandler descriptionHandler, GUIGridPanelBuilder panelBuilder) {
        //Nothing to do here
    }

    @Override
    public void addGroupParamColumn(JMoTreeTableBuilder treeTableBuilder, MoDescriptionHandler descriptionHandler, MoSet moSet, MoSelectionHandler moSelectionHandler) {
        // A new container is bound to this call's MoSet, so the column reads and writes parameters
        // only in that set.
        HideReturnsContainer container = new HideReturnsContainer(moSet, context);
        treeTableBuilder.addContainmentColumn(descriptionHandler.getName(AttrUdgroupParamType.HIDE_RETURNS), container);
    }

    @Override
    public void addRightClickMenuAction(JMoPopupMenu popupMenu, JTreeTableScrollPane treeTableScrollPane, MoSet moSet, MoSelectionHandler moSelectionHandler) {

        // The tree of the right-hand table is handed to both actions so they can capture and
        // restore its state around a full model refresh.
        final JMoTree moTree = treeTableScrollPane.getRightTable().getTree();

        popupMenu.addAction(new SelectAllAction(moSelectionHandler, moTree, moSet, context));
        popupMenu.addAction(new UnselectAllAction(moSelectionHandler, moTree, moSet));
    }

    @Override
    public void handleSegmentationChanges(MoSet moSet) {
        //Nothing to do here
    }

    /**
     * Adapts the HIDE_RETURNS flag of a group's parameter object to the MoContainer membership
     * model: "contained" means returns are hidden, and add or remove flips the flag instead of
     * changing any list.
     */
    private static class HideReturnsContainer implements MoContainer {
        private final MoSet moSet;
        private final SegmentationParamContext context;

        private HideReturnsContainer(MoSet moSet, SegmentationParamContext context) {
            this.moSet = moSet;
            this.context = context;
        }

        @Override
        public boolean isDisplayed(ManagedObject udGroupMo) {
            // A group with no direct children is a leaf, so the column cell appears only on leaf
            // groups and parent rows show nothing.
            return context.getDirectChildren(udGroupMo).isEmpty();
        }

        @Override
        public boolean isEnabled(ManagedObject mo)  {
            // Editing depends only on the right being read-only, not on which group the row holds.
            return !context.isRightReadOnly();
        }

        @Override
        public boolean contains(ManagedObject udGroupMo) {
            return hideReturns(udGroupMo, moSet);
        }

        @Override
        public void add(ManagedObject udGroupMo) {
            // Writes true and creates the parameter object if the group has none yet, then
            // repaints so the cell shows the new value.
            context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.HIDE_RETURNS, true, moSet);
            context.repaintParentGUI();
        }

        @Override
        public void remove(ManagedObject udGroupMo) {
            // Writes false rather than clearing the value, so the parameter object keeps a
            // non-null HIDE_RETURNS after the first edit.
            context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.HIDE_RETURNS, false, moSet);
            context.repaintParentGUI();
        }

        @Override
        public List<ManagedObject> getMos() {
            // Membership is answered per group by contains, so no list of members is supplied.
            return Collections.emptyList();
        }

        private boolean hideReturns(ManagedObject udGroupMo, MoSet moSet) {
            ManagedObject aggregParamMo = context.findGroupParamMo(udGroupMo, moSet);

            // A group with no parameter object reads as not hidden, so the cell starts unchecked
            // until the first add.
            return aggregParamMo != null && BooleanUtils.getBoolean(aggregParamMo.get(AttrUdgroupParamType.HIDE_RETURNS));
        }
    }

    /**
     * Popup action that sets HIDE_RETURNS to true on every filtered leaf group; it starts disabled
     * and is re-evaluated each time a group is selected.
     */
    private static class SelectAllAction extends CustomAbstractAction {
        private final JMoTree moTree;
        private final MoSet moSet;
        private final SegmentationParamContext context;

        private SelectAllAction(MoSelectionHandler moSelectionHandler, JMoTree moTree, MoSet moSet, SegmentationParamContext context) {
            this.moTree = moTree;
            this.moSet = moSet;
            this.context = context;
            putValue(Action.NAME, ATRResource.getString("bucket.calculation.mode.selectFiltered"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("bucket.calculation.mode.selectFiltered"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("bucket.calculation.mode.selectFiltered"));

            // The listener fires for group selections only; a null selection always disables the
            // action before specificallyEnabled is consulted.
            moSelectionHandler.addListener(UdGroupType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    setEnabled(mo != null && specificallyEnabled());
                }
            });
            setEnabled(false);
        }

        /**
         * Enabled only while both a group and a segment are selected, and then if the filtered
         * leaf set is empty or at least one filtered leaf is not yet hidden.
         */
        boolean specificallyEnabled() {
            ManagedObject selectedGroupMo = this.context.getSelectedGroupMo();
            ManagedObject selectedSegmentMo = this.context.getSelectedSegmentMo();
            if(selectedGroupMo == null || selectedSegmentMo == null) {
                return false;
            }

            boolean enableAction = false;
            if(context.getFilteredLeafGroupMos().isEmpty() ) {
                enableAction = true;
            } else {
                for(ManagedObject filteredLeafGroupMo : context.getFilteredLeafGroupMos()) {
                    ManagedObject paramMo = this.context.getGroupParamMo(filteredLeafGroupMo, this.moSet);
                    // A missing parameter object and a value of null or false all count as "not
                    // hidden". For example, with leaves A (true) and B (no parameter object), B
                    // triggers enabling and the loop stops there.
                    if(paramMo == null || !Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.HIDE_RETURNS))) {
                        enableAction = true;
                        break;
                    }
                }

            }
            return enableAction;
        }

        public void actionPerformed() {
            for(ManagedObject filteredLeafGroupMo : context.getFilteredLeafGroupMos()) {
                activateVisibleChildrenParam(filteredLeafGroupMo);
            }
            // The state is captured before allTreeChanged and restored after it, because a full
            // model change would otherwise reset the tree's state.
            final JMoTreeState currentState = moTree.getCurrentState();
            this.moTree.getModel().allTreeChanged();
            currentState.restore();
            context.repaintParentGUI();
        }

        /**
         * Writes true on the group, then recurses into its direct children; for a leaf the child
         * list is empty, so only the group itself is written.
         */
        private void activateVisibleChildrenParam(ManagedObject udGroupMo) {
            this.context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.HIDE_RETURNS, true, this.moSet);

            final MoList children = this.context.getDirectChildren(udGroupMo);
            for (ManagedObject childMo : children) {
                activateVisibleChildrenParam(childMo);
            }
        }
    }

    /**
     * Popup action that sets HIDE_RETURNS to false on the filtered leaf groups. Unlike
     * SelectAllAction it is an inner class and reads the plugin's context field.
     */
    private class UnselectAllAction extends CustomAbstractAction {
        private final JMoTree moTree;
        private final MoSet moSet;
        private final Set<ManagedObject> filteredLeafGroupMos;

        private UnselectAllAction(MoSelectionHandler moSelectionHandler, JMoTree moTree, MoSet moSet) {
            this.moTree = moTree;
            this.moSet = moSet;
            // The filtered leaf set is fetched once, here, and that same reference is used by both
            // specificallyEnabled and actionPerformed.
            this.filteredLeafGroupMos = context.getFilteredLeafGroupMos();
            putValue(Action.NAME, ATRResource.getString("bucket.calculation.mode.unselectFiltered"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("bucket.calculation.mode.unselectFiltered"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("bucket.calculation.mode.unselectFiltered"));

            moSelectionHandler.addListener(UdGroupType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    setEnabled(mo != null && specificallyEnabled());
                }
            });
            setEnabled(false);
        }

        boolean specificallyEnabled() {
            ManagedObject selectedGroupMo = context.getSelectedGroupMo();
            ManagedObject selectedSegmentMo = context.getSelectedSegmentMo();
            if(selectedGroupMo == null || selectedSegmentMo == null) {
                return false;
            }

            final boolean enableAction;
            // An empty filtered set disables this action, which is the reverse of the rule in
            // SelectAllAction.
            if(this.filteredLeafGroupMos.isEmpty()) {
                enableAction = false;
            } else {
                boolean enabled = false;
                for(ManagedObject filteredLeafGroupMo : filteredLeafGroupMos) {
                    ManagedObject paramMo = context.getGroupParamMo(filteredLeafGroupMo, this.moSet);
                    // Enabled as soon as one filtered leaf has HIDE_RETURNS exactly TRUE, so with
                    // leaves A (false) and B (true) the loop enables on B.
                    if(paramMo != null
                        && Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.HIDE_RETURNS))) {
                        enabled = true;
                        break;
                    }
                }
                enableAction = enabled;
            }
            return enableAction;
        }

        public void actionPerformed() {
            for(ManagedObject filteredLeafGroupMo : filteredLeafGroupMos) {
                clearVisibleChildrenParam(filteredLeafGroupMo);
            }

            final JMoTreeState currentState = moTree.getCurrentState();
            this.moTree.getModel().allTreeChanged();
            currentState.restore();
            context.repaintParentGUI();
        }

        private void clearVisibleChildrenParam(ManagedObject udGroupMo) {

            // Only groups that already have a parameter object are written, so no new parameter
            // object is created just to store false; child groups are not visited.
            ManagedObject paramMo = context.getGroupParamMo(udGroupMo, this.moSet);

            if(paramMo != null) {
                context.updateOrCreateGroupParam(udGroupMo, AttrUdgroupParamType.HIDE_RETURNS, false, this.moSet);
            }
        }
    }
}
