/*
 * Swing panel for editing which fee versions apply to a GIPS composite, per fee category and begin
 * date. The constructor loads composites, share classes, fees, fee categories and both association
 * types into one MoSet. It then wires a composite combo, a fee category table and a filtered
 * association table to a shared MoSelectionHandler. Picking a composite builds its AssocType rows
 * through AssociationManager, and picking a category narrows the association table to that
 * composite and category. Toolbar actions change rows, MoSet listeners mirror each AssocType
 * creation or deletion onto FeeAssocType rows, and commit() checks pending changes before saving
 * them.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.composite.CompositePanel;
import com.brabetor.client.datamgt.fees.associations.AssocInfoProvider;
import com.brabetor.client.datamgt.fees.associations.AssocType;
import com.brabetor.client.datamgt.fees.associations.AssociationManager;
import com.brabetor.client.datamgt.fees.associations.FeeAssocInputDialogFunctor;
import com.brabetor.client.datamgt.fees.associations.FeeNameStringifier;
import com.brabetor.client.datamgt.fees.associations.OpenFeeCharacAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.InputDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.MessageTableDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.fee.FeesFirstDateOperationContext;
import com.brabetor.interfaces.datamgt.operations.fee.FeesNameOperationContext;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFeeCategoryLgType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Display the association between composite and fee details. The panel allows to select a composite and fee category. 
 * In this panel you can create, delete and edit associations betwen the composite and associated fee details.
 *
 */

public class CompositeFeeAssociationsPanel extends AbstractJMoPanel {

    /**
     * Shared database access. Filtering on PortfolioType is switched on in the constructor before
     * loadData issues its queries.
     */
    private final MoAccess moAccess;
    /**
     * Single in-memory store for every loaded object and every pending edit. isModified and commit
     * read its change state, and the tables, actions and listeners all read and write this same
     * instance. Only loadData assigns it.
     */
    private MoSet moSet;
    /**
     * When true, the tables are built read-only, and the add, edit, delete and view-fee actions
     * are never enabled.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Holds the last selected composite, fee category and association. Listeners registered on it
     * drive the refreshes and the enabling of actions, and the association filter reads it for
     * each row.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Built in loadData from moSet and the fee version names. It must exist before createLayout,
     * because the delete action and the end-date column take it.
     */
    private AssociationManager associationManager;
    private final AssocInfoProvider assocInfoProvider;
    /**
     * Checks the pending associations at commit and supplies the locking date that
     * LockingDateHandler uses.
     */
    private final CompositeFeeAssociationChecker compositeFeeAssociationChecker;
    /**
     * Holds the result of the last locking check. The association selection listener and the add
     * and edit actions share it, and each calls check before reading it.
     */
    private final LockingDateHandler lockingDateHandler;

    private JMoTable feeCategoriesTable;
    private JMoTable compositeFeeAssociationTable;
    private CompositePanel compositePanel;
    private AlertLabel feeAssocAlertLabel;
    /**
     * Created in createToolBar and enabled or disabled by the association selection listener in
     * initListeners, so createLayout must run before initListeners.
     */
    private EditAction editAction;
    private DeleteAssociationAction deleteAction;
    /**
     * Composite whose associations are currently shown. It is null until the first composite
     * selection is accepted, and every fee category stays gray while it is null.
     */
    private ManagedObject compositeMoSelected;
    /**
     * Fee version id to display name, loaded once in loadData and passed to the association
     * manager, the fee name column and the input dialogs.
     */
    private Map<Integer, String> feeVersionNameById;


    /**
     * Constructor
     * @param moAccess Provide the dataBase access
     * @param isRightReadOnly true if the user may not modify the associations
     */
    public CompositeFeeAssociationsPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        // Order matters: loadData fills moSet and associationManager, createLayout reads both and
        // creates the actions, and initListeners wires the listeners that enable those actions.
        loadData();
        createLayout();
        initListeners();
        // These three fields are assigned after initListeners. The listeners and actions read them
        // only when an event fires, so they must be set before the first selection event.
        this.assocInfoProvider = AssocInfoProvider.Factory.get(FeeEntityAssociation.COMPOSITE, this.moSet, moAccess, associationManager);
        this.compositeFeeAssociationChecker = new CompositeFeeAssociationChecker(moAccess, this.moSet);
        this.lockingDateHandler = new LockingDateHandler();
    }

    /**
     * Load composites and the related fee data from database
     */
    @Override
    protected void loadData() {
        // Create the associations structure for Composites with all entities
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
                moAccess.runQueries(
                        // load composites (linked with portfolio)
                        moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(
                                Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE), // discriminator for portfolio table with value composite
                                Constraints.equal(PortfolioType.IS_ALIVE, true)
                        )).select(GipsCompositeType.ID)
                           .select(GipsCompositeType.START_DATE)
                           .select(GipsCompositeType.END_DATE),
                           
                        // Portfolios, in order to load associated portfolio names
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getGipsCompositeConstraint(false))
                                .select(PortfolioType.PORTFOLIO_TYPE)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.NAME),
                        // GIPS Firms
                        moAccess.startQuery(GipsFirmType.INSTANCE)
                                .select(GipsFirmType.PARENT_ID)
                                .select(GipsFirmType.NAME)
                                .select(GipsFirmType.CODE)
                                .select(GipsFirmType.CLOSED_PERIOD_DATE),
                        // Composite return setting associations
                        moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll(),
                        // Composite return settings
                        moAccess.startQuery(CompositeReturnSettingType.INSTANCE).selectAll(),
                        moAccess.startQuery(FeeAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(FeeType.INSTANCE).selectAll(),
                        moAccess.startQuery(TFeeCategoryType.INSTANCE).selectAll(),
                        moAccess.startQuery(TFeeCategoryLgType.INSTANCE).selectAll(),
                        // composite share classes
                        moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
                                Constraints.equal(PortfolioShareClassType.IS_GIPS, true),
                                Constraints.strictlyGreaterThan(new ValueOperand(-1,
                                        PortfolioShareClassType.PORTF_SHARE_ID))))
                                .select(PortfolioShareClassType.PORTF_ID)
                                .select(PortfolioShareClassType.PORTF_SHARE_ID),
                        moAccess.startQuery(PortfolioType.INSTANCE, getPortfolioConstraint())
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.NAME)
                )).addAll(TFeeTypeType.INSTANCE.getInitialMos())
                .getMoSet();

        // Runs after the single batched load above. That load brings in alive composites joined to
        // their portfolio rows, GIPS share classes, firms, return settings, fees, fee categories,
        // fee associations, and the portfolios reached through a share class that has a fee
        // association. This operation returns fee version display names by id.
        FeesNameOperationContext context = new FeesNameOperationContext(MoOperationErrorCallback.NULL);
        moAccess.runOperation(context);
        feeVersionNameById = context.getResult();

        // Built only after both moSet and the name map exist, since it takes both.
        // resetOnlyLastFeeVersions is then called on it before any composite is selected.
        associationManager = new AssociationManager(moSet, feeVersionNameById);
        associationManager.resetOnlyLastFeeVersions();
    }

    /**
     * Create the layout 
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        // Fee categories sit on the left at 150 pixels, and the association table with its toolbar
        // on the right. createCompositeFeeAssociationTable also builds the toolbar, so editAction
        // and deleteAction exist once this builder returns.
        JSplitPane compositeFeeAssociationPanel = GUISplitPanelBuilder.initHorizontal()
                .setDividerLocation(150)
                .setLeft(createFeeCategoryPanel())
                .setRight(createCompositeFeeAssociationTable())
                .getSplitPane();
        compositeFeeAssociationPanel.setName("compositeFeeAssociationPanel");

        add(createSelectCompositePanel(), BorderLayout.NORTH);
        add(compositeFeeAssociationPanel, BorderLayout.CENTER);
    }

    /**
     * Check if the data has been modified
     */
    @Override
    public boolean isModified() {
        // Any pending create, update or delete in moSet counts as a modification, including the
        // FeeAssocType rows that the MoSet listeners add or remove.
        return moSet.containsChanges();
    }

    /**
     * Check if editions are valid and store them in database
     */
    @Override
    public boolean commit() {
        // With nothing pending, commit succeeds at once without running any operation.
        if (isModified()) {
            try {
                // The first date of each fee, by id, is fetched fresh on each commit and passed to
                // the consistency check together with the fee version names.
                FeesFirstDateOperationContext context = new FeesFirstDateOperationContext(MoOperationErrorCallback.NULL);
                moAccess.runOperation(context);
                Map<Integer, Date> feesFirstDateById = context.getResult();

                // The check receives the selected composite, and its messages decide the path
                // below: any error blocks the save, while warnings need the user's confirmation.
                MessageHandler messageHandler = compositeFeeAssociationChecker.checkFeeAssociationsConsistency(compositeMoSelected, feesFirstDateById, feeVersionNameById);

                if (messageHandler.hasErrors()) {
                    // Errors are shown with a single OK button and the commit fails, leaving the
                    // changes pending in moSet.
                    MessageTableDialog tableDialog = new MessageTableDialog(messageHandler.getMessages(), moSet, descriptionHandler, null, MessageTableDialog.Option.OK, this);
                    tableDialog.showDialog();
                    return false;
                }
                if (messageHandler.hasWarnings()) {
                    // Warnings only: a YES_NO dialog opens, and answering no aborts. Answering yes
                    // falls through to the save, which runs applyChanges on moSet inside the
                    // impact trigger dialog, with impacted entities computed for the selected
                    // composite's id. commit then returns that dialog's result.
                    MessageTableDialog tableDialog = new MessageTableDialog(messageHandler.getMessages(), moSet, descriptionHandler, null, MessageTableDialog.Option.YES_NO, this);
                    tableDialog.setTitle(ATRResource.getString("warning"));
                    boolean isOk = tableDialog.showDialog();
                    if (!isOk) {
                        return false;
                    }
                }

                // Apply the associations changes
                return ResultImpactTriggerDialog.init(moAccess, this, 
                        () -> moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, AssocType.INSTANCE),
                        IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
                    .withImpactEntitiesRetriever(new CompositeFeeAssocImpactEntitiesRetriever(compositeMoSelected.get(GipsCompositeType.ID), moSet))
                    .showDialog(false);
            } catch (Exception e) {
                // An exception is shown to the user, and the method returns false.
                ExceptionDialog.showExceptionDialog(this, e);
                return false;
            }
        }
        // Reached only when nothing was pending.
        return true;
    }

    /**
     * Select a composite in the combobox
     * @param compositeId Identifier of composite to find
     */
    public void initialiseSelection(Integer compositeId) {
        // An unknown id leaves the current combo selection as it is.
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
        if (compositeMo != null) {
            compositePanel.getCombo().setSelectedItem(compositeMo);
        }
    }

    private JPanel createSelectCompositePanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        compositePanel = CompositeComboBoxBuilder.init(editorFactory)
                .withName("compositeCombo")
                .withStringificationSwitch(EntityStringificationSwitchListener.forComposite())
                .get(moAccess, selectionHandler, moSet);
        return GUIGridPanelBuilder.init()
            .insertBlank()
            .newRow(5)
            .add(new JLabel(descriptionHandler.getName(GipsCompositeType.INSTANCE)), new Insets(10, 5, 5, 2))
            .add(compositePanel, new Insets(10, 2, 5, 2))
            .getFilledPanel();
    }

    /**
     * Create the table which displays the fee categories
     * @return JScrollPane filled with fee category table
     */
    private JScrollPane createFeeCategoryPanel() {
        // One stringifier serves both as the cell text and as the key inside
        // FeeCategoryComparable, so the ordering follows the displayed names.
        MoStringifier feeCategoryNameStringifier = descriptionHandler.getStringifier(TFeeCategoryType.INSTANCE);
        // Each row gets a FeeCategoryStyle, whose text colour depends on the selected composite
        // and its AssocType rows. For this reason the table is refreshed after a composite is
        // loaded and after an association is created.
        feeCategoriesTable = JMoTableBuilder.init(TFeeCategoryType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColorColumn(descriptionHandler.getName(TFeeCategoryType.INSTANCE),
                        feeCategoryNameStringifier,
                        (mo, moSet, handler) -> new FeeCategoryComparable(feeCategoryNameStringifier, mo, moSet),
                        (feeCategory) -> new FeeCategoryStyle(feeCategory)
                )
                .disableSort()
                .getTable();
        feeCategoriesTable.setName("feeCategoriesTable");
        return new JScrollPane(feeCategoriesTable);
    }

    /**
     * Create the main associations panel
     * @return JPanel filled with table
     */
    private JPanel createCompositeFeeAssociationTable() {
        // Row filter for the association table, evaluated for each AssocType row. A row shows only
        // when its fee category and portfolio id both equal the current selections, and with no
        // category or no composite selected every row is hidden. Example: with category 3 and
        // composite 12 selected, a row with FEE_CATEGORY_ID 3 and PORTFOLIO_ID 7 is hidden.
        MoFilter assocFilter = viewMo -> {
            ManagedObject feeCategorieMo = selectionHandler.getLastSelectedMo(TFeeCategoryType.INSTANCE);
            ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
            if (viewMo != null && feeCategorieMo != null && selectedCompositeMo != null) {
                Integer selectedFeeCategId = feeCategorieMo.get(TFeeCategoryType.ID);
                Integer filteredCategId = viewMo.get(AssocType.FEE_CATEGORY_ID);
                Integer selectedCompositeId = selectedCompositeMo.get(GipsCompositeType.ID);
                Integer filteredCompositeId = viewMo.get(AssocType.PORTFOLIO_ID);
                return selectedFeeCategId.equals(filteredCategId) && selectedCompositeId.equals(filteredCompositeId);
            } else {
                return false;
            }
        };
        
        // Composite - fee association
        MoStringifier feeNameStringifier = new FeeNameStringifier(feeVersionNameById);
        // Three columns, in the order fee name, begin date, end date. The fee name follows the
        // row's FEE_ID link and is rendered by FeeNameStringifier from the version name map. Rows
        // are sorted by begin date by default.
        compositeFeeAssociationTable = JMoTableBuilder.init(AssocType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn(ATRResource.getString("fee.assoc.fee.name"), new MoLinkStringifier(AssocType.FEE_ID, feeNameStringifier))
                .addColumn(ATRResource.getString("begin_date"), AssocType.BEGIN_DATE).setDefaultSorted()
                .addColumn(ATRResource.getString("endDate"), (MoStringifier) (assocMo, moSet) -> {
                    // No end date is stored on the row. It is asked from associationManager with
                    // the row's share, begin date, portfolio and category each time the cell is
                    // rendered, and a null answer shows as an empty cell.
                    Integer shareId = assocMo.get(AssocType.SHARE_ID);
                    Date beginDate = assocMo.get(AssocType.BEGIN_DATE);
                    Integer portfId = assocMo.get(AssocType.PORTFOLIO_ID);
                    Integer feeCategoryId = assocMo.get(AssocType.FEE_CATEGORY_ID);
                    Date endDate = associationManager.getEndDate(shareId, beginDate, portfId, feeCategoryId);
                    if (endDate == null) {
                        return "";
                    }
                    return DateUtils.format(endDate, moAccess.getLocale());
                })
                .setFilter(assocFilter)
                .getTable();
        // Indexes 1 and 2 are the begin and end date columns added above, so changing the column
        // order requires updating these indexes.
        TableUtils.resizeDateColumn(compositeFeeAssociationTable, 1);
        TableUtils.resizeDateColumn(compositeFeeAssociationTable, 2);
        compositeFeeAssociationTable.setName("compositeFeeAssociationTable");

        JPanel alertPanel = createAlertPanel();

        JPanel panel = new JPanel(new BorderLayout());
        // Toolbar above the table, and below it the alert label, which shows the locking warning
        // for the selected association.
        panel.add(createToolBar(), BorderLayout.NORTH);
        panel.add(new JScrollPane(compositeFeeAssociationTable), BorderLayout.CENTER);
        panel.add(alertPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Create an alert panel
     * @return JPanel containing an alert label
     */
    private JPanel createAlertPanel() {
        // Kept in a field so the association selection listener can show or clear the locking
        // warning on it.
        feeAssocAlertLabel = new AlertLabel();
        feeAssocAlertLabel.setName("feeAssocAlertLabel");
        JPanel alertPanel = new JPanel(new BorderLayout());
        alertPanel.add(feeAssocAlertLabel);
        return alertPanel;
    }

    private JToolBar createToolBar() {
        OpenFeeCharacAction openFeeCharacAction = new OpenFeeCharacAction(moAccess);
        // Starts disabled, and only an association selection can enable it.
        openFeeCharacAction.setEnabled(false);
        selectionHandler.addListener(AssocType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo != null) {
                // Looks up the row's fee. On deselection the action keeps its last fee but is
                // disabled.
                ManagedObject feeTypeMo = moSet.find(FeeType.INSTANCE, FeeType.ID, mo.get(AssocType.FEE_ID)).getFirstOrNull();
                openFeeCharacAction.moSelected(feeTypeMo);
            }
            openFeeCharacAction.setEnabled(mo != null && !isRightReadOnly);
        });

        JToolBar toolBar = new JToolBar();
        // AddAction enables itself through its own category and composite listeners. Edit and
        // delete are enabled from initListeners, so they are kept in fields.
        toolBar.add(new AddAction(isRightReadOnly, selectionHandler, this.moSet)).setName("addButton");
        editAction = new EditAction(selectionHandler, this.moSet);
        toolBar.add(editAction).setName("editButton");
        deleteAction = new DeleteAssociationAction(associationManager, selectionHandler);
        toolBar.add(deleteAction).setName("deleteButton");
        toolBar.addSeparator();
        toolBar.add(openFeeCharacAction).setName("viewFeeButton");

        return toolBar;
    }

    private void initListeners() {
        // When a composite is selected
        selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener)  compositeMo -> {
            // Deselection and reselection of the current composite are ignored, so no reload and
            // no change prompt runs then.
            if (compositeMo != null && !compositeMo.equals(this.compositeMoSelected)) {
                // check if changes have been performed
                if (DialogUtils.validateChanges(this, moSet, RefreshFunctor.NULL)) {
                    // Order: the old association selection is cleared and the table refiltered,
                    // then the composite's associations are built. compositeMoSelected is updated
                    // before the category table repaints, because FeeCategoryStyle reads that
                    // field for its colours.
                    selectionHandler.clearSelection(AssocType.INSTANCE);
                    compositeFeeAssociationTable.refresh();
                    loadAssociations(compositeMo.get(GipsCompositeType.ID));
                    this.compositeMoSelected = compositeMo;
                    feeCategoriesTable.refresh();
                }
                else { // if changes are not valid, cancel selection
                    // Otherwise the selection is set back to the previous composite, so the combo
                    // matches the associations still loaded.
                    selectionHandler.select(this.compositeMoSelected);
                }
            }
        });

        // When a fee category is selected
        selectionHandler.addListener(TFeeCategoryType.INSTANCE, (MoSingleSelectionListener) selectedCategoryMo -> {
            // A different category changes the filter result, so the selected association is
            // dropped and the table refiltered.
            selectionHandler.clearSelection(AssocType.INSTANCE);
            compositeFeeAssociationTable.refresh();
        });

        // When an association is selected
        selectionHandler.addListener(AssocType.INSTANCE, (MoSingleSelectionListener) mo -> {
            // On deselection mo is null. check then leaves isLocked false and alert clears the
            // label, while the null check disables edit and delete.
            lockingDateHandler.check(compositeMoSelected, mo);
            lockingDateHandler.alert(feeAssocAlertLabel);

            // Edit and delete need a selected row, a begin date that the locking check did not
            // lock, and write rights.
            boolean enableActions = mo != null && !lockingDateHandler.isLocked && !isRightReadOnly;
            editAction.setEnabled(enableActions);
            deleteAction.setEnabled(enableActions);
        });

        // When a composite-fee association has been created, create the matching fee association for the share
        moSet.addCreationChangeListener(AssocType.INSTANCE, assocMo -> {
            // Each new AssocType row gets a companion FeeAssocType row with a fresh id from
            // moAccess, copying its share, begin date, fee and category. The category table then
            // repaints, since that category may turn from gray to black.
            Key feeAssocKey = KeyBuilder.createSingle(FeeAssocType.INSTANCE, moAccess.getNextId(FeeAssocType.INSTANCE));
            moSet.create(feeAssocKey);
            moSet.update(feeAssocKey, FeeAssocType.PORTF_SHARE_ID, assocMo.get(AssocType.SHARE_ID));
            moSet.update(feeAssocKey, FeeAssocType.BEGIN_DATE, assocMo.get(AssocType.BEGIN_DATE));
            moSet.update(feeAssocKey, FeeAssocType.FEE_ID, assocMo.get(AssocType.FEE_ID));
            moSet.update(feeAssocKey, FeeAssocType.FEE_CATEGORY_ID, assocMo.get(AssocType.FEE_CATEGORY_ID));

            feeCategoriesTable.refresh();
        });
        // When composite-fee association is deleted, delete fees associations
        moSet.addDeletionChangeListener(AssocType.INSTANCE, assocMoKey -> {
            // The deleted row's key carries its share, begin date, fee and category, and every
            // FeeAssocType row matching all four is deleted with it, so the two types stay paired.
            // Example: deleting the row for share 40, fee 9 and category 3 removes only the fee
            // associations with those same values and begin date.
            List<ManagedObject> feeAssocMosToDelete = moSet.getAll(FeeAssocType.INSTANCE, new AndFilter(
                    new MoFieldFilter(FeeAssocType.PORTF_SHARE_ID, assocMoKey.getValue(AssocType.SHARE_ID)),
                    new MoFieldFilter(FeeAssocType.BEGIN_DATE, assocMoKey.getValue(AssocType.BEGIN_DATE)),
                    new MoFieldFilter(FeeAssocType.FEE_ID, assocMoKey.getValue(AssocType.FEE_ID)),
                    new MoFieldFilter(FeeAssocType.FEE_CATEGORY_ID, assocMoKey.getValue(AssocType.FEE_CATEGORY_ID))
            ));

            for (ManagedObject feeAssocMo : feeAssocMosToDelete) {
                moSet.delete(feeAssocMo.getKey());
            }
        });
    }

    private void loadAssociations(Integer compositeId) {
        // Builds a composite's AssocType rows only the first time it is shown. If moSet already
        // holds rows for its id, they are kept with any pending edits.
        MoList cachedAssocMos = moSet.getAll(AssocType.INSTANCE, new MoFieldFilter(AssocType.PORTFOLIO_ID, compositeId));
        if (cachedAssocMos.isEmpty()) {
            // reset replaces all AssocType rows, so the rows of composites shown earlier are
            // collected first and put back together with the new ones. Example: after viewing
            // composite A, selecting B keeps A's rows and adds B's rows built for every fee
            // category.
            MoList existingAssocMos = moSet.getAll(AssocType.INSTANCE);
            List<ManagedObject> shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE,
                                                        new MoFieldFilter(PortfolioShareClassType.PORTF_ID, compositeId));
            MoList feeCategoryMos = moSet.getAll(TFeeCategoryType.INSTANCE);
            Collection<ManagedObject> assocLoaded = new ArrayList<>();
            for (ManagedObject feeCategoryMo : feeCategoryMos) {
                // Rows are built one fee category at a time from the composite's share classes,
                // with the same flag and empty set for every category.
                assocLoaded.addAll(associationManager.createAssocMos(shareMos, false, Collections.emptySet(), feeCategoryMo.get(TFeeCategoryType.ID)));
            }
            assocLoaded.addAll(existingAssocMos);
            moSet.reset(new ObjectType[] {AssocType.INSTANCE}, assocLoaded);
        }
    }

    private Constraint getPortfolioConstraint() {
        // Joins portfolio to share class to fee association, so loadData fetches code and name
        // only for portfolios whose share class appears in a fee association.
        return Constraints.and(
                Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
                Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, FeeAssocType.PORTF_SHARE_ID));
    }

    private void addAssocMo(ManagedObject sourceAssocMo, Date beginDate, ManagedObject feeMo) {
        // Collects the messages of both checks. Only errors are shown, in an OK dialog that names
        // rows through AssocMoStringifier.
        MessageHandler messageHandler = new MessageHandler();

        // Order matters: the same-date check runs first, and the second step adds the association
        // only when that check found no error.
        checkAssocNotExistsAtSameDate(sourceAssocMo, beginDate, messageHandler);
        checkFeeAssocNotAlreadyExistsAndAddAssoc(sourceAssocMo, beginDate, feeMo, messageHandler);

        if (messageHandler.hasErrors()) {
            MessageTableDialog tableDialog = new MessageTableDialog(messageHandler.getMessages(), moSet, descriptionHandler, new AssocMoStringifier(assocInfoProvider), MessageTableDialog.Option.OK, this);
            tableDialog.showDialog();
        }
    }

    private void checkAssocNotExistsAtSameDate(ManagedObject sourceAssocMo, Date beginDate,
            MessageHandler messageHandler) {
        // The lookup uses the begin date stored on sourceAssocMo, and the beginDate argument only
        // fills the message. Every caller passes the row's own begin date.
        ManagedObject assocAtSameDateMo = getAssocAtSameDate(sourceAssocMo);
        if (assocAtSameDateMo != null) {
            // The message is keyed to the existing conflicting row, with the requested date filled
            // into its BEGIN_DATE placeholder.
            messageHandler.addMessage(assocAtSameDateMo.getKey(), Message.error("msg.gips.feeAssociation.error.dateAlreadyExistsInSameCategory").set("BEGIN_DATE", beginDate));
        }
    }

    private void checkFeeAssocNotAlreadyExistsAndAddAssoc(ManagedObject sourceAssocMo,
                                                          Date beginDate, ManagedObject feeMo, MessageHandler messageHandler) {
        if (!messageHandler.hasErrors()) {
            // The category comes from the current selection, not from sourceAssocMo. The manager
            // may add its own errors to messageHandler, which addAssocMo then shows.
            int feeCategoryId = getFeeCategoryId();
            associationManager.addAssociation(sourceAssocMo, feeMo.get(FeeType.ID), beginDate, messageHandler, feeCategoryId);
        }
    }

    private ManagedObject getAssocAtSameDate(ManagedObject assocMo) {
        // Matches begin date, portfolio and category but not fee or share, so any other fee
        // starting the same day in the same category counts as a conflict. Returns the first match
        // or null.
        return moSet.getAll(AssocType.INSTANCE, new AndFilter(
                new MoFieldFilter(AssocType.BEGIN_DATE, assocMo.get(AssocType.BEGIN_DATE)),
                new MoFieldFilter(AssocType.PORTFOLIO_ID, assocMo.get(AssocType.PORTFOLIO_ID)),
                new MoFieldFilter(AssocType.FEE_CATEGORY_ID, assocMo.get(AssocType.FEE_CATEGORY_ID))
        )).getFirstOrNull();
    }

    /**
     * @return fee categ id. -1 if no fee category is selected
     */
    private int getFeeCategoryId() {
        ManagedObject feeCategoryMo = selectionHandler.getLastSelectedMo(TFeeCategoryType.INSTANCE);
        int feeCategoryId;
        if (feeCategoryMo != null) {
            feeCategoryId = feeCategoryMo.get(TFeeCategoryType.ID);
        } else {
            feeCategoryId = -1;
        }
        return feeCategoryId;
    }

    public void selectFeeCategory(ManagedObject feeCategoryMo) {
        // Null leaves the current category selected.
        if (feeCategoryMo != null) {
            selectionHandler.select(feeCategoryMo);
        }
    }

    /**
     * Text colour of a fee category row: gray when no composite is loaded or the composite has no
     * AssocType row in that category, white when such a row is selected, black otherwise. The
     * other style values are fixed.
     */
    private class FeeCategoryStyle implements Style {

        private final ManagedObject feeCategoryMo;

        private FeeCategoryStyle(ManagedObject feeCategoryMo) {
            this.feeCategoryMo = feeCategoryMo;
        }

        @Override
        public Color getForegroundColor(boolean isSelected) {
            if (compositeMoSelected == null) {
                return Color.GRAY;
            }

            // Scans the AssocType rows in moSet on every paint, so pending additions and deletions
            // show after the next refresh.
            MoList refAssocMos = moSet.getAll(AssocType.INSTANCE, new AndFilter(
                    new MoFieldFilter(AssocType.PORTFOLIO_ID, compositeMoSelected.get(GipsCompositeType.ID)),
                    new MoFieldFilter(AssocType.FEE_CATEGORY_ID, feeCategoryMo.get(TFeeCategoryType.ID))));
            if (refAssocMos.isEmpty()) {
                return Color.GRAY;
            }

            if (isSelected) {
                return Color.WHITE;
            }

            return Color.BLACK;
        }


        @Override
        public Color getBackgroundColor() {
            return null;
        }

        @Override
        public int getFontStyle() {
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

    }

    /**
     * Comparable with Fee Categories, non primary fee categories are the superior elements.
     */
    private static class FeeCategoryComparable implements Comparable {

        /**
         * Display name of the category as produced by the column stringifier, compared ignoring
         * case.
         */
        private Comparable<String> stringifiedValue;
        /**
         * True for the category whose id is -1, which sorts ahead of every other category.
         */
        private boolean primaryFeeCategory;

        FeeCategoryComparable(MoStringifier stringifier, ManagedObject mo, ReadOnlyMoSet moSet) {
            initialize(stringifier, mo, moSet);
        }

        private void initialize(MoStringifier stringifier, ManagedObject mo, ReadOnlyMoSet moSet) {
            this.stringifiedValue = stringifier.toString(mo, moSet);
            this.primaryFeeCategory = IntegerUtils.equals(mo.get(TFeeCategoryType.ID), -1);
        }

        @Override
        public int compareTo(Object o2) {
            // Against null, this element sorts after it.
            if (o2 == null) {
                return 1;
            }
            FeeCategoryComparable c2 = (FeeCategoryComparable) o2;
            // Rows with id -1 come first: two of them tie, and against any other row the -1 row is
            // smaller. Example: ids -1, 4 named "Perf" and 5 named "admin" order as -1, "admin",
            // "Perf".
            if (this.primaryFeeCategory && c2.primaryFeeCategory) {
                return 0;
            } else if (c2.primaryFeeCategory) {
                return 1;
            } else if (this.primaryFeeCategory) {
                return -1;
            }
            return compareValues(this.stringifiedValue, c2.stringifiedValue);
        }

        private int compareValues(Comparable val1, Comparable val2) {
            // Null names sort before non-null ones. Strings compare ignoring case, and any other
            // Comparable uses its natural order.
            if (val1 == null && val2 == null) {
                return 0;
            } else if (val1 == null) {
                return -1;
            } else if (val2 == null) {
                return 1;
            }
            if (String.class.isInstance(val1)) {
                return ((String) val1).compareToIgnoreCase((String) val2);
            }
            return val1.compareTo(val2);
        }
    }

    /**
     * Toolbar action that creates an association for the selected composite and category through
     * the input dialog.
     */
    private class AddAction extends CustomAbstractAction {

        private final ImageIcon newIcon = IconsResource.getImageIcon("button-new");
        private final MoSet moSet;

        private AddAction(boolean isRightReadOnly, MoSelectionHandler selectionHandler, MoSet moSet) {
            this.moSet = moSet;
            putValue(Action.NAME, ATRResource.getString("button.New"));
            putValue(Action.SMALL_ICON, newIcon);
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
            // Starts disabled and is enabled only while both a category and a composite are
            // selected and the user has write rights. One listener per selection type keeps this
            // current, whichever selection changes.
            this.setEnabled(false);

            selectionHandler.addListener(TFeeCategoryType.INSTANCE, (MoSingleSelectionListener) feeCategoryMo -> {
                ManagedObject compositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                this.setEnabled(feeCategoryMo != null && compositeMo != null && !isRightReadOnly);
            });
            selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener) compositeMo -> {
                ManagedObject feeCategoryMo = selectionHandler.getLastSelectedMo(TFeeCategoryType.INSTANCE);
                this.setEnabled(feeCategoryMo != null && compositeMo != null && !isRightReadOnly);
            });
        }

        @Override
        public void actionPerformed() {
            Integer compositeId = compositeMoSelected.get(GipsCompositeType.ID);
            // The composite name comes from its portfolio row with the same id and is only shown
            // in the dialog.
            ManagedObject portfolioMo = moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, compositeId).getFirstOrNull();
            String compositeName = portfolioMo.get(PortfolioType.NAME);
            // Only the first share class of the composite is used. A composite without one makes
            // the action return without any message.
            ManagedObject shareMo = moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, compositeId).getFirstOrNull();
            if (shareMo == null) {
                return;
            }
            Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);

            FeeAssocInputDialogFunctor feeAssocInputDialogFunctor = new FeeAssocInputDialogFunctor(moSet, compositeName, selectionHandler, descriptionHandler, moAccess, FeeEntityAssociation.COMPOSITE, feeVersionNameById);
            // The dialog starts at the last day of the current month with no fee chosen. Add
            // passes true here, where edit passes false.
            feeAssocInputDialogFunctor.initWith(DateUtils.getLastDayOfMonth(new Date()), null, true);
            InputDialog inputDialog = InputDialog.init(CompositeFeeAssociationsPanel.this, feeAssocInputDialogFunctor); // Open input dialog
            if (!inputDialog.show()) { // Cancel modification
                return;
            }

            Date beginDate = feeAssocInputDialogFunctor.getBeginDate();
            // The category id is read from the live selection after the dialog closes.
            Integer feeCategoryId = selectionHandler.getLastSelectedMo(TFeeCategoryType.INSTANCE).get(TFeeCategoryType.ID);
            ManagedObject selectedFeeTypeMo = feeAssocInputDialogFunctor.getSelectedFeeTypeMo();
            // Built with ManagedObjectBuilder rather than moSet.create, so it only carries the
            // values that addAssocMo and the manager use.
            ManagedObject sourceAssocMo = ManagedObjectBuilder.init(AssocType.INSTANCE)
                    .set(AssocType.SHARE_ID, shareId)
                    .set(AssocType.PORTFOLIO_ID, compositeId)
                    .set(AssocType.PORTFOLIO_TYPE, 2)
                    .set(AssocType.FEE_CATEGORY_ID, feeCategoryId)
                    .set(AssocType.FEE_ID, selectedFeeTypeMo.get(FeeType.ID))
                    .set(AssocType.BEGIN_DATE, beginDate)
                    .getMo();
            // The locking check runs on the proposed begin date before anything is added. A locked
            // date shows the firm or composite locking message instead.
            lockingDateHandler.check(compositeMoSelected, sourceAssocMo);
            if (!lockingDateHandler.isLocked) {
                addAssocMo(sourceAssocMo, beginDate, selectedFeeTypeMo);
                // The new row is selected even when addAssocMo reported errors.
                selectionHandler.forceSelect(sourceAssocMo);
            } else {
                lockingDateHandler.showErrorMessage(CompositeFeeAssociationsPanel.this);
            }
        }

    }

    /**
     * Changes the begin date and fee of the selected association by deleting it and adding a
     * replacement.
     */
    class EditAction extends CustomAbstractAction {

        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;

        EditAction(MoSelectionHandler selectionHandler, MoSet moSet) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.referenceAssociation.edit.button.tooltip"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.referenceAssociation.edit.button.tooltip"));
            // Enabled only by the association selection listener in initListeners.
            this.setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            Integer compositeId = compositeMoSelected.get(GipsCompositeType.ID);
            ManagedObject portfolioMo = moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, compositeId).getFirstOrNull();
            String compositeName = portfolioMo.get(PortfolioType.NAME);
            FeeAssocInputDialogFunctor feeAssocInputDialogFunctor = new FeeAssocInputDialogFunctor(moSet, compositeName, selectionHandler, descriptionHandler, moAccess, FeeEntityAssociation.COMPOSITE, feeVersionNameById);
            // The row being edited is the selected association. The dialog is prefilled with its
            // begin date and fee, with false where add passes true.
            ManagedObject oldAssocMo = selectionHandler.getLastSelectedMo(AssocType.INSTANCE);

            ManagedObject feeMo = moSet.find(FeeType.INSTANCE, FeeType.ID, oldAssocMo.get(AssocType.FEE_ID)).getFirstOrNull();
            feeAssocInputDialogFunctor.initWith(oldAssocMo.get(AssocType.BEGIN_DATE), feeMo, false);
            InputDialog inputDialog = InputDialog.init(CompositeFeeAssociationsPanel.this, feeAssocInputDialogFunctor); // Open input dialog
            if (!inputDialog.show()) { // cancel modification
                // On cancel the edited row is selected again and nothing changes.
                selectionHandler.forceSelect(oldAssocMo);
                return;
            }

            Date beginDate = feeAssocInputDialogFunctor.getBeginDate();
            ManagedObject selectedFeeTypeMo = feeAssocInputDialogFunctor.getSelectedFeeTypeMo();

            // The replacement copies every field of the old row and changes only the begin date.
            // The chosen fee goes to addAssocMo separately.
            ManagedObject newAssocMo = oldAssocMo.cloneBuilder().set(AssocType.BEGIN_DATE, beginDate).getMo();
            lockingDateHandler.check(compositeMoSelected, newAssocMo);
            if (!lockingDateHandler.isLocked) {
                ManagedObject assocAtSameDateMo = getAssocAtSameDate(newAssocMo);
                // A same-date row is a conflict only if it is a different row, since keeping the
                // old date finds the old row itself, which is allowed. On a conflict the error is
                // shown before anything is deleted, so the old association stays intact. Example:
                // moving a row to a begin date already used by another fee in the same composite
                // and category is refused.
                if (assocAtSameDateMo != null && !assocAtSameDateMo.getKey().equals(oldAssocMo.getKey())) {
                    MessageHandler messageHandler = new MessageHandler();
                    checkAssocNotExistsAtSameDate(newAssocMo, beginDate, messageHandler);
                    new MessageTableDialog(messageHandler.getMessages(), moSet, descriptionHandler, new AssocMoStringifier(assocInfoProvider), MessageTableDialog.Option.OK, CompositeFeeAssociationsPanel.this).showDialog();
                    selectionHandler.forceSelect(oldAssocMo);
                    return;
                }
                // Only after these checks is the old row removed through the manager. The
                // replacement then goes through the same-date and manager checks of addAssocMo.
                associationManager.deleteAssociation(oldAssocMo); // Delete sources associations
                addAssocMo(newAssocMo, beginDate, selectedFeeTypeMo);
                selectionHandler.forceSelect(newAssocMo);
            } else {
                lockingDateHandler.showErrorMessage(CompositeFeeAssociationsPanel.this);
            }
        }
    }

    /**
     * Holds the outcome of the most recent locking check. alert and showErrorMessage format that
     * stored outcome, so check must run first with the composite and row in question.
     */
    private class LockingDateHandler {

        private Date lockingDate = null;
        private boolean isLocked = false;
        private String messageKey;

        void check(ManagedObject compositeMo, ManagedObject assocMo) {
            // Reset first, so a null row always ends unlocked while the previous message key and
            // date stay in place.
            isLocked = false;
            if (assocMo != null) {
                // Locking data comes from the checker for the composite's id. Whether it is the
                // firm's or the composite's date picks the message key.
                EntityLockingDate entityLockingDate = compositeFeeAssociationChecker.getEntityLockingDate(compositeMo.get(GipsCompositeType.ID));
                messageKey = entityLockingDate.isFirm() ? "gips.feeAssociations.before.firmLockingDate" : "gips.feeAssociations.before.compositeLockingDate";
                lockingDate = entityLockingDate.getDate();
                // The row counts as locked when the locking date says its begin date is locked.
                // That flag alone decides the enabling of edit and delete and whether add or edit
                // proceeds.
                isLocked = entityLockingDate.isLocked(assocMo.get(AssocType.BEGIN_DATE));
            }
        }

        void alert(AlertLabel alertLabel) {
            if (isLocked) {
                // The warning shows the locking date formatted for the locale with the closed
                // icon. An unlocked or empty selection clears the label.
                alertLabel.warning(ATRResource.getMessage(messageKey, DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
            } else {
                alertLabel.clear();
            }
        }

        void showErrorMessage(Component parent) {
            // Message dialog used by add and edit when the proposed begin date is locked, built
            // from the key and date of the last check.
            MessageDialog.showMessageDialog(parent, ATRResource.getMessage(messageKey, DateUtils.formatLocalised(lockingDate)));
        }
    }


}
