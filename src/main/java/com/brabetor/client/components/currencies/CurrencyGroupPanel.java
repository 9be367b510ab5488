/*
 * Lays out a currency lot combo beside a button that opens group characteristics for the selected
 * lot, placed on a grid panel that fills the centre of a border layout.
 */
package com.brabetor.client.components.currencies;

import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.CurrencyLotType;

import java.awt.BorderLayout;
import java.awt.Insets;

public class CurrencyGroupPanel extends AbstractEntityPanel {

    CurrencyGroupPanel(JMoFilterableCombo benchmarkGroupCombo, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        // createLayout runs after the super constructor, so the combo, access and handler fields
        // it reads are already set.
        super(benchmarkGroupCombo, moAccess, selectionHandler);
        createLayout();
    }

    @Override
    public void createLayout() {
        this.setLayout(new BorderLayout());
        // Both cells get the same five-pixel left and right padding.
        this.add(GUIGridPanelBuilder.init()
                        .add(combo, new Insets(0, 5, 0, 5))
                        .add(createViewCurrencyGroupCharacteristicsButton(), new Insets(0, 5, 0, 5))
                        .getFilledPanel()
                , BorderLayout.CENTER);
    }

    /**
     * The button is bound to the currency lot type and the panel's selection handler, starts
     * disabled and is named viewCurrencyGroupBtn so it can be looked up by name.
     */
    private JMoFrameButton createViewCurrencyGroupCharacteristicsButton() {
        JMoFrameButton viewBenchmarkGroupBtn = new JMoFrameButton(
                new EntityGroupCharacteristicsAction(moAccess, 103),
                CurrencyLotType.INSTANCE,
                selectionHandler);
        viewBenchmarkGroupBtn.setName("viewCurrencyGroupBtn");
        viewBenchmarkGroupBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewBenchmarkGroupBtn.setEnabled(false);
        return viewBenchmarkGroupBtn;
    }
}
