/*
 * Holds the selection handler, MoSet, access and read-only flag that every effect-override action
 * shares, and passes them into each action it creates. For inactivate, delete and duplicate it
 * also builds the MoFunctor the action is given. That functor changes moSet, updates the
 * selection, refreshes the tree through EffectOverrideUtils.refreshTree and returns keyboard focus
 * to the tree. Preview, audit and create actions get only the shared state and the collaborators
 * passed to their factory method.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.client.fia.effectoverride.EffectOverridePanel;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateRuleAssocType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;

import java.awt.Component;

public class ActionsFactory {
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Passed to the inactivate, delete, duplicate and create actions, which change data; the
     * preview and audit actions do not receive it.
     */
    private final boolean isRightReadOnly;

    public ActionsFactory(final MoSelectionHandler selectionHandler, final MoSet moSet,
                          final MoAccess moAccess, final boolean isRightReadOnly) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
    }

    public InactivateRuleMoAction createInactivateRuleMoAction(final HierarchyManager hierarchyManager,
                                                               final JMoTreePanel treePanel) {
        // Flips IS_ALIVE, so the same action deactivates a live rule and reactivates an inactive
        // one. The selection is then set to the MO read back from moSet by key rather than to the
        // instance passed in.
        final MoFunctor functor = mo -> {
            final ManagedObject effectOverrideRuleMo = mo;
            if (effectOverrideRuleMo == null) {
                return;
            }
            final Key effectOverrideRuleKey = effectOverrideRuleMo.getKey();
            moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.IS_ALIVE,
                         !effectOverrideRuleMo.get(EffectOverrideRuleType.IS_ALIVE));
            selectionHandler.select(moSet.getMo(effectOverrideRuleKey));
            EffectOverrideUtils.refreshTree(hierarchyManager, treePanel);
            treePanel.getTree().requestFocusInWindow();
        };
        return new InactivateRuleMoAction(selectionHandler, moSet, isRightReadOnly, functor);
    }

    public DeleteTemplateMoAction createDeleteTemplateMoAction(final HierarchyManager hierarchyManager,
                                                               final JMoTreePanel treePanel, final Component parent) {
        final MoFunctor functor = mo -> {
            final ManagedObject templateMo = mo;
            if (templateMo == null) {
                return;
            }
            // Deletes every association row whose TEMPLATE_ID matches this template before
            // deleting the template itself.
            moSet.getAll(EffectOverrideTemplateRuleAssocType.INSTANCE,
                                       new MoFieldFilter(EffectOverrideTemplateRuleAssocType.TEMPLATE_ID,
                                                         templateMo.get(EffectOverrideTemplateType.ID))
            ).forEachMoRun(new DeleteMoFunctor(moSet));
            // This is the template's key.
            final Key effectOverrideRuleKey = templateMo.getKey();
            moSet.delete(effectOverrideRuleKey);
            // The deleted template can no longer stay selected, so the template-type selection is
            // cleared before the tree is rebuilt.
            selectionHandler.clearSelection(EffectOverrideTemplateType.INSTANCE);
            EffectOverrideUtils.refreshTree(hierarchyManager, treePanel);
            treePanel.getTree().requestFocusInWindow();
        };
        // The check-and-delete wrapper receives the functor and ignores the TEMPLATE_ID link,
        // which matches the association rows the functor removes itself.
        final CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, functor,
                                                                                      parent, BrabetorTypesRepository.get())
                .ignoreLink(EffectOverrideTemplateRuleAssocType.TEMPLATE_ID);
        return new DeleteTemplateMoAction(selectionHandler, isRightReadOnly, constraintFunctor);
    }

    public MoOpenFrameAction createPreviewRuleMoAction() {
        return new PreviewRuleMoAction(selectionHandler, moSet, moAccess);
    }

    public MoAction createDuplicateMoAction(final JMoTreePanel treePanel,
                                            final EffectOverrideMatrixObjectTypeManager matrixManager,
                                            final Component parent, final HierarchyManager hierarchyManager) {
        // The tree is refreshed before expandAndSelect, so that the node for the duplicated rule's
        // key can be found. forceSelect then sets the selection to the instance passed in.
        final MoFunctor moFunctor = mo -> {
            final ManagedObject effectOverrideRuleMo = mo;
            final Key effectOverrideRuleKey = effectOverrideRuleMo.getKey();
            selectionHandler.select(moSet.getMo(effectOverrideRuleKey));
            EffectOverrideUtils.refreshTree(hierarchyManager, treePanel);
            treePanel.getTree().requestFocusInWindow();
            treePanel.getTree().expandAndSelect(effectOverrideRuleKey);
            selectionHandler.forceSelect(effectOverrideRuleMo);
        };
        return new DuplicateRuleMoAction(selectionHandler, isRightReadOnly,
                                         matrixManager, moFunctor,
                                         moSet, moAccess, parent);
    }

    public MoOpenFrameAction createAuditMoAction(final EffectOverridePanel parent) {
        return new AuditMoAction(parent, selectionHandler, moSet, moAccess);
    }

    public CreateRuleMoAction createCreateRuleMoAction(final EffectOverrideMatrixObjectTypeManager matrixManager,
                                                       final JMoTree tree, final HierarchyManager hierarchyManager,
                                                       final EffectOverridePanel parent) {
        return new CreateRuleMoAction(moSet, matrixManager, selectionHandler, moAccess, tree,
                                      hierarchyManager, isRightReadOnly, parent);
    }
}
