/*
 * Collects a portfolio, a fixed-income portfolio configuration, a date range and, optionally, a
 * data control template or generic rule, then launches the FIA data control purge batch. The
 * constructor loads every candidate entity into moSet before building the layout, because the
 * config combo and its filter read from that set. The inherited selection handler is the shared
 * state. The combos write the chosen mos into it, and the check methods and launchPurge read back
 * the last selected portfolio, config, template and rule.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.fiadatacontrol.TemplateAndRulePanelBuilder;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FIADataControlPurgePanel extends AbstractPurgePanel {
    private JRadioButton templateRadioButton;
    private JRadioButton genericRuleRadioButton;

    /*
     * CONSTRUCTORS
     */
    public FIADataControlPurgePanel(MoAccess moAccess) {
        super(false, moAccess);
        // Must come before createLayout, because createConfigCombo reads the config ids from
        // moSet.
        loadData();
        createLayout();
    }

    /*
     * IMPLEMENTATION OF AbstractPurgePanel METHODS
     */
    @Override
    protected String getTitle() {
        return ATRResource.getString("purge.fiaDataControls.confirm.dialog-title");
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // check both portfolio and config
        return checkPortfolio() && checkPortfolioConfig();
    }

    @Override
    protected boolean checkOther() {
        // check data controls
        return checkDataControls();
    }

    @Override
    protected void launchPurge() throws Exception {
        // Portfolio and config are read without null checks, so both must already be selected, as
        // checkAllEntitiesAreSelected requires.
        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

        ManagedObject genericRuleMo = selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
        ManagedObject templateMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);

        // Rule and template are optional: a missing selection is passed to the batch as a null id.
        Integer genericRuleId = null;
        if (genericRuleMo != null) {
            genericRuleId = genericRuleMo.get(DataControlGenericRuleType.ID);
        }
        Integer templateId = null;
        if (templateMo != null) {
            templateId = templateMo.get(DataControlTemplateType.ID);
        }

        PurgeBatchWrapper.getInstance().launchPurgeFIADataControl(portfolioMo.get(PortfolioType.ID),
                configMo.get(TPortfConfigType.ID), getBeginDate(), getEndDate(), genericRuleId, templateId,
                moAccess.getUserId());
    }

    @Override
    protected void loadData() {
        // Configuration names come from the local cache, together with their language rows,
        // instead of a query.
        MoList configNameMos = new MoList(
                moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE}));

        // Only portfolio links flagged as fixed income are loaded.
        Constraint fixedIncomeConfigConstraint =
                Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE);

        Constraint notGipsConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
        // Excludes the ALL_PORTFOLIOS_ID entry, so only individual portfolios can be chosen.
        Constraint notAllPortfolioConstraint = Constraints.notEqual(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID);

        // The four queries run together. The first loads non-GIPS portfolios with code and name.
        // The second loads their fixed-income links, each tied to a portfolio through ATPTF_ID and
        // filtered by the same non-GIPS and id rules, selecting config id, portfolio id and
        // default flag. The last two load every generic rule and template in full.
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(notGipsConstraint, notAllPortfolioConstraint))
                        .select(PortfolioType.CODE).select(PortfolioType.NAME), moAccess
                        .startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(
                                Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                                fixedIncomeConfigConstraint, PortfolioConstraints.getAttribWithoutGipsConstraint(),
                                notAllPortfolioConstraint))
                        .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                        .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                        .select(ATTRLinkAttrPtfBenchType.IS_DEFAULT),
                moAccess.startQuery(DataControlGenericRuleType.INSTANCE).selectAll(),
                moAccess.startQuery(DataControlTemplateType.INSTANCE).selectAll());

        // Query results and cached config names are merged into one set, which the combos and the
        // config filter draw on.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).addAll(configNameMos).getMoSet();
    }

    protected void createLayout() {
        // portfolio
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder.add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
                .add(createPortfolioCombo(), 3, new Insets(5, 0, 5, 5));
        builder.newRow();

        // config
        createConfigPanel(builder);
        JPanel entityPanel = builder.getFilledPanel();
        entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));

        // data controls
        TemplateAndRulePanelBuilder radioButtonPanelBuilder =
                TemplateAndRulePanelBuilder.init(moAccess, descriptionHandler, selectionHandler, editorFactory);
        // The radio buttons are kept so checkDataControls can tell whether a template or a rule
        // must be selected.
        templateRadioButton = radioButtonPanelBuilder.getTemplateRadioButton();
        genericRuleRadioButton = radioButtonPanelBuilder.getGenericRuleRadioButton();
        JPanel controlsPanel = radioButtonPanelBuilder.getPanel();
        controlsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("controls")));

        JPanel performanceEndDatePanel = createPerformanceEndDatePanel(false);
        performanceEndDatePanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));

        // create main panel
        JPanel mainPanel =
                GUIGridPanelBuilder.init().add(entityPanel).newRow().add(controlsPanel).newRow().add(performanceEndDatePanel).getFilledPanel();

        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Weights of 1.0 with BOTH fill let the main panel take all the space of the purge panel.
        add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /*
     * MISC METHODS
     */

    private void createConfigPanel(GUIGridPanelBuilder builder) {
        builder.add(descriptionHandler.getName(TPortfConfigType.INSTANCE), createConfigCombo());
    }

    private boolean checkPortfolio() {
        return EntityValidator.validatePortfolio(selectionHandler, this, getTitle());
    }

    private boolean checkPortfolioConfig() {
        return EntityValidator.validatePortfolioConfig(selectionHandler, this, getTitle());
    }

    private boolean checkDataControls() {
        ManagedObject templateMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);
        // Only the option whose radio is selected is required. Example: with the template radio on
        // and no template chosen, the template message is shown and false is returned before the
        // rule is checked.
        if (templateRadioButton.isSelected() && templateMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("purge.fiaDataControls.dialog.template.msg"),
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        ManagedObject genericRuleMo = selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
        if (genericRuleRadioButton.isSelected() && genericRuleMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("purge.fiaDataControls.dialog.rule.msg"),
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * @return JComboBox Configuration
     */
    private JComponent createConfigCombo() {
        // The filter is reset with every config id found in moSet, so all loaded configs start as
        // candidates.
        FlagConfigComboMoFilter configComboFilter = new FlagConfigComboMoFilter(moSet, selectionHandler);
        Set<Integer> configIds = moSet.getAll(TPortfConfigType.INSTANCE).getUniqueValues(TPortfConfigType.ID);
        configComboFilter.reset(configIds);

        return editorFactory
                .getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false,
                        new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler), (mo, moSet) -> {
                            // Rendering rules: a null mo shows an empty string, and the all-config
                            // entry shows the localized all-configs label. Any other config goes
                            // through the config stringifier; for example, a mo whose id equals
                            // ALL_CONFIG_MO's id shows the label, not its stored name.
                            if (mo == null) {
                                return "";
                            }
                            MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
                            if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
                                return stringifier.toString(mo, moSet);
                            }
                            return ATRResource.getString("ResultImpactDialog.allConfigs");
                        });
    }

    /**
     * @return panel with the portfolio combo
     */
    private JPanel createPortfolioCombo() {
        // The portfolio chosen here lands in the shared selection handler, where checkPortfolio
        // and launchPurge read it.
        return PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
    }
}
