/*
 * Swing panel that shows the results of instrument data checks for one selected check template at
 * one date or over a period, in three tabs: overview, rule details and acknowledgements. The
 * constructor loads templates, rules and reference data into one shared MoSet, builds the layout
 * and registers acknowledgement listeners. The View button (or showResults) calls view, which
 * clears the tracked state, loads rule results through the loader, rebuilds synthetic overview
 * rows and refreshes every tab. Three collections are shared by reference with ResultDetailsPanel
 * and filled by the acknowledgement listeners; commit saves acknowledgements and external codes,
 * generates events, then relaunches the checks for the instruments they record.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.checks.instrument.edition.InstrumentEventGenerator;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckTemplateOpenAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.panels.datefilters.DateFiltersPanel;
import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.client.utils.instrument.InstrumentClientUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.checks.operations.ReadInstrumentCheckTemplateOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckRootTreatmentType;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckTreatmentType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

public class InstrumentCheckResultPanel extends AbstractJMoPanel {

    /**
     * Shared by all sub-panels; they read and edit the same MoSet and selection handler through
     * it.
     */
    public final MoPanelContext moPanelContext;

    /**
     * Set by view; stays null until the first view, so sibling panels reading it earlier get null.
     */
    private Period checkPeriod;
    /**
     * Template ID of the last viewed result set; relaunchInstrumentCheck sends it with each
     * treatment.
     */
    private Integer templateId;

    /**
     * Modification portant sur ces instrumentIds par le contrôle.
     */
    private final Set<Integer> modifiedInstrumentIds = new HashSet<>();

    /**
     * Modification sauvegardée pour ces instrumentIds par le contrôle.
     */
    private final Set<Integer> savedInstrumentIds = new HashSet<>();

    /**
     * Acquittement portant sur ces instrumentIds.
     */
    private final Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds = new HashMap<>();

    /**
     * Rule objects filtered out of the template read in loadData; it must be set before the loader
     * is built in the constructor.
     */
    private MoList allRules;
    private ResultsOverviewPanel resultsOverviewPanel;
    private ResultDetailsPanel resultDetailsPanel;
    private AcknowlegmentPanel ackPanel;
    private AlertLabel alertLabel;
    private final InstrumentRuleResultLoader instrumentRuleResultLoader;
    private DateFiltersPanel dateFiltersPanel;
    /**
     * Tracks the last date-filter choice (single date or period); resetMoSet uses it to pick the
     * result limit shown in the warning.
     */
    boolean atDateSelection = true;
    private HelpedTabbedPane helpedTabbedPane;
    /**
     * Taken from the tabbed pane once it exists; the provider returned by getHelpIDProvider reads
     * it on each call.
     */
    private HelpContextIDProvider helpContextIDProvider;

    public InstrumentCheckResultPanel(final MoAccess moAccess, boolean isRightReadOnly) {
        // loadData must run first: it builds the MoSet and also assigns allRules, which the loader
        // below receives.
        final MoSet moSet = loadData(moAccess);
        moPanelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(new MoSelectionHandler())
                .withReadOnly(isRightReadOnly).getPanelContext();
        instrumentRuleResultLoader = new InstrumentRuleResultLoader(this, moPanelContext, allRules);
        // Layout creates the sub-panels and the alert label, so it must precede initListeners and
        // any call to isModified or commit.
        createLayout();
        initListeners();
    }

    @Override
    protected void createLayout() {

        setLayout(new BorderLayout());
        alertLabel = new AlertLabel();

        add(createFilterPanel(), BorderLayout.NORTH);
        add(createTabbedPane(), BorderLayout.CENTER);
        add(alertLabel, BorderLayout.SOUTH);

        setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }

    @Override
    public boolean isModified() {
        // Changes can sit either in the shared MoSet or in the details panel's own pending edits,
        // so both are checked.
        return moPanelContext.getMoSet().containsChanges() || resultDetailsPanel.isModified();
    }

    @Override
    public boolean commit() {

        // Details edits are pushed into the MoSet first, so the acknowledgement and external code
        // saves below include them.
        resultDetailsPanel.commit();
        MoSet moSet = moPanelContext.getMoSet();
        MoAccess moAccess = moPanelContext.getMoAccess();
        // Saves acknowledgement objects and records deleted acknowledgements in the period map
        // before the relaunch reads it.
        applyAcknowledgeChanges(moSet, moAccess);

        // Only objects of the external code type are saved here; other pending changes stay in the
        // MoSet.
        if (Arrays.asList(moSet.getChangedTypes()).contains(InstrExternalCodeType.INSTANCE)) {
            moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
                    (moKey -> moKey.getObjectType().equals(InstrExternalCodeType.INSTANCE)));
        }
        // On a failed event generation or relaunch the error is shown and false is returned before
        // the ID sets are updated, so modifiedInstrumentIds keeps its entries for the next
        // attempt.
        try {
            new InstrumentEventGenerator(moPanelContext).process(this);
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            return false;
        }
        try {
            relaunchInstrumentCheck(moSet, moAccess);
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            return false;
        }

        // On repasse les modifiedInstrumentIds en saved
        savedInstrumentIds.addAll(modifiedInstrumentIds);
        modifiedInstrumentIds.clear();

        // Refresh with dates so the details tab reflects the saved state and the saved instrument
        // set.
        resultDetailsPanel.refresh(true);
        return true;
    }

    public HelpContextIDProvider getHelpIDProvider() {
        // The wrapper reads helpContextIDProvider on every call, so it follows the tab selected at
        // that moment; the module name is fixed.
        return new HelpContextIDProvider() {

            @Override
            public String getCurrentHelpID(String currentScreenCode) {
                return helpContextIDProvider.getCurrentHelpID(currentScreenCode);
            }

            @Override
            public String getModule() {
                return HelpModule.INSTRUMENT_DATA_CHECKS.getModuleName();
            }
        };
    }

    private void initListeners() {

        MoSet moSet = moPanelContext.getMoSet();

        // Keeps acknowledgedAtCheckDateInstrumentIds in step with acknowledgement edits so commit
        // knows which instruments to re-check and at which dates.
        moSet.addUpdateChangeListener(InstrumentCheckAckType.INSTANCE, (mo, field, value) -> {
            Integer instrumentId = mo.get(InstrumentCheckAckType.INSTRUMENT_ID);

            // Setting the instrument ID marks the instrument with Period.NULL, which
            // relaunchInstrumentCheck treats as matching every check date.
            if (field.equals(InstrumentCheckAckType.INSTRUMENT_ID)) {
                acknowledgedAtCheckDateInstrumentIds.put(instrumentId, Period.NULL);
            }
            if (field.equals(InstrumentCheckAckType.VALIDITY_END_DATE)) {
                // On garde la date de début connue et on remplace la date de fin
                Period period = acknowledgedAtCheckDateInstrumentIds.get(instrumentId);
                if (period == null) {
                    // With no prior entry the period has no begin date, only the new end date.
                    period = new PeriodImpl(null, (Date) value);
                } else {
                    period = new PeriodImpl(period.getBeginDate(), (Date) value);
                }
                acknowledgedAtCheckDateInstrumentIds.put(instrumentId, period);
            }
        });
        // Deletion looks up the acknowledgement object to read its instrument and end date.
        moSet.addDeletionChangeListener(InstrumentCheckAckType.INSTANCE, deletedKey -> {
            ManagedObject ackMo = moSet.findMo(deletedKey);
            Integer instrumentId = ackMo.get(InstrumentCheckAckType.INSTRUMENT_ID);
            // Cas a) création + suppression d'un acq: plus besoin de garder l'info sur l'instrument
            if (acknowledgedAtCheckDateInstrumentIds.get(instrumentId) != null) {
                acknowledgedAtCheckDateInstrumentIds.remove(instrumentId);
            }
            // Cas b) suppression d'un acq déjà existant
            else {
                Date endDate = ackMo.get(InstrumentCheckAckType.VALIDITY_END_DATE);
                // Example: a saved acknowledgement ending on a given date is deleted, so the
                // instrument maps to a period with no begin date ending on that date; with no end
                // date it maps to Period.NULL.
                Period period = endDate == null ? Period.NULL : new PeriodImpl(null, endDate);
                acknowledgedAtCheckDateInstrumentIds.put(instrumentId, period);
            }
        });
    }

    /**
     * Package-private accessors and helpers below are called by the sibling sub-panels of this
     * package.
     */
    Period getCheckPeriod() {
        return checkPeriod;
    }

    void refreshDetailsAndAckTables(boolean refreshDates) {

        resultDetailsPanel.refresh(refreshDates);
        ackPanel.refreshTable();
    }

    Integer getTemplateId() {
        return templateId;
    }

    void displayDetailsTab(SubPanel subPanel) {
        // The enum index must match the order in which tabs are added in createHelpedTabbedPane.
        helpedTabbedPane.getTabbedPane().setSelectedIndex(subPanel.getSubPanelIndex());
    }

    /**
     * Builds one check treatment per check date found in the loaded template results and launches
     * them as one sequence for the current user.
     */
    private void relaunchInstrumentCheck(MoSet moSet, MoAccess moAccess) throws Exception {

        // Duplicate check dates collapse into one, so each date yields at most one treatment.
        Set<Date> checkDates = moSet.getAll(InstrumentCheckTemplateResultType.INSTANCE).getUniqueValues(InstrumentCheckTemplateResultType.CHECK_DATE);
        ManagedObject rootMoBuilder = ManagedObjectBuilder.init(InstrumentCheckRootTreatmentType.INSTANCE).getMo();
        // The sequence is built to allow warnings; treatments are appended in the loop below.
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch instruments data checks", rootMoBuilder).allowsWarning();

        // Pour chaque date, on relance le contrôle sur les instruments dont l'acquittement modifié couvre cette
        // date (ou n'a pas de période), ainsi que sur les instruments modifiés (liste modifiedInstrumentIds).
        for (Date date : checkDates) {
            // Example: dates D1 and D2, acknowledgement map {5: NULL, 9: period containing only
            // D2}, modified {12}; D1 yields {5, 12} and D2 yields {5, 9, 12}.
            Set<Integer> modifiedInstrumentIdsAtDate = new HashSet<>();
            acknowledgedAtCheckDateInstrumentIds.forEach((instrumentId, period) -> {
                // Si l'acquittement de l'instrument n'a pas de période ou contient la date
                if (period.equals(Period.NULL) || period.contains(date)) {
                    modifiedInstrumentIdsAtDate.add(instrumentId);
                }
            });
            // On ajoute les modifiedInstrumentIds à modifiedInstrumentIdsAtDate.
            modifiedInstrumentIdsAtDate.addAll(modifiedInstrumentIds);

            // Dates with no affected instrument add no treatment.
            if (!modifiedInstrumentIdsAtDate.isEmpty()) {
                sequencialTreatments.addTreatment(InstrumentCheckTreatmentType.createTreatmentMoWithInstrument(date, templateId,
                        new ArrayList<>(modifiedInstrumentIdsAtDate)));
            }
        }
        Sequence sequence = sequencialTreatments.get();
        // Nothing is launched and no warning is shown when no date produced a treatment.
        if (!sequence.getOrderedTreatments().isEmpty()) {
            String sequenceXML = SequenceXmlWriter.writeXML(sequence);
            ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML, moAccess.getUserId());
            alertLabel.warning(ATRResource.getString("checks.data.relaunched"));
        }
    }

    /**
     * Runs only when acknowledgement objects changed; records deletions in the period map, then
     * saves only acknowledgement objects.
     */
    private void applyAcknowledgeChanges(MoSet moSet, MoAccess moAccess) {
        ObjectType[] changedTypes = moSet.getChangedTypes();
        if (Arrays.asList(changedTypes).contains(InstrumentCheckAckType.INSTANCE)) {
            moSet.safeVisitChanges(new ChangeSetVisitor() {

                // Creates and updates need nothing here: the update listener has already recorded
                // them in the map.
                public void visitCreate(Key key, FieldValueSet fieldValueSet, int internalNumber) throws Exception {
                }

                public void visitUpdate(Key key, FieldValueSet fieldValueSet, int internalNumber) throws Exception {
                }

                public void visitDelete(Key key) throws Exception {
                    if (key.getObjectType().equals(InstrumentCheckAckType.INSTANCE)) {
                        // Initial values are read because the deleted object's current values are
                        // no longer the reference; the saved end date sets which check dates are
                        // re-checked.
                        Date endDate = moSet.getInitialValue(key, InstrumentCheckAckType.VALIDITY_END_DATE);
                        Period period = endDate == null ? Period.NULL : new PeriodImpl(null, endDate);
                        // Une période déjà enregistrée pour l'instrument est conservée (putIfAbsent)
                        acknowledgedAtCheckDateInstrumentIds.putIfAbsent(moSet.getInitialValue(key, InstrumentCheckAckType.INSTRUMENT_ID), period);
                    }
                }
            });

            // The key filter restricts the save to acknowledgement objects; other changes remain
            // pending.
            moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
                    moKey -> Objects.equals(moKey.getObjectType(), InstrumentCheckAckType.INSTANCE));
        }
    }

    /**
     * Loads everything the panels need up front: templates with their rules through an operation
     * whose errors go to a dialog, instrument typogen types and their language rows, third
     * parties, benchmarks, data providers, cached typologies, the static and dynamic table models
     * and the yes/no values.
     */
    private MoSet loadData(final MoAccess moAccess) {

        ReadInstrumentCheckTemplateOperationContext templateContext = new ReadInstrumentCheckTemplateOperationContext(
                new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(templateContext);
        MoList templatesAndRulesMos = templateContext.getResults();
        MoList typogenTypeMos = moAccess
                .startQuery(TTypogenTypeType.INSTANCE, Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                .selectAll().execute();
        // Language rows are selected by the IDs of the typogen types just loaded, so this query
        // must follow the previous one.
        MoList typogenLgTypeMos = moAccess
                .startQuery(TTypogenTypeLgType.INSTANCE, Constraints.in(TTypogenTypeLgType.ID, typogenTypeMos.getUniqueValues(TTypogenTypeType.ID)))
                .selectAll().execute();
        List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(ThirdPartyType.INSTANCE).selectAll(),
                moAccess.startQuery(BenchmarkType.INSTANCE).selectAll(), moAccess.startQuery(TDataProviderType.INSTANCE).selectAll());

        // Side effect: allRules is assigned here, before the constructor passes it to the loader.
        allRules = templatesAndRulesMos.filter(InstrumentCheckRuleXmlType.INSTANCE);

        return MoSetBuilder.init()
                .addAll(templatesAndRulesMos)
                .addAll(typogenTypeMos)
                .addAll(typogenLgTypeMos)
                .addAll(mos)
                .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                .addAll(InstrumentClientUtils.loadTableModelMos(
                        InstrumentCheckResultFrame.Category.STATIC.getTableModelObjectType().getName(), moAccess))
                .addAll(InstrumentClientUtils.loadTableModelMos(
                        InstrumentCheckResultFrame.Category.DYNAMIC.getTableModelObjectType().getName(), moAccess))
                .addAll(TYesNoType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    private JTabbedPane createTabbedPane() {

        // Lets the overview tab jump to the details tab and select the clicked rule together with
        // its overview row.
        BiConsumer<ManagedObject, ManagedObject> resultDetailsConsumer = (ManagedObject ruleMo, ManagedObject overviewMo) -> {
            displayDetailsTab(SubPanel.RESULT_DETAIL);
            resultDetailsPanel.selectRuleMo(ruleMo, overviewMo);
        };
        resultsOverviewPanel = new ResultsOverviewPanel(moPanelContext, resultDetailsConsumer);
        // The three tracking collections are passed by reference, so edits made in the details
        // panel are seen by commit and relaunchInstrumentCheck.
        resultDetailsPanel = new ResultDetailsPanel(moPanelContext, this, savedInstrumentIds, modifiedInstrumentIds, acknowledgedAtCheckDateInstrumentIds);
        ackPanel = new AcknowlegmentPanel(moPanelContext, this);

        helpedTabbedPane = createHelpedTabbedPane();
        // Stored for getHelpIDProvider, which delegates to it.
        helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
        return helpedTabbedPane.getTabbedPane();
    }

    @NotNull
    private HelpedTabbedPane createHelpedTabbedPane() {
        // Tab order here gives indexes 0, 1 and 2, which SubPanel relies on.
        return HelpedTabbedPaneBuilder.initHorizontal(HelpModule.INSTRUMENT_DATA_CHECKS.getModuleName())
                .add(ATRResource.getString("instrumentCheckResult.resultsOverview"), resultsOverviewPanel, "Overview")
                .add(ATRResource.getString("instrumentCheckResult.resultDetails"), resultDetailsPanel, "Details")
                .add(ATRResource.getString("ack.acknowledgements"), ackPanel, "Acknowledgments")
                .getHelpedTabbedPane();
    }

    /**
     * Builds the selection strip: template combo, template open button, single-date filter and the
     * View button.
     */
    private JPanel createFilterPanel() {

        MoSet moSet = moPanelContext.getMoSet();
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JMoFilterableCombo templatesComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(InstrumentCheckTemplateXmlType.ID).withName("templatesComboBox"));

        // Starts in single-date mode, which matches the initial true value of atDateSelection.
        dateFiltersPanel = DateFiltersPanel.initWithOnlyDateChoice(false, DateFiltersPanel.Choice.FILTER_AT_ONE_DATE, moPanelContext);
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        // A single date becomes a period whose begin and end are the same date; visitNone does
        // nothing.
        viewButton.addActionListener(e -> dateFiltersPanel.visit(new DateFiltersVisitor() {

            @Override
            public void visitAtDate(Date atDate) {
                view(new PeriodImpl(atDate, atDate));
            }

            @Override
            public void visitOnAPeriod(Date fromDate, Date toDate) {
                view(new PeriodImpl(fromDate, toDate));
            }

            @Override
            public void visitNone() {
            }
        }));
        // Disabled until the functor below sees both a complete date choice and a selected
        // template.
        viewButton.setEnabled(false);
        viewButton.setName("viewButton");

        DateFiltersPanel.OnSelectionFunctor functor = () -> {

            // One-element array so the anonymous visitor can write the flag.
            boolean[] enableViewButton = new boolean[]{false};
            dateFiltersPanel.visit(new DateFiltersVisitor() {

                @Override
                public void visitAtDate(Date atDate) {
                    // Single date: enabled only when that date is set.
                    enableViewButton[0] = atDate != null;
                    atDateSelection = true;
                }

                @Override
                public void visitOnAPeriod(Date fromDate, Date toDate) {
                    // Period: both bounds must be set; visitNone leaves the flag false.
                    enableViewButton[0] = fromDate != null && toDate != null;
                    atDateSelection = false;
                }

                @Override
                public void visitNone() {
                }
            });
            viewButton.setEnabled(enableViewButton[0]
                    && selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE) != null);
        };
        // The same functor reacts to choice changes, date changes and template selection, so the
        // button state is recomputed from all three.
        dateFiltersPanel.setOnSelectionChoiceFunctor(functor);
        dateFiltersPanel.setOnSelectionDateFunctor(functor);

        selectionHandler.addListener(InstrumentCheckTemplateXmlType.INSTANCE, (MoSingleSelectionListener) mo -> functor.process());

        return GUIGridPanelBuilder.init()
                .add(ATRResource.getString("checks.data.template"), templatesComboBox)
                .add(createViewTemplateButton())
                .add(dateFiltersPanel)
                .add(GUIGridPanelBuilder.initAnchorRight().add(viewButton).getFilledPanel())
                .getFilledPanel(ATRResource.getString("Selection"));
    }

    private JComponent createViewTemplateButton() {
        JButton button = new JButton(InstrumentCheckTemplateOpenAction.create(moPanelContext.getSelectionHandler(), moPanelContext.getMoAccess()));
        // Clears the text the action would give the button.
        button.setText("");
        button.setName("viewTemplateBtn");
        return button;
    }

    /**
     * Reloads results for the selected template over the given period; it reads the last selected
     * template, so one must be selected first, which the View button state and showResults ensure.
     */
    private void view(Period period) {

        alertLabel.clear();
        // Tracked modifications, saved IDs and acknowledgement periods are dropped, so uncommitted
        // tracking from the previous view is lost.
        modifiedInstrumentIds.clear();
        savedInstrumentIds.clear();
        acknowledgedAtCheckDateInstrumentIds.clear();

        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        checkPeriod = period;
        templateId = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE).get(InstrumentCheckTemplateXmlType.ID);
        instrumentRuleResultLoader.reset(templateId, period);
        // The loader must be reset with the new template and period before loading, then the
        // overview rows are rebuilt from what it loaded.
        instrumentRuleResultLoader.load();
        // Reset moSet:
        resetMoSet();

        MoList instrumentRuleResultMos = moPanelContext.getMoSet().getAll(InstrumentCheckRuleResultType.INSTANCE);
        MoList instrumentTemplateResultMos = moPanelContext.getMoSet().getAll(InstrumentCheckTemplateResultType.INSTANCE);

        // No rule results and no template results means the check never ran; template results
        // without rule results means it ran with no issues.
        if (instrumentRuleResultMos.isEmpty()) {
            if (instrumentTemplateResultMos.isEmpty()) {
                String message;
                // Equal begin and end dates pick the single-date message, else the period message.
                if (DateUtils.equals(checkPeriod.getBeginDate(), checkPeriod.getEndDate())) {
                    message = ATRResource.getMessage("checks.data.results.notLaunched.atDate",
                            DateUtils.formatLocalised(checkPeriod.getBeginDate()));
                } else {
                    message = ATRResource.getMessage("checks.data.results.notLaunched.onPeriod",
                            DateUtils.formatLocalised(checkPeriod.getBeginDate()), DateUtils.formatLocalised(checkPeriod.getEndDate()));
                }
                MessageDialog.showMessageInformationDialog(this, message);
            } else {
                MessageDialog.showMessageInformationDialog(this, ATRResource.getMessage("checks.data.results.noIssues"));
            }
        }

        resultsOverviewPanel.refreshTable();
        refreshDetailsAndAckTables(true);
        // The combos of the details and acknowledgement tabs are enabled only when there are rule
        // results.
        ackPanel.setEnableComboBox(instrumentRuleResultMos.isNotEmpty());
        resultDetailsPanel.setEnableComboBox(instrumentRuleResultMos.isNotEmpty());
    }

    private void resetMoSet() {

        if (instrumentRuleResultLoader.isLimitReach()) {

            // Limit shown in the warning: 1000 for a single date, 100 for a period, chosen by the
            // last date-filter choice.
            int maxResultAtDate = atDateSelection ? 1000 : 100;

            MessageDialog.showMessageWarningDialog(this, ATRResource.getString("label.warning"),
                    Message.warning("msg.checks.instrument.too.many.result")
                            .set("LIMITATION", maxResultAtDate).toString());
        }

        generateGraphicalResultsOverview();
        // Clears table-model selections so rows picked in the previous view stay unselected.
        moPanelContext.getSelectionHandler().clearSelection(InstrumentCheckResultFrame.Category.STATIC.getTableModelObjectType());
        moPanelContext.getSelectionHandler().clearSelection(InstrumentCheckResultFrame.Category.DYNAMIC.getTableModelObjectType());
    }

    /**
     * Builds synthetic overview rows from the loaded results: one summary row per template result
     * and one child row per instrument with issues.
     */
    private void generateGraphicalResultsOverview() {

        MoSet moSet = moPanelContext.getMoSet();
        // Listeners are paused while rows are built and the type is reset, then resumed at the
        // end.
        moSet.pauseListeners();
        MoList instrumentCheckTemplateResultMos = moSet.getAll(InstrumentCheckTemplateResultType.INSTANCE);
        MoList graphicalResultOverviewMos = new MoList();
        // Child IDs start at 0 and decrease across all template results, so no two child rows
        // share an ID.
        int resultOverviewId = 0;

        for (ManagedObject instrumentCheckTemplateResultMo : instrumentCheckTemplateResultMos) {

            // Counts rule results per instrument; only the keys are used below, one child row per
            // distinct instrument.
            Map<Integer, Integer> numberOfIssuesByinstrumentId = new HashMap<>();
            Integer instrumentCheckTemplateResultId = instrumentCheckTemplateResultMo.get(InstrumentCheckTemplateResultType.ID);
            MoList rulesResultMos = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE,
                    new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID, instrumentCheckTemplateResultId));

            for (ManagedObject rulesResultMo : rulesResultMos) {
                Integer instrumentId = rulesResultMo.get(InstrumentCheckRuleResultType.INSTRUMENT_ID);

                Integer numberOfIssues = numberOfIssuesByinstrumentId.get(instrumentId);
                numberOfIssues = numberOfIssues != null ? numberOfIssues + 1 : 1;
                numberOfIssuesByinstrumentId.put(instrumentId, numberOfIssues);
            }

            Date resultDate = instrumentCheckTemplateResultMo.get(InstrumentCheckTemplateResultType.CHECK_DATE);

            // Example: template result 42 with rule results for instruments 7, 7 and 8 gives
            // counts {7: 2, 8: 1}, two child rows with IDs 0 and -1 in hash order and parent 42,
            // then a summary row with ID 42.
            for (Integer instrumentId : numberOfIssuesByinstrumentId.keySet()) {

                // RG données graphiques
                ManagedObject graphicalResultOverViewMo = ManagedObjectBuilder.init(GraphicalResultOverviewType.INSTANCE)
                        .set(GraphicalResultOverviewType.ID, resultOverviewId--)
                        .set(GraphicalResultOverviewType.PARENT_ID, instrumentCheckTemplateResultId)
                        .set(GraphicalResultOverviewType.CHECK_DATE, resultDate)
                        .set(GraphicalResultOverviewType.INSTRUMENT_ID, instrumentId)
                        .getMo();
                graphicalResultOverviewMos.add(graphicalResultOverViewMo);
            }
            // The summary row reuses the template result ID, which the children reference through
            // PARENT_ID, and carries the running date as last execution date.
            ManagedObject summaryGraphicalResultOverviewMo = ManagedObjectBuilder.init(GraphicalResultOverviewType.INSTANCE)
                    .set(GraphicalResultOverviewType.ID, instrumentCheckTemplateResultId)
                    .set(GraphicalResultOverviewType.PARENT_ID, null)
                    .set(GraphicalResultOverviewType.CHECK_DATE, resultDate)
                    .set(GraphicalResultOverviewType.LAST_EXECUTION_DATE,
                            instrumentCheckTemplateResultMo.get(InstrumentCheckTemplateResultType.RUNNING_DATE))

                    .getMo();
            graphicalResultOverviewMos.add(summaryGraphicalResultOverviewMo);
        }
        // Replaces every previous overview row with the new list.
        moSet.reset(GraphicalResultOverviewType.INSTANCE, graphicalResultOverviewMos);
        moSet.resumeListeners();
    }

    /**
     * Opens results for a given template and date from outside: selects the template, sets the
     * single date, runs view, then shows the details tab on the rule when ruleId is given, or the
     * overview tab otherwise.
     */
    public void showResults(Integer templateId, Integer ruleId, Date calculationDate) {

        MoSet moSet = moPanelContext.getMoSet();
        ManagedObject templateMo = moSet.getAll(InstrumentCheckTemplateXmlType.INSTANCE,
                new MoFieldFilter(InstrumentCheckTemplateXmlType.ID, templateId)).getFirstOrNull();

        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        selectionHandler.select(templateMo);
        dateFiltersPanel.setAtDate(calculationDate);
        view(new PeriodImpl(calculationDate, calculationDate));

        if (ruleId != null) {
            // The rule is found by its single ID key among the rules loaded in loadData.
            ManagedObject ruleMo = moSet.findMo(KeyBuilder.createSingle(InstrumentCheckRuleXmlType.INSTANCE, ruleId));
            displayDetailsTab(SubPanel.RESULT_DETAIL);
            resultDetailsPanel.selectRuleMo(ruleMo, null);
        } else {
            displayDetailsTab(SubPanel.OVERVIEW);
        }
    }

    /**
     * Maps each sub-panel to its tab index, in the order the tabs are added.
     */
    public enum SubPanel {
        OVERVIEW(0), RESULT_DETAIL(1), ACKNOWLEGMENT(2);

        private final int subPanelIndex;

        SubPanel(int subPanelIndex) {
            this.subPanelIndex = subPanelIndex;
        }

        public int getSubPanelIndex() {
            return subPanelIndex;
        }
    }
}
