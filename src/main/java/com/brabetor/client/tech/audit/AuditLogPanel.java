/*
 * Builds a Swing screen that queries audit log records and shows them in a paged, exportable
 * table. The user picks an audit entity type in a category combo, then optionally an entity, a
 * user, a date range, a manual-only flag and a set of perimeters; the view button then runs an
 * AuditLogOperationContext through MoAccess. The returned rows replace the AuditLogType objects in
 * the shared MoSet, which the table displays. One MoSet and one MoSelectionHandler are shared by
 * every editor, the table and the filter panel, and the chosen values are read back as the
 * handler's last selected mo. Changing the entity type clears the results, loads that type's
 * entities through a visitor, and rebuilds the entity combo and the perimeter check boxes.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.BooleanMoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellIconProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelAdapterContainer;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.gui.table.exports.ExcelExportAction;
import com.brabetor.gui.table.exports.PdfExportAction;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.tech.operations.AuditLogOperationContext;
import com.brabetor.metamodel.audit.AuditLogComparableProvider;
import com.brabetor.metamodel.audit.AuditLogType;
import com.brabetor.metamodel.audit.AuditLogsMatrix;
import com.brabetor.metamodel.audit.TAuditEntityCategoryTypeType;
import com.brabetor.metamodel.audit.TAuditEntityTypeLgType;
import com.brabetor.metamodel.audit.TAuditEntityTypeType;
import com.brabetor.metamodel.audit.TAuditPerimeterTypeLgType;
import com.brabetor.metamodel.audit.TAuditPerimeterTypeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no editable state: isModified and commit both always return false.
 */
public class AuditLogPanel extends AbstractJMoPanel {

  private final MoAccess moAccess;
  private final boolean rightReadOnly;
  private final MoDescriptionHandler descriptionHandler;
  private final JPanel entityComboSelectionPanel = new JPanel(new BorderLayout());
  private final JPanel resultsPanel = new JPanel(new BorderLayout());
  /**
   * Sits below the results; shows the row-limit warning and is cleared by a new type selection or
   * by a query that stays under the limit.
   */
  private final AlertLabel warningLabel = new AlertLabel();
  /**
   * Visibility group of the SOURCE_ID, BEGIN_DATE and END_DATE columns, used both when building
   * the table and when a query result shows whether those columns apply.
   */
  private final int TYPOGEN_GROUP = 1;
  /**
   * Holds the cached typology mos, the instrument delegate and the current audit rows; only the
   * AuditLogType part is replaced by queries and type changes.
   */
  private MoSet moSet;
  private JMoEditorFactory editorFactory;
  private JPanel auditPerimeterPanel;
  /**
   * Maps each perimeter type mo allowed for the current entity type to its check box;
   * updatePerimeterPanel rebuilds it and getSelectedAuditPerimeterTypeIds reads it.
   */
  private HashMap<ManagedObject, JCheckBox> checkBoxByAuditPerimeter;
  private MoSelectionHandler selectionHandler;
  private GUIDateComboBox beginDate;
  private GUIDateComboBox endDate;
  /**
   * Object type of the entities offered for the selected audit entity type; viewAudits uses it to
   * find the selected entity and its id field.
   */
  private ObjectType currentEntityObjectType;
  private JMoTable auditsTable;
  private ExcelExportAction excelExportAction;
  private PdfExportAction pdfExportAction;
  /**
   * Replaced each time the entity type changes, and the new instance is handed to filterPanel.
   */
  private JMoFilterableCombo entityComboBox;
  private AuditLogFilterPanel filterPanel;
  private JCheckBox onlyManualChangesCheckBox;
  private JCheckBox selectPerimeterCheckBox;
  private JMoCategoryComboBox entityCategoryCombo;

  /**
   * loadData must run first, because createLayout builds editors, combos and the table over moSet.
   */
  public AuditLogPanel(MoAccess moAccess, boolean isRightReadOnly) {
    this.moAccess = moAccess;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.rightReadOnly = isRightReadOnly;

    loadData();
    createLayout();
  }

  /**
   * Combines cached users, entity types, perimeter types, audit entity types, typogen types and
   * data providers (with their language rows) with the in-memory audit category mos, and registers
   * the cached instrument MoSet as the delegate for InstrumentType.
   */
  protected void loadData() {
    moSet = MoSetBuilder.init(moAccess.getLocale())
        .addAll(moAccess.getFromCache(TechUserType.INSTANCE,
                                      TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
                                      TAuditPerimeterTypeType.INSTANCE, TAuditPerimeterTypeLgType.INSTANCE,
                                      TAuditEntityTypeType.INSTANCE, TAuditEntityTypeLgType.INSTANCE,
                                      TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE,
                                      TDataProviderType.INSTANCE))
        .addAll(TAuditEntityCategoryTypeType.INSTANCE.getInitialMos())
        .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
        .getMoSet();
  }

  @Override
  protected void createLayout() {
    // The map and the perimeter panel must exist before the category combo is built, since its
    // selection callback rebuilds both through updatePerimeterPanel.
    checkBoxByAuditPerimeter = new HashMap<>();
    createAuditPerimeterPanel();

    setLayout(new BorderLayout());
    // selectionHandler and editorFactory are needed by the category combo, the filter editors and
    // the table built below.
    selectionHandler = new MoSelectionHandler();
    editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
    // Must come before AuditLogFilterPanel, which receives entityComboBox; only the category
    // combo's selection callback assigns that field.
    JPanel entitySelectionPanel = createEntitySelectionPanel();
    filterPanel = new AuditLogFilterPanel(entityComboBox, selectionHandler, moSet, moAccess);
    // Rows: entity type selector; XML filter panel spanning three cells; criteria in one cell
    // beside perimeters in two; then a blank cell and the right-aligned view button.
    JPanel selectionPanel = GUIGridPanelBuilder.init()
                                               .add(entitySelectionPanel).newRow()
                                               .add(filterPanel, 3).newRow()
                                               .add(createFilterPanel(), 1).add(auditPerimeterPanel, 2).newRow()
                                               .insertBlank().add(createViewButton())
                                               .getFilledPanel();

    createAuditLogTable();
    resultsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("results")));

    // Criteria go in the top pane and results in the bottom one, which the user can collapse with
    // one click.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.add(selectionPanel);
    splitPane.add(resultsPanel);
    splitPane.setOneTouchExpandable(true);
    add(splitPane);
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean commit() {
    return false;
  }

  /**
   * Opens the screen on a given entity: selects the audit entity type, loads its entities, selects
   * the entity, sets both dates and runs the query. If either the type id or the entity id is not
   * found in moSet, the query does not run; an unknown entity still leaves the type selected and
   * its entities loaded.
   */
  public void initialize(Integer entityId, Integer entityTypeId, Date fromDate, Date toDate) {
    ManagedObject selectedAuditEntityTypeMo = moSet.findMo(KeyBuilder.createSingle(TAuditEntityTypeType.INSTANCE, entityTypeId));
    if (selectedAuditEntityTypeMo != null) {
      entityCategoryCombo.getList().setSelectedValue(selectedAuditEntityTypeMo, true);
      // load is called here directly, so the entity mos are in moSet before findMo looks the
      // entity up by the returned object type.
      ObjectType entityObjectType = load(selectedAuditEntityTypeMo);
      ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(entityObjectType, entityId));
      if (entityMo != null) {
        entityComboBox.setSelectedItem(entityMo);
        beginDate.setDate(fromDate);
        endDate.setDate(toDate);
        viewAudits();
      }
    }
  }

  private JComponent createViewButton() {
    JButton viewButton = editorFactory.getJButton(JButtonBuilder.init()
                                                                .withActionListener(e -> viewAudits())
                                                                .withLabel(ATRResource.getString("button.View"))
                                                                .withIcon(IconsResource.getImageIcon("preview.icon")));
    return GUIGridPanelBuilder.initAnchorRight().add(viewButton).getFilledPanel();
  }

  /**
   * Reads all criteria from the widgets and the selection handler, runs the audit operation,
   * stores the returned rows in moSet, then updates the exports, the typogen columns, the table
   * and the limit warning.
   */
  private void viewAudits() {
    String xmlFilter = filterPanel.getXml();

    Integer entityTypeId = getSelectedAuditEntityTypeId();
    // With no entity selected, the query covers every entity of the type.
    Integer selectedEntityId = AuditLogOperationContext.ALL_ENTITY;
    ManagedObject selectedEntityMo = selectionHandler.getLastSelectedMo(currentEntityObjectType);
    if (selectedEntityMo != null) {
      selectedEntityId = (Integer) selectedEntityMo.get(currentEntityObjectType.getIdField());
    } else if (TEntityTypeType.isEntityLot(entityTypeId)) {
      String groupName = descriptionHandler.getName(currentEntityObjectType);
      JOptionPane.showMessageDialog(this,
                                    ATRResource.getMessage("audit.log.group.mandatory", groupName),
                                    ATRResource.getString("warning"),
                                    JOptionPane.WARNING_MESSAGE);

      return;
    }

    // The perimeter ids arrive sorted ascending; the user id is null when no user is chosen, and
    // only the language code of the locale is sent.
    AuditLogOperationContext auditLogOperationContext = new AuditLogOperationContext(entityTypeId, selectedEntityId, xmlFilter,
                                                                                     getSelectedAuditPerimeterTypeIds(), getBeginDate(), getEndDate(),
                                                                                     getTechUserId(), onlyManualChanges(),
                                                                                     moAccess.getLocale().getLanguage(),
                                                                                     new MoOperationErrorCallbackDialog(this));
    moAccess.runOperation(auditLogOperationContext);
    // The rows are read from the context after runOperation returns.
    MoList auditLogMos = auditLogOperationContext.getAuditLogMos();
    // Only AuditLogType objects are replaced, so the cached typology mos that the columns render
    // with stay loaded.
    moSet.reset(new ObjectType[]{AuditLogType.INSTANCE}, auditLogMos);
    // Exports are enabled only when the query returned rows; an empty result disables both again.
    excelExportAction.setEnabled(auditLogMos.isNotEmpty());
    pdfExportAction.setEnabled(auditLogMos.isNotEmpty());

    // Perimeter type 8 holds the typogen audits
    boolean hasTypogenAudit = auditLogMos.getUniqueValues(AuditLogType.AUDIT_PERIMETER_TYPE_ID)
                                         .stream().anyMatch(perimeter -> IntegerUtils.equals(8, perimeter));

    // For example, perimeters {3, 8} in the result show the typogen columns, while {3, 5} hides
    // them.
    if (hasTypogenAudit) {
      auditsTable.setVisible(TYPOGEN_GROUP, true);
    } else {
      auditsTable.setVisible(TYPOGEN_GROUP, false);
    }

    // Refresh after the reset so the table shows the new rows and the new column visibility.
    auditsTable.refresh();

    // When the result was capped, the warning shows the cap value taken from the context.
    if (auditLogOperationContext.isLimitationReached()) {
      warningLabel
          .warning(Message.warning("msg.audit.limit.reached").set("AUDIT_LIMITATION", auditLogOperationContext.getLimitation()).toString(), IconsResource.getImageIcon("icon.warning"));
    } else {
      warningLabel.clear();
    }
  }

  /**
   * HashMap iteration order is unspecified, so the ids are sorted to give a stable order: checked
   * perimeters 5 and 2 give [2, 5]. The list is empty when no box is checked.
   */
  private List<Integer> getSelectedAuditPerimeterTypeIds() {
    List<Integer> selectedAuditPerimeterTypeIds = new ArrayList<>();
    for (ManagedObject auditPerimeter : checkBoxByAuditPerimeter.keySet()) {
      JCheckBox checkBox = checkBoxByAuditPerimeter.get(auditPerimeter);
      if (checkBox.isSelected()) {
        selectedAuditPerimeterTypeIds.add(auditPerimeter.get(TAuditPerimeterTypeType.ID));
      }
    }

    Collections.sort(selectedAuditPerimeterTypeIds);
    return selectedAuditPerimeterTypeIds;
  }

  /**
   * Returns null when no audit entity type has been selected.
   */
  private Integer getSelectedAuditEntityTypeId() {
    ManagedObject auditEntityTypeMo = selectionHandler.getLastSelectedMo(TAuditEntityTypeType.INSTANCE);
    if (auditEntityTypeMo == null) {
      return null;
    }
    return auditEntityTypeMo.get(TAuditEntityTypeType.ID);
  }

  private Date getBeginDate() {
    return beginDate.getDate();
  }

  private Date getEndDate() {
    return endDate.getDate();
  }

  /**
   * Returns null when the user combo, which allows an empty choice, has no user selected.
   */
  private Integer getTechUserId() {
    ManagedObject techUserMo = selectionHandler.getLastSelectedMo(TechUserType.INSTANCE);
    if (techUserMo == null) {
      return null;
    }
    return techUserMo.get(TechUserType.ID);
  }

  private Boolean onlyManualChanges() {
    return onlyManualChangesCheckBox.isSelected();
  }

  private void createAuditLogTable() {
    // The first column is hidden, has no text and is not exported; its AuditLogComparableProvider
    // only gives a sort key. The three typogen-group columns start hidden, IS_MANUAL_CHANGE shows
    // the Yes/No resource strings centred, and pages hold 100 rows.
    auditsTable = JMoTableBuilder.init(AuditLogType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)

                                 .addVisibilityGroup(TYPOGEN_GROUP)
                                 .addColumn("", MoStringifier.NULL)
                                 .setCurrentColumnComparableProvider(new AuditLogComparableProvider(moSet))
                                 .setCurrentColumnVisibility(false)
                                 .setCurrentColumnExportable(false)
                                 .addColumn(AuditLogType.MODIF_DATE)
                                 .addColumn(AuditLogType.TECH_USER_ID)
                                 .addColumn(AuditLogType.ENTITY_NAME)
                                 .addColumn(AuditLogType.SUB_ENTITY_NAME)
                                 .addColumn(AuditLogType.ENTITY_TYPE_ID)
                                 .addColumn(AuditLogType.AUDIT_PERIMETER_TYPE_ID)
                                 .addColumn(AuditLogType.FIELD_NAME)
                                 .addColumn(AuditLogType.SOURCE_ID).addCurrentColumnToGroup(TYPOGEN_GROUP)
                                 .addColumn(AuditLogType.OLD_VALUE)
                                 .addColumn(AuditLogType.NEW_VALUE)
                                 .addColumn(AuditLogType.BEGIN_DATE).addCurrentColumnToGroup(TYPOGEN_GROUP)
                                 .addColumn(AuditLogType.END_DATE).addCurrentColumnToGroup(TYPOGEN_GROUP)
                                 .addColumn(AuditLogType.COMMENT)
                                 .addColumn(AuditLogType.ORIGINAL_AUDIT_ID)
                                 .addColumn(descriptionHandler.getName(AuditLogType.IS_MANUAL_CHANGE),
                                            new BooleanMoStringifier(AuditLogType.IS_MANUAL_CHANGE, ATRResource.getString("key.Yes"), ATRResource.getString("key.No"),
                                                                     ATRResource.getString("key.Yes")))
                                 .setCurrentColumnAlign(SwingConstants.CENTER)
                                 .setPageable(100)
                                 .setScrollable(true)
                                 .getTable();
    TableUtils.resizeColumns(auditsTable, 200);

    // Typogen columns stay hidden until a query result contains perimeter 8.
    auditsTable.setVisible(TYPOGEN_GROUP, false);
    JToolBar toolBar = new JToolBar();
    // One provider feeds both the Excel and the PDF action as a single "audit.log" sheet; the
    // lambda reads getColumnCount each time it is called.
    ExcelTableAdapter excelAdapter = ExcelSupportBuilder.addExcelSupportToJMo(auditsTable, null, moSet);
    ExcelAdaptersProvider excelAdaptersProvider = () -> Collections
        .singletonList(new ExcelAdapterContainer(ATRResource.getString("audit.log"), excelAdapter, auditsTable.getColumnCount()));
    excelExportAction = ExcelExportAction.initForFile(this, excelAdaptersProvider);
    // Both actions stay disabled until viewAudits receives rows.
    excelExportAction.setEnabled(false);
    pdfExportAction = PdfExportAction.initForFile(this, excelAdaptersProvider);
    pdfExportAction.setEnabled(false);
    toolBar.add(excelExportAction).setName("excelExportAction");
    toolBar.add(pdfExportAction).setName("pdfExportAction");
    toolBar.add(auditsTable.createPaginationPanel());
    resultsPanel.add(new JScrollPane(auditsTable), BorderLayout.CENTER);
    resultsPanel.add(toolBar, BorderLayout.NORTH);
    resultsPanel.add(warningLabel, BorderLayout.SOUTH);
    warningLabel.setName("warningLabel");
  }

  private JPanel createEntitySelectionPanel() {
    // This is the same instance as the entityCategoryCombo field, which createCategoryCombo
    // assigns and returns.
    JMoCategoryComboBox entityCategoryCombo = createCategoryCombo();
    JPanel entityTypeSelectionPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("Entity"), entityCategoryCombo).getFilledPanel();
    // Makes the audit entity type with id 1 the default selection.
    selectionHandler.forceSelect(moSet.findMo(KeyBuilder.createSingle(TAuditEntityTypeType.INSTANCE, 1)));
    entityCategoryCombo.resizeText(new Dimension(250, 20));
    return entityTypeSelectionPanel;
  }

  private JMoCategoryComboBox createCategoryCombo() {
    // On each type change the callback clears the warning, ignores a null selection, empties the
    // audit rows, loads the new type's entities, rebuilds the entity combo, updates the filter
    // panel and rebuilds the perimeters. Categories sort by category id and items by their
    // stringified text.
    entityCategoryCombo = JMoCategoryComboBoxBuilder.init(TAuditEntityTypeType.CATEGORY_TYPE_ID, moSet, selectionHandler, descriptionHandler, false, false)
                                                    .withSelectionChange(tAuditEntityTypeMo -> {
                                                      warningLabel.clear();
                                                      if (tAuditEntityTypeMo == null) {
                                                        return;
                                                      }
                                                      // Clearing first keeps audits of the previous entity
                                                      // type out of the table.
                                                      moSet.reset(new ObjectType[]{AuditLogType.INSTANCE}, MoList.empty());
                                                      // This guard, and the filterPanel guard below, cover
                                                      // calls made before createLayout has built the table
                                                      // and the filter panel.
                                                      if (auditsTable != null) {
                                                        auditsTable.refresh();
                                                      }
                                                      ObjectType entityObjectType = load(tAuditEntityTypeMo);
                                                      createEntityComboBox(tAuditEntityTypeMo, entityObjectType);

                                                      if (filterPanel != null) {
                                                        filterPanel.setAuditEntityTypeId(tAuditEntityTypeMo.get(TAuditEntityTypeType.ID));
                                                        filterPanel.setEntityComboBox(entityComboBox);
                                                      }
                                                      updatePerimeterPanel(tAuditEntityTypeMo);
                                                    })
                                                    .withCategoryComparator(new MoFieldComparator(TAuditEntityCategoryTypeType.ID))
                                                    .withItemComparator(new MoStringifierComparator(TypeStringifiers.getStringifier(TAuditEntityTypeType.INSTANCE), moSet))
                                                    .get();
    entityCategoryCombo.setName("categoryCombo");
    entityCategoryCombo.resize();
    return entityCategoryCombo;
  }

  /**
   * A visitor keyed on the audit entity type id builds a filterable combo for that type, labelled
   * by the type's naming field. If it yields none, the container stays empty and entityComboBox
   * keeps its previous value.
   */
  private void createEntityComboBox(ManagedObject tAuditEntityTypeMo, ObjectType entityObjectType) {
    entityComboSelectionPanel.removeAll();
    int auditEntityTypeId = tAuditEntityTypeMo.get(TAuditEntityTypeType.ID);

    // Set before the visitor runs, so viewAudits reads the selection for the new type even when no
    // combo is built.
    currentEntityObjectType = entityObjectType;
    StringField namingField = TypeStringifiers.getNamingField(currentEntityObjectType);

    CreateEntityComboVisitor visitor = new CreateEntityComboVisitor(editorFactory, namingField);
    TAuditEntityTypeType.visit(auditEntityTypeId, visitor);
    JMoFilterableCombo filteredComboBox = visitor.getFilteredCombo();

    if (filteredComboBox == null) {
      return;
    }

    entityComboBox = filteredComboBox;
    entityComboSelectionPanel.add(entityComboBox, BorderLayout.WEST);
    JComponentUtils.resizeComponent(entityComboBox, new Dimension(300, 20));
    entityComboSelectionPanel.revalidate();
  }

  /**
   * The visitor loads the entities of the given audit entity type into moSet and records their
   * object type; reset is called only after that type has been read.
   */
  private ObjectType load(ManagedObject tAuditEntityTypeMo) {
    int auditEntityTypeId = tAuditEntityTypeMo.get(TAuditEntityTypeType.ID);
    LoadEntitiesVisitor loadEntitiesVisitor = new LoadEntitiesVisitor(moAccess, moSet);
    TAuditEntityTypeType.visit(auditEntityTypeId, loadEntitiesVisitor);
    ObjectType entityObjectType = loadEntitiesVisitor.getEntityObjectType();
    loadEntitiesVisitor.reset();
    return entityObjectType;
  }

  /**
   * Shows one check box per perimeter that AuditLogsMatrix allows for the entity type, in the
   * sorted set's order, plus a select-all box placed on the border.
   */
  private void updatePerimeterPanel(ManagedObject tAuditEntityTypeMo) {
    auditPerimeterPanel.removeAll();
    checkBoxByAuditPerimeter.clear();
    SortedSet<ManagedObject> tAuditPerimeterTypeMos = AuditLogsMatrix.get(tAuditEntityTypeMo.get(TAuditEntityTypeType.ID));
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
    // A new select-all box is made on each rebuild; it starts checked, like every perimeter box.
    selectPerimeterCheckBox = createSelectPerimeterCheckBox();
    // count starts at 1, so a new row follows the 3rd, 6th and later boxes: seven perimeters give
    // rows of 3, 3 and 1.
    int count = 1;
    // Three perimeter check boxes per row
    for (ManagedObject tAuditPerimeterTypeMo : tAuditPerimeterTypeMos) {
      createPerimeterCheckBox(tAuditPerimeterTypeMo, builder);
      if (count % 3 == 0) {
        builder.newRow();
      }
      count++;
    }
    Collection<JCheckBox> checkBoxes = checkBoxByAuditPerimeter.values();
    // nbPerimeters is fixed for this rebuild. Each box's listener ticks select-all only when every
    // box is checked: with 4 perimeters and 3 checked, select-all is unticked.
    int nbPerimeters = checkBoxes.size();
    for (JCheckBox checkBox : checkBoxByAuditPerimeter.values()) {
      checkBox.addActionListener(e -> {
        if (getNbCheckBoxSelected() == nbPerimeters) {
          selectPerimeterCheckBox.setSelected(true);
        } else {
          selectPerimeterCheckBox.setSelected(false);
        }

        auditPerimeterPanel.updateUI();

      });
    }

    JPanel checkboxPanel = builder.getFilledPanel();
    JPanel panel = GUIGridPanelBuilder.init().add(checkboxPanel, new Insets(6, 0, 4, 0)).getPanel();
    // The leading spaces leave room in the title for the select-all check box that
    // ComponentTitledBorder puts on the border.
    TitledBorder titleBorder = BorderFactory.createTitledBorder("        " + ATRResource.getString("perimeter"));
    ComponentTitledBorder componentTitledBorder = new ComponentTitledBorder(selectPerimeterCheckBox, panel, titleBorder);
    panel.setBorder(componentTitledBorder);
    panel.setName("checkboxPanelWithBorder");
    auditPerimeterPanel.add(panel);
    auditPerimeterPanel.revalidate();
  }

  /**
   * Counts the checked perimeter boxes; the caller compares this long with an int count.
   */
  private long getNbCheckBoxSelected() {
    return checkBoxByAuditPerimeter.values()
                                   .stream()
                                   .filter(AbstractButton::isSelected)
                                   .count();
  }

  /**
   * Ticking or unticking select-all sets every perimeter box to the same state.
   * JCheckBox.setSelected fires no action event, so the per-box listeners do not run in response.
   */
  private JCheckBox createSelectPerimeterCheckBox() {
    JCheckBox selectCheckBox = new JCheckBox();
    selectCheckBox.setName("selectCheckBox");
    selectCheckBox.addActionListener(e -> {
      if (selectCheckBox.isSelected()) {
        for (JCheckBox checkBox : checkBoxByAuditPerimeter.values()) {
          checkBox.setSelected(true);
        }
      } else {
        for (JCheckBox checkBox : checkBoxByAuditPerimeter.values()) {
          checkBox.setSelected(false);
        }
      }
    });

    selectCheckBox.setSelected(true);
    return selectCheckBox;
  }

  /**
   * The label comes from the perimeter type stringifier. Each box starts checked, so by default
   * the query covers every allowed perimeter.
   */
  private void createPerimeterCheckBox(ManagedObject tAuditPerimeterTypeMo, GUIGridPanelBuilder builder) {
    String label = TypeStringifiers.getStringifier(TAuditPerimeterTypeType.INSTANCE).toString(tAuditPerimeterTypeMo, moSet);

    JCheckBox checkBox = new JCheckBox(label);
    checkBox.setSelected(true);
    checkBoxByAuditPerimeter.put(tAuditPerimeterTypeMo, checkBox);
    builder.add(checkBox);
  }

  /**
   * Creates the date combos and the manual-only check box, which are kept in fields, and a user
   * combo that allows an empty choice. That combo is not kept; getTechUserId reads the choice from
   * the selection handler shared with editorFactory.
   */
  private JPanel createFilterPanel() {
    beginDate = new GUIDateComboBox();
    beginDate.setName("beginDate");
    endDate = new GUIDateComboBox();
    endDate.setName("endDate");

    JMoFilterableCombo filterableComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TechUserType.NAME)
                                                                                                         .withIconProvider(createUserIconProvider())
                                                                                                         .withTooltipStringifier(createUserToolTipStringifier())
                                                                                                         .allowNull());

    onlyManualChangesCheckBox = editorFactory.getJCheckBox("");
    onlyManualChangesCheckBox.setName("displayOnlyManualChanges");

    JPanel datePanel = GUIGridPanelBuilder.init()
                                          .add(ATRResource.getString("beginDate"), beginDate).newRow()
                                          .add(ATRResource.getString("endDate"), endDate).newRow()
                                          .add(new JLabel(descriptionHandler.getName(TechUserType.INSTANCE)))
                                          .add(filterableComboBox).newRow()
                                          .add(new JLabel(ATRResource.getString("audit.log.displayOnlyManualChanges")))
                                          .add(onlyManualChangesCheckBox, new Insets(5, 5, 5, 5))
                                          .getFilledPanel();
    datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
    return datePanel;
  }

  @NotNull
  private MoStringifier createUserToolTipStringifier() {
    // Groups show the group label, other users their name, and a null user an empty string.
    return (userMo, moSet) -> {
      if (userMo != null) {
        if (BooleanUtils.getBoolean(userMo.get(TechUserType.IS_GROUP))) {
          return ATRResource.getString("label.text.group");
        } else {
          return userMo.get(TechUserType.NAME);
        }
      }
      return "";
    };
  }

  @NotNull
  private JMoFilterableComboCellIconProvider createUserIconProvider() {
    // Groups get the user-group icon; single users and null get the empty icon.
    return userMo -> {
      if (userMo != null && BooleanUtils.getBoolean(userMo.get(TechUserType.IS_GROUP))) {
        return IconRepository.USER_GROUP;
      }
      return IconRepository.EMPTY_ICON;
    };
  }

  private void createAuditPerimeterPanel() {
    auditPerimeterPanel = new JPanel(new BorderLayout());
    auditPerimeterPanel.setName("auditPerimeterPanel");
    // Fixing the minimum and preferred size to 500x160 keeps the perimeter area the same size as
    // the number of check boxes changes between entity types.
    Dimension filterDim = new Dimension(500, 160);
    auditPerimeterPanel.setMinimumSize(filterDim);
    auditPerimeterPanel.setPreferredSize(filterDim);
  }

  /**
   * Returns a screen-based help context tied to the DATA_VALIDATION help module name.
   */
  public HelpContextIDProvider getHelpIDProvider() {
    return new ScreenBasedHelpContext(HelpModule.DATA_VALIDATION.getModuleName());
  }
}
