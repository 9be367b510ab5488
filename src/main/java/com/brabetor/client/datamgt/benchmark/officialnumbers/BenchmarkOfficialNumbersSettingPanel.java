/*
 * Builds the screen for editing, per benchmark, how each instrument classification assigns
 * composite indexes to its groups, one tab per period. The constructor loads static data into a
 * single shared moSet: composite indexes of the equity, fixed income and money market classes, and
 * non-external instrument-classification segments with their labels in the locale's language.
 * initialise then loads the benchmark's group params, group assocs and index definitions into that
 * moSet and adds one virtual setting MO per param. Selecting a setting in the left table loads
 * that segment's groups and rebuilds the right-hand tabs. commit runs two warning checks before
 * applying changes.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.IndexConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class BenchmarkOfficialNumbersSettingPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    /**
     * Passed on to the settings handler, the classification table, its actions and every period
     * panel.
     */
    private final boolean isRightReadOnly; // readonly flag

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    private final MoSetStatusHandler moSetStatusHandler; // management of checks
    private final MessageParamStringifier msgStringifier;

    /**
     * Shares moSet with this panel and gets the benchmark id on every initialise that changes it.
     */
    private final BenchmarkSettingHandlerImpl benchmarkSettingHandler; // Handler for GUI buttons

    /**
     * Right side of the split pane; it is emptied and refilled on each classification selection.
     */
    private final JPanel settingTreePanel = new JPanel(new BorderLayout());
    /**
     * Period panels of the tabs shown now; each gets complete() before its tab is thrown away.
     */
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Created once by loadStaticData; later loads call reset for named types only, so the static
     * indexes and segments stay in it.
     */
    private MoSet moSet; // Set of MOs handled on GUI level
    /**
     * Null until the first initialise; used as the filter value in every benchmark query.
     */
    private Integer benchId; // ID of current bmk

    /**
     * Passed to applyChanges in commit as types to exclude: the virtual setting MOs built in
     * loadData and the loaded benchmark definitions.
     */
    private static final ObjectType[] EXCLUDED_OBJECT_TYPES = {
        BenchmarkUdSegmentSettingType.INSTANCE,
        BenchmarkDefinitionType.INSTANCE,
    };

    /**
     * loadStaticData must run first because moSet is null before it, and the settings handler,
     * message stringifier and status handler all take moSet; createLayout needs the settings
     * handler for the table actions.
     */
    public BenchmarkOfficialNumbersSettingPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        loadStaticData();

        this.benchmarkSettingHandler = new BenchmarkSettingHandlerImpl(moSet, moAccess, this, isRightReadOnly);
        this.msgStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale());
        // Checks and report messages are limited to group params and group assocs, the types that
        // initChecks' checks target or read.
        this.moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{BenchmarkUdGroupAssocType.INSTANCE,
            BenchmarkUdGroupParamType.INSTANCE}, descriptionHandler);
        createLayout();
        registerDeletionTriggers();
        initChecks();
    }

    private void loadStaticData() {
        // All three queries go through one runQueries call; the localized-label query joins back
        // to the segment type so it keeps the same segment filter as the second query.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(CompositeIndexType.INSTANCE, getIndexConstraints())
                .select(CompositeIndexType.INDEX_NAME)
                .select(CompositeIndexType.PRODUCER_ID),

            moAccess.startQuery(UdSegmentType.INSTANCE,
            and(UdSegmentType.getIsNotExternalConstraint(),
                equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
            .selectAll(),

            moAccess.startQuery(UdSegmentLgType.INSTANCE,
            and(
                UdSegmentType.getIsNotExternalConstraint(),
                equal(UdSegmentType.ID, UdSegmentLgType.UD_SEGMENT_ID),
                equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID),
                equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())
            ))
            .selectAll()})).getMoSet();
    }

    /**
     * Calling again with the same id returns at once; otherwise loadData would reset moSet and
     * drop edits not yet committed.
     */
    void initialise(final Integer newBenchId) {
        if (this.benchId != null && this.benchId.equals(newBenchId)) {
            return;
        }
        this.benchId = newBenchId;
        benchmarkSettingHandler.setBenchmarkId(newBenchId);
        loadData();
        // Selecting a classification fires the selection listener, which builds the tabs for it.
        selectFirstClassification();
    }

    private Constraint getIndexConstraints() {
        // Shared by the static index query and the definitions query, so definitions only refer to
        // indexes that are also in moSet.
        return and(
            or(equal(CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.EQUITY_ID),
                equal(CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.FIXED_INCOME_ID),
                equal(CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.MONEY_MARKET_ID)),
            IndexConstraints.get());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadData() {
        // Assocs are reached through a join on PARAM_ID, so only assocs of this benchmark's params
        // come back.
        final List<ManagedObject> benchClassifMos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(BenchmarkUdGroupParamType.INSTANCE,
            equal(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId)).selectAll(),
            moAccess.startQuery(BenchmarkUdGroupAssocType.INSTANCE,
            and(
                equal(BenchmarkUdGroupAssocType.PARAM_ID, BenchmarkUdGroupParamType.PARAM_ID),
                equal(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId)))
            .selectAll()
        });

        // Filtering by type keeps only the params; the list still contains the assocs at this
        // point.
        final MoList bmkParamMos = MoUtils.filter(benchClassifMos, BenchmarkUdGroupParamType.INSTANCE);
        for (ManagedObject bmkParamMo : bmkParamMos) { // generation of virtual BenchmarkUdSegmentSettingType MOs (one for each existing BenchmarkUdGroupParamType MO)
            // Setting MOs are not read from the database; one is built per param from its segment
            // id, and EXCLUDED_OBJECT_TYPES keeps them out of commit.
            ManagedObject bmkClassifMo = ManagedObjectBuilder.init(BenchmarkUdSegmentSettingType.INSTANCE)
                .set(BenchmarkUdSegmentSettingType.BENCHMARK_ID, benchId)
                .set(BenchmarkUdSegmentSettingType.UD_SEGMENT_ID, bmkParamMo.get(BenchmarkUdGroupParamType.UD_SEGMENT_ID))
                .getMo();
            benchClassifMos.add(bmkClassifMo);
        }

        // Only definitions whose entity is an index of the allowed classes are loaded, through the
        // join on CompositeIndexType.ID.
        final MoList benchmarkDefinitionMos = moAccess.startQuery(BenchmarkDefinitionType.INSTANCE,
            and(equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId),
                equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                equal(BenchmarkDefinitionType.ENTITY_ID, CompositeIndexType.ID),
                getIndexConstraints())).selectAll().execute();

        // logical moset
        final List<ManagedObject> allMos = new ArrayList<>();
        allMos.addAll(benchClassifMos);
        allMos.addAll(benchmarkDefinitionMos);
        // reset replaces just these four types, so switching benchmarks clears the old benchmark's
        // params, assocs, settings and definitions.
        moSet.reset(new ObjectType[]{
            BenchmarkUdGroupParamType.INSTANCE,
            BenchmarkUdGroupAssocType.INSTANCE,
            BenchmarkUdSegmentSettingType.INSTANCE,
            BenchmarkDefinitionType.INSTANCE},
                    allMos);

        // generation of BenchmarkUdGroupParamType Mos for official numbers
        final MoList bmkGroupParamMos = MoUtils.filter(benchClassifMos, BenchmarkUdGroupParamType.INSTANCE);
        final Set<Integer> segmentIds = MoUtils.getDistinctValues(bmkGroupParamMos, BenchmarkUdGroupParamType.UD_SEGMENT_ID);
        // The synchronizer gets the definitions and the distinct segment ids (one per segment
        // however many periods it has) to bring the param MOs in line with the definitions.
        BenchmarkSettingSynchronizer.initialise(benchmarkSettingHandler, moSet).updateBenchmarkUdGroupParamMos(benchmarkDefinitionMos, moAccess, segmentIds);
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // controle de la moset si message sinon afficher dialog status
        moSetStatusHandler.refresh();
        if (moSetStatusHandler.hasMessages()) {
            final JMoStatusTableDialog dialog = JMoStatusTableDialog.init(moSet, moSetStatusHandler.getReportMessages(), descriptionHandler, this)
                .withTitle(ATRResource.getString("warning"))
                .withOkCancel()
                .get();
            dialog.showDialog();
            // Closing the dialog without OK leaves moSet as it is and applies nothing; pressing OK
            // commits despite the warnings.
            if (!dialog.isOk()) {
                return false;
            }
        }
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, EXCLUDED_OBJECT_TYPES);
    }

    public void createLayout() {
        setLayout(new BorderLayout());
        final TablePanelBuilder bmkClassifTableBuilder = createBmkClassifTable();
        // The classification table sits on the left with the divider 150 pixels from the left
        // edge.
        final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
            .setLeft(bmkClassifTableBuilder.getTablePanel())
            .setRight(settingTreePanel)
            .setDividerLocation(150)
            .getSplitPane();
        this.add(splitPane, BorderLayout.CENTER);

        // Selection: refresh settings tree using tabs
        selectionHandler.addListener(BenchmarkUdSegmentSettingType.INSTANCE, (MoSingleSelectionListener) this::createSettingTabs);
    }

    private void registerDeletionTriggers() {
        // Deleting a setting deletes every param of its segment; that delete then fires the
        // listener below.
        moSet.addDeletionChangeListener(BenchmarkUdSegmentSettingType.INSTANCE, settingMoKey
            -> MoSetUtils.deleteAllMos(BenchmarkUdGroupParamType.INSTANCE,
            BenchmarkUdGroupParamType.UD_SEGMENT_ID, settingMoKey.getValue(BenchmarkUdSegmentSettingType.UD_SEGMENT_ID), moSet));

        // Deleting a param deletes every assoc that carries its PARAM_ID, so removing a setting
        // cascades down to its assocs.
        moSet.addDeletionChangeListener(BenchmarkUdGroupParamType.INSTANCE,
            paramMoKey -> MoSetUtils.deleteAllMos(BenchmarkUdGroupAssocType.INSTANCE,
            BenchmarkUdGroupAssocType.PARAM_ID, paramMoKey.getValue(BenchmarkUdGroupParamType.PARAM_ID), moSet));

    }

    private void createSettingTabs(final ManagedObject bmkClassifMo) {
        // Old panels are completed before the panel is cleared, while they are still attached.
        for (final Handler handler : handlers) {
            handler.complete();
        }
        handlers.clear();
        settingTreePanel.removeAll();
        if (bmkClassifMo == null) {
            settingTreePanel.revalidate();
            repaint();
            return;
        }
        final Integer udSegmentId = bmkClassifMo.get(BenchmarkUdSegmentSettingType.UD_SEGMENT_ID);

        // Replaces the group data of the segment shown before, so moSet only holds groups of the
        // selected segment.
        loadDataForClassification(udSegmentId);

        final MoList paramMos = moSet.find(BenchmarkUdGroupParamType.INSTANCE, BenchmarkUdGroupParamType.UD_SEGMENT_ID, udSegmentId);
        // A segment with no params gets an empty right panel and no tabs.
        if (paramMos.isEmpty()) {
            settingTreePanel.revalidate();
            repaint();
            return;
        }
        // Tabs are ordered by param begin date, as the comparator sets.
        paramMos.sort(new MoFieldComparator(BenchmarkUdGroupParamType.BEGIN_DATE, false));

        final GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();
        for (ManagedObject paramMo : paramMos) {
            final BenchmarkOfficialNumbersSettingForOnePeriodPanel panel = new BenchmarkOfficialNumbersSettingForOnePeriodPanel(
                paramMo, descriptionHandler, moSet, isRightReadOnly);
            // Kept so the next selection or clearing can call complete() on it.
            handlers.add(panel);
            final String tabTitle = createTabTitle(paramMo);
            final JScrollPane scrollPane = new JScrollPane(panel);
            scrollPane.setPreferredSize(new Dimension(200, 200));
            // The tab title is also set as the component name.
            scrollPane.setName(tabTitle);
            tabbedPanelBuilder.add(tabTitle, scrollPane);
        }

        settingTreePanel.add(tabbedPanelBuilder.getPanel(), BorderLayout.CENTER);
        settingTreePanel.revalidate();
        repaint();
    }

    private String createTabTitle(final ManagedObject paramMo) {
        final Date beginDate = paramMo.get(BenchmarkUdGroupParamType.BEGIN_DATE);
        // moSet only holds the current benchmark's definitions after loadData, so matching on
        // begin date alone is enough to find the period.
        final MoList benchmarkDefinitionMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE,
            new MoFieldFilter(BenchmarkDefinitionType.BEGIN_DATE, beginDate));
        Date endDate = null;
        // If several definitions share the begin date, the first one found gives the end date.
        if (!benchmarkDefinitionMos.isEmpty()) {
            endDate = benchmarkDefinitionMos.get(0).get(BenchmarkDefinitionType.END_DATE);
        }
        // No matching definition or a null end date gives an open interval: "from" the begin date
        // only; with both dates the "from ... to ..." message is used.
        if (endDate == null) {
            return Message.info("msg.interval.from").set("DATE", beginDate).format(msgStringifier);
        }
        return Message.info("msg.interval.fromTo").set("DATE1", beginDate).set("DATE2", endDate).format(msgStringifier);
    }

    private TablePanelBuilder createBmkClassifTable() {
        // One column showing the segment id, with the table set to sort on that next column, and
        // row status disabled through MoStatusProvider.NULL.
        final JMoTable bmkClassifTable = JMoTableBuilder.init(BenchmarkUdSegmentSettingType.INSTANCE, moSet, selectionHandler, descriptionHandler,
            MoStatusProvider.NULL, isRightReadOnly)
            .sortOnNextColumn()
            .addColumn(BenchmarkUdSegmentSettingType.UD_SEGMENT_ID)
            .getTable();
        // The create and delete actions work through the settings handler and the selection
        // handler, and get the read-only flag.
        return new TablePanelBuilder(bmkClassifTable, "classificationPanel")
            .setBorderTitle(ATRResource.getString("bmk.structure"))
            .addAction(new CreateParamMoAction(benchmarkSettingHandler, moSet, selectionHandler, isRightReadOnly))
            .addAction(new DeleteParamMoAction(benchmarkSettingHandler, selectionHandler, isRightReadOnly));
    }

    private void selectFirstClassification() {
        final MoList bmkClassifMos = moSet.getAll(BenchmarkUdSegmentSettingType.INSTANCE);
        final MoStringifier moStringifier = descriptionHandler.getStringifier(BenchmarkUdSegmentSettingType.UD_SEGMENT_ID);
        // Sorted by the displayed segment text, so the first row on screen is the one selected;
        // with no setting MOs nothing is selected.
        bmkClassifMos.sort(new MoStringifierComparator(moStringifier, moSet));
        if (!bmkClassifMos.isEmpty()) {
            selectionHandler.select(bmkClassifMos.get(0));
        }
    }

    private void initChecks() {
        // Both checks target the param type and raise warnings only.
        moSetStatusHandler.addCheck(new IndexCompoWeightMoCheck());
        moSetStatusHandler.addCheck(new IndexCompoAssignmentMoCheck());
    }

    private void loadDataForClassification(final Integer udSegmentId) {
        // Groups of the segment, their labels, and their hierarchy rows, the last two reached by
        // joining on the group id; the label query has no language filter.
        final List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(UdGroupType.INSTANCE,
            equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))
            .selectAll(),
            moAccess.startQuery(UdGroupLgType.INSTANCE,
            and(equal(UdGroupType.UD_SEGMENT_ID, udSegmentId),
                equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID)))
            .selectAll(),
            moAccess.startQuery(UdHierarchyType.INSTANCE,
            and(equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)))
            .selectAll()
        });
        // reset drops the groups, labels and hierarchy of the segment selected before.
        moSet.reset(new ObjectType[]{
            UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE},
                    mos);
    }

    /**
     * Callback for each period tab: complete() runs just before the tab is discarded on a new
     * selection.
     */
    public static interface Handler {

        void complete();
    }

    /**
     * Warns when, for an index in a param's assocs, the assoc weights do not add up to that
     * index's weight in the benchmark definition of the same benchmark and begin date.
     */
    private static class IndexCompoWeightMoCheck implements MoCheck {

        @Override
        public ObjectType getTargetType() {
            return BenchmarkUdGroupParamType.INSTANCE;
        }

        @Override
        public ObjectType[] getOtherExpectedTypes() {
            return new ObjectType[]{};
        }

        @Override
        public void process(final ManagedObject paramMo, final Date beginDate, final Date endDate,
            final ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
            final MoReport report) {
            // Definitions are matched to the param by benchmark id and begin date, so each param
            // period is compared with its own definitions.
            final MoList bmkDefinitionMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE,
                bmkDefMo ->
                    Utils.equals(paramMo.get(BenchmarkUdGroupParamType.BENCHMARK_ID), bmkDefMo.get(BenchmarkDefinitionType.BENCHMARK_ID)) &&
                    DateUtils.equals(paramMo.get(BenchmarkUdGroupParamType.BEGIN_DATE), bmkDefMo.get(BenchmarkDefinitionType.BEGIN_DATE)));
            final MoList assocMos = moSet.find(BenchmarkUdGroupAssocType.INSTANCE, BenchmarkUdGroupAssocType.PARAM_ID, paramMo.get(BenchmarkUdGroupParamType.PARAM_ID));
            // A set, so an index with several assocs is checked once.
            final Set<Integer> indexIds = new HashSet<>(MoUtils.getValues(assocMos, BenchmarkUdGroupAssocType.INDEX_ID));

            final OpStringifierProperties stringifierProperties =
                new OpStringifierProperties(BenchmarkDefinitionType.INDEX_WEIGHTING.getPrecision(), '\0');
            final Stringifier doubleStringifier
                = DoubleFormatStringifierUtils.createFormatStringifier(BenchmarkDefinitionType.INDEX_WEIGHTING, stringifierProperties);

            final MoStringifier indexStringifier = TypeStringifiers.getStringifier(CompositeIndexType.INSTANCE);

            for (Integer indexId : indexIds) {
                final MoList filteredBmkDefMos = MoUtils.filter(bmkDefinitionMos, new AndFilter(
                    new MoFieldFilter(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                    new MoFieldFilter(BenchmarkDefinitionType.ENTITY_ID, indexId)
                ));
                // An index with no definition in the period raises no warning from this check.
                if (filteredBmkDefMos.isEmpty()) {
                    continue;
                }
                ManagedObject bmkDefMo = filteredBmkDefMos.get(0);
                Double indexWeightInBmk = bmkDefMo.get(BenchmarkDefinitionType.INDEX_WEIGHTING);

                final MoList filteredAssocMos = MoUtils.filter(assocMos, BenchmarkUdGroupAssocType.INDEX_ID, indexId);
                Double weightSumForCompoIndex = MoUtils.sumValues(filteredAssocMos, BenchmarkUdGroupAssocType.WEIGHT);
                // Example: a definition weight of 0.40 against assocs of 0.25 and 0.15 sums to
                // 0.40 and passes; 0.25 and 0.10 give 0.35, more than 1.0e-5 away, and a warning
                // is added.
                if (DoubleUtils.equals(indexWeightInBmk, weightSumForCompoIndex, 1.0e-5)) {
                    continue;
                }

                // The index MO comes from the static data loaded in loadStaticData.
                final ManagedObject indexMo = moSet.getMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, indexId));
                // The message is attached to the param's key and names the index and its expected
                // weight.
                report.addMessage(paramMo.getKey(), null, Message.warning("msg.incorrect.index.weightings.sum")
                    .set("INDEX_NAME", indexStringifier.toString(indexMo, moSet))
                    .set("WEIGHT", doubleStringifier.toString(indexWeightInBmk)));
            }
        }

        @Override
        public void reset() {
            // nothing to do
        }
    }

    /**
     * Warns once for each composite index id returned by AssignmentIndex for a param that no assoc
     * of that param assigns.
     */
    private static class IndexCompoAssignmentMoCheck implements MoCheck {

        @Override
        public ObjectType getTargetType() {
            return BenchmarkUdGroupParamType.INSTANCE;
        }

        @Override
        public ObjectType[] getOtherExpectedTypes() {
            return new ObjectType[]{};
        }

        @Override
        public void process(final ManagedObject paramMo, final Date beginDate, final Date endDate,
            final ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
            final MoReport report) {
            final List<Integer> compoIndexIds = AssignmentIndex.getCompoIndexIds(paramMo, moSet);
            // Sorting makes the warnings come out in ascending index id order.
            Collections.sort(compoIndexIds);
            final MoStringifier indexStringifier = TypeStringifiers.getStringifier(CompositeIndexType.INSTANCE);
            final Integer paramId = paramMo.get(BenchmarkUdGroupParamType.PARAM_ID);
            final MoList assocMos = moSet.find(BenchmarkUdGroupAssocType.INSTANCE, BenchmarkUdGroupAssocType.PARAM_ID, paramId);
            // A list, so the contains check below is linear; it only needs membership.
            final List<Integer> assignedIndexIds = MoUtils.getValues(assocMos, BenchmarkUdGroupAssocType.INDEX_ID);
            for (Integer compoIndexId : compoIndexIds) {
                if (!assignedIndexIds.contains(compoIndexId)) {
                    final ManagedObject compoIndexMo = moSet.getMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, compoIndexId));
                    report.addMessage(paramMo.getKey(), null, Message.warning("msg.unassigned.index.from.compo").set("INDEX_NAME",
                        indexStringifier.toString(compoIndexMo, moSet)));
                }
            }
        }

        @Override
        public void reset() {
            // nothing to do
        }
    }
}
