/*
 * Swing panel that loads instrument data rows for one chosen date, optionally narrowed by a
 * portfolio, a composite index or a data provider, and fills in rows that ought to exist but do
 * not. createLayout builds the combos, date picker, default-benchmark checkbox and buttons, and
 * the view button, which is enabled once a date is picked, leads to loadInstrData. That method
 * sums char flags for the criteria that are set and switches on the sum. Each case builds query
 * constraints and gathers candidate instrument ids from holdings, index weightings, benchmark
 * definitions or existing rows. Data and audit rows are then queried together, the shared set is
 * reset with them, and every instrument and provider key with no loaded row is created.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstrDataFilterByDatePanel extends AbstractInstrDataFilterPanel {

    private static final Log LOG = LogFactory.getLog(InstrDataFilterByDatePanel.class);
    /**
     * The flags are summed as chars, D=68, P=80, V=86 and I=73, so each handled combination of
     * criteria gives its own int to switch on in loadInstrData; for example, date plus portfolio
     * gives 148 and date plus index gives 141.
     */
    private static final char DATE_FILTER = 'D';
    private static final char PORTFOLIO_FILTER = 'P';
    private static final char DATA_PROVIDER_FILTER = 'V';
    private static final char INDEX_FILTER = 'I';
    /**
     * Name used to identify the date filter while setting editor name
     */
    public static final String DATE_FILTER_NAME = "dateFilter";
    /**
     * Component name given to the default-benchmark checkbox, as DATE_FILTER_PANEL_NAME is the
     * name given to the panel itself.
     */
    public static final String DEFAULT_BENCHMARK = "DefaultBenchmark";
    public static final String DATE_FILTER_PANEL_NAME = "InstrDataFilterByDatePanel";
    private GUIDateComboBox dateFilter;
    private JMoFilterableCombo ptfCombo;
    private JMoFilterableCombo indexCombo;
    /**
     * Enabled only while a portfolio is selected and unchecked when the index radio is chosen;
     * when checked, portfolio loads also take in the instruments of the portfolio's default
     * benchmark.
     */
    private JCheckBox withDefaultBench;
    private JMoComboBox dataProviderPtfCombo;
    private JButton viewDateButton;

    public InstrDataFilterByDatePanel(InstrDataKeyFields keyFields, MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        super(keyFields, moSet, selectionHandler, moAccess);
        setName(DATE_FILTER_PANEL_NAME);
        // The listener reads withDefaultBench, which is only assigned in createLayout, so
        // initialise must run before any portfolio selection reaches this handler.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> withDefaultBench.setEnabled(portfMo != null));
    }

    public void initialise(InstrDataFunctor functor) {
        // Must be called once after construction, because every component field stays null until
        // createLayout assigns it.
        createLayout(functor);
    }

    /**
     * The checkbox and the view button are created first because the radio panel and the date
     * listener below refer to them.
     */
    private void createLayout(InstrDataFunctor functor) {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        createDefaultBenchmarkCheckbox();
        viewDateButton = createViewButton(functor, DATE_FILTER_NAME);
        createDateFilter();
        ptfCombo = PortfolioComboBoxBuilder.init(editorFactory).get();
        indexCombo = IndexComboBoxBuilder.init(editorFactory).get();
        // Data provider combo with no filter; its selection narrows the queries and is passed to
        // initDataProviderIds, which decides which providers generated keys are built for.
        dataProviderPtfCombo = editorFactory.getSelectionComboBox((Field) TDataProviderType.EXT_NAME, MoFilter.ALL, true, null);
        dataProviderPtfCombo.setName("dataProviderPtfCombo");

        // The portfolio combo and its checkbox share one row, so the checkbox sits beside the
        // portfolio choice.
        JPanel ptfPanel = GUIGridPanelBuilder.init().add(ptfCombo, new Insets(5, 0, 5, 5)).add(withDefaultBench).getFilledPanel();
        // Two radio rows. The portfolio row passes the checkbox as a component tied to that radio
        // and does nothing in its callback. The index row callback unchecks the checkbox when the
        // index is chosen, because the checked case in loadInstrData handles only portfolio
        // filters.
        JPanel entitySelectionPanel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(descriptionHandler.getName(PortfolioType.INSTANCE), ptfPanel,
                        new EntityRadioSelection(ptfCombo, new JComponent[]{withDefaultBench}, isSelected -> {
                        })
                )
                .newRow()
                .addRadioButton(descriptionHandler.getName(CompositeIndexType.INSTANCE), indexCombo,
                        isSelected -> withDefaultBench.setSelected(withDefaultBench.isSelected() && !isSelected))
                .getPanel();

        // Date picker and data provider combo share the first row, and the entity selection panel
        // spans four cells below them.
        JPanel ptfBenchPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Date")), new Insets(5, 20, 5, 5))
                .add(dateFilter)
                .add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderPtfCombo)
                .newRow()
                .add(entitySelectionPanel, 4)
                .getFilledPanel();
        // Runs before layout so that both entity combos report the same preferred size to the
        // grid.
        resizeCombos();
        setLayout(new GridBagLayout());
        // The criteria panel spans both columns and stretches. The buttons sit at column 1, row 1,
        // anchored top-right without fill.
        add(ptfBenchPanel, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        add(createButtonsPanel(viewDateButton), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    private void resizeCombos() {
        Dimension dimension1 = ptfCombo.adjustSize();
        Dimension dimension2 = indexCombo.adjustSize();
        // Width is the wider of the two combos, capped at 300; for example, 250 and 340 give 300.
        // Height comes from the portfolio combo.
        int width = Math.min(Math.max(dimension1.width, dimension2.width), 300);
        Dimension dimension = new Dimension(width, dimension1.height);
        ptfCombo.setPreferredSize(dimension);
        indexCombo.setPreferredSize(dimension);
    }

    private JPanel createButtonsPanel(JButton viewDateButton) {
        return GUIGridPanelBuilder.init()
                .add(createClearButton(DATE_FILTER_NAME))
                .add(viewDateButton)
                .getFilledPanel();
    }

    /**
     * Creates the date-filter part of the panel
     */
    private void createDateFilter() {
        Locale locale = moSet.getCurrentLocale();
        dateFilter = new GUIDateComboBox(locale);
        dateFilter.setName(DATE_FILTER_NAME);
        // The view button is enabled only while a date is chosen, since every query case in
        // loadInstrData needs the date.
        dateFilter.addActionListener(e -> viewDateButton.setEnabled(dateFilter.getDate() != null));
    }

    private void createDefaultBenchmarkCheckbox() {
        withDefaultBench = new JCheckBox(ATRResource.getString("with.default.bench"));
        withDefaultBench.setName(DEFAULT_BENCHMARK);
    }

    @Override
    protected void clearSelectionFromCriteria() {
        dateFilter.setDate(null);
        ptfCombo.clearSelection();
        indexCombo.clearSelection();
        selectionHandler.clearSelection(TDataProviderType.INSTANCE);
        // Refreshes the panel after the selections are cleared, then reset() clears the loaded
        // state inherited from the base panel.
        updateUI();
        reset();
    }

    /**
     * load all instrData for the given filters.
     */
    @Override
    void loadInstrData() {
        try {
            // The busy indicator is switched off in the finally block on every path, including
            // failures.
            GUIUtils.busyOn(this);
            // Clears the previous result before anything is queried, so a failed load does not
            // leave the last result looking current.
            reset();
            List<Constraint> constraints = new ArrayList<>();
            // Holds the sum of the flags of the criteria that are set. A combination that matches
            // no case, such as a missing date or both a portfolio and an index, builds no
            // constraints and finds no instrument ids.
            int filter = 0;
            Date selectedDate = dateFilter.getDate();
            ManagedObject selectedPtf = ptfCombo.getSelectedItem();
            ManagedObject selectedIndex = indexCombo.getSelectedItem();
            ManagedObject selectedDataProvider = (ManagedObject) dataProviderPtfCombo.getSelectedItem();

            if (selectedDate != null) {
                filter += DATE_FILTER;
            }
            if (selectedPtf != null) {
                filter += PORTFOLIO_FILTER;
            }
            if (selectedDataProvider != null) {
                filter += DATA_PROVIDER_FILTER;
            }
            if (selectedIndex != null) {
                filter += INDEX_FILTER;
            }

            // Switches between the two switch blocks. The checked branch handles only the
            // portfolio combinations with or without a provider.
            boolean withClientConfig = withDefaultBench.isSelected();
            Set<Integer> instrIds = new HashSet<>();

            if (withClientConfig) {
                switch (filter) {
                    // Date plus portfolio with the default benchmark: this case unions the
                    // instruments weighted in the benchmark's indexes with those held by the
                    // portfolio. It adds one constraint per source, and each constraint produces
                    // its own pair of queries.
                    case DATE_FILTER + PORTFOLIO_FILTER: {
                        // Null when the portfolio has no client-config benchmark on that date or
                        // the benchmark holds no index, in which case only the holdings part is
                        // used.
                        Constraint constraintFromBench = getConstraintFromBench(selectedDate, selectedPtf);
                        if (constraintFromBench != null) {
                            instrIds.addAll(getInstrIdsFromBench(constraintFromBench));
                            // Equates the data's instrument field with the weightings' instrument
                            // field, so that only rows for instruments weighted in the benchmark's
                            // indexes on that date match.
                            constraints.add(getConstraintForDate(Constraints.and(Constraints.equal(keyFields.getInstrument(), IndexWeightingsType.INSTRUMENT_ID), constraintFromBench), selectedDate));
                        }
                        Constraint constraintFromAttrHolding = getConstraintFromAttrHolding(selectedDate, selectedPtf);
                        instrIds.addAll(getInstrIdsFromAttrHolding(constraintFromAttrHolding));
                        constraints.add(getConstraintForDate(Constraints.and(Constraints.equal(keyFields.getInstrument(), ATTRHoldingType.INSTR_ID), constraintFromAttrHolding), selectedDate));
                        break;
                    }
                    // Same as the case above, but each constraint also carries the data provider
                    // condition.
                    case DATE_FILTER + DATA_PROVIDER_FILTER + PORTFOLIO_FILTER: {
                        Constraint constraintFromBench = getConstraintFromBench(selectedDate, selectedPtf);
                        if (constraintFromBench != null) {
                            instrIds.addAll(getInstrIdsFromBench(constraintFromBench));
                            constraints.add(getConstraintForDateAndDataProviderFilter(Constraints.and(Constraints.equal(keyFields.getInstrument(), IndexWeightingsType.INSTRUMENT_ID), constraintFromBench),
                                    selectedDate,
                                    selectedDataProvider));
                        }
                        Constraint constraintFromAttrHolding = getConstraintFromAttrHolding(selectedDate, selectedPtf);
                        instrIds.addAll(getInstrIdsFromAttrHolding(constraintFromAttrHolding));
                        constraints.add(getConstraintForDateAndDataProviderFilter(Constraints.and(Constraints.equal(keyFields.getInstrument(), ATTRHoldingType.INSTR_ID), constraintFromAttrHolding),
                                selectedDate,
                                selectedDataProvider));
                    }
                }
            } else { // without client config
                // Without the default benchmark, each case replaces instrIds with the ids from a
                // single source.
                switch (filter) {
                    /* date only */
                    case DATE_FILTER: {
                        // Date only: the candidates are the instruments that already have some row
                        // on that date. Missing rows can therefore be generated only for providers
                        // that such an instrument lacks.
                        instrIds = getAllInstrIdsFromInstrData(selectedDate);
                        constraints.add(Constraints.equal(keyFields.getDate(), selectedDate));
                        break;
                    }
                    /* date and index */
                    case INDEX_FILTER + DATE_FILTER: {
                        // Date plus index: the candidates are the instruments weighted in that
                        // index on that date.
                        Constraint constraintFromIndexWeightings = getConstraintFromIndexWeightings(selectedIndex, selectedDate);
                        instrIds = getInstrIdsFromIndexWeightings(constraintFromIndexWeightings);
                        constraints.add(getConstraintForDate(Constraints.and(Constraints.equal(keyFields.getInstrument(), IndexWeightingsType.INSTRUMENT_ID), constraintFromIndexWeightings), selectedDate));
                        break;
                    }
                    case DATE_FILTER + PORTFOLIO_FILTER: {
                        // Date plus portfolio: the candidates are the instruments the portfolio
                        // holds on that date.
                        Constraint constraintFromAttrHolding = getConstraintFromAttrHolding(selectedDate, selectedPtf);
                        instrIds = getInstrIdsFromAttrHolding(constraintFromAttrHolding);
                        constraints.add(getConstraintForDate(Constraints.and(Constraints.equal(keyFields.getInstrument(), ATTRHoldingType.INSTR_ID), constraintFromAttrHolding), selectedDate));
                        break;
                    }
                    case DATE_FILTER + DATA_PROVIDER_FILTER: {
                        instrIds = getAllInstrIdsFromInstrData(selectedDate);
                        // Date plus provider: the candidates come from every row on the date, but
                        // the loaded rows are limited to the chosen provider.
                        constraints.add(Constraints.and(Constraints.equal(keyFields.getDate(), selectedDate), getDataProviderConstraint(selectedDataProvider)));
                        break;
                    }
                    /* date, index, data provider */
                    case DATE_FILTER + INDEX_FILTER + DATA_PROVIDER_FILTER: {
                        Constraint constraintFromIndexWeightings = getConstraintFromIndexWeightings(selectedIndex, selectedDate);
                        instrIds = getInstrIdsFromIndexWeightings(constraintFromIndexWeightings);
                        constraints.add(getConstraintForDateAndDataProviderFilter(Constraints.and(Constraints.equal(keyFields.getInstrument(), IndexWeightingsType.INSTRUMENT_ID), constraintFromIndexWeightings),
                                selectedDate,
                                selectedDataProvider));
                        break;
                    }
                    /* date, ptf, data provider */
                    case DATE_FILTER + PORTFOLIO_FILTER + DATA_PROVIDER_FILTER: {
                        // Date, portfolio and provider: the holdings constraint is combined with
                        // the date and provider conditions.
                        Constraint constraintFromAttrHolding = getConstraintFromAttrHolding(selectedDate, selectedPtf);
                        instrIds = getInstrIdsFromAttrHolding(constraintFromAttrHolding);
                        constraints.add(getConstraintForDateAndDataProviderFilter(Constraints.and(Constraints.equal(keyFields.getInstrument(), ATTRHoldingType.INSTR_ID), constraintFromAttrHolding),
                                selectedDate,
                                selectedDataProvider));
                        break;
                    }
                }
            }

            // Each constraint gives two queries: the full data rows, and audit rows of the same
            // entity type with no indicator type, matched to the data on instrument, provider and
            // date.
            List<MoQuery> queries = new ArrayList<>();
            for (Constraint constraint : constraints) {
                queries.add(moAccess.startQuery(keyFields.getObjectType(), constraint).selectAll());
                queries.add(moAccess.startQuery(AuditInstrDataType.INSTANCE,
                        Constraints.and(
                                Constraints.isNull(AuditInstrDataType.INDICATOR_TYPE_ID),
                                Constraints.equal(AuditInstrDataType.ENTITY_TYPE_ID, keyFields.getEntityTypeId()),
                                Constraints.equal(AuditInstrDataType.INSTR_ID, keyFields.getInstrument()),
                                Constraints.equal(AuditInstrDataType.DATA_PROVIDER_ID, keyFields.getDataProvider()),
                                Constraints.equal(AuditInstrDataType.INSTR_DATE, keyFields.getDate()),
                                constraint
                        )
                ).select(AuditInstrDataType.INSTR_DATE).select(AuditInstrDataType.INSTR_ID).select(AuditInstrDataType.DATA_PROVIDER_ID));
            }
            // All queries run in one call, and the results go into a set that holds data and audit
            // objects together.
            Set<ManagedObject> mos = new HashSet<>(moAccess.runQueries(queries.toArray(new MoQuery[queries.size()])));

            // Only data rows count as existing. Their InstrDataKey hash codes are what
            // getAllInstrDataKeys compares against.
            List<ManagedObject> tmp = MoUtils.filter(mos, keyFields.getObjectType());
            List<Integer> allExistingInstrDataKeys = new ArrayList<>();
            for (ManagedObject instrDataMo : tmp) {
                allExistingInstrDataKeys.add(new InstrDataKey(instrDataMo, keyFields).hashCode());
            }
            // The missing keys are kept in the inherited field so that other code of the panel can
            // tell generated rows from loaded ones.
            createdMissingInstrDataKeys = getAllInstrDataKeys(allExistingInstrDataKeys, instrIds, selectedDate, selectedDataProvider);

            // The set is reset for both object types before creation, so the created objects are
            // added to the freshly loaded content and not discarded by the reset.
            moSet.reset(new ObjectType[]{keyFields.getObjectType(), AuditInstrDataType.INSTANCE}, mos);
            for (InstrDataKey instrDataKey : createdMissingInstrDataKeys) {
                // Each key becomes a new managed object key for the configured data type.
                moSet.create(instrDataKey.convertAsMoKey(keyFields));
            }
        } catch (Exception e) {
            // Any failure is logged, shown to the user and left unrethrown. The set keeps whatever
            // state it reached, and busyOff in the finally block still runs.
            LOG.error(e);
            ExceptionDialog.showException(e);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    @Override
    boolean checkDates() {
        // No extra date check here: every case that builds a query already requires the date flag.
        return true;
    }

    /**
     * @param allExistingInstrDataKeys      : identify all existing instrData among instrDataKeys
     * @param selectedDataProvider          : may be null
     */
    private List<InstrDataKey> getAllInstrDataKeys(List allExistingInstrDataKeys, Set<Integer> instrIdsFromPortfolioAndIndex, Date selectedDate,
                                                   ManagedObject selectedDataProvider) {
        // Builds the cross product of candidate instruments and data providers, keeping only the
        // pairs with no existing row. For example, 3 instruments and 2 providers with 4 existing
        // rows give 2 new keys.
        List<InstrDataKey> allInstrDataKeys = new ArrayList<>();
        // Fills the inherited dataProviderIds from the selected provider, which may be null,
        // before the loop reads it.
        initDataProviderIds(selectedDataProvider);
        for (Integer instrId : instrIdsFromPortfolioAndIndex) {
            for (Integer dataProviderId : dataProviderIds) {

                // Existence is decided by comparing hash codes only, so generateHashcode must
                // produce the same value as hashCode of an InstrDataKey built from a loaded row
                // with the same instrument, provider and date.
                if (!allExistingInstrDataKeys.contains(InstrDataKey.generateHashcode(instrId, dataProviderId, selectedDate))) {
                    allInstrDataKeys.add(new InstrDataKey(instrId, dataProviderId, selectedDate));
                }
            }
        }
        return allInstrDataKeys;
    }

    private Constraint getConstraintForDate(Constraint additional, Date selectedDate) {
        // ANDs the given source constraint with equality on the data's date field.
        return Constraints.and(additional, Constraints.equal(keyFields.getDate(), selectedDate));
    }

    private Constraint getConstraintForDateAndDataProviderFilter(Constraint additionalConstraint, Date selectedDate, ManagedObject selectedDataProvider) {
        // Like getConstraintForDate, with the condition from getDataProviderConstraint added as a
        // third term.
        return Constraints.and(
                additionalConstraint,
                Constraints.equal(keyFields.getDate(), selectedDate),
                getDataProviderConstraint(selectedDataProvider)
        );
    }

    private Integer getDefaultBenchmark(ManagedObject selectedPtf, Date selectedDate) {
        // Keeps a link whose BEGIN_DATE passes lesserThan against the date and whose END_DATE
        // either passes greaterThan or is null, which means the link is open-ended.
        Constraint dateConstraint = Constraints.or(
                Constraints.and(Constraints.lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, selectedDate),
                        Constraints.greaterThan(ATTRLinkAttrPtfBenchType.END_DATE, selectedDate)),
                Constraints.and(Constraints.lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, selectedDate),
                        Constraints.isNull(ATTRLinkAttrPtfBenchType.END_DATE))
        );
        // Restricts the links to the selected portfolio's id and the client portfolio config.
        Constraint configConstraint = Constraints.and(
                Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPtf.get(PortfolioType.ID)),
                Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, TPortfConfigType.CLIENT_CONFIG_MO.getId()),
                dateConstraint);
        List configs = moAccess.runQueries(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, configConstraint).select(
                ATTRLinkAttrPtfBenchType.BENCH_ID));
        // No active client-config link means no benchmark, and the callers then skip the benchmark
        // part.
        if (configs.isEmpty()) {
            return null;
        } else {
            // If several links match, the first row returned supplies the benchmark id.
            return ((ManagedObject) configs.get(0)).get(ATTRLinkAttrPtfBenchType.BENCH_ID);
        }
    }

    @SuppressWarnings("Duplicates")
    private Set<Integer> getInstrIdsFromIndexWeightings(Constraint iwConstraint) {
        Set<Integer> instrIds = new HashSet<>();
        List<ManagedObject> iwMos = moAccess.runQueries(moAccess.startQuery(IndexWeightingsType.INSTANCE, iwConstraint).select(
                IndexWeightingsType.INSTRUMENT_ID));
        for (ManagedObject iwMo : iwMos) {
            instrIds.add(iwMo.get(IndexWeightingsType.INSTRUMENT_ID));
        }
        return instrIds;
    }

    private Constraint getConstraintFromIndexWeightings(ManagedObject selectedIndex, Date selectedDate) {
        // Weightings of the selected composite index on exactly the selected date.
        return Constraints.and(
                Constraints.equal(IndexWeightingsType.INDEX_ID, selectedIndex.get(CompositeIndexType.ID)),
                Constraints.equal(IndexWeightingsType.IDXW_DATE, selectedDate));
    }

    private Constraint getConstraintFromBench(Date selectedDate, ManagedObject selectedPtf) {
        // Chain: portfolio, then its default benchmark, then the index entities in the benchmark
        // definition active on the date, then the weightings of those indexes on the date.
        Integer benchId = getDefaultBenchmark(selectedPtf, selectedDate);
        List indexIds = getIndexIdsFromBenchDefinition(benchId, selectedDate);
        // An empty id list gives null rather than an empty IN condition, and the caller tests for
        // that null.
        if (!indexIds.isEmpty()) {
            return Constraints.and(
                    Constraints.in(IndexWeightingsType.INDEX_ID, indexIds),
                    Constraints.equal(IndexWeightingsType.IDXW_DATE, selectedDate));
        }
        return null;
    }

    @SuppressWarnings("Duplicates")
    private Set<Integer> getInstrIdsFromBench(Constraint constraint) {
        Set<Integer> instrIds = new HashSet<>();
        List<ManagedObject> iwMos = moAccess.runQueries(moAccess.startQuery(IndexWeightingsType.INSTANCE, constraint).select(
                IndexWeightingsType.INSTRUMENT_ID));
        for (ManagedObject iwMo : iwMos) {
            instrIds.add(iwMo.get(IndexWeightingsType.INSTRUMENT_ID));
        }
        return instrIds;
    }

    private List getIndexIdsFromBenchDefinition(Integer benchId, Date selectedDate) {
        List<Integer> bdefIds = new ArrayList<>();
        // A null benchmark id yields an empty list without a query.
        if (benchId == null) {
            return bdefIds;
        }
        // Keeps only definition rows whose entity is an index, for that benchmark, where
        // BEGIN_DATE passes lesserThan against the date and END_DATE is strictly after the date or
        // null.
        Constraint bwConstraint = Constraints.and(
                Constraints.equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId),
                Constraints.and(
                        Constraints.lesserThan(BenchmarkDefinitionType.BEGIN_DATE, selectedDate),
                        Constraints.or(
                                Constraints.strictlyGreaterThan(BenchmarkDefinitionType.END_DATE, selectedDate),
                                Constraints.isNull(BenchmarkDefinitionType.END_DATE))));
        List<ManagedObject> bdef = moAccess.runQueries(moAccess.startQuery(BenchmarkDefinitionType.INSTANCE, bwConstraint).select(
                BenchmarkDefinitionType.ENTITY_ID));
        for (ManagedObject bw : bdef) {
            bdefIds.add(bw.get(BenchmarkDefinitionType.ENTITY_ID));
        }
        return bdefIds;
    }

    @SuppressWarnings("Duplicates")
    private Set<Integer> getInstrIdsFromAttrHolding(Constraint constraint) {
        Set<Integer> instrIds = new HashSet<>();
        List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(ATTRHoldingType.INSTANCE, constraint).select(ATTRHoldingType.INSTR_ID));
        for (ManagedObject holding : mos) {
            instrIds.add(holding.get(ATTRHoldingType.INSTR_ID));
        }
        return instrIds;
    }

    private Constraint getConstraintFromAttrHolding(Date selectedDate, ManagedObject ptf) {
        // Holdings of the given portfolio on exactly the selected date.
        return Constraints.and(
                Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, ptf.get(PortfolioType.ID)),
                Constraints.equal(ATTRHoldingType.DATE, selectedDate));
    }

    /**
     * Distinct instrument ids from the data rows already stored for the date, across every
     * provider. This is the candidate set for the date-only and date-plus-provider cases.
     */
    private Set<Integer> getAllInstrIdsFromInstrData(Date selectedDate) {
        Set<Integer> instrIds = new HashSet<>();
        Constraint constraint = Constraints.equal(keyFields.getDate(), selectedDate);
        List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(keyFields.getObjectType(), constraint).select(keyFields.getInstrument()));
        for (ManagedObject instrDataMo : mos) {
            instrIds.add(instrDataMo.get(keyFields.getInstrument()));
        }
        return instrIds;
    }

}
