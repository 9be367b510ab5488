/*
 * Swing panel for editing effect override rules, templates and the weight matrix attached to them,
 * all held in one MoSet. A rule tree on the left and a RuleSettingPanel on the right share a
 * single MoSelectionHandler, so whatever is selected in the tree drives the editors. A filter
 * panel sits on top unless the panel is built for preview. Update listeners on the matrix object
 * type post-process weight edits. commit validates the set through a MoSetStatusHandler before
 * applying matrix changes through MoAccess. Move buttons reorder rules within a portfolio by
 * swapping their ORDER_BY_PTF values.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.renderer.IconItemRenderer;
import com.brabetor.client.fia.effectoverride.panels.RuleSettingPanel;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.client.fia.effectoverride.utils.RuleScopeShouldBeSpecified;
import com.brabetor.client.fia.effectoverride.utils.WeightSumErrorManager;
import com.brabetor.client.fia.effectoverride.utils.actions.ActionsFactory;
import com.brabetor.client.fia.effectoverride.utils.actions.CreateRuleMoAction;
import com.brabetor.client.fia.effectoverride.utils.filter.MatrixChecksMoFilter;
import com.brabetor.client.fia.effectoverride.utils.renderer.EffectOverrideRuleItemRenderer;
import com.brabetor.client.fia.effectoverride.utils.renderer.FolderItemRenderer;
import com.brabetor.client.framemanager.types.EffectOverrideConfiguration;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.checks.BeginDateShouldBeBeforeEndDateCheck;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Shares the MoSet, selection handler and hierarchy manager with the tree, the setting panel and
 * the actions it builds, so every part sees the same edits.
 */
public class EffectOverridePanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    /**
     * Given to EffectOverrideRuleItemRenderer when the tree is built; the non-preview constructor
     * passes null.
     */
    private final Integer chosenRuleId;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoSetStatusHandler statusHandler;

    /**
     * True only through the four-argument constructor. In preview no checkbox, popup menu, toolbar
     * actions or move buttons are created, so showInactivedCheckBox and createNewRuleMoAction stay
     * null and the code that reads them tests forPreview first.
     */
    private final boolean forPreview;

    private JCheckBox showInactivedCheckBox;
    private HierarchyManager hierarchyManager;

    private JMoTreePanel treePanel;

    private EffectOverrideMatrixObjectTypeManager matrixManager;
    private JMoEditorFactory editorFactory;
    private EffectOverrideFilterPanel effectOverrideFilterPanel;
    /**
     * Set by refresh and read live by the hierarchy manager through a supplier, and by the move
     * buttons' enablement listener.
     */
    private boolean treeTableFiltered = false;
    private CreateRuleMoAction createNewRuleMoAction;
    private MatrixChecksMoFilter matrixChecksMoFilter;

    private RuleSettingPanel ruleSettingPanel;

    /**
     * Standard mode: builds its own MoSet from moAccess, is not a preview and has no chosen rule.
     */
    EffectOverridePanel(final MoAccess moAccess, final boolean isRightReadOnly) {
        this(moAccess, isRightReadOnly, false, EffectOverrideUtils.createMoSet(moAccess), null);
    }

    /**
     * Preview mode: works on a MoSet supplied by the caller and highlights chosenRuleId through
     * the rule renderer.
     */
    EffectOverridePanel(final MoAccess moAccess, final boolean isRightReadOnly, final MoSet moSet, final Integer chosenRuleId) {
        this(moAccess, isRightReadOnly, true, moSet, chosenRuleId);
    }

    /**
     * Construction order matters: the matrix manager must exist before the status handler, checks,
     * layout and listeners, since all of them use its object type or the manager itself.
     */
    private EffectOverridePanel(final MoAccess moAccess, final boolean isRightReadOnly, final boolean forPreview, final MoSet moSet, final Integer chosenRuleId) {
        this.forPreview = forPreview;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.chosenRuleId = chosenRuleId;
        final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();

        this.selectionHandler = new MoSelectionHandler();
        this.moSet = moSet;

        createMatrixManager();

        // Checks cover rules, templates and matrix rows; the filter map built here limits rule
        // checks to alive rules and also creates matrixChecksMoFilter as a side effect.
        statusHandler = new MoSetStatusHandler(this.moSet, new ObjectType[] { EffectOverrideRuleType.INSTANCE, EffectOverrideTemplateType.INSTANCE, matrixManager.getObjectType() }, false,
                descriptionHandler, buildFiltersByObjectTypeForStatusHandler(), false);
        // Runs after the status handler exists because the checks are added to it; the weight-sum
        // check needs matrixManager.
        registerChecks();

        // createLayout creates editorFactory, hierarchyManager, treePanel and the filter panel, so
        // initListeners must come after it.
        createLayout();
        initListeners();
    }

    /**
     * The flag is stored before reset because the hierarchy manager reads it through its supplier
     * while rebuilding, and the move buttons read it on the next selection. The tree is expanded
     * to level 1 again because reset rebuilds it.
     */
    public void refresh(final boolean isTreeTableFiltered) {
        treeTableFiltered = isTreeTableFiltered;
        hierarchyManager.reset();
        treePanel.getTree().expandAtLevel(1);
        ruleSettingPanel.clearSelections();
    }

    /**
     * Delegates to the filter panel, which createHierarchyManager creates in both modes.
     */
    public ManagedObject getMoInitializedWithFilterValues() {
        if (effectOverrideFilterPanel != null) {
            return effectOverrideFilterPanel.getMoInitializedWithDefaultValues();
        }
        return null;
    }

    /**
     * Only changes to the matrix object type count, which matches the object types commit applies.
     */
    public boolean isModified() {
        return moSet.containsChanges(new ObjectType[] { matrixManager.getObjectType() });
    }

    /**
     * Returns false when nothing is modified or when checkData finds an error. Because of
     * short-circuiting, checks and their dialog run only when there are changes. Otherwise it
     * returns the result of applyChanges. The callback forces the last selected rule to be
     * selected again and refreshes the tree, so the view follows the applied state.
     */
    public boolean commit() {
        if (isModified() && checkData()) {
            return moAccess.applyChanges(moSet, () -> {
                if (selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE) != null) {
                    selectionHandler.forceSelect(selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE));
                }
                EffectOverrideUtils.refreshTree(hierarchyManager, treePanel);
            }, new ObjectType[] { matrixManager.getObjectType() });
        }
        return false;
    }

    void selectRuleNode(final ManagedObject chosenRuleMo) {
        treePanel.selectNode(chosenRuleMo);
    }

    /**
     * The prototype carries only the instrument id; the portfolio id goes to the action
     * separately, along with false as its first argument.
     */
    void createNewRule(final EffectOverrideConfiguration configuration) {
        final ManagedObject prototypeMo = ManagedObjectBuilder.init(EffectOverrideRuleType.INSTANCE).set(EffectOverrideRuleType.INSTR_ID, configuration.getInstrumentId()).getMo();
        createNewRuleMoAction.createNewRule(false, configuration.getPortfolioId(), prototypeMo);
    }

    /**
     * editorFactory must be created before the details panel, because the name fields and the
     * checkbox are taken from it. The filter panel is created in both modes but only added in
     * non-preview.
     */
    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);

        final JSplitPane splitPane = createEffectOverrideDetailsPanel();

        if (!forPreview) {
            add(effectOverrideFilterPanel, BorderLayout.NORTH);
        }
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * safeRefresh computes the initial status once all three checks are registered.
     */
    private void registerChecks() {
        statusHandler.addCheck(new BeginDateShouldBeBeforeEndDateCheck(EffectOverrideRuleType.INSTANCE, EffectOverrideRuleType.BEGIN_DATE, EffectOverrideRuleType.END_DATE));
        statusHandler.addCheck(new RuleScopeShouldBeSpecified());
        statusHandler.addCheck(WeightSumErrorManager.createChecker(matrixManager));
        statusHandler.safeRefresh();
    }

    /**
     * All three listeners react to updates of the matrix object type only.
     */
    private void initListeners() {
        final NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(20, EffectOverrideChangeType.INSTANCE, moAccess);
        // Weight values of zero are handed to a helper that, by its use here, converts them to
        // null; the next listener turns matrix line updates into change objects whose ids come
        // from nextIdProvider.
        moSet.addUpdateChangeListener(matrixManager.getObjectType(), EffectOverrideUtils.convertZeroToNullForWeightValues(moSet));
        moSet.addUpdateChangeListener(matrixManager.getObjectType(), matrixManager.convertMatrixLineUpdateIntoEffectOverrideChanges(moSet, nextIdProvider));
        // Negative weights are cleared
        moSet.addUpdateChangeListener(matrixManager.getObjectType(), (matrixMo, field, value) -> {
            // The cast is safe before the null test since casting null succeeds. A weight of -0.5
            // is reset to null, while 0 and positive values stay.
            final Double weight = (Double) value;
            if (value == null) {
                return;
            }
            if (DoubleUtils.isLesserThan(weight, 0d)) {
                moSet.update(matrixMo.getKey(), field, null);
            }
        });
    }

    /**
     * Builds matrix rows from the distinct rule ids in the set and from every change object it
     * already holds.
     */
    private void createMatrixManager() {
        matrixManager = EffectOverrideMatrixObjectTypeManager.init(moSet);
        matrixManager.createMatrixesMos(moSet.getAll(EffectOverrideRuleType.INSTANCE).getUniqueValues(EffectOverrideRuleType.ID), moSet.getAll(EffectOverrideChangeType.INSTANCE));
    }

    /**
     * Both name fields are created before the tree because the tree's label stringifiers read
     * their live text. RuleSettingPanel is created after the left tree so that
     * showInactivedCheckBox already exists; in preview it is null.
     */
    private JSplitPane createEffectOverrideDetailsPanel() {
        final JTextField effectOverrideRuleNameField = createNameField(EffectOverrideRuleType.INSTANCE, EffectOverrideRuleType.NAME);
        final JTextField templateNameField = createNameField(EffectOverrideTemplateType.INSTANCE, EffectOverrideTemplateType.NAME);

        final JPanel leftRuleTree = createLeftRuleTree(effectOverrideRuleNameField, templateNameField, editorFactory);
        ruleSettingPanel = new RuleSettingPanel(matrixManager, editorFactory, selectionHandler, moAccess, moSet, isRightReadOnly, forPreview).create(effectOverrideRuleNameField,
                templateNameField, showInactivedCheckBox);

        return GUISplitPanelBuilder.initHorizontal().setLeft(leftRuleTree).setRight(ruleSettingPanel.getRuleSettingPanel()).setDividerLocation(270).getSplitPane();
    }

    /**
     * The editor comes from editorFactory bound to the given field. On each key release the tree
     * node of the last selected object of that type is marked changed and repainted, so its label,
     * which reads this field for the selected node, follows the typing. Nothing happens when
     * nothing of that type is selected.
     */
    private JTextField createNameField(final ObjectType objectType, final StringField nameField) {
        final JTextField effectOverrideRuleNameField = (JTextField) editorFactory.getEditor(nameField);
        effectOverrideRuleNameField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                final ManagedObject effecOverrideRuleMo = selectionHandler.getLastSelectedMo(objectType);
                if (effecOverrideRuleMo == null) {
                    return;
                }
                hierarchyManager.nodeChanged(effecOverrideRuleMo.getKey(), false);
                treePanel.updateUI();
            }
        });
        return effectOverrideRuleNameField;
    }

    /**
     * Order is required: the checkbox must exist before createHierarchyManager, which receives it;
     * the hierarchy manager must exist before the tree model uses it; and the tree must exist
     * before the actions that target it.
     */
    private JPanel createLeftRuleTree(final JTextField effectOverrideRuleNameField, final JTextField effectOverrideTemplateNameField, final JMoEditorFactory editorFactory) {
        if (!forPreview) {
            showInactivedCheckBox = editorFactory.getJCheckBox(ATRResource.getString("show.inactivated.rule"));
            showInactivedCheckBox.setName("showInactivatedCheckBox");
        }

        hierarchyManager = createHierarchyManager();

        treePanel = createTreePanel(effectOverrideRuleNameField, effectOverrideTemplateNameField);

        if (!forPreview) {
            createPopUpMenuAndToolBar();
        }
        treePanel.getTree().expandAtLevel(1);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(treePanel, BorderLayout.CENTER);

        if (!forPreview) {
            // Toggling the checkbox rebuilds the tree, so inactivated rules appear or disappear.
            showInactivedCheckBox.addActionListener(e -> EffectOverrideUtils.refreshTree(hierarchyManager, treePanel));
            panel.add(GUIGridPanelBuilder.init().add(showInactivedCheckBox).getFilledPanel(), BorderLayout.SOUTH);
        }
        return panel;
    }

    /**
     * Label rules: a rule with id -1 shows the results label, the selected rule or template shows
     * the current name field text, and any other node uses the type's default stringifier.
     * Portfolios, folders, templates and rules each get their own renderer.
     */
    private JMoTreePanel createTreePanel(final JTextField effectOverrideRuleNameField, final JTextField effectOverrideTemplateNameField) {
        return JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), this.moSet, this.selectionHandler, this.moAccess.getDescriptionHandler(), isRightReadOnly)
                .setSpecificLabelStringifier(EffectOverrideRuleType.INSTANCE, (effectOverrideRuleMo, moSet) -> {
                    final ManagedObject selectedEffectOverrideRuleMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);
                    // The id is compared with the boxed Integer -1, so equals matches a rule whose
                    // id field holds -1.
                    if (effectOverrideRuleMo.get(EffectOverrideRuleType.ID).equals(-1)) {
                        return ATRResource.getString("effectOverride.results");
                    }
                    if (selectedEffectOverrideRuleMo != null && MoUtils.equals(selectedEffectOverrideRuleMo, effectOverrideRuleMo)) {
                        return effectOverrideRuleNameField.getText();
                    }
                    return TypeStringifiers.getStringifier(EffectOverrideRuleType.INSTANCE).toString(effectOverrideRuleMo, moSet);
                }).setSpecificLabelStringifier(EffectOverrideTemplateType.INSTANCE, (effectOverrideTemplateMo, moSet) -> {
                    final ManagedObject selectedEffectOverrideTemplateMo = selectionHandler.getLastSelectedMo(EffectOverrideTemplateType.INSTANCE);
                    if (selectedEffectOverrideTemplateMo != null && MoUtils.equals(selectedEffectOverrideTemplateMo, effectOverrideTemplateMo)) {
                        return effectOverrideTemplateNameField.getText();
                    }
                    return TypeStringifiers.getStringifier(EffectOverrideTemplateType.INSTANCE).toString(effectOverrideTemplateMo, moSet);
                }).setRootAsNotVisible().useObjectTypeRenderer(PortfolioType.INSTANCE, new IconItemRenderer(IconItemRenderer.Icons.PORTFOLIO)).useObjectTypeRenderer(FolderType.INSTANCE, new FolderItemRenderer())
                .useObjectTypeRenderer(EffectOverrideTemplateType.INSTANCE, new IconItemRenderer(IconItemRenderer.Icons.TEMPLATE)).useObjectTypeRenderer(EffectOverrideRuleType.INSTANCE, new EffectOverrideRuleItemRenderer(chosenRuleId)).getTreePanel();
    }

    /**
     * The popup menu starts from the tree's expand menu and gets five of the actions. The
     * duplicate action is added only to the toolbar.
     */
    private void createPopUpMenuAndToolBar() {
        final ActionsFactory actionsFactory = new ActionsFactory(selectionHandler, moSet, moAccess, isRightReadOnly);
        createNewRuleMoAction = new CreateRuleMoAction(moSet, matrixManager, selectionHandler, moAccess, treePanel.getTree(), hierarchyManager, isRightReadOnly, this);
        createNewRuleMoAction = actionsFactory.createCreateRuleMoAction(matrixManager, treePanel.getTree(), hierarchyManager, this);
        final MoAction inactivateRuleMoAction = actionsFactory.createInactivateRuleMoAction(hierarchyManager, treePanel);
        final MoAction deleteTemplateMoAction = actionsFactory.createDeleteTemplateMoAction(hierarchyManager, treePanel, this);
        final MoOpenFrameAction previewRuleMoAction = actionsFactory.createPreviewRuleMoAction();
        final MoOpenFrameAction auditMoAction = actionsFactory.createAuditMoAction(this);
        final MoAction duplicateMoAction = actionsFactory.createDuplicateMoAction(treePanel, matrixManager, this, hierarchyManager);

        final JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreePopupMenu(treePanel.getTree());
        popupMenu.add(createNewRuleMoAction);
        popupMenu.add(inactivateRuleMoAction);
        popupMenu.add(deleteTemplateMoAction);
        popupMenu.add(previewRuleMoAction);
        popupMenu.add(auditMoAction);
        treePanel.getTree().setPopupMenu(popupMenu);

        treePanel.addAction(createNewRuleMoAction, "createNewRuleButton");
        treePanel.addAction(inactivateRuleMoAction, "inactivateRuleButton");
        treePanel.addAction(deleteTemplateMoAction, "deleteTemplateButton");
        treePanel.addAction(previewRuleMoAction, "previewRuleButton");
        treePanel.addAction(auditMoAction, "auditButton");
        treePanel.addAction(duplicateMoAction, "duplicateButton");

        // Ascending moves the rule down, toward higher order values; descending moves it up.
        treePanel.addButton(createMoveButton(hierarchyManager, treePanel, SortingType.ASCENDING, "down.icon", "moveDown"));
        treePanel.addButton(createMoveButton(hierarchyManager, treePanel, SortingType.DESCENDING, "up.icon", "moveUp"));
    }

    private JButton createMoveButton(final HierarchyManager hierarchyManager, final JMoTreePanel treePanel, final SortingType sorting, final String iconKey, final String toolTipKey) {
        // For a rule at order 5, moving down selects rules ordered above 5 and moving up selects
        // rules ordered below 5; the strict comparison excludes the rule itself.
        final MoFunctor moveFunctor = mo -> {
            final ManagedObject effectOverrideRuleMo = mo;
            final Integer initialOrder = effectOverrideRuleMo.get(EffectOverrideRuleType.ORDER_BY_PTF);

            final MoFilter orderFilter;
            if (sorting.isAscending()) {
                orderFilter = new StrictlyGreaterThanFilter(EffectOverrideRuleType.ORDER_BY_PTF, initialOrder);
            } else {
                orderFilter = new StrictlyLesserThanFilter(EffectOverrideRuleType.ORDER_BY_PTF, initialOrder);
            }
            moveEffectOverrideRuleMo(effectOverrideRuleMo, orderFilter, sorting, hierarchyManager, treePanel);
        };

        final JButton moveButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(EffectOverrideRuleType.INSTANCE).withSelectionHandler(selectionHandler).withActionFunctor(moveFunctor)
                .withIcon(IconsResource.getImageIcon(iconKey)).withTooltip(ATRResource.getString(toolTipKey)).withName(sorting.isAscending() ? "moveDownButton" : "moveUpButton"));
        // Generic rules can never be moved, and other rules cannot be moved while the tree is
        // filtered. A null selection leaves the button state unchanged.
        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) effectOverrideRuleMo -> {
            if (effectOverrideRuleMo != null) {
                if (effectOverrideRuleMo.get(EffectOverrideRuleType.IS_GENERIC)) {
                    moveButton.setEnabled(false);
                } else {
                    moveButton.setEnabled(!treeTableFiltered);
                }
            }
        });
        return moveButton;
    }

    /**
     * Looks only at rules in the same portfolio that lie beyond the current one, sorted in the
     * move direction, so the first entry is the closest neighbour.
     */
    private void moveEffectOverrideRuleMo(final ManagedObject currentEffectOverrideRuleMo, final MoFilter nextOrPreviousMoFilter, final SortingType sortingType, final HierarchyManager hierarchyManager,
            final JMoTreePanel treePanel) {
        final Integer currentPortfolioId = currentEffectOverrideRuleMo.get(EffectOverrideRuleType.PTF_ID);
        final MoList nextEffectOverrideRulesInPortfolioMos = moSet.getAll(EffectOverrideRuleType.INSTANCE, new AndFilter(new MoFieldFilter(EffectOverrideRuleType.PTF_ID, currentPortfolioId), nextOrPreviousMoFilter))
                .sort(MoSorter.initWithField(EffectOverrideRuleType.ORDER_BY_PTF).withSortingType(sortingType));
        // Stops when there is no neighbour, or when inactivated rules are hidden outside preview
        // and none of the candidates is alive, since a move past hidden rules only would not show.
        if (nextEffectOverrideRulesInPortfolioMos.isEmpty() || !(forPreview || showInactivedCheckBox.isSelected() || !nextEffectOverrideRulesInPortfolioMos.filter(new MoFieldFilter(EffectOverrideRuleType.IS_ALIVE, true)).isEmpty())) {
            return;
        }

        // Swap orders step by step until a visible rule has been passed
        for (final ManagedObject nextEffectOverrideRuleMo : nextEffectOverrideRulesInPortfolioMos) {
            // Reads the current order again on every pass so that each swap starts from the order
            // the previous swap left. Moving down from order 2 past an inactive rule at 3 to an
            // alive rule at 4, with the checkbox off, gives inactive 2, alive 3, current 4, and
            // the loop then breaks.
            final Integer currentOrder = currentEffectOverrideRuleMo.get(EffectOverrideRuleType.ORDER_BY_PTF);
            moSet.update(currentEffectOverrideRuleMo.getKey(), EffectOverrideRuleType.ORDER_BY_PTF, nextEffectOverrideRuleMo.get(EffectOverrideRuleType.ORDER_BY_PTF));
            moSet.update(nextEffectOverrideRuleMo.getKey(), EffectOverrideRuleType.ORDER_BY_PTF, currentOrder);
            // When inactivated rules are shown, one swap is enough; otherwise the rule keeps
            // moving until it has passed an alive rule.
            if ((!forPreview && showInactivedCheckBox.isSelected()) || Boolean.TRUE.equals(nextEffectOverrideRuleMo.get(EffectOverrideRuleType.IS_ALIVE))) {
                break;
            }
        }
        EffectOverrideUtils.refreshTree(hierarchyManager, treePanel);
    }

    /**
     * The filter panel is created here and receives this panel. The hierarchy manager reads
     * treeTableFiltered through a supplier, so later refresh calls take effect without rebuilding
     * it; in preview it gets a null checkbox.
     */
    private HierarchyManager createHierarchyManager() {
        effectOverrideFilterPanel = new EffectOverrideFilterPanel(moAccess, moSet, isRightReadOnly, this);

        final EffectOverrideHierarchyManager effectOverrideHierarchyManager = new EffectOverrideHierarchyManager(moSet, moAccess, () -> treeTableFiltered, effectOverrideFilterPanel, showInactivedCheckBox,
                forPreview);
        return effectOverrideHierarchyManager.createHierarchyManager();
    }

    private boolean checkData() {
        // Inactivated rule ids in the matrix filter are updated before the status refresh, so
        // matrix checks use the current rule state.
        matrixChecksMoFilter.refreshInactivatedRuleIds();
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            // The dialog appears for any message; with warnings only, the dialog is shown and
            // commit still proceeds.
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
            return !statusHandler.hasAtLeastOneError();
        }

        return true;
    }

    /**
     * Runs during the constructor's status handler call, so matrixChecksMoFilter is set before
     * checkData can use it. Rules are checked only when IS_ALIVE is true.
     */
    private Map<ObjectType, MoFilter> buildFiltersByObjectTypeForStatusHandler() {
        final Map<ObjectType, MoFilter> filterByObjectType = new HashMap<>();
        filterByObjectType.put(EffectOverrideRuleType.INSTANCE, new MoFieldFilter(EffectOverrideRuleType.IS_ALIVE, true));

        matrixChecksMoFilter = new MatrixChecksMoFilter(matrixManager, moSet);
        filterByObjectType.put(matrixManager.getObjectType(), matrixChecksMoFilter);
        return filterByObjectType;
    }
}
