/*
 * Shows instrument check results as a tree table with a fixed left part, where summary rows
 * (overview rows with no PARENT_ID) hang under a synthetic root and instrument rows hang under the
 * summary their PARENT_ID names. createLayout builds the toolbar, table and footer, and
 * createTreeTable declares the hierarchy and adds the columns: fixed instrument columns, one total
 * column per rule type that has results, one colored column per rule, and a date column. Cell
 * texts come from stringifier lambdas that count InstrumentCheckRuleResultType objects in the
 * panel's MoSet. Rule groups are shown or hidden by key, tracked in expandedGroupKeys, and a
 * filter callback rebuilds the footer counts.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Callback;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.header.MoTableColumnCheckListener;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckCategoryTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

class ResultsOverviewPanel extends JPanel {
    /**
     * Right-table column index from which resizeRuleColumns starts resizing after a group is shown
     * or hidden; columns before it are sized only when the table is built.
     */
    private static final int FIRST_RULE_COLUMN_INDEX = 5;
    private final MoPanelContext moPanelContext;
    /**
     * Receives the rule and the clicked overview row when a rule cell is double-clicked, through
     * RuleColumnMouseListener.
     */
    private final BiConsumer<ManagedObject, ManagedObject> resultDetailsConsumer;

    /**
     * Group key shared by all per-rule-type total columns; the rule columns of each type get their
     * own keys, counted up from GROUP_ISSUES_KEY + 1.
     */
    private static final int GROUP_ISSUES_KEY = 0;
    /**
     * While addRuleColumns runs, this is the key of the rule group being built; afterwards it
     * holds 1 plus the number of rule types that got columns, e.g. two such types use keys 1 and 2
     * and leave it at 3. The collapse and expand loops run from GROUP_ISSUES_KEY + 1 up to this
     * value inclusive.
     */
    private int lastRuleGroupKey;
    /**
     * Width allowed per header character; with COLUMN_PREFERRED_SIZE it gives each column the
     * larger of 125 and header length times 7, see getColumnPreferredSize.
     */
    private static final int CHARACTERISTIC_SIZE = 7;
    private static final int COLUMN_PREFERRED_SIZE = 125;

    /**
     * Attached to the table builder through withAdditionalBehaviorOnFilter, so it must exist
     * before the first createLayout; the constructor creates it before building the layout.
     */
    private Callback footerLabelRefreshCallBack;
    /**
     * Replaced by each createLayout, so the toolbar button and the popup menu entry of one layout
     * share a single instance.
     */
    private OpenInstrumentAction openInstrumentAction;

    /**
     * These stringifiers are built once in the constructor and reused by every refreshTable; the
     * lambdas among them read the hierarchyManager field when they run, so they always use the
     * manager of the current layout.
     */
    private MoStringifier nameStringifier;
    private MoStringifier typeStringifier;
    private MoStringifier currencyStringifier;
    private MoStringifier issueStringifier;
    /**
     * Reassigned by each createTreeTable; its nodes decide which instruments count as displayed
     * for summary cells and for the footer.
     */
    private HierarchyManager hierarchyManager;
    /**
     * Right part of the fixed-left tree table; group visibility changes and rule column resizing
     * act on this table only.
     */
    private JMoTreeTable rightTable;
    /**
     * Keys of rule groups whose columns are currently shown. The set outlives refreshTable, so
     * createTreeTable removes the rule-group keys again when it hides those groups, keeping header
     * checkboxes in step with what is visible.
     */
    private final Set<Integer> expandedGroupKeys = new HashSet<>();

    /**
     * The order of the three calls matters: createTreeTable, run from createLayout, reads the
     * stringifiers and the footer callback, so both are set up before the first layout is built.
     */
    ResultsOverviewPanel(MoPanelContext moPanelContext, BiConsumer<ManagedObject, ManagedObject> resultDetailsConsumer) {
        super(new BorderLayout());
        this.moPanelContext = moPanelContext;
        this.resultDetailsConsumer = resultDetailsConsumer;

        initColumnStringifiers();
        createFooterLabelRefreshFunctor();
        createLayout();
    }

    /**
     * Drops every child component and builds a fresh toolbar, table and footer from the current
     * MoSet content; revalidate makes Swing lay out the new children.
     */
    void refreshTable() {
        removeAll();
        createLayout();
        revalidate();
    }

    private void createLayout() {
        // Counts distinct instruments among instrument rows only (non-null PARENT_ID), so an
        // instrument checked under two summaries counts once; e.g. rows for instruments 7, 7 and 9
        // give 2.
        int numberOfInstruments = moPanelContext.getMoSet()
                                                .getAll(GraphicalResultOverviewType.INSTANCE, new IsNotNullFilter(GraphicalResultOverviewType.PARENT_ID))
                                                .getUniqueValues(GraphicalResultOverviewType.INSTRUMENT_ID)
                                                .size();
        // This first issue count covers every rule result in the MoSet; after a column filter,
        // footerLabelRefreshCallBack replaces the footer with counts over displayed rows only.
        int numberOfIssues = moPanelContext.getMoSet().getAll(InstrumentCheckRuleResultType.INSTANCE).size();

        // Must be created before createTreeTable, because that method puts this action into the
        // popup menu.
        openInstrumentAction = createOpenInstrumentAction();
        JTreeTableScrollPane treeTable = createTreeTable();
        add(createToolBar(treeTable), BorderLayout.NORTH);
        add(treeTable, BorderLayout.CENTER);
        add(createFooterPanel(numberOfInstruments, numberOfIssues), BorderLayout.SOUTH);
        // hierarchyManager here is the one createTreeTable has just assigned, so the reset acts on
        // the new hierarchy and not on the previous layout's.
        hierarchyManager.reset();
        repaint();
    }

    private JToolBar createToolBar(JTreeTableScrollPane treeTable) {
        // The action is created in createLayout before createTreeTable, so the popup menu and
        // this toolbar share the action of the current layout.
        JToolBar toolBar = treeTable.getDefaultTreeToolBar();
        // The collapse button is added before the expand button; both act on all rule groups at
        // once through ExpandCollapseAction.
        toolBar.add(new ExpandCollapseAction(false));
        toolBar.add(new ExpandCollapseAction(true));
        toolBar.addSeparator();
        toolBar.add(openInstrumentAction).setName("instrumentOverviewBtn");
        return toolBar;
    }

    private JTreeTableScrollPane createTreeTable() {
        // Must run before the builder's get call, which takes the returned root object as the top
        // of the hierarchy.
        ManagedObject rootAssociations = createRootAssociations();
        // Two levels are declared: the root reaches summary rows through HierarchyAssocType
        // objects (ROOT_ID to ASSOCIATION_ID), and an overview row's children are the rows whose
        // PARENT_ID points at it. Root children are sorted by check date, other children by the
        // text the description handler gives for INSTRUMENT_ID through ATTRInstrRefType.NAME.
        hierarchyManager = HierarchyManagerBuilder.init(moPanelContext.getMoSet())
                                                  .declare(HierarchyRootType.ID,
                                                           GraphicalResultOverviewType.ID,
                                                           HierarchyAssocType.ROOT_ID,
                                                           HierarchyAssocType.ASSOCIATION_ID)
                                                  .declare(GraphicalResultOverviewType.ID,
                                                           GraphicalResultOverviewType.PARENT_ID)
                                                  .registerSorter(HierarchyRootType.INSTANCE,
                                                                  new HierarchyManagerBuilder.Sorter() {
                                                      // Check summaries are ordered by their check date
                                                      @Override
                                                      public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
                                                          // Sorts the root's children in place by their
                                                          // CHECK_DATE, compared through Utils.compare, so
                                                          // summary rows appear in check-date order.
                                                          Arrays.sort(nodes, (o1, o2) -> {
                                                              Date date1 = getDateFromNode(o1);
                                                              Date date2 = getDateFromNode(o2);
                                                              return Utils.compare(date1, date2);
                                                          });
                                                      }

                                                      // This sorter keeps no cache, so there is nothing to
                                                      // clear.
                                                      @Override
                                                      public void clearCache() {
                                                      }

                                                      private Date getDateFromNode(Object o) {
                                                          ManagedObject mo = ((HierarchyManager.Node)o).getMo();
                                                          return mo.get(GraphicalResultOverviewType.CHECK_DATE);
                                                      }
                                                  })
                                                  .registerSorter(GraphicalResultOverviewType.INSTANCE,
                                                                  StringifierSorter.init(moPanelContext.getMoSet(),
                                                                                         moPanelContext.getDescriptionHandler()
                                                                                                       .getStringifier(
                                                                                                               GraphicalResultOverviewType.INSTRUMENT_ID,
                                                                                                               ATTRInstrRefType.ID,
                                                                                                               ATTRInstrRefType.NAME)))
                                                  .get(rootAssociations);

        // Columns are added in display order: ID, instrument name, type, currency and issue count,
        // then the rule-type and rule columns from addRuleColumns, then the last execution date;
        // each fixed text column and the issue count get a column filter.
        JMoTreeTableBuilder builder = JMoTreeTableBuilder.init(moPanelContext.getMoSet(),
                                                               hierarchyManager,
                                                               GraphicalResultOverviewType.INSTANCE,
                                                               false,
                                                               moPanelContext.getDescriptionHandler(),
                                                               moPanelContext.getSelectionHandler())
                                                         .addColumn(GraphicalResultOverviewType.ID)
                                                         .addColumn(ATRResource.getString(
                                                                 "instrumentCheckResult.instrumentName"),
                                                                    nameStringifier)
                                                         .setFilterOnCurrentColumn()
                                                         .addColumn(ATRResource.getString(
                                                                 "instrumentCheckResult.instrumentType"),
                                                                    typeStringifier)
                                                         .setFilterOnCurrentColumn()
                                                         .addColumn(ATRResource.getString(
                                                                 "instrumentCheckResult.instrumentCurrency"),
                                                                    currencyStringifier)
                                                         .setFilterOnCurrentColumn()
                                                         .addColumn(ATRResource.getString(
                                                                 "instrumentCheckResult.numberOfIssues"),
                                                                    issueStringifier)
                                                         .setCurrentColumnAlign(SwingConstants.RIGHT)
                                                         .setFilterOnCurrentColumn();

        // Adds, for each rule type with results, a total column and then one column per rule; it
        // also sets lastRuleGroupKey, which the collapse loop below depends on.
        addRuleColumns(builder);

        // The footer callback is attached through the builder so a filter also refreshes the
        // footer, and summary rows (PARENT_ID null) are passed as unfilterable MOs.
        builder.addColumn(GraphicalResultOverviewType.LAST_EXECUTION_DATE)
               .setCurrentColumnAlign(SwingConstants.CENTER)
               .withAdditionalBehaviorOnFilter(footerLabelRefreshCallBack)
               .withUnfilterableMos(moPanelContext.getMoSet()
                                                  .getAll(GraphicalResultOverviewType.INSTANCE,
                                                          new IsNullFilter(GraphicalResultOverviewType.PARENT_ID)));

        // rightTable is kept in a field because the group header listeners and
        // ExpandCollapseAction change its column visibility later.
        JTreeTableScrollPane treeTable = builder.getTreeTableWithFixedLeft();
        rightTable = treeTable.getRightTable();
        // Header dragging is off on the right table, so its columns stay at the positions the
        // builder gave them, which the index-based sizing loops use.
        rightTable.getTableHeader().setReorderingAllowed(false);
        JMoTreeTable leftTable = treeTable.getLeftTable();

        // The expand menu is built for the right table, and the same menu object is later set on
        // the left table too.
        JMoPopupMenu popUpMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(rightTable,
                                                                          null,
                                                                          null,
                                                                          GraphicalResultOverviewType.INSTANCE,
                                                                          null);

        popUpMenu.addSeparator();
        popUpMenu.add(openInstrumentAction);
        popUpMenu.addSeparator();

        // Excel entries are added to the same popup menu, after the open-instrument action and its
        // separators.
        ExcelSupportBuilder.addExcelSupportToJMo(treeTable, popUpMenu, false, moPanelContext.getMoSet());

        // Both halves share one menu, so a right-click on either side offers the same actions.
        rightTable.setPopupMenu(popUpMenu);
        leftTable.setPopupMenu(popUpMenu);

        // Rule groups start collapsed
        for (int i = GROUP_ISSUES_KEY + 1; i <= lastRuleGroupKey; i++) {
            // Removing the key as well matters on refreshTable, because expandedGroupKeys may
            // still hold groups opened in the previous layout and their header checkboxes would
            // otherwise report them as expanded.
            rightTable.setVisible(i, false);
            expandedGroupKeys.remove(i);
        }

        // Every right-table column gets the larger of COLUMN_PREFERRED_SIZE and header length
        // times CHARACTERISTIC_SIZE.
        for (int columnIndex = 0; columnIndex < rightTable.getColumnCount(); columnIndex++) {
            TableUtils.resizeColumn(rightTable, columnIndex, getColumnPreferredSize(rightTable, columnIndex));
        }
        // The left table is sized on its column 0 only, with the same rule.
        TableUtils.resizeColumn(leftTable, 0, getColumnPreferredSize(leftTable, 0));
        return treeTable;
    }

    private ManagedObject createRootAssociations() {
        // Resets the MoSet's HierarchyRootType content to this single root, so repeated layouts do
        // not keep roots from earlier ones.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moPanelContext.getMoSet().reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        List<ManagedObject> moToAdd = new ArrayList<>();
        MoList summaryMos = moPanelContext.getMoSet()
                                          .getAll(GraphicalResultOverviewType.INSTANCE)
                                          .filter(new IsNullFilter(GraphicalResultOverviewType.PARENT_ID));
        // One association per summary row links it under the root; instrument rows need none
        // because the hierarchy reaches them through PARENT_ID.
        for (ManagedObject summaryMo : summaryMos) {
            ManagedObject associationMo = HierarchyAssocType.createAssociation(summaryMo.get(
                    GraphicalResultOverviewType.ID), rootMo);
            moToAdd.add(associationMo);
        }
        // All associations are reset in one call after the loop, replacing the association objects
        // of the previous layout.
        moPanelContext.getMoSet().reset(new ObjectType[] {HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    private void initColumnStringifiers() {
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();

        // Follows the row's INSTRUMENT_ID link to the instrument reference and prints that
        // object's naming field.
        nameStringifier = new MoLinkStringifier(GraphicalResultOverviewType.INSTRUMENT_ID,
                                                descriptionHandler.getStringifier(TypeStringifiers.getNamingField(
                                                        ATTRInstrRefType.INSTANCE)));

        // Finds the ATTRInstrumentType object whose ID is the row's INSTRUMENT_ID, follows its
        // INSTR_TYPE_ID link to the instrument type, and prints the type's naming field.
        typeStringifier = (mo, moSet) -> {
            Integer instrumentId = mo.get(GraphicalResultOverviewType.INSTRUMENT_ID);
            ManagedObject instrumentMo = moSet.find(ATTRInstrumentType.INSTANCE,
                                                    ATTRInstrumentType.ID,
                                                    instrumentId).getFirstOrNull();
            ManagedObject instrumentTypeMo = MoLinkUtils.findTargetMo(instrumentMo,
                                                                      ATTRInstrumentType.INSTR_TYPE_ID,
                                                                      moSet);
            return moPanelContext.getDescriptionHandler()
                                 .getStringifier(TypeStringifiers.getNamingField(TInstrumentTypeType.INSTANCE))
                                 .toString(instrumentTypeMo, moSet);
        };
        // Same lookup as the type column, but follows CURRENCY_ID and prints the currency with a
        // CurrencyStringifier created per call.
        currencyStringifier = (mo, moSet) -> {
            Integer instrumentId = mo.get(GraphicalResultOverviewType.INSTRUMENT_ID);
            ManagedObject instrumentMo = moSet.find(ATTRInstrumentType.INSTANCE,
                                                    ATTRInstrumentType.ID,
                                                    instrumentId).getFirstOrNull();
            ManagedObject currencyMo = MoLinkUtils.findTargetMo(instrumentMo, ATTRInstrumentType.CURRENCY_ID, moSet);
            return new CurrencyStringifier().toString(currencyMo, moSet);
        };
        // Counts rule results for a row. An instrument row counts its own instrument's results
        // inside the template result named by its PARENT_ID; a summary row counts results whose
        // TEMPLATE_RESULT_ID is its own ID, limited to instruments displayed under its node. E.g.
        // a summary with displayed instruments 7 and 9, holding 2 and 3 results, shows 5.
        issueStringifier = (mo, moSet) -> {
            MoFilter intrumentMoFilter;
            if (mo.get(GraphicalResultOverviewType.PARENT_ID) != null) {
                intrumentMoFilter = new AndFilter(
                        new MoFieldFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID,
                                          mo.get(GraphicalResultOverviewType.INSTRUMENT_ID)),
                        new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                          mo.get(GraphicalResultOverviewType.PARENT_ID)));
            } else {
                // The displayed instrument ids come from the summary's current node, so
                // instruments hidden by a filter drop out of the summary count.
                HierarchyManager.Node node = hierarchyManager.findNode(mo.getKey());
                Set<Integer> displayedIntrumentIds = GraphicalOverviewUtils.getDisplayedInstrumentIds(node,
                                                                                                      hierarchyManager,
                                                                                                      moSet);
                intrumentMoFilter = new AndFilter(
                        new InMoFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID, displayedIntrumentIds),
                        new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                          mo.get(GraphicalResultOverviewType.ID)));
            }
            MoList ruleResultMos = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE, intrumentMoFilter);
            return IntegerUtils.get(ruleResultMos.size());
        };
    }

    private void addRuleColumns(JMoTreeTableBuilder builder) {
        // Only rule ids that occur in at least one result are collected, so rules without any
        // result get no column at all.
        Set<Integer> ruleIdsWithError = moPanelContext.getMoSet()
                                                      .getAll(InstrumentCheckRuleResultType.INSTANCE)
                                                      .getUniqueValues(InstrumentCheckRuleResultType.RULE_ID);
        MoList ruleMos = moPanelContext.getMoSet()
                                       .getAll(InstrumentCheckRuleXmlType.INSTANCE,
                                               new InMoFilter(InstrumentCheckRuleXmlType.ID, ruleIdsWithError));
        // Groups are numbered from 1 in the order of TInstrumentCheckRuleTypeType.getInitialMos; a
        // type without matching rules takes no key, e.g. types A, B and C with rules only in A and
        // C give A key 1 and C key 2.
        lastRuleGroupKey = GROUP_ISSUES_KEY + 1;
        for (ManagedObject ruleTypeMo : TInstrumentCheckRuleTypeType.INSTANCE.getInitialMos()) {
            MoList filteredRuleMos = getRules(ruleMos, ruleTypeMo.get(TInstrumentCheckRuleTypeType.ID));
            if (filteredRuleMos.isNotEmpty()) {
                createGroupRuleColumn(builder, filteredRuleMos, ruleTypeMo);
                createRuleColumns(filteredRuleMos, builder);
                lastRuleGroupKey++;
            }
        }
    }

    private void createGroupRuleColumn(JMoTreeTableBuilder builder, MoList filteredRuleMos, ManagedObject ruleTypeMo) {
        // Same counting as the issue column, further limited to results whose RULE_ID belongs to
        // this rule type's rules, so each type column shows that type's share of the row's issues.
        MoStringifier ruleTypeTotalIssuesStringifier = (mo, moSet1) -> {
            MoFilter intrumentMoFilter;
            if (mo.get(GraphicalResultOverviewType.PARENT_ID) != null) {
                intrumentMoFilter = new AndFilter(
                        new MoFieldFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID,
                                          mo.get(GraphicalResultOverviewType.INSTRUMENT_ID)),
                        new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                          mo.get(GraphicalResultOverviewType.PARENT_ID)));
            } else {
                HierarchyManager.Node node = hierarchyManager.findNode(mo.getKey());
                Set<Integer> displayedIntrumentIds = GraphicalOverviewUtils.getDisplayedInstrumentIds(
                        node,
                        hierarchyManager,
                        moSet1);
                intrumentMoFilter = new AndFilter(new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                                                    mo.get(GraphicalResultOverviewType.ID)),
                                                  new InMoFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID,
                                                                 displayedIntrumentIds));
            }
            MoList ruleResultMos = moSet1.getAll(InstrumentCheckRuleResultType.INSTANCE,
                                                 new AndFilter(intrumentMoFilter,
                                                               new InMoFilter(InstrumentCheckRuleResultType.RULE_ID,
                                                                              filteredRuleMos.getUniqueValues(
                                                                                      InstrumentCheckRuleXmlType.ID))));
            return IntegerUtils.get(ruleResultMos.size());
        };

        // The listener copies the current lastRuleGroupKey, so later increments in addRuleColumns
        // do not change which group its header checkbox toggles.
        ExpandPhaseColumnListener columnCheckListener = new ExpandPhaseColumnListener(lastRuleGroupKey);

        MoStringifier ruleTypeStringifier = moPanelContext.getDescriptionHandler()
                                                          .getStringifier(TInstrumentCheckRuleTypeType.INSTANCE);
        MoStringifier categoryTypeStringifier = moPanelContext.getDescriptionHandler()
                                                              .getStringifier(TInstrumentCheckCategoryTypeType.INSTANCE);
        boolean isStatic = ruleTypeMo.get(TInstrumentCheckRuleTypeType.IS_STATIC);
        // The header reads as category, dash, rule type, where the category is the static or
        // dynamic one chosen by the rule type's IS_STATIC flag.
        MoTInternalTypology categoryMo = isStatic ?
                                         TInstrumentCheckCategoryTypeType.MO_STATIC :
                                         TInstrumentCheckCategoryTypeType.MO_DYNAMIC;
        MoSet moSet = moPanelContext.getMoSet();
        // The total column joins the shared GROUP_ISSUES_KEY group, while its header checkbox and
        // addVisibilityGroup tie it to this type's own rule group key.
        builder
                .addColumn(categoryTypeStringifier.toString(categoryMo, moSet) +
                           " - " +
                           ruleTypeStringifier.toString(ruleTypeMo, moSet),
                           ruleTypeTotalIssuesStringifier)
                .addCurrentColumnToGroup(GROUP_ISSUES_KEY)
                .setCurrentColumnHeaderSelectable(columnCheckListener)
                .addVisibilityGroup(lastRuleGroupKey)
                .setCurrentColumnAlign(SwingConstants.RIGHT);
    }

    // Rules with the most issues come first, ties are ordered by rule name
    @NotNull private MoList getRules(MoList ruleMos, Integer ruleType) {
        // Keeps only rules of the given type; the list that filter returns is then sorted in place
        // and returned.
        MoList filteredRuleMos = ruleMos.filter(InstrumentCheckRuleXmlType.RULE_TYPE_ID, ruleType);
        // Each comparison recounts results per rule in the MoSet, ordering by count descending.
        // Example: rule A with 3 results, B with 5, C with 3 sorts to B, A, C, since B has most
        // and A precedes C by name when counts tie.
        Comparator<ManagedObject> ruleSortComparator = (o1, o2) -> {
            MoSet moSet = moPanelContext.getMoSet();
            int nbOfRules1 = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE,
                                          new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID,
                                                            o1.get(InstrumentCheckRuleXmlType.ID))).size();
            int nbOfRules2 = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE,
                                          new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID,
                                                            o2.get(InstrumentCheckRuleXmlType.ID))).size();
            int compare = IntegerUtils.compare(nbOfRules2, nbOfRules1);
            if (compare == 0) {
                return o1.get(InstrumentCheckRuleXmlType.NAME).compareTo(o2.get(InstrumentCheckRuleXmlType.NAME));
            }
            return compare;
        };
        filteredRuleMos.sort(ruleSortComparator);
        return filteredRuleMos;
    }

    private int getColumnPreferredSize(JMoTreeTable table, int columnIndex) {
        // Example: a 10-character header gives 70, so the width becomes 125; a 25-character header
        // gives 175, which is kept.
        int minSize = table.getColumn(columnIndex).getName().length() * CHARACTERISTIC_SIZE;
        return minSize < COLUMN_PREFERRED_SIZE ? COLUMN_PREFERRED_SIZE : minSize;
    }

    private void createRuleColumns(MoList ruleMos, JMoTreeTableBuilder builder) {
        // Each rule gets a colored column with a filter, placed in the group of the current
        // lastRuleGroupKey, so the rule columns of one type are shown and hidden together.
        for (ManagedObject ruleMo : ruleMos) {
            String name = ruleMo.get(InstrumentCheckRuleXmlType.NAME);
            // Renderer parameters are computed per rule from the MoSet and the current
            // hierarchyManager, which createTreeTable has already assigned at this point.
            RendererParameters rendererParameters = GraphicalOverviewUtils.getRendererParameter(ruleMo,
                                                                                                moPanelContext.getMoSet(),
                                                                                                hierarchyManager);
            builder
                    .addColorColumn(name, createMoColumnRuleStringifier(ruleMo), rendererParameters)
                    .setFilterOnCurrentColumn()
                    .addCurrentColumnToGroup(lastRuleGroupKey)
                    .setCurrentColumnClickListener(new RuleColumnMouseListener(ruleMo));
        }
    }

    /**
     * Builds the text of one rule's cell, which the color column renders; the lambda keeps ruleMo,
     * so each column counts only its own rule.
     */
    @NotNull private MoStringifier createMoColumnRuleStringifier(ManagedObject ruleMo) {
        return (graphicalResultOverviewMo, moSet) -> {
            // For a summary row, counts this rule's results in the summary's template among its
            // displayed instruments: none gives "Ok", 3 matching results give "Warning (3)".
            if (graphicalResultOverviewMo.get(GraphicalResultOverviewType.PARENT_ID) == null) {
                HierarchyManager.Node node = hierarchyManager.findNode(graphicalResultOverviewMo.getKey());
                Set<Integer> displayedIntrumentIds = GraphicalOverviewUtils.getDisplayedInstrumentIds(node,
                                                                                                      hierarchyManager,
                                                                                                      moSet);
                MoList instrumentCheckResultMos = moPanelContext.getMoSet()
                                                                .getAll(InstrumentCheckRuleResultType.INSTANCE,
                                                                        new AndFilter(
                                                                                new MoFieldFilter(
                                                                                        InstrumentCheckRuleResultType.RULE_ID,
                                                                                        ruleMo.get(
                                                                                                InstrumentCheckRuleXmlType.ID)),
                                                                                new InMoFilter(
                                                                                        InstrumentCheckRuleResultType.INSTRUMENT_ID,
                                                                                        displayedIntrumentIds),
                                                                                new MoFieldFilter(
                                                                                        InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                                                                        graphicalResultOverviewMo.get(
                                                                                                GraphicalResultOverviewType.ID))));
                int count = instrumentCheckResultMos.size();
                if (count == 0) {
                    return "Ok";
                }
                return "Warning (" + count + ")";
            } else {
                // The lookup uses the instrument row's PARENT_ID, which is its own template result.
                ManagedObject instrumentCheckRuleResultMo = findInstrumentCheckRuleResultMo(graphicalResultOverviewMo,
                                                                                            ruleMo);
                // Only presence matters for an instrument row: any matching result gives "Warning"
                // without a count, no match gives "Ok".
                if (instrumentCheckRuleResultMo != null) {
                    return "Warning";
                } else {
                    return "Ok";
                }
            }
        };
    }

    /**
     * Returns null when no template result has the row's PARENT_ID or when no result matches
     * instrument, template and rule together; with several matches, the first one found is
     * returned.
     */
    private ManagedObject findInstrumentCheckRuleResultMo(ManagedObject mo, ManagedObject ruleMo) {
        MoSet moSet = moPanelContext.getMoSet();
        ManagedObject resultTemplateMo = moSet.find(InstrumentCheckTemplateResultType.INSTANCE,
                                                    InstrumentCheckTemplateResultType.ID,
                                                    mo.get(GraphicalResultOverviewType.PARENT_ID)).getFirstOrNull();
        ManagedObject instrumentCheckRuleResult = null;
        if (resultTemplateMo != null) {
            instrumentCheckRuleResult = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE,
                                                     new AndFilter(
                                                             new MoFieldFilter(
                                                                     InstrumentCheckRuleResultType.INSTRUMENT_ID,
                                                                     mo.get(
                                                                             GraphicalResultOverviewType.INSTRUMENT_ID)),
                                                             new MoFieldFilter(
                                                                     InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                                                     resultTemplateMo.get(InstrumentCheckTemplateResultType.ID)),
                                                             new MoFieldFilter(
                                                                     InstrumentCheckRuleResultType.RULE_ID,
                                                                     ruleMo.get(InstrumentCheckRuleXmlType.ID)))).getFirstOrNull();
        }
        return instrumentCheckRuleResult;
    }

    /**
     * Builds a new footer each time; the message receives the instrument count and the issue count
     * as its two arguments.
     */
    private JPanel createFooterPanel(int numberOfInstruments, int numberOfIssues) {
        JPanel footerPanel = new JPanel(new BorderLayout());
        JLabel instrumentsAndIssuesNumberLabel = new JLabel(ATRResource.getMessage(
                "instrumentCheckResult.resultsOverview.footer", numberOfInstruments, numberOfIssues));
        // The component name lets this label be looked up by name.
        instrumentsAndIssuesNumberLabel.setName("overviewFooterLabel");
        footerPanel.add(instrumentsAndIssuesNumberLabel, BorderLayout.WEST);
        return footerPanel;
    }

    private OpenInstrumentAction createOpenInstrumentAction() {
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        // The properties provider reads INSTRUMENT_ID from the current selection, so the action
        // works on the instrument of the selected overview row.
        OpenInstrumentAction action = new OpenInstrumentAction(moPanelContext.getMoAccess(),
                                                               new InstrumentPropertiesProvider(selectionHandler,
                                                                                                GraphicalResultOverviewType.INSTRUMENT_ID));
        // The action starts disabled; enabling is left to the field listener registered on the
        // selection handler for INSTRUMENT_ID.
        action.setEnabled(false);
        action.setMoFieldListener(selectionHandler, GraphicalResultOverviewType.INSTRUMENT_ID);
        return action;
    }

    /**
     * Called after group visibility changes, because newly shown rule columns need widths by the
     * same rule as at build time.
     */
    private void resizeRuleColumns() {
        for (int columnIndex = FIRST_RULE_COLUMN_INDEX; columnIndex < rightTable.getColumnCount(); columnIndex++) {
            TableUtils.resizeColumn(rightTable, columnIndex, getColumnPreferredSize(rightTable, columnIndex));
        }
    }

    /**
     * Header checkbox of a rule type's total column; each instance toggles the visibility of one
     * rule group key and keeps expandedGroupKeys in step with it.
     */
    private class ExpandPhaseColumnListener implements MoTableColumnCheckListener {
        private final int groupKey;

        private ExpandPhaseColumnListener(int groupKey) {
            this.groupKey = groupKey;
        }

        @Override
        public void checkBoxClicked() {
            // The set decides the direction: a key in the set means the group is shown, so a click
            // hides it, and the reverse.
            if (expandedGroupKeys.contains(groupKey)) {
                rightTable.setVisible(groupKey, false);
                expandedGroupKeys.remove(groupKey);
            } else {
                rightTable.setVisible(groupKey, true);
                expandedGroupKeys.add(groupKey);
            }
            // Resizes after each toggle so the rule columns just shown get their widths.
            resizeRuleColumns();
        }

        @Override
        public boolean isChecked() {
            return expandedGroupKeys.contains(groupKey);
        }

        @Override
        public ImageIcon getCheckBoxIcon(boolean isChecked) {
            // A checked (expanded) group shows the minus icon, a collapsed one the plus icon.
            return IconsResource.getImageIcon(isChecked ? "minus.icon" : "plus.icon");
        }
    }

    /**
     * Prepares the callback run after column filtering, which rebuilds the footer from the rows
     * the hierarchy still displays.
     */
    private void createFooterLabelRefreshFunctor() {
        footerLabelRefreshCallBack = () -> {
            // Takes the current footer from the BorderLayout's SOUTH slot and removes it before
            // adding the new one, so only one footer occupies that slot.
            Component oldFooterPanel = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.SOUTH);
            remove(oldFooterPanel);
            // Each pair holds a displayed instrument id first and its parent template id second,
            // collected from the whole hierarchy starting at the root.
            List<KeyPair<Integer, Integer>> displayedInstrumentIdsWithParent = GraphicalOverviewUtils.getDisplayedInstrumentIdsWithParent(
                    hierarchyManager.getRoot(),
                    hierarchyManager,
                    moPanelContext.getMoSet());
            Set<Integer> displayedInstrumentIds = new HashSet<>();
            MoFilter issuesFilter = MoFilter.NONE;
            // Each pair adds an OR branch matching that instrument inside that template. Example:
            // pairs (7,1), (7,2) and (9,1) count 2 distinct instruments, and issues are the
            // results of 7 in templates 1 and 2 plus those of 9 in template 1.
            for (KeyPair<Integer, Integer> displayedInstrumentIdWithParent : displayedInstrumentIdsWithParent) {
                Integer instrumentId = displayedInstrumentIdWithParent.getFirst();
                issuesFilter = new OrFilter(issuesFilter,
                                            new AndFilter(
                                                    new MoFieldFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID, instrumentId),
                                                    new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
                                                                      displayedInstrumentIdWithParent.getSecond())));
                displayedInstrumentIds.add(instrumentId);
            }
            int numberOfIssues = moPanelContext.getMoSet().getAll(InstrumentCheckRuleResultType.INSTANCE, issuesFilter).size();
            // Unlike the first footer from createLayout, both counts here cover only displayed
            // rows.
            add(createFooterPanel(displayedInstrumentIds.size(), numberOfIssues), BorderLayout.SOUTH);
            revalidate();
        };
    }

    /**
     * Attached to each rule column; the listener keeps the column's rule so a double-click knows
     * which rule was clicked.
     */
    class RuleColumnMouseListener extends ColumnMouseListenerAdapter {
        private final ManagedObject ruleMo;

        RuleColumnMouseListener(ManagedObject ruleMo) {
            this.ruleMo = ruleMo;
        }

        @Override
        public void doubleClicked(ManagedObject graphicalResultOverviewMo) {
            // Hands the rule and the clicked overview row to the consumer given to the panel's
            // constructor.
            resultDetailsConsumer.accept(ruleMo, graphicalResultOverviewMo);
        }
    }

    /**
     * Toolbar action that shows or hides every rule group at once; expand picks the label, the
     * icon and the direction.
     */
    private class ExpandCollapseAction extends CustomAbstractAction {
        private final boolean expand;

        private ExpandCollapseAction(boolean expand) {
            this.expand = expand;
            if (expand) {
                putValue(NAME, ATRResource.getString("instrumentCheckResult.resultsOverview.showAllRules"));
                putValue(SMALL_ICON, IconsResource.getImageIcon("plus16.icon"));
                putValue(SHORT_DESCRIPTION,
                         ATRResource.getString("instrumentCheckResult.resultsOverview.showAllRules"));
            } else {
                putValue(NAME, ATRResource.getString("instrumentCheckResult.resultsOverview.hideAllRules"));
                putValue(SMALL_ICON, IconsResource.getImageIcon("minus16.icon"));
                putValue(SHORT_DESCRIPTION,
                         ATRResource.getString("instrumentCheckResult.resultsOverview.hideAllRules"));
            }
        }

        @Override
        public void actionPerformed() {
            // Sets visibility and expandedGroupKeys together for each key, so every header
            // checkbox matches the new state of its group.
            for (int i = GROUP_ISSUES_KEY + 1; i <= lastRuleGroupKey; i++) {
                rightTable.setVisible(i, expand);
                if (expand) {
                    expandedGroupKeys.add(i);
                } else {
                    expandedGroupKeys.remove(i);
                }
            }
            // Resizes the rule columns once, after all groups have changed.
            resizeRuleColumns();
        }
    }
}
