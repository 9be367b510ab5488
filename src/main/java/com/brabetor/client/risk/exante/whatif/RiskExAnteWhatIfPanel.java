/*
 * Builds a Swing panel for adjusting the selected risk scenario through a tree table of what-if
 * rows, and keeps the scenario's detail objects in step with edits to those rows. A cell edit
 * lands in the moSet, whose update listener turns it into a scenario detail keyed by scenario and
 * instrument. recomputeWhatIfMos then sends that scenario's details to a server operation and
 * swaps in the returned rows through resetHierarchy. The tooManyChanges flag set during a
 * recompute decides which cells NotCash locks. createLayout must run before registerListeners,
 * since the listeners use components it creates.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.risk.operations.exante.GetWhatIfDeltaOperationContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskScenarioDetailsType;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.risk.TModifCounterPartyType;
import com.brabetor.metamodel.risk.WhatIfDeltaType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

public class RiskExAnteWhatIfPanel extends AbstractJMoPanel {

    /**
     * Shared store for both the what-if rows shown in the tree and the scenario detail objects
     * that record edits; isModified and commit work on all of it.
     */
    private final MoSet moSet;

    /**
     * Supplies the description handler, runs the server operation and applies the final changes in
     * commit.
     */
    private final MoAccess moAccess;

    /**
     * Source of the selected scenario and of the selected what-if row. The edit path,
     * recomputeWhatIfMos, createScenarioDetailsMo and NotCash read the scenario from it without a
     * null check, so they expect one to be selected.
     */
    private final MoSelectionHandler selectionHandler;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Created at the start of createLayout, before any sub-panel, because every panel builder asks
     * it for labels and editors.
     */
    private JMoEditorFactory editorFactory;

    /**
     * Holds the fixed-left tree table. It stays null until createPortfolioUniversePanel runs,
     * which is why recomputeWhatIfMos guards its state lookup.
     */
    private JTreeTableScrollPane jMoTreeTable;

    /**
     * Builds the tree over the what-if rows in moSet; it is reset after every replacement of those
     * rows so the tree follows the new set.
     */
    private HierarchyManager hierarchyManager;

    /**
     * Has no listener of its own: its state only matters when a recompute reads it and passes it
     * to the server operation.
     */
    private JCheckBox viewBenchmarkInstrChk;

    /**
     * Written by updateTooManyChangesIndicator after each recompute and read by NotCash; it stays
     * false until the first recompute.
     */
    private boolean tooManyChanges;

    /**
     * The title and title colour of this border are switched to show the too-many-changes state.
     */
    private TitledBorder tableBorder;

    /**
     * Title colour the border had when it was made, kept so the normal title can be restored.
     */
    private Color titleColor;

    /**
     * Panel around the toolbar and tree table; it is redrawn after each reset of the hierarchy.
     */
    private JPanel treeTablePanel;

    /**
     * Kept as a field so the scenario selection listener can enable it.
     */
    private JButton addInstrBtn;

    /**
     * Order matters here: the description handler is taken before createLayout uses it.
     * createLayout must build the tree table, hierarchy manager and add button before
     * registerListeners wires listeners that touch them.
     */
    public RiskExAnteWhatIfPanel(MoSelectionHandler selectionHandler,
            MoSet moSet, MoAccess moAccess) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        createLayout();
        registerListeners();

        moAccess.useFiltering(PortfolioType.INSTANCE);
    }

    /**
     * Wires the moSet edit listener for what-if rows and the scenario selection listener.
     */
    private void registerListeners() {
        // Fires for each field update on a what-if row; the cast expects every updated field to be
        // a DoubleField.
        moSet.addUpdateChangeListener(WhatIfDeltaType.INSTANCE,
                (mo, field, value) -> {
                    updateDetailsMos(mo, (DoubleField) field);

                });
        // A new scenario selection clears the old rows rather than recomputing them, so the user
        // loads the new rows with the View button. The add button is usable only while a scenario
        // is selected.
        selectionHandler.addListener(AtrskScenarioType.INSTANCE,
                (MoSingleSelectionListener) scenarioMo -> {
                    resetHierarchy(Collections.emptyList());
                    addInstrBtn.setEnabled(scenarioMo != null);
                });
    }

    /**
     * Maps an edited what-if column to the scenario detail field it changes, then stops any open
     * cell edit and recomputes the table while keeping the tree expansion state.
     */
    private void updateDetailsMos(ManagedObject whatIfMo, DoubleField field) {
        // The value is read back from the row after the edit; a cleared cell gives null, which an
        // instrument row stores in its detail as is.
        Double editedValue = whatIfMo.get(field);
        // Quantity and local valuation pass no initial field and forbid sector spreading, so on a
        // sector row these edits produce nothing.
        if (WhatIfDeltaType.QUANTITY.equals(field)) {
            updateOrCreateDetailMo(whatIfMo, null,
                    AtrskScenarioDetailsType.QUANTITY, false, editedValue);
        }
        if (WhatIfDeltaType.VALUE_IN_INSTR_CUR.equals(field)) {
            updateOrCreateDetailMo(whatIfMo, null,
                    AtrskScenarioDetailsType.LOCAL_VALUATION, false,
                    editedValue);
        }

        // Base valuation and NAV percent edits may be spread over a sector; the row's matching
        // initial field is the baseline the delta is measured from.
        if (WhatIfDeltaType.VALUE_IN_PORTF_CUR.equals(field)) {
            updateOrCreateDetailMo(whatIfMo,
                    WhatIfDeltaType.INITIAL_VALUE_IN_PORTF_CUR,
                    AtrskScenarioDetailsType.BASE_VALUATION, true, editedValue);
        }
        if (WhatIfDeltaType.NEW_NAV_PERCENT.equals(field)) {
            updateOrCreateDetailMo(whatIfMo,
                    WhatIfDeltaType.INITIAL_NAV_PERCENT,
                    AtrskScenarioDetailsType.NEW_NAV_PROPORTION, true,
                    editedValue);
        }
        // A delta edit is stored as an absolute new NAV proportion: initial NAV percent plus the
        // typed delta, e.g. 4.0 plus 1.5 gives 5.5.
        if (WhatIfDeltaType.NAV_FINAL_DELTA.equals(field)) {
            // On a sector the sum is done first, so the spread compares this absolute target with
            // the sector's initial NAV percent. Example: initial 10 and a typed delta of 2 give a
            // target of 12, and a delta of 2 is spread again.
            Double initialNavPercent = whatIfMo
                    .get(WhatIfDeltaType.INITIAL_NAV_PERCENT);
            Double newNavPercent = DoubleUtils.sum(initialNavPercent,
                    editedValue);
            updateOrCreateDetailMo(whatIfMo,
                    WhatIfDeltaType.INITIAL_NAV_PERCENT,
                    AtrskScenarioDetailsType.NEW_NAV_PROPORTION, true,
                    newNavPercent);
        }

        // Editing is stopped before the recompute because the recompute replaces every what-if row
        // under the open editor.
        TableCellEditor tableCellEditor = jMoTreeTable.getRightTable()
                .getCellEditor();
        if (tableCellEditor != null) {
            tableCellEditor.stopCellEditing();
        }
        // false keeps the user's expanded nodes instead of collapsing back to the first level.
        recomputeWhatIfMos(false);
    }

    /**
     * Called from updateDetailsMos and from itself: a sector call fans out over the sector's
     * descendants, while an instrument call writes one detail.
     */
    private void updateOrCreateDetailMo(ManagedObject whatIfMo,
            DoubleField initialWhatIfField, DoubleField detailMoField,
            boolean allowChangeOnSector, Double newValue) {
        // A row with no instrument id is a sector: with allowChangeOnSector the new value is
        // spread over its non-cash descendants in proportion to their initial NAV weight; without
        // it the edit is dropped. Example: sector initial 10, new 16, so delta 6; children
        // weighted 3 and 7 (sum 10) get 0.3*6 and 0.7*6 added to their own initial values, i.e.
        // plus 1.8 and plus 4.2.
        Integer instrId = whatIfMo.get(WhatIfDeltaType.INSTR_ID);
        if (instrId == null && allowChangeOnSector) {
            // sector
            Integer parentId = whatIfMo.get(WhatIfDeltaType.ID);
            // Holds non-cash descendants at every depth, gathered depth first.
            List<ManagedObject> childrenMos = new ArrayList<>();
            collectAllChildrenExceptCCY(parentId, childrenMos);
            // The weight sum covers every collected descendant, nested sectors included, so ratios
            // over the whole set do not add up to 1 when sub-sectors carry weights too.
            Double sumWeight = MoUtils.sumValues(childrenMos,
                    WhatIfDeltaType.INITIAL_NAV_PERCENT);
            // The baseline for the delta is the sector's initial value of the edited column, not
            // its current value.
            Double previousValue = whatIfMo.get(initialWhatIfField);
            Double delta = DoubleUtils.substract(newValue, previousValue);
            for (ManagedObject childrenMo : childrenMos) {
                Double childrenPreviousValue = childrenMo
                        .get(initialWhatIfField);
                // Weights are always initial NAV percents, even when base valuation is being
                // spread, while each child's baseline is its own initial value of the edited
                // column. Example: a sector at base 1000 raised to 1200 has children weighted 2
                // and 8 with initial values 300 and 700; they get 340 and 860.
                Double ratio = DoubleUtils.divide(
                        childrenMo
                                .get(WhatIfDeltaType.INITIAL_NAV_PERCENT),
                        sumWeight);
                Double childrenNewValue = DoubleUtils
                        .sum(DoubleUtils.multiply(ratio, delta),
                                childrenPreviousValue);

                // Recursing with the same flag lets a nested sector spread its share again over
                // its own children as well as receiving its direct share.
                updateOrCreateDetailMo(childrenMo, initialWhatIfField,
                        detailMoField, allowChangeOnSector, childrenNewValue);
            }

        }
        // Only instrument rows produce a scenario detail object; sector edits end up here only
        // through the recursion above.
        if (instrId != null) {
            // Needs a selected scenario. Its id and the row's instrument id form the detail key,
            // so an instrument holds one detail per scenario.
            ManagedObject scenarioMo = selectionHandler
                    .getLastSelectedMo(AtrskScenarioType.INSTANCE);
            Integer scenarioId = scenarioMo.get(AtrskScenarioType.ID);
            Key key =
                    KeyBuilder.init(AtrskScenarioDetailsType.INSTANCE)
                            .set(AtrskScenarioDetailsType.SCENARIO_ID,
                                    scenarioId)
                            .set(AtrskScenarioDetailsType.INSTR_ID, instrId)
                            .getKey();
            // A fresh detail takes its external flag from the row; an existing detail keeps its
            // own flag across the delete and re-create below.
            boolean isExternal = Boolean.TRUE
                    .equals(whatIfMo.get(WhatIfDeltaType.IS_EXTERNAL));
            if (moSet.contains(key)) {
                ManagedObject previousMo = moSet.getMo(key);
                isExternal = Boolean.TRUE
                        .equals(previousMo
                                .get(AtrskScenarioDetailsType.EXTERNAL_INSTR));
                // The existing detail is cleared, deleted and created again under the same key, so
                // only the edited field survives and the others revert to null; the detail also
                // gets a new rank at the end of the list.
                resetWhatIfDetailMo(key);
                moSet.delete(key);
            }
            // The rank is read before create, so the new object's still-empty rank cannot take
            // part in the maximum.
            Integer nextRank = getNextRank();

            // The detail is created, then filled field by field through its key: rank, the edited
            // field and the external flag.
            moSet.create(key);
            moSet.update(key, AtrskScenarioDetailsType.RANK, nextRank);

            // newValue is written even when null, which leaves a detail that exists but whose
            // edited field is empty; ChangesRenderer shows such a cell uncoloured.
            moSet.update(key, detailMoField, newValue);
            moSet.update(key, AtrskScenarioDetailsType.EXTERNAL_INSTR,
                    isExternal);
        }

    }

    /**
     * Walks the whole subtree under parentId depth first. Cash rows are skipped, yet their
     * children are still visited; rows whose cash flag is null are skipped too, since only an
     * explicit FALSE is kept.
     */
    private void collectAllChildrenExceptCCY(Integer parentId,
            List<ManagedObject> childrenMos) {
        // find returns only the direct children of one parent, so each recursive call goes one
        // level deeper and the recursion depth follows the tree's depth.
        MoList currentChildren = moSet.find(WhatIfDeltaType.INSTANCE,
                WhatIfDeltaType.PARENT_ID, parentId);
        for (ManagedObject currentChild : currentChildren) {
            if (Boolean.FALSE
                    .equals(currentChild.get(WhatIfDeltaType.IS_CASH))) {
                childrenMos.add(currentChild);
            }
            collectAllChildrenExceptCCY(
                    currentChild.get(WhatIfDeltaType.ID), childrenMos);
        }
    }

    /**
     * Nulls every value and audit field so the detail carries no earlier change before it is
     * deleted.
     */
    private void resetWhatIfDetailMo(Key key) {
        moSet.update(key, AtrskScenarioDetailsType.LOCAL_VALUATION, null);
        moSet.update(key, AtrskScenarioDetailsType.BASE_VALUATION, null);
        moSet.update(key, AtrskScenarioDetailsType.QUANTITY, null);
        moSet.update(key, AtrskScenarioDetailsType.NEW_NAV_PROPORTION, null);
        moSet.update(key, AtrskScenarioDetailsType.DELTA, null);
        moSet.update(key, AtrskScenarioDetailsType.MODIF_DATE, null);
        moSet.update(key, AtrskScenarioDetailsType.MODIF_USER_ID, null);
    }

    /**
     * Called once from the constructor, between loadData and registerListeners.
     */
    @Override
    protected void createLayout() {
        setName("RiskExAnteWhatIfPanel");
        editorFactory =
                new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        setLayout(new BorderLayout());

        // Header rows are stacked as identification, definition and options, then the
        // right-aligned View button; the what-if tree fills the centre below.
        JPanel settingsPanel =
                GUIGridPanelBuilder.init()
                        .add(createIdentificationPanel()).newRow()
                        .add(createDefinitionPanel()).newRow()
                        .add(createOptionPanel()).newRow()
                        .add(GUIGridPanelBuilder.initAnchorRight()
                                .add(createViewButton())
                                .getFilledPanel())
                        .getFilledPanel();

        add(settingsPanel, BorderLayout.NORTH);

        add(createPortfolioUniversePanel(), BorderLayout.CENTER);

    }

    /**
     * The button is tied to the scenario type through the selection handler. Its action ignores
     * the object it receives and always recomputes with the first level expanded, dropping any
     * saved expansion.
     */
    private JButton createViewButton() {
        return editorFactory.getJMoButton(
                JMoButtonBuilder
                        .initWithObjectType(AtrskScenarioType.INSTANCE)
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(
                                mo -> recomputeWhatIfMos(true))
                        .withIcon(IconsResource.getImageIcon("preview.icon"))
                        .withLabel(ATRResource.getString("button.View"))
                        .withName("viewButton"));
    }

    /**
     * Asks the server for the what-if rows of the selected scenario, built from its detail
     * objects, and rebuilds the tree. Nothing is done while portfolio, configuration or date is
     * missing. The expansion state is taken first so a recompute after an edit keeps the user's
     * view; the first level is expanded instead when asked or when no state could be read.
     */
    private void recomputeWhatIfMos(boolean expandFirstLevel) {
        ManagedObject scenarioMo = selectionHandler.getLastSelectedMo(AtrskScenarioType.INSTANCE);
        // The expansion state is captured before the rows are replaced, because the reset rebuilds
        // the tree.
        JMoTreeState state = jMoTreeTable == null ? null : jMoTreeTable.getLeftTable()
                .getTree().getCurrentState();
        Integer portfId = scenarioMo.get(AtrskScenarioType.PORTF_ID);
        Integer configId = scenarioMo.get(AtrskScenarioType.CONFIG_ID);
        Date scenarioDate = scenarioMo.get(AtrskScenarioType.SCENARIO_DATE);
        // The scenario counts as cash when its counterparty id equals the cash counterparty id;
        // NotCash applies the same test to decide which rows lock.
        boolean isCash = TModifCounterPartyType.MO_CASH.getId()
                .equals(scenarioMo.get(AtrskScenarioType.MODIF_COUNTER_PARTY_ID));
        // Returning here also skips the too-many-changes update, so the border keeps its previous
        // title.
        if (portfId == null || configId == null || scenarioDate == null) {
            return;
        }
        // The context carries the scenario's detail objects as they now stand in moSet, including
        // edits not yet committed, plus the benchmark checkbox state and the locale's language.
        // Failures are reported through an error dialog on this panel.
        GetWhatIfDeltaOperationContext context = new GetWhatIfDeltaOperationContext(
                portfId,
                configId, scenarioDate, isCash,
                viewBenchmarkInstrChk.isSelected(),
                moAccess.getLocale().getLanguage(),
                getScenarioDetailMos(scenarioMo),
                new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);
        // This result list goes to resetHierarchy, which appends the association object to it.
        List<ManagedObject> whatIfDeltaMos = context.getWhatIfDeltaMos();
        resetHierarchy(whatIfDeltaMos);
        // Runs after the reset because it counts the new what-if rows in moSet.
        updateTooManyChangesIndicator(scenarioMo);
        if (expandFirstLevel || state == null) {
            jMoTreeTable.expandAtLevel(1);
        } else {
            state.apply(jMoTreeTable.getLeftTable().getTree());
        }
    }

    /**
     * Example: with 6 instrument rows the threshold is 5, so 5 details turn the indicator on and 4
     * do not. With no instrument rows any count, even 0, turns it on.
     */
    private void updateTooManyChangesIndicator(ManagedObject scenarioMo) {
        List<ManagedObject> detailMos = moSet.getAll(AtrskScenarioDetailsType.INSTANCE,
                new MoFieldFilter(AtrskScenarioDetailsType.SCENARIO_ID,
                        scenarioMo.get(AtrskScenarioType.ID)));
        // Counts every what-if row in moSet that has an instrument id, so sector rows are left
        // out.
        List<ManagedObject> instrIds = moSet.getAll(WhatIfDeltaType.INSTANCE,
                new IsNotNullFilter(WhatIfDeltaType.INSTR_ID));
        // The indicator turns on once the number of changed details reaches the instrument row
        // count minus one; NotCash then makes the value columns read-only for non-cash scenarios.
        tooManyChanges = detailMos.size() >= instrIds.size() - 1;

        if (tooManyChanges) {
            // The warning title and red colour stay until a later recompute finds fewer details;
            // the normal title and the saved colour then come back.
            tableBorder.setTitle(
                    ATRResource.getString("portfolio.universe.too.many.changes"));
            tableBorder.setTitleColor(Color.RED);

        } else {
            tableBorder.setTitle(ATRResource.getString("portfolio.universe"));
            tableBorder.setTitleColor(titleColor);
        }
    }

    /**
     * Uses the same scenario filter as the indicator count, so the server receives exactly the
     * details that count toward the threshold.
     */
    private MoList getScenarioDetailMos(ManagedObject scenarioMo) {
        return moSet.getAll(AtrskScenarioDetailsType.INSTANCE, new MoFieldFilter(
                AtrskScenarioDetailsType.SCENARIO_ID,
                scenarioMo.get(AtrskScenarioType.ID)));
    }

    /**
     * An empty list clears the what-if rows entirely. Otherwise the first row without a parent
     * becomes the hierarchy root through an association object, and that object is added to the
     * very list passed in.
     */
    private void resetHierarchy(List<ManagedObject> whatIfDeltaMos) {
        // The scenario selection listener calls this with an empty list, which clears the tree
        // until the next recompute.
        if (whatIfDeltaMos.isEmpty()) {
            // The reset is limited to the what-if type, so scenario detail objects in moSet are
            // not touched.
            moSet.reset(new ObjectType[] {WhatIfDeltaType.INSTANCE},
                    Collections.emptyList());
            hierarchyManager.reset();
            jMoTreeTable.updateUI();
            treeTablePanel.updateUI();
            return;
        }

        // Expects the server result to hold at least one row without a parent; only the first such
        // row is linked to the root.
        List<ManagedObject> parentMos = MoUtils.filter(whatIfDeltaMos,
                new IsNullFilter(WhatIfDeltaType.PARENT_ID));
        ManagedObject rootWhatIfDeltaMo = parentMos.get(0);
        ManagedObject asocMo =
                ManagedObjectBuilder.init(HierarchyAssocType.ASSOCIATION_TYPE)
                        .set(HierarchyAssocType.ROOT_ID, null)
                        .set(HierarchyAssocType.ASSOCIATION_ID,
                                rootWhatIfDeltaMo.get(WhatIfDeltaType.ID))
                        .getMo();
        // The association object links the builder's root declaration to the top what-if row, so
        // that row is shown under the tree root.
        whatIfDeltaMos.add(asocMo);
        // The list passed to reset now also holds the association object.
        moSet.reset(new ObjectType[] {WhatIfDeltaType.INSTANCE}, whatIfDeltaMos);
        // The hierarchy manager is reset after moSet so it rebuilds from the new rows, and then
        // both components are redrawn.
        hierarchyManager.reset();
        jMoTreeTable.updateUI();
        treeTablePanel.updateUI();
    }

    /**
     * Builds the titled tree-table panel with its toolbar, popup menu and spreadsheet export. It
     * also assigns treeTablePanel, tableBorder, titleColor, hierarchyManager and jMoTreeTable,
     * which later methods depend on.
     */
    private JPanel createPortfolioUniversePanel() {
        treeTablePanel = new JPanel(new BorderLayout());
        tableBorder =
                BorderFactory
                        .createTitledBorder(ATRResource.getString("portfolio.universe"));
        titleColor = tableBorder.getTitleColor();
        treeTablePanel.setBorder(tableBorder);

        // A what-if object holding only a name, passed to the builder's get as the tree root.
        ManagedObject rootMo =
                ManagedObjectBuilder.init(WhatIfDeltaType.INSTANCE)
                        .set(WhatIfDeltaType.NAME, "root")
                        .getMo();
        MoFieldStringifier groupCodeStringifier =
                new MoFieldStringifier(WhatIfDeltaType.GROUP_CODE);
        MoStringifier nameStringifier =
                TypeStringifiers.getStringifier(WhatIfDeltaType.INSTANCE);
        // Two levels are declared: the root association by id, then parent id to id for the rest.
        // Sector rows sort by group code and instrument rows by their display name, case
        // sensitive.
        hierarchyManager = HierarchyManagerBuilder
                .init(moSet)
                .declare(WhatIfDeltaType.ID, WhatIfDeltaType.ID,
                        HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID,
                        new IsNullFilter(WhatIfDeltaType.ID), MoFilter.ALL)
                .declare(WhatIfDeltaType.ID, WhatIfDeltaType.PARENT_ID)
                .registerSorter(WhatIfDeltaType.INSTANCE,
                        StringifierSorter.initNotIgnoringCase(moSet,
                                (mo, moSet) -> {
                                    // A null row sorts as an empty string.
                                    if (mo == null) {
                                        return "";
                                    }
                                    Integer instrId = mo.get(WhatIfDeltaType.INSTR_ID);
                                    // Sector rows are the ones without an instrument id.
                                    if (instrId == null) {
                                        return groupCodeStringifier.toString(mo,
                                                moSet);
                                    } else {
                                        return nameStringifier.toString(mo, moSet);
                                    }
                                 }))
                .get(rootMo);

        // One editor per editable column; the read-only provider set on each decides which rows
        // accept input in that column.
        DefaultCellEditorProvider quantityEditor = new DefaultCellEditorProvider(
                WhatIfDeltaType.QUANTITY);
        // Quantity and local valuation accept edits only on internal, non-group rows.
        quantityEditor.setReadOnlyProvider(new OnlyInternalInstruments());

        DefaultCellEditorProvider localValoEditor = new DefaultCellEditorProvider(
                WhatIfDeltaType.VALUE_IN_INSTR_CUR);
        localValoEditor.setReadOnlyProvider(new OnlyInternalInstruments());

        DefaultCellEditorProvider baseValoEditor = new DefaultCellEditorProvider(
                WhatIfDeltaType.VALUE_IN_PORTF_CUR);
        // Base valuation can also be edited on sectors, subject to the cash rules in NotCash.
        baseValoEditor.setReadOnlyProvider(new NotCash());

        // Besides base valuation, NAV percent and NAV delta are the columns a sector can be edited
        // in, through OnlyInternalInstrumentsOrSectors.
        DefaultCellEditorProvider percentNAVEditor = new DefaultCellEditorProvider(
                WhatIfDeltaType.NEW_NAV_PERCENT);
        percentNAVEditor
                .setReadOnlyProvider(new OnlyInternalInstrumentsOrSectors());

        DefaultCellEditorProvider deltaNAVEditor = new DefaultCellEditorProvider(
                WhatIfDeltaType.NAV_FINAL_DELTA);
        deltaNAVEditor
                .setReadOnlyProvider(new OnlyInternalInstrumentsOrSectors());

        // Name goes in the fixed left table and the other columns scroll on the right. Each
        // editable column pairs its editor with a ChangesRenderer that watches one detail field:
        // quantity, local valuation, base valuation, new NAV proportion and delta, in that order.
        jMoTreeTable =
                JMoTreeTableBuilder.init(moSet, hierarchyManager, WhatIfDeltaType.INSTANCE, false,
                        descriptionHandler, selectionHandler)
                        .addColumn(WhatIfDeltaType.NAME)
                        .addEditableColumn(
                                descriptionHandler
                                        .getName(WhatIfDeltaType.QUANTITY),
                                WhatIfDeltaType.QUANTITY,
                                quantityEditor,
                                new ChangesRenderer(
                                        AtrskScenarioDetailsType.QUANTITY,
                                        quantityEditor))
                        .addColorColumn(WhatIfDeltaType.PRICE,
                                new PriceRendererParameters())
                        .addColumn(WhatIfDeltaType.EXCHANGE_RATE)
                        .addEditableColumn(descriptionHandler.getName(
                                WhatIfDeltaType.VALUE_IN_INSTR_CUR), WhatIfDeltaType.VALUE_IN_INSTR_CUR,
                                localValoEditor,
                                new ChangesRenderer(
                                        AtrskScenarioDetailsType.LOCAL_VALUATION,
                                        localValoEditor))
                        .addEditableColumn(
                                descriptionHandler.getName(
                                        WhatIfDeltaType.VALUE_IN_PORTF_CUR), WhatIfDeltaType.VALUE_IN_PORTF_CUR,
                                baseValoEditor,
                                new ChangesRenderer(
                                        AtrskScenarioDetailsType.BASE_VALUATION,
                                        baseValoEditor))
                        .addEditableColumn(
                                descriptionHandler
                                        .getName(WhatIfDeltaType.NEW_NAV_PERCENT),
                                WhatIfDeltaType.NEW_NAV_PERCENT,
                                percentNAVEditor,
                                new ChangesRenderer(
                                        AtrskScenarioDetailsType.NEW_NAV_PROPORTION, percentNAVEditor))
                        .addColumn(WhatIfDeltaType.INITIAL_NAV_PERCENT)
                        .addEditableColumn(
                                descriptionHandler
                                        .getName(WhatIfDeltaType.NAV_FINAL_DELTA),
                                WhatIfDeltaType.NAV_FINAL_DELTA, deltaNAVEditor,
                                new ChangesRenderer(
                                        AtrskScenarioDetailsType.DELTA,
                                        deltaNAVEditor))
                        .addColumn(WhatIfDeltaType.PERCENT_IN_BENCHMARK)
                        .addColumn(WhatIfDeltaType.MODIF_DATE)
                        .addColumn(WhatIfDeltaType.USER_ID)
                        .useObjectTypeRenderer(WhatIfDeltaType.INSTANCE,
                                new CashAndExternalInstrumentsRenderer())
                        .getTreeTableWithFixedLeft();
        // Widens the fixed name column to 220 pixels.
        TableUtils.resizeColumn(jMoTreeTable.getLeftTable(), 0, 220);
        jMoTreeTable.setName("whatIfDeltaTable");

        // The default tree toolbar gets a search action, then the add-instrument button and the
        // clear button.
        JToolBar toolBar = jMoTreeTable.getDefaultTreeToolBar();
        toolBar.add(new SearchMoAction(
                new SearchMoAction.Context(jMoTreeTable.getLeftTable().getTree(),
                        hierarchyManager, moSet, descriptionHandler),
                WhatIfDeltaType.INSTANCE, this));
        toolBar.addSeparator();
        toolBar.add(createAddNewInstrumentsButton());
        toolBar.addSeparator();
        toolBar.add(createRemoveModifButton());

        treeTablePanel.add(BorderLayout.NORTH, toolBar);
        treeTablePanel.add(BorderLayout.CENTER, jMoTreeTable);
        treeTablePanel.revalidate();
        // The right table's default popup gains spreadsheet export before it is set back on that
        // table.
        JMoPopupMenu popupMenu =
                JMoPopupMenu.getDefaultTablePopupMenu(jMoTreeTable.getRightTable());

        ExcelSupportBuilder.addExcelSupportToJMo(jMoTreeTable, popupMenu, moSet);

        jMoTreeTable.getRightTable().setPopupMenu(popupMenu);

        treeTablePanel.updateUI();

        return treeTablePanel;
    }

    private JButton createAddNewInstrumentsButton() {
        addInstrBtn = new JButton(
                IconsResource.getImageIcon("addInstr"));
        // A click opens the instrument dialog, then adds the chosen instruments and recomputes.
        addInstrBtn.addActionListener(e -> displayAddInstrumentDialog());
        addInstrBtn.setName("addInstrBtn");
        // Disabled until a scenario is selected; the scenario selection listener turns it on.
        addInstrBtn.setEnabled(false);
        addInstrBtn.setToolTipText(
                ATRResource.getStringWithEllipse("add.instruments"));
        return addInstrBtn;
    }

    /**
     * The local variable is separate from the field of the same name; the field keeps the add
     * button.
     */
    private JButton createRemoveModifButton() {
        JButton addInstrBtn =
                new JButton(
                        IconsResource.getImageIcon("clear.icon"));
        addInstrBtn.addActionListener(e -> removeCurrentModif());
        addInstrBtn.setName("removeModif");
        addInstrBtn
                .setToolTipText(ATRResource.getString("Clear"));
        return addInstrBtn;
    }

    /**
     * On a sector row the changes of all its non-cash descendants are removed; on any other row
     * only that row's change is removed.
     */
    private void removeCurrentModif() {
        ManagedObject whatIfMo = selectionHandler
                .getLastSelectedMo(WhatIfDeltaType.INSTANCE);
        if (whatIfMo == null) {
            return;
        }
        ManagedObject scenarioMo = selectionHandler
                .getLastSelectedMo(AtrskScenarioType.INSTANCE);
        if (scenarioMo == null) {
            return;
        }
        // A group id marks a sector row. Only its non-cash descendants are passed to removeModif,
        // never the sector row itself.
        Integer groupId = whatIfMo.get(WhatIfDeltaType.GROUP_ID);
        if (groupId != null) {
            List<ManagedObject> childrenMos = new ArrayList<>();
            collectAllChildrenExceptCCY(whatIfMo.get(WhatIfDeltaType.ID),
                    childrenMos);
            for (ManagedObject childrenMo : childrenMos) {
                removeModif(childrenMo, scenarioMo);
            }
        } else {
            removeModif(whatIfMo, scenarioMo);
        }
        // The recompute keeps the expansion, so the user stays where the change was cleared.
        recomputeWhatIfMos(false);
    }

    /**
     * Deletes the scenario detail keyed by scenario and instrument; for a row without an
     * instrument id the key holds a null instrument.
     */
    private void removeModif(ManagedObject whatIfMo, ManagedObject scenarioMo) {
        Key key = KeyBuilder.init(AtrskScenarioDetailsType.INSTANCE)
                .set(AtrskScenarioDetailsType.SCENARIO_ID,
                        scenarioMo.get(AtrskScenarioType.ID))
                .set(AtrskScenarioDetailsType.INSTR_ID,
                        whatIfMo.get(WhatIfDeltaType.INSTR_ID))
                .getKey();
        moSet.delete(key);
    }

    /**
     * The options row shows the scenario's counterparty through a label bound to that field, next
     * to the benchmark checkbox that recomputeWhatIfMos reads.
     */
    private JPanel createOptionPanel() {
        viewBenchmarkInstrChk =
                new JCheckBox(ATRResource.getString("view.bench.instr"));
        viewBenchmarkInstrChk.setName("viewBenchmarkInstrChk");
        JPanel optionPanel =
                GUIGridPanelBuilder.init()
                        .add(descriptionHandler.getName(
                                AtrskScenarioType.MODIF_COUNTER_PARTY_ID),
                                editorFactory.getJMoLabel(
                                        AtrskScenarioType.MODIF_COUNTER_PARTY_ID))
                        .add(viewBenchmarkInstrChk)
                        .getFilledPanel();
        optionPanel.setBorder(BorderFactory
                .createTitledBorder(ATRResource.getString("options")));
        return optionPanel;
    }

    /**
     * Labels appear in the order portfolio, date, configuration, each fixed at 20 pixels high with
     * widths of 250, 80 and 200.
     */
    private JPanel createDefinitionPanel() {
        JMoLabel portfLabel = editorFactory
                .getJMoLabel(AtrskScenarioType.PORTF_ID);
        JMoLabel configLabel = editorFactory
                .getJMoLabel(AtrskScenarioType.CONFIG_ID);
        JMoLabel dateLabel = editorFactory
                .getJMoLabel(AtrskScenarioType.SCENARIO_DATE);

        JPanel definitionPanel =
                GUIGridPanelBuilder.init()
                        .add(descriptionHandler
                                .getName(AtrskScenarioType.PORTF_ID), portfLabel)
                        .add(descriptionHandler.getName(
                                AtrskScenarioType.SCENARIO_DATE), dateLabel)
                        .add(descriptionHandler
                                .getName(AtrskScenarioType.CONFIG_ID), configLabel)
                        .getFilledPanel();
        definitionPanel.setBorder(BorderFactory
                .createTitledBorder(ATRResource.getString("definition")));
        JComponentUtils.resizeComponent(portfLabel, new Dimension(250, 20));
        JComponentUtils.resizeComponent(dateLabel, new Dimension(80, 20));
        JComponentUtils.resizeComponent(configLabel, new Dimension(200, 20));
        return definitionPanel;
    }

    /**
     * Name and description use getEditor rather than getJMoLabel, and the name component is fixed
     * at 250 by 20 pixels.
     */
    private JPanel createIdentificationPanel() {
        JComponent nameLabel = editorFactory
                .getEditor(AtrskScenarioType.NAME);
        JPanel identidicationPanel =
                GUIGridPanelBuilder.init()
                        .add(descriptionHandler
                                .getName(AtrskScenarioType.NAME), nameLabel)
                        .newRow()
                        .add(descriptionHandler
                                .getName(AtrskScenarioType.DESCRIPTION),
                                editorFactory.getEditor(
                                        AtrskScenarioType.DESCRIPTION))
                        .getFilledPanel();

        identidicationPanel.setBorder(BorderFactory
                .createTitledBorder(ATRResource.getString("identification")));
        JComponentUtils.resizeComponent(nameLabel, new Dimension(250, 20));
        return identidicationPanel;
    }

    /**
     * Answers from the moSet's own change tracking for the objects it holds.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Pushes the moSet's changes through moAccess with the default audit comment and returns the
     * result of that call.
     */
    public boolean commit() {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * Package-private and called from the add button. The dialog gets the scenario, moAccess and
     * this panel, and the chosen ids are read as soon as display returns.
     */
    void displayAddInstrumentDialog() {
        ManagedObject scenarioMo = selectionHandler
                .getLastSelectedMo(AtrskScenarioType.INSTANCE);
        RiskExAnteWhatIfInstrumentCriteriaDialog dialog =
                new RiskExAnteWhatIfInstrumentCriteriaDialog(scenarioMo,
                        moAccess, this);
        dialog.display();
        // Each returned id gets a new detail before the rows are recomputed to include it.
        createScenarioDetailsMo(dialog.getSelectedInstrIds());
        recomputeWhatIfMos(false);
    }

    /**
     * Each added instrument becomes a detail that is marked external with a base valuation of 0
     * and ranked after all existing details.
     */
    private void createScenarioDetailsMo(List<Integer> instrIds) {
        // Expects a selected scenario, whose id goes into every new key.
        ManagedObject scenarioMo = selectionHandler
                .getLastSelectedMo(AtrskScenarioType.INSTANCE);
        for (Integer instrId : instrIds) {
            Key key = KeyBuilder.init(AtrskScenarioDetailsType.INSTANCE)
                    .set(AtrskScenarioDetailsType.SCENARIO_ID,
                            scenarioMo
                                    .get(AtrskScenarioType.ID))
                    .set(AtrskScenarioDetailsType.INSTR_ID, instrId)
                    .getKey();
            // Ranks are read again on each pass, so they climb one by one: with an existing
            // highest rank of 4, two added instruments get 5 and 6.
            Integer nextRank = getNextRank();
            moSet.create(key);

            moSet.update(key, AtrskScenarioDetailsType.RANK, nextRank);
            // A base valuation of 0 is the starting value for an added instrument, and the base
            // valuation column, which only NotCash governs, lets the user change it.
            moSet.update(key, AtrskScenarioDetailsType.BASE_VALUATION, 0.);

            moSet.update(key, AtrskScenarioDetailsType.EXTERNAL_INSTR,
                    Boolean.TRUE);
        }
    }

    /**
     * Returns one past the highest rank among all detail objects, or 0 when none have a rank.
     */
    private Integer getNextRank() {
        // Details of every scenario in moSet count toward the maximum. Example: ranks 0, 3 and 7
        // give 8.
        List<ManagedObject> detailMos = moSet
                .getAll(AtrskScenarioDetailsType.INSTANCE);
        List<Integer> ranks =
                MoUtils.getValues(detailMos, AtrskScenarioDetailsType.RANK);
        if (ranks.isEmpty()) {
            return 0;
        }
        return IntegerUtils.getInt(Collections.max(ranks)) + 1;
    }

    /**
     * Read-only for sector rows, for rows NotCash blocks, and for external instruments.
     */
    private class OnlyInternalInstruments implements ReadOnlyProvider {

        /**
         * Checks run in the order group, cash rule, external flag, and the first that matches
         * locks the cell.
         */
        @Override
        public boolean isReadOnly(ManagedObject mo) {
            Integer groupId = mo.get(WhatIfDeltaType.GROUP_ID);
            if (groupId != null) {
                return true;
            }
            // A new NotCash is made per call; it holds no state of its own and reads the panel's
            // fields.
            NotCash notCash = new NotCash();
            if (notCash.isReadOnly(mo)) {
                return true;
            }
            return Boolean.TRUE
                    .equals(mo.get(WhatIfDeltaType.IS_EXTERNAL));
        }
    }

    /**
     * Sectors follow only the cash rule; every other row follows OnlyInternalInstruments.
     */
    private class OnlyInternalInstrumentsOrSectors implements ReadOnlyProvider {

        /**
         * Used by the NAV percent and NAV delta columns.
         */
        @Override
        public boolean isReadOnly(ManagedObject mo) {
            Integer groupId = mo.get(WhatIfDeltaType.GROUP_ID);
            if (groupId != null) {
                NotCash notCash = new NotCash();
                return notCash.isReadOnly(mo);
            }
            OnlyInternalInstruments onlyInternalInstruments =
                    new OnlyInternalInstruments();
            return onlyInternalInstruments.isReadOnly(mo);
        }
    }

    /**
     * Outside a cash scenario, rows lock only while the too-many-changes indicator is on. In a
     * cash scenario, cash rows lock, and so does any sector that has a cash instrument anywhere
     * beneath it.
     */
    private class NotCash implements ReadOnlyProvider {

        public boolean isReadOnly(ManagedObject mo) {
            ManagedObject scenarioMo =
                    selectionHandler.getLastSelectedMo(AtrskScenarioType.INSTANCE);
            // Needs a selected scenario; with none the lookup would fail on a null scenario.
            boolean isCashOption = TModifCounterPartyType.MO_CASH.getId()
                    .equals(scenarioMo
                            .get(AtrskScenarioType.MODIF_COUNTER_PARTY_ID));
            // Outside a cash scenario every row, sector or not, follows the flag alone.
            if (!isCashOption) {
                return tooManyChanges;
            }

            // In a cash scenario the too-many-changes flag plays no part.
            Integer groupId = mo.get(WhatIfDeltaType.GROUP_ID);
            if (groupId != null) {
                return !isModificationAllowed(mo.get(WhatIfDeltaType.ID));
            }
            // A null cash flag leaves an instrument row editable.
            Boolean isCash = mo.get(WhatIfDeltaType.IS_CASH);
            return Boolean.TRUE.equals(isCash);
        }

        /**
         * Inverts the cash search, so a sector with no cash instrument below it stays editable.
         */
        private boolean isModificationAllowed(Integer parentId) {
            return !sectorContainsCashInstrument(parentId);
        }

        /**
         * Depth-first search that stops at the first cash instrument. Sector children are searched
         * recursively and their own cash flag is not read. The search runs each time a sector
         * cell's background is drawn, because ChangesRenderer asks the read-only provider.
         */
        private boolean sectorContainsCashInstrument(Integer parentId) {
            MoList currentChildren =
                    moSet.find(WhatIfDeltaType.INSTANCE,
                            WhatIfDeltaType.PARENT_ID, parentId);
            for (ManagedObject currentChild : currentChildren) {
                Integer groupId = currentChild.get(WhatIfDeltaType.GROUP_ID);
                if (groupId != null) {
                    if (sectorContainsCashInstrument(
                            currentChild.get(WhatIfDeltaType.ID))) {
                        return true;
                    }
                } else {
                    Boolean isCash =
                            currentChild.get(WhatIfDeltaType.IS_CASH);
                    if (Boolean.TRUE.equals(isCash)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Sector and unchanged cells use the default colour; a cell turns red once its matching detail
     * field holds a value. Editable cells get a grey background.
     */
    private class ChangesRenderer implements RendererParameters {

        /**
         * The detail field whose value marks a cell as changed.
         */
        private final DoubleField valueField;

        private final ReadOnlyProvider readOnlyProvider;

        /**
         * The editor parameter is used for every editable column, not only quantity.
         */
        private ChangesRenderer(DoubleField valueField,
                DefaultCellEditorProvider quantityEditor) {
            this.valueField = valueField;
            // The read-only rule is taken from the editor so background shading always agrees with
            // whether the cell can be edited.
            this.readOnlyProvider = quantityEditor.getReadOnlyProvider();
        }

        /**
         * Without a selected scenario the default style is returned.
         */
        @Override
        public Style getStyle(final ManagedObject whatIfMo) {
            ManagedObject scenarioMo =
                    selectionHandler.getLastSelectedMo(AtrskScenarioType.INSTANCE);
            if (scenarioMo == null) {
                return Style.NULL;
            }
            return new Style() {

                @Override
                public Color getForegroundColor(boolean selected) {
                    if (selected) {
                        return Color.WHITE;
                    }
                    if (whatIfMo.get(WhatIfDeltaType.GROUP_ID) != null) {
                        return null;
                    }
                    Integer scenarioId =
                            scenarioMo.get(AtrskScenarioType.ID);
                    // The key matches the one updateOrCreateDetailMo builds, so the cell turns red
                    // for the detail that an edit of this row produced. Only this column's field
                    // is checked, so a quantity edit colours only the quantity cell.
                    Key key = KeyBuilder
                            .init(AtrskScenarioDetailsType.INSTANCE)
                            .set(AtrskScenarioDetailsType.SCENARIO_ID,
                                    scenarioId)
                            .set(AtrskScenarioDetailsType.INSTR_ID,
                                    whatIfMo.get(WhatIfDeltaType.INSTR_ID))
                            .getKey();
                    if (!moSet.contains(key)) {
                        return null;
                    }
                    ManagedObject detailMo = moSet.getMo(key);
                    Double value = detailMo.get(valueField);
                    if (value == null) {
                        return null;
                    }
                    return Color.RED;

                }

                @Override
                public Color getBackgroundColor() {
                    if (readOnlyProvider.isReadOnly(whatIfMo)) {
                        return null;
                    }
                    return Color.lightGray;
                }

                @Override
                public int getFontStyle() {
                    // Top-level rows, those without a parent, are bold, matching the font rule of
                    // the tree renderer.
                    if (whatIfMo.get(WhatIfDeltaType.PARENT_ID) == null) {
                        return Font.BOLD;
                    }
                    return Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder() {
                    return null;
                }

                @Override
                public boolean isFullyFilled() {
                    return true;
                }
            };
        }

    }

    /**
     * Cash takes precedence over the benchmark-only icon, which takes precedence over the external
     * icon; top-level rows are shown in bold.
     */
    private static class CashAndExternalInstrumentsRenderer
            implements JMoTreeBuilder.ItemRenderer {

        /**
         * Icons are loaded once, when the class is first initialised, and shared by every row.
         */
        private static final ImageIcon cashIcon =
                IconsResource.getImageIcon("cash");

        private static final ImageIcon benchIcon =
                IconsResource.getImageIcon("action.bench-caract");

        private static final ImageIcon externalIcon =
                IconsResource.getImageIcon("filter.plus");

        @Override
        public ImageIcon getIcon(ManagedObject whatIfMo, boolean selected,
                boolean expanded, boolean leaf) {
            if (Boolean.TRUE.equals(whatIfMo.get(WhatIfDeltaType.IS_CASH))) {
                return cashIcon;
            }
            if (isBenchmarkInstr(whatIfMo)) {
                return benchIcon;
            }
            if (Boolean.TRUE
                    .equals(whatIfMo.get(WhatIfDeltaType.IS_EXTERNAL))) {
                return externalIcon;
            }
            return null;
        }

        private boolean isBenchmarkInstr(ManagedObject whatIfMo) {
            return Boolean.TRUE
                    .equals(whatIfMo.get(WhatIfDeltaType.IS_BENCHMARK_ONLY));
        }

        @Override
        public Color getTextColor(ManagedObject mo, boolean selected,
                boolean expanded, boolean leaf) {
            return null;
        }

        /**
         * The bold font copies the incoming font's name and size.
         */
        @Override
        public Font getFont(Font font, ManagedObject whatIfMo, boolean selected,
                boolean expanded, boolean leaf) {
            if (whatIfMo.get(WhatIfDeltaType.PARENT_ID) == null) {
                return new Font(font.getName(), Font.BOLD, font.getSize());
            }
            return null;
        }
    }

    /**
     * Computed prices are shown in bold dark orange, and all other prices use the default style.
     */
    private static class PriceRendererParameters implements RendererParameters {

        @Override
        public Style getStyle(ManagedObject whatIfMo) {

            if (Boolean.TRUE
                    .equals(whatIfMo.get(WhatIfDeltaType.COMPUTED_PRICE))) {
                return new Style() {

                    @Override
                    public Color getForegroundColor(boolean selected) {
                        if (selected) {
                            return Color.WHITE;
                        }
                        // Orange darkened twice, and white while the row is selected.
                        return Color.ORANGE.darker().darker();

                    }

                    @Override
                    public Color getBackgroundColor() {
                        return null;
                    }

                    @Override
                    public int getFontStyle() {

                        return Font.BOLD;

                    }

                    @Override
                    public Color getSelectedBackgroundColor() {
                        return null;
                    }

                    @Override
                    public Border getCellSelectionBorder() {
                        return null;
                    }

                    @Override
                    public boolean isFullyFilled() {
                        return true;
                    }
                };
            } else {
                return Style.NULL;
            }
        }

    }
}
