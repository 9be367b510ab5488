/*
 * Shows reporting objects from a single MoSet in a Swing tree, narrowed by a category combo box
 * and by a checkbox that hides generations whose IS_ALIVE flag is false. Subclasses supply the
 * data query, tree construction, filters, access rules and popup menus, while this base wires the
 * shared buttons and actions to selectionHandler, moAccess and moSet. loadData fills moSet from
 * getDataFromDatabase. refresh later replaces the contents of that same set, rebuilds the
 * hierarchy, resets the combo to "All" and restores the previous tree expansion. moAccess,
 * selectionHandler and fullAccessFactory must be assigned before createActions. createCheckBox
 * must run before hideDesactivatedGenerations is asked to accept anything.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.attrib.client.panels.reporting.action.AuditAction;
import com.brabetor.attrib.client.panels.reporting.action.ChangeActivationGenerationAction;
import com.brabetor.attrib.client.panels.reporting.action.RunWithNewValuesAction;
import com.brabetor.attrib.client.panels.reporting.action.RunWithStaticValuesAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RepositoryCheckResultsFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.GenericMoAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.tree.TreePath;

/**
 * Abstract base for the reporting tree panels; subclasses fill in the abstract hooks and the
 * protected fields that the shared buttons, actions and refresh logic read.
 */
public abstract class ReportingTreePanel extends AbstractJMoPanel {

    protected static final ImageIcon ADD_BOOK_ICON = IconsResource.getImageIcon("addBook");
    protected static final ImageIcon ADD_TEMPLATE_DOCUMENT_ICON = IconsResource.getImageIcon("addTemplateDocument");
    protected static final ImageIcon ADD_EXTERNAL_DOCUMENT_ICON = IconsResource.getImageIcon("addExternalDocument");
    protected static final ImageIcon DELETE_ICON = IconsResource.getImageIcon("button-delete");
    private static final ImageIcon CHECK_ICON = IconsResource.getImageIcon("check");
    protected JMoComboBox categorySelection;

    protected JMoTree moTree;

    protected DefaultMoTreeModel defaultMoTreeModel;
    protected DefaultHierarchyManager hierarchyManager;
    protected MoDescriptionHandler descriptionHandler;

    protected MoSetStatusHandler statusHandler;
    protected MoAccess moAccess;
    protected MoSelectionHandler selectionHandler;

    /**
     * The moSet holding all the data loaded from the database
     */
    public MoSet moSet;

    /**
     * Replaced by createCheckFunctor each time getCheckAction runs, and read only when a check
     * action fires, so every check action runs whichever functor was created most recently.
     */
    protected MoFunctor checkFunctor;

    protected JButton auditGenerationBtn;

    protected JButton desactivateBtn;
    protected JButton activateBtn;

    /**
     * Stays null until createCheckBox runs; hideDesactivatedGenerations reads it on every accept
     * call.
     */
    private JCheckBox displayDesactivated;

    /**
     * The key of the "All" item in the category combo box
     */
    protected Key allCategoryMoKey;
    protected ManagedObject allCategoryMo;
    /**
     * The id of the "All" item in the category combo box
     */
    protected static final int ALL_CATEGORY_ID = -100000;

    /**
     * Starts null and is changed only by CategorySelectionChange, so the first real selection
     * always counts as a change.
     */
    protected ManagedObject selectedCategoryMo;
    protected final CategorySelectionChange selectionFunctor = new CategorySelectionChange();
    /**
     * The filter that represents how we should filter the templates depending on their category
     */
    protected MoFilter selectedCategoryFilter;

    protected JMoEditorFactory fullAccessFactory;

    protected AuditAction auditActionInPopupMenu;
    protected ChangeActivationGenerationAction activateDesactivateActionInPopup;
    protected RunWithStaticValuesAction runWithStaticValuesActionInPopup;
    protected RunWithNewValuesAction runWithNewValuesActionInPopup;

    /**
     * Named values for the boolean arguments of the action constructors, so the button calls read
     * as activate/deactivate and "don't set name".
     */
    private static final boolean ACTIVATE = true;
    private static final boolean DONT_SET_NAME = false;
    private static final boolean NOT_ACTIVATE = false;

    protected ReportingTreePanel() {
        super();
        // Runs inside the superclass constructor chain, before subclass field initializers, so an
        // override must not rely on subclass fields being set yet.
        createSelectedCategoryFilter();
    }

    public abstract Access getRunAccess(ManagedObject mo);

    protected abstract Access getAccess(ManagedObject mo);

    /**
     * Creates the {@link #selectedCategoryFilter} once for all in order to prevent having
     * to re-create it every time the combo-box selection changes.
     */
    protected abstract void createSelectedCategoryFilter();

    protected abstract List<ManagedObject> getDataFromDatabase();

    protected abstract void createPopupMenu(ManagedObject mo);

    protected abstract JMoTreePanel getTreePanel();

    protected abstract void loadTree();

    protected abstract JMoTreePanel createMoTree();

    public abstract boolean isRunActionEnable(ManagedObject mo);

    protected abstract void filterChanged();

    protected abstract void createCheckFunctor();

    protected abstract void check(ManagedObject mo);

    protected abstract ManagedObject createRootAssociations();

    /**
     * While the checkbox is ticked, every object passes. Otherwise only generations are tested: a
     * generation with IS_ALIVE false is rejected, and templates and categories always pass.
     */
    protected final MoFilter hideDesactivatedGenerations = new MoFilter() {
        @Override
        public boolean accept(ManagedObject mo) {
            if (displayDesactivated.getModel().isSelected()) {
                return true;
            }
            final ObjectType type = mo.getObjectType();
            return !RepGenerationType.INSTANCE.equals(type)
                    || (boolean) mo.get(RepGenerationType.IS_ALIVE);
        }
    };

    private void createActivateButton() {
        final ChangeActivationGenerationAction activateAction = new ChangeActivationGenerationAction(this, selectionHandler,
                ACTIVATE, ATRResource.getString("reporter.generation.activate"), moAccess, DONT_SET_NAME);
        activateBtn = fullAccessFactory.getJMoButton(
                JMoButtonBuilder.init()
                        .withMoAction(activateAction)
                        .withName("activate"));
    }

    private void createDesactiveButton() {
        final ChangeActivationGenerationAction desactivateAction = new ChangeActivationGenerationAction(this, selectionHandler,
                NOT_ACTIVATE, ATRResource.getString("reporter.generation.desactivate"), moAccess, DONT_SET_NAME);
        desactivateBtn = fullAccessFactory.getJMoButton(
                JMoButtonBuilder.init()
                        .withMoAction(desactivateAction)
                        .withName("desactivate"));
    }

    private void createAuditButton() {
        // Hands over the moSet held at this moment; refresh keeps that instance by replacing its
        // contents, whereas loadData assigns a new one.
        final AuditAction auditAction = new AuditAction(selectionHandler, moSet, moAccess, this, DONT_SET_NAME);
        auditGenerationBtn = fullAccessFactory.getJMoButton(
                JMoButtonBuilder.init()
                        .withMoAction(auditAction)
                        .withName("auditBtn"));
    }

    /**
     * Each call replaces displayDesactivated, so the filter consults only the most recently
     * created box. Each click calls filterChanged so the subclass can reapply its filters.
     */
    protected JCheckBox createCheckBox(String label) {
        displayDesactivated = new JCheckBox();
        displayDesactivated.setName("filtering");
        displayDesactivated.setSelected(false);
        displayDesactivated.setText(label);
        // Fixes the width at 200 pixels and keeps the look-and-feel height.
        displayDesactivated.setPreferredSize(new Dimension(200, displayDesactivated.getPreferredSize().height));
        displayDesactivated.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                filterChanged();
            }
        });
        return displayDesactivated;
    }

    /**
     * Refreshes this tree panel. Fetches all the data from the DB again and re-apply previous
     * tree expansion state.
     */
    public void refresh() {
        // Captured before the data is replaced, because hierarchyManager.reset rebuilds the nodes
        // and would otherwise lose which branches were open.
        JMoTreeState currentState = moTree.getCurrentState();
        final List<ManagedObject> dataFromDatabase = getDataFromDatabase();
        moSet.replaceAll(dataFromDatabase);
        // Looked up again so the field refers to the object in the freshly loaded data rather than
        // one from the previous load.
        allCategoryMo = moSet.getMo(allCategoryMoKey);
        createRootAssociations();
        hierarchyManager.reset();
        // Every refresh returns the combo to "All", whatever category was selected before.
        categorySelection.setSelectedItem(allCategoryMo);

        currentState.restore();
        moTree.revalidate();
    }

    /**
     * Icon-only button; the tooltip carries the text. It does the same thing as
     * createRefreshAction, but as a component.
     */
    JButton createRefreshButton() {

        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                refresh();
            }
        };
        final JButton refreshBtn = fullAccessFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("refresh.icon"))
                .withTooltip(ATRResource.getString("batch.BatchPanel.btRefresh"))
                .withActionListener(actionListener));
        refreshBtn.setName("refresh");
        return refreshBtn;
    }

    JButton createCheckRepositoryButton() {
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Opens the repository check results frame built for the current moAccess.
                FrameManager.open(RepositoryCheckResultsFrameType.frameMo(moAccess));
            }
        };
        final JButton checkRepositoryButton = fullAccessFactory.getJButton(
                JButtonBuilder.init()
                        .withLabel("")
                        .withIcon(IconsResource.getImageIcon("preview.icon"))
                        .withTooltip(ATRResource.getString("RepositoryCheck"))
                        .withActionListener(actionListener));
        checkRepositoryButton.setName("checkRepository");
        return checkRepositoryButton;
    }

    /**
     * The same refresh as the button, packaged as an Action so menus or toolbars can reuse its
     * icon and tooltip.
     */
    protected CustomAbstractAction createRefreshAction() {
        final CustomAbstractAction refreshAction = new CustomAbstractAction() {
            public void actionPerformed() {
                refresh();
            }
        };
        refreshAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
        refreshAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("batch.BatchPanel.btRefresh"));
        return refreshAction;
    }

    /**
     * Order matters here. createAuditButton() runs first, so runWithStaticValuesActionInPopup
     * receives the audit button that this call creates.
     */
    protected void createActions() {
        // selectionHandler, moSet, moAccess and fullAccessFactory must already be assigned,
        // because each is passed into the actions and buttons built below.
        createAuditButton();
        auditActionInPopupMenu = new AuditAction(selectionHandler, moSet, moAccess, this, true);
        // The popup variants pass true as the last argument, where the toolbar buttons pass
        // DONT_SET_NAME.
        activateDesactivateActionInPopup = new ChangeActivationGenerationAction(this, selectionHandler, true, "", moAccess, true);
        runWithStaticValuesActionInPopup = new RunWithStaticValuesAction(this, selectionHandler, moAccess, moSet, auditGenerationBtn, true);
        runWithNewValuesActionInPopup = new RunWithNewValuesAction(this, selectionHandler, true, moAccess, moSet);

        createActivateButton();
        createDesactiveButton();
    }

    public MoSet getMoSet() {
        return moSet;
    }

    public JMoTree getJMoTree() {
        return moTree;
    }

    public HierarchyManager getHierarchyManager() {
        return hierarchyManager;
    }

    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    public AbstractJMoPanel getPanel() {
        return this;
    }

    @Override
    protected void loadData() {
        // allCategoryMoKey has to be assigned before this runs, because it picks allCategoryMo out
        // of the new set.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(getDataFromDatabase()).getMoSet();
        allCategoryMo = moSet.getMo(allCategoryMoKey);
    }

    /**
     * Enters the templates specified by their keys in the tree, clearing them from their previous location
     */
    protected void updateTemplates(final Collection<Key> keys) {
        // An empty collection returns early and also skips the filterChanged call at the end.
        if (keys.isEmpty()) {
            return;
        }
        for (final Key key : keys) {
            final ManagedObject templateMo = moSet.getMo(key);
            // The target category is resolved through the template's CATEGORY_ID link within
            // moSet.
            final ManagedObject categoryMo = MoLinkUtils.findTargetMo(templateMo, RepTemplateType.CATEGORY_ID, moSet);
            // Removing the old node first keeps the template from appearing both under its old
            // category and its new one.
            hierarchyManager.deleteChild(templateMo.getKey());
            final HierarchyManager.TreePath child = hierarchyManager.createChild(categoryMo, templateMo);
            final TreePath path = defaultMoTreeModel.getSwingPath(child);
            // A null path means the new node has no Swing path in the model, so expansion and
            // selection are skipped. With several keys, the selection ends on the last one that
            // has a path.
            if (path != null) {
                moTree.expandPath(path.getParentPath());
                moTree.setSelectionPath(path);
            }
        }
        // Filters are reapplied once, after all templates have moved, not once per key.
        filterChanged();
    }

    /**
     * Enters the newly created templates specified by their keys in the tree under their category
     */
    protected void updateCreatedTemplates(final Collection<Key> keys) {
        for (final Key createdTemplateKey : keys) {
            final ManagedObject templateMo = moSet.getMo(createdTemplateKey);
            final ManagedObject templateCategoryMo = MoLinkUtils.findTargetMo(templateMo, RepTemplateType.CATEGORY_ID, moSet);
            // The combo is switched to the template's category before the node is added, so the
            // node can be found under the active filter. With keys in different categories, the
            // combo ends on the last one's category.
            categorySelection.setSelectedItem(templateCategoryMo);
            // No deleteChild here, since newly created templates have no earlier node. Unlike
            // updateTemplates, filterChanged is not called at the end.
            final TreePath path = defaultMoTreeModel.getSwingPath(hierarchyManager.createChild(templateCategoryMo, templateMo));
            if (path != null) {
                moTree.expandPath(path.getParentPath());
                moTree.setSelectionPath(path);
            }
        }
        categorySelection.repaint();
        revalidate();
    }

    /**
     * Listener for category choices: it records the new category and asks the subclass to
     * refilter.
     */
    private class CategorySelectionChange implements SelectionChange {
        @Override
        public void selected(final ManagedObject mo) {
            // nothing to do if we selected the category we already had
            if (Objects.equals(mo, selectedCategoryMo)) {
                return;
            }
            selectedCategoryMo = mo;
            filterChanged();

        }
    }

    protected GenericMoAction getCheckAction(final ManagedObject mo, final String label) {
        createCheckFunctor();
        // The action takes its type from mo and its rights from getAccess(mo). The lambda reads
        // checkFunctor when it runs, not when the action is built.
        return new GenericMoAction(mo.getObjectType(), selectionHandler, label, ATRResource.getString("button.Check"), CHECK_ICON, getAccess(mo), () -> checkFunctor.accept(mo));
    }

}
