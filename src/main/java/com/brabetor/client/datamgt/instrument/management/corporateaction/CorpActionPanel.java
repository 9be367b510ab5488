/*
 * Edits the corporate actions of one chosen instrument and the tax decompositions of each action,
 * keeping all edits in one shared MoSet until commit. The constructor fills that set with cached
 * reference data, builds the instrument combo and the two tables over it, then wires listeners on
 * a shared selection handler. Choosing an instrument queries its enabled attribution currency and
 * swaps the instrument's rows into the set. Choosing a corporate action refreshes the tax table,
 * whose filter reads that selection, and updates the enabled state of the toolbar actions. Commit
 * runs two checks on corporate actions, shows their messages, and stops on errors. Otherwise it
 * hands a save functor to the impact dialog; after a save it reloads audit rows and starts an
 * update operation from the earliest changed effect date.
 */
package com.brabetor.client.datamgt.instrument.management.corporateaction;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.datamgt.instrument.management.corporateaction.impact.CorpActionImpactRetriever;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.instrument.UpdateCorpActionFlagForShareNetValueContext;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TCorpActionPaymentTypeLgType;
import com.brabetor.metamodel.typology.TCorpActionPaymentTypeType;
import com.brabetor.metamodel.typology.TCorpActionTypeLgType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TTaxLgType;
import com.brabetor.metamodel.typology.TTaxType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a single MoSet that the instrument combo, both tables, the toolbar actions and the checks
 * all read and write, so an edit made in one place is seen by the others without copying.
 */
public class CorpActionPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * One handler serves the combo, both tables and every toolbar action; listeners keyed by
     * object type turn selections into reloads, table refreshes and button states.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Assigned only by loadData; later reloads call reset on this same object instead of replacing
     * it, so every component built over it keeps seeing current rows.
     */
    private MoSet moSet;
    /** Is right read-only*/
    private final boolean isRightReadOnly;
    /**
     * Runs the registered checks over corporate action rows; it is the last field assigned in the
     * constructor because it needs the filled set.
     */
    private final MoSetStatusHandler moSetStatusHandler;
    /** Select instrument id*/
    private Integer instrId;
    /** Select instrument corresponding currency id*/
    private Integer instrCurrencyId;
    /** Corporate action table*/
    private JMoTable corpActionTable;
    /** Tax decomposition table*/
    private JMoTable taxDecompositionTable;
    /** Instrument combo*/
    private JMoFilterableCombo instrumentCombo;

    /**
     * isRightReadOnly is handed to both table builders and decides whether their cells can be
     * edited.
     */
    public CorpActionPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        
        // Order matters: the layout uses moSet, and the selection listeners use the tables built
        // by the layout.
        loadData();
        createLayout();
        initSelectionHandler();
        
        // Created after loadData, since it needs the filled moSet.
        this.moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {
                ATTRCorpActionType.INSTANCE
        }, false, descriptionHandler);
        // Both checks target corporate action rows; commit refreshes them before anything is
        // saved.
        moSetStatusHandler.addCheck(new DividendAndDecompositionMoCheck());
        moSetStatusHandler.addCheck(new LinkedPortfolioClosedDateMoCheck());
    }

	/**
	 * The instrument must already be in the set; the combo selection then triggers the load
	 * through the selection listener.
	 */
	public void initialize(Integer instrId) {
		// Instruments are served through the cached delegate installed in loadData, so no query is
		// run here.
		ManagedObject instrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId)); //NOSONAR
		instrumentCombo.setSelectedItem(instrumentMo);
	}
	
	/**
	 * Stores both ids before reloading: the reload itself uses only the argument, but
	 * AddCorpActionAction and the post-save audit query read the fields later.
	 */
	public void refresh(Integer instrId, Integer instrCurrencyId) {
		this.instrId = instrId;
		this.instrCurrencyId = instrCurrencyId;
		reloadInstrumentData(instrId);
		// Only the corporate action table is redrawn here; the tax table is refreshed on the next
		// corporate action selection.
		corpActionTable.refresh();
	}

    /**
     * Checks run first; messages are shown, but only errors stop the commit, warnings let it
     * continue to the impact dialog.
     */
    public boolean commit() {
        // Checks are run again on each commit so the report reflects every edit made since the
        // last attempt.
        moSetStatusHandler.refresh();
        if (moSetStatusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, moSetStatusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
            // Returning false keeps every pending edit in moSet, so the user can correct the rows
            // and commit again.
            if (moSetStatusHandler.hasErrors()) return false;
        }
        // commitImpl returns a functor without saving; the dialog receives it with an impact
        // retriever over the same moSet, and the dialog's result becomes this method's result.
        return ResultImpactTriggerDialog
                .init(moAccess, this, commitImpl(), IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
                .withImpactRetriever(new CorpActionImpactRetriever(moSet))
                .showDialog(false);
    }

    /**
     * Counts unsaved edits of any type in the shared set, tax decompositions and status changes
     * included.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Both listeners join those that the toolbar actions register for the same types in their
     * constructors.
     */
    private void initSelectionHandler() {
        // Refreshing is enough because the tax table's row filter reads the last selected
        // corporate action each time it is evaluated.
        selectionHandler.addListener(ATTRCorpActionType.INSTANCE, (MoSingleSelectionListener) corpActionMo -> taxDecompositionTable.refresh());

        // Selecting an instrument loads its data; an instrument without exactly one enabled
        // attribution row is reported as an invalid code rather than shown empty.
        selectionHandler.addListener(InstrumentType.INSTANCE, (MoSingleSelectionListener) instrumentMo -> {
            // A null selection loads nothing, so the rows of the previously chosen instrument stay
            // in the set.
            if (instrumentMo != null) {
                final Integer instrumentId = instrumentMo.get(InstrumentType.ID);
                // Attribution rows carry the instrument id in their own ID field, so this finds
                // the enabled attribution rows of the chosen instrument and reads only their
                // currency.
                final MoList attrInstrumentList = moAccess.startQuery(ATTRInstrumentType.INSTANCE, and(
                        equal(ATTRInstrumentType.AT_STATUT_ID, TAttrStatutType.ENABLED),
                        equal(ATTRInstrumentType.ID, instrumentId)))
                        .select(ATTRInstrumentType.CURRENCY_ID)
                        .execute();
                if (attrInstrumentList.isEmpty()) {
                    // Thrown before refresh is reached, so instrId, instrCurrencyId and the tables
                    // stay on the previous instrument.
                    throw new InvalidCodeException("Instrument without enabled AttrInstrument for id : " + instrumentId);
                }
                // Only the first enabled attribution row gives the currency.
                final Integer currencyId = attrInstrumentList.get(0).get(ATTRInstrumentType.CURRENCY_ID);
                // Passing the currency lets refresh store it for prefilling new corporate actions.
                refresh(instrumentId, currencyId);
            }
        });
    }

    /**
     * The audit and tax decomposition queries join on the corporate action table to keep only rows
     * of this instrument.
     */
    private void reloadInstrumentData(Integer instrId) {
        // Five queries run in one runQueries call and return one list that reset receives. Share
        // classes bring only their share and portfolio ids; LinkedPortfolioClosedDateMoCheck later
        // reads PORTF_ID from them to find locked portfolios.
        final List<ManagedObject> instrDataMos = moAccess.runQueries(
                moAccess.startQuery(ATTRCorpActionType.INSTANCE,
                        equal(ATTRCorpActionType.ATINS_ID, instrId)).selectAll(),
                moAccess.startQuery(InstrumentType.INSTANCE,
                        equal(InstrumentType.ID, instrId)).selectAll(),
                moAccess.startQuery(AuditType.INSTANCE,
                        and(equal(AuditType.ENTITY_ID, ATTRCorpActionType.ID),
                                equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.OST),
                                equal(ATTRCorpActionType.ATINS_ID, instrId)))
                .selectAll(),
                moAccess.startQuery(TaxDecompositionType.INSTANCE,
                        and(
                                equal(TaxDecompositionType.CORP_ACTION_ID, ATTRCorpActionType.ID),
                                equal(ATTRCorpActionType.ATINS_ID, instrId)))
                .selectAll(),
                moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                        equal(PortfolioShareClassType.INSTRUMENT_ID, instrId))
                .select(PortfolioShareClassType.PORTF_SHARE_ID)
                .select(PortfolioShareClassType.PORTF_ID));

        // Replaces all data of the previous instrument with the rows of the new one, while the
        // cached reference data stays in the set.
        moSet.reset(new ObjectType[] {
                ATTRCorpActionType.INSTANCE,
                InstrumentType.INSTANCE,
                AuditType.INSTANCE,
                TaxDecompositionType.INSTANCE,
                PortfolioShareClassType.INSTANCE
        }, instrDataMos);
    }

    /**
     * Returns a deferred save; nothing is visited or written until the functor is run.
     */
    private CommitFunctor commitImpl() {
        return () -> {
            // The changes are visited before applyChanges, because the change set is no longer
            // available once it has been saved.
            final BeginDateDetector beginDateDetector = new BeginDateDetector();
            moSet.safeVisitChanges(beginDateDetector);
            // The result of applyChanges is returned by the functor; the follow-up steps run only
            // in onSave.
            return moAccess.applyChanges(moSet, new AuditCommentFunctor() {

                public void onCancelWithoutSaving() {
                    // Do nothing
                }

                public void onSave() {
                    // Same audit query as in reloadInstrumentData, using the instrId stored by
                    // refresh.
                    final MoList auditMos = moAccess.startQuery(AuditType.INSTANCE,
                            and(
                                    equal(AuditType.ENTITY_ID, ATTRCorpActionType.ID),
                                    equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.OST),
                                    equal(ATTRCorpActionType.ATINS_ID, instrId))).selectAll().execute();
                    // Only audit rows are reloaded after saving, so the history column shows the
                    // new entries without reloading the corporate actions.
                    moSet.reset(new ObjectType[]{ AuditType.INSTANCE}, auditMos);
                    // Redraws the history column, whose hasAudit now sees the reloaded audit rows.
                    corpActionTable.refresh();

                    // beginDate is not null only if there is a creation or an update among corpActionMos
                    if (beginDateDetector.getDate() != null) {
                        // The operation receives the instrument id and the earliest effect date
                        // found; its errors are reported through a dialog parented on this panel.
                        moAccess.runOperation(new UpdateCorpActionFlagForShareNetValueContext(instrId, beginDateDetector.getDate(),
                                new MoOperationErrorCallbackDialog(CorpActionPanel.this)));
                    }
                }
            });
        };
    }


    /**
     * Instruments are served through a delegate to the cached instrument set; status, currency,
     * corporate action type, payment type and tax typologies, with their language tables, are
     * added from the cache. Instrument-specific types stay empty until an instrument is selected.
     */
    protected void loadData() {
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                .addAll(moAccess.getFromCache(TAttrStatutType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                        TCorpActionTypeType.INSTANCE, TCorpActionTypeLgType.INSTANCE,
                        TCorpActionPaymentTypeType.INSTANCE, TCorpActionPaymentTypeLgType.INSTANCE,
                        TTaxType.INSTANCE,TTaxLgType.INSTANCE))
                .getMoSet();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // The combo built below lists only instruments whose id is above ALL_INSTRUMENTS_ID,
        // renders without sorting and with a size limit, and publishes its selection to the shared
        // handler that initSelectionHandler listens on.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        // Instruments
        instrumentCombo = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                        .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                        .withMoFilter(instrumentMo -> instrumentMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID)
                        .withSelectionHandler(selectionHandler));
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        guiGridPanelBuilder.add(instrumentCombo);
        guiGridPanelBuilder.insertFiller();
        // Preferred, minimum and maximum sizes are all set to 290 by 20 pixels so the grid layout
        // can neither stretch nor shrink the combo.
        instrumentCombo.setPreferredSize(new Dimension(290, 20));
        instrumentCombo.setMinimumSize(new Dimension(290, 20));
        instrumentCombo.setMaximumSize(new Dimension(290, 20));
        JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.add(guiGridPanelBuilder.getPanel());
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Instuments.Criteria")));
        // The filter area sits at the top; the split pane added next puts the corporate actions
        // above the tax decompositions, with the divider starting 200 pixels down.
        add(filterPanel, BorderLayout.NORTH);

        // Center
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(createCorpActionTable())
                .setBottom(createTaxDecompositionPanel())
                .setDividerLocation(200)
                .getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    private JMoTablePanel createCorpActionTable() {
        // The callback reads the corpActionTable field only when precision changes; the field is
        // assigned from the built panel just below.
        final PrecisionManager precisionManager = new PrecisionManager(() -> corpActionTable.refresh());

        // Column order matters: the history button is column 0 and the status icon is column 1, as
        // the resizeIconColumn calls below expect, and sortOnNextColumn comes just before the
        // effect date column.
        final JMoTablePanel panel = JMoTableBuilder.init(ATTRCorpActionType.INSTANCE, moSet,
                selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .setExternalPrecision(precisionManager.getPrecision())
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
                        new CorpActionAuditActionConverter())
                .addIconColumn("", new StatusIconConverter())
                .setCurrentColumnHeaderToolTip(ATRResource.getString("status"))
                .sortOnNextColumn()
                .addColumn(ATTRCorpActionType.ATCOR_DATE)
                .addColumn(ATTRCorpActionType.ATCOR_RECEPTION_DATE)
                .addColumn(ATTRCorpActionType.CORP_ACTION_TYPE_ID)
                .addColumn(ATTRCorpActionType.ATCOR_FIRST_COEFF)
                .addColumn(ATTRCorpActionType.ATCOR_SEC_COEFF)
                .addColumn(ATTRCorpActionType.ATCOR_VALUE)
                .addColumn(ATTRCorpActionType.CURRENCY_ID)
                .addColumn(ATTRCorpActionType.ID)
                .addColumn(ATTRCorpActionType.IS_MIL_RATES)
                .setExternallyFilterable(true).getTablePanel(DefaultParentProvider.INSTANCE);

        corpActionTable = panel.getTable();
        corpActionTable.setName("corpActionTable");

        final JToolBar toolBar =  panel.getToolBar();
        toolBar.addSeparator();
        // Each action registers its own listeners on the shared selection handler in its
        // constructor, so creating it here also wires its enabled state.
        toolBar.add(new AddCorpActionAction()).setName("addButton");
        toolBar.add(new EditCorpActionAction()).setName("editButton");

        toolBar.add(new ActivateCorpActionAction()).setName("activateButton");
        toolBar.addSeparator();
        // Each table has its own PrecisionManager, so the two pairs of precision buttons act
        // independently.
        toolBar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
        toolBar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");

        // Indexes 0 and 1 are the button and icon columns the builder adds first.
        TableUtils.resizeIconColumn(corpActionTable, 0);
        TableUtils.resizeIconColumn(corpActionTable, 1);

        return panel;
    }

    /**
     * Gives the history button column the panel's access, selection handler, set and parent
     * component; hasAudit decides, per row, whether audit rows exist.
     */
    private class CorpActionAuditActionConverter extends AuditActionConverter {

        private CorpActionAuditActionConverter() {
            super(CorpActionPanel.this.moAccess, CorpActionPanel.this.selectionHandler, CorpActionPanel.this.moSet,
                    CorpActionPanel.this);
        }


        /**
         * Matches on entity id alone, because the audit rows in the set were already filtered on
         * the corporate action entity type and the current instrument when they were loaded.
         */
        public boolean hasAudit(ManagedObject corpActionMo) {
            return moSet.hasObjects(AuditType.INSTANCE,
                    AuditType.ENTITY_ID, corpActionMo.get(ATTRCorpActionType.ID));
        }
    }

    /**
     * Any status other than ENABLED, null included, counts as inactive.
     */
    private boolean isActive(ManagedObject corpActionMo) {
        return TAttrStatutType.ENABLED.equals(corpActionMo.get(ATTRCorpActionType.STATUT));
    }

    /**
     * Null-safe, so the add decomposition listener treats a cleared selection as not a dividend
     * and disables itself.
     */
    private boolean isDividend(ManagedObject corpActionMo) {
        return corpActionMo != null && TCorpActionTypeType.DIVIDEND_TYPE_ID.equals(corpActionMo.get(ATTRCorpActionType.CORP_ACTION_TYPE_ID));
    }

    /**
     * Enabled rows show the ok icon and every other row shows the cancel icon; the stringifier
     * returns the matching valid or invalid text for the same rows.
     */
    private class StatusIconConverter implements IconConverter {

        public ImageIcon toIcon(ManagedObject corpActionMo) {
            return IconsResource.getImageIcon(isActive(corpActionMo) ? "button.ok.icon" : "cancelButton");
        }

        public MoStringifier getStringifier() {
            return (corpActionMo, moSet1) ->
                    ATRResource.getString(isActive(corpActionMo) ? "InstrumentIFrame.Valid" : "InstrumentIFrame.Invalid");
        }
    }

    /**
     * Collects the fields in a modal dialog first and creates the row only after OK, so cancelling
     * never leaves an empty corporate action in the set.
     */
    private class AddCorpActionAction extends CustomAbstractAction {
        private AddCorpActionAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
            final String label = ATRResource.getString("corporate.action.new") + "...";
            putValue(SHORT_DESCRIPTION, label);
            putValue(LONG_DESCRIPTION, label);
        }

        public void actionPerformed() {
            final CorpActionEditionPanel editionPanel = new CorpActionEditionPanel(selectionHandler,
                    descriptionHandler, moSet);
			// Prefills the currency with the instrument's attribution currency once an instrument
			// has been selected.
			if (instrCurrencyId != null) {
				editionPanel.setCurrency(moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, instrCurrencyId)));
			}
			final JOptionPane optionPane = new JOptionPane(editionPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            final JDialog dialog = optionPane.createDialog(CorpActionPanel.this, ATRResource.getString("corporate.action.edit"));
            // The dialog from createDialog is modal, so setVisible returns only when it closes and
            // getValue then holds the option that was pressed.
            dialog.setVisible(true);
            final Object returnValue = optionPane.getValue();
            // Anything but OK, including closing the dialog, leaves the set unchanged.
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) return;

            // The new action gets the next id, is enabled and linked to the current instrument
            // before the edition panel writes its fields. If instrId is still null, the link is
            // null.
            final Integer corpActionId = moAccess.getNextId(ATTRCorpActionType.INSTANCE);
            final Key key = KeyBuilder.createSingle(ATTRCorpActionType.INSTANCE, corpActionId);
            // The row starts with its key alone; status and instrument link are set next, and
            // apply then writes the dialog's fields into it.
            final ManagedObject corpActionMo = moSet.create(key);
            moSet.update(key, ATTRCorpActionType.STATUT, TAttrStatutType.ENABLED);
            moSet.update(key, ATTRCorpActionType.ATINS_ID, instrId);

            editionPanel.apply(corpActionMo, moSet);
        }
    }

    /**
     * Edits the selected row in place after OK and is enabled only while a corporate action is
     * selected.
     */
    private class EditCorpActionAction extends CustomAbstractAction {
        private EditCorpActionAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
            final String label = ATRResource.getString("corporate.action.edit") + "...";
            putValue(SHORT_DESCRIPTION, label);
            putValue(LONG_DESCRIPTION, label);

            selectionHandler.addListener(ATTRCorpActionType.INSTANCE,
                    (MoSingleSelectionListener) corpActionMo -> setEnabled(corpActionMo != null));
            setEnabled(false);
        }

        public void actionPerformed() {
            // The listener disables this action when the selection is null, so the row read here
            // is the selected one.
            final ManagedObject corpActionMo = selectionHandler.getLastSelectedMo(ATTRCorpActionType.INSTANCE);
            final CorpActionEditionPanel editionPanel = new CorpActionEditionPanel(selectionHandler,
                    descriptionHandler, moSet, corpActionMo);
            final JOptionPane optionPane = new JOptionPane(editionPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            final JDialog dialog = optionPane.createDialog(CorpActionPanel.this, ATRResource.getString("corporate.action.edit"));
            dialog.setVisible(true);
            final Object returnValue = optionPane.getValue();
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) return;

            // Without OK, apply is skipped and the row keeps its previous values.
            editionPanel.apply(corpActionMo, moSet);
        }
    }

    /**
     * A single button toggles enabled and disabled status; its icon and label show the action it
     * will perform, not the current status, so an enabled row shows the cancel icon and the
     * disable label.
     */
    private class ActivateCorpActionAction extends CustomAbstractAction {
        private ActivateCorpActionAction() {
            putValue(SMALL_ICON, IconRepository.EMPTY_ICON);
            final String label = ATRResource.getString("corporate.action.enable.disable") + "...";
            putValue(SHORT_DESCRIPTION, label);
            putValue(LONG_DESCRIPTION, label);

            // A null selection greys the button out and restores its generic enable/disable label.
            selectionHandler.addListener(ATTRCorpActionType.INSTANCE, (MoSingleSelectionListener) corpActionMo -> {
                ImageIcon icon;
                String label1;
                if (corpActionMo == null) {
                    icon = IconRepository.EMPTY_ICON;
                    label1 = ATRResource.getString("corporate.action.enable.disable") + "...";
                    setEnabled(false);
                }
                else if (isActive(corpActionMo)) {
                    icon = IconsResource.getImageIcon("cancelButton");
                    label1 = ATRResource.getString("corporate.action.disable") + "...";
                    setEnabled(true);
                }
                else {
                    icon = IconsResource.getImageIcon("button.ok.icon");
                    label1 = ATRResource.getString("corporate.action.enable") + "...";
                    setEnabled(true);
                }

                putValue(SMALL_ICON, icon);
                putValue(SHORT_DESCRIPTION, label1);
                putValue(LONG_DESCRIPTION, label1);
            });
            setEnabled(false);
        }

        public void actionPerformed() {

            // The listener disables this action when the selection is null, so a selected row is
            // expected here.
            final ManagedObject corpActionMo = selectionHandler.getLastSelectedMo(ATTRCorpActionType.INSTANCE);
            // Flips the status; forceSelect afterwards fires the listener again so the button icon
            // and label follow the new status.
            moSet.update(corpActionMo.getKey(), ATTRCorpActionType.STATUT, isActive(corpActionMo)? TAttrStatutType.DISABLED : TAttrStatutType.ENABLED);

            selectionHandler.forceSelect(corpActionMo);
        }
    }

    /**
     * Unlike the corporate action table, this one is built with getTable, so its toolbar and
     * scroll pane are added here by hand.
     */
    private JPanel createTaxDecompositionPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // As with the corporate action table, the callback reads taxDecompositionTable only when
        // precision changes; the field is assigned a few lines below.
        final PrecisionManager precisionManager = new PrecisionManager(() -> taxDecompositionTable.refresh());
        panel.add(createToolbar(precisionManager), BorderLayout.NORTH);

        taxDecompositionTable = JMoTableBuilder.init(TaxDecompositionType.INSTANCE, moSet,
                selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .setExternalPrecision(precisionManager.getPrecision())
                .addColumn(descriptionHandler.getName(TTaxType.EXT_CODE),
                        (MoStringifier) (taxDecompositionMo, moSet1)
                                -> {
                            // Example: a tax with code C whose parent has code P shows as P > C;
                            // only one parent level is shown, even when the parent has a parent of
                            // its own.
                            final Integer taxId = taxDecompositionMo.get(TaxDecompositionType.TAX_ID);
                            final ManagedObject taxMo = moSet1.findMo(KeyBuilder.createSingle(TTaxType.INSTANCE, taxId));
                            // Follows PARENT_TAX_ID to the parent tax row in the set; a null
                            // result is taken as a top-level tax.
                            final ManagedObject parentTaxMo = MoLinkUtils.findTargetMo(taxMo, TTaxType.PARENT_TAX_ID, moSet1);
                            // A top-level tax shows its own code; a child shows it as parent >
                            // child.
                            if (parentTaxMo == null) {
                                return taxMo.get(TTaxType.EXT_CODE);
                            }
                            return parentTaxMo.get(TTaxType.EXT_CODE) + " > " + taxMo.get(TTaxType.EXT_CODE);
                            })
                .addColumn(TaxDecompositionType.TAX_ID)
                .addEditableColumn(TaxDecompositionType.VALUE, true)
                .addEditableColumnWithSpecificStringifier(ATRResource.getString("foreign.tax.credit"), TaxDecompositionType.FOREIGN_TAX_CREDIT)
                .setCurrentColumnHeaderToolTip(descriptionHandler.getName(TaxDecompositionType.FOREIGN_TAX_CREDIT))
                .setFilter(taxDecompositionMo -> {
                    // The selection is read each time the filter runs, which is why the corporate
                    // action listener needs only a refresh.
                    final ManagedObject corpActionMo = selectionHandler.getLastSelectedMo(ATTRCorpActionType.INSTANCE);
                    // Shows only the decompositions of the selected corporate action; with nothing
                    // selected the table is empty.
                    return corpActionMo != null && Utils.equals(corpActionMo.get(ATTRCorpActionType.ID), taxDecompositionMo.get(TaxDecompositionType.CORP_ACTION_ID));
                })
                .getTable();

        // getTable returns the bare table, so it is wrapped in a scroll pane here.
        panel.add(new JScrollPane(taxDecompositionTable), BorderLayout.CENTER);

        taxDecompositionTable.setName("taxDecompositionTable");

        return panel;
    }

    /**
     * The add and delete decomposition actions wire their listeners as they are constructed,
     * before the table exists.
     */
    private JToolBar createToolbar(PrecisionManager precisionManager) {
        JToolBar toolBar = new JToolBar();
        toolBar.add(new AddDecompositionAction()).setName("addDecompositionButton");
        toolBar.add(new DeleteDecompositionAction()).setName( "deleteDecompositionButton");
        toolBar.addSeparator();
        toolBar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
        toolBar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");
        return toolBar;
    }


    /**
     * Adds one decomposition row, for a tax chosen in a dialog, to the selected dividend.
     */
    private class AddDecompositionAction extends CustomAbstractAction {
        private AddDecompositionAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
            final String label = ATRResource.getString("decomposition.action.new") + "...";
            putValue(SHORT_DESCRIPTION, label);
            putValue(LONG_DESCRIPTION, label);

            selectionHandler.addListener(ATTRCorpActionType.INSTANCE, (MoSingleSelectionListener) corpActionMo -> {
                if (!isDividend(corpActionMo)) {
                    setEnabled(false);
                    return;
                }
                final Integer corpActionId = corpActionMo.get(ATTRCorpActionType.ID);
                // The count comparison relies on at most one decomposition per tax, which
                // TaxMoFilter keeps. Example: with 5 tax types and 3 decompositions on this
                // dividend the button is enabled; with 5 and 5 it is disabled.
                final MoList decompositionMos = moSet.find(TaxDecompositionType.INSTANCE, TaxDecompositionType.CORP_ACTION_ID,
                        corpActionId);
                final MoList allTaxTypeMos = moSet.getAll(TTaxType.INSTANCE);
                // Adding is allowed only on a dividend and only while some tax type is still not
                // decomposed for it.
                setEnabled(decompositionMos.size() != allTaxTypeMos.size());
            });
            setEnabled(false);
        }

        /**
         * The tax combo gets its own selection handler, so picking a tax in the dialog does not
         * change the panel's selections or fire its listeners.
         */
        public void actionPerformed() {
            final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
            final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

            final ManagedObject corpActionMo = selectionHandler.getLastSelectedMo(ATTRCorpActionType.INSTANCE);

            final MoFilter taxFilter = new TaxMoFilter();
            // The model lists only the tax types accepted by TaxMoFilter and reports its selection
            // to localSelectionHandler.
            final AbstractMoComboModel model = new MoSelectionComboModel(
                    TTaxType.INSTANCE, moSet, taxFilter, descriptionHandler,
                    new SelectionChange.Default(TTaxType.INSTANCE, localSelectionHandler), false);
            final JMoComboBox taxCombo = editorFactory.getJMoComboBox(TTaxType.ID, model);
            taxCombo.setName("taxCombo");

            taxCombo.resize();
            taxCombo.refresh();
            final JPanel taxPanel = GUIGridPanelBuilder.init()
                    .add(descriptionHandler.getName(TTaxType.INSTANCE), taxCombo)
                    .getFilledPanel();

            final JOptionPane optionPane = new JOptionPane(taxPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            final JDialog dialog = optionPane.createDialog(CorpActionPanel.this, ATRResource.getString("decomposition.action.new"));
            ManagedObject taxTypeMo = null;
            Object returnValue = null;
            // The dialog reopens until a tax is chosen or it is left without OK.
            while (taxTypeMo == null) {
                dialog.setVisible(true);
                returnValue = optionPane.getValue();
                // Cancelling or closing the dialog breaks out of the loop with a value other than
                // OK.
                if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) break;
                // OK with no tax chosen leaves taxTypeMo null, so the same dialog is shown again.
                taxTypeMo = localSelectionHandler.getLastSelectedMo(TTaxType.INSTANCE);
            }
            // Both conditions are tested because the loop also ends on a non-OK value, with
            // taxTypeMo still null.
            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue) && taxTypeMo != null) {
                // The key is the pair of corporate action id and tax id, the same pair TaxMoFilter
                // checks for.
                final Key key = KeyBuilder.init(TaxDecompositionType.INSTANCE)
                        .set(TaxDecompositionType.CORP_ACTION_ID, corpActionMo.get(ATTRCorpActionType.ID))
                        .set(TaxDecompositionType.TAX_ID, taxTypeMo.get(TTaxType.ID))
                        .getKey();

                moSet.create(key);
            }

            // Reselecting refreshes the tax table and the enabled state of the add button.
            selectionHandler.forceSelect(corpActionMo);
        }

        /**
         * Offers only taxes not yet used by the selected corporate action, so one tax appears at
         * most once per action.
         */
        private class TaxMoFilter implements MoFilter {

            /**
             * Reads the panel's current corporate action selection; the add action is enabled only
             * when a dividend is selected, so a row is expected here.
             */
            public boolean accept(ManagedObject taxTypeMo) {
                final ManagedObject corpActionMo = selectionHandler.getLastSelectedMo(ATTRCorpActionType.INSTANCE);
                return !moSet.hasObjects(TaxDecompositionType.INSTANCE, new AndFilter(
                        new MoFieldFilter(TaxDecompositionType.TAX_ID, taxTypeMo.get(TTaxType.ID)),
                        new MoFieldFilter(TaxDecompositionType.CORP_ACTION_ID, corpActionMo.get(ATTRCorpActionType.ID))));
            }
        }
    }

    /**
     * Enabled only while a decomposition is selected; removes it from the set at once, with no
     * confirmation step.
     */
    private class DeleteDecompositionAction extends CustomAbstractAction {
        private DeleteDecompositionAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            final String label = ATRResource.getString("decomposition.action.delete") + "...";
            putValue(SHORT_DESCRIPTION, label);
            putValue(LONG_DESCRIPTION, label);

            selectionHandler.addListener(TaxDecompositionType.INSTANCE,
                    (MoSingleSelectionListener) decompositionMo -> setEnabled(decompositionMo != null));
            setEnabled(false);
        }

        public void actionPerformed() {
            final ManagedObject decompositionMo = selectionHandler.getLastSelectedMo(TaxDecompositionType.INSTANCE);
            // The deletion stays pending in moSet until commit; BeginDateDetector ignores it,
            // since only corporate action rows count.
            moSet.delete(decompositionMo.getKey());
        }
    }

    /**
     * Retrieves the earliest effect date among created or updated corporate actions
     */
    private class BeginDateDetector implements ChangeSetVisitor {
        /**
         * Stays null when no corporate action is created or updated, which onSave takes to mean
         * there is nothing to update.
         */
        private Date date = null;

        public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            if (moKey.getObjectType().equals(ATTRCorpActionType.INSTANCE)) {
                // The effect date is read from the current state in the set, not from the changed
                // field values, so an update that did not touch the date still counts.
                date = DateUtils.minDate(date, moSet.findMo(moKey).get(ATTRCorpActionType.ATCOR_DATE));
            }
        }

        public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            if (moKey.getObjectType().equals(ATTRCorpActionType.INSTANCE)) {
                // Example: updated actions with effect dates D1 and D2, D2 being earlier, leave
                // D2; the first call starts from null.
                date = DateUtils.minDate(date, moSet.findMo(moKey).get(ATTRCorpActionType.ATCOR_DATE));
            }
        }

        /**
         * Deletions are not counted toward the begin date.
         */
        public void visitDelete(Key moKey) throws Exception {

        }

        public Date getDate() {
            return date;
        }
    }


    /**
     * Reports an error on the effect date when PortfolioDataLockingManager finds locked portfolios
     * for it among those linked through the loaded share classes. The locked portfolio rows are
     * kept between runs and reloaded by reset.
     */
    private class LinkedPortfolioClosedDateMoCheck implements MoCheck {

        /**
         * Both fields are filled by reset and read by process, which relies on reset having run
         * first.
         */
        private MoList lockedPortfolioMos;
        private Set<Integer> portfolioIds;

        public ObjectType getTargetType() {
            return ATTRCorpActionType.INSTANCE;
        }

        /**
         * No other types are requested; reset reads share classes directly from the panel's moSet
         * instead.
         */
        public ObjectType[] getOtherExpectedTypes() {
            return new ObjectType[0];
        }

        /**
         * Only corporate actions created or updated in this session are checked against locking
         * dates, so existing rows already in the past are not reported again.
         */
        public void process(ManagedObject corpActionMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory sql, MoReport report) {
            if (!moSet.isNew(corpActionMo.getKey()) && !moSet.isUpdated(corpActionMo.getKey())) return;
            Date effectDate = corpActionMo.get(ATTRCorpActionType.ATCOR_DATE);
            // A row with no effect date has nothing to compare, so no message is added.
            if (effectDate == null) return;

            // Uses the locked rows cached by reset; a null result adds no message.
            final KeyPair<Integer, String> lockedPortfolios =
                    PortfolioDataLockingManager.getLockedPortfoliosStringified(effectDate, lockedPortfolioMos, true);

            if (lockedPortfolios != null) {
                final Message message;
                // The first element of the pair is the count of locked portfolios and picks the
                // singular or plural message; the second is their text.
                if (lockedPortfolios.getFirst() > 1) {
                    message = Message.error("effect.date.impacts.portfolios.before.locking.dates")
                            .set("EFFECT_DATE", DateUtils.format(effectDate))
                            .set("PORTFOLIOS", lockedPortfolios.getSecond());
                } else {
                    message = Message.error("effect.date.impacts.portfolio.before.locking.date")
                            .set("EFFECT_DATE", DateUtils.format(effectDate))
                            .set("PORTFOLIO", lockedPortfolios.getSecond());
                }
                // The message is attached to the effect date field of the checked row.
                report.addMessage(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_DATE, message);
            }
        }

        /**
         * Locked portfolios are reloaded only when the set of portfolio ids of the loaded share
         * classes has changed; both containsAll calls make this a set equality test that ignores
         * order and duplicates.
         */
        public void reset() {
            // Reads the panel's set, so after an instrument change the share classes of the new
            // instrument are compared.
            final MoList shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE);
            // Example: ids 4, 4 and 7 against the stored set of 4 and 7 pass both containsAll
            // calls, so nothing is reloaded; ids 4 and 8 fail and trigger a reload.
            final List<Integer> portfolioShareIds = shareMos.getValues(PortfolioShareClassType.PORTF_ID);
            // portfolioIds is null before the first reset, which forces the first load.
            if (portfolioIds == null || !portfolioShareIds.containsAll(portfolioIds) || !portfolioIds.containsAll(portfolioShareIds)) {
                // The HashSet copy drops duplicates when several share classes point to the same
                // portfolio.
                portfolioIds = new HashSet<>(portfolioShareIds);
                final PortfolioDataLockingManager portfolioDataLockingManager = new PortfolioDataLockingManager(moAccess);
                lockedPortfolioMos = portfolioDataLockingManager.getLockedPortfoliosByPortfolioIds(portfolioIds);
            }
            // else : portfolioIds are the same, so the same locked portfolio mos are computed
        }
    }

    /**
     * Checks a dividend's tax decomposition tree against its value and its foreign tax credits
     * against their allowed range.
     */
    private class DividendAndDecompositionMoCheck implements MoCheck {

        public ObjectType getTargetType() {
            return ATTRCorpActionType.INSTANCE;
        }

        public ObjectType[] getOtherExpectedTypes() {
            return new ObjectType[0];
        }

        /**
         * Only dividends are checked. A missing dividend value stops the check there, since the
         * decomposition sums would have nothing to be compared with.
         */
        public void process(ManagedObject corpActionMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory sql, MoReport report) {
            // Other corporate action types pass without any message.
            if (!isDividend(corpActionMo)) return;
            final Double dividend = corpActionMo.get(ATTRCorpActionType.ATCOR_VALUE);
            final Date corpActionDate = corpActionMo.get(ATTRCorpActionType.ATCOR_DATE);
            if (dividend == null) {
                report.addMessage(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_VALUE,
                        Message.error("missing.dividend").set("DATE", corpActionDate));
                return;
            }
            // Order of the chain: parent presence first, then the credit range, then the sums
            // starting from the top-level taxes.
            DecompositionAmountChecker.init(corpActionMo, report, descriptionHandler, moSet)
                    .checkFatherExists()
                    .checkForeignTaxCreditsArePositiveOrNull()
                    .checkAmountSum(null, dividend);
        }

        /**
         * Keeps no state between runs, so there is nothing to clear.
         */
        public void reset() {
            // Do nothing
        }
    }

    /**
     * Built once per corporate action on each check run; checkFatherExists and
     * checkForeignTaxCreditsArePositiveOrNull return this for chaining, and checkAmountSum ends
     * the chain.
     */
    private static class DecompositionAmountChecker {

        /**
         * Only this corporate action's decompositions; the child and parent-decomposition lookups
         * below search here, not in the whole set.
         */
        private final MoList allDecompositionMos;
        private final ReadOnlyMoSet moSet;
        private final MoReport report;
        private final Date corpActionDate;
        private final ManagedObject corpActionMo;
        private final MoDescriptionHandler descriptionHandler;

        /**
         * Collects the decompositions of the given corporate action once; every check of this
         * chain works on that same list.
         */
        private DecompositionAmountChecker(ManagedObject corpActionMo, MoReport report, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
            final Integer corpActionId = corpActionMo.get(ATTRCorpActionType.ID);

            this.allDecompositionMos = moSet.find(TaxDecompositionType.INSTANCE,
                    TaxDecompositionType.CORP_ACTION_ID, corpActionId);
            this.moSet = moSet;
            this.report = report;
            this.corpActionDate = corpActionMo.get(ATTRCorpActionType.ATCOR_DATE);
            this.corpActionMo = corpActionMo;
            this.descriptionHandler = descriptionHandler;
        }

        /**
         * Factory used by DividendAndDecompositionMoCheck to start the chain.
         */
        private static DecompositionAmountChecker init(ManagedObject corpActionMo, MoReport report, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
            return new DecompositionAmountChecker(corpActionMo, report, descriptionHandler, moSet);
        }

        /**
         * Every decomposition whose tax has a parent tax needs a decomposition for that parent tax
         * on the same corporate action; otherwise an error is put on the child.
         */
        DecompositionAmountChecker checkFatherExists() {
            // Example: a decomposition for child tax C, whose parent is P, with no decomposition
            // for P on this action, gets a tax.father.missing error on its tax field.
            for (ManagedObject decompositionMo : allDecompositionMos) {
                ManagedObject taxMo = getTaxMo(decompositionMo);
                final Integer parentTaxId = taxMo.get(TTaxType.PARENT_TAX_ID);
                // A top-level tax needs no parent decomposition.
                if (parentTaxId == null) continue;
                // The parent is looked up only among the decompositions of this corporate action,
                // not the whole set.
                final ManagedObject parentDecompositionMo = allDecompositionMos.findMo(TaxDecompositionType.TAX_ID, parentTaxId);
                if (parentDecompositionMo == null) {
                    // The parent tax row itself comes from the whole set, since only its name is
                    // needed for the message.
                    final ManagedObject parentTaxMo = moSet.find(TTaxType.INSTANCE, TTaxType.ID, parentTaxId).getFirstOrNull();
                    report.addMessage(
                            decompositionMo.getKey(),
                            TaxDecompositionType.TAX_ID,
                            Message.error("tax.father.missing").set("FATHER_TAX_NAME", getTaxName(parentTaxMo))
                                    .set("TAX_NAME", getTaxName(taxMo)).set("DATE", corpActionDate));
                    }
            }
            return this;
        }

        /**
         * Recursively checks that the decompositions under a tax add up to that tax's value; a
         * null parentTaxId means the root level, compared against the dividend itself. Each child
         * is first checked against its own children before being added to the sum.
         */
        private void checkAmountSum(@Nullable Integer parentTaxId, Double amount) {
            // Example: dividend 10 with top-level A=6 and B=4, where A has children A1=3 and A2=3.
            // A's children sum to 6, matching A, and the top level sums to 10, matching the
            // dividend, so no message is added.
            final MoList childrenDecompositionMos = allDecompositionMos.filter(filterChildren(parentTaxId));
            // A tax with no child decompositions has nothing to compare, so no message is produced
            // at that level.
            if (childrenDecompositionMos.isEmpty()) return;

            // Accumulates only values that passed the null/NaN test, each one after its own
            // subtree has been checked.
            final DoubleAggregator taxAggregator = new DoubleAggregator();
            for (ManagedObject decompositionMo : childrenDecompositionMos) {
                final Double value = decompositionMo.get(TaxDecompositionType.VALUE);
                // A missing or NaN value stops the whole level at once, so no sum message is added
                // on top of the missing value error.
                if (DoubleUtils.isNaNOrNull(value)) {
                    final ManagedObject taxTypeMo = MoLinkUtils.findTargetMo(decompositionMo, TaxDecompositionType.TAX_ID, moSet);
                    report.addMessage(decompositionMo.getKey(), TaxDecompositionType.TAX_ID,
                            Message.error("missing.decomposition.value").set("TAX_NAME", getTaxName(taxTypeMo)).set("DATE", corpActionDate));
                    return;
                }
                // Recursing before adding keeps the check depth-first; every level is compared
                // with the stored value of its parent decomposition.
                checkAmountSum(decompositionMo.get(TaxDecompositionType.TAX_ID), value);
                taxAggregator.add(value);
            }

            // A sum below the expected amount is only a warning (part of the amount left
            // undecomposed), while a sum above it is an error. Example: dividend 1.00 with
            // children 0.60 and 0.30 warns; children 0.60 and 0.50 give an error.
            if (DoubleUtils.isLesserThan(taxAggregator.getValue(), amount)) {
                // Warnings still appear in the status dialog at commit, but only errors block the
                // save.
                logMessage(parentTaxId, amount, taxAggregator,
                        Message.warning("tax.sum.not.equal.root"), Message.warning("tax.sum.not.equal"));
            } else if (!DoubleUtils.equals(amount, taxAggregator.getValue())) {
                // Reached only when the sum is not below the amount, so an unequal sum here is
                // above it.
                logMessage(parentTaxId, amount, taxAggregator,
                        Message.error("tax.sum.not.equal.root"), Message.error("tax.sum.not.equal"));
            }
        }

        /**
         * Flags foreign tax credits outside the range 0 to 2 inclusive; null credits are accepted.
         * Example: -0.1 and 2.5 are reported, 0, 1.3 and 2 are not.
         */
        DecompositionAmountChecker checkForeignTaxCreditsArePositiveOrNull() {
            // Each bound is paired with IsNotNullFilter, so a null credit never matches either
            // side.
            final MoList invalidDecompositionMos = this.allDecompositionMos.filter(
                    new OrFilter(
                            new AndFilter(
                                    new StrictlyLesserThanFilter(TaxDecompositionType.FOREIGN_TAX_CREDIT, 0d),
                                    new IsNotNullFilter(TaxDecompositionType.FOREIGN_TAX_CREDIT)
                            ),
                            new AndFilter(
                                    new StrictlyGreaterThanFilter(TaxDecompositionType.FOREIGN_TAX_CREDIT, 2d),
                                    new IsNotNullFilter(TaxDecompositionType.FOREIGN_TAX_CREDIT))
                    ));
            if (invalidDecompositionMos.isNotEmpty()) {
                for (ManagedObject decompositionMo : invalidDecompositionMos) {
                    // One error per out-of-range credit, each placed on its own decomposition row
                    // and naming its tax and value.
                    this.report.addMessage(decompositionMo.getKey(),
                            TaxDecompositionType.FOREIGN_TAX_CREDIT,
                            Message.error("tax.foreign.tax.credit.incorrect.amount")
                                    .set("TAX_NAME", getTaxName(getTaxMo(decompositionMo)))
                                    .set("VALUE", decompositionMo.get(TaxDecompositionType.FOREIGN_TAX_CREDIT))
                                    .set("DATE", this.corpActionDate));
                }
            }
            return this;
        }

        /**
         * Matches decompositions whose tax has exactly the given parent; with null it matches the
         * top-level taxes.
         */
        private MoFilter filterChildren(final Integer parentTaxId) {
            // Looks up the tax row of each decomposition it tests and compares that tax's parent
            // id with the requested one.
            return taxDecompositionMo -> {
                final ManagedObject taxMo = getTaxMo(taxDecompositionMo);
                return IntegerUtils.equals(taxMo.get(TTaxType.PARENT_TAX_ID), parentTaxId);
            };
        }

        /**
         * Resolves a decomposition's tax through its single-field key in the read-only set handed
         * to the check.
         */
        private ManagedObject getTaxMo(ManagedObject taxDecompositionMo) {
            Integer taxId = taxDecompositionMo.get(TaxDecompositionType.TAX_ID);
            return moSet.findMo(KeyBuilder.createSingle(TTaxType.INSTANCE, taxId));
        }

        /**
         * Names taxes through the description handler's stringifier for the tax type, using the
         * check's set.
         */
        private String getTaxName(ManagedObject taxTypeMo) {
            return descriptionHandler.getStringifier(TTaxType.INSTANCE).toString(taxTypeMo, moSet);
        }

        /**
         * Both messages go on the corporate action value field; the root variant is used for the
         * top level and the other names the parent tax.
         */
        private void logMessage(Integer parentTaxId, Double amount, DoubleAggregator taxAggregator, Message messageRoot, Message message) {
            // Example: a root mismatch sets AMOUNT to the dividend and SUM to the top-level total;
            // a nested mismatch also names the parent tax in TAX_NAME.
            if (parentTaxId == null) {
                report.addMessage(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_VALUE,
                        messageRoot.set("AMOUNT", amount).set("SUM", taxAggregator.getValue()).set("DATE", corpActionDate));
            } else {
                final ManagedObject parentTaxMo =
                        moSet.findMo(KeyBuilder.createSingle(TTaxType.INSTANCE, parentTaxId));
                report.addMessage(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_VALUE,
                        message.set("TAX_NAME", getTaxName(parentTaxMo)).set("AMOUNT", amount)
                                .set("SUM", taxAggregator.getValue()).set("DATE", corpActionDate));
            }
        }
    }
}
