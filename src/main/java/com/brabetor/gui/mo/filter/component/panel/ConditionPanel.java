/*
 * Swing panel that pairs a localized condition label with a check box named "condition", laid out
 * by GUIGridPanelBuilder and placed in the center of a BorderLayout. The setVisible and setEnabled
 * overrides pass the same flag down to the label and the box, so both change with the panel.
 * Callers set the box through setSelected and read it through getCheckBox. This panel is shown as
 * soon as it is built.
 */
package com.brabetor.gui.mo.filter.component.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConditionPanel extends JPanel {

   private final JLabel label;
   private final JCheckBox checkBoxField;

   public ConditionPanel() {
      this.setLayout(new FlowLayout());
      label = new JLabel(ATRResource.getString("stringifier.condition"));
      checkBoxField = new JCheckBox();
      checkBoxField.setName("condition");
      // This BorderLayout replaces the FlowLayout set above, so the built grid panel is what fills
      // the center.
      this.setLayout(new BorderLayout());
      JPanel filledPanel = GUIGridPanelBuilder.init()
                                              .add(label)
                                              .add(checkBoxField, new Insets(5, 5, 5, 5))
                                              .getFilledPanel();
      this.add(filledPanel, BorderLayout.CENTER);
      // This calls the override below, which touches label and checkBoxField, so it has to come
      // after both are assigned.
      this.setVisible(true);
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

   public JCheckBox getCheckBox() {
      return checkBoxField;
   }
}
