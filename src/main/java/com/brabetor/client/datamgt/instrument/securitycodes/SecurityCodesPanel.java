/*
 * Lets a user choose one filter (instrument category, instrument type, single instrument or
 * external code type), load the matching external-code rows from the server, and edit each
 * instrument's code history. Everything works on one MoSet built from cached typologies and a
 * delegate on the cached instruments, and on one MoSelectionHandler that links the filter combos,
 * the codes table (SecurityCodesTablePanel) and the history table. Pressing View runs
 * FilterAction, which picks the first filter that has a selection and calls FilterProcessor.
 * FilterProcessor replaces the set's external-code rows and resets the codes table. Selecting a
 * codes row refreshes the history table, whose add and delete actions change the set until commit
 * saves it.
 */
package com.brabetor.client.datamgt.instrument.securitycodes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.params.InstrumentPresentation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoComparators;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.operations.instrument.OneInstrExternalCodeUpdaterOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.SecurityCodesOperationContext;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeLgType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Panel that owns the shared MoSet. The filter combos, both tables and the add and delete actions
 * all read from and write to that set, so isModified and commit cover every edit made anywhere on
 * the panel.
 */
public class SecurityCodesPanel extends AbstractJMoPanel {

    /**
     * Source of the locale, the description handler, the cached data and the server operations
     * (runOperation, applyChanges) used by this panel and its helpers.
     */
    private final MoAccess moAccess;
    /**
     * When true, the tables get the read-only flag and the add and delete actions are built with
     * Access.NONE.
     */
    private final boolean rightReadOnly;
    /**
     * Not final because loadData assigns it from the constructor. It holds typology rows, the
     * instrument delegate and the InstrExternalCodeType rows that each filter run replaces.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared selection state: the filter combos, the codes table and the history table record
     * selections here. FilterAction, getInstrId and both actions read back the last selected
     * object of a given type.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Assigned by createViewBtn during createLayout. setInstrument calls it, so setInstrument
     * works only once the constructor has finished.
     */
    private FilterAction filterAction;

    /**
     * Built first in createLayout, because createTablesPanel, createHistoryTable, the action
     * factories and createViewBtn all read it.
     */
    private SecurityCodesTablePanel codesTablePanel;
    private JMoFilterableCombo instrComboBox;
    /**
     * Kept as a field so setInstrument can switch the filter to the instrument row in code instead
     * of through a click.
     */
    private JRadioButton instrumentRadioButton;
    /**
     * Built from moSet right after loadData. It supplies only the display text of the instrument
     * combo.
     */
    private final MoStringifier instrumentCodeStringifier;
    private JMoFilterableCombo externalCodeTypeComboBox;
    /**
     * Shown at the bottom of the panel. FilterProcessor puts the truncation warning here, or
     * clears it, after each query.
     */
    private AlertLabel alertLabel;

    /**
     * selectionHandler is created before loadData and createLayout, because the layout wires every
     * table, combo and action to it.
     */
    public SecurityCodesPanel(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.rightReadOnly = rightReadOnly;
        selectionHandler = new MoSelectionHandler();
        // The data must be loaded before the stringifier and the layout are built, because both
        // use moSet.
        loadData();
        instrumentCodeStringifier = InstrumentPresentation.createInstrumentMoStringifier(moSet);
        createLayout();
    }

    /**
     * Runs the same path as pressing View, including the save prompt when the set holds unsaved
     * changes. The key is looked up in moSet and the result is put into the instrument combo
     * before the filter runs.
     */
    public void setInstrument(Key instrKey) {
        ManagedObject selectedInstrMo = moSet.findMo(instrKey);
        instrumentRadioButton.setSelected(true);
        instrComboBox.setSelectedItem(selectedInstrMo);
        // A null event is enough here; FilterAction does not read its event argument. The
        // instrument radio button is selected first so the other filters are cleared before the
        // filter runs.
        filterAction.actionPerformed(null);
    }

    /**
     * The order of the three add calls matters. createInfoPanel sets alertLabel before
     * createFilterPanel reaches createViewBtn, which hands alertLabel to FilterProcessor. Built in
     * the other order, the processor would keep a null label.
     */
    protected void createLayout() {
        codesTablePanel = new SecurityCodesTablePanel(moSet, moAccess, selectionHandler, rightReadOnly);
        setLayout(new BorderLayout());

        add(createInfoPanel(), BorderLayout.SOUTH);
        add(createFilterPanel(), BorderLayout.NORTH);
        add(createTablesPanel(), BorderLayout.CENTER);
    }

    private AlertLabel createInfoPanel() {
        alertLabel = new AlertLabel();
        return alertLabel;
    }

    /**
     * Vertical split with the codes table on top and the history panel below. The divider starts
     * 200 pixels from the top.
     */
    private JComponent createTablesPanel() {
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(codesTablePanel)
                .setBottom(createHistoryTable())
                .getSplitPane();
        splitPane.setDividerLocation(200);
        return splitPane;
    }

    /**
     * Builds the lower table of InstrExternalCodeType rows over the shared moSet. The code-type
     * column sorts through HistoryTableMoComparableProvider, and only the external code value can
     * be edited in place.
     */
    private JComponent createHistoryTable() {
        JMoTable historyTable = JMoTableBuilder.init(InstrExternalCodeType.INSTANCE,
                                                     moSet,
                                                     selectionHandler,
                                                     descriptionHandler,
                                                     MoStatusProvider.NULL,
                                                     rightReadOnly)
                .sortOnNextColumn()
                .addColumn(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, new HistoryTableMoComparableProvider())
                .addColumn(InstrExternalCodeType.BEGIN_DATE)
                .addColumn(InstrExternalCodeType.END_DATE)
                .addEditableColumn(InstrExternalCodeType.EXTERNAL_CODE)
                .setFilter(instrExternalCodeTypeMo -> {
                    // History rows are shown only for the instrument selected in the codes table.
                    // With no selection the table is empty.
                    if (instrExternalCodeTypeMo == null) {
                        return false;
                    }
                    Integer instrId = getInstrId();
                    if (instrId == null) {
                        return false;
                    }
                    return (IntegerUtils.equals(instrId,
                                          instrExternalCodeTypeMo.get(InstrExternalCodeType.INSTR_ID)));
                })
                .setSelectionMultiple(true)
                .disableSort()
                .getTable();
        historyTable.setName("historyCodes");

        // The popup gets the default table entries, Excel support over moSet, and its own labelled
        // copies of the add and delete actions. The toolbar gets separate, icon-only copies.
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(historyTable);
        ExcelSupportBuilder.addExcelSupportToJMo(historyTable, popupMenu, moSet);
        popupMenu.addAction(createAddCodeAction(true));
        popupMenu.addAction(createDeleteCodeAction(true));
        historyTable.setPopupMenu(popupMenu);

        JPanel historyPanel = new JPanel(new BorderLayout());
        historyPanel.setName("historyPanel");
        historyPanel.add(createHistoryToolbar(), BorderLayout.NORTH);
        historyPanel.add(new JScrollPane(historyTable), BorderLayout.CENTER);

        // The history table is filtered by the selected instrument, so it must be refreshed and
        // retitled every time that selection changes.
        selectionHandler.addListener(codesTablePanel.getDynTempObjectType(),
                                     (MoSingleSelectionListener) dynamicMo -> {
            historyTable.refresh();
            if (dynamicMo == null) {
               setHistoryTableBorder(historyPanel, "");
            } else {
               setHistoryTableBorder(historyPanel, dynamicMo.get(codesTablePanel.getSecurityNameField()));
            }
        });
        // Sets the plain title at once, because the listener above runs only when the selection
        // changes.
        setHistoryTableBorder(historyPanel, "");
        return historyPanel;
    }

    /**
     * Returns the instrument id of the row last selected in the codes table, or null when nothing
     * is selected.
     */
    public Integer getInstrId() {
        ManagedObject dynamicMo = selectionHandler.getLastSelectedMo(codesTablePanel.getDynTempObjectType());
        if (dynamicMo == null) {
            return null;
        }
        return dynamicMo.get(codesTablePanel.getInstrIdField());
    }

    /**
     * Both buttons are built with forPopup false, so their actions have no NAME and the buttons
     * show only the icon and tooltip.
     */
    private JToolBar createHistoryToolbar() {
        JToolBar toolbar = new JToolBar();
        JMoButton addCodeButton = new JMoButton(createAddCodeAction(false));
        addCodeButton.setName("addCode");
        toolbar.add(addCodeButton);
        JMoButton deleteCodeButton = new JMoButton(createDeleteCodeAction(false));
        deleteCodeButton.setName("deleteCode");
        toolbar.add(deleteCodeButton);
        return toolbar;
    }

    /**
     * Each call returns a new DeleteCodeAction tied to the same selectionHandler and moSet. The
     * toolbar and popup copies therefore share state through the selection, not through the action
     * object.
     */
    private DeleteCodeAction createDeleteCodeAction(boolean forPopup) {
        DeleteCodeAction deleteCodeAction = new DeleteCodeAction(selectionHandler, moSet, rightReadOnly);
        if (forPopup) {
            deleteCodeAction.putValue(Action.NAME, ATRResource.getString("securityCodes.removeSecurityCode"));
        }
        return deleteCodeAction;
    }

    /**
     * The action receives the codes table's dynamic type and instrument-id field, so it reads the
     * instrument from the selected codes row. This panel is passed as the dialog's parent.
     */
    private AddCodeAction createAddCodeAction(boolean forPopup) {
        // A new action is built for the toolbar and for the popup. Only the popup copy gets a text
        // label.
        AddCodeAction addCodeAction = new AddCodeAction(codesTablePanel.getDynTempObjectType(),
                                                        codesTablePanel.getInstrIdField(),
                                                        selectionHandler,
                                                        moSet,
                                                        moAccess.getDescriptionHandler(),
                                                        this,
                                                        rightReadOnly);
        if (forPopup) {
            addCodeAction.putValue(Action.NAME, ATRResource.getString("securityCodes.addSecurityCode"));
        }
        return addCodeAction;
    }

    /**
     * Example: for instrumentName ABC the border reads the resource title followed by : 'ABC'.
     */
    private void setHistoryTableBorder(JPanel historyTablePanel, String instrumentName) {
        String historyTableTitle = ATRResource.getString("securityCodes.instrumentAdditionalCodes");
        // An empty or null name leaves the plain title, used when no instrument is selected.
        if (!StringUtils.isEmptyString(instrumentName)) {
            historyTableTitle = historyTableTitle + " : '" + instrumentName + "'";
        }
        historyTablePanel.setBorder(BorderFactory.createTitledBorder(historyTableTitle));
    }

    /**
     * The factory gets the shared selectionHandler. FilterAction later reads the chosen category,
     * type, instrument or code type from that handler, not from the combos themselves.
     */
    private JPanel createFilterPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JMoFilterableCombo instrCategoryComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(TypeStringifiers.getNamingField(TInstrCategoryTypeType.INSTANCE))
                        .withName("category"));
        JMoFilterableCombo instrTypeComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(TypeStringifiers.getNamingField(TInstrumentTypeType.INSTANCE))
                        .withName("type"));
        // The instrument combo is the only one given the instrument stringifier, MoFilter.ALL and
        // a render option that skips sorting and caps the rendered size.
        instrComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(TypeStringifiers.getNamingField(InstrumentType.INSTANCE))
                        .withStringifier(instrumentCodeStringifier)
                        .withMoFilter(MoFilter.ALL)
                        .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                        .withName("instrument"));
        externalCodeTypeComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(TypeStringifiers.getNamingField(TExternalCodeTypeType.INSTANCE)));

        // Each callback empties its own combo when its radio button is turned off, so switching
        // rows drops the earlier filter value. The order of the addRadioButton calls fixes the
        // index used by getRadioButton below.
        GUIGridRadioButtonPanelBuilder radioPanelBuilder =
                GUIGridRadioButtonPanelBuilder.init(editorFactory)
                        .addRadioButton(descriptionHandler.getName(TInstrCategoryTypeType.INSTANCE),
                                instrCategoryComboBox,
                                isSelected -> {
                                    if (!isSelected) {
                                        instrCategoryComboBox.setSelectedItem(null);
                                    }
                                })
                        .newRow()
                        .addRadioButton(descriptionHandler.getName(TInstrumentTypeType.INSTANCE),
                                instrTypeComboBox,
                                isSelected -> {
                                    if (!isSelected) {
                                        instrTypeComboBox.setSelectedItem(null);
                                    }
                                })
                        .newRow()
                        .addRadioButton(descriptionHandler.getName(InstrumentType.INSTANCE),
                                instrComboBox,
                                isSelected -> {
                                    if (!isSelected) {
                                        instrComboBox.setSelectedItem(null);
                                    }
                                })
                        .newRow()
                        .addRadioButton(descriptionHandler.getName(TExternalCodeTypeType.INSTANCE),
                                externalCodeTypeComboBox,
                                isSelected -> {
                                    if (!isSelected) {
                                        externalCodeTypeComboBox.setSelectedItem(null);
                                    }
                                });
        // third radio button (index 2) is the instrument one
        instrumentRadioButton = radioPanelBuilder.getRadioButton(2);
        JPanel comboPanel = radioPanelBuilder.getPanel();

        // All four combos go through updateWidth with the same width, so the radio rows line up.
        setSameSize(instrComboBox, instrCategoryComboBox, instrTypeComboBox, externalCodeTypeComboBox);

        // The View button sits in a right-anchored panel. The outer grid puts it on a second row,
        // after a blank cell, below the radio panel.
        JPanel btnPanel = GUIGridPanelBuilder.initAnchorRight()
                .add(createViewBtn(editorFactory))
                .getFilledPanel();
        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(comboPanel).insertBlank().newRow().insertBlank().add(btnPanel)
                .getFilledPanel();
        // This border title is a literal string and does not come from ATRResource.
        filterPanel.setBorder(BorderFactory.createTitledBorder("Filter"));
        return filterPanel;
    }

    /**
     * Every combo is forced to a width of 300 pixels and keeps its own preferred height, so the
     * filter rows line up.
     */
    private void setSameSize(JMoFilterableCombo ... comboBox) {
        for (JMoFilterableCombo jMoFilteredCombo : comboBox) {
            updateWidth(jMoFilteredCombo, 300.0);
        }
    }

    private void updateWidth(JMoFilterableCombo comboBox, double maxWidth) {
        // Both values go through Double.intValue, which truncates. A preferred height of 24.0
        // gives 24, and 300.0 gives 300. Setting the preferred, current and minimum size together
        // stops layout managers that honour the minimum size from shrinking the combo below this
        // width.
        Dimension dimension = new Dimension(new Double(maxWidth).intValue(),
                new Double(comboBox.getPreferredSize().getHeight()).intValue());
        comboBox.setPreferredSize(dimension);
        comboBox.setSize(dimension);
        comboBox.setMinimumSize(dimension);
    }

    /**
     * Has the side effect of setting filterAction, which setInstrument depends on. The
     * FilterProcessor built here shares the panel's moSet, moAccess and alertLabel.
     */
    private JButton createViewBtn(JMoEditorFactory editorFactory) {
        filterAction = new FilterAction(selectionHandler,
                                        new FilterProcessor(codesTablePanel, alertLabel, moSet, moAccess),
                                        this);
        JButton viewBtn = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(filterAction));
        viewBtn.setName("view");
        return viewBtn;
    }

    /**
     * Builds the set with the user's locale. Instrument types, external code types, categories and
     * their language tables come from the cache. No external-code rows are loaded here; they
     * arrive only when a filter runs.
     */
    @Override
    protected void loadData() {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TInstrumentTypeType.INSTANCE,
                                              TInstrumentTypeLgType.INSTANCE,
                                              TExternalCodeTypeType.INSTANCE,
                                              TExternalCodeTypeLgType.INSTANCE,
                                              TInstrCategoryTypeType.INSTANCE,
                                              TInstrCategoryTypeLgType.INSTANCE));
        // Instruments come from a delegate on the cached set instead of being copied. The typology
        // tables are added from the cache.
        moSetBuilder.useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE));
        moSet = moSetBuilder.getMoSet();
    }

    /**
     * True while the set holds any unsaved change, including rows added or deleted by the two
     * actions. FilterAction checks this before a reload.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * The busy cursor stays on for the whole save, and the finally block turns it off even if
     * applyChanges throws. The returned flag lets FilterAction stop the filter when saving fails.
     */
    @Override
    public boolean commit() {
        GUIUtils.busyOn(this);
        try {
            // After a successful save, the instrument selected in the codes table is refreshed by
            // a server operation. With no selection, onSave does nothing more.
            return moAccess.applyChanges(moSet,
                                         new AuditCommentFunctor() {
                                             public void onCancelWithoutSaving() {
                                             }

                                             @Override
                                             public void onSave() {
                                                 Integer instrumentId = getInstrId();
                                                 if (instrumentId != null) {
                                                     OneInstrExternalCodeUpdaterOperationContext
                                                             operationContext = OneInstrExternalCodeUpdaterOperationContext
                                                             .init(instrumentId,
                                                                   new MoOperationErrorCallbackDialog(codesTablePanel));
                                                     moAccess.runOperation(operationContext);
                                                 }
                                             }
                                         });
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    MoSet getMoSet() {
        return moSet;
    }

    /**
     * Action behind the View button and setInstrument. It saves or discards pending edits, picks
     * the one filter that applies and passes it to FilterProcessor.
     */
    private static class FilterAction extends AbstractAction {

        private final MoSelectionHandler selectionHandler;
        private final FilterProcessor processor;
        private final AbstractJMoPanel parentPanel;

        /**
         * The name, both descriptions and the icon are set here, so every button built from this
         * action looks the same.
         */
        private FilterAction(MoSelectionHandler selectionHandler, FilterProcessor processor, AbstractJMoPanel parentPanel) {
            this.selectionHandler = selectionHandler;
            this.processor = processor;
            this.parentPanel = parentPanel;
            putValue(NAME, ATRResource.getString("button.View"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.View"));
            putValue(LONG_DESCRIPTION,  ATRResource.getString("button.View"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("preview.icon"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The reload below resets the external-code rows in the shared set, so pending edits
            // must be saved first or they are lost. Answering No discards them, and the filter
            // still runs.
            if (parentPanel.isModified()) {
                int ret = JOptionPane.showConfirmDialog(parentPanel, ATRResource.getString("answer.message.doYouWantToSaveModif"),
                        ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (ret == JOptionPane.YES_OPTION) {
                    if (!parentPanel.commit()) {
                        return;
                    }
                }
            }
            // Filters are tried in a fixed order (category, instrument type, instrument, external
            // code type), and the first type with a last selected object wins. Example: if a
            // category and an instrument are both still recorded, only the category query runs.
            ManagedObject instrCategoryMo = selectionHandler.getLastSelectedMo(TInstrCategoryTypeType.INSTANCE);
            if (instrCategoryMo != null) {
                processor.processCategory(instrCategoryMo);
                return;
            }

            ManagedObject instrTypeMo = selectionHandler.getLastSelectedMo(TInstrumentTypeType.INSTANCE);
            if (instrTypeMo != null) {
                processor.processInstrumentType(instrTypeMo);
                return;
            }

            ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
            if (instrMo != null) {
                processor.processInstrument(instrMo);
                return;
            }

            ManagedObject externalTypeCodeMo = selectionHandler.getLastSelectedMo(TExternalCodeTypeType.INSTANCE);
            if (externalTypeCodeMo != null) {
                processor.processExternalCode(externalTypeCodeMo);
                return;
            }

            // Reached only when none of the four types has a selection. Nothing is loaded and both
            // tables keep their content.
            JOptionPane.showMessageDialog(parentPanel,
                                          ATRResource.getString("message.empty.criteria"),
                                          ATRResource.getString("answer.message.title"),
                                          JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Turns one filter choice into a server query on external codes and a new list for the codes
     * table. Each method first replaces the set's external-code rows through loadExternCodeMos,
     * then picks the instruments to show from the instruments in moSet.
     */
    private static class FilterProcessor {

        private final SecurityCodesTablePanel codesTablePanel;
        private final AlertLabel alertLabel;
        private final MoSet moSet;
        private final MoAccess moAccess;

        /**
         * Maximum number of rows asked of the server per query. It is also put into the truncation
         * warning text.
         */
        private static final int LIMIT = 5000;

        FilterProcessor(SecurityCodesTablePanel codesTablePanel, AlertLabel alertLabel, MoSet moSet, MoAccess moAccess) {
            this.codesTablePanel = codesTablePanel;
            this.alertLabel = alertLabel;
            this.moSet = moSet;
            this.moAccess = moAccess;
        }

        /**
         * The constraint joins each code to its instrument, the instrument to its type, and the
         * type to the category. Example: category id 7 loads the codes of every instrument whose
         * type has INSTR_CATEGORY_TYPE_ID 7.
         */
        public void processCategory(ManagedObject instrCategoryMo) {
            Integer instrCategoryTypeId = instrCategoryMo.get(TInstrCategoryTypeType.ID);
            boolean hasMore = loadExternCodeMos(Constraints.and(
                    Constraints.equal(InstrExternalCodeType.INSTR_ID, InstrumentType.ID),
                    Constraints.equal(InstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.ID),
                    Constraints.equal(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID, instrCategoryTypeId)));
            // When the server cut the result at LIMIT, only instruments that appear in the loaded
            // codes are listed, so the table matches the truncated data. Otherwise every cached
            // instrument of the category is listed, including those with no code.
            if (hasMore) {
                Set<Integer> instrIds = MoUtils.getUniqueValues(moSet.getAll(InstrExternalCodeType.INSTANCE),
                        InstrExternalCodeType.INSTR_ID);
                MoList instrsAcceptedMos =
                        moSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.ID, instrIds));
                codesTablePanel.resetCodesTable(instrsAcceptedMos);
                return;
            }
            // The category is resolved to its instrument type ids from the cache. Instruments are
            // then matched by type id, because an instrument carries a type and not a category.
            Set<Integer> instrTypeIds = MoUtils.getUniqueValues(moSet.getAll(TInstrumentTypeType.INSTANCE,
                                                                new MoFieldFilter(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID, instrCategoryTypeId)),
                                                        TInstrumentTypeType.ID);

            List<ManagedObject> instrsAcceptedMos =
                    moSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.INSTR_TYPE_ID, instrTypeIds));
            codesTablePanel.resetCodesTable(instrsAcceptedMos);
        }

        /**
         * The constraint joins each code to its instrument and keeps instruments of the given
         * type. Unlike processCategory, no typology table is needed.
         */
        public void processInstrumentType(ManagedObject instrTypeMo) {
            Integer instrTypeId = instrTypeMo.get(TInstrumentTypeType.ID);
            boolean hasMore = loadExternCodeMos(
                    Constraints.and(Constraints.equal(InstrExternalCodeType.INSTR_ID, InstrumentType.ID),
                    Constraints.equal(InstrumentType.INSTR_TYPE_ID, instrTypeId)));
            if (hasMore) {
                Set<Integer> instrIds = MoUtils.getUniqueValues(moSet.getAll(InstrExternalCodeType.INSTANCE),
                        InstrExternalCodeType.INSTR_ID);
                MoList instrsAcceptedMos =
                        moSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.ID, instrIds));
                codesTablePanel.resetCodesTable(instrsAcceptedMos);
                return;
            }

            // This is the same rule as for categories: a full result lists every cached instrument
            // of the type, while a truncated one lists only instruments that have loaded codes.
            MoList instrsAcceptedMos =
                    moSet.find(InstrumentType.INSTANCE, InstrumentType.INSTR_TYPE_ID, instrTypeId);
            codesTablePanel.resetCodesTable(instrsAcceptedMos);
        }

        /**
         * Replaces every external-code row in the set with the query result, capped at LIMIT
         * (5000) rows. It returns true and shows a warning when more rows exist than were
         * returned, and clears the warning otherwise.
         */
        private boolean loadExternCodeMos(Constraint constraint) {
            // The result rows and the hasMore flag are read from the context after runOperation
            // returns. Server errors are reported through a dialog tied to the codes table.
            SecurityCodesOperationContext context =
                    new SecurityCodesOperationContext(constraint,
                                                      LIMIT,
                                                      new MoOperationErrorCallbackDialog(codesTablePanel));
            moAccess.runOperation(context);
            List<ManagedObject> codeMos = context.getResultMos();
            // Only InstrExternalCodeType rows are replaced. Typology rows and the instrument
            // delegate stay as they were.
            moSet.reset(new ObjectType[]{InstrExternalCodeType.INSTANCE}, codeMos);

            if (context.hasMore()) {
                alertLabel.warning(ATRResource.getMessage("msg.too.many.results", LIMIT));
            } else {
                alertLabel.clear();
            }
            return context.hasMore();
        }

        /**
         * The truncation flag is ignored here, but the label still shows the warning if the single
         * instrument has more than LIMIT codes.
         */
        public void processInstrument(ManagedObject instrMo) {
            // A single instrument is always shown, even when it has no code, so a first code can
            // be added to it.
            loadExternCodeMos(Constraints.equal(InstrExternalCodeType.INSTR_ID, instrMo.get(InstrumentType.ID)));

            codesTablePanel.resetCodesTable(Collections.singletonList(instrMo));
        }

        /**
         * The first operand in each pair carries the alias T1. The query links a T1 code row to
         * each returned row through INSTR_ID and puts the code-type test on T1. The returned rows
         * are tied to instruments that hold a code of that type, and are not themselves limited to
         * that type.
         */
        public void processExternalCode(ManagedObject externalTypeCodeMo) {
            loadExternCodeMos(
                Constraints.and(
                    new EqualConstraint(
                            new FieldOperand(InstrExternalCodeType.INSTR_ID, "T1"),
                            new FieldOperand(InstrExternalCodeType.INSTR_ID)),
                    new EqualConstraint(
                            new FieldOperand(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, "T1"),
                            new ValueOperand(
                                    externalTypeCodeMo.get(TExternalCodeTypeType.ID),
                                    InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID))));
            // Only instruments that hold at least one code of the chosen type are listed. If there
            // are none, the table is emptied.
            Set<Integer> instrIds = MoUtils.getUniqueValues(moSet.getAll(InstrExternalCodeType.INSTANCE),
                                                            InstrExternalCodeType.INSTR_ID);
            MoList instrsAcceptedMos =
                    moSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.ID, instrIds));
            codesTablePanel.resetCodesTable(instrsAcceptedMos);
        }
    }

    /**
     * Opens AddSecurityCodeDialog for the instrument of the last selected codes row. Passing the
     * codes table's dynamic type to MoAction binds the action to that table's selection.
     */
    private static class AddCodeAction extends MoAction {

        private final ObjectType dynTempObjectType;
        /**
         * Field of the codes table's dynamic row that holds the instrument id given to the dialog.
         */
        private final IntegerField dynamicInstrIdField;
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        /**
         * This panel, used as the parent of the dialog.
         */
        private final JPanel parent;

        private AddCodeAction(ObjectType dynTempObjectType,
                              IntegerField dynamicInstrIdField,
                              MoSelectionHandler selectionHandler,
                              MoSet moSet,
                              MoDescriptionHandler descriptionHandler,
                              JPanel parent,
                              boolean isRightReadOnly) {
            // A read-only right gives no access, which keeps the action disabled.
            super(dynTempObjectType, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
            this.dynTempObjectType = dynTempObjectType;
            this.dynamicInstrIdField = dynamicInstrIdField;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.parent = parent;
            putValue(SMALL_ICON, IconsResource.getImageIcon("filter.plus"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("securityCodes.addSecurityCode"));
            putValue(LONG_DESCRIPTION,  ATRResource.getString("securityCodes.addSecurityCode"));
            // Starts disabled. Whether it is enabled later is decided by MoAction from the access
            // level and the selection.
            setEnabled(false);
        }

        /**
         * Returns true, so it adds no condition of its own to MoAction's enabling rules.
         */
        protected boolean specificallyEnabled() {
            return true;
        }

        @Override
        public void actionPerformed() {
            // The history selection is read by InstrExternalCodeType. A selected history row
            // supplies the default code type; with none, null is passed and the dialog gets no
            // preset.
            ManagedObject dynamicMo = selectionHandler.getLastSelectedMo(dynTempObjectType);
            ManagedObject instrExternalCodeMo = selectionHandler.getLastSelectedMo(InstrExternalCodeType.INSTANCE);
            Integer externalCodeTypeId = null;
            if (instrExternalCodeMo != null) {
                externalCodeTypeId = instrExternalCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
            }

            // dynamicMo is dereferenced without a null check, so this relies on the action being
            // enabled only while a codes row is selected. The code type of the selected history
            // row, if any, is preselected in the dialog.
            AddSecurityCodeDialog
                    .init(dynamicMo.get(dynamicInstrIdField),
                            descriptionHandler, moSet, externalCodeTypeId, parent)
                    .display();
        }
    }

    /**
     * Deletes the selected history rows from moSet and closes the gap each deletion leaves in its
     * code's history. All changes stay pending until commit.
     */
    private static class DeleteCodeAction extends MoAction {

        private final MoSet moSet;

        private DeleteCodeAction(MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly) {
            // Acts on all selected history rows, since the history table allows multiple
            // selection.
            super(InstrExternalCodeType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
            this.moSet = moSet;
            putValue(SMALL_ICON, IconsResource.getImageIcon("filter.less"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("securityCodes.removeSecurityCode"));
            putValue(LONG_DESCRIPTION,  ATRResource.getString("securityCodes.removeSecurityCode"));
            setEnabled(false);
        }

        /**
         * Returns true, so enabling depends only on MoAction's access and selection checks.
         */
        protected boolean specificallyEnabled() {
            return true;
        }

        @Override
        public void actionPerformed() {
            // Each row is deleted and its predecessor updated in turn, so deleting several rows of
            // one code type chains the end dates along the history.
            ManagedObject[] instrExternalCodeMos = selectionHandler.getLastSelectedMos(objectType);
            for (ManagedObject instrExternalCodeMo : instrExternalCodeMos) {
                Date endDate = instrExternalCodeMo.get(InstrExternalCodeType.END_DATE);
                Integer externalCodeTypeId = instrExternalCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
                Integer instrumentId = instrExternalCodeMo.get(InstrExternalCodeType.INSTR_ID);
                moSet.delete(instrExternalCodeMo.getKey());
                // The deleted row's end date is passed on to the newest remaining row of the same
                // code type and instrument that began before it, so the history keeps no gap where
                // the deleted period was. The values are read before the delete because the row is
                // gone from the set afterwards.
                updateEndDateOfPrevious(externalCodeTypeId, endDate, instrumentId);
            }
        }

        /**
         * Example: P1 begins on day 1 and ends on day 10, and P2 begins on day 10 and ends on day
         * 20. Deleting P2 passes day 20 on, and P1, which began before day 20, now ends on day 20.
         * The search is limited to rows of the same code type and instrument.
         */
        private void updateEndDateOfPrevious(Integer externalCodeTypeId, Date date, Integer instrumentId) {
            List<ManagedObject> instrExternalCodeMos = moSet.getAll(InstrExternalCodeType.INSTANCE,
                    new AndFilter(new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID,
                                                    externalCodeTypeId),
                                new MoFieldFilter(InstrExternalCodeType.INSTR_ID,
                                                  instrumentId)));
            // Sorted by begin date with the comparator's second argument false, so the loop meets
            // the most recent earlier period first and updates only that one row. If no remaining
            // row began before the date, nothing is changed.
            instrExternalCodeMos
                    .sort(new MoFieldComparator(InstrExternalCodeType.BEGIN_DATE, false));
            for (ManagedObject instrExternalCodeMo : instrExternalCodeMos) {
                // A row that begins on or after the removed row's end date is not a predecessor
                // and is skipped. A null end date is passed on as is, so the predecessor becomes
                // open-ended when the deleted row was.
                if (DateUtils.isBefore(instrExternalCodeMo.get(InstrExternalCodeType.BEGIN_DATE), date)) {
                    moSet.update(instrExternalCodeMo.getKey(),
                            InstrExternalCodeType.END_DATE,
                            date);
                    return;
                }
            }
        }
    }

    /**
     * Sorts history rows by displayed code type name, then by begin date, so each type's periods
     * appear together in order.
     */
    private static class HistoryTableMoComparableProvider implements MoComparableProvider {

        /**
         * Called per history row to build its sort key for the code-type column. The set and
         * handler come from the table.
         */
        @Override
        public Comparable get(ManagedObject instrExternalCodeMo,
                              ReadOnlyMoSet moSet,
                              MoDescriptionHandler handler) {
            // The stringifier turns the code type id into its displayed label, so sorting follows
            // the text the user sees, not the numeric id.
            MoStringifier externalCodeTypeStringifier =
                    handler.getStringifier(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
            // MoComparators applies the comparators in the order given. The begin-date comparator
            // only decides between rows whose code-type labels compare equal.
            return new MoComparable(instrExternalCodeMo,
                    new MoComparators(new AbstractComparator[]{
                            new MoStringifierComparator(externalCodeTypeStringifier, moSet),
                            new MoFieldComparator(InstrExternalCodeType.BEGIN_DATE)}));
        }
    }

}
