/*
 * Supplies the table cell editor for a risk setting row's index column: a combo of composite
 * indices limited by the filter passed in. Choosing an entry writes the index id straight into
 * moSet for the row that was selected when the editor was built. The choice is also mirrored into
 * both the table's selection handler and a main handler supplied by the owner.
 */
package com.brabetor.client.risk.ampere.settings;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.RiskFundInFundReferenceSettingType;

import java.awt.Component;

import javax.swing.JComponent;

@SuppressWarnings("serial")
class IndexCellEditorProvider extends AbstractCellEditorProvider {

  /**
   * Replaced by each getEditor call and null until the first one, a case getEditorValue handles.
   */
  private JMoComboBox editor;
  private final MoSelectionHandler mainSelectionHandler;
  private final MoFilter filter;

  IndexCellEditorProvider(MoSelectionHandler mainSelectionHandler, MoFilter filter) {
    this.mainSelectionHandler = mainSelectionHandler;
    this.filter = filter;
  }

  @Override
  protected JComponent getCurrentEditor() {
    return editor;
  }

  @Override
  public MoStringifier getValueStringifier(MoDescriptionHandler descHandler) {
    return descHandler.getStringifier(RiskFundInFundReferenceSettingType.INDEX_ID);
  }

  @Override
  public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descHandler) {
    return null;
  }

  @Override
  public Component getEditor(final MoSet moSet, final MoSelectionHandler selectionHandler, MoDescriptionHandler descHandler) {

    // Read before the combo is built and captured by the listener, so every change writes to this
    // row even if the table selection later moves.
    final ManagedObject riskSettingMo = selectionHandler.getLastSelectedMo(RiskFundInFundReferenceSettingType.INSTANCE);
    JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descHandler, false);

    editor = factory.getSelectionComboBox(CompositeIndexType.INDEX_NAME, filter, true, new SelectionChange() {
      @Override
      public void selected(ManagedObject selectedMo) {
        if (selectedMo == null) {
          selectionHandler.clearSelection(CompositeIndexType.INSTANCE);
          mainSelectionHandler.clearSelection(CompositeIndexType.INSTANCE);
        }
        else {
          selectionHandler.select(selectedMo);
          mainSelectionHandler.select(selectedMo);
        }
        // The write happens on every combo change, not only when editing stops.
        moSet.update(
            riskSettingMo.getKey(),
            RiskFundInFundReferenceSettingType.INDEX_ID,
            selectedMo == null ? null : (Integer) selectedMo.get(CompositeIndexType.ID));
      }
    });
    selectionHandler.forceSelect(riskSettingMo);
    editor.addFocusListener(this);

    return editor;
  }

  @Override
  public Object getEditorValue() {
    if (editor == null) {
      return null;
    }
    // Reads the combo's current item directly, returning its ID, or null when nothing is chosen.
    ManagedObject currentIndexMo = (ManagedObject) editor.getSelectedItem();
    if (currentIndexMo == null) {
      return null;
    }
    return currentIndexMo.get(CompositeIndexType.ID);
  }

  @Override
  public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
    // The value is cast to Integer, so any other type throws ClassCastException; null clears the
    // index.
    moSet.update(currentMo.getKey(), RiskFundInFundReferenceSettingType.INDEX_ID, (Integer) value);
  }

  @Override
  public void editionStopped(Component editor) {
    // Hides the component passed in rather than the stored field; a null argument is ignored.
    if (editor != null) {
      editor.setVisible(false);
    }
  }

}
