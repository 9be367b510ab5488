/*
 * Builds the Swing editor for data-quality control rules and templates, with a tree of rules and
 * templates on the left and the settings of the selected one on the right. loadData fills one
 * shared MoSet with cached instrument typology, control data types, every rule, template and link
 * row from queries, and two in-memory folder objects. createLayout builds the tree, whose children
 * come from a HierarchyManager over that set, and a CardLayout that selection listeners on the
 * shared MoSelectionHandler switch between an empty, a rule and a template card. All edits land in
 * the same MoSet, and commit runs two checks over it before applying changes.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.renderer.IconItemRenderer;
import com.brabetor.client.fia.datacontrol.utils.action.CreateRuleOrTemplateMoAction;
import com.brabetor.client.fia.datacontrol.utils.action.DeleteRuleOrTemplateMoAction;
import com.brabetor.client.fia.datacontrol.utils.action.DuplicateRuleOrTemplateMoAction;
import com.brabetor.client.fia.effectoverride.utils.RootSorter;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlInstrTypeRuleAssocType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateRuleAssocType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.functions.rate.DataControlTypeRuleAssocType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.TInstrCategoryTypeLgType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Panel for the rule definition tab in FIA data quality controls.
 * The left side shows a tree of generic rules and templates, the right side the settings of the selected one.
 */
public class FIADataControlSettingPanel extends AbstractJMoPanel {

    /** Folder id to handle rules. */
    public static final int GENERIC_RULES_NODE_ID = 1;

    /** Folder to store templates. */
    public static final int TEMPLATES_NODE_ID = 2;

    /**
     * Card names used both when the three cards are added to ruleSettingPanel and when the
     * selection listeners show one of them, so each pair must stay identical.
     */
    private static final String EMPTY_PANEL = "EMPTY_PANEL";

    private static final String RULE_PANEL = "RULE_PANEL";

    private static final String TEMPLATE_PANEL = "TEMPLATE_PANEL";

    /**
     * Passed unchanged to the editor factory, tree builder, sub-panels and every action, so one
     * flag governs editability across the whole panel.
     */
    private final boolean isRightReadOnly;

    private final MoAccess moAccess;

    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler selectionHandler;

    private final MoSetStatusHandler statusHandler;

    /**
     * Single set shared by the tree, editors, actions and checks; commit sends exactly this set to
     * applyChanges, so anything added or deleted here is what gets saved.
     */
    private MoSet moSet;

    /**
     * Hidden root of the tree hierarchy, created in createHierarchyManager and used as the parent
     * of each folder association in createRootAssocMos.
     */
    private ManagedObject rootMo;

    private JMoEditorFactory editorFactory;

    /**
     * Computes tree children from moSet; refreshTree resets it so deletions become visible in the
     * tree.
     */
    private HierarchyManager hierarchyManager;

    private JMoTreePanel treePanel;

    /**
     * Switches the right-hand side between EMPTY_PANEL, RULE_PANEL and TEMPLATE_PANEL; driven only
     * by the listeners registered in initListeners.
     */
    private CardLayout ruleSettingPanelCardLayout;

    private JPanel ruleSettingPanel;

    // Rules panel
    private FIARuleDataControlsPanel dataControlsPanel;

    /** Template panel. */
    private FIADataControlTemplatePanel templatePanel;

    /** Button to open instrument type assoc popup. */
    private JButton instrumentTypeAssocButton;

    /**
     * Constructor.
     * @param moAccess : mo access
     * @param isRightReadOnly : is right to read only
     */
    public FIADataControlSettingPanel(MoAccess moAccess, boolean isRightReadOnly) {
        // Order matters: loadData must run before createLayout because the editor factory and tree
        // are built over moSet, and initListeners runs last because its listeners use the card
        // layout, template panel and button created in createLayout.
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        loadData();
        createLayout();
        // Checked types are generic rules, rule-to-control-data links and templates; the handler
        // reports over moSet and is refreshed only on commit.
        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {
                DataControlGenericRuleType.INSTANCE,
                DataControlTypeRuleAssocType.INSTANCE,
                DataControlTemplateType.INSTANCE
        }, false, descriptionHandler);
        // Two checks are registered: a rule must have at least one instrument-type link, and its
        // control-data links must be filled in consistently.
        statusHandler.addCheck(new RulePerimeterShouldBeSpecified());
        statusHandler.addCheck(new MandatoryControlDataCriteria(descriptionHandler));
        initListeners();
    }

    private void refreshTree() {
        // Captures expansion and selection before the reset so the user keeps their place after a
        // node disappears.
        JMoTreeState treeOldState = treePanel.getTree().getCurrentState();
        // Reset makes the manager recompute children from moSet, which is how a deleted rule or
        // template drops out of the tree.
        hierarchyManager.reset();
        treeOldState.restore();
    }

    /**
     * Gathers typology from the cache, the analytic control data types, and full selects of rules,
     * rule links, templates, template-rule links and instrument-type links, so every later lookup
     * is done in memory on moSet.
     */
    @Override
    protected void loadData() {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(
                TInstrumentTypeType.INSTANCE
                , TInstrumentTypeLgType.INSTANCE // NOSONAR
                , TInstrCategoryTypeType.INSTANCE
                , TInstrCategoryTypeLgType.INSTANCE
                , TSysInstrTypeType.INSTANCE
                , TSysInstrTypeLgType.INSTANCE // NOSONAR
        )).addAll(TControlDataTypeType.getAnalytics()).addAll(
                moAccess.runQueries(
                        moAccess.startQuery(DataControlGenericRuleType.INSTANCE).selectAll(),
                        moAccess.startQuery(DataControlTypeRuleAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(DataControlTemplateType.INSTANCE).selectAll(),
                        moAccess.startQuery(DataControlTemplateRuleAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(DataControlInstrTypeRuleAssocType.INSTANCE).selectAll())
        );
        // The two folder objects are built locally, never queried; putting them in moSet lets
        // createRootAssocMos find them and link them to the root.
        moSetBuilder.add(createGenericRulesNodeMo()).add(createTemplatesNodeMo());
        moSet = moSetBuilder.getMoSet();
    }

    /**
     * editorFactory has to exist before createDataControlPanel, since createNameField asks it for
     * the name editors.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        final JSplitPane splitPane = createDataControlPanel();
        add(splitPane, BorderLayout.CENTER);
    }

    private void initListeners() {
        // A selected rule shows the rule card and enables the instrument-type button; a null
        // selection shows the empty card and disables the button again.
        selectionHandler.addListener(DataControlGenericRuleType.INSTANCE,
                (MoSingleSelectionListener) dataControlGenericRuleMo -> {
                    if (dataControlGenericRuleMo != null) {
                        ruleSettingPanelCardLayout.show(ruleSettingPanel, RULE_PANEL);
                        instrumentTypeAssocButton.setEnabled(true);
                    } else {
                        ruleSettingPanelCardLayout.show(ruleSettingPanel, EMPTY_PANEL);
                        instrumentTypeAssocButton.setEnabled(false);
                    }
                });
        // The template panel receives the selection even when it is null, so it can drop its
        // previous template.
        selectionHandler.addListener(DataControlTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> { //NOSONAR
            ruleSettingPanelCardLayout.show(ruleSettingPanel, templateMo == null ? EMPTY_PANEL : TEMPLATE_PANEL);
            templatePanel.updateSelectedTemplate(templateMo);
        });
    }

    /**
     * True as soon as moSet holds any uncommitted change, including deletions made through the
     * tree actions.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Returns true only when there are changes, the checks report nothing and applyChanges
     * succeeds; with no changes it returns false without touching the database.
     */
    public boolean commit() {
        if (isModified()) {
            // Reruns both registered checks over the current content of moSet; stale results from
            // an earlier commit are replaced.
            statusHandler.refresh();
            if (statusHandler.hasMessages()) {
                // Error checks
                JMoStatusTableDialog
                        .init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                        .withTitle(ATRResource.getString("error")).get().showDialog();
                // On any check message the error dialog is shown and nothing is applied, leaving
                // edits in moSet so the user can correct them and commit again.
                return false;
            }
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
        return false;
    }

    /**
     * Package-private access to the rule controls panel; null until createGenericRulePanel has run
     * during construction.
     */
    FIARuleDataControlsPanel getDataControlsPanel() {
        return dataControlsPanel;
    }

    private JSplitPane createDataControlPanel() {
        // The two name editors are created once and shared: each is handed both to the tree, whose
        // label for the selected node reads its live text, and to the panel that displays it.
        final JTextField genericRuleNameField = createNameField(DataControlGenericRuleType.INSTANCE,
                DataControlGenericRuleType.NAME);
        final JTextField templateNameField = createNameField(DataControlTemplateType.INSTANCE,
                DataControlTemplateType.NAME);

        // Built before the template panel so hierarchyManager and treePanel exist when the actions
        // and panels that reference them are created.
        final JPanel leftRuleTree = createLeftRuleTree(genericRuleNameField, templateNameField);

        templatePanel = new FIADataControlTemplatePanel(templateNameField, editorFactory, selectionHandler, moAccess,
                moSet, isRightReadOnly);

        ruleSettingPanelCardLayout = new CardLayout();
        ruleSettingPanel = new JPanel(ruleSettingPanelCardLayout);
        ruleSettingPanel.add(EMPTY_PANEL, new JPanel());
        ruleSettingPanel.add(RULE_PANEL, createGenericRulePanel(genericRuleNameField));
        ruleSettingPanel.add(TEMPLATE_PANEL, templatePanel);

        // Left tree and right card panel in a horizontal split with the divider at 270 pixels.
        return GUISplitPanelBuilder.initHorizontal().setLeft(leftRuleTree).setRight(ruleSettingPanel)
                .setDividerLocation(270).getSplitPane();
    }

    private JTextField createNameField(ObjectType objectType, StringField nameField) {
        // The editor is bound by the factory to the given name field of whichever object of
        // objectType is selected.
        final JTextField genericRuleNameField = (JTextField) editorFactory.getEditor(nameField);
        genericRuleNameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Typing with nothing of this type selected does nothing; otherwise the selected
                // node is marked changed and the tree repainted, so its label, which the
                // stringifier in createTreePanel takes from this same text field, follows each
                // keystroke.
                final ManagedObject genericRuleMo = selectionHandler.getLastSelectedMo(objectType);
                if (genericRuleMo == null) {
                    return;
                }
                hierarchyManager.nodeChanged(genericRuleMo.getKey(), false);
                treePanel.updateUI();
            }
        });
        return genericRuleNameField;
    }

    private JPanel createLeftRuleTree(JTextField genericRuleNameField, JTextField templateNameField) {
        // The manager must exist before the tree panel, whose model wraps it, and before the
        // actions that receive it.
        hierarchyManager = createHierarchyManager();
        treePanel = createTreePanel(genericRuleNameField, templateNameField);
        createPopUpMenuAndToolBar();
        treePanel.getTree().expandAtLevel(1);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(treePanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * The same three action objects are added to the popup menu and to the tree toolbar, so both
     * entry points share one set of actions.
     */
    private void createPopUpMenuAndToolBar() {
        // Creation action generic rule
        final MoAction createNewRuleOrTemplateMoAction = new CreateRuleOrTemplateMoAction(moSet, moAccess,
                treePanel.getTree(), hierarchyManager, selectionHandler, isRightReadOnly);
        // Duplicate rule
        final MoAction duplicateRuleOrTemplateMoAction = createDuplicateFiaDataControlSettingMoAction();
        // Delete rule
        final MoAction deleteRuleOrTemplateMoAction = createDeleteRuleOrTemplateMoAction();

        // Popup menu.
        final JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreePopupMenu(treePanel.getTree());
        popupMenu.add(createNewRuleOrTemplateMoAction);
        popupMenu.add(deleteRuleOrTemplateMoAction);
        popupMenu.add(duplicateRuleOrTemplateMoAction);
        treePanel.getTree().setPopupMenu(popupMenu);

        // Tool-bar actions.
        treePanel.addAction(createNewRuleOrTemplateMoAction, "createNewRuleOrTemplateButton");
        treePanel.addAction(deleteRuleOrTemplateMoAction, "deleteRuleOrTemplateButton");
        treePanel.addAction(duplicateRuleOrTemplateMoAction, "duplicateRuleOrTemplateButton");
    }

    private DeleteRuleOrTemplateMoAction createDeleteRuleOrTemplateMoAction() {
        // Deletes a rule together with its control-data links and instrument-type links, found by
        // matching the rule's ID, then drops the rule itself, clears the rule selection and
        // refreshes the tree.
        final MoFunctor ruleFunctor = mo -> {
            final ManagedObject ruleMo = mo;
            if (ruleMo == null) {
                return;
            }
            // Delete rules - control data links
            moSet.getAll(DataControlTypeRuleAssocType.INSTANCE,
                    new MoFieldFilter(DataControlTypeRuleAssocType.GENERIC_RULE_ID,
                            ruleMo.get(DataControlGenericRuleType.ID)
            )).forEachMoRun(new DeleteMoFunctor(moSet));
            // Delete rules - instrument type links
            moSet.getAll(DataControlInstrTypeRuleAssocType.INSTANCE,
                    new MoFieldFilter(DataControlInstrTypeRuleAssocType.RULE_ID,
                            ruleMo.get(DataControlGenericRuleType.ID)
            )).forEachMoRun(new DeleteMoFunctor(moSet));
            // Delete rule MO
            final Key ruleKey = ruleMo.getKey();
            // Links are removed first, while the rule's ID is still read from a live object, then
            // the rule key is deleted from moSet.
            moSet.delete(ruleKey);
            // Clearing the selection keeps getLastSelectedMo from returning the rule that was just
            // deleted.
            selectionHandler.clearSelection(DataControlGenericRuleType.INSTANCE);
            refreshTree();
            treePanel.getTree().requestFocusInWindow();
        };
        // Same pattern for templates: template-rule links matching the template ID are deleted,
        // then the template, then the selection is cleared and the tree refreshed.
        final MoFunctor templateFunctor = mo -> {
            final ManagedObject templateMo = mo;
            if (templateMo == null) {
                return;
            }
            // Delete link template - rule
            moSet.getAll(DataControlTemplateRuleAssocType.INSTANCE,
                    new MoFieldFilter(DataControlTemplateRuleAssocType.TEMPLATE_ID,
                            templateMo.get(DataControlTemplateType.ID)
            )).forEachMoRun(new DeleteMoFunctor(moSet));
            // Delete template MO
            final Key templateKey = templateMo.getKey();
            moSet.delete(templateKey);
            selectionHandler.clearSelection(DataControlTemplateType.INSTANCE);
            refreshTree();
            treePanel.getTree().requestFocusInWindow();
        };
        // The links passed to ignoreLink are exactly those whose rows the wrapped functor deletes
        // itself, so the constraint check does not count them as references that block deletion.
        final CheckAndDeleteMoFunctor constraintRuleFunctor = new CheckAndDeleteMoFunctor(moAccess, ruleFunctor,
                this, BrabetorTypesRepository.get()).ignoreLink(DataControlTypeRuleAssocType.GENERIC_RULE_ID)
                        .ignoreLink(DataControlInstrTypeRuleAssocType.RULE_ID);

        // For templates only the template-rule link is ignored, matching what templateFunctor
        // removes.
        final CheckAndDeleteMoFunctor constraintTemplateFunctor = new CheckAndDeleteMoFunctor(moAccess, templateFunctor,
                this, BrabetorTypesRepository.get()).ignoreLink(DataControlTemplateRuleAssocType.TEMPLATE_ID);
        // The action receives both wrapped functors alongside the selection handler, pairing a
        // rule deletion path with a template deletion path.
        return new DeleteRuleOrTemplateMoAction(selectionHandler, isRightReadOnly, constraintRuleFunctor,
                constraintTemplateFunctor);
    }

    private DuplicateRuleOrTemplateMoAction createDuplicateFiaDataControlSettingMoAction() {
        return new DuplicateRuleOrTemplateMoAction(moSet, moAccess, treePanel.getTree(), hierarchyManager,
                selectionHandler, isRightReadOnly);
    }

    private HierarchyManager createHierarchyManager() {
        // creating root.
        rootMo = HierarchyRootType.createRoot("Root", 1);
        // reset replaces all root rows and all hierarchy association rows in moSet with these, so
        // calling this again does not pile up duplicate roots or links.
        moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));
        moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, createRootAssocMos());
        // Root children are the folder nodes through the declared association; folder children are
        // computed by the functor below.
        return HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, DataControlNodeType.ID)
                .registerSorter(HierarchyRootType.INSTANCE, new RootSorter(moSet, descriptionHandler))
                .declare(DataControlNodeType.INSTANCE, new HierarchyManagerBuilder.HierarchyBasedFunctor() {
                    @Override
                    public List<ManagedObject> getChildren(ManagedObject nodeMo, MoSet moSet) {
                        // Folder 1 yields every rule and folder 2 every template, each sorted by
                        // name; for example a template set named B, A, C is shown as A, B, C under
                        // the templates folder.
                        if (nodeMo.get(DataControlNodeType.ID) == GENERIC_RULES_NODE_ID) {
                            return moSet.getAll(DataControlGenericRuleType.INSTANCE)
                                    .sort(MoSorter.initWithField(DataControlGenericRuleType.NAME));
                        } else if (nodeMo.get(DataControlNodeType.ID) == TEMPLATES_NODE_ID) {
                            return moSet.getAll(DataControlTemplateType.INSTANCE)
                                    .sort(MoSorter.initWithField(DataControlTemplateType.NAME));
                        } else {
                            // Only the two folder IDs created in loadData are valid; any other
                            // node ID is rejected with an exception.
                            throw new InvalidCodeException("Invalid node id");
                        }
                    }

                    @Override
                    public void clearCache() {
                        // Do nothing
                    }
                }).get(rootMo);
    }

    private JMoTreePanel createTreePanel(JTextField genericRuleNameField, JTextField templateNameField) {
        final JMoTreePanel jMoTreePanel = JMoTreeBuilder
                .init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler,
                        moAccess.getDescriptionHandler(), isRightReadOnly)
                .setSpecificLabelStringifier(DataControlGenericRuleType.INSTANCE, (dataControlGenericRuleMo, moSet) -> {    //NOSONAR
                    final ManagedObject selectedGenericRuleMo = selectionHandler
                            .getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
                    if (selectedGenericRuleMo != null && MoUtils.equals(selectedGenericRuleMo, dataControlGenericRuleMo)) {
                        return genericRuleNameField.getText();
                    }
                    return TypeStringifiers.getStringifier(DataControlGenericRuleType.INSTANCE)
                            .toString(dataControlGenericRuleMo, moSet);
                })
                .setSpecificLabelStringifier(DataControlTemplateType.INSTANCE,
                        (dataControlTemplateMo, moSet) -> {
                            final ManagedObject selectedTemplateMo = selectionHandler
                                    .getLastSelectedMo(DataControlTemplateType.INSTANCE);
                            if (selectedTemplateMo != null
                                    && MoUtils.equals(selectedTemplateMo, dataControlTemplateMo)) {
                                return templateNameField.getText();
                            }
                            return TypeStringifiers.getStringifier(DataControlTemplateType.INSTANCE)
                                    .toString(dataControlTemplateMo, moSet);
                        })
                .setRootAsNotVisible()
                .useObjectTypeRenderer(DataControlNodeType.INSTANCE, new FIADataControlFolderItemRenderer())
                .useObjectTypeRenderer(DataControlTemplateType.INSTANCE,
                        new IconItemRenderer(IconItemRenderer.Icons.FIA_DATA_CONTROL))
                .useObjectTypeRenderer(DataControlGenericRuleType.INSTANCE,
                        new IconItemRenderer(IconItemRenderer.Icons.FIA_DATA_CONTROL))
                .getTreePanel();
        // Component name for the tree panel.
        jMoTreePanel.setName("leftPanel");
        return jMoTreePanel;
    }

    private Collection<ManagedObject> createRootAssocMos() {
        // Produces one association per folder object found in moSet, which after loadData means
        // the two folders, each linked to rootMo.
        final List<ManagedObject> rootAssocMos = new ArrayList<>();
        final MoList folderMos = moSet.getAll(DataControlNodeType.INSTANCE);
        for (final ManagedObject folderMo : folderMos) {
            rootAssocMos.add(HierarchyAssocType.createAssociation(folderMo.get(DataControlNodeType.ID), rootMo));
        }
        return rootAssocMos;
    }

    // Generic rules folder node
    private ManagedObject createGenericRulesNodeMo() {
        // Folder for rules, ID 1, labelled from the resource bundle; its ID is what getChildren
        // tests to return the rules.
        return ManagedObjectBuilder.init(DataControlNodeType.INSTANCE).set(DataControlNodeType.ID, GENERIC_RULES_NODE_ID)
                .set(DataControlNodeType.PARENT_ID, GENERIC_RULES_NODE_ID)
                .set(DataControlNodeType.NAME, ATRResource.getString("fiaControlGenericRule.genericRules")).getMo();
    }

    /**
     * Folder for templates, ID 2; it carries GENERIC_RULES_NODE_ID as its PARENT_ID, while its
     * link to the root comes from createRootAssocMos.
     */
    private ManagedObject createTemplatesNodeMo() {
        return ManagedObjectBuilder.init(DataControlNodeType.INSTANCE).set(DataControlNodeType.ID, TEMPLATES_NODE_ID)
                .set(DataControlNodeType.PARENT_ID, GENERIC_RULES_NODE_ID)
                .set(DataControlNodeType.NAME,
                        ATRResource.getString("fiaControlGenericRule.templates"))
                .getMo();
    }

    private JPanel createGenericRulePanel(JTextField genericRuleNameField) {
        // Kept in a field so getDataControlsPanel can return it.
        dataControlsPanel = new FIARuleDataControlsPanel(moSet, descriptionHandler, selectionHandler, isRightReadOnly);
        // Three stacked rows make up the rule card: name and ID with the instrument-type button,
        // the control data to check, then the controls panel; each row is built over the shared
        // moSet and selection handler.
        final JPanel rightPanel = GUIGridPanelBuilder.init()
                .add(createRuleCharacteristicsPanel(genericRuleNameField)).newRow()
                .add(new FIARuleControlDataToCheckPanel(moSet, moAccess, editorFactory, selectionHandler)).newRow()
                .add(dataControlsPanel).newRow().getFilledPanel();

        rightPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fiaControlGenericRule.title")));
        return rightPanel;
    }

    private JPanel createRuleCharacteristicsPanel(JTextField genericRuleNameField) {
        // Rule's name setting.
        final JPanel ruleNamePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(DataControlGenericRuleType.NAME)))
                .add(genericRuleNameField, new Insets(0, 23, 0, 0))
                .add(new JLabel(descriptionHandler.getName(DataControlGenericRuleType.ID)))
                .add(editorFactory.getJMoLabel(DataControlGenericRuleType.ID)).getFilledPanel();
        // Popup to link instr type and rule
        instrumentTypeAssocButton = new JButton(new OpenInstrumentTypesPopupAction(moAccess, moSet, descriptionHandler,
                selectionHandler, editorFactory, this));
        instrumentTypeAssocButton.setName("instrumentTypeAssocButton");
        instrumentTypeAssocButton.setEnabled(false);
        JPanel instrumentTypeAssocPanel = GUIGridPanelBuilder.init().add(instrumentTypeAssocButton)
                .insertGlue()
                .getFilledPanel(ATRResource.getString("fiaControlGenericRule.instrumentsUniverse"));
        final JPanel rulePanel = GUIGridPanelBuilder.init().add(ruleNamePanel).newRow().add(instrumentTypeAssocPanel)
                .getFilledPanel();

        // Name field size
        JComponentUtils.resizeComponent(genericRuleNameField, new Dimension(250, 20));
        return rulePanel;

    }

    /**
     * Initialise the selected mo associated to template id or rule id. If template id is not null, select
     * associated templateMo, otherwise, select genericRuleId mo associated mo.
     * @param templateId to select node
     * @param genericRuleId to select node
     */
    public void initialiseSelection(Integer templateId, Integer genericRuleId) {
        // A template ID takes precedence over a rule ID: (3, 7) selects template 3 and ignores
        // rule 7, while (null, 7) selects rule 7; the node is then expanded and selected in the
        // tree.
        final ManagedObject mo;
        if (templateId == null) {
            mo = moSet.findMo(KeyBuilder.createSingle(DataControlGenericRuleType.INSTANCE, genericRuleId));
        } else {
            mo = moSet.findMo(KeyBuilder.createSingle(DataControlTemplateType.INSTANCE, templateId));
        }
        treePanel.expandAndSelectNode(mo);
    }

    /**
     * Check if the perimeter (rule - instrument link) is defined for the selected rule.
     */
    private static class RulePerimeterShouldBeSpecified extends AbstractMoCheck {

        private RulePerimeterShouldBeSpecified() {
            // Runs once per generic rule in moSet.
            super(DataControlGenericRuleType.INSTANCE);
        }

        @Override
        public void process(ManagedObject genericRuleMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
                QueryBuilderFactory queryBuilderFactory, MoReport report) {
            // A rule with no instrument-type link whose RULE_ID matches its ID gets an error on
            // the rule as a whole, the field argument being null.
            if (moSet.getAll(DataControlInstrTypeRuleAssocType.INSTANCE, new MoFieldFilter(
                    DataControlInstrTypeRuleAssocType.RULE_ID,
                    genericRuleMo.get(DataControlGenericRuleType.ID)
            )).isEmpty()) {
                report.addMessage(genericRuleMo.getKey(), null,
                        Message.error("msg.fiaControlGenericRule.missingPerimeter"));
            }
        }
    }

    /**
     * Check if the value has been filled for the selected rule.
     */
    private static class MandatoryControlDataCriteria extends AbstractMoCheck {

        /** Description handler used for the field names in the messages. */
        private final MoDescriptionHandler descriptionHandler;

        /**
         * Constructor.
         *
         * @param descriptionHandler
         *            : description handler
         */
        MandatoryControlDataCriteria(MoDescriptionHandler descriptionHandler) {
            // Applies to generic rules; the description handler supplies readable field names for
            // the messages.
            super(DataControlGenericRuleType.INSTANCE);
            this.descriptionHandler = descriptionHandler;
        }

        // NOSONAR : Cyclomatic complexity
        @Override
        public void process(ManagedObject ruleMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
                QueryBuilderFactory queryBuilderFactory, MoReport report) { // NOSONAR
            // Collects every control-data link of the rule; both the empty check and the per-link
            // loop below work on this list.
            final MoList ruleAssocMos = moSet.getAll(DataControlTypeRuleAssocType.INSTANCE,
                    new MoFieldFilter(
                            DataControlTypeRuleAssocType.GENERIC_RULE_ID,
                            ruleMo.get(DataControlGenericRuleType.ID)
                    ));
            // At least one control data type link is setup
            if (ruleAssocMos.isEmpty()) {
                // No link at all produces one error carrying the rule name, and the loop below
                // then has nothing to check.
                report.addMessage(ruleMo.getKey(), null, Message.error("msg.dataControl.noDataToCheckSelected")
                        .set("RULE_NAME", (Serializable) ruleMo.get(DataControlGenericRuleType.NAME)));
            }
            // Translates control data type names in the locale of the checked set, so messages
            // name the data type rather than its ID.
            final ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
            // Fields are correctly filled
            for (final ManagedObject ruleAssocMo : ruleAssocMos) {
                // Each link's control data type ID is turned into its external code and
                // translated, and that name is put into every message raised for the link.
                final Integer controlDataTypeId = ruleAssocMo.get(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID);
                final String controlDataTypeName = modelDescResource.translate(TControlDataTypeType.INSTANCE.getName(),
                        TControlDataTypeType.getExtCode(controlDataTypeId)
                );
                // Spike data
                if (ruleAssocMo.get(DataControlTypeRuleAssocType.SPIKE_DATA)) {
                    /// at least one relative or absolute value is set
                    if (ruleAssocMo.get(DataControlTypeRuleAssocType.SPIKE_DATA_RELATIVE_VALUE) == null
                            && ruleAssocMo.get(DataControlTypeRuleAssocType.SPIKE_DATA_ABSOLUTE) == null) {
                        report.addMessage(ruleMo.getKey(), null,
                                Message.error("msg.fiaControlGenericRule.noSpikeDataControlField")
                                        .set("CONTROL_DATA", controlDataTypeName));
                    }
                    addMessageForNegativeControlData(ruleMo, ruleAssocMo, report, controlDataTypeName,
                            DataControlTypeRuleAssocType.SPIKE_DATA_RELATIVE_VALUE);
                }
                // Stale data
                if (ruleAssocMo.get(DataControlTypeRuleAssocType.STALE_DATA)) {
                    // With stale checking on, both the day count and the threshold are required,
                    // each reported against its own field.
                    addMessageForMissingField(ruleMo, ruleAssocMo, report, controlDataTypeName,
                            DataControlTypeRuleAssocType.STALE_DATA_DAYS);
                    addMessageForMissingField(ruleMo, ruleAssocMo, report, controlDataTypeName,
                            DataControlTypeRuleAssocType.STALE_DATA_THRESHOLD);
                    // The range test runs only when days is set, so a missing value yields just
                    // the missing-field error; 2 and 15 pass, while 1 or 16 give the between error
                    // with MIN_VALUE 2 and MAX_VALUE 15.
                    if (ruleAssocMo.get(DataControlTypeRuleAssocType.STALE_DATA_DAYS) != null) {   // NOSONAR :
                        // same condition
                        if (ruleAssocMo.get(DataControlTypeRuleAssocType.STALE_DATA_DAYS) < 2
                                || ruleAssocMo.get(DataControlTypeRuleAssocType.STALE_DATA_DAYS) > 15) {

                            report.addMessage(ruleMo.getKey(),
                                    DataControlTypeRuleAssocType.STALE_DATA_DAYS,
                                    Message.error("msg.fiaControlGenericRule.betweenDataControlField")
                                            .set("FIELD", descriptionHandler.getName(
                                                    DataControlTypeRuleAssocType.STALE_DATA_DAYS))
                                            .set("MIN_VALUE", 2)
                                            .set("MAX_VALUE", 15)
                                            .set("CONTROL_DATA", controlDataTypeName)
                            );
                        }
                    }
                    // A missing threshold passes this test and is already reported as missing
                    // above; only a negative value adds a second error.
                    addMessageForNegativeControlData(ruleMo, ruleAssocMo, report, controlDataTypeName,
                            DataControlTypeRuleAssocType.STALE_DATA_THRESHOLD);
                }
                // No control data selected
                if (!ruleAssocMo.get(DataControlTypeRuleAssocType.MISSING_DATA)
                        && !ruleAssocMo.get(DataControlTypeRuleAssocType.SPIKE_DATA)
                        && !ruleAssocMo.get(DataControlTypeRuleAssocType.STALE_DATA)) {
                    report.addMessage(ruleMo.getKey(), null,
                            Message.error("msg.fiaControlGenericRule.noSelectedControlData")
                                    .set("CONTROL_DATA", controlDataTypeName));
                }
            }
        }

        private void addMessageForMissingField(ManagedObject ruleMo, ManagedObject ruleAssocMo, MoReport report,
                String controlDataTypeName, Field field) {
            // Only null counts as missing; the error is attached to the specific field so the
            // status dialog can point at it.
            if (ruleAssocMo.get(field) == null) {
                report.addMessage(ruleMo.getKey(), field,
                        Message.error("msg.fiaControlGenericRule.missingDataControlField")
                                .set("FIELD", descriptionHandler.getName(field))
                                .set("CONTROL_DATA", controlDataTypeName));
            }
        }

        private void addMessageForNegativeControlData(ManagedObject ruleMo, ManagedObject ruleAssocMo,
                MoReport report, String controlDataTypeName, DoubleField doubleField) {
            // Null passes here, being handled elsewhere, and zero passes too; for example -0.5
            // raises the negative-value error while 0.0 does not.
            if (ruleAssocMo.get(doubleField) != null
                    && ruleAssocMo.get(doubleField) < 0) {
                report.addMessage(ruleMo.getKey(), doubleField,
                        Message.error("msg.fiaControlGenericRule.negativeDataControlField")
                                .set("FIELD", descriptionHandler.getName(doubleField))
                                .set("CONTROL_DATA", controlDataTypeName)
                );
            }
        }
    }

}
