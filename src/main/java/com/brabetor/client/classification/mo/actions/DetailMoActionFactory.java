/*
 * Builds the Swing actions offered on a classification tree detail panel, wiring each one to
 * collaborators given once to the constructor. Most factory methods follow one pattern: construct
 * an action from the mo set, selection handler, derived Access and panel handler, bind its
 * keystroke to the tree through ActionUtils.registerKeyboardAction, and for some actions also
 * subscribe it to selection changes via ActionUtils.registerListeners. Nothing is cached, so each
 * call creates and registers a new action instance. Per-action state, such as the clipboard shared
 * by copy, cut and paste or a functor, is supplied by the caller.
 */
package com.brabetor.client.classification.mo.actions;

import com.brabetor.client.classification.mo.actions.copypaste.ActionHandler;
import com.brabetor.client.classification.mo.actions.copypaste.CopyTreeMoAction;
import com.brabetor.client.classification.mo.actions.copypaste.PasteInGroupsMoAction;
import com.brabetor.client.classification.mo.actions.copypaste.PasteMoAction;
import com.brabetor.client.classification.mo.actions.create.CreateAggregatedGroupMoAction;
import com.brabetor.client.classification.mo.actions.create.CreateCashGroupMoAction;
import com.brabetor.client.classification.mo.actions.create.CreateGroupMoAction;
import com.brabetor.client.classification.mo.actions.create.CreateReleaseAction;
import com.brabetor.client.classification.mo.actions.create.CreateUnassignedGroupMoAction;
import com.brabetor.client.classification.mo.actions.delete.CloseReleaseAction;
import com.brabetor.client.classification.mo.actions.delete.CutTreeMoAction;
import com.brabetor.client.classification.mo.actions.delete.DeleteGroupMoAction;
import com.brabetor.client.classification.mo.actions.delete.DeleteReleasesAction;
import com.brabetor.client.classification.mo.actions.edition.ClassifTreeSortAscendingMoAction;
import com.brabetor.client.classification.mo.actions.edition.ClassifTreeSortDescendingMoAction;
import com.brabetor.client.classification.mo.actions.edition.NumberNodeAction;
import com.brabetor.client.classification.mo.actions.navigation.CollapaseTypoDescMoAction;
import com.brabetor.client.classification.mo.actions.navigation.OpenUserDefinedManagementCategoryAction;
import com.brabetor.client.classification.mo.actions.navigation.ViewAuditGroupAction;
import com.brabetor.client.classification.mo.actions.navigation.ViewErrorMoAction;
import com.brabetor.client.classification.mo.utils.ActionUtils;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.actions.TreeSortAscendingMoAction;
import com.brabetor.gui.mo.jtree.actions.TreeSortDescendingMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class DetailMoActionFactory {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;

    /**
     * Access derived once from the read-only flag and handed to most actions;
     * viewUserDefinedManagementCategory builds its own Access instead.
     */
    private final Access access;
    private final ConflictManager conflictManager;
    private final JMoTree moClassificationTree;
    private final PanelHandlerForGroupAction groupPanelHandler;
    private final ActionHandler actionHandler;
    private final ClassificationDefinition classificationDefinition;

    /**
     * Only stores references; access is the one value computed here, so the read-only flag chosen
     * now, through ClassificationMoUtils.getAccess, governs every action this factory builds
     * afterwards.
     */
    public DetailMoActionFactory(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly, ConflictManager conflictManager, JMoTree moClassificationTree, PanelHandlerForGroupAction groupPanelHandler, ActionHandler actionHandler, ClassificationDefinition classificationDefinition) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.conflictManager = conflictManager;
        this.moClassificationTree = moClassificationTree;
        this.groupPanelHandler = groupPanelHandler;
        this.actionHandler = actionHandler;
        this.classificationDefinition = classificationDefinition;
        this.access = ClassificationMoUtils.getAccess(rightReadOnly);
    }


    /**
     * Registered with the selection listeners using true, as are the other create-group variants
     * and the error and audit view actions, whereas node numbering, group deletion and the release
     * actions pass false.
     */
    public MoAction createGroupMoAction() {
        MoAction moAction = new CreateGroupMoAction(moSet, moAccess, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, true);
        return moAction;
    }

    public MoAction createUnassignedMoAction() {
        MoAction moAction = new CreateUnassignedGroupMoAction(moSet, moAccess, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, true);
        return moAction;
    }


    public MoAction createCashGroupAction() {
        MoAction moAction = new CreateCashGroupMoAction(moSet, moAccess, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, true);
        return moAction;
    }


    public MoAction createAggregatedGroupAction() {
        MoAction moAction = new CreateAggregatedGroupMoAction(moSet, moAccess, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, true);
        return moAction;
    }


    /**
     * The functor is handed to NumberNodeAction, and the panel is fetched from groupPanelHandler
     * now, at creation, not when the action runs.
     */
    public MoAction numberNodeAction(ActionFunctor actionFunctor) {
        MoAction moAction = new NumberNodeAction(selectionHandler, access, actionFunctor, groupPanelHandler.getPanel());
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, false);
        return moAction;
    }


    /**
     * Deletion receives actionHandler along with the panel handler, unlike the create actions,
     * which receive moSet and moAccess instead.
     */
    public MoAction deleteGroupMoAction() {
        MoAction moAction = new DeleteGroupMoAction(selectionHandler, access, groupPanelHandler, actionHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, false);
        return moAction;
    }

    /**
     * The tree parameter shadows the field, so both the action and its keyboard binding use the
     * tree passed in, not necessarily the panel tree. Only the boolean access.isAllowed() is
     * passed, evaluated at creation, and no selection listeners are registered.
     */
    public TreeSortAscendingMoAction treeSortAscendingMoAction(JMoTree moClassificationTree) {
        ClassifTreeSortAscendingMoAction classifTreeSortAscendingMoAction = new ClassifTreeSortAscendingMoAction(moClassificationTree, selectionHandler, access.isAllowed());
        ActionUtils.registerKeyboardAction(classifTreeSortAscendingMoAction, moClassificationTree);
        return classifTreeSortAscendingMoAction;
    }

    /**
     * Mirror of treeSortAscendingMoAction, with the same shadowed tree parameter and the same
     * permission flag taken at creation.
     */
    public TreeSortDescendingMoAction treeSortDescendingMoAction(JMoTree moClassificationTree) {
        ClassifTreeSortDescendingMoAction classifTreeSortDescendingMoAction = new ClassifTreeSortDescendingMoAction(moClassificationTree, selectionHandler, access.isAllowed());
        ActionUtils.registerKeyboardAction(classifTreeSortDescendingMoAction, moClassificationTree);
        return classifTreeSortDescendingMoAction;
    }

    /**
     * Keyboard binding only; this factory does not subscribe the action to selection changes.
     */
    public MoAction collpaseAllTypoDescrAction(ActionFunctor functor) {
        CollapaseTypoDescMoAction collapaseTypoDescMoAction = new CollapaseTypoDescMoAction(selectionHandler, access, functor);
        ActionUtils.registerKeyboardAction(collapaseTypoDescMoAction, moClassificationTree);
        return collapaseTypoDescMoAction;
    }

    /**
     * Paste, paste-in-groups, copy and cut share whatever PanelClipboard the caller passes, so
     * contents stored by copy or cut are what paste reads; these four get keyboard bindings but no
     * selection listeners here.
     */
    public PasteMoAction pasteMoAction(PanelClipboard panelClipboard) {
        PasteMoAction pasteMoAction = new PasteMoAction(moSet, moAccess, selectionHandler, access, groupPanelHandler, actionHandler, panelClipboard, classificationDefinition);
        ActionUtils.registerKeyboardAction(pasteMoAction, moClassificationTree);
        return pasteMoAction;
    }

    /**
     * Same collaborators as pasteMoAction in a different argument order, returned as a plain
     * MoAction.
     */
    public MoAction pasteInGroupsMoAction(PanelClipboard panelClipboard) {

        PasteInGroupsMoAction pasteInGroupsMoAction = new PasteInGroupsMoAction(selectionHandler, access, moSet, moAccess, groupPanelHandler, actionHandler, panelClipboard, classificationDefinition);
        ActionUtils.registerKeyboardAction(pasteInGroupsMoAction, moClassificationTree);
        return pasteInGroupsMoAction;
    }

    /**
     * Copy receives no actionHandler, while cut does, since cut also removes the source mos.
     */
    public CopyTreeMoAction copyTreeAction(PanelClipboard panelClipboard) {
        CopyTreeMoAction copyTreeMoAction = new CopyTreeMoAction(selectionHandler, access, moSet, panelClipboard, groupPanelHandler);
        ActionUtils.registerKeyboardAction(copyTreeMoAction, moClassificationTree);
        return copyTreeMoAction;

    }

    /**
     * Cut takes actionHandler as well, as group deletion does.
     */
    public CutTreeMoAction cutTreeAction(PanelClipboard panelClipboard) {
        CutTreeMoAction cutTreeMoAction = new CutTreeMoAction(selectionHandler, access, moSet, panelClipboard, groupPanelHandler, actionHandler);
        ActionUtils.registerKeyboardAction(cutTreeMoAction, moClassificationTree);
        return cutTreeMoAction;

    }

    /**
     * Driven by conflictManager, which may be ConflictManager.NULL; no Access is passed, so this
     * action is not gated by the read-only flag here.
     */
    public MoAction viewErrorsAction() {
        MoAction moAction = new ViewErrorMoAction(selectionHandler, conflictManager, groupPanelHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, true);
        return moAction;
    }

    public MoAction viewGroupAuditAction() {
        MoAction moAction = new ViewAuditGroupAction(moSet, moAccess, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerKeyboardAction(moAction, moClassificationTree);
        ActionUtils.registerListeners(selectionHandler, moAction, true);
        return moAction;
    }

    /**
     * Release actions get selection listeners but no keyboard binding on the tree.
     */
    public MoAction createReleaseAction() {
        MoAction moAction = new CreateReleaseAction(moSet, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerListeners(selectionHandler, moAction, false);
        return moAction;
    }

    public MoAction closeReleaseAction() {
        MoAction moAction = new CloseReleaseAction(moSet, selectionHandler, access, groupPanelHandler, actionHandler);
        ActionUtils.registerListeners(selectionHandler, moAction, false);
        return moAction;
    }

    public MoAction createDeleteReleasesAction() {
        MoAction moAction = new DeleteReleasesAction(moSet, selectionHandler, access, groupPanelHandler);
        ActionUtils.registerListeners(selectionHandler, moAction, false);
        return moAction;
    }

    /**
     * Ignores the factory's access: it builds an Access for the GENERIC_TYPOLOGIES right from
     * moAccess and its locale, applies it, and returns the action disabled, with neither a
     * keyboard binding nor selection listeners.
     */
    public MoOpenFrameAction viewUserDefinedManagementCategory() {

        OpenUserDefinedManagementCategoryAction action = new OpenUserDefinedManagementCategoryAction(moSet, selectionHandler);
        Access typologiesAccess = AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GENERIC_TYPOLOGIES);
        action.changeAccess(typologiesAccess);
        action.setEnabled(false);
        return action;
    }

}
