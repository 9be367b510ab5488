/*
 * Builds a panel of options for a strategy firm: three radio choices (standard, administrative,
 * pooled fund), where only the pooled-fund choice shows a sub-panel with a pooled-fund type combo
 * and a portfolio combo. The constructor loads non-composite portfolios, GIPS firm–portfolio
 * associations and pooled-fund types into one MoSet, then builds the widgets from that set. The
 * portfolio combo is filtered against the firm last selected in the shared selection handler,
 * using firm/portfolio id pairs collected at load time. Callers show or reset the panel through
 * firmSelectionChanged and read the user's choice through the getters.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPooledFundTypeType;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class StrategyFirmOptions {

    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private MoSet moSet;

    /**
     * Holds (firm id, portfolio id) pairs taken from the association rows. It is filled once in
     * loadData and then only read by the portfolio filter, so associations added later are not
     * seen.
     */
    private final Set<KeyPair<Integer, Integer>> portfoliosByFirm = new HashSet<>();

    private JMoComboBox pooledFundTypeComboBox;
    private JMoFilterableCombo pooledFundPortfolioComboBox;

    private JPanel panel;

    private JRadioButton standardRadioButton;
    private JRadioButton administrativeRadioButton;
    private JRadioButton pooledFundRadioButton;

    /**
     * loadData must run before createLayout, because the editor factory built there reads moSet.
     * The panel starts hidden until a strategy firm is chosen.
     */
    StrategyFirmOptions(MoSelectionHandler selectionHandler, MoAccess moAccess) {
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;

        loadData();
        createLayout();
        panel.setVisible(false);
    }

    JPanel getPanel() {
        return panel;
    }

    /**
     * On show, resets every choice. doClick fires the radio callback, so the pooled-fund sub-panel
     * is hidden again. The type combo goes back to its first entry. The portfolio combo is cleared
     * and refreshed, so its filter runs again for the newly selected firm. On hide, earlier
     * selections are left as they are.
     */
    void firmSelectionChanged(boolean isStrategyFirm) {
        panel.setVisible(isStrategyFirm);
        if (isStrategyFirm) {
            standardRadioButton.doClick();
            pooledFundTypeComboBox.setSelectedIndex(0);
            pooledFundPortfolioComboBox.clearSelection();
            pooledFundPortfolioComboBox.refresh();
        }
    }

    boolean isStandard() {
        return standardRadioButton.isSelected();
    }

    boolean isAdministrative() {
        return administrativeRadioButton.isSelected();
    }

    boolean isPooledFund() {
        return pooledFundRadioButton.isSelected();
    }

    /**
     * Reads the ID attribute of the pooled-fund type managed object currently selected in the
     * combo.
     */
    Integer getPooledFundTypeId() {
        return pooledFundTypeComboBox.getSelectedMo().get(TPooledFundTypeType.ID);
    }

    ManagedObject getPooledFundPortfolioMo() {
        return pooledFundPortfolioComboBox.getSelectedItem();
    }

    /**
     * The portfolio query fetches only the listed columns, while the association query fetches
     * every column.
     */
    private void loadData() {
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllNonCompositePortfolios())
                        .select(PortfolioType.NAME)
                        .select(PortfolioType.CODE)
                        .select(PortfolioType.CURRENCY_ID)
                        .select(PortfolioType.SOURCE_HOLDING_ID)
                        .select(PortfolioType.PORTF_BEGIN_INVEST_DATE)
                        .execute())
                .addAll(moAccess.startQuery(GipsFirmAssocType.INSTANCE).selectAll().execute())
                .addAll(TPooledFundTypeType.INSTANCE.getInitialMos())
                .getMoSet();

        // Turns each association row into a pair. For example, rows (firm 7, portfolio 12) and
        // (firm 7, portfolio 15) add both pairs, so firm 7 later sees portfolios 12 and 15.
        moSet.getAll(GipsFirmAssocType.INSTANCE).forEach(firmAssocMo -> {
            Integer firmId = firmAssocMo.get(GipsFirmAssocType.FIRM_ID);
            Integer portfolioId = firmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID);
            portfoliosByFirm.add(new KeyPair<>(firmId, portfolioId));
        });
    }

    private void createLayout() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        JPanel pooledFundOptionsPanel = createPooledFundOptionsPanel(editorFactory);

        // Standard and administrative hide the sub-panel when selected and show it when
        // deselected. The pooled-fund callback passes its own state straight to setVisible.
        GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(ATRResource.getString("new.gipsCompositePtf.standard"), isSelected -> pooledFundOptionsPanel.setVisible(!isSelected))
                .newRow()
                .addRadioButton(ATRResource.getString("new.gipsCompositePtf.administrative"), isSelected -> pooledFundOptionsPanel.setVisible(!isSelected))
                .newRow()
                .addRadioButton(ATRResource.getString("new.gipsCompositePtf.pooledFund"), pooledFundOptionsPanel::setVisible);

        // Indexes 0 to 2 follow the order of the addRadioButton calls above, so reordering those
        // calls means changing these too.
        standardRadioButton = builder.getRadioButton(0);
        standardRadioButton.setName("standardRadioButton");
        administrativeRadioButton = builder.getRadioButton(1);
        administrativeRadioButton.setName("administrativeRadioButton");
        pooledFundRadioButton = builder.getRadioButton(2);
        pooledFundRadioButton.setName("pooledFundRadioButton");

        panel = GUIGridPanelBuilder.init()
                .add(builder.getPanel())
                .newRow()
                .add(pooledFundOptionsPanel)
                .getFilledPanel();
        panel.setName("strategyFirmOptionsPanel");
    }

    private JPanel createPooledFundOptionsPanel(JMoEditorFactory editorFactory) {
        // The cast expects the factory's editor for POOLED_FUND_TYPE to be a JMoComboBox; any
        // other editor type throws ClassCastException here.
        pooledFundTypeComboBox = (JMoComboBox) editorFactory.getEditor(GipsCompositeType.POOLED_FUND_TYPE, false);

        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory)
                .withMoFilter(portfolioMo -> {
                    // With no firm selected, every portfolio passes. Otherwise only portfolios
                    // paired with that firm's ID in portfoliosByFirm pass, so the list depends on
                    // when refresh last ran.
                    ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                    if (selectedFirmMo == null) {
                        return true;
                    }
                    return portfoliosByFirm.contains(new KeyPair<>(
                            selectedFirmMo.get(GipsFirmType.ID),
                            portfolioMo.get(PortfolioType.ID)));
                })
                .withoutShortcuts()
                .withName("pooledFundPortfolio")
                .get(moAccess, selectionHandler);
        pooledFundPortfolioComboBox = portfolioPanel.getCombo();

        // Both combos share one grid; resizeAllComboBox is applied after both rows are added.
        JPanel pooledFundOptionsPanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(GipsCompositeType.POOLED_FUND_TYPE))
                .add(pooledFundTypeComboBox)
                .newRow()
                .add(ATRResource.getString("portfolio"), pooledFundPortfolioComboBox)
                .resizeAllComboBox()
                .getFilledPanel();
        pooledFundOptionsPanel.setName("pooledFundOptionsPanel");
        return pooledFundOptionsPanel;
    }
}
