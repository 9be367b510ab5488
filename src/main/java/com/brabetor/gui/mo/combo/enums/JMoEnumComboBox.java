/*
 * Swing combo box that edits one enum-valued blob field of the object last selected for that
 * field's object type. resetModel fills the list with an optional null entry and the enum
 * constants the filter accepts. The action listener writes each chosen element's value to the
 * MoSet. The selection listener disables the combo when no object is selected, or else shows that
 * object's current value.
 */
package com.brabetor.gui.mo.combo.enums;

import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.resources.EnumWithResourceKey;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class JMoEnumComboBox<T extends EnumWithResourceKey> extends JComboBox {
  
  private final DefaultComboBoxModel<EnumElement> model;
  private final BlobField<T> blobField;
  private final boolean withNullValue;
  private final EnumFilter enumFilter;
  
  public JMoEnumComboBox(final BlobField<T> blobField, boolean withNullValue, final MoSelectionHandler selectionHandler, final MoSet moSet, EnumFilter enumFilter) {
    super(new DefaultComboBoxModel<>());
    this.blobField = blobField;
    this.withNullValue = withNullValue;
    this.enumFilter = enumFilter;
    // The model given to super is read back and kept typed so resetModel and getElement can work
    // with EnumElement entries.
    model = (DefaultComboBoxModel<EnumElement>) getModel();
    resetModel();
    setName(MoGuiUtils.getFieldFullName(blobField));
    addActionListener(e -> {
      final ManagedObject mo = selectionHandler.getLastSelectedMo(blobField.getObjectType());
      if (mo == null) {
        return;
      }
      final EnumElement selectedItem = (EnumElement) getSelectedItem();
      // Picking the null element stores null in the field; clearing the selection stores nothing.
      if (selectedItem == null) {
        return;
      }
      moSet.update(mo.getKey(), blobField, (T) selectedItem.getValue());
    });
    selectionHandler.addListener(blobField.getObjectType(), new MoSingleSelectionListener() {
      @Override
      public void moSelected(final ManagedObject mo) {
        if (mo == null) {
          JMoEnumComboBox.this.setEnabled(false);
        } else {
          JMoEnumComboBox.this.setEnabled(true);
          // This goes through setSelectedItem, which fires an action event, so the listener above
          // writes the shown value back to the same object.
          JMoEnumComboBox.this.setSelectedEnum(mo.get(blobField));
        }
      }
    });
  }
  
  /**
   * Rebuilds from scratch: the null entry first when enabled, then the accepted constants in
   * declaration order.
   */
  public void resetModel() {
    model.removeAllElements();
    if (withNullValue) {
      model.addElement(new EnumElement<>(null));
    }
    final Class<T> enumClass = blobField.getValueClass();
    for (final T enumConstant : enumClass.getEnumConstants()) {
      EnumElement enumElement = new EnumElement<>(enumConstant);
      if (enumFilter.accept(enumElement)) {
        model.addElement(enumElement);
      }
    }
  }
  
  /**
   * Matches by identity, which suits enum constants, and returns null for a value not in the list,
   * such as one the filter rejected.
   */
  private EnumElement getElement(final T t) {
    for (int i = 0; i < model.getSize(); ++i) {
      final EnumElement elementAt = model.getElementAt(i);
      if (elementAt.getValue() == t) {
        return elementAt;
      }
    }
    return null;
  }
  
  public void setSelectedEnum(final T enumToSelect) {
    final EnumElement element = getElement(enumToSelect);
    // A value not in the list leaves nothing selected in both branches.
    if ((element == null) && !withNullValue) {
      setSelectedIndex(-1);
    } else {
      setSelectedItem(element);
    }
  }
  
  /**
   * Null when nothing is selected; otherwise the element's value cast to T.
   */
  public T getSelectedEnum() {
    final Object element = getSelectedItem();
    if (element == null) {
      return null;
    }
    return (T) ((EnumElement) element).getValue();
  }
}
