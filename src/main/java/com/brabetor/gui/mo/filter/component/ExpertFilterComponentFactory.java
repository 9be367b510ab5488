/*
 * Builds the Swing controls of one expert-filter row and wires them together: the source and
 * characteristic combos, the operand-type combo, the date-kind combo, and the operation combos for
 * general, date and numeric fields. The create methods fill combos from the allowed operations and
 * the fields of the compared field's class. The listener methods, and the one inside
 * createNumericOperationCombo, show, hide, enable or disable sibling editors each time the
 * selected operation or operand type changes. Build the characteristic editor before the
 * operand-type combo, because the operand-type combo hides itself when the characteristic editor
 * has no items.
 */
package com.brabetor.gui.mo.filter.component;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.fielditem.CharacteristicFieldItem;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public class ExpertFilterComponentFactory {

  /**
   * Builds the source combos and is handed to every CharacteristicFieldItem.
   */
  private final SourceProvider sourceProvider;
  /**
   * Used to sort characteristic candidates by localized name, so each candidate field's object
   * type needs an entry here.
   */
  private final Map<ObjectType, FieldNameProvider> nameProviderByType;
  /**
   * Keyed by a field's runtime class, so the characteristic candidates always have the same
   * concrete class as the compared field.
   */
  private final MultiValuesHashMap<Class, Field> allFieldsByType;
  /**
   * Panel mode: single-criterion panels drop DATE_IS, and panels other than STANDARD offer the
   * null checks even for non-nullable fields.
   */
  private final MoFilterPanel.Type type;

  public ExpertFilterComponentFactory(
      SourceProvider sourceProvider,
      Map<ObjectType, FieldNameProvider> nameProviderByType,
      MultiValuesHashMap<Class, Field> allFieldsByType,
      MoFilterPanel.Type type) {
    this.sourceProvider = sourceProvider;
    this.nameProviderByType = nameProviderByType;
    this.allFieldsByType = allFieldsByType;
    this.type = type;
  }

  public JComboBox createSourceComboBox(Field field) {
    return this.sourceProvider.createComboBox(field);
  }

  /**
   * Lists the fields that the compared field can be checked against, sorted case-insensitively by
   * their localized names. The combo starts hidden, and createOperandTypeCombo shows it when
   * CHARACTERISTIC is chosen.
   */
  public JComboBox createCharacteristicComboBox(Field comparedField, JComboBox secondSourceComboBox) {
    final JComboBox comboBox = new JComboBox();
    // Copied into a new list so that sorting does not reorder the list stored in allFieldsByType.
    final List<Field> fields = new ArrayList<>(this.allFieldsByType.get(comparedField.getClass()));
    fields.sort((field1, field2) -> StringUtils.compareIgnoreCase(
            nameProviderByType.get(field1.getObjectType()).getLocalizedName(field1, true),
            nameProviderByType.get(field2.getObjectType()).getLocalizedName(field2, true)
    ));
    // Link fields are offered only fields that point to the same target type. The cast below
    // relies on every field listed under a LinkField class being a LinkField.
    if (comparedField instanceof LinkField) {
      final ObjectType targetType = ((LinkField) comparedField).getTargetType();
      for (Field field : fields) {
        // A field is only compared with itself when it belongs to the temporary typogen type
        if ((Objects.equals(comparedField, field) && !"typogenTmpType".equals(comparedField.getObjectType().getName())) || !targetType.equals(((LinkField) field).getTargetType())) {
          continue;
        }
        comboBox.addItem(new CharacteristicFieldItem(comparedField, field, nameProviderByType, sourceProvider));
      }
    } else {
      for (Field field : fields) {
        if (Objects.equals(comparedField, field) && !"typogenTmpType".equals(comparedField.getObjectType().getName())) {
          continue;
        }
        comboBox.addItem(new CharacteristicFieldItem(comparedField, field, nameProviderByType, sourceProvider));
      }
    }
    comboBox.setName("characteristicEditor");
    comboBox.setVisible(false);
    // Each time the characteristic changes, the second source combo is shown only if the new
    // choice is a typogen item.
    comboBox.addActionListener(e -> secondSourceComboBox.setVisible(isCharacteristicFieldItemTypogen(comboBox)));
    return comboBox;
  }

  /**
   * An empty combo, or one with nothing selected, returns null here and so counts as not typogen.
   */
  public boolean isCharacteristicFieldItemTypogen(JComboBox characteristicEditor) {
    final CharacteristicFieldItem characteristicFieldItem = (CharacteristicFieldItem) characteristicEditor.getSelectedItem();
    return characteristicFieldItem != null && characteristicFieldItem.isTypogen();
  }

  /**
   * With CONSTANT, the first editor is shown and enabled. With CHARACTERISTIC, the characteristic
   * editor is shown instead. WITH_CHECK_DATE hides both. The second source also needs a typogen
   * characteristic.
   */
  public JComboBox createOperandTypeCombo(
      JComponent firstEditor,
      JComboBox characteristicEditor,
      JComboBox secondSourceComboBox,
      boolean withCheckDate) {

    final JComboBox comboBox = new JComboBox();
    comboBox.addItem(OperandType.CONSTANT);
    comboBox.addItem(OperandType.CHARACTERISTIC);
    if (withCheckDate) {
      comboBox.addItem(OperandType.WITH_CHECK_DATE);
    }
    comboBox.setSelectedItem(OperandType.CONSTANT);
    comboBox.setName("operandType");
    comboBox.addActionListener(e -> {
      final OperandType operandType = (OperandType) comboBox.getSelectedItem();
      firstEditor.setVisible(operandType == OperandType.CONSTANT);
      firstEditor.setEnabled(operandType == OperandType.CONSTANT);
      characteristicEditor.setVisible(operandType == OperandType.CHARACTERISTIC);
      secondSourceComboBox.setVisible(operandType == OperandType.CHARACTERISTIC && this.isCharacteristicFieldItemTypogen(characteristicEditor));
    });
    // With no characteristic candidates, only constants are possible, so the operand-type choice
    // is hidden.
    if (characteristicEditor.getModel().getSize() == 0) {
      comboBox.setVisible(false);
    }
    return comboBox;
  }

  public JComboBox<KindOfDate> createTypeOfDateCombo() {
    // Offers every KindOfDate constant and selects the first one.
    final JComboBox<KindOfDate> typeOfDateComboBox = new JComboBox<>(KindOfDate.values());
    typeOfDateComboBox.setSelectedIndex(0);
    typeOfDateComboBox.setName("typeOfDateCombo");
    return typeOfDateComboBox;
  }

  /**
   * On DATE_IS, everything is hidden except the date-kind combo. Any other operation shows the
   * editors according to its operand count: 0 hides both editors, 1 shows the first, and 2 also
   * shows the "and" label and the second editor.
   */
  public void addDateOperationListener(
      EditorManager editorManager,
      JComboBox operations,
      JLabel betweenAndLabel,
      JButton multiValueEditorButton,
      JLabel multiValueEditorLabel) {
    final JComponent firstOperandEditor = editorManager.getFirstEditor();
    final JComponent secondOperandEditor = editorManager.getSecondEditor();
    final JComboBox dateType = editorManager.getKindOfDateComboBox();
    final JComboBox operandTypeCombo = editorManager.getOperandTypeCombo();
    final JComboBox characteristicEditor = editorManager.getCharacteristicEditor();
    final JComboBox secondSourceComboBox = editorManager.getSecondSourceComboBox();
    operations.addActionListener(e -> {
      // This must run first, because the checks below read operandTypeCombo.isVisible(), and this
      // call updates it for the new operation.
      final FilterOperation selectedOperation = this.handleCharacteristicVisibility(operations, operandTypeCombo, characteristicEditor, secondSourceComboBox);
      if (Objects.equals(selectedOperation, FilterOperation.DATE_IS)) {
        firstOperandEditor.setVisible(false);
        secondOperandEditor.setVisible(false);
        betweenAndLabel.setVisible(false);
        multiValueEditorLabel.setVisible(false);
        multiValueEditorButton.setVisible(false);
        dateType.setVisible(true);
      } else {
        // The constant editor is used when the operand-type combo is hidden or set to CONSTANT.
        // For example, a one-operand operation with CHARACTERISTIC selected hides it.
        firstOperandEditor.setVisible(selectedOperation.countOperands() > 0 && (!operandTypeCombo.isVisible() || operandTypeCombo.getSelectedItem() == OperandType.CONSTANT));
        firstOperandEditor.setEnabled(selectedOperation.countOperands() > 0 && (!operandTypeCombo.isVisible() || operandTypeCombo.getSelectedItem() == OperandType.CONSTANT));
        betweenAndLabel.setVisible(selectedOperation.countOperands() > 1);
        secondOperandEditor.setVisible(selectedOperation.countOperands() > 1);
        secondOperandEditor.setEnabled(selectedOperation.countOperands() > 1);
        // Only IN and NOT_IN take a list of values, so only they show the multi-value label and
        // button.
        multiValueEditorLabel.setVisible(Objects.equals(selectedOperation, FilterOperation.IN) || Objects.equals(selectedOperation, FilterOperation.NOT_IN));
        multiValueEditorButton.setVisible(Objects.equals(selectedOperation, FilterOperation.IN) || Objects.equals(selectedOperation, FilterOperation.NOT_IN));
        dateType.setVisible(false);
      }
    });
  }

  /**
   * Keeps the caller's order of operations. For example, a nullable field with limitDateOperators
   * false keeps IS_NULL, but setting limitDateOperators to true drops it.
   */
  @NotNull
  public JComboBox createDateOperationCombo(Field field, boolean limitDateOperators, FilterOperation[] allowedOperations) {
    final JComboBox operations = new JComboBox<>();
    operations.setName(field.getName() + "OperationsCombo");
    for (FilterOperation allowedOperation : allowedOperations) {
      // DATE_IS is left out of single-criterion panels.
      if (Objects.equals(allowedOperation, FilterOperation.DATE_IS) && type.isSingleCriterion()) {
        continue;
      }
      final boolean isNullOrNotNullOperation = allowedOperation.equals(FilterOperation.IS_NULL) || allowedOperation.equals(FilterOperation.IS_NOT_NULL);
      final boolean acceptNullOperation = field.isNullAllowed() && !limitDateOperators;
      if (isNullOrNotNullOperation && !acceptNullOperation) {
        continue;
      }
      operations.addItem(allowedOperation);
    }
    return operations;
  }

  /**
   * A non-nullable field loses IS_NULL and IS_NOT_NULL only in a STANDARD panel. In any other
   * panel type it keeps them.
   */
  public JComboBox createOperationCombo(Field field, FilterOperation... allowedOperations) {
    final JComboBox operations = new JComboBox<>();
    operations.setName(field.getName() + "OperationsCombo");
    for (FilterOperation allowedOperation : allowedOperations) {
      final boolean isNullOrNotNullOperation = allowedOperation.equals(FilterOperation.IS_NULL) || allowedOperation.equals(FilterOperation.IS_NOT_NULL);
      final boolean acceptNullOperation = field.isNullAllowed() || type != MoFilterPanel.Type.STANDARD;
      if (isNullOrNotNullOperation && !acceptNullOperation) {
        continue;
      }
      operations.addItem(allowedOperation);
    }
    return operations;
  }

  /**
   * Used by non-date, non-numeric rows. LIKE, NOT_LIKE, the two null checks, IN and NOT_IN take no
   * operand-type choice, so the characteristic controls are hidden for them. BETWEEN and DATE_IS
   * are not excluded here, unlike handleCharacteristicVisibility.
   */
  public void addOperationListener(
      JComponent operandEditor,
      JComboBox operandTypeCombo,
      JComboBox characteristicEditor,
      JComboBox secondSourceComboBox,
      JComboBox operations) {
    operations.addActionListener(e -> {
      final FilterOperation selectedOperation = (FilterOperation) operations.getSelectedItem();
      final boolean withOperandType = !Objects.equals(selectedOperation, FilterOperation.LIKE)
          && !Objects.equals(selectedOperation, FilterOperation.NOT_LIKE)
          && !Objects.equals(selectedOperation, FilterOperation.IS_NULL)
          && !Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL)
          && !Objects.equals(selectedOperation, FilterOperation.IN)
          && !Objects.equals(selectedOperation, FilterOperation.NOT_IN);
      // This is set before the operand editor below, because the editor's checks read
      // operandTypeCombo.isVisible().
      operandTypeCombo.setVisible(withOperandType && characteristicEditor.getModel().getSize() > 0);
      characteristicEditor.setVisible(withOperandType && operandTypeCombo.getSelectedItem() == OperandType.CHARACTERISTIC);
      secondSourceComboBox.setVisible(withOperandType && operandTypeCombo.getSelectedItem() == OperandType.CHARACTERISTIC && this.isCharacteristicFieldItemTypogen(characteristicEditor));
      // Operations with zero operands hide the constant editor whatever the operand type is.
      operandEditor.setVisible(selectedOperation.countOperands() > 0 && (!operandTypeCombo.isVisible() || operandTypeCombo.getSelectedItem() == OperandType.CONSTANT));
      operandEditor.setEnabled(selectedOperation.countOperands() > 0 && (!operandTypeCombo.isVisible() || operandTypeCombo.getSelectedItem() == OperandType.CONSTANT));
    });
  }

  /**
   * Either part of the multi-value editor may be absent, so each is checked for null before it is
   * toggled.
   */
  public void addMultiValueListener(MultiValueEditor multiValueEditor, JComboBox operations) {
    operations.addActionListener(e -> {
      final FilterOperation selectedOperation = (FilterOperation) operations.getSelectedItem();
      if (multiValueEditor.getLabel() != null) {
        multiValueEditor.getLabel().setVisible(Objects.equals(selectedOperation, FilterOperation.IN) || Objects.equals(selectedOperation, FilterOperation.NOT_IN));
      }
      if (multiValueEditor.getButton() != null) {
        multiValueEditor.getButton().setVisible(Objects.equals(selectedOperation, FilterOperation.IN) || Objects.equals(selectedOperation, FilterOperation.NOT_IN));
      }
    });
  }

  /**
   * Null checks are filtered only by the field's nullability. Unlike createOperationCombo, the
   * panel type is not considered.
   */
  public JComboBox createNumericOperationCombo(
      Field field,
      EditorManager editorManager,
      JLabel betweenAndLabel,
      FilterOperation... allowedOperations) {
    final JComboBox operations = new JComboBox<>();
    operations.setName(field.getName() + "OperationsCombo");
    for (FilterOperation allowedOperation : allowedOperations) {
      final boolean isNullOrNotNullOperation = allowedOperation.equals(FilterOperation.IS_NULL) || allowedOperation.equals(FilterOperation.IS_NOT_NULL);
      if (isNullOrNotNullOperation && !field.isNullAllowed()) {
        continue;
      }
      operations.addItem(allowedOperation);
    }

    final JComponent secondEditor = editorManager.getSecondEditor();
    final JComboBox operandTypeCombo = editorManager.getOperandTypeCombo();
    // The listener runs only when the selection changes, so the second editor is hidden until
    // BETWEEN is picked.
    secondEditor.setVisible(false);
    operations.addActionListener(e -> {
      // This runs first so that the first editor's check below sees the operand-type combo's
      // visibility for the new operation.
      final FilterOperation selectedOperation = handleCharacteristicVisibility(operations, operandTypeCombo, editorManager.getCharacteristicEditor(), editorManager.getSecondSourceComboBox());
      final boolean betweenSelected = Objects.equals(selectedOperation, FilterOperation.BETWEEN);
      final boolean nullOperatorSelected = Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL) || Objects.equals(selectedOperation, FilterOperation.IS_NULL);
      // The first editor is hidden only for the two null checks, not by operand count. Any other
      // operation shows it when constants apply.
      editorManager.getFirstEditor().setVisible(!nullOperatorSelected && (!operandTypeCombo.isVisible() || operandTypeCombo.getSelectedItem() == OperandType.CONSTANT));
      editorManager.getFirstEditor().setEnabled(!nullOperatorSelected && (!operandTypeCombo.isVisible() || operandTypeCombo.getSelectedItem() == OperandType.CONSTANT));
      // Only BETWEEN uses a second bound and the "and" label.
      secondEditor.setVisible(betweenSelected);
      secondEditor.setEnabled(betweenSelected);
      betweenAndLabel.setVisible(betweenSelected);
    });
    return operations;
  }

  /**
   * Shared by the date and numeric listeners. DATE_IS, BETWEEN, the null checks, IN and NOT_IN
   * hide the operand-type combo, the characteristic editor and the second source. It returns the
   * selected operation so the caller does not have to read it again.
   */
  private FilterOperation handleCharacteristicVisibility(
      JComboBox operations,
      JComboBox operandTypeCombo,
      JComboBox characteristicEditor,
      JComboBox secondSourceComboBox) {
    final FilterOperation selectedOperation = (FilterOperation) operations.getSelectedItem();
    final boolean withOperandType = !Objects.equals(selectedOperation, FilterOperation.DATE_IS)
        && !Objects.equals(selectedOperation, FilterOperation.BETWEEN)
        && !Objects.equals(selectedOperation, FilterOperation.IS_NULL)
        && !Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL)
        && !Objects.equals(selectedOperation, FilterOperation.IN)
        && !Objects.equals(selectedOperation, FilterOperation.NOT_IN);
    // The operand-type combo also stays hidden when there are no characteristic candidates, which
    // leaves constants as the only option.
    operandTypeCombo.setVisible(withOperandType && characteristicEditor.getModel().getSize() > 0);
    characteristicEditor.setVisible(withOperandType && operandTypeCombo.getSelectedItem() == OperandType.CHARACTERISTIC);
    secondSourceComboBox.setVisible(withOperandType && operandTypeCombo.getSelectedItem() == OperandType.CHARACTERISTIC && this.isCharacteristicFieldItemTypogen(characteristicEditor));
    return selectedOperation;
  }
}
