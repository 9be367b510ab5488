/*
 * Builds a Swing panel where the user picks yield curves in one of two checkbox trees, grouped by
 * currency or by curve type, and a start/end date. It then lists the dates on which every picked
 * curve has points. At construction it derives, from the YieldCurveType objects in the shared
 * MoSet, hierarchy associations, one group per currency/type pair and one checkable association
 * object per curve. Both trees share one CurveSelection and the selectedCurves list, so a check in
 * either tree shows in the other. Every curve check change and every date combo change reruns
 * refreshCommonDates, which queries the curve points and replaces the CurveDateType rows. Ticked
 * dates are kept as plain Date values, so they survive those replacements.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.curves.YieldCurveCharacteristicsAction;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class YieldCurveDisplayFilterPanel extends JPanel {
    /**
     * Card names for the two tree views; SwitchAction passes one of them to cardLayout.show, so
     * they must equal the literals used when the cards are added.
     */
    private static final String CURRENCY = "CURRENCY";
    private static final String TYPE = "TYPE";
    private final MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler moDescriptionHandler;
    private final MoAccess moAccess;
    private final boolean readOnly;
    private GUIDateComboBox startDateComboBox;
    private GUIDateComboBox endDateComboBox;
    /**
     * Keys of the CurveAssocType objects currently checked, in check order. setChecked keeps each
     * key at most once, which refreshCommonDates relies on when it compares a date's curve count
     * with this list's size.
     */
    private final List<Key> selectedCurves = new ArrayList<>();
	/**
	 * Dates the user has ticked. They are held apart from the CurveDateType objects so a tick
	 * outlives each reset of those objects.
	 */
	private SelectedDateContainer selectedDates;
    private CurveSelection curveSelection;
    private CardLayout cardLayout;
    private JPanel contextualPanel;
    /**
     * Roots of the two hierarchies. They are built before createAdditionalMos, which attaches
     * currency and type ids to them.
     */
    private ManagedObject byCurrencyRootMo;
    private ManagedObject byTypeRootMo;
    private JMoTree currencyTree;
    private JMoTree typeTree;

    /**
     * Builds the whole panel at once. moDescriptionHandler comes from moAccess rather than a
     * parameter, and readOnly is passed on to the table and tree builders.
     */
    YieldCurveDisplayFilterPanel(MoSet moSet, MoSelectionHandler moSelectionHandler, MoAccess moAccess, boolean isReadOnly) {
        this.moSet = moSet;
        this.moSelectionHandler = moSelectionHandler;
        moDescriptionHandler = moAccess.getDescriptionHandler();
        this.moAccess = moAccess;
        readOnly = isReadOnly;
        createLayout();
    }

    private void createLayout() {
        // The tree view spans both grid columns under the two date rows. Each date combo is stored
        // in a field as it is created, since the refresh logic reads both later.
        final JPanel curvesPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("AnalysisPeriodPanel.Column.BeginDate"), createStartDate()).newRow()
                .add(ATRResource.getString("AnalysisPeriodPanel.Column.EndDate"), createEndDate()).newRow()
                .add(createCurvesView(), 2, true)
                .getPanel();

        setLayout(new BorderLayout());
        // The curve selector goes on top and the common-dates table below. A resize weight of 0.4
        // gives the top part 40% of any extra height, and the divider starts 300 pixels down.
        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setResizeWeight(0.4);
        split.setDividerLocation(300);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        split.add(curvesPanel, "top");
        split.add(createDatesPanel(), "bottom");

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    private JComponent createDatesPanel() {
        // selectedDates must exist before the table is built, because the containment column reads
        // it to show and toggle each row's tick.
        selectedDates = new SelectedDateContainer();

        // Rows are the CurveDateType objects written by refreshCommonDates, so the table shows
        // nothing until at least one curve is checked.
        final JMoTable table = JMoTableBuilder.init(CurveDateType.INSTANCE, moSet, moSelectionHandler, moDescriptionHandler, MoStatusProvider.NULL, readOnly)
                .sortOnNextColumn()
                .addColumn(CurveDateType.DATE)
                .addContainmentColumn("", selectedDates)
                .getTable();

        final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        // true selects a week from the chosen date and false a month. The third entry clears every
        // tick.
        menu.addAction(new SelectMultipleDatesAction("yield.selectOneWeekDates", true));
        menu.addAction(new SelectMultipleDatesAction("yield.selectOneMonthDates", false));
        menu.addAction(new UnselectAllDatesAction());
        table.setPopupMenu(menu);
        // Column 1 is the containment (tick) column added just above, after the date column at
        // index 0.
        TableUtils.resizeIconColumn(table, 1);
        table.setName("commonDates");

        return new JScrollPane(table);
    }

    private JPanel createCurvesView() {
        // curveSelection is created first because both hierarchy builders register it as the
        // checker for curve nodes.
        curveSelection = new CurveSelection();

        // The two roots get ids 1 and 2, so their keys differ and each association created later
        // attaches to the intended hierarchy.
        byCurrencyRootMo = ManagedObjectBuilder.init(HierarchyRootType.INSTANCE)
                .set(HierarchyRootType.ID, 1)
                .set(HierarchyRootType.NAME, "root")
                .getMo();
        byTypeRootMo = ManagedObjectBuilder.init(HierarchyRootType.INSTANCE)
                .set(HierarchyRootType.ID, 2)
                .set(HierarchyRootType.NAME, "root")
                .getMo();
        // Must run after both roots exist and before the trees are built, since the hierarchy
        // managers read the association, group and curve objects it writes into moSet.
        createAdditionalMos();

        cardLayout = new CardLayout();
        contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(getByCurrencyTree(), "CURRENCY");
        contextualPanel.add(getByTypeTree(), "TYPE");
        contextualPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        // The currency tree is the view shown first.
        cardLayout.show(contextualPanel,"CURRENCY");
        return contextualPanel;
    }

    private Component getByTypeTree() {
        // Labels a group node by its currency, so under a curve type the groups read as
        // currencies.
        final MoLinkStringifier groupStringifier = new MoLinkStringifier(CurveGroupType.CURRENCY_ID, TypeStringifiers.getStringifier(TCurrencyType.INSTANCE));
        final DefaultSorter defaultSorter = DefaultSorter.init(moSet, moDescriptionHandler);
        // Hierarchy in this view: root, then curve types, then currency/type groups whose TYPE_ID
        // matches, then curves whose GROUP_ID matches. The checker makes curve nodes checkable
        // through curveSelection.
        final HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, TYieldCurveTypeType.ID)
                .declare(TYieldCurveTypeType.ID, CurveGroupType.TYPE_ID)
                .declare(CurveGroupType.ID, CurveAssocType.GROUP_ID)
                .registerSorter(HierarchyRootType.INSTANCE, defaultSorter)
                .registerSorter(TYieldCurveTypeType.INSTANCE, DefaultSorter.init(moSet, groupStringifier))
                .registerSorter(CurveGroupType.INSTANCE, defaultSorter)
                .registerChecker(CurveAssocType.INSTANCE, curveSelection)
                .get(byTypeRootMo);

        JMoTreeBuilder jMoTreeBuilder = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, moSelectionHandler, moDescriptionHandler, readOnly);
        jMoTreeBuilder.useObjectTypeRenderer(CurveAssocType.INSTANCE, new CurvesRenderer());
        jMoTreeBuilder.setSpecificLabelStringifier(CurveGroupType.INSTANCE, groupStringifier);

        final JMoTreePanel treePanel = jMoTreeBuilder.getTreePanel();
        // Search is limited to curve nodes.
        treePanel.addSearchAction(treePanel.getTree(), hierarchyManager, moSet, new ObjectType[]{CurveAssocType.INSTANCE});
        // This view's switch button shows the currency view, and the currency view's button shows
        // this one.
        treePanel.addAction(new SwitchAction(CURRENCY), "By Currency");
        typeTree = treePanel.getTree();
        typeTree.setRootVisible(false);
        treePanel.getTree().setShowsRootHandles(true);
        // Each tree gets its own action instances; both ViewCharacteristicAction instances listen
        // on the shared moSelectionHandler.
        typeTree.addAction(new ViewCharacteristicAction());
        typeTree.addAction(new UnselectAllCurvesAction());
        return treePanel;
    }

    private Component getByCurrencyTree() {
        final DefaultSorter defaultSorter = DefaultSorter.init(moSet, moDescriptionHandler);
        // Same shape as the type view, with currency at the second level: root, then currencies,
        // then groups whose CURRENCY_ID matches, then curves.
        final HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, TCurrencyType.ID)
                .declare(TCurrencyType.ID, CurveGroupType.CURRENCY_ID)
                .declare(CurveGroupType.ID, CurveAssocType.GROUP_ID)
                .registerSorter(HierarchyRootType.INSTANCE, defaultSorter)
                .registerSorter(TCurrencyType.INSTANCE, defaultSorter)
                .registerSorter(CurveGroupType.INSTANCE, defaultSorter)
                .registerChecker(CurveAssocType.INSTANCE, curveSelection)
                .get(byCurrencyRootMo);

        JMoTreeBuilder jMoTreeBuilder = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, moSelectionHandler, moDescriptionHandler, readOnly);
        jMoTreeBuilder.useObjectTypeRenderer(CurveAssocType.INSTANCE, new CurvesRenderer());
        final JMoTreePanel treePanel = jMoTreeBuilder.getTreePanel();
        treePanel.addSearchAction(treePanel.getTree(), hierarchyManager, moSet, new ObjectType[]{CurveAssocType.INSTANCE});
        treePanel.addAction(new SwitchAction(TYPE), "By Type");
        currencyTree = treePanel.getTree();
        currencyTree.setRootVisible(false);
        treePanel.getTree().setShowsRootHandles(true);
        currencyTree.addAction(new ViewCharacteristicAction());
        currencyTree.addAction(new UnselectAllCurvesAction());
        return treePanel;
    }

    /**
     * Each curve adds two associations: its currency id under the currency root and its type id
     * under the type root. These give the roots their children.
     */
    private void createAdditionalMos() {
        final List<ManagedObject> curveMos = moSet.getAll(YieldCurveType.INSTANCE);
        final List<ManagedObject> all = new ArrayList<>();
        for (ManagedObject curveMo : curveMos) {
            final Integer currencyId = curveMo.get(YieldCurveType.CURRENCY_ID);
            final Integer typeId = curveMo.get(YieldCurveType.CURVE_TYPE_ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(currencyId, byCurrencyRootMo);
            all.add(associationMo);
            associationMo = HierarchyAssocType.createAssociation(typeId, byTypeRootMo);
            all.add(associationMo);
        }
        // reset replaces all association objects in moSet with this list, then the groups and
        // per-curve objects are built from the same curve list.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, all);
        createYieldCurveGroups(curveMos);

    }

    /**
     * Gives each distinct currency/type pair one group, and gives each curve one CurveAssocType
     * object pointing at its group. Both trees read these same objects.
     */
    private void createYieldCurveGroups(List<ManagedObject> curveMos){
        final Map<KeyPair<Integer,Integer>, ManagedObject> createdGroups = new HashMap<>();
        final List<ManagedObject> createdAssocs = new ArrayList<>();
        for (ManagedObject curveMo : curveMos) {
            final Integer currencyId = curveMo.get(YieldCurveType.CURRENCY_ID);
            final Integer typeId = curveMo.get(YieldCurveType.CURVE_TYPE_ID);
            KeyPair<Integer,Integer> key = new KeyPair<>(currencyId, typeId);
            // The group id is the map size before the new entry is added, so ids run 0, 1, 2 in
            // order of first appearance. For example, curves with pairs (EUR, A), (USD, A), (EUR,
            // A) give groups 0 and 1, and the third curve joins group 0.
            ManagedObject groupMo = createdGroups.computeIfAbsent(key, k ->
                    ManagedObjectBuilder.init(CurveGroupType.INSTANCE)
                        .set(CurveGroupType.ID, createdGroups.size())
                        .set(CurveGroupType.CURRENCY_ID, currencyId)
                        .set(CurveGroupType.TYPE_ID, typeId)
                        .getMo()
            );
            // The curve's id, name, management mode and zero-coupon flag are copied so the
            // renderer and queries need not look up the YieldCurveType object. Every curve starts
            // unchecked.
            ManagedObject assocMo = ManagedObjectBuilder.init(CurveAssocType.INSTANCE)
                    .set(CurveAssocType.CURVE_ID, curveMo.get(YieldCurveType.ID))
                    .set(CurveAssocType.MANAGEMENT_MODE, curveMo.get(YieldCurveType.MANAGEMENT_MODE))
                    .set(CurveAssocType.COMPUTE_ZERO_COUPON, curveMo.get(YieldCurveType.COMPUTE_ZERO_COUPON))
                    .set(CurveAssocType.NAME, curveMo.get(YieldCurveType.NAME))
                    .set(CurveAssocType.GROUP_ID, groupMo.get(CurveGroupType.ID))
                    .set(CurveAssocType.SELECTED, false)
                    .getMo();
            createdAssocs.add(assocMo);
        }
        // Groups and curve objects each replace whatever objects of their type moSet held.
        moSet.reset(new ObjectType[]{CurveGroupType.INSTANCE}, createdGroups.values());
        moSet.reset(new ObjectType[]{CurveAssocType.INSTANCE}, createdAssocs);
    }




    private GUIDateComboBox createStartDate() {
        final Locale locale = moSet.getCurrentLocale();
        startDateComboBox = new GUIDateComboBox(locale);
        startDateComboBox.setName("startDate");
        // Any change of the start date recomputes the common dates.
        startDateComboBox.addActionListener((e) -> refreshCommonDates());
        return startDateComboBox;
    }

    private GUIDateComboBox createEndDate() {
        final Locale locale = moSet.getCurrentLocale();
        endDateComboBox = new GUIDateComboBox(locale);
        endDateComboBox.setName("endDate");
        // The end date defaults to the current moment, while the start date starts empty.
        endDateComboBox.setDate(new Date());
        endDateComboBox.addActionListener((e) -> refreshCommonDates());
        return endDateComboBox;
    }


    /**
     * Recomputes the common-dates rows from the checked curves and the current date bounds. It
     * runs one point query per checked curve, then counts the curves seen on each date.
     */
    private void refreshCommonDates() {
        final List<MoQuery> queries = new ArrayList<>();
        for (Key curveMoKey : selectedCurves) {
            // Keys in selectedCurves are CurveAssocType keys, so the object returned carries the
            // curve id copied into it, not the YieldCurveType itself.
            ManagedObject curveMo = moSet.getMo(curveMoKey);
            final MoQuery moQuery = moAccess.startQuery(YieldCurvePointType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(YieldCurvePointType.CURVE_ID, curveMo.get(CurveAssocType.CURVE_ID)),
                                        getDateConstraint()))
                            .select(YieldCurvePointType.DATE)
                            .select(YieldCurvePointType.CURVE_ID);
            queries.add(moQuery);
        }
        final List<ManagedObject> commonDatesMos = new ArrayList<>();
        if (!queries.isEmpty()) {
            // Results of all queries come back in one list, each point carrying its date and curve
            // id.
            final List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
            final Map<Date, Set<Integer>> curveIdsByDates = new HashMap<>();
            for (ManagedObject curvePointMo : mos) {
                addCurveAtDate(curveIdsByDates, curvePointMo.get(YieldCurvePointType.DATE),
                        curvePointMo.get(YieldCurvePointType.CURVE_ID));
            }
            // Example with curves 7 and 9 checked: points give d1 to {7} and d2 to {7, 9}. Only d2
            // has two ids, so d2 alone becomes a row.
            for (Map.Entry<Date, Set<Integer>> entry : curveIdsByDates.entrySet()) {
                Set<Integer> curveIdsCollection = entry.getValue();
                Date date = entry.getKey();
                // A date equal to a combo's start or end date is ticked before the common-date
                // test, so it stays in selectedDates even when it is not common. Date.equals
                // compares exact milliseconds, so the combo date must match the stored point date
                // to the millisecond.
                if(date.equals(startDateComboBox.getDate()) || date.equals(endDateComboBox.getDate())){
					selectedDates.add(date);
                }
                // keep only the dates shared by every selected curve
                if (curveIdsCollection.size() == selectedCurves.size()) {
					// A row keeps its tick when the date was ticked before, because selectedDates
					// holds dates, not the row objects replaced below.
					boolean isSelected = selectedDates.contains(date);
					final ManagedObject dateMo = ManagedObjectBuilder.init(CurveDateType.INSTANCE)
                            .set(CurveDateType.DATE, date)
							.set(CurveDateType.SELECTED, isSelected)
                            .getMo();
                    commonDatesMos.add(dateMo);
                }
            }
        }
		// Runs even with no curve checked, and then empties the table.
		moSet.reset(new ObjectType[]{CurveDateType.INSTANCE}, commonDatesMos);
        
    }

	/**
	 * The constraint depends on which combos hold a date. With both set it is a range between
	 * them. With only one set it is equality on that single day. With neither set it is a range
	 * from one month before now up to now.
	 */
	private Constraint getDateConstraint() {
        // Both bounds are inclusive, so points dated exactly on the start or end date are
        // returned by this branch.
        if (startDateComboBox.getDate() != null && endDateComboBox.getDate() != null) {
            return Constraints.and(
                    Constraints.greaterThan(YieldCurvePointType.DATE, startDateComboBox.getDate()),
                    Constraints.lesserThan(YieldCurvePointType.DATE, endDateComboBox.getDate()));
        } else if (startDateComboBox.getDate() != null) {
            return Constraints.equal(YieldCurvePointType.DATE, startDateComboBox.getDate());
        } else if (endDateComboBox.getDate() != null) {
            return Constraints.equal(YieldCurvePointType.DATE, endDateComboBox.getDate());
        } else {
            Date today = new Date();
            return Constraints.and(
                    Constraints.greaterThan(YieldCurvePointType.DATE, DateUtils.addMonths(today, -1)),
                    Constraints.lesserThan(YieldCurvePointType.DATE, today));
        }
    }

    /**
     * Groups curve ids by date. A set is used, so several points of one curve on the same date
     * count once.
     */
    private void addCurveAtDate(Map<Date, Set<Integer>> curveIdsByDates, Date date, Integer curveId) {
        Set<Integer> ids = curveIdsByDates.computeIfAbsent(date, k -> new HashSet<>());
        ids.add(curveId);
    }

    /**
     * Checks every curve object whose curve id is in curveIds and expands it in both trees. Each
     * setChecked call reruns refreshCommonDates, once per curve. Ids with no matching curve are
     * ignored.
     */
    public void select(Collection curveIds) {
        List<ManagedObject> curveMos = moSet.getAll(CurveAssocType.INSTANCE, mo -> {
            Integer curveId = mo.get(CurveAssocType.CURVE_ID);
            return curveIds.contains(curveId);
        });
        for (Iterator<ManagedObject> iterator = curveMos.iterator(); iterator.hasNext(); ) {
            ManagedObject curveMo = iterator.next();
            curveSelection.setChecked(curveMo, true);
            typeTree.expandAndSelect(curveMo.getKey());
            currencyTree.expandAndSelect(curveMo.getKey());
            // Only the last matching curve is scrolled into view, in both trees.
            if(!iterator.hasNext()){
                currencyTree.ensureVisible(curveMo.getKey());
                typeTree.ensureVisible(curveMo.getKey());
            }
        }
    }

    /**
     * After checking the curve, the date combos move to its latest point date.
     */
    public void select(Integer curveId) {
        select(Collections.singleton(curveId));
        searchNearestPreviousDate(curveId);
    }

    /**
     * Sets the end date to the curve's latest point date and clears the start date.
     * getDateConstraint then matches only that single day. A curve with no points falls back to
     * the current moment.
     */
    private void searchNearestPreviousDate(Integer curveId) {
        AggregateQuery.AggregateValue<Date>[] maxDate = moAccess.getMax(YieldCurvePointType.DATE,
                Constraints.equal(YieldCurvePointType.CURVE_ID, curveId));
        if (maxDate != null && maxDate.length > 0) {
            Date max = maxDate[0].getValue();
            endDateComboBox.setDate(max);
            startDateComboBox.setDate(null);
        } else {
            endDateComboBox.setDate(new Date());
            startDateComboBox.setDate(null);
        }
    }

    /**
     * The end date is set before the start date.
     */
    void selectIntervalDate(Date startDate, Date endDate) {
        endDateComboBox.setDate(endDate);
        startDateComboBox.setDate(startDate);
    }

    /**
     * Registered as the checker for curve nodes in both hierarchies, so both trees read and write
     * check state here. isChecked answers from selectedCurves, and the SELECTED field is kept in
     * step.
     */
    private class CurveSelection implements MoCheckFunctor {

        /**
         * Unchecks everything. refreshCommonDates then finds no queries and empties the dates
         * table. Both trees are redrawn so their checkboxes drop.
         */
        private void clear() {
            selectedCurves.clear();
            List<ManagedObject> all = moSet.getAll(CurveAssocType.INSTANCE);
            for (ManagedObject curveMo : all) {
                moSet.update(curveMo.getKey(), CurveAssocType.SELECTED, false);
            }
            refreshCommonDates();
            refreshTree(currencyTree);
            refreshTree(typeTree);

        }

        private void refreshTree(JMoTree tree) {
            // The expansion state is captured before the model is rebuilt, then restored, so a
            // full refresh does not collapse the tree.
            JMoTreeState currentState = tree.getCurrentState();
            tree.getModel().allTreeChanged();
            currentState.restore();
        }

        public boolean isChecked(ManagedObject curveMo) {
            return selectedCurves.contains(curveMo.getKey());
        }

        public boolean isEnable(ManagedObject managedObject) {
            return true;
        }

        /**
         * Checking an already checked curve keeps a single entry for its key in the list.
         */
        public void setChecked(ManagedObject curveMo, boolean isChecked) {
            if (isChecked) {
                moSet.update(curveMo.getKey(), CurveAssocType.SELECTED, true);
                // The contains test keeps one entry per key, so the count test in
                // refreshCommonDates is not thrown off by a repeated check.
                if (!selectedCurves.contains(curveMo.getKey())) selectedCurves.add(curveMo.getKey());
                refreshCommonDates();
            } else {
                moSet.update(curveMo.getKey(), CurveAssocType.SELECTED, false);
                // Removing a key that was never checked changes nothing, but the dates are still
                // recomputed.
                selectedCurves.remove(curveMo.getKey());
                refreshCommonDates();
            }
        }

        public CustomRenderer getCustomRenderer() {
            return CustomRenderer.NULL;
        }
    }

    private static class CurvesRenderer implements JMoTreeBuilder.ItemRenderer {
        private static final ImageIcon i_curveIcon = IconsResource.getImageIcon("yielc.i_curve");
        private static final ImageIcon c_curveIcon = IconsResource.getImageIcon("yielc.c_curve");
        private static final ImageIcon ic_curveIcon = IconsResource.getImageIcon("yielc.ic_curve");

        /**
         * A calculated curve takes the calculated icon whatever its zero-coupon flag. Among the
         * rest, a TRUE zero-coupon flag picks its own icon, and null or false falls to the default
         * icon.
         */
        public ImageIcon getIcon(ManagedObject curveAssocMo, boolean selected, boolean expanded, boolean leaf) {
            if(YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(curveAssocMo.get(CurveAssocType.MANAGEMENT_MODE))) {
                return c_curveIcon;
            }else if(Boolean.TRUE.equals(curveAssocMo.get(CurveAssocType.COMPUTE_ZERO_COUPON))){
                return ic_curveIcon;
            }else{
                return i_curveIcon;
            }
        }

        public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }

    private class SelectedDateContainer implements MoContainer {

        /**
         * Dates, not row objects, so membership survives the reset of CurveDateType objects in
         * refreshCommonDates and in the bulk selections below.
         */
        private final Set<Date> selectedDates = new HashSet<>();

        public boolean isDisplayed(ManagedObject mo) {
            return true;
        }

        public boolean contains(Date date) {
            return selectedDates.contains(date);
        }

        /**
         * A row counts as ticked when its date is in the set. This is what the table's containment
         * column reads.
         */
        public boolean contains(ManagedObject mo) {
            return selectedDates.contains(mo.get(CurveDateType.DATE));
        }

        public void add(Date date) {
            selectedDates.add(date);
        }

        /**
         * Single-row ticks and unticks update the set and the row's SELECTED field together, so
         * the two stay in step.
         */
        public void add(ManagedObject mo){
            selectedDates.add(mo.get(CurveDateType.DATE));
            moSet.update(mo.getKey(), CurveDateType.SELECTED, true);
        }

        public void remove(ManagedObject mo) {
            selectedDates.remove(mo.get(CurveDateType.DATE));
            moSet.update(mo.getKey(), CurveDateType.SELECTED, false);
        }

        /**
         * Returns the rows whose date is ticked. UnselectAllDatesAction is enabled only while this
         * is non-empty.
         */
        public List<ManagedObject> getMos() {
            return moSet.getAll(CurveDateType.INSTANCE, this::contains);
        }

        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        /**
         * Rebuilds every row unticked and swaps them all in with one reset, rather than updating
         * each row's field in turn.
         */
        public void removeAll() {
            selectedDates.clear();
            final List<ManagedObject> all = moSet.getAll(CurveDateType.INSTANCE);
            final List<ManagedObject> copyForOptim = new ArrayList<>();
            for (ManagedObject mo : all) {
                Date date = mo.get(CurveDateType.DATE);
                final ManagedObjectBuilder builder = ManagedObjectBuilder.init(CurveDateType.INSTANCE)
                        .set(CurveDateType.DATE, date)
						.set(CurveDateType.SELECTED, false);
                copyForOptim.add(builder.getMo());
            }
            moSet.reset(new ObjectType[]{CurveDateType.INSTANCE}, copyForOptim);
        }


        /**
         * Clears earlier ticks first, so a range replaces the selection rather than adding to it.
         * Rows dated inside the range are rebuilt ticked, and all rows are swapped in with one
         * reset.
         */
        void selectDaysBetween(Date firstDate, Date lastDate) {
            selectedDates.clear();
            final List<ManagedObject> all = moSet.getAll(CurveDateType.INSTANCE);
            final List<ManagedObject> copyForOptim = new ArrayList<>();
            for (ManagedObject mo : all) {
                Date date = mo.get(CurveDateType.DATE);
                final ManagedObjectBuilder builder = ManagedObjectBuilder.init(CurveDateType.INSTANCE)
                        .set(CurveDateType.DATE, date)
                        .set(CurveDateType.SELECTED, false);
                if (DateUtils.isBetween(date, firstDate, lastDate)) {
                    selectedDates.add(mo.get(CurveDateType.DATE));
                    builder.set(CurveDateType.SELECTED, true);
                }
                copyForOptim.add(builder.getMo());
            }
            moSet.reset(new ObjectType[]{CurveDateType.INSTANCE}, copyForOptim);

        }

    }
    private class SelectMultipleDatesAction extends MoAction {
        private final boolean week;

        SelectMultipleDatesAction(String name, boolean week) {
            // Uses the panel's selection handler so it sees the row last selected in the dates
            // table.
            super(CurveDateType.INSTANCE, moSelectionHandler, Access.FULL);
            this.week = week;
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString(name));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString(name));
            putValue(Action.NAME, ATRResource.getString(name));
        }

        /**
         * Starts at the last selected row's date, which specificallyEnabled guarantees exists. A
         * week ends 7 days later. A month from a month-end date ends at the next month's last day.
         * For example, the 30th of April goes to the 31st of May, not the 30th of May.
         */
        public void actionPerformed() {
            final ManagedObject firstDateMo = selectionHandler.getLastSelectedMo(CurveDateType.INSTANCE);
            final Date firstDate = firstDateMo.get(CurveDateType.DATE);
            if(DateUtils.isEndOfMonth(firstDate)) {
                Date lastDate = week ? add(firstDate, 7, Calendar.DATE) : getNextEndMonth(firstDate);
                selectedDates.selectDaysBetween(firstDate, lastDate);
            }else{
                Date lastDate = week ? add(firstDate, 7, Calendar.DATE) : add(firstDate, 1, Calendar.MONTH);
                selectedDates.selectDaysBetween(firstDate, lastDate);
			}
        }

        /**
         * Returns midnight on the last day of the month after date's month.
         */
        private Date getNextEndMonth(Date date) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final int currentMonth = calendar.get(Calendar.MONTH);
            // The day is set to 1 before the month moves forward, so a 31st does not overflow into
            // the month after next.
            calendar.set(Calendar.DATE, 1);
            // Month 11 plus one becomes 12. The default lenient Calendar rolls that into January
            // of the next year.
            calendar.set(Calendar.MONTH, currentMonth + 1);
            int lastDayOfMonth = calendar.getActualMaximum(Calendar.DATE);
            calendar.set(Calendar.DATE, lastDayOfMonth);
            return calendar.getTime();
        }

        /**
         * Plain Calendar arithmetic. Adding one month to a 31st gives the last day of a shorter
         * following month.
         */
        private Date add(Date d, int amount, int field) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(d);
            cal.add(field, amount);
            return cal.getTime();
        }


        protected boolean specificallyEnabled() {
            return selectionHandler.getLastSelectedMo(CurveDateType.INSTANCE) != null;
        }
    }

    private class UnselectAllDatesAction extends MoAction {

        UnselectAllDatesAction() {
            // A fresh handler is given, so enablement rests on specificallyEnabled, which checks
            // for ticked dates, rather than on a row selection.
            super(CurveDateType.INSTANCE, new MoSelectionHandler(), Access.FULL);
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("yield.unselectAllDates"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("yield.unselectAllDates"));
            putValue(Action.NAME, ATRResource.getString("yield.unselectAllDates"));
        }

        public void actionPerformed() {
			selectedDates.removeAll();
        }

        protected boolean specificallyEnabled() {
            return !selectedDates.getMos().isEmpty();
        }
    }

    private class UnselectAllCurvesAction extends MoAction {

        UnselectAllCurvesAction() {
            super(CurveDateType.INSTANCE, new MoSelectionHandler(), Access.FULL);
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("yield.unselectAllCurves"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("yield.unselectAllCurves"));
            putValue(Action.NAME, ATRResource.getString("yield.unselectAllCurves"));
        }

        public void actionPerformed() {
            curveSelection.clear();
        }

        protected boolean specificallyEnabled() {
            return true;
        }
    }

    /**
     * Bridges tree selection to the curve characteristics action. The tree selects CurveAssocType
     * objects, so each selection is mapped back to the YieldCurveType object with the same curve
     * id before it is handed on.
     */
    private class ViewCharacteristicAction extends MoOpenFrameAction implements MoSelectionListener {
        private final YieldCurveCharacteristicsAction yieldCurveCharacteristicsAction;

        ViewCharacteristicAction() {
            yieldCurveCharacteristicsAction = YieldCurveCharacteristicsAction.edit(moAccess);
            // Listens to curve-node selection on the shared handler, so a selection in either tree
            // reaches every instance.
            moSelectionHandler.addListener(CurveAssocType.INSTANCE, this);
            putValue(Action.NAME, yieldCurveCharacteristicsAction.getValue(Action.NAME));
            putValue(Action.SMALL_ICON, yieldCurveCharacteristicsAction.getValue(Action.SMALL_ICON));
            putValue(Action.SHORT_DESCRIPTION, yieldCurveCharacteristicsAction.getValue(Action.SHORT_DESCRIPTION));
            putValue(Action.LONG_DESCRIPTION, yieldCurveCharacteristicsAction.getValue(Action.LONG_DESCRIPTION));
        }

        @Override
        public void actionPerformed() {
            yieldCurveCharacteristicsAction.actionPerformed();
        }

        public void moSelected(ManagedObject yieldCurveMo) {
            // With no curve selected, the delegate is cleared and the action is disabled.
            if (yieldCurveMo == null) {
                yieldCurveCharacteristicsAction.moSelected(null);
                setEnabled(false);
            } else {
                Integer curveId = yieldCurveMo.get(CurveAssocType.CURVE_ID);
                // findMo is called with a YieldCurveType key built from the copied curve id.
                // Enablement then follows whatever the delegate decides for that object.
                ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, curveId));
                yieldCurveCharacteristicsAction.moSelected(curveMo);
                setEnabled(yieldCurveCharacteristicsAction.isEnabled());
            }
        }

    }

    /**
     * The button on each tree shows the other view's card. Its icon is chosen from the view name
     * it targets.
     */
    private class SwitchAction extends AbstractAction {
        private final String view;

        SwitchAction(String view) {
            this.view = view;
            putValue(Action.NAME, ATRResource.getString("yield.curveTree"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("yield.curveTree"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("yield.curveTree"));
            putValue(Action.SMALL_ICON, getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cardLayout.show(contextualPanel, view);
        }

        private ImageIcon getIcon() {
            if (TYPE.equals(view)) {
                return IconsResource.getImageIcon("tree.mode.one");
            } else if (CURRENCY.equals(view)) {
                return IconsResource.getImageIcon("tree.mode.two");
            } else {
                return IconsResource.getImageIcon("tree.mode");
            }
        }
    }
}
