/*
 * Read-only text field showing the selected managed object as rendered by a stringifier. The text
 * is refreshed on each selection and whenever the label field changes on the object currently
 * shown, and a multiple selection clears it.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Label component, tied to an objectType and a {@link MoStringifier}
 */
public class JMoLabel extends JTextField implements MoSelectionListener {
   private final MoStringifier stringifier;
   private final boolean withTooltip;
   private final MoSet moSet;
   private ManagedObject selectedMo;
   
   public JMoLabel(
         Field labelField, MoSet moSet,
         MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, boolean withTooltip) {
      this(labelField, moSet, descriptionHandler.getStringifier(labelField), selectionHandler, withTooltip);
   }
   
   public JMoLabel(
         Field labelField, MoSet moSet,
         MoStringifier stringifier, MoSelectionHandler selectionHandler, boolean withTooltip) {
      this.moSet = moSet;
      this.stringifier = stringifier;
      this.withTooltip = withTooltip;
      // Fixed 250 by 20 size, not editable, on a light grey background so the text field looks
      // like a label.
      setMinimumSize(new Dimension(250, 20));
      setPreferredSize(new Dimension(250, 20));
      setEditable(false);
      setBackground(Color.LIGHT_GRAY);
      setForeground(Color.BLACK);
      setDisabledTextColor(Color.GRAY.darker());
      setOpaque(true);
      
      selectionHandler.addListener(labelField.getObjectType(), this);
      // Any update to labelField re-renders the label, when the updated object is the one currently
      // selected.
      moSet.addUpdateChangeListener(labelField.getObjectType(), (ManagedObject mo, Field field, Object value) -> {
         if (!labelField.equals(field) || !mo.equals(selectedMo))
            return;
         // Runs moSelected with the updated instance so both selectedMo and the tooltip follow the
         // new value.
         moSelected(mo);
      });
      
      setName(MoGuiUtils.getFieldFullName(labelField));
      // Keeps the caret at the start so the beginning of long text stays visible.
      setCaretPosition(0);
   }
   
   @Override
   public void moSelected(ManagedObject mo) {
      selectedMo = mo;
      String labelValue = stringifier.toString(mo, moSet);
      setText(labelValue);
      setCaretPosition(0);
      if (withTooltip) {
         setToolTipText(labelValue);
      }
   }
   
   @Override
   public void mosSelected(ManagedObject[] mos) {
      // Clearing selectedMo makes later updates skip this label; the tooltip keeps its last text.
      selectedMo = null;
      setText("");
   }
}
