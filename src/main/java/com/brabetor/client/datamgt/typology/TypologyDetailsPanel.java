/*
 * Shows the typology object type named by an externally selected TypologyType row as a sortable
 * table with create and delete buttons and an edit form, plus, when that type has a language type,
 * a second table and form for the translation rows linked to the selected typology row. Each outer
 * selection clears everything and rebuilds it around a fresh MoSelectionHandler, which the tables,
 * buttons and forms share, so choosing a typology row filters the language table and feeds both
 * forms. Per-field specific editors replace default editors for some fields. Those that watch the
 * MoSet register through addEditorUpdateListener so clearPanelContent can remove them before the
 * next build.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.EditorPanelRepository;
import com.brabetor.gui.mo.panel.JMoFormPanelBuilder;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.metamodel.typology.internaltypology.TKrdDamDefaultEffectType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

class TypologyDetailsPanel extends JPanel {
  static final String ID_FIELD = "id";
  private final MoAccess moAccess;
  private final MoSet moSet;
  private final BrabetorMoDescriptionHandler descriptionHandler;
  /**
   * Passed to every editor factory, table builder and form builder below, so all editors follow
   * the same read-only setting.
   */
  private final boolean isRightReadOnly;
  /**
   * Type of the typology being shown. It is null between clearPanelContent and the next build, and
   * stays null while the outer selection is empty.
   */
  private ObjectType currentTypoType;
  /** Typology panel */
  private JPanel typoPanel;
  /** Typology language panel */
  private JPanel typoLgPanel;
  /**
   * Derived from currentTypoType through TypeStringifiers.getLgType. When it is null, the lower
   * language panel is left empty.
   */
  private ObjectType currentLgType;
  /**
   * Kept only so clearPanelContent can call removeListeners on it before the language button it
   * watches is discarded.
   */
  private CreateButtonLgListener createButtonLgListener;
  /**
   * Replaced by a new instance on every build in createPanelContent and null before the first one,
   * which is why selectOneTypo checks it.
   */
  private MoSelectionHandler typoTableSelectionHandler;
  /**
   * Created once in createLayout and reused to build the four buttons of every later build.
   */
  private JMoEditorFactory editorFactory;
  private EditorPanelRepository editorPanelRepository;
  private JMoTable typoTable;
  /**
   * Kept in a field because MissingDataThresholdSpecificEditor searches the first child of this
   * panel for the label it hides.
   */
  private JPanel typologyEditionPanel;
  /** Removals of the update listeners registered by the specific editors of the current form */
  private final List<Runnable> editorListenerRemovals = new ArrayList<>();

  /**
   * Nothing is shown until the outer selection handler reports a TypologyType row. Until then only
   * the empty split layout built by createLayout exists.
   */
  TypologyDetailsPanel(MoAccess moAccess, MoSet moSet,
      MoSelectionHandler selectionHandler, BrabetorMoDescriptionHandler descriptionHandler,
      boolean isRightReadOnly) {
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.descriptionHandler = descriptionHandler;
    this.isRightReadOnly = isRightReadOnly;
    selectionHandler.addListener(TypologyType.INSTANCE,
        (MoSingleSelectionListener) typoMo -> {
          // Clearing runs first on every selection, including a null one, so the components and
          // listeners of the previous type are released before anything new is built.
          clearPanelContent();
          if (typoMo != null) {
            // The TYPO_TYPE value of the selected row names the object type to display, and
            // BrabetorTypesRepository resolves that name to its ObjectType.
            currentTypoType = BrabetorTypesRepository.get()
                .getObjectType(typoMo.get(TypologyType.TYPO_TYPE));
            currentLgType = TypeStringifiers.getLgType(currentTypoType);
            createPanelContent();
          }
          // Components were removed and possibly added, so Swing must lay the panel out again.
          revalidate();
        });
    createLayout();
  }

  /**
   * Create the panel layout
   */
  private void createLayout() {
    editorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
        descriptionHandler, isRightReadOnly);
    typoPanel = new JPanel(new GridBagLayout());
    typoLgPanel = new JPanel(new GridBagLayout());
    createEditorPanelRepository();
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // Gives the upper typology panel 65% of any extra height when the split pane grows, and the
    // language panel the rest.
    split.setResizeWeight(0.65);
    split.setOneTouchExpandable(true);
    split.setContinuousLayout(true);
    split.add(typoPanel, JSplitPane.TOP);
    split.add(typoLgPanel, JSplitPane.BOTTOM);
    setLayout(new GridBagLayout());
    add(split, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  /**
   * Create the array of specific editor
   */
  private void createEditorPanelRepository() {
    // Maps a field to a factory that builds its specific editor. The form built in
    // createTypologyEditionPanel calls these factories, so each form build gets new editor
    // instances. The lambda parameter moSet shadows the field, and only the picForFees and
    // missingDataThreshold editors receive it. The others read the outer field. Editors read
    // typoTableSelectionHandler when they are constructed, so they bind to the handler of the
    // build that created them.
    editorPanelRepository =
        // Add specific edition rules of IsAggregable field
        EditorPanelRepository.init()
            .add(TIndicatorTypeType.IS_AGGREGABLE,
                (fieldToEdit, selectionHandler, moSet) -> new IsAggregablePanel())
            // Add link field to source table
            .add(TIndicatorTypeType.SOURCE,
                (fieldToEdit, selectionHandler,
                    moSet) -> new SourceIndicatorPanel(descriptionHandler, moSet))
            // Add Category field to Category Effect edition rules
            .add(TFixedIncomeCategoryType.KRD_DAM_DEFAULT_EFFECT,
                (fieldToEdit, selectionHandler, moSet) -> new CategorySpecificEditor())
            // Add WeightMode field to weighting rules edition
            .add(TTransactionTypeType.WEIGHTING_RULE_ID,
                (fieldToEdit, selectionHandler, moSet) -> new WeightingRuleSpecificEditor())
            .add(TTransactionTypeType.FEES_TYPE_ID,
                (fieldToEdit, selectionHandler, moSet) -> new FeesTypeSpecificEditor())
            .add(TTransactionTypeType.FEES_SIGN_ID,
                (fieldToEdit, selectionHandler, moSet) -> new FeesSignSpecificEditor())
            .add(TTransactionTypeType.PIC_FOR_FEES,
                (fieldToEdit, selectionHandler, moSet) -> new PicForFeesSpecificEditor(moSet))
            .add(TTransactionTypeType.RETURN_OF_CAPITAL_ID,
                (fieldToEdit, selectionHandler, moSet) -> new ReturnOfCapitalSpecificEditor())
            .add(TInstrumentTypeType.OFFSET_TYPE_ID,
                (fieldToEdit, selectionHandler, moSet) -> new InstrumentOffsetTypeSpecificEditor())
            .add(TDataProviderType.DATA_PROVIDER_TYPE_ID,
                (fieldToEdit, selectionHandler, moSet) -> new DataProviderTypeSpecificEditor())
            .add(TMarketLocationType.CALENDAR_ID,
                (fieldToEdit, selectionHandler, moSet) -> new CalendarTypeSpecificEditor())
            .add(TFrequencyType.MISSING_DATA_THRESHOLD,
                (fieldToEdit, selectionHandler, moSet) -> new MissingDataThresholdSpecificEditor(
                    moSet));
  }

  /**
   * Create the board panel content
   */
  private void createPanelContent() {
    // Selection board (listener and regulator) for table
    typoTableSelectionHandler = new MoSelectionHandler();
    // Creation of the advanced typology table
    typoPanel.setBorder(
        BorderFactory.createTitledBorder(descriptionHandler.getTypoName(currentTypoType)));
    // The selection handler created just above must exist before this table, the buttons and both
    // forms, since each of them is bound to it when created.
    typoTable = createTypoTable();
    // The table spans columns 0–1 and rows 0–2 and takes all spare space. The create and delete
    // buttons sit in column 2, rows 0 and 1. The edit form fills row 3 across all three columns,
    // stretching horizontally only.
    typoPanel.add(new JScrollPane(typoTable), new GridBagConstraints(0, 0, 2, 3, 1, 1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    typoPanel.add(createNewTypologyButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    typoPanel.add(createDeleteTypologyButton(), new GridBagConstraints(2, 1, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    typoPanel.add(createTypologyEditionPanel(), new GridBagConstraints(0, 3, 3, 1, 1, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    // Typology types without a language type stop here. Because of this early return they also
    // skip the automatic selection of the first row below.
    if (currentLgType == null) {
      return;
    }
    // Creation of the language typology table
    typoLgPanel.setBorder(
        BorderFactory.createTitledBorder(ATRResource.getString("translation_panel.title")));
    // The language table, its buttons and its form take the same grid shape as the upper panel.
    // The form is added as a fourth column spanning six rows, and the table and form share the
    // extra width with weight .7 each.
    typoLgPanel.add(new JScrollPane(createTypoLgTable()), new GridBagConstraints(0, 0, 2, 4, .7,
        1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    typoLgPanel.add(createNewLgButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    typoLgPanel.add(createDeleteLgButton(), new GridBagConstraints(2, 1, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    typoLgPanel.add(createLgEditionPanel(), new GridBagConstraints(3, 0, 1, 6, .7, 1,
        GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    // Selecting the first row only after the language table exists lets the listener registered in
    // createTypoLgTable receive it, so both forms and the filtered translations show the first
    // typology row. With no rows, nothing is selected and the language filter shows nothing.
    if (typoTable.getRowCount() > 0) {
      typoTable.getSelectionModel().setSelectionInterval(0, 0);
    }
  }

  private JMoTable createTypoTable() {
    List<Field> sortedFields = FieldUtils.sortByPosition(getFields());
    // Sort order is set on the key column, which the loop detects by comparing each sorted field
    // with this single key.
    Field keyField = currentTypoType.getSingleKey();
    JMoTableBuilder builder = JMoTableBuilder
        .init(currentTypoType, moSet, typoTableSelectionHandler, descriptionHandler,
            MoStatusProvider.NULL, isRightReadOnly);
    for (Field field : sortedFields) {
      if (keyField.equals(field)) {
        // sortOnNextColumn must be called before the key column's addColumn, because it applies to
        // the column added next.
        builder.sortOnNextColumn();
      }
      // These two TFrequencyType fields only match when the displayed type has them. EXT_NAME then
      // sorts case-insensitively, and EQUIVALENT_FREQUENCY_ID sorts by the EXT_NAME of the linked
      // frequency row instead of by the raw link id.
      if (field.equals(TFrequencyType.EXT_NAME)) {
        builder.addColumn(field, new AlphaNumericProvider(TFrequencyType.EXT_NAME));
      } else if (field.equals(TFrequencyType.EQUIVALENT_FREQUENCY_ID)) {
        builder.addColumn(field, new AlphaNumericFrequencyLinkProvider(TFrequencyType.INSTANCE,
            TFrequencyType.EQUIVALENT_FREQUENCY_ID, TFrequencyType.EXT_NAME));
      } else {
        builder.addColumn(field);
      }
    }
    builder.setScrollable(true);
    final JMoTable moTable = builder.getTable();
    moTable.resizeAllColumns();
    // The naming field's position is used as its column index, and that column is widened to 400
    // after the general column resize.
    StringField namingField = TypeStringifiers.getNamingField(currentTypoType);
    if (namingField != null) {
      TableUtils.resizeColumn(moTable, namingField.getPos(), 400);
    }
    return moTable;
  }

  /**
   * Builds the translation table: the ISO code column first and sorted, then the non-key fields in
   * position order. It uses the same selection handler as the typology table, so a selection in
   * either reaches the shared forms.
   */
  private JMoTable createTypoLgTable() {
    List<Field> sortedFields =
        FieldUtils.sortByPosition(currentLgType.getFieldsWithoutKeyFields());
    JMoTableBuilder builder = JMoTableBuilder
        .init(currentLgType, moSet, typoTableSelectionHandler, descriptionHandler,
            MoStatusProvider.NULL, isRightReadOnly);
    StringField lgIsoCodeField = TypeStringifiers.getLgIsoCodeField(currentLgType);
    builder.sortOnNextColumn().addColumn(lgIsoCodeField);
    for (Field field : sortedFields) {
      builder.addColumn(field);
    }
    // Keeps a translation row only when its language id field equals the key of the typology row
    // last selected. For example, with the typology row of key 12 selected, only translation rows
    // whose id field holds 12 are listed.
    builder.setFilter(lgMo -> {
      // The filter can still be invoked after clearPanelContent has nulled both types, so it must
      // check for that before touching them.
      if (currentTypoType == null || currentLgType == null) {
        // Show nothing by default
        return false;
      }
      ManagedObject lastSelectedMo = typoTableSelectionHandler.getLastSelectedMo(currentTypoType);
      if (lastSelectedMo == null) {
        return false;
      }
      // Compare IDs, not objects
      Field idField = currentTypoType.getSingleKey();
      Object id = lastSelectedMo.get(idField);
      return Utils.equals(id, lgMo.get(TypeStringifiers.getLgIdField(currentLgType)));
    });
    final JMoTable table = builder.getTable();
    // On every typology selection the filter is re-applied through refresh, and the first
    // remaining translation row is selected so the language form and delete button follow it.
    typoTableSelectionHandler.addListener(currentTypoType, (MoSingleSelectionListener) mo -> {
      table.refresh();
      if (table.getRowCount() > 0) {
        table.getSelectionModel().setSelectionInterval(0, 0);
      }
    });
    return table;
  }

  /**
   * Create the new typology button
   *
   * @return Button
   */
  private JButton createNewTypologyButton() {
    AbstractAction label = new AbstractAction(
        GUIResource.getGuiString("button.text.create"),
        IconsResource.getImageIcon("button-new")) {

      @Override
      public void actionPerformed(ActionEvent e) {
        // MoAccess provides the next free id for the type, with 1 passed as the second argument.
        // The new row is created in moSet under a single key built from that id, then selected so
        // the edit form shows it, and scrolled into view.
        Integer newId = moAccess.getNextId(currentTypoType, 1);
        Key key = KeyBuilder.createSingle(currentTypoType, newId);
        ManagedObject newTypo = moSet.create(key);
        typoTableSelectionHandler.select(newTypo);
        typoTable.ensureSelectedRowIsVisible();
      }
    };
    JButton button = editorFactory.getJButton(JButtonBuilder
        .init().withAbstractAction(label));
    button.setName("NEW_TYPO");
    return button;
  }

  /**
   * Create the delete typology button
   *
   * @return Button
   */
  private JMoButton createDeleteTypologyButton() {
    // Deletion of typology rows goes through CheckAndDeleteMoFunctor, which receives MoAccess, the
    // MoSet, this panel and the type repository. The button acts on the row selected in the shared
    // handler.
    return editorFactory.getJMoButton(
        JMoButtonBuilder
            .initWithObjectType(currentTypoType)
            .withSelectionHandler(typoTableSelectionHandler)
            .withActionFunctor(new CheckAndDeleteMoFunctor(moAccess, moSet,
                this, BrabetorTypesRepository.get()))
            .withIcon(IconsResource.getImageIcon("button-delete"))
            .withLabel(GUIResource.getGuiString("button.text.delete"))
            .withName("DELETE_TYPO"));
  }

  /**
   * Create the new language button
   *
   * @return Button
   */
  private JButton createNewLgButton() {
    // Clicks are handled by CreateLgAction, which gets the current types, the MoSet, the shared
    // handler and this panel.
    JButton newButton = editorFactory.getJButton(
        JButtonBuilder
            .init()
            .withLabel(GUIResource.getGuiString("button.text.create") + "...")
            .withIcon(IconsResource.getImageIcon("button-new")));
    newButton.addActionListener(new CreateLgAction(currentTypoType, currentLgType, moSet,
        descriptionHandler, typoTableSelectionHandler, this));
    newButton.setName("NEW_LG");
    createButtonLgListener = new CreateButtonLgListener(newButton, currentTypoType,
        currentLgType, moSet, typoTableSelectionHandler);
    // The button starts disabled. CreateButtonLgListener receives it with the current types and
    // handler, and is stored so clearPanelContent can remove its listeners.
    newButton.setEnabled(false);
    return newButton;
  }

  /**
   * Create the delete language button
   *
   * @return Button
   */
  private JMoButton createDeleteLgButton() {
    // Translation rows are deleted with a plain DeleteMoFunctor on the MoSet, without the check
    // step used for typology rows.
    return editorFactory.getJMoButton(
        JMoButtonBuilder.initWithObjectType(currentLgType)
            .withSelectionHandler(typoTableSelectionHandler)
            .withActionFunctor(new DeleteMoFunctor(moSet))
            .withIcon(IconsResource.getImageIcon("button-delete"))
            .withLabel(GUIResource.getGuiString("button.text.delete"))
            .withName("DELETE_LG"));
  }

  /**
   * Create the typology details panel
   *
   * @return Panel
   */
  private JPanel createTypologyEditionPanel() {
    Collection<Field> fields = getFields();
    int fieldsCount = fields.size();
    // Splits the fields into two columns rounded up, with at least three fields per column. For 7
    // fields this gives 7 / 2 + 7 % 2 = 4, and for 4 fields it gives 2, which is raised to 3.
    int maxFieldsByColumn = fieldsCount / 2 + fieldsCount % 2;
    maxFieldsByColumn = maxFieldsByColumn < 3 ? 3 : maxFieldsByColumn;
    // The key field is read-only in the form, so ids allocated by the create button cannot be
    // edited afterwards.
    Field keyField = currentTypoType.getSingleKey();
    typologyEditionPanel = JMoFormPanelBuilder
        .init(moSet, typoTableSelectionHandler, descriptionHandler, isRightReadOnly)
        .setSpecificEditorRepository(editorPanelRepository)
        .setReadOnlyField(keyField)
        .addFields(fields, ATRResource.getString("characteristics"), maxFieldsByColumn)
        .getFilledPanel();
    return typologyEditionPanel;
  }

  /**
   * @return {@link Collection} of {@link Field} with filters on hidden fields
   */
  private Collection<Field> getFields() {
    // Remove useless fields
    Collection<Field> fields = new ArrayList<>(currentTypoType.getFields());
    // The list is a copy, so removing RULES leaves the type's own field collection untouched.
    // Since both the table and the form use this method, RULES is hidden from both. When the type
    // lacks that field, the removal does nothing.
    fields.remove(TDataProviderType.RULES);
    return fields;
  }

  /**
   * Create the language edition panel
   *
   * @return Panel
   */
  private JScrollPane createLgEditionPanel() {
    // The ISO code field is placed first and made read-only, followed by the non-key fields in
    // position order. Unlike the typology form, no per-column limit is passed.
    List<Field> sortedFields = new ArrayList<>();
    StringField lgIsoCodeField = TypeStringifiers.getLgIsoCodeField(currentLgType);
    sortedFields.add(lgIsoCodeField);
    sortedFields.addAll(FieldUtils.sortByPosition(currentLgType.getFieldsWithoutKeyFields()));
    JPanel lgPanel = JMoFormPanelBuilder
        .init(moSet, typoTableSelectionHandler, descriptionHandler, isRightReadOnly)
        .addFields(sortedFields, ATRResource.getString("characteristics"))
        .setReadOnlyField(lgIsoCodeField)
        .getFilledPanel();
    return new JScrollPane(lgPanel);
  }

  /**
   * Clear the panel content
   */
  private void clearPanelContent() {
    // Nulling the types first makes the language filter return false if it runs while the old
    // components are torn down.
    currentTypoType = null;
    currentLgType = null;
    // Listeners attached to the long-lived MoSet and to selection handlers must be removed here.
    // Otherwise the editors and button of a previous type would keep reacting to updates after
    // their components are gone.
    if (createButtonLgListener != null) {
      createButtonLgListener.removeListeners();
    }
    createButtonLgListener = null;
    // Runs every removal recorded by addEditorUpdateListener, then empties the list so the next
    // build starts with none.
    editorListenerRemovals.forEach(Runnable::run);
    editorListenerRemovals.clear();
    typoPanel.removeAll();
    typoPanel.setBorder(BorderFactory.createEmptyBorder());
    typoLgPanel.removeAll();
    typoLgPanel.setBorder(BorderFactory.createEmptyBorder());
    typoLgPanel.updateUI();
    typoPanel.updateUI();
  }

  /**
   * The recorded removal captures the same set, type and listener instance, so clearPanelContent
   * removes exactly the registration made here.
   */
  private void addEditorUpdateListener(MoSet set, ObjectType type, MoUpdateListener listener) {
    set.addUpdateChangeListener(type, listener);
    editorListenerRemovals.add(() -> set.removeChangeListener(type, listener));
  }

  /**
   * Has no effect before the first build, when no inner handler exists. The row is selected in the
   * inner handler of the current build.
   */
  void selectOneTypo(ManagedObject typoMo) {
    if (typoTableSelectionHandler != null) {
      typoTableSelectionHandler.select(typoMo);
    }
  }

  /**
   * @return True if the input transaction type mo belongs to the provided category type
   */
  @SuppressWarnings("boxing")
  private boolean isTransactionCategory(ManagedObject selectedTransactionTypeMo,
      int transactionCategoryTypeId) {
    // Returns false for a null row. Otherwise it compares the row's CATEGORY_TYPE_ID with the
    // given id through IntegerUtils.equals. For example, a row with category 5 checked against 5
    // gives true.
    return selectedTransactionTypeMo != null && IntegerUtils.equals(transactionCategoryTypeId,
        selectedTransactionTypeMo.get(TTransactionTypeType.CATEGORY_TYPE_ID));
  }

  /**
   * Replaces the IS_AGGREGABLE editor with a checkbox followed by the AGGREGAT_MODE label and
   * combo. The label and combo are visible and enabled only while the checkbox is ticked.
   */
  private class IsAggregablePanel extends EditorPanelRepository.SpecificEditor {

    JMoComboBox aggregatModeCbo;
    final JMoEditorFactory localEditorFactory;
    JLabel aggregatModeLabel;
    JCheckBox aggregableChk;

    private IsAggregablePanel() {
      // Its own factory is bound to the selection handler of the current build, so both editors
      // follow the selected indicator row.
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      aggregatModeCbo =
          (JMoComboBox) localEditorFactory.getEditor(TIndicatorTypeType.AGGREGAT_MODE, false);
      aggregatModeCbo.setName("aggregatModeCbo");
      aggregableChk =
          (JCheckBox) localEditorFactory.getEditor(TIndicatorTypeType.IS_AGGREGABLE);
      aggregableChk.setText("");
      aggregableChk.setName("aggregableChk");
      aggregatModeLabel = new JLabel(
          descriptionHandler.getName(TIndicatorTypeType.AGGREGAT_MODE));

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(aggregableChk)
          .add(aggregatModeLabel)
          .add(aggregatModeCbo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.CENTER);

      // Unticking clears the combo's selection before hiding it, so no aggregation mode stays set
      // on a row that is not aggregable.
      aggregableChk.addActionListener(e -> {
        if (!aggregableChk.isSelected()) {
          aggregatModeCbo.clearSelection();
        }
        setAggregatVisible(aggregableChk.isSelected());
      });
    }

    private void setAggregatVisible(boolean isVisible) {
      aggregatModeCbo.setVisible(isVisible);
      aggregatModeCbo.setEnabled(isVisible);
      aggregatModeLabel.setVisible(isVisible);
      aggregatModeLabel.setEnabled(isVisible);
    }

    @Override
    public void select(ManagedObject indicatorTypeMo) {
      // A null selection leaves the current visibility unchanged.
      if (indicatorTypeMo == null) {
        return;
      }
      // An IS_AGGREGABLE value of null counts as not aggregable, so the mode controls are hidden.
      setAggregatVisible(
          Boolean.TRUE.equals(indicatorTypeMo.get(TIndicatorTypeType.IS_AGGREGABLE)));
    }
  }

  /** KRD and DAM effect Mo selection */
  private class CategorySpecificEditor extends EditorPanelRepository.SpecificEditor {

    /**
     * Shows a category combo of KRD/DAM default effect rows. Picking a row writes its ID into
     * KRD_DAM_DEFAULT_EFFECT of the selected fixed income category, and clearing the combo writes
     * null.
     */
    private CategorySpecificEditor() {
      createLayout();
    }

    private void createLayout() {
      setLayout(new BorderLayout());
      JMoCategoryComboBox categoryCombo = JMoCategoryComboBoxBuilder
          .init(TKrdDamDefaultEffectType.CATEGORY_ID, moSet,
              typoTableSelectionHandler, descriptionHandler, isRightReadOnly, true)
          .withSelectionChange(defaultEffectMo -> {
            // The category row to update is read from the shared handler at the moment of the
            // change, not captured when the editor is built.
            ManagedObject currentFixedIncomeCategoryMo = typoTableSelectionHandler
                .getLastSelectedMo(currentTypoType);
            moSet.update(currentFixedIncomeCategoryMo.getKey(),
                TFixedIncomeCategoryType.KRD_DAM_DEFAULT_EFFECT,
                defaultEffectMo == null ? null
                    : (Integer) defaultEffectMo.get(TKrdDamDefaultEffectType.ID));
          })
          .get();
      categoryCombo.resize();
      categoryCombo.setName("categoryCombo");
      add(categoryCombo, BorderLayout.NORTH);
    }

    @Override
    public void select(ManagedObject fixedIncomeCategoryMo) {
      // Resolves the category's link to its effect row through MoLinkUtils. If there is no target,
      // the effect selection is cleared so the combo shows nothing. Otherwise the target is forced
      // into the handler so the combo shows it.
      ManagedObject effectMo = MoLinkUtils.findTargetMo(fixedIncomeCategoryMo,
          TFixedIncomeCategoryType.KRD_DAM_DEFAULT_EFFECT, moSet);
      if (effectMo == null) {
        typoTableSelectionHandler.clearSelection(TKrdDamDefaultEffectType.INSTANCE);
        return;
      }
      typoTableSelectionHandler.forceSelect(effectMo);
    }
  }

  private class WeightingRuleSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoComboBox weightingRuleCombo;
    private final JMoEditorFactory localEditorFactory;

    private WeightingRuleSpecificEditor() {
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      weightingRuleCombo = (JMoComboBox) localEditorFactory
          .getEditor(TTransactionTypeType.WEIGHTING_RULE_ID, true, false);
      weightingRuleCombo.setName("weightingRuleCombo");

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(weightingRuleCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }

    /**
     * Enables the combo only when the selected transaction type's ID is in
     * DERIVATIVE_TRANSACTION_TYPE_IDS. A null row gives false.
     */
    @SuppressWarnings("boxing")
    private boolean changeWeightingRuleEnabled(ManagedObject selectedTransactionTypeMo) {
      if (selectedTransactionTypeMo != null) {
        Integer transactionTypeId = selectedTransactionTypeMo.get(TTransactionTypeType.ID);
        return TTransactionTypeType.DERIVATIVE_TRANSACTION_TYPE_IDS.contains(transactionTypeId);
      }
      return false;
    }

    @Override
    public void select(ManagedObject weightingRuleMo) {
      // No update listener is registered here, so the enabled state only changes when the
      // selection changes.
      boolean enabled = changeWeightingRuleEnabled(weightingRuleMo);
      weightingRuleCombo.setEnabled(enabled);
    }
  }

  private class FeesTypeSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoComboBox feesTypeCombo;
    private final JMoEditorFactory localEditorFactory;

    private FeesTypeSpecificEditor() {
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
      // This listener is added to moSet for each editor instance and is removed when the panel
      // content is cleared.
      addEditorUpdateListener(moSet, TTransactionTypeType.INSTANCE, (mo, field, value) -> {
        // The listener receives updates of every TTransactionTypeType row, not only the selected
        // one, and only CATEGORY_TYPE_ID changes are acted on. Moving a row's category away from 5
        // resets its FEES_TYPE_ID to TFeesTypeType.DEFAULT_TYPE_ID. That nested update reaches
        // this listener again but is ignored because its field differs.
        if (field.equals(TTransactionTypeType.CATEGORY_TYPE_ID)) {
          boolean isFeesCategory = isTransactionCategory(mo, 5);
          if (!isFeesCategory) {
            moSet.update(mo.getKey(),
                TTransactionTypeType.FEES_TYPE_ID,
                TFeesTypeType.DEFAULT_TYPE_ID);
          }
          feesTypeCombo.setEnabled(isFeesCategory);
        }
      });
    }

    @Override
    public void select(ManagedObject selectedTransactionTypeMo) {
      // Mirrors the listener's enabled rule on selection but does not reset any value.
      feesTypeCombo.setEnabled(isTransactionCategory(selectedTransactionTypeMo, 5));
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      feesTypeCombo = (JMoComboBox) localEditorFactory
          .getEditor(TTransactionTypeType.FEES_TYPE_ID, true, false);
      feesTypeCombo.setName("feesTypeCombo");

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(feesTypeCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }
  }

  private class FeesSignSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoComboBox feesSignCombo;
    private final JMoEditorFactory localEditorFactory;

    private FeesSignSpecificEditor() {
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
      // Same category 5 rule as the fees type editor, but the sign value is never reset when the
      // category changes.
      addEditorUpdateListener(moSet, TTransactionTypeType.INSTANCE, (mo, field, value) -> {
        if (field.equals(TTransactionTypeType.CATEGORY_TYPE_ID)) {
          feesSignCombo.setEnabled(isTransactionCategory(mo, 5));
        }
      });
    }

    @Override
    public void select(ManagedObject selectedTransactionTypeMo) {
      feesSignCombo.setEnabled(isTransactionCategory(selectedTransactionTypeMo, 5));
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      feesSignCombo = (JMoComboBox) localEditorFactory
          .getEditor(TTransactionTypeType.FEES_SIGN_ID, true, false);
      feesSignCombo.setName("feesSignCombo");

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(feesSignCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }
  }

  private class PicForFeesSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoCheckBox picForFeesCheckbox;

    /**
     * The moSet parameter comes from the repository factory and shadows the outer field. The
     * update listener below is registered on it.
     */
    private PicForFeesSpecificEditor(final MoSet moSet) {
      createLayout();
      addEditorUpdateListener(moSet, TTransactionTypeType.INSTANCE,
          (mo, field, value) -> {
            // When a row's category changes to anything other than 6, PIC_FOR_FEES is forced to
            // false and the checkbox is disabled.
            if (field.equals(TTransactionTypeType.CATEGORY_TYPE_ID)) {
              boolean isSubscriptionCategory = isTransactionCategory(mo, 6);
              if (!isSubscriptionCategory) {
                moSet.update(mo.getKey(), TTransactionTypeType.PIC_FOR_FEES, false);
              }
              picForFeesCheckbox.setEnabled(isSubscriptionCategory);
            }
          });
    }

    private void createLayout() {
      setLayout(new BorderLayout());
      JMoEditorFactory localEditorFactory = new JMoEditorFactory(moSet,
          typoTableSelectionHandler, descriptionHandler, isRightReadOnly);
      picForFeesCheckbox =
          (JMoCheckBox) localEditorFactory.getEditor(TTransactionTypeType.PIC_FOR_FEES,
              false, false);
      picForFeesCheckbox.setName("picForFeesChk");
      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(picForFeesCheckbox, 2, new Insets(0, 25, 0, 0), 1.0)
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }

    @Override
    public void select(ManagedObject selectedTransactionTypeMo) {
      picForFeesCheckbox.setEnabled(isTransactionCategory(selectedTransactionTypeMo, 6));
    }
  }

  private class ReturnOfCapitalSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoComboBox returnOfCapitalCombo;
    private final JMoEditorFactory localEditorFactory;

    private ReturnOfCapitalSpecificEditor() {
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
      // When a row's category changes to anything other than 7, RETURN_OF_CAPITAL_ID is set to
      // null and the combo is disabled.
      addEditorUpdateListener(moSet, TTransactionTypeType.INSTANCE, (mo, field, value) -> {
        if (field.equals(TTransactionTypeType.CATEGORY_TYPE_ID)) {
          boolean isRedemptionCategory = isTransactionCategory(mo, 7);
          if (!isRedemptionCategory) {
            moSet.update(mo.getKey(),
                TTransactionTypeType.RETURN_OF_CAPITAL_ID, null);
          }
          returnOfCapitalCombo.setEnabled(isRedemptionCategory);
        }
      });
    }

    @Override
    public void select(ManagedObject selectedTransactionTypeMo) {
      returnOfCapitalCombo.setEnabled(isTransactionCategory(selectedTransactionTypeMo, 7));
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      returnOfCapitalCombo = (JMoComboBox) localEditorFactory
          .getEditor(TTransactionTypeType.RETURN_OF_CAPITAL_ID, true, false);
      returnOfCapitalCombo.setName("returnOfCapitalCombo");

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(returnOfCapitalCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }
  }

  private class InstrumentOffsetTypeSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoComboBox instrumentOffsetTypeCombo;
    private final JMoEditorFactory localEditorFactory;

    private InstrumentOffsetTypeSpecificEditor() {
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      // The combo's filter accepts null and the rows whose SYS_INSTR_TYPE_ID equals 18.
      instrumentOffsetTypeCombo = (JMoComboBox) localEditorFactory
          .getEditor(TInstrumentTypeType.OFFSET_TYPE_ID, true,
              instrumentTypeMo -> {
                if (instrumentTypeMo == null) {
                  return true;
                }
                return IntegerUtils.equals(
                    instrumentTypeMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID),
                    Integer.valueOf(18));
              });
      instrumentOffsetTypeCombo.setName("instrumentOffsetTypeCombo");

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(instrumentOffsetTypeCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }

    @SuppressWarnings("boxing")
    private boolean isInstrumentOffsetTypeComboEnabled(ManagedObject selectedInstrumentTypeMo) {
      if (selectedInstrumentTypeMo != null) {
        Integer sysInstrTypeId = selectedInstrumentTypeMo
            .get(TInstrumentTypeType.SYS_INSTR_TYPE_ID);
        // Enables the combo when the selected instrument type's system type id is in the
        // future/CDS set or in OPTION_IDS. A null row gives false.
        return TSysInstrTypeType.getFutureAndCDSIds().contains(sysInstrTypeId)
            || TSysInstrTypeType.OPTION_IDS.contains(sysInstrTypeId);
      }
      return false;
    }

    @Override
    public void select(ManagedObject instrumentTypeMo) {
      instrumentOffsetTypeCombo.setEnabled(isInstrumentOffsetTypeComboEnabled(instrumentTypeMo));
    }
  }

  /**
   * We want to do an alphanumerical sort. So we create a comparator to compare
   * the given naming field, ignoring case
   *
   */
  private static class AlphaNumericProvider implements MoComparableProvider {

    private final StringField namingField;

    private AlphaNumericProvider(StringField field) {
      this.namingField = field;
    }

    @Override
    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
      // Wraps the row in a MoComparable whose comparator compares the given string field of two
      // rows, ignoring case.
      return new MoComparable(mo, (mo1, mo2) ->
          StringUtils.compareIgnoreCase(mo1.get(namingField),
              mo2.get(namingField)));
    }
  }

  /**
   * We want to do an alphanumerical sort. So we create a comparator to compare
   * a field of a referenced typology
   *
   */
  private static class AlphaNumericFrequencyLinkProvider implements MoComparableProvider {

    private final com.brabetor.core.metamodel.ObjectType instance;
    private final LinkField field;
    private final StringField fieldName;

    private AlphaNumericFrequencyLinkProvider(ObjectType instance, LinkField field,
        StringField fieldName) {
      this.instance = instance;
      this.field = field;
      this.fieldName = fieldName;
    }

    @Override
    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
      // Each link value is resolved to its target row in the read-only set passed to get. Rows
      // whose target cannot be found sort before all others, and two such rows compare equal. For
      // example, a row linking to a missing frequency sorts before one linking to a frequency
      // named "weekly". Resolved targets are compared by their name field, ignoring case.
      return new MoComparable(mo, (mo1, mo2) -> {
        ManagedObject mo1Ref = moSet.findMo(
            KeyBuilder.createSingle(instance, mo1.get(field)));
        ManagedObject mo2Ref = moSet.findMo(
            KeyBuilder.createSingle(instance, mo2.get(field)));
        if (mo1Ref == null && mo2Ref == null) {
          return 0;
        }
        if (mo1Ref == null) {
          return -1;
        }
        if (mo2Ref == null) {
          return 1;
        }
        return StringUtils.compareIgnoreCase(mo1Ref.get(fieldName),
            mo2Ref.get(fieldName));
      });
    }
  }

  /**
   * Used to apply a specific filter on the data provider type field of the
   * {@link TDataProviderType} table: source setting types are not offered
   */
  private class DataProviderTypeSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private JMoComboBox dataProviderTypeCombo;
    private final JMoEditorFactory localEditorFactory;

    private DataProviderTypeSpecificEditor() {
      localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
    }

    private void createLayout() {
      setLayout(new BorderLayout());

      // The combo offers only the data provider types accepted by
      // TDataProviderTypeType.getNotSourceSettingMoFilter.
      dataProviderTypeCombo = (JMoComboBox) localEditorFactory
          .getEditor(TDataProviderType.DATA_PROVIDER_TYPE_ID, false,
              TDataProviderTypeType.getNotSourceSettingMoFilter());
      dataProviderTypeCombo.setName("dataProviderTypeCombo");

      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(dataProviderTypeCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }

    /**
     * The combo's state does not depend on the selected row, so selection needs no extra handling.
     */
    @Override
    public void select(ManagedObject dataProviderTypeMo) {
    }
  }

  private class CalendarTypeSpecificEditor extends EditorPanelRepository.SpecificEditor {

    private final JMoEditorFactory localEditorFactory;
    private JMoComboBox calendarTypeCombo;

    CalendarTypeSpecificEditor() {
      this.localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      createLayout();
    }

    private void createLayout() {
      setLayout(new BorderLayout());
      // MoFilter.ALL offers every calendar row.
      calendarTypeCombo = (JMoComboBox) localEditorFactory
          .getEditor(TMarketLocationType.CALENDAR_ID, true, MoFilter.ALL);
      calendarTypeCombo.setName("calendarTypeCombo");
      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(calendarTypeCombo, new Insets(0, 0, 0, 0))
          .getFilledPanel();

      add(panel, BorderLayout.NORTH);
    }

    @Override
    public void select(ManagedObject selectedMo) {
    }
  }

  /**
   * Used to show or hide the {@link #missingDataThresholdTextField} and its label depending on
   * the isPeriod field of the selected {@link com.brabetor.metamodel.typology.TFrequencyType} row;
   * also adds a key listener on {@link #missingDataThresholdTextField} limiting the input to
   * {@link #MAX_NUMBER_OF_DIGITS} characters
   */
  private class MissingDataThresholdSpecificEditor extends EditorPanelRepository.SpecificEditor
      implements MoUpdateListener {

    /**
     * Upper bound on the text length enforced by the key listener in addListeners.
     */
    private static final int MAX_NUMBER_OF_DIGITS = 3;
    private final JMoEditorFactory localEditorFactory;
    private final JMoNumberField missingDataThresholdTextField;
    private final String missingDataThresholdLabel;
    /**
     * Last row passed to select. IS_PERIOD updates on any other row are ignored by moUpdated.
     */
    private ManagedObject currentMo;

    MissingDataThresholdSpecificEditor(MoSet moSet) {
      this.localEditorFactory = new JMoEditorFactory(moSet, typoTableSelectionHandler,
          descriptionHandler, isRightReadOnly);
      missingDataThresholdLabel = descriptionHandler
          .getName(TFrequencyType.MISSING_DATA_THRESHOLD);
      setLayout(new BorderLayout());
      missingDataThresholdTextField = (JMoNumberField) localEditorFactory
          .getEditor(TFrequencyType.MISSING_DATA_THRESHOLD, true);
      JPanel panel = GUIGridPanelBuilder
          .init()
          .add(missingDataThresholdTextField, new Insets(0, 0, 0, 0))
          .getFilledPanel();
      add(panel, BorderLayout.NORTH);
      missingDataThresholdTextField.setName("missingDataThreshold");
      addListeners();
    }

    private void addListeners() {
      missingDataThresholdTextField.addKeyListener(new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
          // A typed character is dropped only when nothing is selected and the text already has
          // three characters. For example, after "120" a fourth digit is refused, but selecting
          // "20" and typing "5" is accepted because the selection is replaced.
          if (missingDataThresholdTextField.getSelectedText() == null &&
              missingDataThresholdTextField.getText().length() >=
                  MAX_NUMBER_OF_DIGITS) {
            e.consume();
          }
        }
      });
      // This editor is itself the update listener, registered through addEditorUpdateListener so
      // clearPanelContent removes it.
      addEditorUpdateListener(moSet, TFrequencyType.INSTANCE, this);
    }

    @Override
    public void select(ManagedObject selectedMo) {
      currentMo = selectedMo;
      hideComponents(isFrequency(selectedMo));
    }

    /**
     * Passing true shows the field and its label, and false hides them. The label is found by
     * scanning the direct children of the form's first component for a JLabel whose text equals
     * the field's display name, stopping at the first match. If no label matches, only the field
     * is hidden.
     */
    private void hideComponents(boolean isFrequency) {
      missingDataThresholdTextField.setVisible(isFrequency);
      for (Component editionPanelComponent : ((JComponent) typologyEditionPanel
          .getComponent(0)).getComponents()) {
        if ((editionPanelComponent instanceof JLabel) && ((JLabel) editionPanelComponent).getText()
            .equals(missingDataThresholdLabel)) {
          editionPanelComponent.setVisible(isFrequency);
          break;
        }
      }
    }

    private boolean isFrequency(ManagedObject selectedMo) {
      // True only for a selected row whose IS_PERIOD is false or null.
      return selectedMo != null && BooleanUtils
          .isFalseOrNull(selectedMo.get(TFrequencyType.IS_PERIOD));
    }

    @Override
    public void moUpdated(ManagedObject mo, Field field, Object value) {
      // Reacts only to IS_PERIOD changes on the row currently shown. When IS_PERIOD becomes true,
      // the threshold is set to null and the field and label are hidden. The threshold update
      // triggers moUpdated again, but that call is ignored because its field differs.
      if (field.equals(TFrequencyType.IS_PERIOD)) {
        if (MoUtils.equals(mo, currentMo)) {
          if (!isFrequency(mo)) {
            moSet.update(mo.getKey(), TFrequencyType.MISSING_DATA_THRESHOLD, null);
          }
          hideComponents(isFrequency(mo));
        }
      }
    }
  }
}
