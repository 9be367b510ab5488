/*
 * Builds and wires the Swing actions for GIPS composite screens: opening the composite composition
 * frame, opening elementary results, editing composite fee associations, and searching a tree.
 * addCompositePtfActionsToPopupMenu creates these actions, adds them to the tree toolbar and
 * inserts them at the top of the tree popup menu. Each action follows a MoSelectionHandler.
 * Listeners registered per object type enable or disable the action as objects are selected, and
 * actionPerformed reads the last selected object to decide what to open.
 */
package com.brabetor.client.composites.gips.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.PortfolioActionUtils;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsHierarchyManagerHandler;
import com.brabetor.client.datamgt.fees.actions.FeeAssociationsViewAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsElementaryResultsFrameType;
import com.brabetor.client.framemanager.types.PortfCompositionViewFrameType;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class GipsActionUtils {

    /**
     * Supplies the composite result object on demand, so the elementary results action reads the
     * current value both when clicked and when asked whether it is enabled, instead of keeping one
     * fixed object.
     */
    @FunctionalInterface
    public static interface GipsCompositeResultMoProvider {
        ManagedObject getCompositeResultMo();
    }

    public static MoOpenFrameAction createOpenCompositeCompositionFrameAction(LinkField portfolioField,
        MoSelectionHandler selectionHandler, MoAccess moAccess) {
        return new ShowCompositeCompositionsAction(portfolioField, selectionHandler, moAccess);
    }

    public static MoOpenFrameAction createShowElementaryFrameAction(MoPanelContext panelContext, ObjectType objectType,
        GipsCompositeResultMoProvider compositeResultMoProvider, TableModelInstanceProvider modelInstanceProvider,
        Integer modelId, Component parent) {
        // Takes the selection handler and MoAccess from the panel context; the created action
        // listens for selections of objectType.
        return new ShowElementaryResultsAction(panelContext.getSelectionHandler(), objectType,
            compositeResultMoProvider, panelContext.getMoAccess(), modelInstanceProvider, modelId, parent);
    }

    public static void addCompositePtfActionsToPopupMenu(JMoTreePanel treePanel, LinkField portfolioField,
        FeeCategoryProvider feeCategoryProvider, MoFilter searchFilter, MoSelectionHandler selectionHandler,
        MoAccess moAccess, JComponent parent,
        GipsResultsHierarchyManagerHandler hierarchyManagerHandler) {

        JMoPopupMenu popupMenu = treePanel.getTree().getPopupMenu();
        // Removes the popup menu's last component before anything is inserted. The menu must not
        // be empty: with zero components the index is -1 and Swing's getComponent throws.
        popupMenu.remove(popupMenu.getComponent(popupMenu.getComponentCount() - 1));

        MoOpenFrameAction openCompositeCharacteristicsFrameAction = PortfolioActionUtils
            .createOpenCompositeCharacteristicsFrameAction(portfolioField, selectionHandler, moAccess,
                hierarchyManagerHandler.getMoSet(), parent);
        MoOpenFrameAction compositeCompositionFrameAction = GipsActionUtils
            .createOpenCompositeCompositionFrameAction(portfolioField, selectionHandler, moAccess);

        // The search targets the object type that owns the portfolio link field, which is also the
        // type the composition action listens on.
        final ObjectType searchObjectType = portfolioField.getObjectType();

        JToolBar toolBar = treePanel.getTreeToolBar();
        // Toolbar order is search, separator, characteristics, composition, and then the fee
        // action when a provider is given.
        toolBar.add(createSearchAction(searchObjectType, searchFilter,
            hierarchyManagerHandler.createSearchContext(treePanel.getTree()), treePanel));
        toolBar.addSeparator();
        toolBar.add(openCompositeCharacteristicsFrameAction);
        toolBar.add(compositeCompositionFrameAction);

        // The index starts at -1 and is pre-incremented. The actions therefore land at positions
        // 0, 1 and, with a fee provider, 2. A separator follows at position 2 or 3, ahead of the
        // menu's existing entries.
        int index = -1;
        popupMenu.insert(openCompositeCharacteristicsFrameAction, ++index);
        popupMenu.insert(compositeCompositionFrameAction, ++index);
        // A null provider leaves out the fee association action from both the menu and the
        // toolbar.
        if (feeCategoryProvider != null) {
            MoOpenFrameAction compositeFeeAssocsAction = GipsActionUtils
                .createCompositeFeeAssocsAction(portfolioField, feeCategoryProvider, selectionHandler, moAccess);
            popupMenu.insert(compositeFeeAssocsAction, ++index);
            toolBar.add(compositeFeeAssocsAction).setName("portfolioCompositeFeeAssociationButton");
        }
        popupMenu.insert(new JPopupMenu.Separator(), ++index);
    }

    public static SearchMoAction createSearchAction(ObjectType objectType, MoFilter moFilter,
        SearchMoAction.Context context, JPanel panel) {
        // Tree nodes are stringified with the default stringifier for the object type, and the
        // given filter limits which objects can match.
        SearchMoAction action = new SearchMoAction(context, objectType, panel);
        action.setNodeStringifiers(new MoStringifier[] {TypeStringifiers.getStringifier(objectType)});
        action.setMoFilter(moFilter);
        return action;
    }
    
    /**
     *
     * @param compositeIdField the link field of composite id for kind of object type which is used within the tree.
     * @param selectionHandler used within the tree.
     *
     */
    public static MoOpenFrameAction createCompositeFeeAssocsAction(final LinkField compositeIdField,
        final FeeCategoryProvider feeCategoryProvider, final MoSelectionHandler selectionHandler, MoAccess moAccess) {

        // This is the object type of the tree rows; both the fee provider and the enable listener
        // key on it.
        final ObjectType objectType = compositeIdField.getObjectType();

        final MoOpenFrameAction compositeFeeAssocsAction = FeeAssociationsViewAction.initForCompositeFeeAssociations(
            new FeeAssociationsViewAction.FeeAssociationProvider() {

                @Override
                public Integer getCompositeId() {
                    // Reads the composite id from the last selected row at call time, so the fee
                    // view follows the current selection. It returns null when nothing of this
                    // type is selected or when the row's composite field is empty.
                    ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(objectType);
                    if (selectedCompositeMo == null) {
                        return null;
                    }
                    return selectedCompositeMo.get(compositeIdField);
                }

                @Override
                public ManagedObject getFeeCategoryMo() {
                    return feeCategoryProvider.getFeeCategoryMo();
                }
            }, selectionHandler, moAccess);

        // Selections of objectType switch the action on or off; for example, a selected row whose
        // composite id field is null disables it.
        selectionHandler.addListener(objectType, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Enabled if an object is selected and if it has an assigned Composite
                compositeFeeAssocsAction.setEnabled((mo != null && mo.get(compositeIdField) != null));
            }
        });

        return compositeFeeAssocsAction;
    }

    public interface FeeCategoryProvider {
        ManagedObject getFeeCategoryMo();
    }

    /**
     * Opens the portfolio composition view for the id held in portfolioField of the last selected
     * object of that field's type.
     */
    private static class ShowCompositeCompositionsAction extends MoOpenFrameAction {

        private final MoSelectionHandler selectionHandler;
        private final LinkField portfolioField;

        private ShowCompositeCompositionsAction(LinkField portfolioField, MoSelectionHandler selectionHandler,
            MoAccess moAccess) {
            this.selectionHandler = selectionHandler;
            this.portfolioField = portfolioField;

            putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Composition"));
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("Portfolio.Edit.Composition"));
            putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("Portfolio.Edit.Composition"));
            putValue(SMALL_ICON, IconRepository.MEMBERSHIP_COMPOSITE_ICON);
            // Access comes from the user's right on the GIPS composite composition unit, resolved
            // through the MoAccess locale.
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION));
            selectionHandler.addListener(portfolioField.getObjectType(), new MoSingleSelectionListener() {

                @Override
                public void moSelected(ManagedObject mo) {
                    setEnabled(mo != null);
                }
            });
            // Starts disabled; the listener above enables it once an object of the field's type is
            // selected and disables it again on a null selection.
            this.setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            ManagedObject mo = selectionHandler.getLastSelectedMo(portfolioField.getObjectType());
            // When nothing is selected, a null id is passed to the frame instead of the action
            // aborting.
            ManagedObject frameMo = PortfCompositionViewFrameType.frameMo(true,
                mo == null ? null : (Integer) mo.get(portfolioField));
            FrameManager.open(frameMo);
        }
    }

    /**
     * Opens elementary results for the composite result given by the provider, using the fixed
     * model id and table model provider passed at construction.
     */
    private static class ShowElementaryResultsAction extends MoOpenFrameAction {

        private final GipsCompositeResultMoProvider gipsCompositeResultMoProvider;
        private final MoAccess moAccess;
        private final TableModelInstanceProvider modelInstanceProvider;
        private final Integer modelId;
        private final Component parent;

        private ShowElementaryResultsAction(MoSelectionHandler selectionHandler, ObjectType objectType,
            GipsCompositeResultMoProvider gipsCompositeResultMoProvider, MoAccess moAccess,
            TableModelInstanceProvider modelInstanceProvider, Integer modelId, Component parent) {
            this.gipsCompositeResultMoProvider = gipsCompositeResultMoProvider;
            this.moAccess = moAccess;
            this.modelInstanceProvider = modelInstanceProvider;
            this.modelId = modelId;
            this.parent = parent;

            putValue(NAME, ATRResource.getString("gips.results.elementary.view") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.results.elementary.view") + "...");
            putValue(LONG_DESCRIPTION, ATRResource.getString("gips.results.elementary.view") + "...");
            putValue(SMALL_ICON, IconsResource.getImageIcon("gips.results"));
            // Full access is granted, so the enabled state depends on the selection listener and
            // the isEnabled override.
            this.changeAccess(Access.FULL);
            selectionHandler.addListener(objectType, (MoSingleSelectionListener) mo -> setEnabled(mo != null));

            this.setEnabled(false);
        }

        @Override
        public void actionPerformed() {

            ManagedObject compositeResultMo = gipsCompositeResultMoProvider.getCompositeResultMo();

            // Without a composite result, a no-data dialog is shown over the parent component and
            // no frame is opened.
            if (compositeResultMo == null) {
                MessageDialog.showNoDataDialog(parent);
                return;
            }

            FrameManager.open(GipsElementaryResultsFrameType.frameMo(moAccess, compositeResultMo,
                modelInstanceProvider, modelId));
        }

        /**
         * Adds a second condition on top of the selection state, checked anew on every call. If
         * the provider's current result has portfolio id -500, the action reports disabled even
         * though a row is selected. Any other id, or no result, leaves the selection-driven state
         * unchanged.
         */
        @Override
        public boolean isEnabled() {
            ManagedObject ptfMo = gipsCompositeResultMoProvider.getCompositeResultMo();
            boolean isZperf = ptfMo != null
                && IntegerUtils.equals(ptfMo.get(GipsCompositeResultType.PORTFOLIO_ID), -500);
            return super.isEnabled() && !isZperf;
        }
    }
}
