/*
 * A Swing panel for choosing a portfolio and editing the fee associations of its share classes,
 * then saving them through an impact dialog. loadData reads portfolios, fee associations, fees,
 * fee versions and default share classes into one MoSet, and builds an AssociationManager over
 * that set and the fee version names. The portfolio combo, the association table and the toolbar
 * actions all share one MoSelectionHandler. Choosing a portfolio builds its AssocType rows once.
 * Listeners on the set create or delete the matching FeeAssocType rows whenever AssocType rows are
 * created or deleted. The constructor must call loadData, createLayout and initListeners in that
 * order.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.fees.associations.AssocInfoProvider;
import com.brabetor.client.datamgt.fees.associations.AssocType;
import com.brabetor.client.datamgt.fees.associations.AssociationManager;
import com.brabetor.client.datamgt.fees.associations.FeeAssocImpactRetriever;
import com.brabetor.client.datamgt.fees.associations.FeeAssocInputDialogFunctor;
import com.brabetor.client.datamgt.fees.associations.FeeNameStringifier;
import com.brabetor.client.datamgt.fees.associations.OpenFeeCharacAction;
import com.brabetor.client.dialogs.InputDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.MessageTableDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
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
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.fee.FeesNameOperationContext;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Panel for portfolio-fee versions associations.
 */
public class PortfolioFeesAssociationsPanel extends AbstractJMoPanel {
  /**
   * Data access for all queries, operations, new ids and the final applyChanges call.
   */
  private final MoAccess moAccess;
  /**
   * Holds every loaded object plus the AssocType rows built per portfolio; it is assigned only in
   * loadData.
   */
  private MoSet moSet;
  /**
   * When true, the add, edit, delete and view-fee actions stay disabled whatever is selected.
   */
  private final boolean isRightReadOnly;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Shared by the combo, the table and the actions; the table filter and the actions read the
   * current portfolio and association from it.
   */
  private final MoSelectionHandler selectionHandler;
  /**
   * Created in loadData over moSet and feeVersionNameById; the table's end date column, the delete
   * action and the add and edit checks all use it.
   */
  private AssociationManager associationManager;
  /**
   * Built last in the constructor, because it needs associationManager; only the error table in
   * addAssocMo uses it.
   */
  private final AssocInfoProvider assocInfoProvider;

  private JMoTable associationTable;
  private PortfolioPanel portfolioPanel;
  private EditAction editAction;
  private DeleteAssociationAction deleteAction;
  /**
   * The portfolio whose associations are shown. The portfolio listener sets it only once pending
   * changes have been handled, and the add and edit actions read it.
   */
  private ManagedObject portfolioMoSelected;

  /**
   * Result of FeesNameOperationContext, keyed by Integer. The fee name column and both input
   * dialogs use it to show fee names.
   */
  private Map<Integer, String> feeVersionNameById;

  /**
   * Filtering is turned on for PortfolioType before loadData runs its portfolio query.
   * createLayout reads moSet, associationManager and feeVersionNameById, and initListeners uses
   * the table and the actions, so the call order matters.
   */
  PortfolioFeesAssociationsPanel(final MoAccess moAccess, final boolean isRightReadOnly) {
    this.moAccess = moAccess;
    this.moAccess.useFiltering(PortfolioType.INSTANCE);
    this.isRightReadOnly = isRightReadOnly;
    this.descriptionHandler = this.moAccess.getDescriptionHandler();
    this.selectionHandler = new MoSelectionHandler();
    loadData();
    createLayout();
    initListeners();
    assocInfoProvider = AssocInfoProvider.Factory.get(
        FeeEntityAssociation.PORTFOLIO, this.moSet, this.moAccess, associationManager);
  }

  @Override
  protected void loadData() {
    // Runs five queries together: portfolios matching the constraint (only type, code and name
    // selected), all fee associations, fees and fee versions, and share classes with an id above
    // -1 that are flagged as default. The initial TFeeTypeType objects are added as well. No
    // AssocType rows are loaded here; loadAssociations builds them.
    moSet = MoSetBuilder
        .init(moAccess.getLocale())
        .addAll(
            moAccess.runQueries(
                moAccess
                    .startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                    .select(PortfolioType.PORTFOLIO_TYPE)
                    .select(PortfolioType.CODE)
                    .select(PortfolioType.NAME),
                moAccess.startQuery(FeeAssocType.INSTANCE).selectAll(),
                moAccess.startQuery(FeeType.INSTANCE).selectAll(),
                moAccess.startQuery(FeeVersionType.INSTANCE).selectAll(),
                moAccess
                    .startQuery(
                        PortfolioShareClassType.INSTANCE,
                        Constraints.and(
                            Constraints
                                .strictlyGreaterThan(PortfolioShareClassType.PORTF_SHARE_ID, Integer.valueOf(-1)),
                            Constraints.equal(PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE)))
                    .selectAll())).addAll(TFeeTypeType.INSTANCE.getInitialMos()).getMoSet();
    // The operation runs with a no-op error callback, and its result becomes the id-to-name map.
    final FeesNameOperationContext context = new FeesNameOperationContext(MoOperationErrorCallback.NULL);
    moAccess.runOperation(context);
    this.feeVersionNameById = context.getResult();
    associationManager = new AssociationManager(moSet, feeVersionNameById);
    // Called on the freshly built manager, before the table and actions are created over it.
    associationManager.resetOnlyLastFeeVersions();
  }

  protected void createLayout() {
    this.setLayout(new BorderLayout());
    this.add(createSelectPortfolioPanel(), BorderLayout.NORTH);
    this.add(createAssociationTable(), BorderLayout.CENTER);
  }

  @Override
  public boolean isModified() {
    // Any change in the set counts, including the FeeAssocType rows added by the listeners.
    return moSet.containsChanges();
  }

  @Override
  public boolean commit() {
    if (isModified()) {
      // Collects the fee id of every AssocType row in the set, for all portfolios and not just the
      // shown one.
      final List<Integer> feeIds =
          moSet.getAll(AssocType.INSTANCE).getValues(AssocType.FEE_ID);
      // True when any fee used by an association has TYPE_ID 2.
      final boolean hasFeeScales =
          moSet.getAll(FeeType.INSTANCE, new InMoFilter(FeeType.ID, feeIds)).getValues(FeeType.TYPE_ID)
              .contains(2);
      // The warning does not stop the commit; the impact dialog is still shown next.
      if (hasFeeScales) {
        MessageDialog.showMessageWarningDialog(
            this,
            ATRResource.getString("warning"),
            ATRResource.getString("msg.feeAssoc.feeScale.notSupported"));

      }
      // The dialog gets a callback that applies the set's changes with AssocType.INSTANCE as the
      // type argument. The impact retriever works from the same set, and the dialog's result is
      // the commit's result.
      return ResultImpactTriggerDialog
          .init(
              moAccess,
              this,
              () -> moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, AssocType.INSTANCE),
              IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)

          .withImpactRetriever(
              new FeeAssocImpactRetriever(moSet))

          .showDialog(false);
    } else {
      // With nothing changed there is nothing to save, so the commit succeeds.
      return true;
    }
  }

  /**
   * Selects the given portfolio in the portfolio combo, if it is known.
   */
  public void initialiseSelection(final Integer portfolioId) {
    // The portfolio is looked up by a single-id key. It is found only if the portfolio query
    // loaded it; otherwise nothing is selected.
    final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    if (portfolioMo != null) {
      portfolioPanel.getCombo().setSelectedItem(portfolioMo);
    }
  }

  private JPanel createSelectPortfolioPanel() {
    // The editor factory and the combo share the panel's selection handler, so picking a portfolio
    // reaches the listener in initListeners.
    final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    portfolioPanel = PortfolioComboBoxBuilder
        .init(editorFactory)
        .withoutConfiguration()
        .withName("portfolioCombo")
        .get(moAccess, selectionHandler);
    return GUIGridPanelBuilder
        .init()
        .insertBlank()
        .newRow(5)
        .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)), new Insets(10, 5, 5, 2))
        .add(portfolioPanel, new Insets(10, 2, 5, 2))
        .getFilledPanel();
  }

  private JPanel createAssociationTable() {
    // Shows only AssocType rows whose PORTFOLIO_ID equals the id of the last selected portfolio.
    // With no portfolio selected, every row is hidden. Example: with portfolio 7 selected, a row
    // for portfolio 3 is filtered out.
    final MoFilter assocFilter = (viewMo) -> {
      final ManagedObject selectedportfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
      if (viewMo == null || selectedportfolioMo == null) {
        return false;
      } else {

        final Integer selectedPortfolioId = selectedportfolioMo.get(PortfolioType.ID);
        final Integer filteredPortfolioId = viewMo.get(AssocType.PORTFOLIO_ID);
        return selectedPortfolioId.equals(filteredPortfolioId);
      }
    };

    // Columns are built in order: fee name (index 0, fee id through the name map), begin date
    // (index 1) and the computed end date (index 2). setDefaultSorted is called right after the
    // begin date column.
    associationTable = JMoTableBuilder
        .init(AssocType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
        .addColumn(
            ATRResource.getString("fee.assoc.fee.name"),
            new MoLinkStringifier(AssocType.FEE_ID, new FeeNameStringifier(feeVersionNameById)))
        .addColumn(ATRResource.getString("begin_date"), AssocType.BEGIN_DATE)
        .setDefaultSorted()
        .addColumn(ATRResource.getString("endDate"), (MoStringifier) (assocMo, moSet) -> {
          // The end date is not stored on the row; each render asks the manager, passing share id,
          // begin date and portfolio id, with -1 as the last argument.
          final Integer shareId = assocMo.get(AssocType.SHARE_ID);
          final Date beginDate = assocMo.get(AssocType.BEGIN_DATE);
          final Integer portfId = assocMo.get(AssocType.PORTFOLIO_ID);
          final Date endDate = associationManager.getEndDate(shareId, beginDate, portfId, -1);
          // When the manager returns null, the cell stays blank.
          if (endDate == null) {
            return "";
          }
          return DateUtils.format(endDate, moAccess.getLocale());

        })
        .setFilter(assocFilter)
        .getTable();
    // Indices 1 and 2 are the begin and end date columns, by the order of addColumn above.
    TableUtils.resizeDateColumn(associationTable, 1);
    TableUtils.resizeDateColumn(associationTable, 2);
    associationTable.setName("associationTable");
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(createToolBar(), BorderLayout.NORTH);
    panel.add(new JScrollPane(associationTable), BorderLayout.CENTER);
    return panel;
  }

  private JToolBar createToolBar() {
    final OpenFeeCharacAction openFeeCharacAction = new OpenFeeCharacAction(moAccess);
    // Starts disabled until an association is selected.
    openFeeCharacAction.setEnabled(false);
    // When a row is deselected the action keeps its last fee and is only disabled. When a row is
    // selected, it gets the FeeType whose id is the row's FEE_ID, or null if none is in the set.
    selectionHandler.addListener(AssocType.INSTANCE, (MoSingleSelectionListener) mo -> {
      if (mo != null) {
        final ManagedObject feeTypeMo =
            moSet.find(FeeType.INSTANCE, FeeType.ID, mo.get(AssocType.FEE_ID)).getFirstOrNull();
        openFeeCharacAction.moSelected(feeTypeMo);
      }
      openFeeCharacAction.setEnabled(mo != null && !isRightReadOnly);
    });
    final JToolBar toolBar = new JToolBar();
    // AddAction enables itself from portfolio selection; edit and delete are enabled by the
    // association listener in initListeners.
    toolBar.add(new AddAction(isRightReadOnly, selectionHandler, moSet)).setName("addButton");
    editAction = new EditAction(selectionHandler, moSet);
    toolBar.add(editAction).setName("editButton");
    // The delete action works through the manager, so loadData must already have run.
    deleteAction = new DeleteAssociationAction(associationManager, selectionHandler);
    toolBar.add(deleteAction).setName("deleteButton");
    toolBar.addSeparator();
    toolBar.add(openFeeCharacAction).setName("viewFeeButton");
    return toolBar;
  }

  private void initListeners() {
    selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfolioMo -> {
      // A null selection, or picking the portfolio already shown, is ignored. This also keeps the
      // re-select below from running this block again.
      if (portfolioMo != null && !portfolioMo.equals(portfolioMoSelected)) {
        // Pending changes are checked before switching. Only when that check returns true are the
        // selection cleared, the table refreshed, the new portfolio's rows loaded and the new
        // portfolio recorded.
        if (DialogUtils.validateChanges(PortfolioFeesAssociationsPanel.this, moSet, RefreshFunctor.NULL)) {
          selectionHandler.clearSelection(AssocType.INSTANCE);
          associationTable.refresh();
          loadAssociations(portfolioMo.get(PortfolioType.ID));
          portfolioMoSelected = portfolioMo;
        } else {
          // A refused switch puts the combo selection back on the portfolio still shown.
          selectionHandler.select(portfolioMoSelected);
        }
      }
    });
    selectionHandler.addListener(AssocType.INSTANCE, (MoSingleSelectionListener) mo -> {
      // Edit and delete need a selected row and write rights.
      final boolean enableActions = mo != null && !isRightReadOnly;
      editAction.setEnabled(enableActions);
      deleteAction.setEnabled(enableActions);
    });
    // Keep the fee association objects in sync with the displayed associations
    moSet.addCreationChangeListener(AssocType.INSTANCE, assocMo -> {
      // Every AssocType row created in the set gets its own FeeAssocType row with a new id from
      // moAccess. The share id, begin date and fee id are copied from it.
      final Key feeAssocKey =
          KeyBuilder.createSingle(
              FeeAssocType.INSTANCE,
              moAccess.getNextId(FeeAssocType.INSTANCE));
      moSet.create(feeAssocKey);
      moSet.update(feeAssocKey, FeeAssocType.PORTF_SHARE_ID, assocMo.get(AssocType.SHARE_ID));
      moSet.update(feeAssocKey, FeeAssocType.BEGIN_DATE, assocMo.get(AssocType.BEGIN_DATE));
      moSet.update(feeAssocKey, FeeAssocType.FEE_ID, assocMo.get(AssocType.FEE_ID));
    });
    // The AssocType key carries SHARE_ID, BEGIN_DATE and FEE_ID, so the matching FeeAssocType rows
    // are found from the key alone once the row is gone. Every row matching all three fields is
    // deleted.
    moSet.addDeletionChangeListener(AssocType.INSTANCE, assocMoKey -> {
      final List<ManagedObject> feeAssocMosToDelete =
          moSet.getAll(
              FeeAssocType.INSTANCE,
              new AndFilter(
                  new MoFieldFilter(
                      FeeAssocType.PORTF_SHARE_ID,
                      assocMoKey.getValue(AssocType.SHARE_ID)),
                  new MoFieldFilter(
                      FeeAssocType.BEGIN_DATE,
                      assocMoKey.getValue(AssocType.BEGIN_DATE)),
                  new MoFieldFilter(
                      FeeAssocType.FEE_ID,
                      assocMoKey.getValue(AssocType.FEE_ID))));
      for (final ManagedObject feeAssocMo : feeAssocMosToDelete) {
        moSet.delete(feeAssocMo.getKey());
      }
    });
  }

  /**
   * Rows are built only the first time a portfolio has none in the set. Later visits keep the
   * cached rows and any unsaved edits on them.
   */
  private void loadAssociations(final Integer portfolioId) {
    final MoList cachedAssocMos =
        moSet.getAll(AssocType.INSTANCE, new MoFieldFilter(AssocType.PORTFOLIO_ID, portfolioId));
    if (cachedAssocMos.isEmpty()) {
      // All AssocType rows already in the set, for any portfolio, are kept. Example: opening
      // portfolio 7 after portfolio 3 resets the type to the new rows for 7 plus the existing rows
      // for 3.
      final MoList existingAssocMos = moSet.getAll(AssocType.INSTANCE);
      final List<ManagedObject> shareMos =
          moSet.getAll(
              PortfolioShareClassType.INSTANCE,
              new MoFieldFilter(PortfolioShareClassType.PORTF_ID, portfolioId));
      final Collection<ManagedObject> assocLoaded = new ArrayList<>();
      assocLoaded.addAll(
          associationManager.createAssocMos(shareMos, false, Collections.emptySet()));
      assocLoaded.addAll(existingAssocMos);
      // Replaces every AssocType row in the set with the combined collection.
      moSet.reset(new ObjectType[] {AssocType.INSTANCE}, assocLoaded);
    }
  }

  /**
   * Runs the same-date check first; the add happens only if that check raised no error. Any
   * errors, from either step, are shown together in one message table.
   */
  private void addAssocMo(
      final ManagedObject sourceAssocMo,
      final Date beginDate,
      final ManagedObject feeMo) {
    final MessageHandler messageHandler = new MessageHandler();
    // Errors are recorded against the key of the clashing row, not the row being added.
    checkAssocNotExistsAtSameDate(sourceAssocMo, beginDate, messageHandler);
    checkFeeAssocNotAlreadyExistsAndAddAssoc(sourceAssocMo, beginDate, feeMo, messageHandler);
    if (messageHandler.hasErrors()) {
      final MessageTableDialog tableDialog =
          new MessageTableDialog(
              messageHandler.getMessages(),
              moSet,
              descriptionHandler,
              new AssocMoStringifier(assocInfoProvider),
              MessageTableDialog.Option.OK,
              this);
      tableDialog.showDialog();
    }
  }

  /**
   * Reports an error when getAssocAtSameDate finds a row. The message carries the requested begin
   * date.
   */
  private void checkAssocNotExistsAtSameDate(
      final ManagedObject sourceAssocMo,
      final Date beginDate,
      final MessageHandler messageHandler) {
    final ManagedObject assocAtSameDateMo = getAssocAtSameDate(sourceAssocMo);
    if (assocAtSameDateMo != null) {
      messageHandler.addMessage(
          assocAtSameDateMo.getKey(),
          Message
              .error("msg.gips.feeAssociation.error.dateAlreadyExistsInSameCategory")
              .set("BEGIN_DATE", beginDate));
    }
  }

  /**
   * Skips the add when an earlier check already raised an error. Otherwise the manager adds the
   * association by fee id and date, passing -1 and reporting its own errors to the same handler.
   */
  private void checkFeeAssocNotAlreadyExistsAndAddAssoc(
      final ManagedObject sourceAssocMo,
      final Date beginDate,
      final ManagedObject feeMo,
      final MessageHandler messageHandler) {
    if (!messageHandler.hasErrors()) {
      associationManager.addAssociation(
          sourceAssocMo,
          feeMo.get(FeeType.ID),
          beginDate,
          messageHandler,
          -1);
    }
  }

  /**
   * Returns the first AssocType row with the same begin date, portfolio id and fee category id as
   * the given row, or null. Rows already in the set match themselves, which EditAction handles by
   * comparing keys.
   */
  private ManagedObject getAssocAtSameDate(final ManagedObject assocMo) {
    return moSet.getAll(
        AssocType.INSTANCE,
        new AndFilter(
            new MoFieldFilter(
                AssocType.BEGIN_DATE,
                assocMo.get(AssocType.BEGIN_DATE)),
            new MoFieldFilter(
                AssocType.PORTFOLIO_ID,
                assocMo.get(AssocType.PORTFOLIO_ID)),
            new MoFieldFilter(
                AssocType.FEE_CATEGORY_ID,
                assocMo.get(AssocType.FEE_CATEGORY_ID)))).getFirstOrNull();
  }

  /**
   * Creates a new association for the selected portfolio.
   */
  private class AddAction extends CustomAbstractAction {
    private final ImageIcon newIcon = IconsResource.getImageIcon("button-new");
    private final MoSet moSet;

    /**
     * The moSet argument is the panel's own set. The selection handler is used only to enable the
     * action when a portfolio is selected and the user has write rights.
     */
    private AddAction(
        final boolean isRightReadOnly,
        final MoSelectionHandler selectionHandler,
        final MoSet moSet) {
      this.moSet = moSet;
      putValue(NAME, ATRResource.getString("button.New"));
      putValue(SMALL_ICON, newIcon);
      putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New"));
      putValue(LONG_DESCRIPTION, ATRResource.getString("button.New"));
      setEnabled(false);
      selectionHandler.addListener(
          PortfolioType.INSTANCE,
          (MoSingleSelectionListener) portfolioMo -> setEnabled(portfolioMo != null && !isRightReadOnly));
    }

    @Override
    public void actionPerformed() {
      // portfolioMoSelected is set whenever the action is enabled, because a portfolio selection
      // both enables it and, once accepted, records the portfolio.
      final Integer portfolioId = portfolioMoSelected.get(PortfolioType.ID);
      final String portfolioName = portfolioMoSelected.get(PortfolioType.NAME);
      // The first share class loaded for the portfolio is used. Since only default share classes
      // are queried, this is the portfolio's default share class.
      final Integer shareId =
          moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, portfolioId)
              .getFirstOrNull()
              .get(PortfolioShareClassType.PORTF_SHARE_ID);

      final FeeAssocInputDialogFunctor feeAssocInputDialogFunctor =
          new FeeAssocInputDialogFunctor(moSet,
              portfolioName,
              selectionHandler,
              descriptionHandler,
              moAccess,
              FeeEntityAssociation.PORTFOLIO,
              feeVersionNameById);

      // The dialog opens with today's date and no fee preselected.
      feeAssocInputDialogFunctor.initWith(new Date(), null, true);
      final InputDialog inputDialog = InputDialog.init(PortfolioFeesAssociationsPanel.this, feeAssocInputDialogFunctor);
      if (inputDialog.show()) {
        final Date beginDate = feeAssocInputDialogFunctor.getBeginDate();
        final ManagedObject selectedFeeTypeMo = feeAssocInputDialogFunctor.getSelectedFeeTypeMo();
        // A new, unsaved row for the default share class, with the chosen fee and date;
        // FEE_CATEGORY_ID is not set here.
        final ManagedObject sourceAssocMo =
            ManagedObjectBuilder
                .init(AssocType.INSTANCE)
                .set(AssocType.SHARE_ID, shareId)
                .set(AssocType.PORTFOLIO_ID, portfolioId)
                .set(
                    AssocType.PORTFOLIO_TYPE,
                    portfolioMoSelected.get(PortfolioType.PORTFOLIO_TYPE))
                .set(AssocType.FEE_ID, selectedFeeTypeMo.get(FeeType.ID))
                .set(AssocType.BEGIN_DATE, beginDate)
                .getMo();
        final MessageHandler messageHandler = new MessageHandler();
        // Checks the date against closed periods. If the date is rejected but no error was
        // recorded, nothing is shown; otherwise only the first message is displayed.
        if (associationManager.checkClosedPeriodDate(
            Collections.singletonList(sourceAssocMo),
            beginDate,
            messageHandler,
            moAccess)) {
          addAssocMo(sourceAssocMo, beginDate, selectedFeeTypeMo);
          selectionHandler.forceSelect(sourceAssocMo);
        } else if (messageHandler.hasErrors()) {
          MessageDialog.showMessageDialog(
              PortfolioFeesAssociationsPanel.this,
              messageHandler.getMessages().get(0).getMessage());
        }
      }
    }
  }

  /**
   * Edit the begin date of an association.
   * 
   */
  private class EditAction extends CustomAbstractAction {
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    /**
     * Starts disabled; the association listener in initListeners enables it.
     */
    EditAction(
        final MoSelectionHandler selectionHandler,
        final MoSet moSet) {
      this.selectionHandler = selectionHandler;
      this.moSet = moSet;
      putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
      putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("button.Edit"));
      putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("button.Edit"));
      setEnabled(false);
    }

    @Override
    public void actionPerformed() {
      final String portfolioName = portfolioMoSelected.get(PortfolioType.NAME);
      final FeeAssocInputDialogFunctor feeAssocInputDialogFunctor =
          new FeeAssocInputDialogFunctor(moSet, portfolioName, selectionHandler, descriptionHandler, moAccess,
              FeeEntityAssociation.PORTFOLIO, feeVersionNameById);
      // Edit is enabled only with a selected row, so this row is expected to be present.
      final ManagedObject oldAssocMo = selectionHandler.getLastSelectedMo(AssocType.INSTANCE);
      final ManagedObject feeMo =
          moSet.find(FeeType.INSTANCE, FeeType.ID, oldAssocMo.get(AssocType.FEE_ID)).getFirstOrNull();

      // The dialog opens with the row's current date and fee.
      feeAssocInputDialogFunctor.initWith(oldAssocMo.get(AssocType.BEGIN_DATE), feeMo, false);
      final InputDialog inputDialog = InputDialog.init(PortfolioFeesAssociationsPanel.this, feeAssocInputDialogFunctor);
      // On cancel the old row is selected again and nothing changes.
      if (!inputDialog.show()) {
        selectionHandler.forceSelect(oldAssocMo);
        return;
      }

      final Date beginDate = feeAssocInputDialogFunctor.getBeginDate();
      final ManagedObject selectedFeeTypeMo = feeAssocInputDialogFunctor.getSelectedFeeTypeMo();
      // Only the begin date changes on the copy; the chosen fee is passed to addAssocMo on its
      // own.
      final ManagedObject newAssocMo = oldAssocMo.cloneBuilder().set(AssocType.BEGIN_DATE, beginDate).getMo();
      final MessageHandler messageHandler = new MessageHandler();
      if (associationManager.checkClosedPeriodDate(
          Collections.singletonList(newAssocMo),
          beginDate,
          messageHandler,
          moAccess)) {
        // A clash with another association at the new date is reported before anything is
        // deleted, and the old row is kept.
        final ManagedObject assocAtSameDateMo = getAssocAtSameDate(newAssocMo);
        // A match on the old row's own key is not a clash. Example: keeping the same date finds
        // the old row itself, so the edit goes on to delete and re-add.
        if (assocAtSameDateMo != null && !assocAtSameDateMo.getKey().equals(oldAssocMo.getKey())) {
          // The same-date check in addAssocMo finds the clashing row, raises the error and skips
          // the add, so this call only shows the error dialog.
          addAssocMo(newAssocMo, beginDate, selectedFeeTypeMo);
          selectionHandler.forceSelect(oldAssocMo);
          return;
        }
        // The old association is deleted before the new one is added. The deletion listener
        // removes its FeeAssocType, so the same-date check does not count the row being edited. If
        // addAssocMo then fails for another reason, the old row stays deleted.
        associationManager.deleteAssociation(oldAssocMo);
        addAssocMo(newAssocMo, beginDate, selectedFeeTypeMo);
        selectionHandler.forceSelect(newAssocMo);
      } else if (messageHandler.hasErrors()) {
        MessageDialog.showMessageDialog(
            PortfolioFeesAssociationsPanel.this,
            messageHandler.getMessages().get(0).getMessage());
      }
    }
  }
}
