/*
 * Shows and edits firm asset-under-management results for one firm over a month range. The
 * constructor loads firms and cached reference data into a shared MoSet, builds a selection area
 * (firm combo, begin and end months, View button) and a results table, then wires the listeners.
 * Pressing View runs view, which replaces the result, audit and composite-currency association
 * objects in the MoSet. The table, currency filter combo, warning labels and border title all read
 * that shared set and the MoSelectionHandler. Edits stay in the MoSet until commit applies them,
 * and firm locking dates make locked rows read-only.
 */
package com.brabetor.client.composites.gips.results.aum;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.composites.gips.utils.IsLoadedIconConverter;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsPurgeAUMFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * Panel that owns the MoSet, the selection handler and the widgets for the AUM screen; the
 * creation panel and the purge frame are reached from here through the package-private methods.
 */
public class GipsAumPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Currency ids of the loaded firm's composite-currency associations, rebuilt by
     * detectFirmCurrencyIds; the currency filter combo and the creation panel both read this same
     * list object, so it is cleared and refilled, never replaced.
     */
    private final List<Integer> firmCurrencyIds = new ArrayList<Integer>();
    /**
     * Shows a warning when the selected result falls at or before its firm's locking date.
     */
    private final AlertLabel lockingDateLabel;
    /**
     * Shows the warning set by the table filter when rows are hidden because of the minimum
     * approval date.
     */
    private final AlertLabel approvalDateLabel;
    private final DataLockingManager dataLockingManager;
    /**
     * Assigned by loadData and later partly reset by view; every editor, combo and table on the
     * panel is built on it.
     */
    private MoSet moSet;
    private JMoEditorFactory editorFactory;
    private GUIMonthComboBox beginDateComboBox;
    private GUIMonthComboBox endDateComboBox;
    private TitledBorder titledBorder;
    private Color defaultTitleColor;
    private JMoComboBox currencyComboBox;
    private JMoTable aumTable;
    private JMoFilterableCombo firmComboBox;
    /**
     * Earliest composite approval date for the viewed firm; null means the table filter hides no
     * rows by date. It is only assigned for users without full access to all GIPS results.
     */
    private Date minApprovalDate;

    /**
     * Package-private constructor whose order matters: loadData must fill moSet before
     * createLayout, because the editor factory, firm combo and table builder are all given the
     * set. addListeners runs last because the firm listener calls currencyComboBox, which only
     * createLayout assigns.
     */
    GipsAumPanel(MoAccess moAccess, boolean isRightReadOnly) {
        lockingDateLabel = new AlertLabel();
        approvalDateLabel = new AlertLabel();
        this.moAccess = moAccess;
        this.moAccess.loadCurrenciesWithValuationPoint();
        this.isRightReadOnly = isRightReadOnly;
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(false, moAccess);
        createLayout();
        addListeners();
    }

    protected void loadData() {
        // Loads every firm except the ALL_FIRMS entry, plus the cached valuation points,
        // currencies, currency labels and users. No result rows are loaded here; view loads those.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS)).selectAll())).addAll(moAccess.getFromCache(TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TechUserType.INSTANCE)).getMoSet();
    }

    public boolean isModified() {
        // True when the MoSet holds unsaved changes, for example edited AUM values or rows added
        // through the New dialog.
        return moSet.containsChanges(new ObjectType[0]);
    }

    public boolean commit() {
        // Writes the pending MoSet changes with the default audit comment and returns what
        // applyChanges reports.
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // The selection panel sits on the first grid row and the table panel on the next; the true
        // flag is passed only for the table panel.
        add(GUIGridPanelBuilder.init().add(createSelectionPanel()).newRow().add(createTablePanel(), true).getPanel(), "Center");
    }

    private void addListeners() {
        // When the firm selection is cleared, the loaded results, audits and associations are
        // emptied, the currency filter is emptied and reset, and the approval warning is removed,
        // so no data from the previous firm stays on screen.
        selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
            if (firmMo == null) {
                selectionHandler.clearSelection(GipsCompositeCurrencyAssocType.INSTANCE);
                selectionHandler.clearSelection(TCurrencyType.INSTANCE);
                moSet.reset(new ObjectType[]{GipsFirmResultType.INSTANCE, AuditType.INSTANCE, GipsCompositeCurrencyAssocType.INSTANCE}, Collections.<ManagedObject>emptyList());
                detectFirmCurrencyIds();
                currencyComboBox.refresh();
                currencyComboBox.clearSelection();
                approvalDateLabel.clear();
                repaint();
            }

            // Runs for every firm selection change: the currency filter is usable only while a
            // firm is selected and at least one composite-currency association is loaded.
            currencyComboBox.setEnabled(moSet.hasObjects(GipsCompositeCurrencyAssocType.INSTANCE) && firmMo != null);
        });
        // Keeps the locking label in step with the selected result row: it is cleared when nothing
        // is selected and shows a warning with the entity name and locking date when the row's end
        // date is locked for its firm.
        selectionHandler.addListener(GipsFirmResultType.INSTANCE, (MoSingleSelectionListener) gipsFirmResultMo -> {
            if (gipsFirmResultMo == null) {
                lockingDateLabel.clear();
            } else {
                EntityLockingDate entityLockingDate = dataLockingManager.getFirmEntityLockingDate(gipsFirmResultMo.get(GipsFirmResultType.FIRM_ID));
                if (entityLockingDate.isLocked(gipsFirmResultMo.get(GipsFirmResultType.END_DATE))) {
                    lockingDateLabel.warning(ATRResource.getMessage("aum.before.equal.firm.locking.date", entityLockingDate.getEntityName(), DateUtils.formatLocalised(entityLockingDate.getDate())), IconsResource.getImageIcon("closed"));
                } else {
                    lockingDateLabel.clear();
                }
            }

        });
        // Editing the end AUM stamps the current user and time on the result
        moSet.addUpdateChangeListener(GipsFirmResultType.INSTANCE, (gipsPortfolioReturnsMo, field, newValue) -> {
            // Only END_AUM triggers the stamp; edits to advisory assets or uncalled capital do
            // not. The two updates below touch other fields, so they do not re-enter this branch.
            if (GipsFirmResultType.END_AUM.equals(field)) {
                moSet.update(gipsPortfolioReturnsMo.getKey(), GipsFirmResultType.USER_ID, moAccess.getUserId());
                moSet.update(gipsPortfolioReturnsMo.getKey(), GipsFirmResultType.RUNNING_DATE, new Date());
            }

        });
    }

    private JPanel createSelectionPanel() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // Keeps the ALL_FIRMS entry out of the firm combo, in line with the constraint used in
        // loadData.
        NotInMoFilter stringifier = new NotInMoFilter(GipsFirmType.ID, new Object[]{GipsFirmType.ALL_FIRMS});
        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory).withMoFilter(stringifier).withName("firmComboBox").get(moAccess, moSet, selectionHandler);
        firmComboBox = gipsFirmPanel.getCombo();
        // Both month combos start empty; view fills in defaults when either is still null.
        beginDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
        beginDateComboBox.setName("beginDate");
        endDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
        endDateComboBox.setName("endDate");
        JPanel filterPanel = GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(GipsFirmType.INSTANCE))).add(GUIGridPanelBuilder.init().add(gipsFirmPanel).insertGlue().getFilledPanel(), 4, new Insets(5, -5, 5, 5)).newRow().add(ATRResource.getString("Label.BeginDate"), beginDateComboBox).add(new JLabel(ATRResource.getString("Label.EndDate")), new Insets(5, 25, 5, 5)).add(endDateComboBox).insertBlank().add(createViewButtonPanel()).getFilledPanel();
        // Builds the open-firm frame button and sizes it to 20 by 20 pixels.
        JComponentUtils.resizeComponent(createOpenFirmCharacButton(), new Dimension(20, 20));
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
        return filterPanel;
    }

    private JMoFrameButton createOpenFirmCharacButton() {
        JMoFrameButton frameButton = new JMoFrameButton(createOpenFirmCharacAction(), GipsFirmType.INSTANCE, selectionHandler);
        frameButton.setName("openFirmCharacAction" + this.getClass().getName());
        frameButton.setText("");
        return frameButton;
    }

    private MoOpenFrameAction createOpenFirmCharacAction() {
        MoOpenFrameAction openFirmCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(GipsFirmType.INSTANCE, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
        // The repository may return no action for the firm type, so a null is passed back as is; a
        // found action starts disabled.
        if (openFirmCharacAction != null) {
            openFirmCharacAction.setEnabled(false);
        }

        return openFirmCharacAction;
    }

    private JPanel createTablePanel() {
        // Column order: audit history button, end date, currency, then a load-status icon column
        // ahead of each editable amount column. Each status icon reads the IS_LOADED flag that
        // matches its amount.
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(GipsFirmResultType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly).addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new GipsFirmResultsAuditActionConverter(moAccess, selectionHandler, moSet, this)).sortOnNextColumn().addColumn(GipsFirmResultType.END_DATE).addColumn(GipsFirmResultType.CURRENCY_ID).addIconColumn(ATRResource.getString("gips.AUM.firmAUMStatus"), IsLoadedIconConverter.Builder.initWithField(GipsFirmResultType.IS_LOADED).get()).setCurrentColumnHeaderToolTip(descriptionHandler.getName(GipsFirmResultType.IS_LOADED));
        jMoTableBuilder.addEditableColumn(GipsFirmResultType.END_AUM, createEditorProvider(GipsFirmResultType.END_AUM)).addIconColumn(ATRResource.getString("gips.AUM.advisoryAssetOnlyStatus"), IsLoadedIconConverter.Builder.initWithField(GipsFirmResultType.IS_ADVISORY_ASSET_LOADED).get()).addEditableColumn(GipsFirmResultType.ADVISORY_ASSET_ONLY, createEditorProvider(GipsFirmResultType.ADVISORY_ASSET_ONLY)).addIconColumn(ATRResource.getString("gips.AUM.uncalledCommittedCapitalStatus"), IsLoadedIconConverter.Builder.initWithField(GipsFirmResultType.IS_UNCALLED_CAPITAL_LOADED).get()).addEditableColumn(GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL, createEditorProvider(GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL));
        // Row filter re-evaluated on every table refresh. A row is kept only if it matches the
        // selected currency, when one is chosen, and its end date passes the LesserThanFilter
        // against minApprovalDate. As a side effect, a row that fails the date test sets the
        // approval warning label.
        jMoTableBuilder.setFilter(new MoFilter() {
            public boolean accept(ManagedObject resultMo) {
                ManagedObject currencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
                boolean hasEndDateLesserThanMinApprovalDate = minApprovalDate == null || (new LesserThanFilter(GipsFirmResultType.END_DATE, minApprovalDate)).accept(resultMo);
                if (!hasEndDateLesserThanMinApprovalDate) {
                    approvalDateLabel.warning(ATRResource.getString("aum.restricted.min.composites.approval.date") + " " + DateUtils.formatLocalised(minApprovalDate), IconsResource.getImageIcon("warning.icon"));
                }

                return (currencyMo == null || (new MoFieldFilter(GipsFirmResultType.CURRENCY_ID, currencyMo.get(TCurrencyType.ID))).accept(resultMo)) && hasEndDateLesserThanMinApprovalDate;
            }
        }).addColumn(GipsFirmResultType.USER_ID).addColumn(GipsFirmResultType.RUNNING_DATE).addColumn(descriptionHandler.getName(GipsFirmResultType.TO_BE_RECALCULATED), new MoFieldStringifier(GipsFirmResultType.TO_BE_RECALCULATED)).getTable();
        aumTable = jMoTableBuilder.getTable();
        aumTable.setName("AUMTable");
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(this.createToolbar(), "North");
        tablePanel.add(new JScrollPane(aumTable), "Center");
        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(approvalDateLabel, "North");
        labelPanel.add(lockingDateLabel, "South");
        tablePanel.add(labelPanel, "South");
        titledBorder = BorderFactory.createTitledBorder(ATRResource.getString("results"));
        defaultTitleColor = titledBorder.getTitleColor();
        tablePanel.setBorder(titledBorder);
        // Column 0 is the audit button column added first by the builder, so it is narrowed to
        // icon width.
        TableUtils.resizeIconColumn(aumTable, 0);
        TableUtils.resizeColumn(aumTable, 7, 120);
        // Adds the default popup menu, Excel support and an open-firm action to the table.
        addDefaultPopupMenuAndExcelSupport(aumTable);
        tablePanel.setName("tablePanel");
        lockingDateLabel.setName("lockingDateLabel");
        approvalDateLabel.setName("approvalDateLabel");
        return tablePanel;
    }

    /**
     * Builds the editor for one amount column. All three editable amounts use this method, so they
     * share the same lock rule.
     */
    private CellEditorProvider createEditorProvider(DoubleField field) {
        DefaultCellEditorProvider editorProvider = new DefaultCellEditorProvider(field);
        // Results at or before the firm locking date cannot be edited
        editorProvider.setReadOnlyProvider(gipsFirmResultMo -> {
            EntityLockingDate entityLockingDate = dataLockingManager.getFirmEntityLockingDate(gipsFirmResultMo.get(GipsFirmResultType.FIRM_ID));
            return entityLockingDate.isLocked(gipsFirmResultMo.get(GipsFirmResultType.END_DATE));
        });
        return editorProvider;
    }

    private JToolBar createToolbar() {
        JToolBar toolBar = new JToolBar();
        toolBar.add(createNewButton());
        toolBar.addSeparator();
        toolBar.add(GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(TCurrencyType.INSTANCE))).add(createFilterCurrencyCombo()).getFilledPanel());
        return toolBar;
    }

    private JComboBox createFilterCurrencyCombo() {
        // The filter limits choices to the loaded firm's currencies. A choice selects the currency
        // in the handler, and clearing it drops the currency selection. The table is then
        // refreshed because its row filter reads that selection.
        currencyComboBox = editorFactory.getSelectionComboBox(TCurrencyType.ID, new GipsAumPanel.AcceptedCurrenciesMoFilter(), true, currencyMo -> {
            if (currencyMo == null) {
                selectionHandler.clearSelection(TCurrencyType.INSTANCE);
            } else {
                selectionHandler.forceSelect(currencyMo);
            }

            aumTable.refresh();
        });
        currencyComboBox.setName("filterCurrencyCbo");
        // Starts disabled; the firm listener and view enable it once associations are loaded.
        currencyComboBox.setEnabled(false);
        return currencyComboBox;
    }

    private JButton createNewButton() {
        // Opens a modal creation dialog for the selected firm, passing it the live firmCurrencyIds
        // list and this panel.
        CustomAbstractAction newAction = new CustomAbstractAction() {
            public void actionPerformed() {
                final GipsAumCreationPanel gipsAumCreationPanel = new GipsAumCreationPanel(moAccess, selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE), firmCurrencyIds, GipsAumPanel.this);
                ATRDialog dialog = new ATRDialog(JComponentUtils.getParentFrameForComponent(GipsAumPanel.this), ATRResource.getString("button.New") + " " + descriptionHandler.getName(GipsFirmResultType.INSTANCE), true) {
                    // The dialog's accept step returns the creation panel's validity check against
                    // moSet; the check also displays any error message.
                    protected boolean accept() {
                        return gipsAumCreationPanel.checkValidityAndDisplayErrorMessageIfNecessary(moSet);
                    }
                };
                dialog.getMainContainer().add(gipsAumCreationPanel, "Center");
                JComponentUtils.resizeComponent(gipsAumCreationPanel, new Dimension(300, 150));
                dialog.pack();
                dialog.setResizable(false);
                dialog.setLocationRelativeTo(GipsAumPanel.this);
                dialog.setVisible(true);
                // New rows are written into moSet only when the dialog was not cancelled; they
                // then stay pending until commit.
                if (!dialog.isCancelled()) {
                    gipsAumCreationPanel.updateMoSet(moSet);
                }

            }
        };
        JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, descriptionHandler, this.isRightReadOnly);
        // The read-only functor reports the right passed to the constructor.
        jMoEditorFactory.setReadOnlyFunctor(() -> isRightReadOnly);
        // The button is tied to the composite-currency association type through the selection
        // handler.
        JMoButton newButton = jMoEditorFactory.getJMoButton(IconsResource.getImageIcon("button-new"), new ObjectType[]{GipsCompositeCurrencyAssocType.INSTANCE}, this.selectionHandler, newAction);
        newButton.setName("newButton");
        newButton.setToolTipText(ATRResource.getString("button.New"));
        // The action starts disabled.
        newAction.setEnabled(false);
        return newButton;
    }

    private void detectFirmCurrencyIds() {
        firmCurrencyIds.clear();
        // Rebuilds the list from the associations now in moSet; after a reset to empty it ends up
        // empty, which leaves the currency filter with no currencies to offer.
        List<ManagedObject> assocMos = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE);
        firmCurrencyIds.addAll(MoUtils.getValues(assocMos, GipsCompositeCurrencyAssocType.CURRENCY_ID));
    }

    private void addDefaultPopupMenuAndExcelSupport(JMoTable table) {
        // Menu order: the default table items, the Excel entries, a separator, then the open-firm
        // action.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelSupportBuilder.addExcelSupportToJMo(table, menu, moSet);
        menu.addSeparator();
        // A second open-firm action instance is created for the menu, separate from the one on the
        // frame button; it starts disabled when the repository returns one.
        menu.add(createOpenFirmCharacAction());
        table.setPopupMenu(menu);
    }

    private JComponent createViewButtonPanel() {
        // The View button is bound to the firm type and hands the firm from the selection handler
        // to view.
        JMoButton viewButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(GipsFirmType.INSTANCE).withIcon(IconsResource.getImageIcon("preview.icon")).withLabel(ATRResource.getString("button.View")).withName("viewButton").withSelectionHandler(selectionHandler).withActionFunctor(firmMo -> view(firmMo)));
        return GUIGridPanelBuilder.initAnchorRight().add(viewButton).getPanel();
    }

    /**
     * Loads the results for a firm. The approval warning is cleared first, because the table
     * filter sets it again during the refresh if any rows are hidden.
     */
    private void view(ManagedObject firmMo) {
        approvalDateLabel.clear();
        if (endDateComboBox.getDate() == null) {
            // An empty end month defaults to the current date.
            endDateComboBox.setDate(new Date());
        }

        if (beginDateComboBox.getDate() == null) {
            // An empty begin month defaults to twelve months before the end month, which is set
            // first so this default can use it.
            beginDateComboBox.setDate(DateUtils.addMonths(endDateComboBox.getDate(), -12));
        }

        // The check reads as "begin after end is an error"; both dates are first defaulted (end
        // to today, begin to twelve months before end), so with no user input the comparison sees
        // begin twelve months earlier, for example end March 2024 and begin March 2023.
        if (DateUtils.compare(beginDateComboBox.getDate(), endDateComboBox.getDate()) < 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"), ATRResource.getString("answer.message.title"), 1);
        } else {
            Integer firmId = firmMo.get(GipsFirmType.ID);
            // For users without full access, the earliest approval date among the firm's live
            // composites is stored, and the table filter uses it to hide rows by end date.
            if (!moAccess.isFullAccess(TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS)) {
                List<ManagedObject> compositeMos = moAccess.runQueries(moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)), Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE), Constraints.equal(GipsCompositeType.FIRM_ID, firmId))).select(GipsCompositeType.APPROVAL_DATE));
                minApprovalDate = MoUtils.getMin(compositeMos, GipsCompositeType.APPROVAL_DATE);
            }

            // The result query uses inclusive bounds on both sides, so a result whose end date
            // equals either selected month date is loaded.
            List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(GipsCompositeCurrencyAssocType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeCurrencyAssocType.COMPOSITE_ID, GipsCompositeType.ID), Constraints.equal(GipsCompositeType.FIRM_ID, firmId))).selectAll(), moAccess.startQuery(GipsFirmResultType.INSTANCE, Constraints.and(Constraints.equal(GipsFirmResultType.FIRM_ID, firmId), Constraints.and(Constraints.lesserThan(GipsFirmResultType.END_DATE, endDateComboBox.getDate()), Constraints.greaterThan(GipsFirmResultType.END_DATE, beginDateComboBox.getDate())))).selectAll(), moAccess.startQuery(AuditType.INSTANCE, Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.FIRM_RESULT))).selectAll());
            // Only the result, audit and association types are replaced; the firms and reference
            // data from loadData stay in the set.
            this.moSet.reset(new ObjectType[]{GipsFirmResultType.INSTANCE, AuditType.INSTANCE, GipsCompositeCurrencyAssocType.INSTANCE}, mos);
            List<ManagedObject> settingMos = this.moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE);
            // When associations exist, the first one is selected in the handler so an association
            // selection is present after the load.
            if (!settingMos.isEmpty()) {
                selectionHandler.forceSelect(settingMos.get(0));
            }

            // Recomputes the currency ids before refreshing the combo, because the combo's filter
            // reads that list.
            detectFirmCurrencyIds();
            currencyComboBox.refresh();
            currencyComboBox.setEnabled(moSet.hasObjects(GipsCompositeCurrencyAssocType.INSTANCE));
            // Updates the border title to the viewed range and colours it red when no results were
            // loaded.
            updateResultTableBorder();
            repaint();
        }
    }

    private void updateResultTableBorder() {
        // Builds a suffix such as "  From  <begin>  To  <end>" from the localised dates in the
        // combos.
        String fromDateToDateString = "  " + ATRResource.getString("From") + "  " + DateUtils.formatLocalised(beginDateComboBox.getDate()) + "  " + ATRResource.getString("To") + "  " + DateUtils.formatLocalised(endDateComboBox.getDate());
        titledBorder.setTitleColor(!moSet.hasObjects(GipsFirmResultType.INSTANCE) ? Color.RED : defaultTitleColor);
        titledBorder.setTitle(ATRResource.getString("results") + fromDateToDateString);
    }

    /**
     * Opens the purge frame for the selected firm and the begin and end dates in the month combos.
     */
    void deleteAUMResults() {
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        ManagedObject frameMo = GipsPurgeAUMFrameType.frameMo(firmMo, beginDateComboBox.getDate(), endDateComboBox.getDate());
        FrameManager.open(frameMo);
    }

    /**
     * Selects the firm in the combo, sets both months and loads them. Because both dates are set
     * first, view only fills in a default when a null date is passed. A null firm id does nothing.
     */
    void showResults(Integer firmId, Date beginDate, Date endDate) {
        if (firmId != null) {
            ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
            firmComboBox.setSelectedItem(firmMo);
            beginDateComboBox.setDate(beginDate);
            endDateComboBox.setDate(endDate);
            view(firmMo);
        }
    }

    /**
     * Converter behind the history button column; the button depends on whether a result has audit
     * entries.
     */
    private static class GipsFirmResultsAuditActionConverter extends AuditActionConverter {
        GipsFirmResultsAuditActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, Component parent) {
            super(moAccess, selectionHandler, moSet, parent);
        }

        public boolean hasAudit(ManagedObject firmResultMo) {
            // view loads the audits for every firm result, not just this firm, so the match on the
            // entity id is what ties audit rows to this result.
            return !moSet.getAll(AuditType.INSTANCE, new MoFieldFilter(AuditType.ENTITY_ID, firmResultMo.get(GipsFirmResultType.ID))).isEmpty();
        }
    }

    /**
     * Filter for the currency combo that reads the live firmCurrencyIds list, so it follows every
     * reload without being rebuilt.
     */
    private class AcceptedCurrenciesMoFilter implements MoFilter {
        private AcceptedCurrenciesMoFilter() {
        }

        public boolean accept(ManagedObject mo) {
            // A null entry is always accepted; any other currency is kept only if the viewed firm
            // has an association with it.
            return mo == null || firmCurrencyIds.contains(mo.get(TCurrencyType.ID));
        }
    }
}
