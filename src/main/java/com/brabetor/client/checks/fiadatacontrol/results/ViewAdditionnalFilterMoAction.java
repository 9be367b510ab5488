/*
 * Toolbar action that opens a dialog holding the additional filter panel with apply, clear and
 * close buttons. The dialog is built once in the constructor and reused on each invocation, shown
 * without modality. Apply runs the filter GUI's apply action and leaves the dialog open; clear
 * resets only the instrument type, instrument name, data provider and control data type fields
 * without applying them; close just hides the dialog.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteriaGUI;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ViewAdditionnalFilterMoAction extends MoOpenFrameAction {


  private final JDialog filterDialog;

  public ViewAdditionnalFilterMoAction(final FilterCriteriaGUI filterCriteriaGUI,
      JPanel additionnalFilterPanel,
      MoAccess moAccess,
      final JMoComboBox instrTypeComboBox,
      final JTextField instrNameTextField,
      final JMoComboBox dataProviderComboBox,
      final JMoComboBox controlDataTypeComboBox) {
    super();

    JButton applyButton = new JButton(GUIResource.getGuiString("button.text.apply"),
        IconsResource.getImageIcon("button.ok.icon"));
    JButton closeButton = new JButton(GUIResource.getGuiString("button.text.close"),
        IconsResource.getImageIcon("cancelButton"));
    JButton clearButton = new JButton(GUIResource.getGuiString("filter.text.clear.filter"),
        IconsResource.getImageIcon("filter.off"));
     
    // The same filter-off icon and localized label serve as icon, tooltip, long description and
    // name.
    this.putValue(SMALL_ICON, IconsResource.getImageIcon("filter.off")); //$NON-NLS-1$
    this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("additionalFilters")); //$NON-NLS-1$
    this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("additionalFilters")); //$NON-NLS-1$
    this.putValue(NAME, ATRResource.getStringWithEllipse("additionalFilters")); //$NON-NLS-1$


    // Access is set from the user's TOTAL_RETURN_RESULTS right, evaluated once when the action is
    // built.
    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TOTAL_RETURN_RESULTS));

    // The buttons are passed as options, so they form the option pane's button row; being
    // components, they get no closing behavior from the pane, hence the listeners below.
    JOptionPane optionPane = new JOptionPane(additionnalFilterPanel, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.DEFAULT_OPTION, null, new Object[] {applyButton , clearButton, closeButton});
    // Parented to the filter bar so that the dialog opens over it.
    filterDialog = optionPane.createDialog(filterCriteriaGUI.getPanel(), ATRResource.getString("additionalFilters"));

    applyButton.setName("applyButton");
    applyButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        filterCriteriaGUI.doApply();

      }
    });

    clearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Selects the first entry of each combo and empties the name; nothing is applied until
        // apply is pressed.
        instrTypeComboBox.setSelectedIndex(0);
        instrNameTextField.setText("");
        dataProviderComboBox.setSelectedIndex(0);
        controlDataTypeComboBox.setSelectedIndex(0);
      }
    });

    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (filterDialog != null) {
          // Hidden rather than disposed, so the next invocation shows the same dialog with its
          // entered values.
          filterDialog.setVisible(false);

        }
      }
    });

  }

  @Override
  public void actionPerformed() {
    // createDialog makes the dialog modal; modality is switched off so the results stay usable
    // while filters are edited.
    filterDialog.setModal(false);
    filterDialog.pack();
    filterDialog.setVisible(true);
  }

}
