/*
 * Manages books in a Swing panel. The left side is a tree of categories, then books, then their
 * documents, then those documents' pages. The right side shows an editor that depends on the
 * selected node. All reporting data is loaded into the shared moSet in one batch of queries, and a
 * hierarchy manager over that set feeds the tree model. Per-type selection listeners rebuild the
 * popup menu and toolbar and swap the right component, while update listeners redraw tree nodes.
 * Creating a book goes through a temporary set and a modal dialog. Adding or deleting documents
 * creates or removes the dependent expert or standard variables. External changes arrive through
 * ChangesListener, and commit runs a status check before applying anything.
 */
package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.attrib.client.panels.reporting.ReportingTreePanel;
import com.brabetor.attrib.client.panels.reporting.action.ModifyTemplateAction;
import com.brabetor.attrib.client.panels.reporting.action.OpenExternalDocumentAction;
import com.brabetor.attrib.client.panels.reporting.action.ReporterOpenTemplateAction;
import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.panels.reporting.generation.GenerationEditionPanel;
import com.brabetor.attrib.client.panels.reporting.generation.StandardVariablePanel;
import com.brabetor.attrib.client.panels.reporting.utils.CategoryJMoTreeRenderer;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.GenericMoAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.TreeDeleteMoFunctor;
import com.brabetor.gui.mo.jtree.actions.TreeSortAscendingMoAction;
import com.brabetor.gui.mo.jtree.actions.TreeSortDescendingMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationFusionVariableType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepBookPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryLgType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.generation.book.TBookPageTypeType;
import com.brabetor.metamodel.reporting.group.ReportingGroupType;
import com.brabetor.metamodel.reporting.input.ArrayColumnsHelper;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.RepStandardInputValuesType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.input.TVariableTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateLgType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeLgType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.CollectionUtils;

/**
 * Interface pour la gestion des generations.
 */
public class RepBookPanel extends ReportingTreePanel {

    /**
     * A placeholder for the right side of the split when nothing editable is selected. It is
     * static, so every instance of the panel shares it. A Swing component has only one parent, so
     * adding it to a split pane moves it there from any other container.
     */
    private static final JPanel EMPTY_PANEL = new JPanel();
    /**
     * This label is read once when the class loads. DocumentPageStringifier returns it for a
     * template page with no page id and for an external page whose interval is "*".
     */
    private static final String ALL_PAGES = ATRResource.getString("ReportGenerator.generation.allPages"); //$NON-NLS-1$

    private JSplitPane mainSplit;
    /**
     * This field is assigned only in createModeChooserPanel, and only when both book rights are
     * held. createBookMo reads it under the same condition, so it is never read while still unset.
     */
    private JRadioButton radioButtonStandard;
    /**
     * Holds the editor of the book shown last. displayBookMo disposes the previous one before
     * replacing it, and commit delegates to it first when it is set.
     */
    private GenerationEditionPanel generationEditionPanel;
    /**
     * Built in init and handed to every template or external document panel. Those panels call it
     * back so the tree reflects created documents and changed pages.
     */
    private DocumentChangesListener applyDocumentFunctor;
    private static final Integer TEMPLATE_DOC_TYPE = TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID;
    private static final Integer EXTERNAL_DOC_TYPE = TBookDocumentTypeType.EXTERNAL_DOCUMENT_TYPE_ID;
    /**
     * A page type id. DocumentPageStringifier compares it with a page's TYPE to spot template
     * pages.
     */
    private static final Integer TEMPLATE = TBookPageTypeType.TEMPLATE_PAGE_TYPE_ID;
    /**
     * Set by createOrUpdateDocumentMo and never cleared. commit only checks whether it or the
     * external panel is non-null before applying changes.
     */
    private RepTemplateDocumentPanel templateDocumentPanel;
    private RepExternalDocumentPanel externalDocumentPanel;
    /**
     * Registered with moAccess at the very end of the constructor and unregistered in dispose. It
     * is final, so registration and removal always use the same instance.
     */
    private final ChangesListener changesListener;
    /**
     * Assigned in getLeftPanel. createPopupMenu clears its toolbar and refills it for each
     * selected object, so toolbar and popup stay in step.
     */
    private JMoTreePanel treePanel;
    /**
     * The two rights are read once at construction. A change of rights while the panel is open
     * does not alter the mode chooser, the dialog title or the kind of input created for new
     * books.
     */
    private final boolean expertRightEnabled;
    private final boolean standardRightEnabled;

    /**
     * Constructeur.
     *
     * @param moAccess the MoAccess
     */
    RepBookPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        changesListener = new ChangesListener();
        // Data must be loaded before the editor factory and the actions are built on the set. The
        // rights are read before the layout uses them, and the listener is registered last.
        loadData();
        // The editor factory binds to moSet, which only exists after loadData. getLeftPanel uses
        // it for the category combo box and its label.
        fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        createActions();
        expertRightEnabled = moAccess.isAccessible(TechUnitRightType.BOOK_EXPERT);
        standardRightEnabled = moAccess.isAccessible(TechUnitRightType.BOOK_STANDARD);
        // The status handler watches five object types in moSet. commit relies on it, so it must
        // exist before any user action can reach commit.
        createStatusHandler();
        // Building the layout also builds the tree, the model and the hierarchy manager, through
        // getLeftPanel, getTreePanel, createMoTree and loadTree. Every later step needs
        // hierarchyManager, moTree and mainSplit.
        createLayout();
        // The selection listeners replace the right component of mainSplit, and the update
        // listeners call hierarchyManager. Both must exist before this call.
        addListeners();
        // applyDocumentFunctor is only read when a document panel is created from a selection or
        // an add action. Creating it after the listeners is enough, because none of those fire
        // during construction.
        init();
        moAccess.registerChangesListener(changesListener);
    }

    protected void createLayout() {
        // The tree goes on the left and the editor on the right. createLayout is the only place
        // mainSplit is created.
        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The tree side gets 20% of any extra width.
        mainSplit.setResizeWeight(0.2);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setContinuousLayout(true);
        // The placeholder is added first. The selection listeners later replace the RIGHT slot
        // with the editor of the selected node.
        mainSplit.add(EMPTY_PANEL, JSplitPane.RIGHT);
        mainSplit.add(getLeftPanel(), JSplitPane.LEFT);
        // The left side starts 350 pixels wide. The one-touch arrows let the user collapse either
        // side.
        mainSplit.setDividerLocation(350);
        setLayout(new BorderLayout());
        add(mainSplit, BorderLayout.CENTER);
    }

    private JPanel getLeftPanel() {
        treePanel = getTreePanel();

        // The combo lists every TBookCategoryType in moSet, including the synthetic all-categories
        // entry appended in getDataFromDatabase. The inherited selectionFunctor reacts when the
        // user picks a category.
        categorySelection =
            fullAccessFactory.getSelectionComboBox(TBookCategoryType.NAME, MoFilter.ALL, false, selectionFunctor);

        JPanel categoryPanel =
            GUIGridPanelBuilder.init().add(fullAccessFactory.getLabel(TBookCategoryType.NAME)).newRow().add(
                categorySelection).newRow().getFilledPanel();
        categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(categoryPanel, BorderLayout.NORTH);
        leftPanel.add(treePanel, BorderLayout.CENTER);
        // Selecting the all-categories entry at start makes the category filter accept every node,
        // so the full tree is visible first.
        categorySelection.setSelectedItem(allCategoryMo);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The minimum height uses the tree panel's current height, which may still be zero before
        // layout.
        leftPanel.setMinimumSize(new Dimension(300, treePanel.getHeight()));
        return leftPanel;
    }

    /**
     * Rebuilds both the hierarchy manager and the tree model from the current moSet. It runs from
     * createMoTree, so each rebuild of the tree starts from fresh associations.
     */
    @Override
    protected void loadTree() {
        hierarchyManager = initHierarchy();
        defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
    }

    @Override
    protected ManagedObject createRootAssociations() {
        // This synthetic root has id 1. It is not a database row and exists only so categories
        // have a common parent in the hierarchy.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1); //$NON-NLS-1$
        // The root is reset first because the associations created below refer to it.
        moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        List<ManagedObject> moToAdd = new ArrayList<ManagedObject>();
        // This includes the all-categories entry appended at load time, which the ID comparison
        // below skips.
        List<ManagedObject> categoryMos = moSet.getAll(TBookCategoryType.INSTANCE);
        // For each category, we add an association with RootMO
        for (ManagedObject categoryMo : categoryMos) {
            // Every real category is hung under the synthetic root. The all-categories entry is
            // excluded.
            if (!categoryMo.get(TBookCategoryType.ID).equals(allCategoryMo.get(TBookCategoryType.ID))) {
                Integer categoryId = categoryMo.get(TBookCategoryType.ID);
                ManagedObject associationMo = HierarchyAssocType.createAssociation(categoryId, rootMo);
                moToAdd.add(associationMo);
            }
        }
        // Resetting the association type replaces any associations left from an earlier load, so a
        // rebuild does not duplicate category nodes.
        moSet.reset(new ObjectType[] {HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    private DefaultHierarchyManager initHierarchy() {
        // Each declare pairs a parent key with the child's link field. Documents hang under books
        // through BOOK_ID, books under categories through CATEGORY_ID, and pages under documents
        // through BOOK_DOCUMENT_ID. Categories hang under the root through association rows.
        HierarchyManagerBuilder builder =
            HierarchyManagerBuilder
                .init(moSet)
                .declare(RepGenerationType.ID, RepBookDocumentType.BOOK_ID)
                .declare(TBookCategoryType.ID, RepGenerationType.CATEGORY_ID)
                .declare(RepBookDocumentType.ID, RepBookPageType.BOOK_DOCUMENT_ID)
                .declareHierarchyAssocType(HierarchyRootType.ID, TBookCategoryType.ID);

        // The root and its associations must be in moSet before getReadWrite builds the hierarchy
        // from them.
        ManagedObject rootMo = createRootAssociations();
        // The root's categories and each category's books use the default sorter. Documents under
        // a book are ordered by the document RANK, and pages under a document by the page RANK.
        // The order swappers exchange those RANK values in moSet when nodes are moved.
        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
        builder
            .registerSorter(HierarchyRootType.INSTANCE, sorter)
            .registerSorter(TBookCategoryType.INSTANCE, sorter)
            .registerSorter(RepGenerationType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(RepBookDocumentType.RANK))
            .registerOrderSwapper(RepGenerationType.INSTANCE, new HierarchyManagerBuilder.SimpleOrderSwapper(RepBookDocumentType.RANK, moSet))
            .registerSorter(RepBookDocumentType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(RepBookPageType.RANK))
            .registerOrderSwapper(RepBookDocumentType.INSTANCE, new HierarchyManagerBuilder.SimpleOrderSwapper(RepBookPageType.RANK, moSet));

        return builder.getReadWrite(rootMo);
    }

    @Override
    protected JMoTreePanel createMoTree() {
        loadTree();
        JMoTreeBuilder treeBuilder =
            JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, false);

        // One renderer instance is shared by books, documents and pages. Categories use their own
        // renderer.
        RepBookJMoTreeRenderer repBookJMoTreeRenderer = new RepBookJMoTreeRenderer(moSet);
        treeBuilder.useObjectTypeRenderer(RepGenerationType.INSTANCE, repBookJMoTreeRenderer);
        treeBuilder.useObjectTypeRenderer(RepBookDocumentType.INSTANCE, repBookJMoTreeRenderer);
        treeBuilder.useObjectTypeRenderer(RepBookPageType.INSTANCE, repBookJMoTreeRenderer);
        treeBuilder.useObjectTypeRenderer(TBookCategoryType.INSTANCE, new CategoryJMoTreeRenderer());
        // Page labels come from DocumentPageStringifier instead of the default stringifier, so
        // template and external pages show page ranges.
        treeBuilder.setSpecificLabelStringifier(RepBookPageType.INSTANCE, new DocumentPageStringifier());
        JMoTreePanel treePanel = treeBuilder.getTreePanel();
        treePanel.setName("treePanel");
        moTree = treePanel.getTree();
        // The synthetic root is hidden, so categories appear as top-level nodes.
        moTree.setRootVisible(false);
        // The whole model is announced as changed once, after renderers and stringifiers are in
        // place, so the first paint uses them.
        defaultMoTreeModel.allTreeChanged();
        return treePanel;
    }

    @Override
    protected JMoTreePanel getTreePanel() {
        // createMoTree must run first because filterChanged below reads moTree and
        // defaultMoTreeModel.
        JMoTreePanel treePanel = createMoTree();
        treePanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RepBookDocumentType.INSTANCE)));
        // The inherited checkbox sits under the tree. It drives the filter that hides deactivated
        // books.
        treePanel.add(createCheckBox(ATRResource.getString("book.filtering")), BorderLayout.SOUTH); //$NON-NLS-1$
        // The initial filter is applied as soon as the tree exists, so deactivated books and
        // unselected categories are filtered from the first display.
        filterChanged();
        return treePanel;
    }

    /**
     * Unregisters the changes listener.
     */
    void dispose() {
        // This must be called when the panel is closed, or the access keeps notifying this panel.
        moAccess.unregisterChangesListener(changesListener);
    }

    @Override
    protected void createCheckFunctor() {
        // Null objects are ignored. Otherwise check commits moSet before running the generation
        // checks.
        checkFunctor = new MoFunctor() {

            @Override
            public void accept(ManagedObject object) {
                ManagedObject mo = object;
                if (mo == null) {
                    return;
                }
                check(mo);
            }
        };
    }

    private GenericMoAction getAddTemplateDocumentAction(final ManagedObject generationMo) {//NOSONAR
        // The action works on the last selected book at run time, not on generationMo.
        // generationMo is used only to compute the action's access.
        GenericMoAction.Functor functor = () -> {
            final ManagedObject bookMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
            if (bookMo == null) {
                return;
            }
            // A null document tells createOrUpdateDocumentMo to open an empty template document
            // panel. The panel reports the new document through applyDocumentFunctor.
            createOrUpdateDocumentMo(bookMo, null, TEMPLATE_DOC_TYPE);
        };
        return new GenericMoAction(
            RepGenerationType.INSTANCE,
            selectionHandler,
            ATRResource.getString("add.template.document"),//NOSONAR
            ADD_TEMPLATE_DOCUMENT_ICON,
            getAccess(generationMo),
            functor);
    }

    private GenericMoAction getAddBookAction(final ManagedObject mo) {//NOSONAR
        GenericMoAction.Functor functor = () -> {
            final ManagedObject rootMo = selectionHandler.getLastSelectedMo(TBookCategoryType.INSTANCE);
            if (rootMo == null) {
                return;
            }
            // createBookMo returns null when the dialog is cancelled or the status check fails.
            // displayBookMo then just clears the right side.
            displayBookMo(createBookMo(rootMo));
        };
        return new GenericMoAction(
            TBookCategoryType.INSTANCE,
            selectionHandler,
            ATRResource.getString("add.book"),//NOSONAR
            ADD_BOOK_ICON,
            getAccess(mo),
            functor);
    }

    private GenericMoAction getAddExternalDocumentAction(final ManagedObject generationMo) {//NOSONAR
        GenericMoAction.Functor functor = () -> {
            final ManagedObject bookMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
            if (bookMo == null) {
                return;
            }
            // Same flow as the template document action, but it opens an external document panel.
            createOrUpdateDocumentMo(bookMo, null, EXTERNAL_DOC_TYPE);
        };
        return new GenericMoAction(
            RepGenerationType.INSTANCE,
            selectionHandler,
            ATRResource.getString("add.template.external.document"),//NOSONAR
            ADD_EXTERNAL_DOCUMENT_ICON,
            getAccess(generationMo),
            functor);
    }

    private MoFunctor getDeleteFunctor() {

        // A fresh tree delete functor is built on each call, so it always uses the current
        // hierarchy manager, model and tree.
        final TreeDeleteMoFunctor treeDeleteMoFunctor =
            new TreeDeleteMoFunctor(moSet, hierarchyManager, defaultMoTreeModel, moTree, this);

        return new MoFunctor() {

            @Override
            public void accept(ManagedObject object) {
                ManagedObject mo = object;
                if (mo == null) {
                    return;
                }
                // A page is deleted from moSet first, together with any linked external page, and
                // then its node is removed from the tree. Categories and books fall through both
                // branches, so this functor changes nothing for them.
                if (RepBookPageType.INSTANCE.equals(mo.getObjectType())) {
                    delete(mo);
                    treeDeleteMoFunctor.accept(mo);
                    return;
                }
                if (RepBookDocumentType.INSTANCE.equals(mo.getObjectType())) {
                    // All pages of the document are looked up by the document's ID before anything
                    // is deleted.
                    MoList pageDocumentMos =
                        moSet.find(RepBookPageType.INSTANCE, RepBookPageType.BOOK_DOCUMENT_ID, mo
                            .get(RepBookDocumentType.ID));
                    // Confirmation is asked only when the document still has pages. The pages are
                    // deleted before the document, then the tree node is removed.
                    if (pageDocumentMos.isNotEmpty()) {
                        int ret =
                            JOptionPane.showConfirmDialog(RepBookPanel.this, ATRResource
                                .getString("objectType.deletionConfirm")//$NON-NLS-1$
                                + " '" + getTemplateDocumentName(mo) + "' ?", ATRResource.getString("Dialog.deletion"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        // Answering No, or closing the dialog, leaves the document and its pages
                        // untouched.
                        if (ret == JOptionPane.YES_OPTION) {
                            // Delete pages
                            for (ManagedObject pageDocumentMo : pageDocumentMos) {
                                delete(pageDocumentMo);
                            }
                            // Delete document
                            delete(mo);
                            treeDeleteMoFunctor.accept(mo);
                        }
                    }
                    else {
                        // Delete document
                        delete(mo);
                        treeDeleteMoFunctor.accept(mo);
                    }
                }
            }
        };
    }

    private JPanel createButtonPanel() {
        // The three buttons come from the superclass. displayBookMo toggles their visibility
        // according to whether the book is active.
        return GUIGridPanelBuilder.initAnchorRight().add(activateBtn).add(desactivateBtn).add(auditGenerationBtn).getPanel();
    }

    @Override
    protected void check(ManagedObject mo) {
        // Checking commits first, and the check runs only when the commit succeeded.
        boolean isOk = commit();
        if (isOk) {
            // The check runs on the object's own type with the flag set to true. Categories, books
            // and documents all go through this same call.
            GenerationPanelUtils.check(mo, moSet, mo.getObjectType(), true, moAccess);
        }
    }

    @Override
    protected void createPopupMenu(ManagedObject mo) {
        if (mo == null) {
            return;
        }
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        // The toolbar is cleared on every selection. Each branch below adds the same actions to
        // both the popup and the toolbar, so the two always match.
        treePanel.clearToolbar();
        // An object's type matches at most one of these four branches. Any other type gets only
        // the refresh and default entries.
        if (TBookCategoryType.INSTANCE.equals(mo.getObjectType())) {
            createCategoryActions(popupMenu, mo);
        }
        if (RepGenerationType.INSTANCE.equals(mo.getObjectType())) {
            createGenerationActions(popupMenu, mo);
        }
        if (RepBookDocumentType.INSTANCE.equals(mo.getObjectType())) {
            createBookDocumentActions(mo, popupMenu);
        }
        if (RepBookPageType.INSTANCE.equals(mo.getObjectType())) {
            createBookPageActions(popupMenu, mo);
        }
        // The refresh action goes on the toolbar only, not in the popup menu.
        CustomAbstractAction refreshAction = createRefreshAction();
        treePanel.addAction(refreshAction, "refreshAction");
        // The default tree entries are appended after the type-specific actions, so they appear at
        // the bottom of the popup.
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);
    }

    private void createBookPageActions(JMoPopupMenu popupMenu, ManagedObject mo) {
        addSortActions(mo, popupMenu);
        // The label embeds the page name in quotes. Example: a page named Cover gives " 'Cover'",
        // which is appended to the Remove text.
        String labelName = " '" + RepBookUtils.getName(moSet, mo) + "'";
        GenericMoAction deleteDocumentAction = getDeleteDocumentAction(mo, labelName);
        popupMenu.addAction(deleteDocumentAction);
        treePanel.addAction(deleteDocumentAction, "deleteDocumentAction");
    }

    private void addSortActions(ManagedObject mo, JMoPopupMenu popupMenu) {
        // Both sort actions are enabled only when the object's access is allowed. For pages and
        // documents that access is derived from the owning book.
        TreeSortAscendingMoAction ascendingMoAction = new TreeSortAscendingMoAction(moTree, getAccess(mo).isAllowed());
        popupMenu.addAction(ascendingMoAction);
        treePanel.addAction(ascendingMoAction, "ascendingMoBtn");
        TreeSortDescendingMoAction descendingMoAction =
            new TreeSortDescendingMoAction(moTree, getAccess(mo).isAllowed());
        popupMenu.addAction(descendingMoAction);
        treePanel.addAction(descendingMoAction, "descendingMoBtn");
        popupMenu.addSeparator();
        treePanel.addSeparator();
    }

    private void createBookDocumentActions(ManagedObject documentMo, JMoPopupMenu popupMenu) {
        String labelName = " '" + RepBookUtils.getName(moSet, documentMo) + "'";
        GenericMoAction deleteDocumentAction = getDeleteDocumentAction(documentMo, labelName);

        addSortActions(documentMo, popupMenu);
        // Template documents get modify, check and reporter actions. Everything else is treated as
        // an external document.
        if (TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID == documentMo.get(RepBookDocumentType.TYPE)) { // Modèle
            // The template is resolved through the document's TEMPLATE_ID link. The modify action
            // is pointed at it before being added.
            ManagedObject templateMo = MoLinkUtils.findTargetMo(documentMo, RepBookDocumentType.TEMPLATE_ID, moSet);
            ModifyTemplateAction openTemplateAction = new ModifyTemplateAction(moAccess);
            openTemplateAction.select(templateMo);
            popupMenu.addAction(openTemplateAction, openTemplateAction.getLabel());
            treePanel.addAction(openTemplateAction, "openTemplateAction");
            popupMenu.addAction(deleteDocumentAction);
            treePanel.addAction(deleteDocumentAction, "deleteDocumentAction");
            popupMenu.addSeparator();
            treePanel.addSeparator();
            GenericMoAction checkAction =
                getCheckAction(documentMo, ATRResource.getString("button.Check") + labelName);
            popupMenu.addAction(checkAction);
            treePanel.addAction(checkAction, "checkAction");
            popupMenu.addSeparator();
            treePanel.addSeparator();
            ReporterOpenTemplateAction reporterOpenTemplateAction = new ReporterOpenTemplateAction(documentMo, moSet);
            // Opening the template in the reporter depends only on the REPORTER right, not on
            // access to the book.
            reporterOpenTemplateAction.setEnabled(moAccess.isAccessible(TechUnitRightType.REPORTER));
            popupMenu.addAction(reporterOpenTemplateAction);
            treePanel.addAction(reporterOpenTemplateAction, "reporterOpenTemplateAction");

        }
        else {
            popupMenu.addAction(deleteDocumentAction);
            treePanel.addAction(deleteDocumentAction, "deleteDocumentAction");
            // The external document action gets this panel as its parent. It is enabled only when
            // the user has access to the owning book.
            OpenExternalDocumentAction openExternalDocumentAction = new OpenExternalDocumentAction(documentMo, moSet, this);
            openExternalDocumentAction.setEnabled(getAccess(documentMo).isAllowed());
            popupMenu.addAction(openExternalDocumentAction);
            treePanel.addAction(openExternalDocumentAction, "openExternalDocumentAction");
        }
    }

    /**
     * Builds a delete action for a page or document. The label is the Remove text followed by the
     * quoted name, and the action's access is that of the object.
     */
    private GenericMoAction getDeleteDocumentAction(ManagedObject mo, String labelName) {
        return new GenericMoAction(
            mo.getObjectType(),
            selectionHandler,
            ATRResource.getString("button.Remove") + labelName,
            ATRResource.getString("button.Remove"),
            DELETE_ICON,
            getAccess(mo),
            () -> getDeleteFunctor().accept(mo));
    }

    private void createGenerationActions(JMoPopupMenu popupMenu, ManagedObject generationMo) {
        // Document, check and run actions are only offered for active books. The
        // activate/deactivate action is always offered.
        boolean isGenerationAlive = generationMo.get(RepGenerationType.IS_ALIVE);
        String labelName = " '" + RepBookUtils.getName(moSet, generationMo) + "'";
        if (isGenerationAlive) {
            GenericMoAction addTemplateDocumentAction = getAddTemplateDocumentAction(generationMo);
            popupMenu.addAction(addTemplateDocumentAction, ATRResource.getString("add.template.document"));//NOSONAR
            treePanel.addAction(addTemplateDocumentAction, "addTemplateDocumentAction");
            GenericMoAction addExternalDocumentAction = getAddExternalDocumentAction(generationMo);
            popupMenu.addAction(addExternalDocumentAction, ATRResource.getString("add.template.external.document"));//NOSONAR
            treePanel.addAction(addExternalDocumentAction, "addExternalDocumentAction");
            treePanel.addSeparator();
            popupMenu.addSeparator();
            GenericMoAction checkAction =
                getCheckAction(generationMo, ATRResource.getString("button.Check") + labelName);//$NON-NLS-1$
            popupMenu.addAction(checkAction);
            treePanel.addAction(checkAction, "checkAction");
            treePanel.addSeparator();
            popupMenu.addSeparator();
            // Running with new values is offered only for books with a standard input. The other
            // run actions are offered for every active book.
            if (GenerationPanelUtils.isStandard(generationMo)) {
                popupMenu.addAction(runWithNewValuesActionInPopup);
                treePanel.addAction(runWithNewValuesActionInPopup, "runWithNewValuesAction");
            }
            popupMenu.addAction(runWithStaticValuesActionInPopup);
            treePanel.addAction(runWithStaticValuesActionInPopup, "runWithStaticValuesAction");
            popupMenu.addAction(auditActionInPopupMenu);
            treePanel.addAction(auditActionInPopupMenu, "auditAction");
        }

        // The activate/deactivate action goes in the popup only, never in the toolbar.
        popupMenu.addAction(activateDesactivateActionInPopup);
    }

    @Override
    public Access getRunAccess(ManagedObject mo) {
        if (mo == null) {
            return Access.NONE;
        }
        // Example: a book whose DATA_INPUT_TYPE_ID equals the SQL query input type id can be
        // launched only with LAUNCH_BOOK_EXPERT. A book with an array input needs
        // LAUNCH_BOOK_STANDARD.
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        // Books with an SQL query input need the expert launch right. All others need the standard
        // launch right.
        if (TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(
            mo.get(RepGenerationType.DATA_INPUT_TYPE_ID))) {
            return accessFactory.accessible(TechUnitRightType.LAUNCH_BOOK_EXPERT);
        }
        return accessFactory.accessible(TechUnitRightType.LAUNCH_BOOK_STANDARD);
    }

    private void createCategoryActions(JMoPopupMenu popupMenu, ManagedObject mo) {
        // The category's display name is used in the check and view labels.
        String bookName = TypeStringifiers.getStringifier(TBookCategoryType.INSTANCE).toString(mo, moSet);
        GenericMoAction addBookAction = getAddBookAction(mo);
        treePanel.addAction(addBookAction, "addBookAction");
        popupMenu.addAction(addBookAction, ATRResource.getString("add.book") + "..."); //$NON-NLS-1$
        // The check action gets an empty label, because the popup entry receives its own label on
        // the next lines.
        GenericMoAction checkAction = getCheckAction(mo, "");
        popupMenu.addAction(checkAction, ATRResource.getString("reporting.CheckAll.books") + " '" + bookName + "'");//$NON-NLS-1$
        treePanel.addAction(checkAction, "checkAction");
        popupMenu.addSeparator();
        // Opens the category's typology frame, keyed by the selected category's ID. The frame is
        // gated by the TYPOLOGIES right.
        ReportingOpenFrameAction openCategoryAction =
            new ReportingOpenFrameAction(TBookCategoryType.INSTANCE,
                TBookCategoryType.ID,
                selectionHandler,
                IconsResource.getImageIcon("DA01"),
                moAccess,
                TechUnitRightType.TYPOLOGIES);
        popupMenu.addAction(openCategoryAction, ATRResource.getString("button.View") + " '" + bookName + "' ...");
        treePanel.addAction(openCategoryAction, "openCategoryAction");
    }

    /**
     * Builds the body of the new-book dialog. The grid has the mode radio buttons in row 0, when
     * both rights are held, and the name label and field in row 1.
     */
    private JPanel createModeChooserPanel(ManagedObject bookMo, MoSet tempMoSet) {
        JPanel modeChooserPanel = new JPanel(new GridBagLayout());
        if (expertRightEnabled && standardRightEnabled) {
            ButtonGroup buttonGroup = new ButtonGroup();
            JRadioButton radioButtonExpert = new JRadioButton(GUIResource.getGuiString("generation.wizard.mode.expert")); //$NON-NLS-1$
            radioButtonStandard = new JRadioButton(GUIResource.getGuiString("generation.wizard.mode.standard")); //$NON-NLS-1$
            radioButtonExpert.setName("generationExpertMode");
            radioButtonStandard.setName("generationStandardMode");
            buttonGroup.add(radioButtonExpert);
            buttonGroup.add(radioButtonStandard);
            // Standard mode is preselected, so pressing OK without touching the buttons creates a
            // standard input.
            radioButtonStandard.setSelected(true);
            modeChooserPanel.add(radioButtonStandard, new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
            modeChooserPanel.add(radioButtonExpert, new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        }
        // A separate selection handler and factory bind the name field to tempMoSet, so typing
        // edits the temporary book and not moSet.
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        JMoEditorFactory factory = new JMoEditorFactory(tempMoSet, localSelectionHandler, descriptionHandler, false);
        JTextField bookName = new JMoTextField(RepGenerationType.NAME, tempMoSet, localSelectionHandler, descriptionHandler);
        bookName.setName("bookName");
        bookName.setPreferredSize(new Dimension(250, 20));
        bookName.setMinimumSize(new Dimension(250, 20));
        // Selecting the temporary book binds the name field to it. It is selected after the field
        // is created, so the field receives the selection.
        localSelectionHandler.select(bookMo);
        modeChooserPanel.add(
            factory.getLabel(RepGenerationType.NAME),
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5),
                0,
                0));
        modeChooserPanel.add(
            bookName,
            new GridBagConstraints(
                1,
                1,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5),
                0,
                0));
        return modeChooserPanel;
    }

    /**
     * Returns the book's single expert input found by GENERATION_ID.
     */
    private ManagedObject getExpertInputMo(ManagedObject bookMo) {
        MoList expertInputMos =
            moSet.find(RepExpertInputType.INSTANCE, RepExpertInputType.GENERATION_ID, bookMo.get(RepGenerationType.ID));
        // If there is no expert input, or more than one, this returns null.
        if (expertInputMos.isEmpty() || expertInputMos.size() > 1) {
            return null;
        }

        // The size check above guarantees exactly one element here.
        return expertInputMos.getFirstOrNull();
    }

    /**
     * Resolves the page's document through BOOK_DOCUMENT_ID and the document's book through
     * BOOK_ID, so a page carries its book's access.
     */
    private Access isDocumentPageEnabled(ManagedObject pageDocumentMo) {
        final ManagedObject documentMo = MoLinkUtils.findTargetMo(pageDocumentMo, RepBookPageType.BOOK_DOCUMENT_ID, moSet);
        final ManagedObject bookMo = MoLinkUtils.findTargetMo(documentMo, RepBookDocumentType.BOOK_ID, moSet);
        return getAccess(bookMo);
    }

    /**
     * Est-ce que l'on peut afficher la branche.
     *
     * @param mo ManagedObject concernée
     * @return le droit d'acces à l'element
     */
    @Override
    protected Access getAccess(ManagedObject mo) {
        if (mo == null) {
            return Access.NONE;
        }
        // A new access factory is built on each call with the current locale. Nothing is cached
        // between calls.
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        // Categories are reachable with either book right. Documents and pages inherit the access
        // of their book, and unknown types get none.
        if (mo.getObjectType().equals(TBookCategoryType.INSTANCE)) {
            return accessFactory.or(
                accessFactory.accessible(TechUnitRightType.BOOK_EXPERT),
                accessFactory.accessible(TechUnitRightType.BOOK_STANDARD));
        }
        if (mo.getObjectType().equals(RepGenerationType.INSTANCE)) {
            return isEnabled(mo);
        }
        if (mo.getObjectType().equals(RepBookDocumentType.INSTANCE)) {
            ManagedObject bookMo = MoLinkUtils.findTargetMo(mo, RepBookDocumentType.BOOK_ID, moSet);
            return isEnabled(bookMo);
        }
        if (mo.getObjectType().equals(RepBookPageType.INSTANCE)) {
            return isDocumentPageEnabled(mo);
        }
        return Access.NONE;
    }

    /**
     * Despite its name, this returns an Access, not a boolean. Callers test it with isAllowed.
     */
    private Access isEnabled(ManagedObject mo) {
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        // Editing follows the same split: a query input needs the expert book right, and anything
        // else needs the standard book right.
        if (TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(
            mo.get(RepGenerationType.DATA_INPUT_TYPE_ID))) {
            return accessFactory.accessible(TechUnitRightType.BOOK_EXPERT);
        }
        return accessFactory.accessible(TechUnitRightType.BOOK_STANDARD);
    }

    private void deleteStandardTemplateVariables(ManagedObject templateDocumentMo, ManagedObject bookMo) {
        // The order matters here. Fusion variables are transferred and the deletable names are
        // computed while the template document still exists. The document itself is deleted last.
        Integer templateIdToDelete = templateDocumentMo.get(RepBookDocumentType.TEMPLATE_ID);
        transferFusionVariableMo(templateIdToDelete, bookMo);
        Map<String, ManagedObject> repTemplateVariableMosToDeleteByName =
            filterRepTemplateVariableMos(templateIdToDelete, bookMo);
        // The standard input is the array input linked to the book. Columns and value rows both
        // hang off it.
        ManagedObject standardInputMo = GenerationPanelUtils.getStandardInputMo(bookMo, moSet);
        deleteStandardInputColumns(standardInputMo, repTemplateVariableMosToDeleteByName, bookMo);
        deleteStandardInputRows(bookMo, templateIdToDelete, standardInputMo);
        moSet.delete(templateDocumentMo.getKey());
    }

    private void deleteStandardInputRows(ManagedObject bookMo, Integer templateIdToDelete, ManagedObject standardInputMo) {
        // Value rows are cleared only when the removed template was the last one in the book.
        if (getRepTemplateIds(bookMo, templateIdToDelete).isEmpty()) {
            MoList repStandardInputValuesMos =
                moSet.find(
                    RepStandardInputValuesType.INSTANCE,
                    RepStandardInputValuesType.ARRAY_INPUT_ID,
                    standardInputMo.get(RepStandardInputType.ID));
            for (ManagedObject repStandardInputValuesMo : repStandardInputValuesMos) {
                moSet.delete(repStandardInputValuesMo.getKey());
            }
        }
    }

    private void deleteStandardInputColumns(
        ManagedObject standardInputMo,
        Map<String, ManagedObject> repTemplateVariableMosToDeleteByName, ManagedObject bookMo) {
        // The columns object is the row that stores one column name per helper slot, reached
        // through ARRAY_INPUT_COLUMNS_ID.
        ManagedObject columnsMo =
            MoLinkUtils.findTargetMo(standardInputMo, RepStandardInputType.ARRAY_INPUT_COLUMNS_ID, moSet);
        int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
        List<StandardVariablePanel.Element> modifiableColumns = new ArrayList<StandardVariablePanel.Element>();
        // Column names are read from fixed helper slots 0 to numberOfColumns-1. Deletions are
        // collected first and applied after the loop, so the slots are not shifted while they are
        // being read.
        for (int i = 0; i < numberOfColumns; i++) {
            String name = columnsMo.get(ArrayColumnsHelper.helpers[i].getColumnNameField());
            // The label is computed from the book even for columns that are kept. Only the names
            // in the deletion map produce Elements.
            String label = StandardVariablePanel.getColumnLabel(name, moSet, bookMo);
            if (repTemplateVariableMosToDeleteByName.containsKey(name)) {
                // Example: with 4 columns named A, B, C, D and deletion names {B, D}, Elements
                // with indexes 1 and 3 are collected.
                modifiableColumns.add(new StandardVariablePanel.Element(label, i));
            }
        }
        for (StandardVariablePanel.Element element : modifiableColumns) {
            StandardVariablePanel.deleteElement(element, standardInputMo, columnsMo, moSet);
        }
    }

    private Map<String, ManagedObject> filterRepTemplateVariableMos(Integer templateIdToDelete, ManagedObject bookMo) {
        // Keyed by name, so two variables of the same template that share a name keep only the
        // last one read.
        final Map<String, ManagedObject> repTemplateVariableMosToDeleteByName =
            new HashMap<String, ManagedObject>();
        MoList repTemplateVariableMos =
            moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, templateIdToDelete);
        for (ManagedObject repTemplateVariableMo : repTemplateVariableMos) {
            String variableName = repTemplateVariableMo.get(RepTemplateVariableType.NAME);
            // A variable is only deleted when no other template in the book uses the same name, so
            // shared columns survive.
            if (!RepBookUtils.isTemplateVariableUsedInBook(bookMo, variableName, templateIdToDelete, moSet)) {
                repTemplateVariableMosToDeleteByName.put(variableName, repTemplateVariableMo);
            }
        }
        return repTemplateVariableMosToDeleteByName;
    }

    private void transferFusionVariableMo(Integer templateIdToDelete, ManagedObject bookMo) {
        // This starts with every fusion variable of the book. The filter below narrows it in place
        // to the ones that belong to the template being removed.
        MoList fusionVariableMos = moSet
            .find(RepGenerationFusionVariableType.INSTANCE, RepGenerationFusionVariableType.GENERATION_ID, bookMo
                .get(RepGenerationType.ID));
        // This keeps only the fusion variables whose template variable belongs to the template
        // being removed.
        CollectionUtils.filter(fusionVariableMos, object -> {
            ManagedObject fusionVariableMo = (ManagedObject)object;
            ManagedObject repTemplateVariableMo =
                MoLinkUtils.findTargetMo(fusionVariableMo, RepGenerationFusionVariableType.TEMPLATE_VARIABLE_ID, moSet);
            return fusionVariableMo != null
                && repTemplateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID).equals(templateIdToDelete);
        });
        // The remaining template ids exclude the one being removed, so a variable name is
        // transferred only to another template.
        List<Integer> repTemplateIdIncludedInBook = getRepTemplateIds(bookMo, templateIdToDelete);
        // If other templates stay in the book, each matching fusion variable is moved to a
        // same-named variable of a remaining template, or deleted when there is none. Otherwise
        // every matching fusion variable is deleted.
        if (!fusionVariableMos.isEmpty() && (!repTemplateIdIncludedInBook.isEmpty())) {
            for (ManagedObject fusionMoToTransfer : fusionVariableMos) {
                ManagedObject repTemplateVariableMo =
                    MoLinkUtils.findTargetMo(fusionMoToTransfer, RepGenerationFusionVariableType.TEMPLATE_VARIABLE_ID, moSet);
                String variableName = repTemplateVariableMo.get(RepTemplateVariableType.NAME);
                // The raw List from getAll holds template variables of the remaining templates
                // with the same name.
                List usedRepTemplateVariableMos =
                    moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter() {

                        @Override
                        public boolean accept(ManagedObject repTemplateVariableMo) {
                            return repTemplateVariableMo != null
                                && repTemplateIdIncludedInBook.contains(repTemplateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID))
                                && repTemplateVariableMo.get(RepTemplateVariableType.NAME)
                                    .equals(variableName);
                        }
                    });

                // When several remaining templates share the name, the first one returned wins.
                // Example: a fusion variable pointing at CLIENT of template 7, removed while
                // template 9 with a CLIENT variable of id 42 stays, is updated to point at 42.
                if (!usedRepTemplateVariableMos.isEmpty()) {
                    ManagedObject repTemplateVariableMoForTransfer =
                        (ManagedObject)usedRepTemplateVariableMos.get(0);
                    Integer newRepTemplateVariableId = repTemplateVariableMoForTransfer.get(RepTemplateVariableType.ID);
                    Key fusionKey = fusionMoToTransfer.getKey();
                    moSet.update(fusionKey, RepGenerationFusionVariableType.TEMPLATE_VARIABLE_ID, newRepTemplateVariableId);
                }
                else {
                    moSet.delete(fusionMoToTransfer.getKey());
                }
            }
        }
        else {
            for (ManagedObject deletedMo : fusionVariableMos) {
                moSet.delete(deletedMo.getKey());
            }
        }
    }

    private List<Integer> getRepTemplateIds(ManagedObject bookMo, Integer templateIdToExclude) {
        // The returned list holds the template ids of the book's documents, and it is changed in
        // place below.
        List<Integer> repTemplateIdIncludedInBook = RepBookUtils.getRepTemplateIdIncluded(bookMo, moSet);
        // This removes by value, not by index, because the argument is an Integer. The list
        // returned by the helper is modified in place.
        repTemplateIdIncludedInBook.remove(templateIdToExclude);
        return repTemplateIdIncludedInBook;
    }

    private void deleteExternalDocument(ManagedObject extenalBookDocumentMo) {
        ManagedObject externalDocumentMo =
            MoLinkUtils.findTargetMo(extenalBookDocumentMo, RepBookDocumentType.EXTERNAL_DOCUMENT_ID, moSet);
        // The external document is deleted before the book document that links to it. Only these
        // two rows are deleted here, and pages are handled separately by the caller.
        moSet.delete(externalDocumentMo.getKey());
        moSet.delete(extenalBookDocumentMo.getKey());

    }

    /**
     * Pages remove their linked external page first. Documents remove their variables or their
     * external document before the document row itself is deleted.
     */
    private void delete(ManagedObject mo) {
        if (RepBookPageType.INSTANCE.equals(mo.getObjectType())) {
            // An external page owns a separate external page row, which is deleted with it. A
            // template page has no such row.
            if (TBookPageTypeType.EXTERNAL_DOCUMENT_PAGE_TYPE_ID == mo.get(RepBookPageType.TYPE)) {
                ManagedObject externalPageMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, moSet);
                moSet.delete(externalPageMo.getKey());
            }
            moSet.delete(mo.getKey());
        }
        if (RepBookDocumentType.INSTANCE.equals(mo.getObjectType())) {
            // The book is resolved before any deletion, because the standard and expert paths both
            // need it and the links are gone afterwards.
            ManagedObject bookMo = MoLinkUtils.findTargetMo(mo, RepBookDocumentType.BOOK_ID, moSet);
            if (TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID == mo
                .get(RepBookDocumentType.TYPE)) {
                // The book's input kind, standard array or expert query, decides which set of
                // variables is cleaned up.
                if (GenerationPanelUtils.isStandard(bookMo)) {
                    deleteStandardTemplateVariables(mo, bookMo);
                }
                else {
                    deleteExpertTemplateVariables(mo, bookMo);
                }
            }
            else {
                deleteExternalDocument(mo);
            }
        }
    }

    private void deleteExpertTemplateVariables(final ManagedObject templateDocumentMo, final ManagedObject bookMo) {
        Integer templateId = templateDocumentMo.get(RepBookDocumentType.TEMPLATE_ID);
        // Every variable below is removed from this one input, found through the book.
        ManagedObject expertInputMo = getExpertInputMo(bookMo);
        MoList repTemplateVariableMos =
            moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, templateId);
        for (ManagedObject repVariableTemplateMo : repTemplateVariableMos) {
            String name = repVariableTemplateMo.get(RepTemplateVariableType.NAME);
            // Expert variables that are shared by name with another template in the book are kept.
            if (!RepBookUtils.isTemplateVariableUsedInBook(bookMo, name, templateId, moSet)) {
                deleteRepExpertVariableMo(expertInputMo, name, bookMo);
            }
        }
    }

    private void deleteRepExpertVariableMo(
        final ManagedObject expertInputMo,
        final String name,
        ManagedObject bookMo) {
        // Only the first expert variable that matches this input and name is removed.
        List repExpertVariableMos = moSet.getAll(RepExpertVariableType.INSTANCE, new MoFilter() {

            @Override
            public boolean accept(ManagedObject expertVariableMo) {
                return expertVariableMo != null
                    && expertVariableMo.get(RepExpertVariableType.EXPERT_INPUT_ID).equals(
                        expertInputMo.get(RepExpertInputType.ID))
                    && expertVariableMo.get(RepExpertVariableType.VARIABLE_NAME).equals(name);
            }
        });
        if (repExpertVariableMos.isEmpty()) {
            return;
        }
        ManagedObject repExpertVariableMo = (ManagedObject)repExpertVariableMos.get(0);
        // The name is reread from the matched expert variable. It equals the name argument by
        // construction of the filter.
        String variableName = repExpertVariableMo.get(RepExpertVariableType.VARIABLE_NAME);
        // The template variable is looked up by name among the templates of the book. The first
        // match decides which fusion variables are deleted.
        final List<Integer> repTemplateIds = RepBookUtils.getRepTemplateIdIncluded(bookMo, moSet);
        List<ManagedObject> repTemplateVariableMos =
            moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter() {

                @Override
                public boolean accept(ManagedObject templateVariableMo) {
                    return templateVariableMo != null
                        && repTemplateIds.contains(templateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID))
                        && variableName.equals(templateVariableMo.get(RepTemplateVariableType.NAME));
                }
            });
        ManagedObject repTemplateVariableMo = repTemplateVariableMos.isEmpty() ? null : repTemplateVariableMos.get(0);
        // The fusion variables go first, then the expert variable itself, so no fusion row is left
        // pointing at a removed name.
        deleteRepGenerationFusionVariables(repTemplateVariableMo, bookMo);
        moSet.delete(repExpertVariableMo.getKey());
    }

    /**
     * Deletes every fusion variable of the book whose TEMPLATE_VARIABLE_ID equals the given
     * template variable's ID.
     */
    private void deleteRepGenerationFusionVariables(final ManagedObject repTemplateVariableMo, final ManagedObject bookMo) {
        List<ManagedObject> fusionVariableMos =
            moSet.getAll(RepGenerationFusionVariableType.INSTANCE, new MoFilter() {

                @Override
                public boolean accept(ManagedObject fusionVariableMo) {
                    return fusionVariableMo != null
                        && fusionVariableMo.get(RepGenerationFusionVariableType.GENERATION_ID)
                            .equals(bookMo.get(RepGenerationType.ID))
                        && fusionVariableMo.get(RepGenerationFusionVariableType.TEMPLATE_VARIABLE_ID)
                            .equals(repTemplateVariableMo.get(RepTemplateVariableType.ID));
                }
            });
        // Each match is deleted by key from moSet. Nothing is applied to the database until
        // commit.
        for (ManagedObject fusionVariableMo : fusionVariableMos) {
            moSet.delete(fusionVariableMo.getKey());
        }
    }

    /**
     * Used in the deletion confirmation. The name comes from the template for template documents
     * and from the external document otherwise.
     */
    private String getTemplateDocumentName(ManagedObject mo) {
        String bookDocumentName;
        if (TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID == mo.get(RepBookDocumentType.TYPE)) {
            ManagedObject templetMo = MoLinkUtils.findTargetMo(mo, RepBookDocumentType.TEMPLATE_ID, moSet);
            bookDocumentName = templetMo.get(RepTemplateType.NAME);
        }
        else {
            ManagedObject externalDocumentMo = MoLinkUtils.findTargetMo(mo, RepBookDocumentType.EXTERNAL_DOCUMENT_ID, moSet);
            bookDocumentName = externalDocumentMo.get(RepExternalDocumentType.NAME);
        }
        return bookDocumentName;
    }

    @Override
    protected List<ManagedObject> getDataFromDatabase() {
        // The value 1 for the generation type restricts every dependent query to book generations.
        // The same value is set on new books in createBookMo.
        Constraint bookGenerationTypeConstraint = Constraints.equal(RepGenerationType.TYPE, 1);
        // All queries run as one batch and their results end up in a single list. loadData in the
        // superclass presumably fills moSet from it, since the constructor uses moSet right after.
        List<ManagedObject> allMos =
            moAccess
                .runQueries(new MoQuery[] {
                    moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
                    moAccess.startQuery(TFormatTypeType.INSTANCE).selectAll(),
                    moAccess.startQuery(TTemplateTypeType.INSTANCE).selectAll(),
                    moAccess.startQuery(TTemplateTypeLgType.INSTANCE).selectAll(),
                    moAccess.startQuery(TTemplateCategoryType.INSTANCE).selectAll(),
                    moAccess.startQuery(TTemplateCategoryLgType.INSTANCE).selectAll(),
                    moAccess.startQuery(TFieldTypeType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
                    moAccess.startQuery(
                        RepGenerationOutputLinkType.INSTANCE,
                        Constraints.and(
                            bookGenerationTypeConstraint,
                            Constraints.equal(
                                RepGenerationOutputLinkType.GENERATION_ID,
                                RepGenerationType.ID))).selectAll(),
                    moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
                    moAccess.startQuery(
                        RepGenerationFusionVariableType.INSTANCE,
                        Constraints.and(
                            bookGenerationTypeConstraint,
                            Constraints.equal(
                                RepGenerationFusionVariableType.GENERATION_ID,
                                RepGenerationType.ID))).selectAll(),
                    moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
                    moAccess.startQuery(
                        RepTemplatePageType.INSTANCE,
                        Constraints.and(
                            Constraints.equal(RepGenerationType.TEMPLATE_ID, RepTemplatePageType.TEMPLATE_ID),
                            bookGenerationTypeConstraint)).selectAll(),
                    moAccess.startQuery(
                        RepExpertInputType.INSTANCE,
                        Constraints.and(
                            bookGenerationTypeConstraint,
                            Constraints.equal(RepExpertInputType.GENERATION_ID, RepGenerationType.ID))).selectAll(),
                    moAccess.startQuery(
                        RepExpertVariableType.INSTANCE,
                        Constraints.and(new Constraint[] {Constraints
                            .equal(RepExpertInputType.ID, RepExpertVariableType.EXPERT_INPUT_ID), bookGenerationTypeConstraint, Constraints
                            .equal(RepExpertInputType.GENERATION_ID, RepGenerationType.ID)})).selectAll(),
                    moAccess.startQuery(
                        RepStandardInputType.INSTANCE,
                        Constraints.and(
                            bookGenerationTypeConstraint,
                            Constraints.equal(RepStandardInputType.GENERATION_ID, RepGenerationType.ID))).selectAll(),
                    moAccess.startQuery(
                        RepStandardInputColumnsType.INSTANCE,
                        Constraints.and(new Constraint[] {Constraints.equal(
                            RepStandardInputType.ARRAY_INPUT_COLUMNS_ID,
                            RepStandardInputColumnsType.ID), bookGenerationTypeConstraint, Constraints.equal(
                            RepStandardInputType.GENERATION_ID,
                            RepGenerationType.ID)})).selectAll(),
                    moAccess.startQuery(
                        RepStandardInputValuesType.INSTANCE,
                        Constraints.and(new Constraint[] {Constraints.equal(RepStandardInputType.ID, RepStandardInputValuesType.ARRAY_INPUT_ID), bookGenerationTypeConstraint, Constraints
                            .equal(RepStandardInputType.GENERATION_ID, RepGenerationType.ID)})).selectAll(),
                    moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
                    moAccess.startQuery(
                        RepGenerationType.INSTANCE,
                        Constraints.equal(RepGenerationType.TYPE, 1)).selectAll(),
                    moAccess.startQuery(RepBookDocumentType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepBookPageType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepTemplatePageType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepExternalDocumentType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepExternalDocumentPageType.INSTANCE).selectAll(),
                    moAccess.startQuery(TBookDocumentTypeType.INSTANCE).selectAll(),
                    moAccess.startQuery(TBookPageTypeType.INSTANCE).selectAll(),
                    moAccess.startQuery(TBookCategoryType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
                    moAccess.startQuery(
                        RepFormatType.INSTANCE,
                        Constraints.notEqual(RepFormatType.ID, -4)).selectAll(),
                    moAccess.startQuery(RepDeliveryFileSystemType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepDeliveryBPortalType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepDeliveryPrinterType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepDeliveryMailType.INSTANCE).selectAll(),
                    moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepAuditType.INSTANCE).select(RepAuditType.GENERATION_ID),
                    moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
                    moAccess.startQuery(ReportingGroupType.INSTANCE).selectAll() });
        // This pseudo category is never read from the database. It is appended so that the
        // category combo box can offer "all categories".
        allMos.add(createAllBookCategoryMo());

        return allMos;
    }

    /**
     * The -100000 id is kept distinct from real category ids. createRootAssociations and the
     * category filter compare against this entry to treat it as all categories.
     */
    private ManagedObject createAllBookCategoryMo() {
        ManagedObject mo =
            ManagedObjectBuilder.init(TBookCategoryType.INSTANCE)
                .set(TBookCategoryType.ID, -100000)
                .set(TBookCategoryType.NAME, ATRResource.getString("ReportGenerator.allCategories")).getMo(); //$NON-NLS-1$
        // The key is kept in the inherited field so the panel can find this pseudo entry again
        // after loading.
        allCategoryMoKey = mo.getKey();
        return mo;
    }

    private void createStatusHandler() {
        // Only books, book documents, book pages, external documents and their pages are checked.
        // A status message on any of them blocks commit.
        statusHandler =
            new MoSetStatusHandler(
                moSet,
                new ObjectType[] {
                    RepGenerationType.INSTANCE,
                    RepBookDocumentType.INSTANCE,
                    RepBookPageType.INSTANCE,
                    RepExternalDocumentType.INSTANCE,
                    RepExternalDocumentPageType.INSTANCE },
                descriptionHandler);
    }

    private void addListeners() {
        // Selecting a category shows the placeholder on the right and rebuilds the menu for the
        // category.
        selectionHandler.addListener(TBookCategoryType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                if (mo == null) {
                    return;
                }
                createPopupMenu(mo);
                ((Container)mainSplit.getRightComponent()).removeAll();
                mainSplit.add(EMPTY_PANEL, JSplitPane.RIGHT);
                mainSplit.repaint();
            }
        });
        selectionHandler.addListener(RepGenerationType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject generationMo) {
                // A null book selection only empties the right component and does not rebuild the
                // menu.
                if (generationMo == null) {
                    ((Container)mainSplit.getRightComponent()).removeAll();
                    mainSplit.repaint();
                    return;
                }
                createPopupMenu(generationMo);
                // A selected book is shown in a new edition panel with the activate, deactivate
                // and audit buttons.
                displayBookMo(generationMo);
            }
        });
        selectionHandler.addListener(RepBookDocumentType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject bookDocumentMo) {
                if (bookDocumentMo == null) {
                    ((Container)mainSplit.getRightComponent()).removeAll();
                    mainSplit.repaint();
                    return;
                }
                createPopupMenu(bookDocumentMo);
                // The document panel needs the owning book for its access check and for its
                // callbacks.
                final ManagedObject bookMo = MoLinkUtils.findTargetMo(bookDocumentMo, RepBookDocumentType.BOOK_ID, moSet);
                // Passing the existing document and its TYPE opens the matching panel in edit mode
                // instead of creation mode.
                createOrUpdateDocumentMo(bookMo, bookDocumentMo, bookDocumentMo.get(RepBookDocumentType.TYPE));
            }
        });
        selectionHandler.addListener(RepBookPageType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject pageDocumentMo) {
                if (pageDocumentMo == null) {
                    ((Container)mainSplit.getRightComponent()).removeAll();
                    mainSplit.repaint();
                    return;
                }
                // Pages have no editor, so the right side is only emptied after the menu is
                // rebuilt.
                createPopupMenu(pageDocumentMo);
                ((Container)mainSplit.getRightComponent()).removeAll();
                mainSplit.repaint();
            }
        });
        // The plain tree listener redraws a changed object's node without its children, which
        // covers books, documents, pages and external pages.
        moSet.addUpdateChangeListener(RepGenerationType.INSTANCE, new UpdateTreeListener());
        moSet.addUpdateChangeListener(RepBookDocumentType.INSTANCE, new UpdateTreeListener());
        // When an external document changes, every book document that links to it is redrawn.
        moSet.addUpdateChangeListener(RepExternalDocumentType.INSTANCE, new MoUpdateListener() {

            @Override
            public void moUpdated(ManagedObject mo, Field field, Object value) {
                // Book documents reference the external document by EXTERNAL_DOCUMENT_ID. Each
                // referencing document node is redrawn because its label may depend on the
                // external document.
                MoList bookDocMos =
                    moSet.find(
                        RepBookDocumentType.INSTANCE,
                        RepBookDocumentType.EXTERNAL_DOCUMENT_ID,
                        mo.get(RepExternalDocumentType.ID));
                for (ManagedObject bookDocMo : bookDocMos) {
                    hierarchyManager.nodeChanged(bookDocMo.getKey(), false);
                }
            }
        });
        moSet.addUpdateChangeListener(RepBookPageType.INSTANCE, new UpdateTreeListener());
        moSet.addUpdateChangeListener(RepExternalDocumentPageType.INSTANCE, new UpdateTreeListener());
    }

    /**
     * This creates the callback that the document panels use to reflect created, deleted or
     * updated documents and pages in the tree.
     */
    private void init() {
        applyDocumentFunctor = new DocumentChangesListener() {

            @Override
            public void newTemplateDocumentCreated(Key key) {
                // The key comes from the document panel, which has already created the book
                // document in moSet, so getMo finds it.
                ManagedObject bookDocumentMo = moSet.getMo(key);
                ManagedObject bookMo = MoLinkUtils.findTargetMo(bookDocumentMo, RepBookDocumentType.BOOK_ID, moSet);
                // The node is added before selecting it so that the selection listener can find
                // it. Variables are created afterwards.
                createChild(bookMo, bookDocumentMo);
                selectionHandler.select(bookDocumentMo);
                // The variables are created from the document's TEMPLATE_ID, in standard or expert
                // form depending on the book's input.
                createTemplateVariables(bookDocumentMo, bookMo);
            }

            @Override
            public void newExternalDocumentCreated(Key key) {
                // External documents need no variables. Only the tree node and the selection are
                // updated.
                ManagedObject bookDocumentMo = moSet.getMo(key);
                ManagedObject bookMo = MoLinkUtils.findTargetMo(bookDocumentMo, RepBookDocumentType.BOOK_ID, moSet);
                createChild(bookMo, bookDocumentMo);
                selectionHandler.select(bookDocumentMo);
            }

            @Override
            public void pagesCreated(Key documentKey, Key[] pageKeys) {
                ManagedObject templateBookDocumentMo = moSet.getMo(documentKey);
                // Page keys are resolved in order, so the new nodes are added in the order the
                // panel reports them.
                ManagedObject[] pages = new ManagedObject[pageKeys.length];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = moSet.getMo(pageKeys[i]);
                }
                // The array form of createChild neither expands nor selects, so the new pages are
                // added without moving the selection.
                createChild(templateBookDocumentMo, pages);
            }

            @Override
            public void pagesDeleted(Key documentKey, Key[] pageKeys) {
                ManagedObject templateBookDocumentMo = moSet.getMo(documentKey);
                // deleteChild removes each page node and reselects the document's node.
                deleteChild(templateBookDocumentMo, pageKeys);
            }

            @Override
            public void pagesUpdated(Key documentKey, Key[] pageKeys) {
                // Every updated page is refreshed.
                for (Key pageKey : pageKeys) {
                    // Passing true with nodeChanged here, unlike the plain tree listener, which
                    // passes false.
                    hierarchyManager.nodeChanged(pageKey, true);
                }
                revalidate();
            }

        };
    }

    private ManagedObject createBookMo(final ManagedObject categoryMo) {
        // The id comes from moAccess before the dialog opens. The same key is used in the
        // temporary set and in moSet after the copy.
        Integer bookId = moAccess.getNextId(RepGenerationType.INSTANCE, 1);
        Field result = RepGenerationType.INSTANCE.getSingleKey();
        Key key = KeyBuilder.init(RepGenerationType.INSTANCE).set(result, bookId).getKey();
        // The new book is edited in a separate temporary set, so an abandoned dialog leaves no
        // trace in the main set.
        MoSet tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        // The key is built from the type's single key field, so the temporary book has only that
        // key set until the updates below.
        ManagedObject tempBookMo = tempMoSet.create(key);
        Integer categoryId = categoryMo.get(TBookCategoryType.ID);
        tempMoSet.update(key, RepGenerationType.CATEGORY_ID, categoryId);
        // TYPE 1 matches the book filter in getDataFromDatabase, so the new book is found again on
        // the next load.
        tempMoSet.update(key, RepGenerationType.TYPE, 1);
        tempMoSet.update(key, RepGenerationType.IS_ALIVE, Boolean.TRUE);
        tempMoSet.update(key, RepGenerationType.HAS_TO_BE_VALIDATED, Boolean.FALSE);
        tempMoSet.update(key, RepGenerationType.NAMING_CONVENTION, ""); //$NON-NLS-1$
        // This handler checks only the temporary book, so the shared statusHandler's messages do
        // not block creating a book.
        MoSetStatusHandler localStatusHandler =
            new MoSetStatusHandler(tempMoSet, new ObjectType[] {RepGenerationType.INSTANCE}, descriptionHandler);
        final JOptionPane opt =
            new JOptionPane(createModeChooserPanel(tempBookMo, tempMoSet), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        String title = ""; //$NON-NLS-1$
        // The title falls back to an empty string when neither right is held. If only one right is
        // held, that right's specific title is used.
        if (expertRightEnabled && standardRightEnabled) {
            title = ATRResource.getString("add.book");//NOSONAR
        }
        else {
            if (expertRightEnabled) {
                title = ATRResource.getString("add.expert.book");//NOSONAR
            }
            if (standardRightEnabled) {
                title = ATRResource.getString("add.standard.book");//NOSONAR
            }
        }
        // JOptionPane.createDialog returns a modal dialog, so setVisible blocks until the user
        // closes it.
        JDialog dialog = opt.createDialog(this, title);
        dialog.setResizable(false);
        dialog.setVisible(true);
        // The book is copied into the main set only after OK and a clean status check. Cancel or
        // errors return null and leave the main set unchanged.
        if (Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            boolean isOk = checkStatus(localStatusHandler);
            if (isOk) {
                // The book must exist in moSet before the input is created, because both create
                // methods update DATA_INPUT_TYPE_ID on this key in moSet.
                ManagedObject bookMo = copyFromTempMoSet(tempBookMo);
                // The input kind follows the radio button only when both rights are present.
                // Otherwise the single granted right decides, and standard is the fallback.
                if (expertRightEnabled && standardRightEnabled) {
                    if (radioButtonStandard.isSelected()) {
                        createStandardInputMo(key);
                    }
                    else {
                        createExpertInputMo(key);
                    }
                }
                else {
                    if (expertRightEnabled) {
                        createExpertInputMo(key);
                    }
                    else {
                        createStandardInputMo(key);
                    }
                }
                // The node is added under the category only after all data rows exist. The book is
                // then selected so its editor opens.
                createChild(categoryMo, bookMo);
                selectionHandler.select(bookMo);
                return bookMo;
            }
        }
        return null;
    }

    /**
     * Key fields are left out because create already set them from the same key.
     */
    private ManagedObject copyFromTempMoSet(ManagedObject bookMo) {
        // Creating in moSet with the temporary book's key gives the new object the same id.
        ManagedObject newMo = moSet.create(bookMo.getKey());
        List<Field> fields = bookMo.getObjectType().getFieldsWithoutKeyFields();
        for (Field field : fields) {
            // Each non-key field is copied one update at a time. The temporary set is then
            // dropped, since nothing else refers to it.
            moSet.update(bookMo.getKey(), field, bookMo.get(field));
        }
        return newMo;
    }

    private void createTemplateVariables(final ManagedObject templateBookDocumentMo, final ManagedObject bookMo) {
        Integer templateId = templateBookDocumentMo.get(RepBookDocumentType.TEMPLATE_ID);
        // The book's input kind decides whether the template's variables become array columns or
        // expert variables.
        if (GenerationPanelUtils.isStandard(bookMo)) {
            createStandardVariables(bookMo, templateId);
        }
        else {
            createExpertVariables(bookMo, templateId);
        }

    }

    private void createStandardVariables(ManagedObject bookMo, Integer templateId) {
        ManagedObject standardInputMo = GenerationPanelUtils.getStandardInputMo(bookMo, moSet);
        ManagedObject standardInputColumnsMo =
            MoLinkUtils.findTargetMo(standardInputMo, RepStandardInputType.ARRAY_INPUT_COLUMNS_ID, moSet);
        MoList repTemplateVariableMos =
            moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, templateId);
        MoList result = new MoList();
        for (ManagedObject repTemplateVariableMo : repTemplateVariableMos) {
            String name = repTemplateVariableMo.get(RepTemplateVariableType.NAME);
            // Names already used in the book by another template are skipped, so a shared name
            // keeps a single column.
            if (!RepBookUtils.alreadyTemplateVariableExists(bookMo, name, moSet, templateId)) {
                result.add(repTemplateVariableMo);
            }
        }
        // Names are sorted so that new columns are appended in a stable alphabetical order.
        result.sort(new MoFieldComparator(RepTemplateVariableType.NAME));
        // The current column count is the first free helper slot.
        int nbColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
        int j = 0;
        // This count covers every template included in the book, the new one among them, because
        // its document is already in moSet.
        Integer nbTotalColums = getNumberOfVariables(bookMo);
        // Each column slot from the current count up to the book's distinct variable count is
        // filled from the sorted new names. Example: 3 columns, 5 distinct names gives i = 3, 4
        // taking result[0], result[1]. The loop assumes result holds at least that many names, and
        // that the helpers array is long enough for the total.
        for (int i = nbColumns; i < nbTotalColums; i++) {
            ManagedObject repTemplateVariableMo = result.get(j++);
            String variableName = repTemplateVariableMo.get(RepTemplateVariableType.NAME);
            ArrayColumnsHelper helper = ArrayColumnsHelper.helpers[i];
            moSet.update(standardInputColumnsMo.getKey(), helper.getColumnNameField(), variableName);
        }
        // The column count is stored only after the names are written, so it always equals the
        // number of distinct variable names across the book's templates.
        moSet.update(standardInputMo.getKey(), RepStandardInputType.NUMBER_OF_COLUMNS, nbTotalColums);
    }

    /**
     * Counts distinct variable names over all templates included in the book.
     * createStandardVariables uses it as the new column count.
     */
    private Integer getNumberOfVariables(ManagedObject bookMo) {
        final List repTemplateIds = RepBookUtils.getRepTemplateIdIncluded(bookMo, moSet);
        List<ManagedObject> repTemplateVariableMos =
            moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter() {

                @Override
                public boolean accept(ManagedObject repTemplateVariableMo) {
                    // templateIds is a raw List, so contains compares the boxed TEMPLATE_ID by
                    // equals.
                    return repTemplateVariableMo != null
                        && repTemplateIds.contains(repTemplateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID));
                }
            });
        Map<String, ManagedObject> repTemplateVariableMosByName = new HashMap<String, ManagedObject>();
        for (ManagedObject repTemplateVariableMo : repTemplateVariableMos) {
            repTemplateVariableMosByName
                .put(repTemplateVariableMo.get(RepTemplateVariableType.NAME), repTemplateVariableMo);
        }
        // Duplicate names across templates count once, because the map is keyed by variable name.
        // Two templates that share a name give one column.
        return repTemplateVariableMosByName.keySet().size();
    }

    private void createExpertVariables(ManagedObject bookMo, Integer templateId) {
        // Every new expert variable is attached to the book's single expert input.
        ManagedObject expertInputMo = getExpertInputMo(bookMo);
        MoList repTemplateVariableMos =
            moSet.find(RepTemplateVariableType.INSTANCE, RepTemplateVariableType.TEMPLATE_ID, templateId);
        // Sorting by name gives new expert variables ids in alphabetical order.
        repTemplateVariableMos.sort(Comparator.comparing((ManagedObject mo) -> {return mo.get(RepTemplateVariableType.NAME);}));
        for (ManagedObject repVariableTemplateMo : repTemplateVariableMos) {
            String name = repVariableTemplateMo.get(RepTemplateVariableType.NAME);
            // Names that already exist in the book are skipped, so shared variables are never
            // duplicated. New expert variables are created as static ones.
            if (!RepBookUtils.alreadyTemplateVariableExists(bookMo, name, moSet, templateId)) {
                // Each variable gets its own id from moAccess, requested one at a time in the
                // sorted order.
                ManagedObject repExpertVariableMo =
                    moSet
                        .create(KeyBuilder.createSingle(
                            RepExpertVariableType.INSTANCE,
                            moAccess.getNextId(RepExpertVariableType.INSTANCE, 1)));
                moSet.update(
                    repExpertVariableMo.getKey(),
                    RepExpertVariableType.EXPERT_INPUT_ID,
                    expertInputMo.get(RepExpertInputType.ID));
                moSet.update(
                    repExpertVariableMo.getKey(),
                    RepExpertVariableType.VARIABLE_NAME,
                    repVariableTemplateMo.get(RepTemplateVariableType.NAME));
                moSet.update(
                    repExpertVariableMo.getKey(),
                    RepExpertVariableType.VARIABLE_TYPE_ID,
                    TVariableTypeType.MO_STATIC.get(TVariableTypeType.ID));
            }
        }
    }

    /**
     * The panel becomes read-only when the user lacks access to the owning book. Type values other
     * than the two document types leave the right side empty.
     */
    private void createOrUpdateDocumentMo(final ManagedObject bookMo, final ManagedObject documentMo, final Integer bookType) {//NOSONAR
        ((Container)mainSplit.getRightComponent()).removeAll();
        // Access is checked on the book, not the document, so every document of a book shares the
        // book's read-only state.
        final boolean isReadOnly = !getAccess(bookMo).isAllowed();
        if (TEMPLATE_DOC_TYPE.equals(bookType)) {
            // A null documentMo opens the panel to create a new document. Otherwise it edits the
            // given one.
            templateDocumentPanel =
                new RepTemplateDocumentPanel(moAccess, moSet, bookMo, documentMo, applyDocumentFunctor, isReadOnly);
            mainSplit.add(templateDocumentPanel, JSplitPane.RIGHT);
        }
        else {
            if (EXTERNAL_DOC_TYPE.equals(bookType)) {
                externalDocumentPanel =
                    new RepExternalDocumentPanel(moAccess, moSet, bookMo, documentMo, applyDocumentFunctor, isReadOnly);
                mainSplit.add(externalDocumentPanel, JSplitPane.RIGHT);
            }
        }
        mainSplit.repaint();
    }

    private void createStandardInputMo(Key key) {
        // The book is marked as an array input. This makes GenerationPanelUtils.isStandard and the
        // access rules treat it as standard.
        moSet.update(key, RepGenerationType.DATA_INPUT_TYPE_ID, TDataInputTypeType.MO_ARRAY_TYPE.get(TDataInputTypeType.ID));
        ManagedObject standardInputMo =
            moSet.create(KeyBuilder.createSingle(
                RepStandardInputType.INSTANCE,
                moAccess.getNextId(RepStandardInputType.INSTANCE, 1)));

        // The input points back to the book through GENERATION_ID, which is how
        // GenerationPanelUtils.getStandardInputMo and the loading queries find it.
        moSet.update(
            standardInputMo.getKey(),
            RepStandardInputType.GENERATION_ID,
            key.getValue(RepGenerationType.ID));
        ManagedObject standardInputColumnsMo =
            moSet.create(KeyBuilder.createSingle(
                RepStandardInputColumnsType.INSTANCE,
                moAccess.getNextId(RepStandardInputColumnsType.INSTANCE, 1)));

        // The input points to its columns row, and deleteStandardInputColumns and
        // createStandardVariables follow that link.
        moSet.update(
            standardInputMo.getKey(),
            RepStandardInputType.ARRAY_INPUT_COLUMNS_ID,
            standardInputColumnsMo.get(RepStandardInputColumnsType.ID));
        // A new standard input starts with zero columns. Variables are added later as template
        // documents arrive.
        moSet.update(standardInputMo.getKey(), RepStandardInputType.NUMBER_OF_COLUMNS, 0);
    }

    private void createExpertInputMo(Key key) {
        // The book is marked as an SQL query input. Launching and editing it then need the expert
        // rights.
        moSet.update(key, RepGenerationType.DATA_INPUT_TYPE_ID, TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID));
        ManagedObject queryInputMo =
            moSet.create(KeyBuilder.createSingle(
                RepExpertInputType.INSTANCE,
                moAccess.getNextId(RepExpertInputType.INSTANCE, 1)));

        // This is the link that getExpertInputMo looks up. A second expert input for the same book
        // would make that lookup return null.
        moSet.update(
            queryInputMo.getKey(),
            RepExpertInputType.GENERATION_ID,
            key.getValue(RepGenerationType.ID));
    }

    @Override
    public boolean isModified() {
        // An empty type array is passed, so the check is not limited to a list of types given
        // here.
        return (moSet.containsChanges(new ObjectType[0]));
    }

    @Override
    public boolean commit() {
        // Nothing is applied while status messages exist. Edits in the generation panel take
        // priority over edits in the document panels.
        boolean isOk = checkStatus(statusHandler);
        if (!isOk) {
            return false;
        }
        // When a book editor is present, its own commit applies the changes and this method
        // returns true without reading its result.
        if (generationEditionPanel != null) {
            generationEditionPanel.commit();
        }
        else {
            if (templateDocumentPanel != null || externalDocumentPanel != null) {
                // The document panels edit moSet directly, so their changes are applied as a whole
                // with the default audit comment.
                return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
            }
        }
        return true;
    }

    private boolean checkStatus(MoSetStatusHandler statusHandler) {
        // refresh recomputes the messages from the current state of the handler's set before they
        // are tested.
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            // Messages are shown in a dialog parented to this panel. The caller then gets false
            // and applies nothing.
            JMoStatusTableDialog.init(
                moSet,
                statusHandler.getReportMessages(),
                descriptionHandler,
                RepBookPanel.this).get().showDialog();
            return false;
        }
        return true;
    }

    private void displayBookMo(ManagedObject generationMo) {
        if (generationMo == null) {
            ((Container)mainSplit.getRightComponent()).removeAll();
            mainSplit.repaint();
            return;
        }
        ((Container)mainSplit.getRightComponent()).removeAll();
        // The previous edition panel is disposed before it is replaced, so it does not keep
        // listening.
        if (generationEditionPanel != null) {
            generationEditionPanel.dispose();
        }
        // Each book editor gets its own selection handler, so selections inside the editor do not
        // reach this panel's tree listeners. It is read-only when the book's access is not
        // allowed.
        generationEditionPanel =
            new GenerationEditionPanel(
                moAccess,
                generationMo,
                new MoSelectionHandler(),
                moSet,
                !getAccess(generationMo).isAllowed());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(generationEditionPanel, BorderLayout.CENTER);
        // The button panel is rebuilt for each book, but the three buttons themselves are shared
        // fields whose visibility is reset below.
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        // Audit and deactivate buttons show only for an active book. Activate shows only for an
        // inactive one.
        if (generationMo.get(RepGenerationType.IS_ALIVE)) {
            auditGenerationBtn.setVisible(true);
            desactivateBtn.setVisible(true);
            activateBtn.setVisible(false);
        }
        else {
            auditGenerationBtn.setVisible(false);
            desactivateBtn.setVisible(false);
            activateBtn.setVisible(true);
        }
        mainSplit.add(panel, JSplitPane.RIGHT);
        mainSplit.repaint();
    }

    @Override
    protected void filterChanged() {
        // The expansion state is captured before the filter is set and restored afterwards, so
        // changing the filter keeps the user's tree layout.
        JMoTreeState state = moTree.getCurrentState();
        // Both filters must accept a node for it to show. The first hides deactivated books when
        // the checkbox asks for it, and the second keeps the selected category.
        defaultMoTreeModel.setFilter(new AndFilter(new MoFilter[] {hideDesactivatedGenerations, selectedCategoryFilter}));
        state.restore();
    }

    @Override
    protected void createSelectedCategoryFilter() {
        selectedCategoryFilter = new MoFilter() {

            @Override
            public boolean accept(ManagedObject mo) {
                // When the all-categories entry or nothing is selected, every node passes.
                // Otherwise only the matching category node is kept, and its children are not
                // filtered here.
                if (allCategoryMo.equals(selectedCategoryMo) || selectedCategoryMo == null) {
                    return true;
                }
                ObjectType type = mo.getObjectType();
                if (TBookCategoryType.INSTANCE.equals(type)) {
                    Integer bookCategoryId = mo.get(TBookCategoryType.ID);
                    // Example: with category 5 selected, category 3 is rejected and category 5 is
                    // kept. Books, documents and pages are always accepted by this filter.
                    return selectedCategoryMo.get(TBookCategoryType.ID).equals(bookCategoryId);
                }
                return true;
            }
        };
    }

    private void createChild(ManagedObject fatherMo, ManagedObject childMo) {
        // After the child is added, its parent is expanded and the child selected.
        TreePath lastChildPath = createChild(fatherMo, new ManagedObject[] {childMo});
        if (lastChildPath != null) {
            moTree.expandPath(lastChildPath.getParentPath());
            moTree.setSelectionPath(lastChildPath);
        }
        // revalidate asks Swing to lay the panel out again after the tree changed.
        revalidate();
    }

    /**
     * This returns the path of the last child added, or null if the array is empty.
     */
    private TreePath createChild(ManagedObject fatherMo, ManagedObject[] childMo) {
        TreePath path = null;
        for (ManagedObject child : childMo) {
            // Each child is added through the hierarchy manager, and the manager's node is
            // converted to a Swing path. Only the last path is kept.
            path = defaultMoTreeModel.getSwingPath(hierarchyManager.createChild(fatherMo, child));
        }
        return path;
    }

    private void deleteChild(ManagedObject fatherMo, Key[] childMo) {

        // The father's path is taken before the children are removed, so it can be reselected.
        TreePath path = defaultMoTreeModel.getSwingPath(hierarchyManager.findPath(fatherMo.getKey()));

        for (Key aChildMo : childMo) {
            // Children are removed by key, so a page object no longer in moSet can still lose its
            // node.
            hierarchyManager.deleteChild(aChildMo);
        }

        if (path != null) {
            moTree.expandPath(path.getParentPath());
            moTree.setSelectionPath(path);
        }
        revalidate();
    }

    /**
     * Selects in the tree the node that matches an object from elsewhere in the application. Types
     * not listed below are ignored.
     */
    public void selectEntity(ObjectType objectType, Integer id) {
        if (RepExternalDocumentType.INSTANCE.equals(objectType)) {
            // External documents and templates are not tree nodes, so the book documents that
            // reference them are selected instead.
            selectDocument(objectType, id, TBookDocumentTypeType.EXTERNAL_DOCUMENT_TYPE_ID, RepBookDocumentType.EXTERNAL_DOCUMENT_ID);
        }
        else if (RepTemplateType.INSTANCE.equals(objectType)) {
            selectDocument(objectType, id, TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID, RepBookDocumentType.TEMPLATE_ID);
        }
        else if (RepGenerationType.INSTANCE.equals(objectType)) {
            // An unknown book id is ignored silently.
            try {
                // getMo is expected to throw for a missing key, which is why the call is wrapped.
                ManagedObject bookMo = moSet.getMo(KeyBuilder.createSingle(objectType, id));
                selectMoInTree(bookMo);
            }
            catch (Exception e) {
                // Do nothing
            }
        }
        else if (RepTemplatePageType.INSTANCE.equals(objectType)
            || RepExternalDocumentPageType.INSTANCE.equals(objectType)) {
            // The id is used as a book document key for both page types.
            selectMoInTree(moSet.getMo(KeyBuilder.createSingle(RepBookDocumentType.INSTANCE, id)));
        }
    }

    private void selectMoInTree(ManagedObject bookDocMo) {
        // The key is turned into a hierarchy path and then into a Swing path. A null path means
        // the node is not in the tree, for example when it is filtered out.
        TreePath path =
            defaultMoTreeModel.getSwingPath(hierarchyManager.findPath(bookDocMo.getKey()));
        if (path != null) {
            moTree.expandPath(path.getParentPath());
            moTree.setSelectionPath(path);
        }
    }

    private void selectDocument(ObjectType objectType, Integer id, final int type, final LinkField docField) {//NOSONAR
        try {
            // The id is read back through the requested type's single key, so the same filter
            // works for templates and external documents.
            final ManagedObject externalDocMo = moSet.getMo(KeyBuilder.createSingle(objectType, id));
            List<ManagedObject> bookDocMos =
                moSet.getAll(RepBookDocumentType.INSTANCE, new MoFilter() {

                    @Override
                    public boolean accept(ManagedObject bookDocMo) {
                        // The target id is read through the key field of the requested object type.
                        return type == bookDocMo.get(RepBookDocumentType.TYPE).intValue()
                            && bookDocMo.get(docField).equals(
                                externalDocMo.getKey().getValue(objectType.getSingleKey()));
                    }
                });
            // setSelectionPath replaces the selection each time, so when several documents
            // reference the target, the last one stays selected.
            for (ManagedObject bookDocMo : bookDocMos) {
                selectMoInTree(bookDocMo);
            }
        }
        catch (Exception e) {
            // Cannot display
        }
    }

    @Override
    public boolean isRunActionEnable(ManagedObject generationMo) {
        // IS_ALIVE is unboxed here, so this expects the field to be set on any book passed in.
        return generationMo != null && generationMo.get(RepGenerationType.IS_ALIVE);
    }

    private class UpdateTreeListener implements MoUpdateListener {

        /**
         * @see com.brabetor.core.mo.listeners.MoUpdateListener#moUpdated(com.brabetor.core.mo.ManagedObject,
         *      com.brabetor.core.metamodel.Field, java.lang.Object)
         */
        @Override
        public void moUpdated(ManagedObject mo, Field field, Object value) {
            // Only the node itself is redrawn, which covers label changes such as a renamed book.
            hierarchyManager.nodeChanged(mo.getKey(), false);
        }
    }

    private class DocumentPageStringifier implements MoStringifier {

        private final MoStringifier stringifier;

        private DocumentPageStringifier() {
            // The default stringifier for pages is fetched once and used for every page that
            // neither special case below handles.
            this.stringifier = descriptionHandler.getStringifier(RepBookPageType.INSTANCE);
        }

        @Override
        public String toString(ManagedObject bookPageMo, ReadOnlyMoSet moSet) {
            Integer type = bookPageMo.get(RepBookPageType.TYPE);
            Integer templateId = bookPageMo.get(RepBookPageType.TEMPLATE_PAGE_ID);
            // A template page with no template page id stands for the whole template.
            if (TEMPLATE.equals(type) && (templateId == null)) {
                return ALL_PAGES;
            }
            // A missing external page shows as an empty label instead of failing.
            if (TBookPageTypeType.EXTERNAL_DOCUMENT_PAGE_TYPE_ID == type.intValue()) {
                ManagedObject externalPageMo = MoLinkUtils.findTargetMo(bookPageMo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, moSet);
                if (externalPageMo == null) {
                    return "";
                }
                String pageInterval = externalPageMo.get(RepExternalDocumentPageType.PAGE_INTERVAL);
                // An interval of "*" means every page of the external document.
                if ("*".equals(pageInterval)) {
                    return ALL_PAGES;
                }
                // Any interval other than "*" is shown as stored, for example "2-5".
                return pageInterval;
            }
            return stringifier.toString(bookPageMo, moSet);
        }

    }

    /**
     * The listener is also its own filter. shouldPropagate decides which changes reach
     * changesOccured.
     */
    private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

        // ATTENTION!
        // en ajoutant un type d'objet qui peut jouer un rôle dans la comparaison à la liste suivante,
        // on lance un refresh, donc il est nécessaire de tester la liste systématiquement

        private final Set<ObjectType> requestedObjectTypes = new HashSet<ObjectType>();

        private ChangesListener() {
            requestedObjectTypes.add(TBookCategoryType.INSTANCE);
            requestedObjectTypes.add(TBookCategoryLgType.INSTANCE);
            requestedObjectTypes.add(TFieldTypeType.INSTANCE);
            requestedObjectTypes.add(TechUserType.INSTANCE);

            requestedObjectTypes.add(RepGenerationOutputLinkType.INSTANCE);
            requestedObjectTypes.add(RepFormatType.INSTANCE);

            requestedObjectTypes.add(RepTemplateType.INSTANCE);
            requestedObjectTypes.add(RepTemplateLgType.INSTANCE);

            requestedObjectTypes.add(RepGenerationType.INSTANCE);
            requestedObjectTypes.add(RepTemplateVariableType.INSTANCE);
            requestedObjectTypes.add(RepTemplatePageType.INSTANCE);

            requestedObjectTypes.add(RepDeliveryFileSystemType.INSTANCE);
            requestedObjectTypes.add(RepDeliveryBPortalType.INSTANCE);
            requestedObjectTypes.add(RepDeliveryPrinterType.INSTANCE);
            requestedObjectTypes.add(RepDeliveryMailType.INSTANCE);

            requestedObjectTypes.add(RepExpertInputType.INSTANCE);
            requestedObjectTypes.add(RepExpertVariableType.INSTANCE);
            requestedObjectTypes.add(RepStandardInputType.INSTANCE);
            requestedObjectTypes.add(RepStandardInputColumnsType.INSTANCE);
            requestedObjectTypes.add(RepStandardInputValuesType.INSTANCE);
            requestedObjectTypes.add(RepQueryType.INSTANCE);

            requestedObjectTypes.add(RepGenerationFusionVariableType.INSTANCE);
        }

        /**
         * The set is rebased before anything is refreshed, so later reads see the incoming
         * changes. Only category changes trigger a full refresh.
         */
        public void changesOccured(Changes changes) {
            // The set is rebased before templates are refreshed, so the inherited template updates
            // read the incoming values.
            moSet.rebase(changes);
            // Updated and newly created templates are handled by inherited methods with their
            // keys. No full refresh is needed for them.
            updateTemplates(changes.getUpdateKeys(RepTemplateType.INSTANCE));
            updateCreatedTemplates(changes.getCreationKeys(RepTemplateType.INSTANCE));
            Collection<Key> updateKeys = changes.getUpdateKeys(TBookCategoryType.INSTANCE);
            // Updates and creations of categories and their translations are merged into one
            // collection. A single non-empty result triggers refresh.
            updateKeys.addAll(changes.getUpdateKeys(TBookCategoryLgType.INSTANCE));
            updateKeys.addAll(changes.getCreationKeys(TBookCategoryType.INSTANCE));
            updateKeys.addAll(changes.getCreationKeys(TBookCategoryLgType.INSTANCE));
            if (!updateKeys.isEmpty()) {
                refresh();
            }
        }

        public MoChangesListener.ChangesFilter getFilter() {
            // Returning this makes shouldPropagate the filter for this listener's own changes.
            return this;
        }

        /**
         * Changes to objects not loaded here are ignored. Template pages with id -1 are never
         * propagated.
         */
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {

            // An object that was never loaded into moSet is dropped before its type is checked.
            if (moSet.findMo(key) == null) {
                return false;
            }

            ObjectType objectType = key.getObjectType();

            if (objectType.equals(RepTemplatePageType.INSTANCE)) {
                Integer templateId = key.getValue(RepTemplatePageType.ID);
                // The key's ID is compared with the boxed -1, so a template page with any other id
                // goes on to the type check.
                if (templateId.equals(-1)) {
                    return false;
                }
            }
            // Only types in the requested set propagate. Adding a type here makes its changes
            // reach changesOccured, which rebases and may refresh.
            return requestedObjectTypes.contains(objectType);
        }
    }
}
