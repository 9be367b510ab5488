/*
 * Builds the editors and labels for a portfolio's MAR reference type and annual MAR, and links
 * them. Each time the reference type combo fires, the annual MAR editor and its label are enabled
 * only if the last selected portfolio's reference type is a target annual return. Callers lay out
 * the pieces through the getters.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;

import javax.swing.JComponent;
import javax.swing.JLabel;

class MarCharacteristicsBuilder {

  private final JMoComboBox marReferenceTypeComboBox;
  private final String marReferenceTypeLabel;
  private final JComponent annualMarTextBox;
  private final JLabel annualMarLabel;

  /**
   * The constructor is private, so this factory method is how callers obtain a builder.
   */
  static MarCharacteristicsBuilder init(final JMoEditorFactory editorFactory,
                                        final MoDescriptionHandler descriptionHandler,
                                        final MoSelectionHandler selectionHandler) {
    return new MarCharacteristicsBuilder(editorFactory, descriptionHandler, selectionHandler);
  }

  /**
   * Builds the editors for:
   * <ul>
   * <li>{@link  PortfolioType#MAR_REFERENCE_TYPE}</li>
   * <li>{@link  PortfolioType#ANNUAL_MAR}</li>
   * </ul>
   */
  private MarCharacteristicsBuilder(final JMoEditorFactory editorFactory,
                                    final MoDescriptionHandler descriptionHandler,
                                    final MoSelectionHandler selectionHandler) {
    marReferenceTypeLabel = descriptionHandler.getName(PortfolioType.MAR_REFERENCE_TYPE);
    // The false argument is passed through to the factory, and the cast assumes the factory
    // returns a combo box for this field.
    marReferenceTypeComboBox = (JMoComboBox)editorFactory.getEditor(PortfolioType.MAR_REFERENCE_TYPE, false);
    annualMarTextBox = editorFactory.getEditor(PortfolioType.ANNUAL_MAR);
    annualMarLabel = new JLabel(descriptionHandler.getName(PortfolioType.ANNUAL_MAR));
    // The portfolio is read from the selection handler, not from the combo, so the enabled state
    // follows the last selected portfolio. Until the combo first fires, the editors keep whatever
    // state the factory gave them.
    marReferenceTypeComboBox.addActionListener(e -> {
      ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
      boolean targetAnnualReturn = TMarReferenceType.isTargetAnnualReturn(portfolioMo);
      annualMarTextBox.setEnabled(targetAnnualReturn);
      annualMarLabel.setEnabled(targetAnnualReturn);
    });
  }

  String getMarReferenceTypeLabel() {
    return marReferenceTypeLabel;
  }

  JMoComboBox getMarReferenceTypeComboBox() {
    return marReferenceTypeComboBox;
  }

  JLabel getAnnualMarLabel() {
    return annualMarLabel;
  }

  JComponent getAnnualMarTextBox() {
    return annualMarTextBox;
  }
}
