/*
 * Swing panel that pairs a localized floor label with a formatted number field named "threshold",
 * built by GUIGridPanelBuilder and hidden when constructed. setVisible forwards the flag to both
 * children, and shouldBeSet reports when the panel is shown but the field is still empty.
 */
package com.brabetor.gui.mo.filter.component.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.field.NumberFormaterFactory;

import java.awt.BorderLayout;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ThresholdPanel extends JPanel {

   private final JLabel     label     = new JLabel(ATRResource.getString("stringifier.floor"));
   /**
    * The field uses the number formatter factory but is declared as JTextField, so getTextField
    * hands out only the JTextField API.
    */
   private final JTextField textField = new JFormattedTextField(NumberFormaterFactory.createFormatterFactory());

   public ThresholdPanel() {
      this.textField.setName("threshold");
      this.setLayout(new BorderLayout());
      this.add(GUIGridPanelBuilder.init()
                                  .add(label)
                                  .add(textField)
                                  .getFilledPanel(), BorderLayout.CENTER);
      this.setVisible(false);
   }

   @Override
   public void setVisible(boolean visible) {
      super.setVisible(visible);
      this.label.setVisible(visible);
      this.textField.setVisible(visible);
   }

   public boolean shouldBeSet() {
      // This checks only this panel's own visibility flag. Shown with a blank field gives true,
      // hidden with a blank field gives false, and shown with "5" gives false.
      return this.isVisible() && textField.getText().isEmpty();
   }

   public JTextField getTextField() {
      return textField;
   }
}
