/*
 * Builds the titled transparency box for a calculation option object: an index-futures
 * look-through checkbox on one row, and a fund-in-fund checkbox with its residual-mode combo on
 * the next. The combo is usable only while fund-in-fund is on. Two listeners keep it in step: one
 * reacts to a new option object being selected in the shared selection handler, the other to the
 * user clicking the checkbox. Turning fund-in-fund off resets the residual mode to smooth, and
 * turning it on can show a warning depending on the selected option's off-benchmark bet.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundResidualModeType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class BrinsonTransparencyPanel extends JPanel {
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private JMoCheckBox fundInFundJMoCheckBox;
    private JMoCheckBox indexFutureLookThroughJMoCheckBox;

    BrinsonTransparencyPanel(JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler) {
        this.editorFactory = editorFactory;
        this.selectionHandler = selectionHandler;
        createLayout();
        setName("fundInFundAnalysis");
    }

    private void createLayout() {
        this.setLayout(new BorderLayout());
        fundInFundJMoCheckBox = editorFactory.getJMoCheckBox(CalcOptionType.BRINSON_FUND_IN_FUND);
        // The result is cast to JMoComboBox, so the editor returned for this attribute must be a
        // combo or construction throws ClassCastException.
        final JMoComboBox fundInFundResidualModeCombo = (JMoComboBox) editorFactory.getEditor(CalcOptionType.BRINSON_FUND_IN_FUND_RESIDUAL_MODE, false);
        selectionHandler.addListener(CalcOptionType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject mo) {
                // This reads the stored flag of the newly selected option object rather than the
                // checkbox, so the combo follows the model on selection changes; a null selection
                // disables it.
                fundInFundResidualModeCombo.setEnabled(mo != null && BooleanUtils.getBoolean(mo.get(CalcOptionType.BRINSON_FUND_IN_FUND)));
            }
        });
        fundInFundJMoCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The enabled state follows the checkbox at once, before any model value is
                // inspected.
                fundInFundResidualModeCombo.setEnabled(fundInFundJMoCheckBox.isSelected());
                if (fundInFundJMoCheckBox.isSelected()) {
                    ManagedObject optionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
                    // With no option object selected there is nothing to check, so the combo is
                    // enabled but no warning can appear.
                    if (optionMo == null) {
                        return;
                    }
                    Integer investmentStyleId = optionMo.get(CalcOptionType.BRINSON_OFF_BENCHMARK_BET);
                    // A null BRINSON_OFF_BENCHMARK_BET shows no warning; a
                    // value of 1 shows only a warning and fund-in-fund stays checked.
                    if (investmentStyleId != null && 1 == investmentStyleId) {
                        JOptionPane.showMessageDialog(BrinsonTransparencyPanel.this,
                                ATRResource.getString("fundInFund.investment.warning"),
                                ATRResource.getString("answer.message.title"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    // Unchecking puts the residual mode back to smooth, so the now-disabled combo
                    // does not keep another mode selected.
                    fundInFundResidualModeCombo.setSelectedItem(TFundInFundResidualModeType.MO_SMOOTH);
                }
            }
        });

        indexFutureLookThroughJMoCheckBox = this.editorFactory.getJMoCheckBox(CalcOptionType.BRINSON_INDEX_FUTURES_LOOK_THROUGH);
        // The grid's first row holds the look-through checkbox; the second pairs the fund-in-fund
        // checkbox with the combo it controls.
        JPanel panel = GUIGridPanelBuilder.init().add(indexFutureLookThroughJMoCheckBox).newRow()
                .add(fundInFundJMoCheckBox).add(fundInFundResidualModeCombo).getFilledPanel();
        this.add(panel, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calculation.option.transparency")));
        // The combo starts disabled; the selection listener or a checkbox click is what enables it
        // later.
        fundInFundResidualModeCombo.setEnabled(false);
    }

    public JMoCheckBox getFundInFundJMoCheckBox() {
        return fundInFundJMoCheckBox;
    }

    public JMoCheckBox getIndexFutureLookThroughJMoCheckBox() {
        return indexFutureLookThroughJMoCheckBox;
    }
}
