/*
 * Builds the editing panel for currency schemas: a list of schemas on the left, and on the right
 * the selected schema's name, code and its currency associations. Everything the panel displays or
 * edits shares one MoSet, and a second MoSet holds share source holdings that reference a schema.
 * A shared selection handler links the parts: selecting a schema filters the association table and
 * enables adding associations. Edits stay in memory until commit, which runs the validation checks
 * and then applies both sets.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyEditorProvider;
import com.brabetor.client.utils.comparable.SimpleDateWithNullValueLastMoComparableProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

class CurrencySchemaPanel extends AbstractJMoPanel {

  private final MoAccess moAccess;
  private final boolean isRightReadOnly;

  /**
   * Holds users, currency types and their translations from the cache, plus every currency schema
   * and every schema association from the database.
   */
  private MoSet moSet;
  /**
   * Holds only the share source holdings whose CURRENCY_SCHEMA_ID is set, loaded with that column
   * alone, so deleting a schema can clear those references.
   */
  private MoSet sourcesMoSet;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  private JMoTable assocTable;
  private JMoTable currencySchemaTable;
  private JMoEditorFactory editorfactory;
  private JButton addCurrencySchemaAssocButton;
  private MoSetStatusHandler statusHandler;

  /**
   * The order is required: loadData fills moSet before the status handler and the editor factory
   * take it, createLayout builds assocTable and the add-association button before
   * registerListeners refers to them, and the first row is selected last so the listeners react to
   * it.
   */
  CurrencySchemaPanel(MoAccess moAccess, boolean isRightReadOnly) {
    this.moAccess = moAccess;
    this.isRightReadOnly = isRightReadOnly;
    this.selectionHandler = new MoSelectionHandler();
    this.descriptionHandler = moAccess.getDescriptionHandler();
    loadData();
    initMoSetStatusHandler();
    createLayout();
    registerListeners();
    TableUtils.selectFirstLine(currencySchemaTable);
  }

  @Override
  public boolean isModified() {
    // Reports pending changes in either set, so clearing a holding's schema reference alone also
    // counts as a modification.
    return moSet.containsChanges() || sourcesMoSet.containsChanges();
  }

  @Override
  public boolean commit() {
    // Checks are run again on the current in-memory state before saving; messages are shown in a
    // dialog, but only errors block the save, while warnings still let it continue.
    statusHandler.refresh();
    if (statusHandler.hasMessages()) {
      JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
      if (statusHandler.hasAtLeastOneError()) {
        return false;
      }
    }
    // Holdings are applied before schemas, so their references to a deleted schema are cleared
    // before the schema itself is removed.
    moAccess.applyChanges(sourcesMoSet, AuditCommentFunctor.DEFAULT);
    moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    currencySchemaTable.refresh();
    return true;
  }

  @Override
  protected void loadData() {
    // Both queries run in one runQueries call, and their results are merged with the cached
    // reference data into the single set used by tables, editors and checks.
    final MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale())
            .addAll(moAccess.getFromCache(TechUserType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess.startQuery(CurrencySchemaType.INSTANCE).selectAll(),
                                            moAccess.startQuery(CurrencySchemaAssocType.INSTANCE).selectAll()));
    moSet = builder.getMoSet();
    sourcesMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.startQuery(ShareSourceHoldingType.INSTANCE,
                                                                                      Constraints.isNotNull(ShareSourceHoldingType.CURRENCY_SCHEMA_ID))
                                                                           .select(ShareSourceHoldingType.CURRENCY_SCHEMA_ID)
                                                                           .execute()).getMoSet();
  }

  protected void createLayout() {
    setLayout(new BorderLayout());
    // The editor factory has to exist before the sub-panels are built, because the text editors
    // and all four buttons come from it.
    editorfactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
    final JSplitPane mainSplitPane = GUISplitPanelBuilder.initHorizontal()
                                                         .setLeft(createCurrencySchemaPanel())
                                                         .setRight(createCurrencySchemaAssocPanel())
                                                         .setDividerLocation(200)
                                                         .getSplitPane();
    add(mainSplitPane, BorderLayout.CENTER);
  }


  private JComponent createCurrencySchemaAssocPanel() {
    // The name and code editors come from the factory that was built on moSet and the shared
    // selection handler; the casts assume the factory returns text fields for these fields.
    final JTextField nameTxt = (JTextField) editorfactory.getEditor(CurrencySchemaType.NAME);
    final JTextField codeTxt = (JTextField) editorfactory.getEditor(CurrencySchemaType.CODE);
    final JPanel currencySchemaPanel = GUIGridPanelBuilder.init()
                                                          .add(descriptionHandler.getName(CurrencySchemaType.NAME), nameTxt).newRow()
                                                          .add(descriptionHandler.getName(CurrencySchemaType.CODE), codeTxt)
                                                          .getFilledPanel();


    final JPanel currencySchemaAssocPanel = new JPanel(new BorderLayout());
    currencySchemaAssocPanel.add(currencySchemaPanel, BorderLayout.NORTH);
    currencySchemaAssocPanel.add(currencySchemaAssocPanel(), BorderLayout.CENTER);
    JComponentUtils.resizeComponent(nameTxt, new Dimension(250, 20));
    JComponentUtils.resizeComponent(codeTxt, new Dimension(250, 20));

    return currencySchemaAssocPanel;
  }

  private JPanel currencySchemaAssocPanel() {
    // The filter keeps only associations whose CURRENCY_SCHEMA_ID equals the ID of the last
    // selected schema and shows nothing when no schema is selected. Because it reads the selection
    // each time it runs, the table has to be refreshed whenever the selection changes.
    assocTable = JMoTableBuilder.init(CurrencySchemaAssocType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                                .setFilter((currencySchemaAssocMo) -> {
                                  final ManagedObject currencySchemaMo = selectionHandler.getLastSelectedMo(CurrencySchemaType.INSTANCE);
                                  return currencySchemaMo != null && IntegerUtils.equals(currencySchemaAssocMo.get(CurrencySchemaAssocType.CURRENCY_SCHEMA_ID),
                                                                                         currencySchemaMo.get(CurrencySchemaType.ID));
                                })
                                .addEditableColumn(CurrencySchemaAssocType.CURRENCY_ID, new CurrencyEditorProvider(isRightReadOnly, CurrencySchemaAssocType.CURRENCY_ID,
                                                                                                                   currencyMo -> currencyMo != null && !currencyMo.get(TCurrencyType.ID).equals(TCurrencyType.UNDEFINED_CURRENCY)))
                                .addEditableColumn(CurrencySchemaAssocType.END_DATE)
                                .setDefaultSorted()
                                .setCurrentColumnComparableProvider(new SimpleDateWithNullValueLastMoComparableProvider(CurrencySchemaAssocType.END_DATE, true))
                                .addEditableColumn(CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE)
                                .getTable();

    assocTable.setName("currencySchemaAssocTable");
    final JPanel assocPanel = new JPanel(new BorderLayout());
    assocPanel.add(createToolBarForAssoc(), BorderLayout.NORTH);
    assocPanel.add(new JScrollPane(assocTable));
    return assocPanel;
  }

  private JToolBar createToolBarForAssoc() {
    final JToolBar toolBar = new JToolBar();
    toolBar.add(createAddCurrencySchemaAssocButton());
    toolBar.add(createDeleteCurrencySchemaAssocButton());
    return toolBar;
  }

  private void registerListeners() {
    // The add-association action reads the selected schema's ID, so the button stays disabled
    // while no schema is selected. The refresh then re-applies the selection-based filter.
    selectionHandler.addListener(CurrencySchemaType.INSTANCE, (MoSingleSelectionListener) (mo) -> {
      if (mo == null) {
        addCurrencySchemaAssocButton.setEnabled(false);
      } else {
        addCurrencySchemaAssocButton.setEnabled(true);
      }
      assocTable.refresh();
    });

    // Any field update on an association, including the CURRENCY_SCHEMA_ID set on a newly added
    // row, refreshes the table so filtering and END_DATE sorting follow the edit.
    moSet.addUpdateChangeListener(CurrencySchemaAssocType.INSTANCE,(mo, field, value) -> assocTable.refresh());
  }

  private JPanel createCurrencySchemaPanel() {
    final JPanel backEndLoadPanel = new JPanel(new BorderLayout());
    backEndLoadPanel.add(createCurrencySchemaTablePanel(), BorderLayout.CENTER);
    backEndLoadPanel.add(createToolBar(),BorderLayout.NORTH);
    return backEndLoadPanel;
  }

  private JScrollPane createCurrencySchemaTablePanel() {
    currencySchemaTable = JMoTableBuilder
            .init(CurrencySchemaType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
            .sortOnNextColumn().addColumn(CurrencySchemaType.NAME)
            .getTable();
    currencySchemaTable.setName("currencySchemaTable");
    return new JScrollPane(currencySchemaTable);
  }

  private JToolBar createToolBar() {
    final JToolBar toolBar = new JToolBar();
    toolBar.add(createAddCurrencySchemaButton());
    toolBar.add(createDeleteCurrencySchemaButton());
    return toolBar;
  }


  private JButton createAddCurrencySchemaButton() {
    // The builder gets its own unused selection handler and a no-op functor; the real work happens
    // in the ActionListener added below.
    final JButton addCurrencySchemaButton = editorfactory.getJMoButton(
            JMoButtonBuilder.initWithObjectType(CurrencySchemaType.INSTANCE)
                      .withSelectionHandler(new MoSelectionHandler())
                      .withActionFunctor(MoFunctor.NULL)
                      .withIcon(IconsResource.getImageIcon("button-new"))
                      .withName("addCurrencySchemaButton")
                      .withTooltip(ATRResource.getString("new.currency.schema")));
    addCurrencySchemaButton.addActionListener((e) -> {
      // A new schema gets the next ID from moAccess, then empty CODE and NAME, and is selected so
      // the editors and the association table switch to it.
      final Key newMoKey = KeyBuilder.createSingle(CurrencySchemaType.INSTANCE, moAccess.getNextId(CurrencySchemaType.INSTANCE));
      final ManagedObject newCurrencySchemaMo = moSet.create(newMoKey);
      moSet.update(newMoKey, CurrencySchemaType.CODE, "");
      moSet.update(newMoKey, CurrencySchemaType.NAME, "");
      selectionHandler.select(newCurrencySchemaMo);
      currencySchemaTable.ensureSelectedRowIsVisible();
      currencySchemaTable.refresh();
    });
    addCurrencySchemaButton.setEnabled(true);
    return addCurrencySchemaButton;
  }

  private JButton createDeleteCurrencySchemaButton() {
    // The delete action uses the shared selection handler, so it acts on the schema the user
    // selected; the button starts disabled.
    final JButton deleteCurrencySchemaButton = editorfactory.getJMoButton(
            JMoButtonBuilder.initWithObjectType(CurrencySchemaType.INSTANCE)
                      .withSelectionHandler(selectionHandler)
                      .withActionFunctor((mo) -> {
                        final ManagedObject currencySchemaMo = mo;
                        // Confirmation is asked only when holdings reference this schema;
                        // JOptionPane.YES_OPTION is 0, so any other answer, including closing the
                        // dialog, cancels the deletion.
                        MoList shareSourceHoldingMos = sourcesMoSet.find(ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.CURRENCY_SCHEMA_ID, currencySchemaMo.get(CurrencySchemaType.ID));
                        boolean confirm = true;
                        if (shareSourceHoldingMos.isNotEmpty()) {
                          int returnValue = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.delete.currencySchema.question"), ATRResource.getString("Dialog.deletion"),
                                                                          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                          confirm = 0 == returnValue;
                        }
                        if (!confirm) {
                          return;
                        }
                        // Cascade, all kept in memory until commit: the holdings lose their schema
                        // reference in sourcesMoSet, then every association of the schema is
                        // deleted, and the schema is deleted last.
                        for (ManagedObject shareSourceHoldingMo : shareSourceHoldingMos) {
                          sourcesMoSet.update(shareSourceHoldingMo.getKey(), ShareSourceHoldingType.CURRENCY_SCHEMA_ID, null);
                        }
                        MoList currencySchemaAssocMos = moSet.find(CurrencySchemaAssocType.INSTANCE, CurrencySchemaAssocType.CURRENCY_SCHEMA_ID, currencySchemaMo.get(CurrencySchemaType.ID));
                        for (ManagedObject currencySchemaAssocMo : currencySchemaAssocMos) {
                          moSet.delete(currencySchemaAssocMo.getKey());
                        }
                        moSet.delete(currencySchemaMo.getKey());
                      })
                      .withIcon(IconsResource.getImageIcon("button-delete"))
                      .withName("deleteCurrencySchemaButton")
                      .withTooltip(ATRResource.getString("delete.currency.schema")));
    deleteCurrencySchemaButton.setEnabled(false);
    return deleteCurrencySchemaButton;
  }

  private JButton createAddCurrencySchemaAssocButton() {
    final JButton addCurrencySchemaAssocButton = editorfactory.getJMoButton(
            JMoButtonBuilder.initWithObjectType(CurrencySchemaAssocType.INSTANCE)
                      .withSelectionHandler(new MoSelectionHandler())
                      .withActionFunctor(MoFunctor.NULL)
                      .withIcon(IconsResource.getImageIcon("button-new"))
                      .withName("addCurrencySchemaAssocButton")
                      .withTooltip(ATRResource.getString("new.currency.schema.assoc")));

    // Kept in a field so the schema selection listener can enable or disable it.
    this.addCurrencySchemaAssocButton = addCurrencySchemaAssocButton;
    this.addCurrencySchemaAssocButton.addActionListener((e) -> {
      // The association is created with the next ID and then linked to the last selected schema.
      // If no schema were selected this would fail on null, which is why the button is disabled
      // without a selection.
      final Key key = KeyBuilder.createSingle(CurrencySchemaAssocType.INSTANCE, moAccess.getNextId(CurrencySchemaAssocType.INSTANCE));
      moSet.create(key);
      ManagedObject currencySchemaMo = selectionHandler.getLastSelectedMo(CurrencySchemaType.INSTANCE);
      moSet.update(key, CurrencySchemaAssocType.CURRENCY_SCHEMA_ID, currencySchemaMo.get(CurrencySchemaType.ID));
    });
    this.addCurrencySchemaAssocButton.setEnabled(false);
    return this.addCurrencySchemaAssocButton;
  }

  private JButton createDeleteCurrencySchemaAssocButton() {

    // Deletes only the selected association, with no confirmation; the schema-level checks run
    // again at commit.
    final JButton deleteCurrencySchemaAssocButton = editorfactory.getJMoButton(
            JMoButtonBuilder.initWithObjectType(CurrencySchemaAssocType.INSTANCE)
                      .withSelectionHandler(selectionHandler)
                      .withActionFunctor((mo) -> {
                        final ManagedObject currencySchemaAssocMo = mo;
                        moSet.delete(currencySchemaAssocMo.getKey());
                      })
                      .withIcon(IconsResource.getImageIcon("button-delete"))
                      .withName("deleteCurrencySchemaAssocButton")
                      .withTooltip(ATRResource.getString("delete.currency.schema.assoc")));

    deleteCurrencySchemaAssocButton.setEnabled(false);
    return deleteCurrencySchemaAssocButton;
  }

  private void initMoSetStatusHandler() {
    // Checks are registered for CurrencySchemaType, so each of the six runs once per schema and
    // looks up that schema's associations itself.
    statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{CurrencySchemaType.INSTANCE}, false, descriptionHandler);
    statusHandler.addCheck(new OneAssocWithNullEndDateCheck());
    statusHandler.addCheck(new NoRedundantCurrencyCheck());
    statusHandler.addCheck(new EndDateUnicityCheck());
    statusHandler.addCheck(new AtLeastTwoCurrenciesCheck());
    statusHandler.addCheck(new IrrevocableConversionRateMandatoryCheck());
    statusHandler.addCheck(new IrrevocableConversionRateNotZeroCheck());
  }

  /**
   * Called by the frame with an optional ID from the frame manager; null means no request and the
   * current selection is kept. Otherwise the schema with that ID is looked up in moSet and
   * selected.
   */
  public void selectCurrencySchema(Integer currencySchemaId) {
    if (currencySchemaId == null) {
      return;
    }
    selectionHandler.select(moSet.findMo(KeyBuilder.createSingle(CurrencySchemaType.INSTANCE, currencySchemaId)));
  }
}
