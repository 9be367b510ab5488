/*
 * Builds the IRR tab as a single bordered block with an aggregated-portfolio calculation mode
 * combo, a classification level combo and a hidden alert. A listener on the calculation mode reads
 * the currently selected calc-option ManagedObject from the selection handler. It enables the
 * classification level only when that object's stored mode is the separate mode, and then shows
 * the alert.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class IrrPanel extends JPanel {

  /**
   * Passed as the second argument of each getEditor call in this class.
   */
  private static final boolean NULL_NOT_ALLOWED = false;

  private final JMoEditorFactory editorFactory;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  public IrrPanel(final JMoEditorFactory editorFactory, final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
    this.editorFactory = editorFactory;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    createLayout();
  }


  /**
   * The grid fills the center of a BorderLayout, with glue added after the aggregated block.
   */
  private void createLayout() {
    setLayout(new BorderLayout());

    JPanel panel = GUIGridPanelBuilder.init()
        .add(createAggregatedPortfolioPanel(), 1, null, 0.0)
        .insertGlue().getFilledPanel();

    setName("Irr");
    add(panel, BorderLayout.CENTER);
  }

  private JPanel createAggregatedPortfolioPanel() {

    // Irr Classification Level ComboBox
    final JMoComboBox irrClassificationLevel = (JMoComboBox) editorFactory.getEditor(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL,
        NULL_NOT_ALLOWED);
    irrClassificationLevel.setName("irrClassificationLevelCbo");

    // Irr Calculation Mode ComboBox
    JMoComboBox irrCalculationMode = (JMoComboBox) editorFactory.getEditor(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE, NULL_NOT_ALLOWED);
    irrCalculationMode.setName("irrCalculationModeCbo");

    final JPanel alertLabelPanel = createAlerteLabelPanel();
    // Stays hidden until the calculation mode fires an action while a calc option is selected; no
    // code in this class hides it again afterwards.
    alertLabelPanel.setVisible(false);

    JPanel panel = GUIGridPanelBuilder.init()
        .add(alertLabelPanel, 2).newRow()
        .add(descriptionHandler.getName(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE), irrCalculationMode).newRow()
        .add(descriptionHandler.getName(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL), irrClassificationLevel).newRow()
        .getFilledPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calculation.option.aggregatedPtf")));
    panel.setName("aggregatedPortfolio");

    // The check uses the value stored on the selected calc-option object, compared with
    // MO_SEPARATE's id, rather than the combo's selected item. The classification level is
    // disabled first, so it ends up enabled only for the separate mode. When no calc option is
    // selected, the classification level stays disabled and the alert keeps its current
    // visibility.
    irrCalculationMode.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
        irrClassificationLevel.setEnabled(false);
        if(calcOptionMo == null){
          return;
        }

        if( TAggregatedPtfCalculationModeType.MO_SEPARATE.getId().equals(calcOptionMo.get(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE))){
          irrClassificationLevel.setEnabled(true);
        }
        alertLabelPanel.setVisible(true);
      }
    });

    return panel;
  }

  private JPanel createAlerteLabelPanel() {
    return AlertLabelBuilder.init("irr.calcOptionInfo").name("alerteLabelInIrrTab").get();
  }


}
