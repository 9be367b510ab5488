/*
 * Swing panel that lets the user pick the scope of an ex-post risk run: all portfolios, one
 * portfolio lot, or one portfolio. Each of the three radio buttons has a callback that clears and
 * enables or disables the two combos, so only the combo matching the chosen scope is usable.
 * getEntityId and getEntityTypeId then turn the selected button and combo value into the two ints
 * that the launcher passes on.
 */
package com.brabetor.client.risk.expost;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
class RiskExPostPortfolioSelectionPanel extends JPanel {

    /**
     * Taken from the PortfolioPanel built in createLayout, so it shares that panel's selection
     * handling.
     */
    private JMoFilterableCombo portfolioCombo;
    private JMoFilterableCombo portfolioLotCombo;

    private JRadioButton portfolioLotRadioButton;
    private JRadioButton onePortfolioRadioButton;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private JRadioButton allPortfolioRadioButton;

    /**
     * createLayout runs last, after the three fields it reads are set.
     */
    RiskExPostPortfolioSelectionPanel (MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet){
        super (new BorderLayout());
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        createLayout();
    }

    private void createLayout() {
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler() , false);

        final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory)
                .get(moAccess, selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();

        portfolioLotCombo = PortfolioGroupComboBoxBuilder.init(editorFactory).get();
        // Starts disabled; only the lot radio button enables it.
        portfolioLotCombo.setEnabled(false);

        // Runs whenever the one-portfolio button changes state. On selection it clears the lot
        // combo and swaps which combo is enabled. In every case it re-forces the last selected
        // portfolio into the selection handler, if there is one.
        final EntityRadioSelection portfRadioSelection = new EntityRadioSelection(portfolioPanel, isSelected -> {
            if (isSelected) {
                portfolioLotCombo.clearSelection();
                portfolioCombo.setEnabled(true);
                portfolioLotCombo.setEnabled(false);
            }
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (portfMo != null) {
                selectionHandler.forceSelect(portfMo);
            }
        });

        GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        // Buttons are added in the order all, lot, one; the getRadioButton indexes below rely on
        // this order, so reordering the calls breaks the mapping.
        JPanel panel = builder
            .addRadioButton(ATRResource.getString("AllPortfolios"), isSelected -> {
                if (isSelected) {
                    portfolioCombo.clearSelection();
                    portfolioLotCombo.clearSelection();
                    portfolioCombo.setEnabled(false);
                    portfolioLotCombo.setEnabled(false);
                }
            }).newRow()
            .addRadioButton(ATRResource.getString("LotPortfolios"), GUIGridPanelBuilder.init().add(portfolioLotCombo).getFilledPanel(), isSelected -> {
                if (isSelected) {
                    portfolioCombo.clearSelection();
                    portfolioCombo.setEnabled(false);
                    portfolioLotCombo.setEnabled(true);
                }
            }).newRow()
            .addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfolioPanel, portfRadioSelection)
            .getPanel(2);

        allPortfolioRadioButton = builder.getRadioButton(0);
        allPortfolioRadioButton.setName("allPortfolioRadioButton");

        portfolioLotRadioButton = builder.getRadioButton(1);
        portfolioLotRadioButton.setName("portfolioLotRadioButton");

        onePortfolioRadioButton = builder.getRadioButton(2);
        onePortfolioRadioButton.setName("onePortfolioRadioButton");

        add(panel, BorderLayout.CENTER);

        // Both combos are passed together so their sizes are adjusted as a pair.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioLotCombo, portfolioCombo});
    }

    /**
     * Returns PortfolioType.ALL_PTF for the all-portfolios button, the lot or portfolio ID for the
     * other two, and 0 when the active combo is empty or no button is selected. The launcher
     * treats 0 as missing input and refuses to run.
     */
    public int  getEntityId() {
        int idReturned = 0;

        if (allPortfolioRadioButton.isSelected()) {
            idReturned = PortfolioType.ALL_PTF;
        } else if (portfolioLotRadioButton.isSelected()) {
            if(portfolioLotCombo.getSelectedItem() != null) {
                idReturned = portfolioLotCombo.getSelectedItem().get(PortfolioLotType.ID);
            } else {
                idReturned = 0;
            }
        } else if (onePortfolioRadioButton.isSelected()) {
            if(portfolioCombo.getSelectedItem() != null) {
                idReturned = portfolioCombo.getSelectedItem().get(PortfolioType.ID);
            } else {
                idReturned = 0;
            }
        }
        return idReturned;
    }

    /**
     * Returns 13 only when the lot button is selected and 1 otherwise, which includes
     * all-portfolios and the case where no button is selected.
     */
    public int  getEntityTypeId() {
        int typeEntityId = 0;
        if(portfolioLotRadioButton.isSelected()) {
            typeEntityId = 13;
        } else {
            typeEntityId = 1;
        }
        return typeEntityId ;
    }
}
