/*
 * Builds the shared Swing panel for purging attribution results for one portfolio and one
 * portfolio configuration over a date range. loadData fills moSet with configs, their labels in
 * the user's language, the portfolios that pass the attribution constraint and their config links.
 * createLayout reads that set to build the portfolio, config and date fields and an optional
 * elementary-results checkbox. On purge, the entity checks run in a fixed order before launchPurge
 * hands the checkbox state to the subclass's purgeResults, which reads the chosen ids from the
 * selection handler.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.purge.EntityMessageDialog;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Date;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractAttributionPurgePanel extends AbstractPurgePanel {

    /**
     * Created unselected in createElementaryCheckBox and read by launchPurge even when the layout
     * never adds it, so a hidden box passes false unless something selects it.
     */
    private JCheckBox elementaryCheckBox;
    /**
     * Set by createPortfolioCombo and createConfigCombo while createLayout runs;
     * initialiseSelection writes into both, so it only works after construction.
     */
    private JMoFilterableCombo filteredPortfolioComboBox;
    private JMoComboBox configCombo;
    /**
     * Read by createLayout to decide whether the checkbox is added, so the constructor assigns it
     * before calling createLayout.
     */
    private final boolean displayElementaryResultsCheckBox;

    // Hook for subclasses that need extra fields in the entity panel
    void createMethodPanel(GUIGridPanelBuilder builder){

    }

    /**
     * Used by loadData for both the portfolio query and the config-link query, so both are
     * narrowed by the same rule.
     */
    private Constraint getAdditionnalPortfolioConstraint() {
        return PortfolioConstraints.getAttribWithoutGipsConstraint();
    }

    /**
     * Receives the checkbox state from launchPurge; implementations read the ids through
     * getPortfolioId and getConfigId.
     */
    protected abstract void purgeResults(boolean onlyElementaryResults) throws Exception;

    protected AbstractAttributionPurgePanel(MoAccess moAccess, boolean displayElementaryResultsCheckBox) {
        super(false, moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE));
        this.displayElementaryResultsCheckBox = displayElementaryResultsCheckBox;
        // createConfigCombo calls moSet.getAll, so the configs must already be in moSet when this
        // line runs.
        createLayout();
    }

    private void createConfigPanel(GUIGridPanelBuilder builder) {
        builder.add(descriptionHandler.getName(TPortfConfigType.INSTANCE), createConfigCombo());
    }

    private JComponent createConfigCombo() {
        FlagConfigComboMoFilter configComboFilter = new FlagConfigComboMoFilter(moSet, selectionHandler);
        Set<Integer> configIds = moSet.getAll(TPortfConfigType.INSTANCE).getUniqueValues(TPortfConfigType.ID);
        // Seeds the filter with the ids of every config in moSet; if the set holds no configs the
        // filter starts from an empty id set.
        configComboFilter.reset(configIds);
        configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false,
                new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler),
                (mo, moSet) -> {
                        // An empty selection shows a blank label instead of calling the
                        // stringifier with null.
                        if (mo == null) {
                            return "";
                        }
                        MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
                        // The ALL_CONFIG_MO entry gets a localized "all configs" text; a config
                        // whose id differs from it is rendered by the normal config stringifier.
                        if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
                            return stringifier.toString(mo, moSet);
                        } else {
                            return ATRResource.getString("ResultImpactDialog.allConfigs");
                        }
                    }
        );
        return configCombo;
    }

    public void initialiseSelection(Date calculDate, Integer portfId, Integer configId) {
        initialiseSelection(null, calculDate, portfId, configId);
    }

    /**
     * A null begin date leaves the begin field as it is, while the end date is always written. Ids
     * are looked up in the loaded moSet and become the combo selections.
     */
    public void initialiseSelection(Date beginDate, Date calculDate, Integer portfId, Integer configId) {
        if (beginDate != null) {
            beginDateComboBox.setDate(beginDate);
        }
        endDateComboBox.setDate(calculDate);
        if (portfId != null) {
            ManagedObject portfolioMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
            this.filteredPortfolioComboBox.setSelectedItem(portfolioMo);
        }
        if (configId != null) {
            ManagedObject configMo = moSet.getMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
            this.configCombo.getModel().setSelectedItem(configMo);
        }
    }

    @Override
    protected void launchPurge() throws Exception {
        // Passes false when the checkbox was never checked, for example when it is not shown.
        purgeResults(elementaryCheckBox.isSelected());
    }

    protected void createLayout() {
        createElementaryCheckBox();
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        // The portfolio combo spans three grid cells so it lines up with the wider rows below it.
        builder.add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
                .add(createPortfolioCombo(), 3, new Insets(5, 0, 5, 5));
        builder.newRow();

        createConfigPanel(builder);

        // Runs after the config row so any subclass fields appear below it inside the same titled
        // entity panel.
        createMethodPanel(builder);

        JPanel entityPanel = builder.getFilledPanel();
        entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));
        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init().add(entityPanel).newRow();
        panelBuilder.add(createPerformanceEndDatePanel(false)).newRow();
        if (displayElementaryResultsCheckBox) {
            panelBuilder.add(elementaryCheckBox);
        }

        JPanel mainPanel = panelBuilder.getFilledPanel();
        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void loadData() {
        // Runs four queries in one batch: every config, the config label rows for the locale's
        // language, portfolios passing the additional constraint (code and name only), and link
        // rows whose ATPTF_ID matches a portfolio id under that same constraint, keeping the
        // config and portfolio ids.
        this.moSet = MoSetBuilder.init(this.moAccess.getLocale()).addAll(
                moAccess.runQueries(
                        moAccess.startQuery(TPortfConfigType.INSTANCE).selectAll(),
                        moAccess.startQuery(TPortfConfigLgType.INSTANCE, Constraints.equal(TPortfConfigLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE, getAdditionnalPortfolioConstraint()).select(PortfolioType.CODE).select(PortfolioType.NAME),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                                        getAdditionnalPortfolioConstraint()
                                )).select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                )).getMoSet();
    }

    protected void hideElementaryCheckBox() {
        this.elementaryCheckBox.setVisible(false);
        // Revalidates so the layout is recomputed once the checkbox no longer takes space.
        this.revalidate();
    }

    final boolean checkPortfolio() {
        return checkEntity(new EntityMessageDialog(PortfolioType.INSTANCE, "select.Portfolio", 1));
    }

    final boolean checkPortfolioConfig() {
        return checkEntity(new EntityMessageDialog(TPortfConfigType.INSTANCE, "PurgeIFrame.dialog.config.msg", 1));
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // Checks stop at the first failure: portfolio, then config, then the subclass's
        // checkOther, so the user sees one message at a time.
        boolean checkPortfolio = checkPortfolio();
        if (!checkPortfolio){
            return false;
        }
        boolean checkPortfolioConfig = checkPortfolioConfig();
        if (!checkPortfolioConfig){
            return false;
        }
        return checkOther();
    }

    protected int getPortfolioId() {
        // Uses the last portfolio picked through the selection handler; callers depend on
        // checkAllEntitiesAreSelected having confirmed a selection first.
        ManagedObject portf = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        return portf.get(PortfolioType.ID);
    }

    protected int getConfigId() {
        ManagedObject config = this.selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        return config.get(TPortfConfigType.ID);
    }

    private JPanel createPortfolioCombo() {
        PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(this.editorFactory).get(moAccess, this.selectionHandler);
        this.filteredPortfolioComboBox = portfPanel.getCombo();
        return portfPanel;
    }

    private String getElementaryLabel() {
        // Users with the elementary-results deletion right see the plain label; others see the
        // label variant that mentions the locking date.
        boolean canDeleteAllElementaryResults = moAccess.isAccessible(TechUnitRightType.ELEMENTARY_RESULTS_DELETION);
        if(canDeleteAllElementaryResults) {
            return ATRResource.getString("purge.onlyElementary");
        }
        else {
            return ATRResource.getString("purge.onlyElementary.locking.date");
        }
    }

    private void createElementaryCheckBox() {
        this.elementaryCheckBox = new JCheckBox(getElementaryLabel());
        this.elementaryCheckBox.setSelected(false);
        this.elementaryCheckBox.setName("elementaryCheckBox");
    }

    private boolean checkEntity(EntityMessageDialog entityMessageDialog) {
        // Delegates to EntityValidator with this panel and its title, so any message dialog is
        // tied to this panel.
        return EntityValidator.validate(selectionHandler, entityMessageDialog, this, getTitle());
    }
}
