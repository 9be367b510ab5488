/*
 * Screen for viewing and editing one portfolio's life periods. loadData fills moSet with alive
 * standard or aggregated portfolios for the combo box. Pressing View, or calling
 * initialiseSelection, runs loadPortfolioShareAndLifePeriods, which swaps that portfolio's life
 * periods and share classes into the same set. The table, the three actions, the status checks and
 * the commit all share moSet, selectionHandler and statusHandler, so the constructor order
 * matters: data first, then the status handler, then the layout, then the checks. commit
 * validates, then saves through an impact dialog and, on save, runs an operation that deletes the
 * portfolio's inconsistent total-return results.
 */
package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.portfolio.lifeperiod.impact.LifePeriodImpactEntitiesRetriever;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.BeginDateShouldBeBeforeEndDateCheck;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.operations.portfolio.DeleteLifePeriodTotalReturnResultsContext;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

class PortfolioLifePeriodPanel extends AbstractJMoPanel {

  private final MoAccess moAccess;
  private final boolean isRightReadOnly;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Not final because loadData assigns it; in this class that happens once, from the constructor,
   * and every component built afterwards holds this same instance.
   */
  private MoSet moSet;
  private final MoSetStatusHandler statusHandler;
  private JMoTable lifePeriodTable;
  /**
   * Kept as AddAction rather than CustomAbstractAction so setViewedManagedObject can be called
   * when the viewed portfolio changes.
   */
  private AddAction addAction;
  /**
   * Kept in a field so a double-click in the table can trigger the same edit as the toolbar
   * button.
   */
  private CustomAbstractAction editAction;

  PortfolioLifePeriodPanel(MoAccess moAccess, boolean isRightReadOnly) {
    this.moAccess = moAccess;
    // Filtering on PortfolioType is switched on before loadData runs its portfolio query.
    this.moAccess.useFiltering(PortfolioType.INSTANCE);
    this.isRightReadOnly = isRightReadOnly;
    selectionHandler = new MoSelectionHandler();
    descriptionHandler = moAccess.getDescriptionHandler();
    // loadData must run before the status handler and the layout are built, since both take moSet
    // at construction.
    loadData();
    statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{PortfolioLifePeriodType.INSTANCE}, false, descriptionHandler);
    // createLayout builds the actions, which receive statusHandler, so it must follow that
    // handler's creation.
    createLayout();
    // Checks are registered last, once the set and the components exist.
    registerChecks();
  }

  public void initialiseSelection(Integer portfolioId) {
    // getFirstOrNull yields null when the id is not among the loaded portfolios;
    // loadPortfolioShareAndLifePeriods then only clears the add action's viewed portfolio and
    // loads nothing.
    ManagedObject portfolioMo = moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, portfolioId).getFirstOrNull();
    selectionHandler.forceSelect(portfolioMo);
    loadPortfolioShareAndLifePeriods();
  }

  @Override
  public boolean isModified() {
    // Only changes to GraphicalPortfolioLifePeriodType objects are counted, and the same type is
    // what commit passes to applyChanges.
    return moSet.containsChanges(new ObjectType[]{GraphicalPortfolioLifePeriodType.INSTANCE});
  }

  @Override
  public boolean commit() {
    // Validation runs before anything is saved; errors abort with false, while warnings are shown
    // but do not stop the save.
    if (!checkData()) return false;
    // The portfolio id is captured now because the save lambda, the audit functor and the impact
    // retriever all use it later.
    final Integer portfolioId = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
    // The dialog wraps applyChanges, and its showDialog result becomes commit's result, which both
    // the frame and the View button rely on.
    return ResultImpactTriggerDialog.init(
        moAccess,
        this,
        () -> moAccess.applyChanges(
                      moSet,
                      new AuditCommentFunctor() {
                        @Override
                        public void onCancelWithoutSaving() {
                        }

                        @Override
                        public void onSave() {
                          // Runs only when the changes are actually saved; cancelling without
                          // saving does nothing.
                          deleteInconsistentTotalReturnResults(portfolioId);
                        }
                      },
                      new ObjectType[] {GraphicalPortfolioLifePeriodType.INSTANCE}),
            IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
        .withImpactEntitiesRetriever(new LifePeriodImpactEntitiesRetriever(portfolioId, moSet)).showDialog(false);
  }

  private void deleteInconsistentTotalReturnResults(Integer portfolioId) {
    // Errors from the operation are reported through a dialog parented to this panel.
    DeleteLifePeriodTotalReturnResultsContext context =
        new DeleteLifePeriodTotalReturnResultsContext(portfolioId, new MoOperationErrorCallbackDialog(this));
    moAccess.runOperation(context);
  }

  @Override
  protected void loadData() {
    // Builds a new set of portfolios that are standard or aggregated and also match the
    // alive-without-all constraint, keeping only id, code, name and begin-invest date.
    moSet = MoSetBuilder.init(moAccess.getLocale())
      .addAll(moAccess.runQueries(
          moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(
            Constraints.or(
              PortfolioConstraints.getStandardConstraint(),
              PortfolioConstraints.getAggregatedConstraint()),
            PortfolioConstraints.getAliveWithoutAllPortfolioConstraint()))
            .select(PortfolioType.ID)
            .select(PortfolioType.CODE)
            .select(PortfolioType.NAME)
            .select(PortfolioType.PORTF_BEGIN_INVEST_DATE)))
      .getMoSet();
  }

  protected void createLayout() {
    setLayout(new BorderLayout());
    // Search criteria go at the top and the life-period table fills the rest.
    add(createFilterPanel(), BorderLayout.NORTH);
    add(createTablePanel(), BorderLayout.CENTER);
  }

  private JPanel createFilterPanel() {
    // The combo is bound to moSet and selectionHandler, so picking a portfolio updates the last
    // selected PortfolioType object that loadPortfolioShareAndLifePeriods reads.
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).withoutConfiguration().withName("portfolioCombo").get(moAccess, selectionHandler);
    JPanel portfolioPanelWithLabel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioPanel).getFilledPanel();
    JPanel panel = GUIGridPanelBuilder
      .init()
      .add(portfolioPanelWithLabel)
      .newRow()
      .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
      .getFilledPanel();

    panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SearchCriteria")));

    return panel;
  }

  private JComponent createViewButton() {
    JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
    // With unsaved changes, closing the dialog reloads nothing and keeps the edits. Yes commits
    // and reloads only if commit returned true; for example, a failed check gives
    // keepModifications = true, so nothing is reloaded. No discards the edits by reloading.
    viewButton.addActionListener(e -> {
      // Action recherche
      if (isModified()) {
        int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
            ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (choice != JOptionPane.CLOSED_OPTION) {
          boolean keepModifications = false;
          if (choice == JOptionPane.YES_OPTION) {
            keepModifications = !commit();
          }

          if (!keepModifications) {
            loadPortfolioShareAndLifePeriods();
          }
        }
      } else {
        loadPortfolioShareAndLifePeriods();
      }
    });
    viewButton.setToolTipText(ATRResource.getString("button.View"));
    return viewButton;
  }

  private void loadPortfolioShareAndLifePeriods() {
    ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    // Updated before the null check, so the add action also learns when no portfolio is selected.
    addAction.setViewedManagedObject(portfolioMo);
    if (portfolioMo == null) {
      return;
    }
    // One runQueries call runs both queries, and their results come back together in a single
    // list.
    List<ManagedObject> portfolioShareLifePeriodMos = moAccess.runQueries(
        moAccess.startQuery(PortfolioLifePeriodType.INSTANCE,
            Constraints.equal(PortfolioLifePeriodType.PORTFOLIO_ID, portfolioMo.get(PortfolioType.ID))).selectAll(),
        moAccess.startQuery(PortfolioShareClassType.INSTANCE,
            Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioMo.get(PortfolioType.ID))).selectAll());
    // Only the life-period and share-class types are reset, so the portfolio list feeding the
    // combo stays loaded.
    moSet.reset(new ObjectType[]{PortfolioLifePeriodType.INSTANCE, PortfolioShareClassType.INSTANCE}, portfolioShareLifePeriodMos);
  }

  private JPanel createTablePanel() {
    // One adapter serves both date columns; in read-only mode a double-click does nothing.
    ColumnMouseListenerAdapter doubleClicEditAdapter = new ColumnMouseListenerAdapter() {
      @Override
      public void doubleClicked(ManagedObject managedObject) {
        if (!isRightReadOnly) {
          editAction.actionPerformed();
        }
      }
    };

    // The table shows begin date then end date from the shared set, with no status provider.
    // Multiple selection lets RemoveAction delete several periods at once.
    lifePeriodTable = JMoTableBuilder
            .init(PortfolioLifePeriodType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
            .addColumn(PortfolioLifePeriodType.BEGIN_DATE)
            .addCurrentColumnMouseListener(doubleClicEditAdapter)
            .setDefaultSorted().addColumn(PortfolioLifePeriodType.END_DATE)
            .addCurrentColumnMouseListener(doubleClicEditAdapter)
            .setSelectionMultiple(true)
            .disableSort()
            .setScrollable(true)
            .getTable();
    // Indexes 0 and 1 are the begin and end columns, in the order they were added above.
    TableUtils.resizeDateColumn(lifePeriodTable, 0);
    TableUtils.resizeDateColumn(lifePeriodTable, 1);
    JPanel jPanel = new JPanel(new BorderLayout());
    // The toolbar must be built after lifePeriodTable is assigned, because createJToolBarAndPopUp
    // attaches the popup menu and Excel support to it.
    jPanel.add(this.createJToolBarAndPopUp(), BorderLayout.NORTH);
    jPanel.add(new JScrollPane(lifePeriodTable), BorderLayout.CENTER);
    jPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(PortfolioLifePeriodType.INSTANCE)));
    return jPanel;
  }

  /**
   * The same action instances go on the toolbar and the popup, so the two share enabled state and
   * behaviour.
   */
  private JToolBar createJToolBarAndPopUp() {
    JToolBar toolBar = new JToolBar();
    //add toolbar Action
    addAction = new AddAction(moSet, selectionHandler, descriptionHandler, statusHandler, this, isRightReadOnly);
    toolBar.add(addAction).setName("add");

    //edit toolbar Action
    editAction = new EditAction(moSet, selectionHandler, descriptionHandler, statusHandler, this, isRightReadOnly);
    toolBar.add(editAction).setName("edit");

    //suppr toolbar Action
    CustomAbstractAction deleteAction = new RemoveAction(moSet, selectionHandler, this, isRightReadOnly);
    toolBar.add(deleteAction).setName("delete");

    toolBar.addSeparator();

    JMoPopupMenu tablePopupMenu = new JMoPopupMenu();
    tablePopupMenu.add(addAction);
    tablePopupMenu.add(editAction);
    tablePopupMenu.add(deleteAction);

    ExcelSupportBuilder.addExcelSupportToJMo(lifePeriodTable, tablePopupMenu, moSet);
    lifePeriodTable.setPopupMenu(tablePopupMenu);
    return toolBar;
  }

  private boolean checkData() {
    // Only PortfolioLifePeriodType objects are checked. Any message opens the status dialog, but
    // only an error makes this return false; warnings alone show the dialog and return true.
    statusHandler.refresh(moSet.getAll(PortfolioLifePeriodType.INSTANCE));
    if (statusHandler.hasMessages()) {
      JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
      if (statusHandler.hasAtLeastOneError()) return false;
    }
    return true;
  }

  private void registerChecks() {
    // Adds a date-overlap check between periods and a begin-before-end check on each period.
    statusHandler.addCheck(new PortfolioLifePeriodDateOverlapCheck());
    statusHandler.addCheck(new BeginDateShouldBeBeforeEndDateCheck(PortfolioLifePeriodType.INSTANCE, PortfolioLifePeriodType.BEGIN_DATE, PortfolioLifePeriodType.END_DATE, true));
    // safeRefresh runs the checks just registered against the data currently in the set.
    statusHandler.safeRefresh();
  }

}
