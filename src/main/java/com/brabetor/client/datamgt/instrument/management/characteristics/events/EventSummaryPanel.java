/*
 * Shows and edits the typogen events of one attribute instrument, in a Swing panel with an
 * instrument header above a filterable, editable event table. The constructor takes the instrument
 * last selected in the parent context and gathers a local MoSet from it: typology, provider and
 * instrument objects, plus the InstrumentEvent rows queried for this instrument. It then builds a
 * local panel context with its own selection handler, an EventSummaryModel over that set, and a
 * table whose rows are filtered by two category combos. Add and delete toolbar actions delegate to
 * the model. commit() closes open editors, runs the duplicate-event check, applies the
 * EventSummary changes and runs the versioning operation, then reloads the events and rebuilds the
 * model.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditCommentUtils;
import com.brabetor.client.datamgt.instrument.management.characteristics.InstrumentMoSetUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumnBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one pending-edit session in localMoSet; isModified and commit both read it, and the combos
 * and actions listen on the local selection handler, not on the parent's.
 */
class EventSummaryPanel extends AbstractJMoPanel {

    /**
     * Width passed to resizeAllComboBox for both combos in the events section.
     */
    private static final int COMBO_PREFERRED_SIZE = 160;
    private final MoPanelContext moPanelContext;
    private final Integer instrumentId;
    private final MoSetStatusHandler statusHandler;
    /**
     * Assigned inside createLocalPanelContext rather than in the constructor body, so it is set
     * before loadData and the table use it; all edits and change tracking live here.
     */
    private MoSet localMoSet;
    private EventSummaryModel eventSummaryModel;
    private JMoTable eventTable;
    private JToolBar toolBar;
    private final ManagedObject attrInstrumentMo;
    private JMoCategoryComboBox typogenClassTypeCombo;
    private JMoCategoryComboBox dataProviderCombo;
    private EventValueCellEditorProvider cellEditorProvider;
    private EventDateCellEditorProvider dateEditorProvider;
    /**
     * Data provider whose ID is -1, looked up in the local set; it is forced into the source combo
     * when a single-source typogen is chosen.
     */
    private ManagedObject defaultDatasource;

    /**
     * The order of steps is required: instrumentId feeds the event query in
     * createLocalPanelContext, which also fills localMoSet before loadData builds the model, and
     * createLayout needs that model. The status handler is created last, over the local context's
     * set.
     */
    EventSummaryPanel(MoPanelContext parentPanelContext) {
        this.attrInstrumentMo = parentPanelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE);
        this.instrumentId = attrInstrumentMo.get(ATTRInstrumentType.ID);
        this.moPanelContext = createLocalPanelContext(parentPanelContext);
        loadData();
        createLayout();
        refreshTable();

        // Creates status handler for checks
        statusHandler = new MoSetStatusHandler(moPanelContext.getMoSet(), new ObjectType[]{EventSummaryType.INSTANCE}, false, moPanelContext.getDescriptionHandler());

        // Adds the check for multiple values with the same triplet
        statusHandler.addCheck(new AbstractMoCheck(EventSummaryType.INSTANCE) {
            // Counts EventSummary rows matching this row's typogen type, source and event date;
            // the row itself is among them, so a count above 1 means a duplicate. Example: two
            // rows with typogen 7, source 3 and the same date give a count of 2, and since the
            // check runs per row, both rows get the error.
            @Override
            public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
                                MoReport report) {

                final Integer idTypogen = mo.get(EventSummaryType.TYPOGEN_TYPE_ID);
                final Integer idSource = mo.get(EventSummaryType.SOURCE_ID);
                final int nbDuplicates = moSet.getAll(EventSummaryType.INSTANCE,
                        new AndFilter(
                                new MoFieldFilter(EventSummaryType.TYPOGEN_TYPE_ID, idTypogen),
                                new MoFieldFilter(EventSummaryType.SOURCE_ID, idSource),
                                new MoFieldFilter(EventSummaryType.EVENT_DATE, mo.get(EventSummaryType.EVENT_DATE)))).size();
                if (nbDuplicates > 1) {
                    report.addMessage(
                            mo.getKey(),
                            EventSummaryType.EVENT_DATE,
                            Message.error("msg.eventsummary.unique").set("EVENT_DATE",
                                    String.valueOf(mo.get(EventSummaryType.EVENT_DATE))));
                }
            }
        });
    }

    @Override
    public boolean isModified() {
        // Ends any edit still open in the value and date editors before the local set is asked for
        // changes.
        endEditionIfNeeded();
        return localMoSet.containsChanges();
    }

    private void endEditionIfNeeded() {
        cellEditorProvider.endEdit();
        dateEditorProvider.endEdit();
    }

    @Override
    public boolean commit() {
        // Nothing is applied when there are no changes; isModified also closes open editors first.
        if (!isModified()) {
            return false;
        }

        // verify status
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(
                    localMoSet, statusHandler.getReportMessages(),
                    moPanelContext.getDescriptionHandler(), this).get().showDialog();
            if (statusHandler.hasAtLeastOneError()) {
                return false;
            }
        }

        final MoAccess moAccess = moPanelContext.getMoAccess();

        // apply changes first
        final boolean applyChanges = moAccess.applyChanges(localMoSet, AuditCommentFunctor.DEFAULT, EventSummaryType.INSTANCE);

        if (applyChanges) {
            // run operation
            final InstrumentUpdateWithVersioningOperationContext versioningOperationContext = InstrumentUpdateWithVersioningOperationContext.create(
                    this.instrumentId,
                    AuditCommentUtils.getAuditCommentIfNeeded(moAccess, this),
                    new MoOperationErrorCallbackDialog(this),
                    eventSummaryModel.getImpactedMixedSourcesTypogensIds());
            moAccess.runOperation(versioningOperationContext);

            // display operation messages
            MessageHandler messageHandler = new MessageHandler();
            // Keeps only WARNING and ERROR messages and attaches them to the instrument's key, so
            // the dialog below opens only when at least one of them exists.
            versioningOperationContext.getMessages().stream()
                    .filter(message -> Message.WARNING.equals(message.getLevel()) ||
                            Message.ERROR.equals(message.getLevel()))
                    .forEach(msg -> messageHandler.addMessage(attrInstrumentMo.getKey(), msg));
            if (messageHandler.hasErrors() || messageHandler.hasWarnings()) {
                JMoStatusTableDialog.init(
                        localMoSet, messageHandler.getMessages(),
                        moPanelContext.getDescriptionHandler(), this).get().showDialog();
            }

            // Reloads the instrument's events, discards any remaining tracked changes and rebuilds
            // the model, so the table shows stored state and isModified reports false afterwards.
            InstrumentMoSetUtils.resetInstrumentEvents(localMoSet, this.instrumentId, moAccess);
            localMoSet.cancelAllChanges();
            eventSummaryModel.initModel();
            refreshTable();
        }

        // Reflects whether the changes were applied, not the operation's result; operation errors
        // are only shown in the dialog.
        return applyChanges;
    }

    @Override
    protected void loadData() {
        // Needs localMoSet and moPanelContext already set, so it relies on the constructor calling
        // createLocalPanelContext first.
        eventSummaryModel = new EventSummaryModel(localMoSet, moPanelContext.getSelectionHandler(), instrumentId);
    }

    private MoPanelContext createLocalPanelContext(MoPanelContext moPanelContext) {

        MoAccess moAccess = moPanelContext.getMoAccess();
        final MoSet moSet = moPanelContext.getMoSet();

        // Gathers the data providers that pass the not-source-setting filter, the typology objects
        // with their language rows, and the instrument rows. A single query adds the
        // InstrumentEvent rows whose instrument is this one and whose field is the MO_TYPOGEN
        // field.
        localMoSet = MoSetBuilder.init()
                .addAll(moSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getNotSourceSettingMoFilter()))
                .addAll(moSet.getAll(TDataProviderTypeType.INSTANCE))
                .addAll(moSet.getAll(TTypogenTypeType.INSTANCE))
                .addAll(moSet.getAll(TTypogenTypeLgType.INSTANCE))
                .addAll(moSet.getAll(TTypogenValueType.INSTANCE))
                .addAll(moSet.getAll(TTypogenValueLgType.INSTANCE))
                .addAll(moSet.getAll(TCountryType.INSTANCE))
                .addAll(moSet.getAll(TCountryLgType.INSTANCE))
                .addAll(moSet.getAll(TFrequencyType.INSTANCE))
                .addAll(moSet.getAll(TFrequencyLgType.INSTANCE))
                .addAll(moSet.getAll(TCurrencyType.INSTANCE))
                .addAll(moSet.getAll(TCurrencyLgType.INSTANCE))
                .addAll(moSet.getAll(InstrumentType.INSTANCE))
                .addAll(moSet.getAll(ATTRInstrRefType.INSTANCE))
                .addAll(moSet.getAll(ATTRInstrumentType.INSTANCE))
                .addAll(moSet.getAll(AttrInstrumentTypogenType.INSTANCE))
                .addAll(moSet.getAll(TTypogenClassType.INSTANCE))
                .addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(InstrumentEventType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(InstrumentEventType.INSTR_ID, instrumentId),
                                Constraints.equal(InstrumentEventType.FIELD_ID, TInstrumentFieldTypeType.MO_TYPOGEN.getId())
                        )
                ).selectAll()}))
                .getMoSet();

        // The key is built with ID -1; the resulting object is what single-source typogens force
        // into the source combo.
        this.defaultDatasource = this.localMoSet.findMo(KeyBuilder.init(TDataProviderType.INSTANCE).set(TDataProviderType.ID, -1).getKey());

        // Keeps the parent's read-only flag, but uses a fresh selection handler, so selections in
        // this panel's combos and table stay local to it.
        return MoPanelContextBuilder.init(moAccess, localMoSet)
                .withReadOnly(moPanelContext.isReadOnly())
                .withMoSelectionHandler(new MoSelectionHandler())
                .getPanelContext();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // Instrument header goes on top, and the events section takes the remaining space.
        add(createInstrumentPanel(attrInstrumentMo), BorderLayout.NORTH);
        add(createEventsPanel(), BorderLayout.CENTER);
    }

    @SuppressWarnings("unused")
    public void selectCategory(ManagedObject moCategory) {
        // Selecting through the combo triggers the same listeners as a user choice would.
        typogenClassTypeCombo.moSelected(moCategory);
    }

    @SuppressWarnings("unused")
    void selectDataSource(ManagedObject moDataSource) {
        // Called by the typogen listener to force the default data source.
        dataProviderCombo.moSelected(moDataSource);
    }

    private JPanel createEventsPanel() {
        // The combos must exist before the listeners: the typogen listener enables, disables and
        // selects in dataProviderCombo.
        createTypogenAndDataProviderCombobox();
        addSelectionListener();
        final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();

        eventTable = createEventTable(getFilterTable());
        eventTable.resizeAllColumns();

        toolBar = new JToolBar();
        AddAction addAction = new AddAction(moPanelContext, eventSummaryModel);
        toolBar.add(addAction);
        DeleteAction deleteAction = new DeleteAction(eventSummaryModel);
        toolBar.add(deleteAction);
        // Run by the model after it changes. Passing the computed isEnabled into setEnabled stores
        // the new flag and notifies the button when the value differs.
        eventSummaryModel.registerRefreshFunctor(() -> {
            addAction.setEnabled(addAction.isEnabled());
            toolBar.updateUI();
        });

        // Delete enablement follows the table selection; DeleteAction starts disabled.
        eventTable.getSelectionModel().addListSelectionListener(getTableListSelectionListener(deleteAction));

        // Row one holds the two combos, row two the toolbar across six columns, and row three the
        // scrolling table across six columns.
        return GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(TTypogenTypeType.INSTANCE), typogenClassTypeCombo)
                .add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderCombo)
                .newRow()
                .add(toolBar, 6)
                .newRow()
                .add(new JScrollPane(eventTable), 6, true)
                .resizeAllComboBox(COMBO_PREFERRED_SIZE)
                .getSectionPanel("IN01.event.summary.events", false);
    }

    @NotNull
    private ListSelectionListener getTableListSelectionListener(DeleteAction deleteAction) {
        // Only the first selected row is checked, looked up in localMoSet by key. Delete is
        // disabled in read-only mode, and for a complete line the model does not count as an event
        // line. Example: LINE_COMPLETE true and isAnEventLine false gives selectionKo true, so
        // delete is off.
        return e -> {
            final List<ManagedObject> currentSelection = eventTable.getCurrentSelection();
            final boolean isSelectionNotEmpty = !currentSelection.isEmpty();
            if (isSelectionNotEmpty) {
                final ManagedObject mo = this.localMoSet.getMo(currentSelection.get(0).getKey());
                final boolean selectionKo = mo.get(EventSummaryType.LINE_COMPLETE) && !eventSummaryModel.isAnEventLine(mo);
                deleteAction.setEnabled(!moPanelContext.isReadOnly() && !selectionKo);
            } else {
                deleteAction.setEnabled(false);
            }
            toolBar.updateUI();
        };
    }

    @NotNull
    private MoFilter getFilterTable() {
        // Rows whose LINE_COMPLETE is exactly FALSE are always shown, so a newly added row stays
        // visible whatever the combos hold; a null flag falls to the else branch.
        return mo -> {
            if (Objects.equals(mo.get(EventSummaryType.LINE_COMPLETE), Boolean.FALSE) ) {
                return true;
            } else {
                // A null or NULL selection removes that restriction. Example: typogen ID 12
                // selected and no provider gives rows of typogen 12 from any source.
                ManagedObject typogenType = moPanelContext.getSelectionHandler().getLastSelectedMo(TTypogenTypeType.INSTANCE);
                ManagedObject dataProvider = moPanelContext.getSelectionHandler().getLastSelectedMo(TDataProviderType.INSTANCE);
                final boolean typogneIsNull = (typogenType == null || Objects.equals(typogenType, ManagedObject.NULL));
                final boolean dataProviderIsNull = (dataProvider == null || Objects.equals(dataProvider, ManagedObject.NULL));
                return (typogneIsNull || Objects.equals(mo.get(EventSummaryType.TYPOGEN_TYPE_ID), typogenType.get(TTypogenTypeType.ID)))
                        && (dataProviderIsNull || Objects.equals(mo.get(EventSummaryType.SOURCE_ID), dataProvider.get(TDataProviderType.ID)));
            }
        };
    }

    private void addSelectionListener() {
        // Each typogen change re-enables the provider combo first, so leaving a single-source
        // typogen frees it again. For a single-source typogen the default data source is selected
        // and the combo is locked.
        moPanelContext.getSelectionHandler().addListener(TTypogenTypeType.INSTANCE, (MoSingleSelectionListener) mo -> {
            dataProviderCombo.setEnabled(true);
            if (mo == null || ManagedObject.NULL.equals(mo)) {
                refreshTable();
            } else {
                if (isSingleSourceTypogen(mo)) {
                    selectDataSource(defaultDatasource);
                    dataProviderCombo.setEnabled(false);
                }
                refreshTable();
            }
        });
        // A provider change only re-filters the table.
        moPanelContext.getSelectionHandler().addListener(TDataProviderType.INSTANCE, (MoSingleSelectionListener) mo -> refreshTable());
    }

    private boolean isSingleSourceTypogen(ManagedObject mo) {
        // A typogen counts as single-source when its class id is -5 or when it has any indicator
        // type id.
        return Objects.equals(mo.get(TTypogenTypeType.TYPOGEN_CLASS_ID), Integer.valueOf(-5))
                || mo.get(TTypogenTypeType.INDICATOR_TYPE_ID) != null;
    }

    private void createTypogenAndDataProviderCombobox() {
        // The typogen combo groups typogen types under their typogen class categories.
        typogenClassTypeCombo = JMoCategoryComboBoxBuilder.init(
                TTypogenTypeType.TYPOGEN_CLASS_ID, TTypogenClassType.INSTANCE, true, moPanelContext).get();
        typogenClassTypeCombo.resize();
        typogenClassTypeCombo.setName("typogenClassTypeCombo");

        // The provider combo groups providers by provider type, ordered by that type's category
        // comparator.
        dataProviderCombo = JMoCategoryComboBoxBuilder.init(
                        TDataProviderType.DATA_PROVIDER_TYPE_ID, true, moPanelContext)
                .withCategoryComparator(TDataProviderTypeType.getCategoryComparator())
                .get();
        dataProviderCombo.resize();
        dataProviderCombo.setName("sourceCombo");
    }

    private void refreshTable() {
        // eventTable and toolBar are null until createEventsPanel builds them, and the selection
        // listeners are registered before that, so this guard skips early refreshes.
        if (eventTable != null) {
            eventTable.refresh();
            eventTable.revalidate();
            toolBar.updateUI();
        }
    }

    private JMoTable createEventTable(MoFilter tableFilter) {
        final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        // Kept in fields so that endEditionIfNeeded can close their edits before change checks.
        this.cellEditorProvider = new EventValueCellEditorProvider(eventSummaryModel);
        this.dateEditorProvider = new EventDateCellEditorProvider(eventSummaryModel);
        // Typogen and source columns are read-only; value and event date are editable through the
        // providers, and the value column uses a model-aware renderer. Rows are restricted by
        // tableFilter.
        return JMoTableBuilder.init(EventSummaryType.INSTANCE, localMoSet, moPanelContext.getSelectionHandler(), descriptionHandler,
                MoStatusProvider.NULL, false)
                .withTableCellRenderer(new DefaultJMoTableCellRenderer(MoStatusProvider.NULL, localMoSet, true))
                .
                        addColumn(descriptionHandler.getName(EventSummaryType.TYPOGEN_TYPE_ID.getTargetType()), EventSummaryType.TYPOGEN_TYPE_ID)
                .
                        addColumn(descriptionHandler.getName(EventSummaryType.SOURCE_ID.getTargetType()), EventSummaryType.SOURCE_ID)
                .
                        addEditableColumn(
                                new JMoTableEditableColumnBuilder(ATRResource.getString("event.summary.typogenValue"), localMoSet,
                                        descriptionHandler)
                                        .setField(EventSummaryType.VALUE)
                                        .setCellEditorProvider(cellEditorProvider)
                                        .withSpecificCellRenderer(new EventCellRenderer(eventSummaryModel, localMoSet)))
                .
                        addEditableColumn(
                                new JMoTableEditableColumnBuilder(ATRResource.getString("event.summary.eventDate"), localMoSet,
                                        descriptionHandler)
                                        .setField(EventSummaryType.EVENT_DATE).setCellEditorProvider(dateEditorProvider))
                .
                        addColumn(ATRResource.getString("Overwrite"), EventSummaryType.IS_OVERWRITE)
                .
                        setFilter(tableFilter)
                .getTable();
    }

    private JPanel createInstrumentPanel(ManagedObject attrInstrumentMo) {
        final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        // Each minimum size applies to the text boxes added after it: 400 wide for the name, 150
        // for code and ID.
        return GUIGridPanelBuilder.init()
                .setMinSizeForTextBox(new Dimension(400, 20))
                .add(descriptionHandler.getName(ATTRInstrumentType.NAME),
                        createNonEditableTextField(attrInstrumentMo, ATTRInstrumentType.NAME))
                .setMinSizeForTextBox(new Dimension(150, 20))
                .add(descriptionHandler.getName(ATTRInstrumentType.CODE),
                        createNonEditableTextField(attrInstrumentMo, ATTRInstrumentType.CODE))
                .add(descriptionHandler.getName(ATTRInstrumentType.ID),
                        createNonEditableTextField(attrInstrumentMo, ATTRInstrumentType.ID))
                .getFilledPanel(ATRResource.getString("IN01.event.summary.instrument"));
    }

    @NotNull
    private JTextField createNonEditableTextField(ManagedObject selectedAttrInstrumentMo, Field field) {
        JTextField readOnlyTextField = JMoEditorFactory.getJTextFieldReadOnly(MoGuiUtils.getFieldFullName(field));
        // Expects a non-null value, since toString is called on it directly.
        readOnlyTextField.setText(selectedAttrInstrumentMo.get(field).toString());
        return readOnlyTextField;
    }

    /**
     * Enablement is computed in isEnabled from the two selection flags, the write permission and
     * the model's incomplete-line state; each change calls setEnabled with that result.
     */
    private static class AddAction extends AbstractAction {
        private final EventSummaryModel eventSummaryModel;
        private final boolean writePermission;
        private boolean typologySelected;
        private boolean dataSourceSelected;

        AddAction(MoPanelContext panelContext, EventSummaryModel eventSummaryModel) {
            super(ATRResource.getString("button.New"), IconsResource.getImageIcon("button-new"));
            putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            this.writePermission = !panelContext.isReadOnly();
            this.eventSummaryModel = eventSummaryModel;
            // Keeps dataSourceSelected in step with the local provider selection.
            panelContext.getSelectionHandler().addListener(TDataProviderType.INSTANCE, (MoSingleSelectionListener) mo -> {
                // As in the table filter, both null and ManagedObject.NULL mean "nothing selected".
                this.dataSourceSelected = mo != null && !ManagedObject.NULL.equals(mo);
                setEnabled(isEnabled());
            });
            panelContext.getSelectionHandler().addListener(TTypogenTypeType.INSTANCE, (MoSingleSelectionListener) mo -> {
                // Same rule for the typogen selection.
                this.typologySelected = mo != null && !ManagedObject.NULL.equals(mo);
                setEnabled(isEnabled());
            });
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The model's incomplete-line state may have changed, so enablement is recomputed
            // right away.
            eventSummaryModel.addNewEvent();
            setEnabled(isEnabled());
        }

        @Override
        public boolean isEnabled() {
            // Example: writable panel, both combos set, but the model holds an incomplete line, so
            // the result is false. This allows only one unfinished row at a time.
            return writePermission
                    && typologySelected
                    && dataSourceSelected
                    && !eventSummaryModel.hasIncompleteLine();
        }
    }

    /**
     * Starts disabled; the table selection listener is the only place that enables it.
     */
    private static class DeleteAction extends AbstractAction {
        private final EventSummaryModel eventSummaryModel;

        DeleteAction(EventSummaryModel eventSummaryModel) {
            super(ATRResource.getString("button.Remove"), IconsResource.getImageIcon("button-delete"));
            putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
            this.eventSummaryModel = eventSummaryModel;
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Removal works on the model's own selection state rather than on a row passed in.
            eventSummaryModel.removeSelections();
        }
    }
}
