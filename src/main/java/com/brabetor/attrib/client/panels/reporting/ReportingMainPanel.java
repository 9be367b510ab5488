/*
 * Loads the reporting objects into the shared moSet once at construction and builds a hierarchy
 * over them: root, then category, then template, then generation. That hierarchy is shown in a
 * tree filtered by a category combo box. Listeners on selectionHandler switch the right-hand card
 * and rebuild the toolbar and popup menu for each selected type. Server changes arrive through
 * ChangesListener, are rebased into moSet and then pushed into the tree nodes. Inner actions
 * create templates through a modal wizard, delete templates after a link check and a confirmation,
 * open report frames and show the report engine version. Calls must happen in the constructor's
 * order, and dispose must be called when the panel closes.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.attrib.client.panels.reporting.action.AddGenerationAction;
import com.brabetor.attrib.client.panels.reporting.action.ModifyGenerationAction;
import com.brabetor.attrib.client.panels.reporting.action.ModifyTemplateAction;
import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.panels.reporting.template.DocumentProviderImpl;
import com.brabetor.attrib.client.panels.reporting.template.wizard.TemplateWizardDialog;
import com.brabetor.attrib.client.panels.reporting.utils.CategoryJMoTreeRenderer;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationJMoTreeRenderer;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.panels.reporting.utils.ReportingPanelUtils;
import com.brabetor.attrib.client.panels.reporting.utils.TemplateJMoTreeRenderer;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReporterPanelFrameType;
import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.icon.OverlayIcon;
import com.brabetor.gui.mo.GenericMoAction;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.reporting.ws.ReportingService;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.generation.RepGenerationFusionVariableType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.group.ReportingGroupType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.RepStandardInputValuesType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateFormatAssocType;
import com.brabetor.metamodel.reporting.template.RepTemplateLgType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TDateFormatType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeLgType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

/**
 * Main reporting screen: a category/template/generation tree on the left and a card panel on the
 * right that switches between template details, generation details and an empty card as the
 * selection changes.
 */
public class ReportingMainPanel extends ReportingTreePanel {

    /**
     * Card names for the contextual panel's CardLayout; each name used in show must match the one
     * given when the card was added.
     */
    private static final String TEMPLATE = "TEMPLATE";
    private static final String GENERATION = "GENERATION";
    private static final String EMPTY = "EMPTY";

    /**
     * Lists output links for one generation only; MatchingGenerationFilter reads the current
     * selection each time it is asked, so the table must be refreshed after every generation
     * selection.
     */
    private JMoTable generationInstancesTable;
    /**
     * Assigned in createButtonPanel; the generation selection listener shows it only for live
     * generations.
     */
    private JMoFrameButton modifyGenerationBtn;

    /**
     * Stays null until getGenerationDetailPanel creates it, so the generation listener and the run
     * actions depend on the layout having been built.
     */
    private JCheckBox forceProcessChk = null;
    /**
     * Created before loadData so that it already exists when registered at the end of the
     * constructor; dispose removes the same instance.
     */
    private final ChangesListener listener;
    /**
     * Holds the toolbar that createPopupMenu and createDefaultActions clear and refill, so it must
     * be set by buildLeftPanel before any selection listener fires.
     */
    private JMoTreePanel treePanel;

    /**
     * Displays the decoded preview image of the selected template and is emptied on every template
     * selection.
     */
    private Preview imagePreview;

    /**
     * The order matters: data must be loaded before the editor factory wraps moSet, and actions
     * must exist before the layout adds their buttons. The changes listener is registered only
     * after the tree exists, because its callbacks touch the tree model.
     */
    ReportingMainPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.listener = new ChangesListener();
        loadData();
        // The cascade is attached before any action exists, so every template deletion made
        // through this panel also removes the template's dependent rows from moSet.
        registerDeletionTriggers();
        fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        createActions();
        createLayout();
        moAccess.registerChangesListener(listener);
        // Clears the preview first so a template with no preview never keeps the previous
        // template's image. The stored content is Base64 text, decoded to bytes before display.
        selectionHandler.addListener(RepTemplateType.INSTANCE, (MoSingleSelectionListener) mo -> {
            imagePreview.clear();
            if (mo != null) {
                String content = mo.get(RepTemplateType.PREVIEW_CONTENT);
                if (StringUtils.isNotEmpty(content)) {
                    byte[] bytes = Base64.decode(content);
                    imagePreview.previewIcon(bytes);
                }
            }
        });

    }

    /**
     * Deleting a template from moSet also deletes its variables, pages and format associations, so
     * none of them is left pointing at a template that no longer exists.
     */
    private void registerDeletionTriggers() {
        // Each deleteAllMos call removes every object of one type whose TEMPLATE_ID equals the
        // deleted template's ID. For example, deleting template 5 removes its variables, pages and
        // format associations that carry TEMPLATE_ID 5.
        moSet.addDeletionChangeListener(RepTemplateType.INSTANCE, new MoDeletionTrigger() {
            @Override
            public void moDeleted(Key templateKey) {
                // The template ID is read from the key, which is all the trigger receives.
                MoSetUtils.deleteAllMos(
                        RepTemplateVariableType.INSTANCE,
                        RepTemplateVariableType.TEMPLATE_ID,
                        templateKey.getValue(RepTemplateType.ID),
                        moSet);
                MoSetUtils.deleteAllMos(
                        RepTemplatePageType.INSTANCE,
                        RepTemplatePageType.TEMPLATE_ID,
                        templateKey.getValue(RepTemplateType.ID),
                        moSet);
                MoSetUtils.deleteAllMos(
                        RepTemplateFormatAssocType.INSTANCE,
                        RepTemplateFormatAssocType.TEMPLATE_ID,
                        templateKey.getValue(RepTemplateType.ID),
                        moSet);
            }
        });
    }

    /**
     * The left pane takes 40% of extra width on resize and starts 320 pixels wide.
     */
    protected void createLayout() {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.setResizeWeight(0.4);
        split.setDividerLocation(320);
        // One-touch arrows let the user collapse either side completely with a single click.
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        // The constraints "right" and "left" decide the side, not the add order, so the right
        // panel may be built first. That ordering matters because buildLeftPanel calls
        // filterChanged on a tree state that needs the right-side selection listeners in place.
        split.add(buildRightPanel(), "right");
        split.add(buildLeftPanel(), "left");
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    /**
     * The toolbar actions need treePanel, so it is built first. filterChanged applies the initial
     * filter before "all categories" is selected as the starting category.
     */
    private Component buildLeftPanel() {
        treePanel = getTreePanel();
        createDefaultActions();
        // The combo gets the category objects through MoFilter.ALL, so no category is filtered
        // out. selectionFunctor is an inherited field and is passed so the combo can report each
        // choice.
        categorySelection = fullAccessFactory
                .getSelectionComboBox(TTemplateCategoryType.NAME, MoFilter.ALL, false, selectionFunctor);

        JPanel categoryPanel = GUIGridPanelBuilder.init()
                .add(fullAccessFactory.getLabel(TTemplateCategoryType.NAME))
                .newRow()
                .add(categorySelection)
                .newRow()
                .getFilledPanel();
        // A 5-pixel gap below the combo separates it from the tree.
        categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(categoryPanel, BorderLayout.NORTH);
        leftPanel.add(treePanel, BorderLayout.CENTER);
        // createCheckBox is inherited; its checkbox sits below the tree.
        leftPanel.add(createCheckBox(ATRResource.getString("ReportGenerator.filtering")), BorderLayout.SOUTH);
        // Applies the combined deactivated-generation and category filter to the new tree model.
        filterChanged();
        leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // allCategoryMo is the object that createSelectedCategoryFilter treats as no restriction,
        // so the tree starts with every category visible.
        categorySelection.setSelectedItem(allCategoryMo);
        return leftPanel;
    }

    @Override
    protected void createPopupMenu(ManagedObject mo) {
        // With no object there is nothing to build, and the toolbar and popup keep their previous
        // contents.
        if (mo == null) {
            return;
        }
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        // The toolbar is emptied here because each create*Actions method below appends its own
        // buttons from scratch.
        treePanel.clearToolbar();

        // The three type checks are independent, but an object has one type, so at most one branch
        // runs. Any other type gets only the help button and the default tree items.
        if (mo.getObjectType().equals(TTemplateCategoryType.INSTANCE)) {
            createCategoryActions(popupMenu, mo);
        }
        if (mo.getObjectType().equals(RepTemplateType.INSTANCE)) {
            createTemplateActions(popupMenu, mo);
        }

        if (mo.getObjectType().equals(RepGenerationType.INSTANCE)) {
            createGenerationActions(popupMenu, mo);
        }
        // The help button is added for every type, after the type-specific actions, so it always
        // ends the toolbar.
        addReportEngineInfoButton();
        // Default tree entries are appended after the type-specific ones, and the finished menu
        // then replaces the tree's current popup.
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);

    }

    /**
     * Index -1 appends the separator and help button at the end of the toolbar.
     */
    private void addReportEngineInfoButton() {
        treePanel.addSeparator(-1);
        treePanel.addAction(new ReportEngineInfoMoAction(this), "helpButton", -1);
    }

    /**
     * Toolbar shown when nothing relevant is selected. The add-template action is created with
     * isPopup false, so it takes its category from the combo box.
     */
    private void createDefaultActions() {
        // Clearing first prevents buttons left over from the last selection from staying next to
        // the defaults.
        treePanel.clearToolbar();
        treePanel.addButton(createRefreshButton());
        treePanel.addButton(createCheckRepositoryButton());
        treePanel.addSeparator();
        // AddGenerationAction receives this panel as well as the access and selection objects.
        treePanel.addAction(new AddGenerationAction(moAccess, selectionHandler, this), "addGenerationAction");
        treePanel.addAction(new AddTemplateAction(false), "addTemplateAction");
        treePanel.addSeparator();
        addReportEngineInfoButton();
    }

    /**
     * The add-template action is created with isPopup true here, so it takes its category from the
     * selected tree node, which is this category.
     */
    private void createCategoryActions(JMoPopupMenu popupMenu, ManagedObject categoryMo) {
        // The category's display text is computed once and reused in the popup labels below.
        String categoryName = TypeStringifiers.getStringifier(TTemplateCategoryType.INSTANCE).toString(categoryMo, moSet);
        treePanel.addButton(createRefreshButton());
        treePanel.addButton(createCheckRepositoryButton());
        treePanel.addSeparator();
        // One instance serves both the popup and the toolbar, so enabling or disabling it affects
        // both places.
        AddTemplateAction addTemplateAction = new AddTemplateAction(true);
        popupMenu.addAction(addTemplateAction,
                ATRResource.getStringWithEllipse("reporter.template.create"));
        treePanel.addAction(addTemplateAction, "addTemplateAction");
        popupMenu.addSeparator();
        treePanel.addSeparator();
        // getCheckAction is inherited; the check covers this category, and the label names it.
        GenericMoAction checkAction = getCheckAction(categoryMo, "");
        popupMenu.addAction(checkAction,
                ATRResource.getString("reporting.CheckAll.generations") + " '" + categoryName + "'");
        treePanel.addAction(checkAction, "checkAction");
        popupMenu.addSeparator();
        treePanel.addSeparator();
        // Unlike the template and generation actions, opening a category is built with the
        // TYPOLOGIES unit right and keyed by the category's ID field.
        ReportingOpenFrameAction openCategoryAction = new ReportingOpenFrameAction(
                TTemplateCategoryType.INSTANCE,
                TTemplateCategoryType.ID,
                selectionHandler,
                IconsResource.getImageIcon("DA01"),
                moAccess,
                TechUnitRightType.TYPOLOGIES);
        popupMenu.addAction(openCategoryAction, ATRResource.getString("button.View") + " '" + categoryName + "' ...");
        treePanel.addAction(openCategoryAction, "openCategoryAction");
    }

    @Override
    protected JMoTreePanel getTreePanel() {
        JMoTreePanel localTreePanel = createMoTree();
        // Must follow createMoTree, which is where moTree is assigned. Hiding the root makes the
        // categories appear as top-level nodes.
        moTree.setRootVisible(false);
        return localTreePanel;
    }

    @Override
    protected JMoTreePanel createMoTree() {
        // loadTree must run first because the builder below needs defaultMoTreeModel, which
        // loadTree creates.
        loadTree();
        // Generations, templates and categories each get a dedicated renderer; other types fall
        // back to the builder's default rendering.
        JMoTreePanel localTreePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, false)
                .useObjectTypeRenderer(RepGenerationType.INSTANCE, new GenerationJMoTreeRenderer(moSet))
                .useObjectTypeRenderer(RepTemplateType.INSTANCE, new TemplateJMoTreeRenderer(moSet))
                .useObjectTypeRenderer(TTemplateCategoryType.INSTANCE, new CategoryJMoTreeRenderer())
                .getTreePanel();
        // moTree is shared with the inherited code and with every method here that expands or
        // selects paths.
        this.moTree = localTreePanel.getTree();
        // Signals a full model change, so the new tree shows the whole hierarchy at once.
        defaultMoTreeModel.allTreeChanged();
        return localTreePanel;
    }

    @Override
    protected void loadTree() {
        // Each call builds a fresh hierarchy and model from the current moSet rather than updating
        // the existing ones.
        hierarchyManager = initHierarchy();
        defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
    }

    private Component buildRightPanel() {
        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(getContextualPanel(), BorderLayout.CENTER);
        return rightPanel;
    }

    /**
     * For each newly created generation, the category combo is switched to that generation's
     * category and the new node is selected and expanded. createChild adds the generation under
     * its template in the hierarchy. With several keys, the last one's category and node win.
     */
    private void updateCreatedGenerations(Collection<Key> keys) {
        for (Key createdGenerationKey : keys) {
            // The generation's category is reached in two hops: generation to template through
            // TEMPLATE_ID, then template to category through CATEGORY_ID.
            ManagedObject generationMo = moSet.getMo(createdGenerationKey);
            ManagedObject templateMo = MoLinkUtils.findTargetMo(generationMo, RepGenerationType.TEMPLATE_ID, moSet);
            ManagedObject templateCategoryMo = MoLinkUtils.findTargetMo(templateMo, RepTemplateType.CATEGORY_ID, moSet);
            categorySelection.setSelectedItem(templateCategoryMo);
            TreePath path = defaultMoTreeModel
                    .getSwingPath(hierarchyManager.createChild(templateMo, generationMo));
            // When the node cannot be mapped to a tree path, nothing is expanded or selected, and
            // the loop moves on to the next key.
            if (path != null) {
                // Expanding the parent is what makes the new node visible before it is selected.
                moTree.expandPath(path.getParentPath());
                moTree.setSelectionPath(path);
            }
        }
        // Repaint and revalidate happen once after the loop rather than once per key.
        categorySelection.repaint();
        this.revalidate();
    }

    /**
     * Cards: TEMPLATE, GENERATION, and EMPTY, which is shown first. Each per-type listener swaps
     * the card and rebuilds the toolbar; a null selection goes back to the default actions and the
     * empty card.
     */
    private JPanel getContextualPanel() {
        CardLayout cardLayout = new CardLayout();
        final JPanel contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(getTemplatePanel(), TEMPLATE);
        contextualPanel.add(getGenerationPanel(), GENERATION);
        contextualPanel.add(new JPanel(), EMPTY);
        // EMPTY is shown until the first template or generation selection arrives.
        cardLayout.show(contextualPanel, EMPTY);
        selectionHandler.addListener(TTemplateCategoryType.INSTANCE, (MoSingleSelectionListener) categoryMo -> {
            if (categoryMo == null) {
                createDefaultActions();
                cardLayout.show(contextualPanel, EMPTY);
                revalidate();
                return;
            }
            // Selecting a category only refreshes the actions; the card stays as it was.
            createPopupMenu(categoryMo);
        });
        selectionHandler.addListener(RepTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> {
            if (templateMo == null) {
                createDefaultActions();
                cardLayout.show(contextualPanel, EMPTY);
                revalidate();
                return;
            }
            createPopupMenu(templateMo);
            cardLayout.show(contextualPanel, TEMPLATE);
            revalidate();
        });
        selectionHandler.addListener(RepGenerationType.INSTANCE, (MoSingleSelectionListener) generationMo -> {
            if (generationMo == null) {
                createDefaultActions();
                cardLayout.show(contextualPanel, EMPTY);
                revalidate();
                return;
            }
            // The output-link table filters on the last selected generation, so it is refreshed to
            // show that generation's links.
            generationInstancesTable.refresh();
            createPopupMenu(generationMo);
            cardLayout.show(contextualPanel, GENERATION);
            // IS_ALIVE is unboxed here, so a null value would throw. Live generations show modify,
            // deactivate and audit; inactive ones show only activate.
            if (generationMo.<Boolean>get(RepGenerationType.IS_ALIVE)) {
                // Only the live branch sets the run actions and forceProcessChk; for an inactive
                // generation they keep the state left by the previous selection.
                auditGenerationBtn.setVisible(true);
                desactivateBtn.setVisible(true);
                modifyGenerationBtn.setVisible(true);
                activateBtn.setVisible(false);
                // isRunActionEnable is true for any non-null generation, so both run actions start
                // enabled here until forceProcessChk changes them.
                runWithNewValuesActionInPopup.setEnabled(isRunActionEnable(generationMo));
                runWithStaticValuesActionInPopup.setEnabled(isRunActionEnable(generationMo));
                // The checkbox follows the launch right: an SQL-query generation needs the expert
                // launch right, and any other generation needs the standard one.
                forceProcessChk.setEnabled(getRunAccess(generationMo).isAllowed());
            } else {
                auditGenerationBtn.setVisible(false);
                desactivateBtn.setVisible(false);
                modifyGenerationBtn.setVisible(false);
                activateBtn.setVisible(true);
            }
            revalidate();
        });
        return contextualPanel;
    }

    @Override
    public boolean isRunActionEnable(ManagedObject generationMo) {
        return generationMo != null;
    }

    private JPanel getTemplatePanel() {
        ModifyTemplateAction modifyTemplateAction = new ModifyTemplateAction(moAccess);
        // The frame button is tied to template selection through selectionHandler; its text comes
        // from the action's own label.
        JMoFrameButton modifyTemplateBtn = new JMoFrameButton(modifyTemplateAction, RepTemplateType.INSTANCE, selectionHandler);
        modifyTemplateBtn.setText(modifyTemplateAction.getLabel());
        modifyTemplateBtn.setName("modifyTemplate");
        // Built with the constructor that takes no argument, so the label shows no template name;
        // the deleted template is whichever was selected last.
        JButton removeTemplateBtn = fullAccessFactory
                .getJMoButton(JMoButtonBuilder.init()
                        .withMoAction(new RemoveTemplateAction())
                        .withName("removeTemplateBtn"));

        JPanel templateBtn = GUIGridPanelBuilder.initAnchorRight()
                .add(modifyTemplateBtn)
                .add(removeTemplateBtn)
                .getPanel();

        JPanel templatePanel = new JPanel(new BorderLayout());
        templatePanel.add(getTemplateDetailPanel(), BorderLayout.CENTER);
        templatePanel.add(templateBtn, BorderLayout.SOUTH);

        templatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("reporter.template")));

        return templatePanel;
    }

    private JPanel getGenerationPanel() {
        JPanel generationPanel = new JPanel(new BorderLayout());
        generationPanel.add(new JScrollPane(getGenerationDetailPanel()), BorderLayout.CENTER);
        generationPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        generationPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("reporter.generation")));
        return generationPanel;
    }

    private JPanel createButtonPanel() {
        ModifyGenerationAction modifyGenerationAction = new ModifyGenerationAction(moAccess);
        // Assigned to the field because the generation selection listener toggles this button's
        // visibility.
        modifyGenerationBtn = new JMoFrameButton(modifyGenerationAction, RepGenerationType.INSTANCE, selectionHandler);
        modifyGenerationBtn.setName("modifyGeneration");

        // activateBtn, desactivateBtn and auditGenerationBtn are inherited fields and must already
        // exist; the four buttons share one right-aligned row.
        return GUIGridPanelBuilder.initAnchorRight()
                .add(modifyGenerationBtn)
                .add(activateBtn)
                .add(desactivateBtn)
                .add(auditGenerationBtn)
                .getPanel();
    }

    @Override
    protected void createCheckFunctor() {
        // The tree passes objects untyped, so this casts to ManagedObject and skips null.
        checkFunctor = given -> {
            ManagedObject mo = given;
            if (mo == null) {
                return;
            }
            // Nulls stop before check, because check reads the object's type.
            check(mo);
        };
    }

    @Override
    public boolean isModified() {
        // Always false, so anything that asks this panel about unsaved edits never finds any.
        return false;
    }

    @Override
    public boolean commit() {
        // Always returns false, whatever has been edited.
        return false;
    }

    @Override
    protected void check(ManagedObject mo) {
        // The object's own type decides what GenerationPanelUtils checks, so categories, templates
        // and generations all go through this one call.
        GenerationPanelUtils.check(mo, moSet, mo.getObjectType(), false, moAccess);
    }

    /**
     * The output-link table shows only the links of the currently selected generation; see
     * MatchingGenerationFilter.
     */
    private JPanel getGenerationDetailPanel() {
        // Each detail panel uses its own editor factory instead of fullAccessFactory.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JMoTableBuilder moTableBuilder = JMoTableBuilder.init(RepGenerationOutputLinkType.INSTANCE, moSet, selectionHandler,
                descriptionHandler, MoStatusProvider.NULL, false);
        // sortOnNextColumn applies to the FORMAT_ID column added next, so the links sort by
        // format.
        moTableBuilder.sortOnNextColumn().addColumn(RepGenerationOutputLinkType.FORMAT_ID);
        moTableBuilder
                .addColumn(
                        descriptionHandler.getName(RepGenerationOutputLinkType.DELIVERY_ID), new DeliveryStringifier(moAccess));
        moTableBuilder.setFilter(new MatchingGenerationFilter());
        generationInstancesTable = moTableBuilder.getTable();
        JScrollPane scrollTable = new JScrollPane(generationInstancesTable);
        // A 150 by 180 viewport gives the link table a fixed starting height inside the scrolling
        // detail panel.
        scrollTable.getViewport().setPreferredSize(new Dimension(150, 180));

        JComponent description = factory.getEditor(RepGenerationType.DESCRIPTION,
                RepGenerationType.DESCRIPTION.isNullAllowed(), true);
        // Setting both the minimum and the preferred size to 75 pixels high keeps the multi-line
        // description from collapsing to one row.
        description.setMinimumSize(new Dimension(150, 75));
        description.setPreferredSize(new Dimension(150, 75));
        forceProcessChk = new JCheckBox(ATRResource.getString("force.process"));
        // Checking "force process" enables both run actions; unchecking disables them, whatever
        // isRunActionEnable returned.
        forceProcessChk.addActionListener(e -> {
            runWithNewValuesActionInPopup.setEnabled(forceProcessChk.isSelected());
            runWithStaticValuesActionInPopup.setEnabled(forceProcessChk.isSelected());
        });
        // Spans of 3 and 4 make the description, the creation user and the link table cover the
        // full row width, while the other fields sit one or two per row.
        return GUIGridPanelBuilder.init()
                .add(factory, RepGenerationType.NAME, RepGenerationType.NAME.isNullAllowed(), true)
                .add(factory, RepGenerationType.ID, RepGenerationType.ID.isNullAllowed(), true)
                .newRow()
                .add(factory.getLabel(RepGenerationType.DESCRIPTION))
                .add(description, 3)
                .newRow()
                .add(factory, RepGenerationType.CREATION_USER_ID, RepGenerationType.CREATION_USER_ID.isNullAllowed(), true, 3)
                .newRow()
                .add(factory, RepGenerationType.REC_CREATION_DATE, RepGenerationType.REC_CREATION_DATE.isNullAllowed(), true)
                .newRow()
                .add(factory, RepGenerationType.REC_MODIF_DATE, RepGenerationType.REC_MODIF_DATE.isNullAllowed(), true)
                .newRow()
                .add(factory, RepGenerationType.VALIDATION_EMAILS, RepGenerationType.VALIDATION_EMAILS.isNullAllowed(), true)
                .add(factory, RepGenerationType.HAS_TO_BE_VALIDATED, RepGenerationType.HAS_TO_BE_VALIDATED.isNullAllowed(), true)
                .newRow()
                .add(forceProcessChk)
                .newRow()
                .add(scrollTable, 4)
                .getFilledPanel();
    }

    private JPanel getTemplateDetailPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JComponent description = factory.getEditor(RepTemplateType.DESCRIPTION, RepTemplateType.DESCRIPTION.isNullAllowed(), true);
        description.setMinimumSize(new Dimension(150, 75));
        description.setPreferredSize(new Dimension(150, 75));
        // Kept in a variable because it is added under the description handler's name and resized
        // after the grid is built.
        JComponent externalDocName = factory.getEditor(RepTemplateType.EXT_NAME, RepTemplateType.EXT_NAME.isNullAllowed(), true);

        // Declared final because the selection listener below captures it.
        final JComponent editor = factory.getEditor(RepTemplateType.USE_RUN_AND_RENDER,
                RepTemplateType.USE_RUN_AND_RENDER.isNullAllowed(), true);
        // The run-and-render editor is visible only for templates whose type is MO_BIRT, and
        // hidden when no template is selected.
        selectionHandler.addListener(RepTemplateType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                editor.setVisible(false);
            } else {
                // The equals call is made on the MO_BIRT id, so a template with a null
                // TEMPLATE_TYPE_ID gives false and the editor stays hidden.
                editor.setVisible(TTemplateTypeType.MO_BIRT.getId()
                        .equals(mo.get(RepTemplateType.TEMPLATE_TYPE_ID)));
            }
        });
        // Created here, before the preview listener in the constructor can fire, because that
        // listener calls imagePreview.clear().
        imagePreview = new Preview(150);
        JPanel panel = GUIGridPanelBuilder.init()
                .add(factory, RepTemplateType.ID, RepTemplateType.ID.isNullAllowed(), true)
                .newRow()
                .add(factory, RepTemplateType.NAME, RepTemplateType.NAME.isNullAllowed(), true, 3)
                .newRow()
                .add(factory, RepTemplateType.DATE_FORMAT_ID, RepTemplateType.DATE_FORMAT_ID.isNullAllowed(), true)
                .newRow()
                .add(factory.getLabel(RepGenerationType.DESCRIPTION))
                .add(description, 3)
                .newRow()
                .add(factory, RepTemplateType.TEMPLATE_TYPE_ID, false, true, 2)
                .add(editor)
                .newRow()
                .add(factory, RepTemplateType.REPORTING_GROUP_ID, false, true, 3)
                .newRow()
                .add(descriptionHandler.getName(RepTemplateType.EXT_NAME), externalDocName)
                .insertSeparator(ATRResource.getString("reporting.bportal.params"))
                .add(factory, RepTemplateType.ENTITY_TYPE_ID, RepTemplateType.ENTITY_TYPE_ID.isNullAllowed(), true, 2)
                .add(factory, RepTemplateType.VISIBLE_IN_PORTAL, RepTemplateType.VISIBLE_IN_PORTAL.isNullAllowed(), true, 1)
                .newRow()
                .add(factory, RepTemplateType.PREVIEW_FILE_NAME, RepTemplateType.PREVIEW_FILE_NAME.isNullAllowed(), true, 3)
                .newRow()
                .add(ATRResource.getString("reporting.bportal.preview"), imagePreview, 3)
                .getFilledPanel();
        // Fixes the external name editor at 300 by 20.
        JComponentUtils.resizeComponent(externalDocName, new Dimension(300, 20));
        return panel;
    }

    @Override
    protected List<ManagedObject> getDataFromDatabase() {
        // All reporting types are fetched in one runQueries batch. Audits are the one exception to
        // selectAll: only their GENERATION_ID field is selected.
        List<ManagedObject> allMos = moAccess.runQueries(
                moAccess.startQuery(TFieldTypeType.INSTANCE).selectAll(),
                moAccess.startQuery(TTemplateCategoryType.INSTANCE).selectAll(),
                moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                moAccess.startQuery(RepGenerationOutputLinkType.INSTANCE).selectAll(),
                moAccess.startQuery(RepFormatType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplateLgType.INSTANCE).selectAll(),
                moAccess.startQuery(RepGenerationType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplateFormatAssocType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplatePageType.INSTANCE).selectAll(),
                moAccess.startQuery(RepDeliveryFileSystemType.INSTANCE).selectAll(),
                moAccess.startQuery(RepDeliveryPrinterType.INSTANCE).selectAll(),
                moAccess.startQuery(RepDeliveryMailType.INSTANCE).selectAll(),
                moAccess.startQuery(RepDeliveryBPortalType.INSTANCE).selectAll(),
                moAccess.startQuery(RepExpertInputType.INSTANCE).selectAll(),
                moAccess.startQuery(RepExpertVariableType.INSTANCE).selectAll(),
                moAccess.startQuery(RepStandardInputType.INSTANCE).selectAll(),
                moAccess.startQuery(RepStandardInputColumnsType.INSTANCE).selectAll(),
                moAccess.startQuery(RepStandardInputValuesType.INSTANCE).selectAll(),
                moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
                moAccess.startQuery(RepAuditType.INSTANCE).select(RepAuditType.GENERATION_ID),
                moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
                moAccess.startQuery(RepGenerationFusionVariableType.INSTANCE).selectAll(),
                moAccess.startQuery(ReportingGroupType.INSTANCE).selectAll());

        // Typology objects come from the client cache rather than from a new query.
        List<ManagedObject> typoMos = moAccess.getFromCache(
                TEntityTypeType.INSTANCE,
                TEntityTypeLgType.INSTANCE,
                TTemplateTypeType.INSTANCE,
                TTemplateTypeLgType.INSTANCE,
                TTemplateCategoryLgType.INSTANCE,
                TDateFormatType.INSTANCE
        );

        // The list returned by runQueries must accept additions, because the cached objects and
        // the synthetic category are appended to it.
        allMos.addAll(typoMos);
        // The synthetic category goes into moSet with the real ones, which is why
        // createHierarchyData must skip it.
        allMos.add(createAllCategoryMo());
        return allMos;

    }

    /**
     * Synthetic category meaning "no category filter". It uses ID -100000 so it cannot match a
     * real category. It is kept out of the tree by createHierarchyData and recognised by key and
     * equality elsewhere.
     */
    private ManagedObject createAllCategoryMo() {
        ManagedObject mo = ManagedObjectBuilder.init(TTemplateCategoryType.INSTANCE)
                .set(TTemplateCategoryType.ID, -100000)
                .set(TTemplateCategoryType.NAME, ATRResource.getString("ReportGenerator.allCategories"))
                .getMo();
        // Only the key is recorded here, in an inherited field, so later code can find this object
        // in moSet.
        allCategoryMoKey = mo.getKey();
        return mo;
    }

    @Override
    protected Access getAccess(ManagedObject mo) {
        // A null object gets no access at all, so its actions are disabled.
        if (mo == null) {
            return Access.NONE;
        }
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        if (mo.getObjectType().equals(TTemplateCategoryType.INSTANCE)) {
            // Either generation right is enough for a category. For example, a user with only the
            // standard generation right gets category access.
            return accessFactory.or(
                    accessFactory.accessible(TechUnitRightType.GENERATION_EXPERT),
                    accessFactory.accessible(TechUnitRightType.GENERATION_STANDARD));
        } else if (mo.getObjectType().equals(RepGenerationType.INSTANCE)) {
            // A generation's access depends on its data input type; see isModificationEnabled.
            return isModificationEnabled(mo);
        } else if (mo.getObjectType().equals(RepTemplateType.INSTANCE)) {
            return accessFactory.accessible(TechUnitRightType.TEMPLATE_EDITION);
        }
        // Types other than category, generation and template get no access.
        return Access.NONE;
    }

    /**
     * Generations whose input is an SQL query need the expert right; all others need the standard
     * right.
     */
    private Access isModificationEnabled(ManagedObject generationMo) {
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        // The constant's ID is the receiver of equals, so a generation with a null
        // DATA_INPUT_TYPE_ID needs the standard right rather than the expert right.
        if (TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID)
                .equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID))) {
            return accessFactory.accessible(TechUnitRightType.GENERATION_EXPERT);
        }
        return accessFactory.accessible(TechUnitRightType.GENERATION_STANDARD);
    }

    @Override
    public Access getRunAccess(ManagedObject mo) {
        // The type is not checked, so any object is judged only by its DATA_INPUT_TYPE_ID field.
        if (mo == null) {
            return Access.NONE;
        }
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        // Uses the same SQL-query test as isModificationEnabled, but with the launch rights. For
        // example, a standard generation needs LAUNCH_GENERATION_STANDARD.
        if (TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID)
                .equals(mo.get(RepGenerationType.DATA_INPUT_TYPE_ID))) {
            return accessFactory.accessible(TechUnitRightType.LAUNCH_GENERATION_EXPERT);
        }
        return accessFactory.accessible(TechUnitRightType.LAUNCH_GENERATION_STANDARD);
    }

    /**
     * Hierarchy: root, then category, then template (by CATEGORY_ID), then generation (by
     * TEMPLATE_ID). Each level is sorted with the default sorter.
     */
    private DefaultHierarchyManager initHierarchy() {

        // This declaration makes template IDs the parents of generations through TEMPLATE_ID; the
        // category levels are declared next.
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                .declare(RepTemplateType.ID, RepGenerationType.TEMPLATE_ID);
        declareTemplateHierarchy(builder, HierarchyRootType.ID, moAccess.getDescriptionHandler(), moSet);
        // This sorter serves the root and generation levels; declareTemplateHierarchy registers a
        // separate sorter for categories and templates.
        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, moAccess.getDescriptionHandler());
        builder.registerSorter(HierarchyRootType.INSTANCE, sorter);
        builder.registerSorter(RepGenerationType.INSTANCE, sorter);
        // The root and its associations must be in moSet before getReadWrite builds the manager
        // from that root.
        ManagedObject rootMo = createRootAssociations();
        return builder.getReadWrite(rootMo);
    }

    private static void declareTemplateHierarchy(HierarchyManagerBuilder builder, Field<Integer> fatherField,
                                                 MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
        // The association type links fatherField, which is the root ID here, to category IDs, and
        // categories then parent templates through CATEGORY_ID.
        builder.declareHierarchyAssocType(fatherField, TTemplateCategoryType.ID)
                .declare(TTemplateCategoryType.ID, RepTemplateType.CATEGORY_ID);
        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
        builder.registerSorter(TTemplateCategoryType.INSTANCE, sorter);
        builder.registerSorter(RepTemplateType.INSTANCE, sorter);
    }

    @Override
    protected ManagedObject createRootAssociations() {
        // The root's ID 1 is the value passed as rootId to createHierarchyData below, so the
        // associations point at this root.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);

        // The root is installed first, then the associations, which are computed from the
        // categories already present in moSet.
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        // For example, three real categories plus the synthetic one give three associations, each
        // pairing root 1 with one category ID.
        List<ManagedObject> moToAdd = createHierarchyData(1, moSet, allCategoryMo);
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * Builds one root association per category, skipping the synthetic "all categories" object so
     * it never appears as a tree node.
     */
    private static List<ManagedObject> createHierarchyData(Integer rootId, ReadOnlyMoSet moSet,
                                                           ManagedObject ALL_CATEGORIES_MO) {
        List<ManagedObject> moToAdd = new ArrayList<>();
        // add templates category
        List<ManagedObject> categories = moSet.getAll(TTemplateCategoryType.INSTANCE);
        for (ManagedObject categoryMo : categories) {
            // Categories are matched to the synthetic one by ID, not by identity, and a null
            // ALL_CATEGORIES_MO skips nothing.
            if (ALL_CATEGORIES_MO != null
                    && categoryMo.get(TTemplateCategoryType.ID)
                    .equals(ALL_CATEGORIES_MO.get(TTemplateCategoryType.ID))) {
                continue;
            }
            Integer categoryId = categoryMo.get(TTemplateCategoryType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(rootId, categoryId);
            moToAdd.add(associationMo);
        }
        return moToAdd;
    }

    @Override
    protected void filterChanged() {
        // The expansion and selection state is captured before the filter is replaced and restored
        // afterwards, so the user's open nodes survive the change.
        JMoTreeState state = moTree.getCurrentState();
        // A node is shown only if it passes both filters: hideDesactivatedGenerations, an
        // inherited field, and the category filter.
        defaultMoTreeModel.setFilter(new AndFilter(hideDesactivatedGenerations, selectedCategoryFilter));
        state.restore();
    }

    @Override
    protected void createSelectedCategoryFilter() {
        // With no category chosen, or with "all categories", everything passes. Otherwise only the
        // matching category node passes. Its templates and generations are children of that node,
        // so they pass the filter and are hidden only along with their parent.
        selectedCategoryFilter = mo -> {
            if (selectedCategoryMo == null || selectedCategoryMo.equals(allCategoryMo)) {
                return true;
            }
            ObjectType type = mo.getObjectType();
            if (TTemplateCategoryType.INSTANCE.equals(type)) {
                Integer templateCategoryId = mo.<Integer>get(TTemplateCategoryType.ID);
                // For example, with category 7 selected, the node for category 7 passes and the
                // node for category 9 is hidden along with everything under it.
                return selectedCategoryMo.<Integer>get(TTemplateCategoryType.ID).equals(templateCategoryId);
            }
            return true;
        };
    }

    /**
     * Must be called when the panel closes; otherwise moAccess keeps a reference to this panel
     * through the listener.
     */
    void dispose() {
        moAccess.unregisterChangesListener(listener);
    }

    /**
     * Any type other than a template is treated as a generation and resolved through its template
     * to the category. Lookup failures, such as an unknown id, are swallowed, so the call does
     * nothing.
     */
    public void selectEntity(ObjectType objectType, Integer id) {
        try {
            // Builds a key from the type and ID; an ID missing from moSet ends in the catch below.
            ManagedObject mo = moSet.getMo(KeyBuilder
                    .createSingle(objectType, id));
            if (RepTemplateType.INSTANCE.equals(objectType)) {
                ManagedObject categoryMo = MoLinkUtils.findTargetMo(mo, RepTemplateType.CATEGORY_ID, moSet);
                selectMoAndCategory(categoryMo, mo);
            } else {
                ManagedObject templateMo = MoLinkUtils.findTargetMo(mo, RepGenerationType.TEMPLATE_ID, moSet);
                ManagedObject categoryMo = MoLinkUtils.findTargetMo(templateMo, RepTemplateType.CATEGORY_ID, moSet);
                selectMoAndCategory(categoryMo, mo);
            }
        } catch (Exception e) {
            // nothing.
        }
    }

    /**
     * The category is set first so the category filter does not hide the node before the path is
     * looked up.
     */
    private void selectMoAndCategory(ManagedObject categoryMo, ManagedObject mo) {
        categorySelection.setSelectedItem(categoryMo);
        // When the object has no path in the current model, nothing is expanded or selected.
        TreePath path = defaultMoTreeModel.getSwingPath(hierarchyManager
                .findPath(mo.getKey()));
        if (path != null) {
            moTree.expandPath(path.getParentPath());
            moTree.setSelectionPath(path);
        }
    }

    /**
     * Inactive generations get only the activate toggle and check. "Run with new values" is
     * offered only for standard generations.
     */
    private void createGenerationActions(JMoPopupMenu popupMenu, ManagedObject mo) {
        // Unboxing a null IS_ALIVE would throw, as in the generation selection listener.
        boolean isGenerationAlive = mo.<Boolean>get(RepGenerationType.IS_ALIVE);
        // The generation's name, quoted, is appended to the check label.
        String labelName = " '" + mo.<String>get(RepGenerationType.NAME) + "'";
        treePanel.addButton(createRefreshButton());
        treePanel.addButton(createCheckRepositoryButton());
        treePanel.addSeparator();
        if (isGenerationAlive) {
            // A new modify action is made for each menu and pre-bound to this generation.
            ModifyGenerationAction modifyAction = new ModifyGenerationAction(moAccess);
            modifyAction.select(mo);
            popupMenu.addAction(modifyAction);
            treePanel.addAction(modifyAction, "modifyAction");

            // The inherited activate/deactivate action appears in both branches; only live
            // generations also get modify, run and audit.
            popupMenu.addAction(activateDesactivateActionInPopup);
            popupMenu.addSeparator();
            treePanel.addSeparator();
            GenericMoAction checkAction = getCheckAction(mo, "");
            popupMenu.addAction(checkAction, ATRResource.getString("button.Check")
                    + labelName);
            treePanel.addAction(checkAction, "checkAction");
            popupMenu.addSeparator();
            treePanel.addSeparator();
            if(GenerationPanelUtils.isStandard(mo)) {
                popupMenu.addAction(runWithNewValuesActionInPopup);
                treePanel.addAction(runWithNewValuesActionInPopup, "runWithNewValuesAction");
            }
            popupMenu.addAction(runWithStaticValuesActionInPopup);
            treePanel.addAction(runWithStaticValuesActionInPopup, "runWithStaticValuesAction");

            popupMenu.addAction(auditActionInPopupMenu);
            treePanel.addAction(auditActionInPopupMenu, "auditAction");
        } else {
            popupMenu.addAction(activateDesactivateActionInPopup);
            popupMenu.addSeparator();
            treePanel.addSeparator();
            GenericMoAction checkAction = getCheckAction(mo, "");
            popupMenu.addAction(checkAction, ATRResource.getString("button.Check")
                    + labelName);
            treePanel.addAction(checkAction, "checkAction");
        }
    }

    private void createTemplateActions(JMoPopupMenu popupMenu, ManagedObject mo) {
        treePanel.addButton(createRefreshButton());
        treePanel.addButton(createCheckRepositoryButton());
        treePanel.addSeparator();
        // A template's menu offers adding a generation, which will be placed under a template in
        // the tree.
        AddGenerationAction addGenerationAction = new AddGenerationAction(moAccess, selectionHandler, this);
        popupMenu.addAction(addGenerationAction);
        treePanel.addAction(addGenerationAction, "addGenerationAction");
        popupMenu.addSeparator();
        treePanel.addSeparator();
        // Captures this template so the report view opens for it even if the selection changes
        // later.
        OpenReportViewAction openReportViewAction = new OpenReportViewAction(mo);
        popupMenu.addAction(openReportViewAction);
        treePanel.addAction(openReportViewAction, "openReportViewAction");
        popupMenu.addSeparator();
        treePanel.addSeparator();
        final String labelName = " '" + mo.<String>get(RepTemplateType.NAME) + "'";
        ModifyTemplateAction modifyAction = new ModifyTemplateAction(moAccess);
        // Pre-binds the modify action to this template, as in the generation menu.
        modifyAction.select(mo);
        popupMenu.addAction(modifyAction, modifyAction.getLabel());
        treePanel.addAction(modifyAction, "modifyAction");
        // This constructor puts the template's name in the label, but actionPerformed still
        // deletes the last selected template.
        RemoveTemplateAction removeAction = new RemoveTemplateAction(mo);
        popupMenu.addAction(removeAction);
        treePanel.addAction(removeAction, "removeAction");
        popupMenu.addSeparator();
        treePanel.addSeparator();
        GenericMoAction checkAction = getCheckAction(mo, "");
        popupMenu.addAction(checkAction, ATRResource.getString("button.Check")
                + labelName);
        treePanel.addAction(checkAction, "checkAction");
    }

    // ============================================================
    // Actions, builders, ...
    // ============================================================

    private class RemoveTemplateAction extends MoAction {

        /**
         * Also used as the base for the labels of the named variant.
         */
        private final String label = ATRResource.getString("reporter.template.remove");

        private RemoveTemplateAction() {
            // Requires full TEMPLATE_EDITION access for the template type; the action follows
            // template selection through selectionHandler.
            super(RepTemplateType.INSTANCE, ReportingMainPanel.this.selectionHandler, AccessFactory.init(moAccess, moAccess.getLocale())
                    .full(TechUnitRightType.TEMPLATE_EDITION));
            putValue(NAME, label);
            putValue(SHORT_DESCRIPTION, label);
            putValue(LONG_DESCRIPTION, label);
            putValue(SMALL_ICON, ReportingTreePanel.DELETE_ICON);
        }

        private RemoveTemplateAction(ManagedObject mo) {
            // Reuses the base setup, then replaces only NAME with the label followed by the quoted
            // template name.
            this();
            putValue(NAME, label + " '" + mo.get(RepTemplateType.NAME) + "'");
        }

        /**
         * Links from variables, pages and format associations are ignored by the pre-delete check,
         * because the deletion trigger removes those objects along with the template.
         */
        @Override
        public void actionPerformed() {
            // The template to delete is taken from the selection at click time, not from the
            // object given to the constructor.
            ManagedObject lastTemplateMo = selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);
            // CheckAndDeleteMoFunctor checks the links and then calls asMoFunctor to perform the
            // removal.
            CheckAndDeleteMoFunctor deleteMoFunctor = new CheckAndDeleteMoFunctor(moAccess, asMoFunctor(),
                    ReportingMainPanel.this, BrabetorTypesRepository.get());
            deleteMoFunctor.ignoreLink(RepTemplateVariableType.TEMPLATE_ID);
            deleteMoFunctor.ignoreLink(RepTemplatePageType.TEMPLATE_ID);
            deleteMoFunctor.ignoreLink(RepTemplateFormatAssocType.TEMPLATE_ID);
            deleteMoFunctor.accept(lastTemplateMo);

        }

        /**
         * After confirmation, the template is removed from the tree, then from moSet, and the
         * deletion is persisted. A failure while saving is reported to the user, and the local
         * removal is not undone.
         */
        MoFunctor asMoFunctor() {
            return given -> {
                ManagedObject lastTemplateMo = given;
                // Cancelling the confirmation leaves both the tree and moSet untouched.
                boolean sure = RemoveConfirmationDialog
                        .requestConfirmation(ReportingMainPanel.this, RepTemplateType.INSTANCE, descriptionHandler);
                if (!sure) {
                    return;
                }
                // The tree node goes first, then the moSet deletion, which also fires the cascade
                // registered in registerDeletionTriggers.
                hierarchyManager.deleteChild(lastTemplateMo.getKey());
                moSet.delete(lastTemplateMo.getKey());
                // The changes are applied only when moSet reports any.
                if (moSet.containsChanges(new ObjectType[0])) {
                    try {
                        moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
                    } catch (Exception exception) {
                        ReportingPanelUtils.processOperationError(ReportingMainPanel.this, exception);
                    }
                }
            };
        }

        @Override
        protected boolean specificallyEnabled() {
            // Adds no enabling condition of its own.
            return true;
        }
    }

    /**
     * Accepts output links only when they belong to the last selected generation. With no selected
     * generation, or a null object, nothing passes.
     */
    private class MatchingGenerationFilter implements MoFilter {

        @Override
        public boolean accept(ManagedObject mo) {
            if (mo == null) {
                return false;
            }
            // A link with a null GENERATION_ID never matches, because the comparison below calls
            // equals on the selected ID.
            Integer integer = mo.get(RepGenerationOutputLinkType.GENERATION_ID);
            // The selection is read on every call, which is why the table is refreshed when a
            // generation is selected.
            final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
            if (lastSelectedMo == null) {
                return false;
            }
            Integer id = lastSelectedMo.get(RepGenerationType.ID);
            // For example, with generation 12 selected, links whose GENERATION_ID is 12 pass and a
            // link for 13 is hidden.
            return id.equals(integer);
        }
    }

    private class AddTemplateAction extends MoOpenFrameAction {

        /**
         * True for the popup variant, which takes the category from the selected tree node; false
         * for the toolbar variant, which takes it from the combo box.
         */
        private final boolean isPopup;

        private AddTemplateAction(boolean isPopup) {
            this.isPopup = isPopup;
            // The empty template icon is overlaid with the "new" icon.
            putValue(SMALL_ICON, new OverlayIcon(ReportingIcons.TEMPLATE_BIRT_EMPTY_ICON,
                    new ImageIcon[]{IconsResource.getImageIcon("new")}));
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("reporter.template.create"));
            // Requires full TEMPLATE_EDITION access, like template removal.
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                    .full(TechUnitRightType.TEMPLATE_EDITION));
        }

        @Override
        public void actionPerformed() {
            // The panel's root component must be a Frame for this cast, because the wizard needs a
            // Frame owner.
            Frame frame = (Frame) SwingUtilities.getRoot(ReportingMainPanel.this);
            ManagedObject categoryMo;
            if (isPopup) {
                // With no tree selection, no category is known and the wizard is not opened.
                TreePath selectionPath = moTree.getSelectionPath();
                if (selectionPath == null) {
                    return;
                }
                // The popup variant is added only to category menus, so the last node's object is
                // expected to be the category.
                HierarchyManager.Node node = (HierarchyManager.Node) selectionPath.getLastPathComponent();
                categoryMo = node.getMo();
            } else {
                categoryMo = (ManagedObject) categorySelection.getSelectedItem();
                // The synthetic "all categories" entry becomes null, so the wizard gets no preset
                // category.
                if (categoryMo.equals(allCategoryMo)) {
                    categoryMo = null;
                }
            }
            // The wizard receives a DocumentProviderImpl built with this panel.
            TemplateWizardDialog dialog = new TemplateWizardDialog(
                    moAccess,
                    categoryMo,
                    frame,
                    new DocumentProviderImpl(moAccess, ReportingMainPanel.this));

            dialog.setLocationRelativeTo(ReportingMainPanel.this);
            dialog.setModal(true);
            // The adapter records whether the user closed the window, so a window close can be
            // treated like Cancel.
            JDialogWindowAdapter windowAdapter = new JDialogWindowAdapter();
            dialog.addWindowListener(windowAdapter);
            // The dialog is disposed when closed, so no hidden wizard stays alive.
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
            try {
                // The dialog is modal, so execution resumes here only after it closes. Closing the
                // window is treated the same as Cancel.
                if (dialog.isCanceled() || windowAdapter.isCanceled()) {
                    return;
                }
                // Any failure in commit is reported through processOperationError.
                dialog.commit();
            } catch (Exception exception) {
                ReportingPanelUtils.processOperationError(ReportingMainPanel.this, exception);
            }
        }
    }

    /**
     * Receives server-side changes only for the listed reporting types; shouldPropagate drops
     * everything else.
     */
    private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

        /**
         * Checked by shouldPropagate for every change; a type missing from this set is never
         * delivered to changesOccured.
         */
        private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

        private ChangesListener() {
            // Audits, lists of values and reporting groups are loaded by getDataFromDatabase but
            // are not in this set, so their server changes never reach this panel.
            requestedObjectTypes.add(TTemplateCategoryType.INSTANCE);
            requestedObjectTypes.add(TTemplateCategoryLgType.INSTANCE);
            requestedObjectTypes.add(TFieldTypeType.INSTANCE);
            requestedObjectTypes.add(TechUserType.INSTANCE);
            requestedObjectTypes.add(RepGenerationOutputLinkType.INSTANCE);
            requestedObjectTypes.add(RepFormatType.INSTANCE);
            requestedObjectTypes.add(RepTemplateType.INSTANCE);
            requestedObjectTypes.add(RepTemplateLgType.INSTANCE);
            requestedObjectTypes.add(RepGenerationType.INSTANCE);
            requestedObjectTypes.add(RepTemplateVariableType.INSTANCE);
            requestedObjectTypes.add(RepTemplateFormatAssocType.INSTANCE);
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

        @Override
        public void changesOccured(Changes changes) {
            // moSet is rebased first so that the tree updates below read the new data.
            moSet.rebase(changes);
            updateCreatedGenerations(changes.getCreationKeys(RepGenerationType.INSTANCE));
            updateCreatedTemplates(changes.getCreationKeys(RepTemplateType.INSTANCE));
            // Generation updates only refresh existing nodes; created generations were handled
            // above.
            updateGenerations(changes.getUpdateKeys(RepGenerationType.INSTANCE));
            updateTemplates(changes.getUpdateKeys(RepTemplateType.INSTANCE));
            // Changes to categories or their language rows, whether creations or updates, are
            // gathered into one collection, and any of them triggers a full refresh.
            Collection<Key> updateKeys = changes.getUpdateKeys(TTemplateCategoryType.INSTANCE);
            updateKeys.addAll(changes.getUpdateKeys(TTemplateCategoryLgType.INSTANCE));
            updateKeys.addAll(changes.getCreationKeys(TTemplateCategoryType.INSTANCE));
            updateKeys.addAll(changes.getCreationKeys(TTemplateCategoryLgType.INSTANCE));
            if (!updateKeys.isEmpty()) {
                refresh();
            }
        }

        private void updateGenerations(Collection<Key> keys) {
            // With no updated generation keys, the loop is skipped.
            if (keys.isEmpty()) {
                return; // nothing to do.
            }
            // let the tree update already created nodes.
            for (Key key : keys) {
                // false: only the node is refreshed; its children are not rebuilt.
                hierarchyManager.nodeChanged(key, false);
            }
        }

        @Override
        public ChangesFilter getFilter() {
            // The listener is its own filter, so shouldPropagate below controls what it receives.
            return this;
        }

        @Override
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            // Decided by object type alone; the initial object is not consulted.
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }

    private static class OpenReportViewAction extends MoOpenFrameAction implements MoSelectionListener {

        /**
         * The template captured when the popup was built; the action keeps using it even if the
         * selection changes.
         */
        private final ManagedObject selectedMo;

        private OpenReportViewAction(ManagedObject selectedMo) {
            String description = ATRResource.getStringWithEllipse("Reporter");
            putValue(SHORT_DESCRIPTION, description);
            putValue(LONG_DESCRIPTION, description);
            putValue(NAME, description);
            putValue(SMALL_ICON, IconsResource.getImageIcon("reporter"));
            // Full access makes the action available regardless of user rights.
            changeAccess(Access.FULL);
            this.selectedMo = selectedMo;
        }

        @Override
        public void actionPerformed() {
            // Opens the reporter frame keyed by this template's ID and the template type.
            FrameManager.open(
                    ReporterPanelFrameType.frameMo(selectedMo.<Integer>get(RepTemplateType.ID), RepTemplateType.INSTANCE));
        }
    }

    private static class ReportEngineInfoMoAction extends CustomAbstractAction {


        /**
         * Shared by every instance, and used both for the button and for the dialog's window icon.
         */
        private static final ImageIcon HELP_ICON = IconsResource.getImageIcon("help.icon");
        private final JPanel parentPanel;

        /**
         * Kept so the dialog can find its owner window when clicked.
         */
        private ReportEngineInfoMoAction(JPanel parentPanel) {
            this.parentPanel = parentPanel;
            putValue(SMALL_ICON, HELP_ICON);
            String description = ATRResource.getString("reporter.engine.info");
            putValue(SHORT_DESCRIPTION, description);
            putValue(LONG_DESCRIPTION, description);
        }

        @Override
        public void actionPerformed() {
            // The owner is the panel's window ancestor, cast to Frame, so the panel must be inside
            // a Frame.
            ATRDialog dialog =
                    new ATRDialog((Frame) SwingUtilities.getWindowAncestor(parentPanel),
                            ATRResource.getString("reporter.engine.info"),
                            true,
                            2);
            JPanel infoPanel = createInfoPanel();
            dialog.getMainContainer().add(infoPanel, BorderLayout.CENTER);
            dialog.setIconImage(HELP_ICON.getImage());
            dialog.pack();
            dialog.centerFrame();
            dialog.setVisible(true);
            dialog.setBackground(Color.WHITE);
        }

        private JPanel createInfoPanel() {
            // The version is fetched from the reporting service on every click, not cached.
            String birtVersion = ServiceProxyFactory.getProxyInstance(ReportingService.class)
                    .getBirtVersion();
            // "???" is the service's answer when the engine version is unknown; it is replaced by
            // the localized "undefined" text.
            if ("???".equals(birtVersion)) {
                birtVersion = ATRResource.getString("taskStatus.undefined");
            }
            // The panel holds a single row: the label text and the version.
            GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
                    .add(ATRResource.getString("reporter.engine.info.report"), new JLabel(birtVersion))
                    .newRow();
            return panelBuilder.getFilledPanel();
        }
    }

}
