/*
 * Collects the target of an asset breakdown run: a date, plus one of three choices made by radio
 * button, namely a single portfolio, a portfolio lot or an asset breakdown setting, each with its
 * own filterable combo. The constructor loads portfolios, lots, settings and setting-to-portfolio
 * links into one MoSet, and the editor factory that builds the combos reads from that set. Radio
 * callbacks keep three flags in step with the buttons, and the combo choices are recorded by a
 * shared MoSelectionHandler. The launcher frame calls checkDataReady first, then reads
 * getEntityId, getEntityTypeId, isPortfolioLot and getSelectedDate.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AssetBreakdownLauncherPanel extends AbstractJMoPanel {

    /**
     * Records the last managed object chosen for each type in any combo built by editorFactory;
     * getEntityId and the checks read selections from it rather than from the combos.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private MoSet moSet;
    private JMoFilterableCombo portfolioLotCombo;
    private JMoFilterableCombo portfolioCombo;
    private JMoFilterableCombo settingCombo;
    private GUIDateComboBox dateCombo;
    private JMoEditorFactory editorFactory;
    /**
     * Set only by the radio callbacks; getEntityId tests portfolioSelected, then
     * lotPortfoliosSelected, and falls back to the setting when neither is set.
     */
    private boolean settingSelected;
    private boolean lotPortfoliosSelected;
    private boolean portfolioSelected;
    private final MoDescriptionHandler descriptionHandler;

    public AssetBreakdownLauncherPanel(MoAccess moAccess) {
        // Both kinds of portfolio filtering are switched on before loadData runs its queries.
        moAccess.useFiltering(PortfolioType.INSTANCE);
        moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);
        loadData(moAccess);
        // Must be assigned before createLayout, which passes it to the editor factory and uses it
        // for the setting radio label.
        descriptionHandler = moAccess.getDescriptionHandler();
        createLayout();
    }

    /**
     * Selects the portfolio with the given id from the loaded set when an id is given; the date is
     * set even when portfId is null.
     */
    public void initialiseSelectionPtf(Integer portfId, Date date) {
        if (portfId != null) {
            ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
            portfolioCombo.setSelectedItem(portfMo);
        }
        dateCombo.setDate(date);
    }

    /**
     * Left empty; loading is done by the private loadData(MoAccess), which the constructor calls
     * with its MoAccess argument.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void createLayout() {
        setLayout(new GridBagLayout());
        // Reads the locale from moSet, so loadData must have run before this method.
        Locale locale = moSet.getCurrentLocale();
        dateCombo = new GUIDateComboBox(locale);
        dateCombo.setName("calculDate");
        // The factory has to exist before getRadioGroupPanel, which builds all three combos
        // through it.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JPanel datePanel = new JPanel(new GridBagLayout());
        datePanel.setBorder(BorderFactory.createTitledBorder(""));
        datePanel.add(new JLabel("Date"), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        datePanel.add(dateCombo, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        JPanel radioGroupPanel = getRadioGroupPanel();
        radioGroupPanel.setBorder(BorderFactory.createTitledBorder(""));
        add(radioGroupPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(datePanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        dateCombo.setPreferredSize(new Dimension(200, 20));
        dateCombo.setMinimumSize(new Dimension(200, 20));
        // These combo fields are assigned inside getRadioGroupPanel, so the resize calls must stay
        // after it.
        resizeComponent(portfolioCombo);
        resizeComponent(portfolioLotCombo);
        resizeComponent(settingCombo);
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Picks the id of the last selected portfolio, lot or setting according to the radio flags,
     * checked in that order. A missing selection leaves a null object here, and calling get on it
     * throws, so callers run checkDataReady first.
     */
    public int getEntityId() {
        if (portfolioSelected) {
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            return portfMo.get(PortfolioType.ID);
        }
        if (lotPortfoliosSelected) {
            ManagedObject ptfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
            return ptfLotMo.get(PortfolioLotType.ID);
        }
        ManagedObject settingMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingType.INSTANCE);
        return settingMo.get(AssetBreakdownSettingType.ID);
    }

    public boolean isPortfolioLot() {
        return lotPortfoliosSelected;
    }

    /**
     * Returns 20 for the setting choice and 1 otherwise, so portfolio and lot share type id 1 and
     * are told apart only by isPortfolioLot.
     */
    public int getEntityTypeId() {
        return settingSelected ? 20 : 1;
    }

    /**
     * Thrown by checkDataReady with a message that the launcher frame shows as a warning.
     */
    static public class CheckException extends Exception {

        public CheckException(String message) {
            super(message);
        }
    }

    /**
     * Checks the date first, then the input for the chosen radio. A portfolio must also resolve to
     * a setting through AssetBreakdownMoUtils.getTargetSetting. That lookup throws a
     * RuntimeException, not a CheckException, when the portfolio has more than one setting link.
     */
    public void checkDataReady() throws CheckException {
        if (getSelectedDate() == null) {
            throw new CheckException("You must select a date");
        }
        if (portfolioSelected) {
            ManagedObject portfMo = getSelectedPtf();
            if (portfMo == null) {
                throw new CheckException(ATRResource.getString("message.portfolio_empty"));
            }
            ManagedObject setting = AssetBreakdownMoUtils.getTargetSetting(moSet, portfMo);
            if (setting == null) {
                throw new CheckException("Portfolio '" + portfMo.get(PortfolioType.NAME) + "' has no associated asset allocation setting");
            }
        } else if (lotPortfoliosSelected) {
            ManagedObject portfolioLotMo = getSelectedPortfolioLot();
            if (portfolioLotMo == null) {
                throw new CheckException(ATRResource.getString("message.portfolio_group_empty"));
            }
        } else {
            ManagedObject settingMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingType.INSTANCE);
            if (settingMo == null) {
                throw new CheckException(ATRResource.getString("message.setting_empty"));
            }
        }

    }

    public Date getSelectedDate() {
        return dateCombo.getDate();
    }

    private void loadData(MoAccess moAccess) {
        // Runs four queries together and merges their results into one MoSet: portfolios with id,
        // code and name restricted by getPortfolioConstraint, lot ids and names, and every column
        // of the settings and of the setting-to-portfolio links.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, getPortfolioConstraint())
                                .select(PortfolioType.ID)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.NAME),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.ID)
                                .select(PortfolioLotType.NAME),
                        moAccess.startQuery(AssetBreakdownSettingType.INSTANCE).selectAll(),
                        moAccess.startQuery(AssetBreakdownSettingToPortfolioType.INSTANCE).selectAll()))
                .getMoSet();

    }

    /**
     * Joins the portfolio id to the portfolio column of the setting-to-portfolio link and adds the
     * attribute constraint from PortfolioConstraints, so the portfolios loaded are those that take
     * part in such a link.
     */
    private Constraint getPortfolioConstraint() {
        return Constraints.and(
                Constraints.equal(AssetBreakdownSettingToPortfolioType.PORTFOLIO, PortfolioType.ID),
                PortfolioConstraints.getAttribWithoutGipsConstraint());
    }

    private void resizeComponent(JComponent combo) {
        combo.setPreferredSize(new Dimension(300, 20));
        combo.setMinimumSize(new Dimension(300, 20));
    }

    /**
     * Builds three rows, each a radio button paired with its combo, and each callback copies the
     * button's selected state into its flag. The create methods run while this chain is evaluated
     * and assign the combo fields as a side effect.
     */
    private JPanel getRadioGroupPanel() {
        return GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(
                        ATRResource.getString("SelectedPortfolio"),
                        createPortfolioCombo(),
                        new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                            @Override
                            public void select(boolean isSelected) {
                                portfolioSelected = isSelected;
                            }
                        })
                .newRow()
                .addRadioButton(
                        ATRResource.getString("LotPortfolios"),
                        createPortfolioLotCombo(),
                        new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                            @Override
                            public void select(boolean isSelected) {
                                lotPortfoliosSelected = isSelected;
                            }
                        })
                .newRow()
                .addRadioButton(descriptionHandler.getName(AssetBreakdownSettingType.INSTANCE),
                        createSettingCombo(),
                        new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                            @Override
                            public void select(boolean isSelected) {
                                settingSelected = isSelected;
                            }
                        })
                .getPanel();
    }

    private JMoFilterableCombo createSettingCombo() {
        settingCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(AssetBreakdownSettingType.NAME));
        return settingCombo;
    }

    private JMoFilterableCombo createPortfolioLotCombo() {
        portfolioLotCombo = PortfolioGroupComboBoxBuilder.init(editorFactory).get();
        return portfolioLotCombo;
    }

    private JMoFilterableCombo createPortfolioCombo() {
        portfolioCombo = PortfolioComboBoxBuilder.init(editorFactory).get();
        return portfolioCombo;
    }

    /**
     * Used by checkDataReady, which treats a null result as no portfolio selected.
     */
    ManagedObject getSelectedPtf() {
        return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    }

    /**
     * Used by checkDataReady, which treats a null result as no lot selected.
     */
    ManagedObject getSelectedPortfolioLot() {
        return selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
    }
}
