package com.brabetor.gui.mo.panel;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.DefaultValuesProviderImpl;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/** Builder to create a table panel with dynamic content, i.e. it's possible to add and remove its row. */
public class JMoDynamicTablePanelBuilder {

  private final ObjectType objectType;
  private final MoSet moSet;
  private final MoAccess moAccess;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  private final boolean isRightReadOnly;
  private final List<Field> otherFields = new ArrayList<>();
  private final List<Field> defaultFields;
  private final DefaultValuesProviderImpl defaultValuesProvider = new DefaultValuesProviderImpl();
  private final Component parent;
  private final MoFilter tableFilter = MoFilter.ALL;
  private ObjectTypesRepository objectTypesRepository;
  private LinkField comboFilteringField;
  private boolean checkBeforeDeletion = false;

  /**
   * @param objectType the object type to display
   * @param moSet the mo set
   * @param selectionHandler the selection handler
   * @param moAccess the mo access
   * @param isRightReadOnly the flag indicating if the right is read only
   * @param parent the parent component
   */
  private JMoDynamicTablePanelBuilder(ObjectType objectType, MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess,
      boolean isRightReadOnly, Component parent) {
    this.objectType = objectType;
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
    this.moAccess = moAccess;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.isRightReadOnly = isRightReadOnly;
    this.defaultFields = getDefaultFields(objectType);
    this.parent = parent;
  }

  /**
   * Initialize and return the table builder
   *
   * @param objectType the object type to display
   * @param moSet the mo set
   * @param selectionHandler the selection handler
   * @param moAccess the mo access
   * @param isRightReadOnly the flag indicating if the right is read only
   * @param parent the parent component
   * @return the table builder
   */
  public static JMoDynamicTablePanelBuilder init(
	      ObjectType objectType,
	      MoSet moSet,
	      MoSelectionHandler selectionHandler,
	      MoAccess moAccess,
	      boolean isRightReadOnly,
	      Component parent) {
    return new JMoDynamicTablePanelBuilder(
          objectType,
          moSet,
          selectionHandler,
          moAccess,
          isRightReadOnly,
          parent);
  }

  /**
   * Add a field to the table panel
   *
   * @param column the column to add
   * @return the table builder
   */
  public JMoDynamicTablePanelBuilder addColumn(Field column) {
    // Columns that are already default fields are skipped, so adding one twice does not duplicate
    // it.
    if (!defaultFields.contains(column)) {
      otherFields.add(column);
    }
    return this;
  }

  /**
   * Add a check before deleting a dynamic row
   *
   * @param objectTypesRepository the object types repository
   * @return the table builder
   */
  public JMoDynamicTablePanelBuilder checkBeforeDeletion(ObjectTypesRepository objectTypesRepository) {
    // The repository is needed only for the pre-deletion check, so it may stay null when the check
    // is off.
    this.objectTypesRepository = objectTypesRepository;
    this.checkBeforeDeletion = true;
    return this;
  }

  /**
   * Add a filtering combo box to the table panel. The selection in the
   * combo box will filter table's rows.
   *
   * @param field the link field to filter on. The target type of this
   *          field will be the object types in the combo list
   * @return the table builder
   */
  public JMoDynamicTablePanelBuilder setFilteringCombo(LinkField field) {
    this.comboFilteringField = field;
    return this;
  }

  /**
   * Provides a default value for the field at mo creation
   *
   * @param field the field to which the default value is bound
   * @param defaultValue the defaultvalue
   * @return this
   */
  public <T> JMoDynamicTablePanelBuilder withDefaultValueAtCreation(Field<T> field, Supplier<T> defaultValue) {
    defaultValuesProvider.add(field, defaultValue);
    return this;
  }

  /**
   * Get the table panel
   *
   * @return the table panel
   */
  public JPanel getTablePanel() {
    JMoTableBuilder tableBuilder = JMoTableBuilder.init(
          objectType,
          moSet,
          selectionHandler,
          descriptionHandler,
          MoStatusProvider.NULL,
          isRightReadOnly);

    // Columns must be added before the filter is set and the table is built.
    addDefaultColumns(tableBuilder);

    JPanel tablePanel = new JPanel(new BorderLayout());
    JToolBar toolBar = new JToolBar();
    // Extra columns also become input fields of the add dialog, and the component names are built
    // from the type name.
    toolBar.add(AddActionBuilder
          .init(objectType, moAccess, moSet, isRightReadOnly, parent)
          .withAdditionalInputFields(otherFields)
          .withDefaultValuesProvider(defaultValuesProvider)
          .get()).setName("NEW_"+objectType.getName());
    toolBar.add(createDeleteButton()).setName("DELETE_"+objectType.getName());

    // This handler is separate from the table's own selection handler, so picking a combo entry
    // never selects a table row.
    MoSelectionHandler filterSelectionHandler = new MoSelectionHandler();
    tableBuilder.setFilter(createFilter(filterSelectionHandler));
    if (comboFilteringField != null) {
      toolBar.add(createFilteringCombo(filterSelectionHandler));
    }

    JMoTable table = tableBuilder.getTable();
    tablePanel.add(toolBar, BorderLayout.NORTH);
    tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
    // A preferred size of 300 by 200 keeps the panel usable when its content is small.
    tablePanel.setPreferredSize(new Dimension(300, 200));
    addListeners(filterSelectionHandler, table);
    return tablePanel;
  }

  private void addDefaultColumns(JMoTableBuilder tableBuilder) {
    // With no key, code, name or extra fields, one column shows the type's stringifier text, and
    // the call fails if the type has no stringifier.
    if (defaultFields.isEmpty() && otherFields.isEmpty()) {
      MoStringifier stringifier = descriptionHandler.getStringifier(objectType);

      if (stringifier == null) {
        String message = "Please set at least a stringifier or a name field or a code Field to the Object Type "
              + objectType.getName();

        throw new InvalidCodeException(message);
      }

      tableBuilder
            .addColumn(descriptionHandler.getName(objectType), stringifier)
            .setCurrentColumnFilterable();
    }

    for (Field defaultField : defaultFields) {
      tableBuilder.addColumn(defaultField).setCurrentColumnFilterable();
    }

    for (Field field : otherFields) {
      tableBuilder.addColumn(field).setCurrentColumnFilterable();
    }
  }

  private MoFilter createFilter(MoSelectionHandler filterSelectionHandler) {
    if (comboFilteringField == null) {
      return tableFilter;
    }

    // The combo condition is read on every filter call, so the filter follows the current combo
    // selection after each table refresh.
    return new AndFilter(new MoFilter[] {tableFilter, mo -> {
      ObjectType targetType = comboFilteringField.getTargetType();
      Field keyField = targetType.getIdField();
      ManagedObject lastSelectedMo = filterSelectionHandler.getLastSelectedMo(targetType);
      // With no combo selection, all rows pass.
      if (lastSelectedMo == null) {
        return true;
      }
      // Compares the selected target's id with the link value; a null target id throws here.
      return lastSelectedMo.get(keyField).equals(mo.get((Field) comboFilteringField));
    }});
  }

  private Component createFilteringCombo(MoSelectionHandler filterSelectionHandler) {
    ObjectType targetType = comboFilteringField.getTargetType();
    Field keyField = targetType.getIdField();

    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, filterSelectionHandler, descriptionHandler, false);
    JMoComboBox selectionComboBox = editorFactory
          .getSelectionComboBox(
                keyField,
                MoFilter.ALL,
                true,
                new SelectionChange.Default(targetType, filterSelectionHandler));

    return GUIGridPanelBuilder.initAnchorRight()
          .add(new JLabel(descriptionHandler.getName(targetType)))
          .add(selectionComboBox)
          .getPanel();
  }

  private void addListeners(MoSelectionHandler filterSelectionHandler, JMoTable table) {
    if (comboFilteringField != null) {

      // The table is refreshed whenever the combo selection changes, so the rows are filtered
      // again.
      filterSelectionHandler.addListener(
            comboFilteringField.getTargetType(),
            (MoSingleSelectionListener) mo -> table.refresh());
    }
  }

  private RemoveActionBuilder.RemoveAction createDeleteButton() {
    if (checkBeforeDeletion) {
      return RemoveActionBuilder
          .init(objectType, selectionHandler, moSet, isRightReadOnly, parent)
          .withCheck(moAccess, objectTypesRepository)
          .getRemoveAction();
    }

    return RemoveActionBuilder
        .init(objectType, selectionHandler, moSet, isRightReadOnly, parent)
        .getRemoveAction();
  }

  /**
   * True only for exactly one key field that is an IntegerField, which is a surrogate id that is
   * not shown as a column.
   */
  private static boolean hasUniqueIdField(ObjectType objectType) {
    List<Field> keyFields = objectType.getKeyFields();
    return keyFields.size() == 1 && ((keyFields.get(0) instanceof IntegerField));
  }

  private static List<Field> getDefaultFields(ObjectType objectType) {
    List<Field> fields = new ArrayList<>();
    // Composite or non-integer keys are shown because they carry meaning for the user.
    if (!hasUniqueIdField(objectType)) {
      fields.addAll(objectType.getKeyFields());
    }

    StringField codeField = TypeStringifiers.getCodeField(objectType);
    if (codeField != null) {
      fields.add(codeField);
    }

    StringField nameField = TypeStringifiers.getNamingField(objectType);
    // When the code field also serves as the name field it is added only once.
    if (nameField != null && !nameField.equals(codeField)) {
      fields.add(nameField);
    }

    return fields;
  }
}
