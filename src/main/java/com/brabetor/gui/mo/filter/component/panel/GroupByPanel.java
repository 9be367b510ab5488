/*
 * Swing panel that holds a localized group-by label and a check box named "groupBy", built by
 * GUIGridPanelBuilder and centered in a BorderLayout. It starts hidden. setVisible and setEnabled
 * forward the same flag to the label and the box, and getCheckBoxField exposes the box so callers
 * can read its state.
 */
package com.brabetor.gui.mo.filter.component.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GroupByPanel extends JPanel {

   /**
    * These are initialized at declaration, so they already exist when the constructor body calls
    * the setVisible override.
    */
   private final JLabel           label         = new JLabel(ATRResource.getString("stringifier.groupBy"));
   private final JCheckBox        checkBoxField = new JCheckBox();

   public GroupByPanel() {
      checkBoxField.setName(("groupBy"));
      this.setLayout(new BorderLayout());
      JPanel filledPanel = GUIGridPanelBuilder.init()
                                              .add(label)
                                              .add(checkBoxField, new Insets(5, 5, 5, 5))
                                              .getFilledPanel();
      this.add(filledPanel, BorderLayout.CENTER);
      // The panel stays hidden until a caller shows it through the override, which also shows its
      // children.
      this.setVisible(false);
   }

   @Override
   public void setVisible(boolean visible) {
      super.setVisible(visible);
      label.setVisible(visible);
      checkBoxField.setVisible(visible);
   }

   public void setSelected(boolean select) {
      checkBoxField.setSelected(select);
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      checkBoxField.setEnabled(enabled);
      label.setEnabled(enabled);
   }

   public JCheckBox getCheckBoxField() {
      return checkBoxField;
   }
}
