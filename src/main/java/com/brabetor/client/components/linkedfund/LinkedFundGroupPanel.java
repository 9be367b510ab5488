/*
 * Lays out a panel for choosing a linked fund group. It holds the combo passed in and, when the
 * shortcut flag is set, a button that runs EntityGroupCharacteristicsAction for the linked fund
 * lot type. The constructor passes the combo, MoAccess and selection handler to
 * AbstractEntityPanel, then builds the layout itself.
 */
package com.brabetor.client.components.linkedfund;

import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.LinkedFundLotType;

import java.awt.BorderLayout;
import java.awt.Insets;

/**
 * The representation of a linked fund group.
 */
public class LinkedFundGroupPanel extends AbstractEntityPanel {

    private final boolean withShortcut;

    /**
     * Constructor.
     *
     * @param portfolioLotCombo the combo
     * @param moAccess the mo access
     * @param selectionHandler the handler
     */
    LinkedFundGroupPanel(JMoFilterableCombo portfolioLotCombo, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean withShortcut) {
        super(portfolioLotCombo, moAccess, selectionHandler);
        // Must be assigned before createLayout runs on the next line, because createLayout reads
        // it and would otherwise see false.
        this.withShortcut = withShortcut;
        createLayout();
    }

    @Override
    public void createLayout() {
        setLayout(new BorderLayout());
        // The combo and the optional button each get 5-pixel left and right insets, and the filled
        // grid panel takes up the centre of the BorderLayout.
        add(GUIGridPanelBuilder.init()
                .add(combo, new Insets(0, 5, 0, 5))
                .addWithCondition(withShortcut,
                        createViewPortfolioGroupCharacteristicsButton(),
                        new Insets(0, 5, 0, 5))
                .getFilledPanel(), BorderLayout.CENTER);
    }

    private JMoFrameButton createViewPortfolioGroupCharacteristicsButton() {
        // The button is tied to LinkedFundLotType through the shared selection handler, and the
        // action receives this panel's MoAccess.
        final JMoFrameButton viewPortfolioGroupBtn = new JMoFrameButton(
                new EntityGroupCharacteristicsAction(moAccess, Integer.valueOf(13)),
                LinkedFundLotType.INSTANCE, selectionHandler);

        viewPortfolioGroupBtn.setName("viewPortfolioGroupBtn");
        viewPortfolioGroupBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // The button is created disabled.
        viewPortfolioGroupBtn.setEnabled(false);
        return viewPortfolioGroupBtn;
    }
}
