/*
 * Supplies a multi-selection combo box as a table cell editor for a list of values, and turns the
 * user's picks into a string array. getEditor builds a new combo over the shared temporary set,
 * where ticking an entry sets its selection flag. getValue later reads back every entry whose flag
 * is TRUE. The two methods therefore communicate through the set, not through the combo widget.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBoxBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComponent;

class MoLovListCellEditor implements MoCellEditor {

  private final MoSelectionHandler selectionHandler;
  private final MoSet internalMoSet;
  private final MoDescriptionHandler descriptionHandler;

  /**
   * Replaced on every getEditor call and null until the first one, so getCurrentEditor returns
   * null before any editor has been built.
   */
  private JMoMultiSelectionComboBox currentEditor;

  MoLovListCellEditor(final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler, final MoSet internalMoSet) {
    this.internalMoSet = internalMoSet;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = descriptionHandler;
  }

  public JComponent getEditor() {
    currentEditor = JMoMultiSelectionComboBoxBuilder.init(LovTmpObjectType.INSTANCE, internalMoSet, selectionHandler, descriptionHandler)
        .setSelectionField(LovTmpObjectType.IS_SELECTED_COLUMN).get();
    return currentEditor;
  }

  public JComponent getCurrentEditor() {
    return currentEditor;
  }

  public Object getValue() {
    // The selection is read from the set rather than the widget: only entries whose selection
    // field equals TRUE are returned.
    final MoList mos = internalMoSet.getAll(LovTmpObjectType.INSTANCE, new MoFieldFilter((Field) LovTmpObjectType.IS_SELECTED_COLUMN, Boolean.TRUE));
    // A null list becomes an empty array, so this method always returns an array.
    if (mos == null) {
      return new String[0];
    }
    // sort selected values by id
    Collections.sort(mos, new Comparator<ManagedObject>() {
      public int compare(final ManagedObject o1, final ManagedObject o2) {
        return ((Integer) o1.get((Field) LovTmpObjectType.ID)).compareTo((Integer) o2.get((Field) LovTmpObjectType.ID));
      }
    });

    // Values are stringified in id order: with ids 3 and 1 selected, holding B and A respectively,
    // the result is {A, B}.
    final String[] result = new String[mos.size()];
    int i = 0;
    for (final ManagedObject mo : mos) {
      final Object value = mo.get((Field) LovTmpObjectType.VALUE_COLUMN);
      result[i++] = Stringifier.TO_STRING.toString(value);
    }
    return result;
  }

  /**
   * Left empty, since getValue takes the selection state from the set.
   */
  public void editionStopped() {

  }

}
