/*
 * Shows one operand of a data-extract filter as a three-card panel (prompt combo, static value
 * editor, field combo) and writes each choice into the filter managed object that `filterKey`
 * names inside the shared `localMoSet`. `Builder` holds the context shared by all operand panels:
 * it looks up the filter key for a `FilterType`, reads the operand's stored mode, builds the panel
 * and, if asked, registers it with an `OperandPanelContainer` so the mode can be switched from
 * outside. `switchToMode` shows the card named after the mode and stores that mode in the filter
 * object. The static card becomes a filterable typology combo when the format's selected field
 * maps to a data-extract field backed by a typology type; typology values are first loaded into
 * `localMoSet` from the cache. Every editor's selection callback updates its own field of the
 * filter object.
 */
package com.brabetor.client.dataextract.filter;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.ObjectTypeType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLgStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.Mode;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel handling the display of a filter operand.
 *
 */
class OperandPanel extends JPanel implements SwitchPanel {

  /**
   * Working set that holds the filter object, prompts, format selected fields, data-extract fields
   * and loaded typology values; every edit from this panel goes through its `update` calls.
   */
  private final MoSet localMoSet;
  /**
   * Key of the filter object in `localMoSet` that every editor of this panel reads its initial
   * value from and writes into.
   */
  private final Key filterKey;
  /**
   * Selected field of the format being edited; may be null, in which case the static editor stays
   * the plain one and the field combo excludes no field by key.
   */
  private final ManagedObject gfxFormatSelectedFieldMo;

  /**
   * Cards are registered under `Mode.toString()`, and `switchToMode` shows them by the same
   * string, so the two must stay in step.
   */
  private final CardLayout cardLayout = new CardLayout(0, 0);
  private final JPanel cardPanel = new JPanel(this.cardLayout);
  /**
   * Mode field of this operand in the filter object; it is assigned after the cards exist and
   * `switchToMode` writes to it.
   */
  private final BlobField<Mode> modeField;

  /**
   * Keeps the context shared by several operand panels so that callers only pass the per-operand
   * parts to `get`; `init` is the only way to create one.
   */
  static class Builder {
    private final MoSet localMoSet;
    private final Map<FilterType, Key> filterMoByFilterType;
    private final OperandPanelContainer operandPanelContainer;
    private final ManagedObject gfxFormatSelectedFieldMo;
    private final MoStringifier selectedFieldStringifier;
    private final MoAccess moAccess;

    static Builder init(MoSet localMoSet, Map<FilterType, Key> filterMoByFilterType,
                        OperandPanelContainer operandPanelContainer,
                        ManagedObject gfxFormatSelectedFieldMo,
                        MoStringifier selectedFieldStringifier,
                        MoAccess moAccess) {
      return new Builder(localMoSet, filterMoByFilterType, operandPanelContainer, gfxFormatSelectedFieldMo, selectedFieldStringifier, moAccess);
    }

    private Builder(MoSet localMoSet, Map<FilterType, Key> filterMoByFilterType,
                    OperandPanelContainer operandPanelContainer, ManagedObject gfxFormatSelectedFieldMo,
                    MoStringifier selectedFieldStringifier,
                    MoAccess moAccess) {
      this.localMoSet = localMoSet;
      this.filterMoByFilterType = filterMoByFilterType;
      this.operandPanelContainer = operandPanelContainer;
      this.gfxFormatSelectedFieldMo = gfxFormatSelectedFieldMo;
      this.selectedFieldStringifier = selectedFieldStringifier;
      this.moAccess = moAccess;
    }

    /**
     * Reads the operand's current mode from the filter object and builds the panel with it; a
     * switchable panel is also handed to the container together with that mode and the filter
     * type.
     */
    OperandPanel get(JMoEditorFactory editorFactory, FilterType filterType, OperandType operandType, boolean switchable, boolean createPromptEditor) {
      Key key = this.filterMoByFilterType.get(filterType);
      ManagedObject filterMo = this.localMoSet.getMo(key);
      Mode mode = filterMo.get(filterType.getModeField(operandType));

      OperandPanel operandPanel = new OperandPanel(editorFactory, filterType, operandType, mode, this.localMoSet, key, this.gfxFormatSelectedFieldMo,
        this.selectedFieldStringifier, this.moAccess, createPromptEditor);

      if (switchable) {
        this.operandPanelContainer.addOperandPanel(operandPanel, mode, filterType);
      }

      return operandPanel;
    }

    /**
     * True as soon as any of the three storage fields of the operand (static value, prompt name,
     * field unique name) is non-null, whatever the current mode; for example a filter with only a
     * prompt name set gives true.
     */
    public boolean hasValueSet(FilterType filterType, OperandType operandType) {
      Key key = this.filterMoByFilterType.get(filterType);
      ManagedObject filterMo = this.localMoSet.getMo(key);
      return filterMo.get(filterType.getOperandField(operandType)) != null
        || filterMo.get(filterType.getPromptField(operandType)) != null
        || filterMo.get(filterType.getFieldField(operandType)) != null;
    }
  }

  /**
   * The three fields are assigned before the editors are built because every `create*` method
   * reads them, and `modeField` is set before the first `switchToMode`, which also writes the
   * initial mode back into the filter object.
   */
  @SuppressWarnings("unchecked")
  private OperandPanel(JMoEditorFactory editorFactory, FilterType filterType, OperandType operandType,
                       Mode initialMode, MoSet localMoSet, Key filterKey,
                       ManagedObject gfxFormatSelectedFieldMo, MoStringifier stringifier, MoAccess moAccess, boolean createPromptEditor) {
    // Left-aligned flow with no gaps, so the card panel sits at its preferred size at the left
    // edge.
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    this.localMoSet = localMoSet;
    this.filterKey = filterKey;
    this.gfxFormatSelectedFieldMo = gfxFormatSelectedFieldMo;

    // create the 3 cards
    JComponent staticEditor = this.createStaticEditor(editorFactory, filterType, operandType, moAccess);
    // Zero insets let each editor fill its card without margins.
    Insets insets = new Insets(0, 0, 0, 0);


    JComponent promptComboBox = this.createPromptComboBox(editorFactory, filterType, operandType, createPromptEditor);
    JMoComboBox fieldComboBox = this.createFieldComboBox(editorFactory, filterType, operandType, stringifier);

    // Each editor is wrapped in a filled grid panel and added under its mode name so that
    // `cardLayout.show` can find it.
    this.cardPanel.add(GUIGridPanelBuilder.init().add(promptComboBox, insets).getFilledPanel(), Mode.PROMPT.toString());
    this.cardPanel.add(GUIGridPanelBuilder.init().add(staticEditor, insets).getFilledPanel(), Mode.STATIC.toString());
    this.cardPanel.add(GUIGridPanelBuilder.init().add(fieldComboBox, insets).getFilledPanel(), Mode.FIELD.toString());
    this.add(this.cardPanel);

    this.modeField = filterType.getModeField(operandType);
    this.switchToMode(initialMode);
  }

  /**
   * Starts from the factory's default editor for the operand field and only replaces it when every
   * link of the chain holds: a selected field exists, its data-extract field is found, that field
   * names a typology type, and the type is a typology.
   */
  private JComponent createStaticEditor(JMoEditorFactory editorFactory, FilterType filterType, OperandType operandType, MoAccess moAccess) {
    JComponent editor = editorFactory.getEditor(filterType.getOperandField(operandType));

    if (this.gfxFormatSelectedFieldMo != null) {
      ManagedObject deFieldMo = this.findDeFieldMo(this.localMoSet, this.gfxFormatSelectedFieldMo);
      if (deFieldMo != null) {
        String typoTypeName = deFieldMo.get(DEFieldType.TYPO_TYPE_NAME);
        if (StringUtils.isNotEmpty(typoTypeName)) {
          ObjectType objectType = this.getTypoObjectTypeFromRepository(typoTypeName);
          ObjectType lgType = TypeStringifiers.getLgType(objectType);
          // Typology values are loaded before the combo is built, so both the combo and the lookup
          // of the initially selected value see them.
          if (objectType.isTypology()) {
            Integer typogenTypeId = deFieldMo.get(DEFieldType.TYPOGEN_TYPE_ID);
            this.loadTypologyMosFromCache(this.localMoSet, moAccess, objectType, typogenTypeId);

            String fieldName = deFieldMo.get(DEFieldType.TYPO_FIELD_NAME);
            // When the typology type lacks the configured field but its language type has it, the
            // value shown and stored is language-dependent text; if the typology type has the
            // field, the language type is not consulted at all.
            if (!objectType.hasField(fieldName) && lgType.hasField(fieldName)) {
              return this.createEditorForTypologyWithLg(editorFactory, filterType, operandType, deFieldMo, objectType, lgType);
            }

            return this.createEditorForTypology(editorFactory, deFieldMo, objectType, filterType.getOperandField(operandType));
          }
        }
      }
    }

    return editor;
  }

  /**
   * Builds a filterable combo over the typology values on the configured typology field; the
   * filter stores the raw value of that field, not the typology object or its key.
   */
  private JComponent createEditorForTypology(JMoEditorFactory editorFactory, ManagedObject deFieldMo, ObjectType objectType, Field operandField) {
    Field typoField = objectType.getField(deFieldMo.get(DEFieldType.TYPO_FIELD_NAME));
    MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
    JComponent editor = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
      .initWith(typoField)
      .withSelectionHandler(localSelectionHandler)
      .withName(operandField.getName()));

    ManagedObject filterMo = this.localMoSet.getMo(this.filterKey);
    Object previousValue = filterMo.get(operandField);
    // The initial selection is the first typology object whose field equals the stored operand
    // value; for example a stored value of 3 preselects an object whose field holds 3, and no
    // match clears the selection.
    ManagedObject typoValueMo = this.localMoSet.getAll(objectType, new MoFieldFilter(typoField, previousValue)).getFirstOrNull();
    if (typoValueMo == null) {
      localSelectionHandler.clearSelection(objectType);
    } else {
      localSelectionHandler.forceSelect(typoValueMo);
    }

    // The listener is added only after the initial selection is set, so preselecting does not
    // reach this callback; a cleared selection stores null.
    localSelectionHandler.addListener(objectType, (MoSingleSelectionListener) typoMo -> this.localMoSet.update(this.filterKey, operandField, typoMo == null ? null : typoMo.get(typoField)));

    return editor;
  }

  /**
   * Used when the configured field exists only on the language type: the combo is keyed on the
   * typology's default naming field but displays text from `MoLgStringifier`, and that text is
   * what the filter stores.
   */
  private JComponent createEditorForTypologyWithLg(JMoEditorFactory editorFactory, FilterType filterType, OperandType operandType, ManagedObject deFieldMo, ObjectType objectType, ObjectType lgType) {
    String fieldNameInLgType = deFieldMo.get(DEFieldType.TYPO_FIELD_NAME);
    StringField defaultNamingField = TypeStringifiers.getNamingField(objectType);
    MoStringifier moStringifier =
      new MoLgStringifier(defaultNamingField,
        lgType,
        TypeStringifiers.getLgIdField(lgType),
        TypeStringifiers.getLgIsoCodeField(lgType),
        (StringField) lgType.getField(fieldNameInLgType));

    // The combo field is looked up on the typology type by the naming field's name, so it is the
    // typology's own naming field.
    Field typoField = objectType.getField(defaultNamingField.getName());
    MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
    JComponent editor = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
      .initWith(typoField)
      .withSelectionHandler(localSelectionHandler)
      .withStringifier(moStringifier)
      .withName(filterType.getOperandField(operandType).getName()));

    ManagedObject filterMo = this.localMoSet.getMo(this.filterKey);
    Object previousValue = filterMo.get(filterType.getOperandField(operandType));
    this.setInitialValueInEditor(objectType, moStringifier, previousValue, localSelectionHandler);

    // Each selection is turned back into the same stringified text that `setInitialValueInEditor`
    // compares against, keeping the store and the preselection consistent.
    localSelectionHandler.addListener(objectType, (MoSingleSelectionListener) typoMo -> {
      String value = typoMo == null ? null : moStringifier.toString(typoMo, this.localMoSet);
      this.localMoSet.update(this.filterKey, filterType.getOperandField(operandType), value);
    });

    return editor;
  }

  /**
   * Finds the first typology object whose stringified text equals the stored value; a null stored
   * value never equals a string, so the selection is cleared.
   */
  private void setInitialValueInEditor(ObjectType objectType, MoStringifier moStringifier, Object previousValue, MoSelectionHandler localSelectionHandler) {
    MoFilter filter = (mo) -> moStringifier.toString(mo, this.localMoSet).equals(previousValue);
    ManagedObject typoValueMo = this.localMoSet.getAll(objectType, filter).getFirstOrNull();

    if (typoValueMo == null) {
      localSelectionHandler.clearSelection(objectType);
    } else {
      localSelectionHandler.forceSelect(typoValueMo);
    }
  }

  /**
   * Looks the type up in the base repository first and falls back to the extended repository when
   * the base one throws `InvalidDataException`; an exception from the fallback propagates to the
   * caller.
   */
  private ObjectType getTypoObjectTypeFromRepository(String typoTypeName) {
    try {
      return BrabetorTypesRepository.get().getObjectType(typoTypeName);
    } catch (InvalidDataException e) {
      return ExtendedBrabetorTypeRepository.get().getObjectType(typoTypeName);
    }
  }

  /**
   * Loads only when the set holds no objects of the type yet, so values already present are kept
   * and each type is loaded at most once per set.
   */
  private void loadTypologyMosFromCache(MoSet localMoSet, MoAccess moAccess, ObjectType objectType, Integer typogenTypeId) {
    if (!localMoSet.hasObjects(objectType)) {
      if (ExtendedBrabetorTypeRepository.isExtended(objectType)) {
        // Extended types take their own initial objects; the other types are filled from the
        // access cache, together with their language type when one exists.
        localMoSet.reset(objectType, objectType.getInitialMos());
      } else {
        this.resetLocalMoSet(localMoSet, moAccess, typogenTypeId, objectType, TTypogenValueType.TYPOGEN_TYPE_ID);
        if (TypeStringifiers.getLgType(objectType) != null) {
          this.resetLocalMoSet(localMoSet, moAccess, typogenTypeId, TypeStringifiers.getLgType(objectType), TTypogenValueLgType.TYPOGEN_TYPE_ID);
        }
      }
    }
  }

  /**
   * Replaces the type's content in the set with the cached objects that pass the type's
   * `DEFAULT_FILTER` (or all of them when it has none), further limited to those linked to the
   * given typogen id; a null id keeps every default-filtered object.
   */
  private void resetLocalMoSet(MoSet localMoSet, MoAccess moAccess, Integer id, ObjectType objectType, LinkField idField) {
    MoFilter moFilter = Optional.ofNullable(objectType.getAdditionalData(ObjectTypeType.DEFAULT_FILTER)).orElse(MoFilter.ALL);
    MoList filteredMos = new MoList(moAccess.getFromCache(objectType, moFilter));
    if (id != null) {
      filteredMos = filteredMos.filter(idField, id);
    }
    localMoSet.reset(objectType, filteredMos);
  }

  /**
   * Matches the data-extract field whose unique name equals the selected field's unique name and
   * returns the first match or null.
   */
  private ManagedObject findDeFieldMo(MoSet localMoSet, ManagedObject gfxFormatSelectedFieldMo) {
    return localMoSet.find(DEFieldType.INSTANCE, DEFieldType.UNIQUE_NAME, gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME)).getFirstOrNull();
  }

  /**
   * Called once from the constructor and afterwards by whoever holds this panel as a
   * `SwitchPanel`; it both shows the card and records the mode in the filter object.
   */
  @Override
  public void switchToMode(Mode mode) {
    this.cardLayout.show(this.cardPanel, mode.toString());
    this.localMoSet.update(this.filterKey, this.modeField, mode);
  }

  /**
   * Create the combo box used to choose between the existing prompts.
   *
   * @return the created combo box
   */
  private JComponent createPromptComboBox(JMoEditorFactory editorFactory, FilterType filterType, OperandType operandType, boolean createPromptEditor) {
    // An empty label still fills the prompt card when no prompt editor is wanted, so showing the
    // PROMPT card always finds a component.
    if (!createPromptEditor) {
      return new JLabel();
    }

    StringField promptField = filterType.getPromptField(operandType);
    // Lists prompts by name, restricted by `PromptTypeMoFilter` to the operand's data type and to
    // the multi-value kind suited to the operator; a choice stores the prompt name.
    JMoComboBox selectionComboBox = editorFactory.getSelectionComboBox(
      DEGfxPromptType.NAME,
      new PromptTypeMoFilter(operandType.getType(), filterType.getOperator()),
      false,
      new PromptSelectionChange(promptField)
    );

    selectionComboBox.setName(MoGuiUtils.getFieldFullName(promptField));

    // `findMo` may return null here, and in that case the combo just starts with no selection.
    ManagedObject filterMo = this.localMoSet.findMo(this.filterKey);
    if (filterMo != null) {
      String initialPromptName = filterMo.get(promptField);
      // The stored prompt name is resolved back to its prompt object, because the combo selects
      // objects rather than names.
      ManagedObject initialPromptMo = this.localMoSet.find(DEGfxPromptType.INSTANCE, DEGfxPromptType.NAME, initialPromptName).getFirstOrNull();
      if (initialPromptMo != null) {
        selectionComboBox.setSelectedItem(initialPromptMo);
      }
    }

    return selectionComboBox;
  }

  /**
   * Create the combo box used to choose between the existing fields of the DEGfxFormat.
   *
   * @return the created combo box
   */
  @SuppressWarnings({"unchecked", "rawtypes", "rawtypes"})
  private JMoComboBox createFieldComboBox(JMoEditorFactory editorFactory, FilterType filterType, OperandType operandType, MoStringifier stringifier) {
    // Lists the format's selected fields by unique name, limited to the operand's data type and
    // excluding the field being edited; a choice stores that unique name.
    StringField fieldField = filterType.getFieldField(operandType);
    JMoComboBox selectionComboBox = editorFactory.getSelectionComboBox(
      DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME,
      new FieldTypeMoFilter(operandType.getType(), this.gfxFormatSelectedFieldMo),
      false,
      new FieldSelectionChange(fieldField),
      stringifier
    );

    selectionComboBox.setName(MoGuiUtils.getFieldFullName(fieldField));

    ManagedObject filterMo = this.localMoSet.findMo(this.filterKey);
    if (filterMo != null) {
      String initialFieldName = filterMo.get(fieldField);
      // The stored unique name is resolved back to its selected-field object so the combo can
      // preselect it; an unknown name leaves it empty.
      ManagedObject initialFieldMo = this.localMoSet.find(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, initialFieldName).getFirstOrNull();
      if (initialFieldMo != null) {
        selectionComboBox.setSelectedItem(initialFieldMo);
      }
    }

    return selectionComboBox;
  }

  /**
   * Accepts a prompt only when its data type is the operand's type and its multi-value flag suits
   * the operator.
   */
  private static class PromptTypeMoFilter implements MoFilter {
    private final DataType dataType;
    private final Operator operator;

    private PromptTypeMoFilter(DataType dataType, Operator operator) {
      this.dataType = dataType;
      this.operator = operator;
    }

    @Override
    public boolean accept(ManagedObject promptMo) {
      if (promptMo == null) {
        return false;
      }

      // A prompt with no data type is never offered.
      DataType promptDataTypeId = promptMo.get(DEGfxPromptType.TYPE_ID);
      if (promptDataTypeId == null) {
        return false;
      }

      // `DataType` values are compared by identity, which holds for enum constants.
      if (this.dataType != promptDataTypeId) {
        return false;
      }

      // could be useful to show multi-prompts iff operator is IN or NOT IN...
      boolean isMultiValues = Boolean.TRUE.equals(promptMo.get(DEGfxPromptType.IS_MULTI_VALUES));
      if ((Operator.IN == this.operator || Operator.NOT_IN == this.operator) && this.dataType == DataType.STRING) {
        // show only multi-values prompts if op is IN or NOT IN
        return isMultiValues;
      } else {
        // show only 'non' multi-values prompts
        return !isMultiValues;
      }
    }
  }

  /**
   * Accepts a selected field only when its data type matches the operand's type, and never the
   * field currently being edited.
   */
  private static class FieldTypeMoFilter implements MoFilter {
    private final DataType dataType;
    private final ManagedObject currentEditedField;

    private FieldTypeMoFilter(DataType dataType, ManagedObject currentEditedField) {
      this.dataType = dataType;
      this.currentEditedField = currentEditedField;
    }

    @Override
    public boolean accept(ManagedObject fieldMo) {
      if (fieldMo == null) {
        return false;
      }

      // With no edited field the key is null; `equals(null)` is then false, so no field is
      // excluded by key.
      Key key = this.currentEditedField == null ? null : this.currentEditedField.getKey();
      if (fieldMo.getKey().equals(key)) {
        // Returns false to avoid possible comparison between current Mo and used Mo for filter.
        return false;
      }

      DataType fieldDataTypeId = fieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID);
      if (fieldDataTypeId == null) {
        return false;
      }

      return this.dataType == fieldDataTypeId;
    }
  }

  /**
   * Inner class so that it can write through the outer panel's `localMoSet` and `filterKey`.
   */
  private class PromptSelectionChange implements SelectionChange {
    private final StringField promptField;

    private PromptSelectionChange(StringField promptField) {
      this.promptField = promptField;
    }

    @Override
    public void selected(ManagedObject promptMo) {
      // A null selection is ignored, so clearing the combo leaves the stored prompt name as it
      // was.
      if (promptMo != null) {
        String promptName = promptMo.get(DEGfxPromptType.NAME);
        OperandPanel.this.localMoSet.update(OperandPanel.this.filterKey, this.promptField, promptName);
      }
    }
  }

  /**
   * Same pattern as `PromptSelectionChange`, storing the chosen field's unique name instead of a
   * prompt name.
   */
  @SuppressWarnings("rawtypes")
  private class FieldSelectionChange implements SelectionChange {
    private final StringField fieldField;

    private FieldSelectionChange(StringField fieldField) {
      this.fieldField = fieldField;
    }

    @Override
    public void selected(ManagedObject objMo) {
      // A null selection is ignored, so the stored field name stays unchanged.
      if (objMo != null) {
        String fieldUniqueName = objMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);
        OperandPanel.this.localMoSet.update(OperandPanel.this.filterKey, this.fieldField, fieldUniqueName);
      }
    }
  }
}
