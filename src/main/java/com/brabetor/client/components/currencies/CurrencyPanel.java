/*
 * Wraps a filterable currency combo in a panel whose grid holds the padded combo followed by glue,
 * placed in the centre of a border layout.
 */
package com.brabetor.client.components.currencies;

import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class CurrencyPanel extends AbstractEntityPanel {

    CurrencyPanel(JMoFilterableCombo currencyCombo, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        super(currencyCombo, moAccess, selectionHandler);
        // createLayout runs once the super constructor has set the combo field it reads.
        createLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the combo is enabled or disabled; the panel's own enabled state is left as it was.
        combo.setEnabled(enabled);
    }

    @Override
    public void createLayout() {
        this.setLayout(new BorderLayout());

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(combo, new Insets(0, 5, 0, 5));
        JPanel filledPanel = builder.insertGlue().getFilledPanel();

        this.add(filledPanel, BorderLayout.CENTER);
    }
}
