/*
 * Collects the inputs for a data control run: a date range, a portfolio or portfolio group, a
 * configuration, and either a template or a generic rule. On commit it builds a sequence with one
 * treatment, writes it as XML and passes it to the process wrapper. The constructor loads every
 * object the editors need into one MoSet and then builds the layout over it. A single selection
 * handler holds all choices: listeners on it refresh the configuration combo and preselect a
 * portfolio's default template, and the validation and treatment-building methods read the last
 * selected objects back from it.
 */
package com.brabetor.client.checks.fiadatacontrol.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.components.entities.EntitySelectionPanel;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.components.fiadatacontrol.TemplateAndRulePanelBuilder;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.dates.DateChecker;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.datacontrol.FIADataControlTreatmentType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class LaunchFiaDataControlPanel extends AbstractJMoPanel {
    /**
     * Filled by loadData before createLayout runs; the editor factory, the configuration filter
     * and the portfolio listener all search this set.
     */
    private MoSet moSet;

    private final MoAccess moAccess;
    /**
     * Taken from moAccess.isRightReadOnly(unitRightMo) and passed to the editor factory that
     * builds every combo.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared by the editor factory, the entity panel, the template and rule builder and the
     * configuration filter; the check and getter methods read each current choice as its last
     * selected object.
     */
    private final MoSelectionHandler selectionHandler;

    private GUIDateComboBox beginDateComboBox;
    private GUIDateComboBox endDateComboBox;

    /**
     * Written only by EntityTypeSelectionListener; 1 means portfolio and 13 means portfolio group.
     * While it is null, or any other value, neither entity check matches, so checkDataReady
     * rejects the form.
     */
    private Integer entityTypeId;
    private JRadioButton templateRadioButton;
    private JRadioButton genericRuleRadioButton;
    private JMoComboBox configurationCombo;
    private JMoComboBox templateCombo;

    public LaunchFiaDataControlPanel(MoAccess moAccess, ManagedObject unitRightMo) {

        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        this.isRightReadOnly = moAccess.isRightReadOnly(unitRightMo);
        this.selectionHandler = new MoSelectionHandler();


        // loadData must come before createLayout, because the editor factory and the configuration
        // filter are built over moSet and would otherwise receive null.
        loadData();

        createLayout();
    }

    /*
     * Load data for panel
     */
    protected void loadData() {
        // Configuration names and their language rows come from the cache rather than the query
        // batch and are merged into the same set below.
        MoList configNameMos = new MoList(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE));

        Constraint fixedIncomeConfigConstraint = getAttrLinkConstraint();
        Constraint notGipsConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
        // Drops the row whose ID equals PortfolioType.ALL_PORTFOLIOS_ID, so it cannot be picked in
        // the portfolio selector.
        Constraint notAllPortfolioConstraint = Constraints.notEqual(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID);

        // All nine queries go through one runQueries call. The link query joins ATPTF_ID to the
        // portfolio ID, keeps only links that pass getAttrLinkConstraint, and fetches just three
        // columns. Calc settings and their option values are limited to setting type 1, which is
        // the only place the portfolio listener looks for a default template.
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(notGipsConstraint, notAllPortfolioConstraint)).selectAll(),
                moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll(),
                moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID), fixedIncomeConfigConstraint))
                        .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.ATPTF_ID).select(ATTRLinkAttrPtfBenchType.IS_DEFAULT),
                moAccess.startQuery(DataControlGenericRuleType.INSTANCE).selectAll(),
                moAccess.startQuery(DataControlTemplateType.INSTANCE).selectAll(),
                moAccess.startQuery(CalcSettingType.INSTANCE, Constraints.equal(CalcSettingType.SETTING_TYPE, 1)).selectAll(),
                moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID), Constraints.equal(CalcSettingType.SETTING_TYPE, 1))).selectAll());

        // Query results and cached configuration names end up in one set built with the access
        // locale, so lookups by type and ID see both.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).addAll(configNameMos).getMoSet();
    }

    /**
     * Keeps only links whose IS_FIXED_INCOME flag is true; loadData uses it to narrow which
     * portfolio-to-configuration links are loaded.
     */
    public static Constraint getAttrLinkConstraint() {
        return Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE);
    }

    /**
     * Layout
     */
    protected void createLayout() {

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        beginDateComboBox = new GUIDateComboBox(moSet.getCurrentLocale());
        beginDateComboBox.setName("beginDateComboBox");
        endDateComboBox = new GUIDateComboBox(moSet.getCurrentLocale());
        endDateComboBox.setName("endDateComboBox");

        // Built before the selection listeners are added because it assigns templateCombo and both
        // radio buttons; the portfolio listener calls templateCombo.setSelectedItem, and
        // checkDataReady reads the radio buttons.
        GUIGridPanelBuilder controlPanelBuilder = createControlPanelBuilder(editorFactory);

        // Configuration
        FlagConfigComboMoFilter configComboFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITH_ALL_CONFIG, selectionHandler, moSet);
        // The combo lists configuration names through configComboFilter, which also offers the
        // all-configurations row. It pushes each choice into the selection handler and uses
        // TPortfConfigStringifier, so that row shows a localized label.
        configurationCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler), new TPortfConfigStringifier());

        // Portfolio selection panel
        EntitySelectionPanel entitySelectionPanel = EntitySelectionPanel.init(OptionsUtils.Options.PTF,
                selectionHandler, editorFactory, moSet, moAccess)
                .withPortfolioGroup().withPortfolio().withEntityTypeSelectionFunctor(new EntityTypeSelectionListener()).get();
        // Makes portfolio the starting entity kind.
        entitySelectionPanel.getPortfolioRadioButton().setSelected(true);

        //Refresh when new entity is selected in portfolio or portfolioLot selector
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfolioMo) {
                // A null selection is ignored, so the configuration list and the template choice
                // stay as they were.
                if (portfolioMo == null) return;

                // The filter is reset for the new portfolio first, then the combo model is told to
                // re-read its list; without the update the combo would keep showing the old
                // configurations.
                configComboFilter.resetConfigIdsForPortfolio();
                updateConfigCombo(configurationCombo);

                // Select default template
                ManagedObject calcSettingMo = moSet.find(CalcSettingType.INSTANCE, CalcSettingType.ID,
                        portfolioMo.get(PortfolioType.SECURITY_RETURNS_CALC_SETTING_ID)).getFirstOrNull();
                if (calcSettingMo != null) {
                    ManagedObject calcOptionMo = moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, calcSettingMo.get(CalcSettingType.ID))
                            .filter(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.FIA_DATA_CONTROL_TEMPLATE.getColumnName()).getFirstOrNull();
                    if (calcOptionMo != null) {
                        ManagedObject templateMo = moSet.findMo(KeyBuilder.createSingle(DataControlTemplateType.INSTANCE, IntegerUtils.getInteger(calcOptionMo.get(CalcOptionValueType.VALUE))));
                        if (templateMo != null) {
                            templateCombo.setSelectedItem(templateMo);
                        }
                    }
                }
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {

            }
        });
        // For a portfolio group the filter is reset with help from moAccess and the combo
        // refreshed. Unlike the portfolio case, no default template is chosen and no null check is
        // made.
        selectionHandler.addListener(PortfolioLotType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                configComboFilter.resetConfigIdsForPortfolioLot(moAccess);
                updateConfigCombo(configurationCombo);

            }

            @Override
            public void mosSelected(ManagedObject[] mos) {

            }
        });

        // Period
        GUIGridPanelBuilder datePanelBuilder = GUIGridPanelBuilder.init();
        datePanelBuilder.add(ATRResource.getString("begin_date"), beginDateComboBox);
        datePanelBuilder.add(ATRResource.getString("endDate"), endDateComboBox);

        // Portfolio
        GUIGridPanelBuilder portfolioPanelBuilder = createPortfolioPanelBuilder(configurationCombo, entitySelectionPanel);

        // All parameters
        GUIGridPanelBuilder allParametersBuilder = GUIGridPanelBuilder.init();
        // Dates, portfolio and controls become three sections, each under a titled separator,
        // stacked one per row.
        allParametersBuilder
                .insertSeparator(ATRResource.getString("dates"), 10).add(datePanelBuilder.getFilledPanel())
                .newRow()
                .insertSeparator(ATRResource.getString("Portfolio"), 10).add(portfolioPanelBuilder.getFilledPanel())
                .newRow()
                .insertSeparator(ATRResource.getString("controls"), 10).add(controlPanelBuilder.getFilledPanel());

        setLayout(new BorderLayout());
        // Placed at NORTH so the form keeps its preferred height instead of stretching with the
        // window.
        add(allParametersBuilder.getFilledPanel(), BorderLayout.NORTH);
    }

    /**
     * Besides building the panel, this copies the builder's template and rule radio buttons and
     * template combo into fields, which validation and treatment creation read later.
     */
    private GUIGridPanelBuilder createControlPanelBuilder(JMoEditorFactory editorFactory) {

        TemplateAndRulePanelBuilder radioButtonPanelBuilder = TemplateAndRulePanelBuilder.init(moAccess, descriptionHandler, selectionHandler, editorFactory);
        templateRadioButton = radioButtonPanelBuilder.getTemplateRadioButton();
        genericRuleRadioButton = radioButtonPanelBuilder.getGenericRuleRadioButton();
        templateCombo = radioButtonPanelBuilder.getTemplateCombo();

        GUIGridPanelBuilder controlPanelBuilder = GUIGridPanelBuilder.init();
        controlPanelBuilder.add(radioButtonPanelBuilder.getPanel());
        controlPanelBuilder.insertBlank();
        return controlPanelBuilder;
    }



    /**
     * The entity selector spans two columns. The configuration label and combo go on the next row,
     * with the combo's larger left inset lining it up under the selector.
     */
    private GUIGridPanelBuilder createPortfolioPanelBuilder(JMoComboBox configurationCombo, EntitySelectionPanel entitySelectionPanel) {
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder.add(entitySelectionPanel, 2).newRow();
        builder.add(new JLabel(ATRResource.getString("configuration")), new Insets(0, 10, 5, 5))
                .add(configurationCombo, new Insets(0, 36, 5, 5));
        return builder;
    }

    /**
     * Assumes the combo's model is a MoSelectionComboModel; update makes it re-read its entries
     * through its filter.
     */
    private void updateConfigCombo(JComboBox<?> configCombo) {
        ((MoSelectionComboModel) configCombo.getModel()).update();
    }

    @Override
    public boolean isModified() {
        // Always false, so the panel never reports unsaved changes.
        return false;
    }

    /**
     * check validity of data, create and launch treatment
     */
    @Override
    public boolean commit() {
        // Returns true only when validation passes and building and launching throw nothing. Any
        // exception is shown in a dialog and false is returned.
        if (checkDataReady()) {
            try {
                String sequenceXML = createAndLaunchSequence();
                ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML, moAccess.getUserId());
                return true;
            } catch (Exception e) {
                ExceptionDialog.showException(e);
            }
        }
        return false;
    }

    /*
        Check dates are valid and a template or rule, an entity and a config are selected
     */
    private boolean checkDataReady() {
        // The range check runs first; the one-year limit is checked only if it passes, and each
        // check gets the panel as parent for its own messages.
        if (!checkDates()) {
            return false;
        }
        // we need a template or user rule selected
        if (templateRadioButton.isSelected()) {
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);
            if (lastSelectedMo == null) {
                MessageDialog.showMessageDialog(this, ATRResource.getMessage("check.fia.emptyTemplate"));
                return false;
            }
        } else if (genericRuleRadioButton.isSelected()) {
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
            if (lastSelectedMo == null) {
                MessageDialog.showMessageDialog(this, ATRResource.getMessage("check.fia.emptyGenericRule"));
                return false;
            }
        }

        // The message depends on the entity kind. If the kind is neither portfolio nor group, the
        // form is still rejected but no message is shown.
        Integer selectedEntityId = getSelectedEntityId();
        if (selectedEntityId == null) {
            if (isPortfolioSelected()) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnselectedPtf"));//No portfolio selected
            }
            if (isPortfolioGroupSelected()) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnselectedPtfLot"));//No portfolio group selected
            }
            return false;

        }

        // Read from the handler rather than the combo, so the check uses whatever configuration
        // was last pushed into the selection handler.
        if (selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE) == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnselectedConfig"));//No config selected
            return false;
        }

        return true;
    }

    /**
     * Picks the ID by the reported entity kind; any other kind yields null.
     */
    private Integer getSelectedEntityId() {
        if (isPortfolioSelected()) {
            return getSelectedPortfId();
        }
        if (isPortfolioGroupSelected()) {
            return getSelectedPortfGroupId();
        }

        return null;
    }

    private Integer getSelectedPortfId() {
        ManagedObject lastSelectedPortfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (lastSelectedPortfolioMo != null) {
            return lastSelectedPortfolioMo.get(PortfolioType.ID);
        }
        return null;
    }

    private Integer getSelectedPortfGroupId() {
        ManagedObject lastSelectedPortfolioMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
        if (lastSelectedPortfolioMo != null) {
            return lastSelectedPortfolioMo.get(PortfolioLotType.ID);
        }
        return null;
    }

    private Integer getSelectedConfigId() {
        ManagedObject lastSelectedPortfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (lastSelectedPortfConfigMo != null) {
            return lastSelectedPortfConfigMo.get(TPortfConfigType.ID);
        }
        return null;
    }

    /**
     * Returns null unless the rule button is selected. This lets createDataControlTreatmentMo skip
     * the rule branches and fall through to the template branches.
     */
    private Integer getSelectedRuleId() {
        if (!genericRuleRadioButton.isSelected()) {
            return null;
        }
        ManagedObject lastSelectedRuleMo = selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
        if (lastSelectedRuleMo != null) {
            return lastSelectedRuleMo.get(DataControlGenericRuleType.ID);
        }
        return null;
    }

    /**
     * Mirrors getSelectedRuleId for templates: null unless the template button is selected and a
     * template was picked.
     */
    private Integer getTemplateId() {
        if (!templateRadioButton.isSelected()) {
            return null;
        }
        ManagedObject lastSelectedRuleMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);
        if (lastSelectedRuleMo != null) {
            return lastSelectedRuleMo.get(DataControlTemplateType.ID);
        }
        return null;
    }

    // entity type 1 is portfolio
    private boolean isPortfolioSelected() {
        // IntegerUtils.equals is used because entityTypeId can still be null before any entity
        // kind is reported.
        return IntegerUtils.equals(Integer.valueOf(1), entityTypeId);
    }

    // entity type 13 is portfolio group
    private boolean isPortfolioGroupSelected() {
        return IntegerUtils.equals(Integer.valueOf(13), entityTypeId);
    }

    private boolean checkDates() {
        return DateChecker.checkFromToDates(beginDateComboBox, endDateComboBox, this)
                && DateChecker.checkOneYearLimit(beginDateComboBox, endDateComboBox, this);
    }

    /**
     * Gives the inner listener access to the configuration combo.
     */
    private JMoComboBox getConfigurationCombo() {
        return configurationCombo;
    }


    /**
     * @return the XML of the sequence created with the treatment root mo
     * @throws Exception
     */
    String createAndLaunchSequence() throws Exception {

        // Builds the XML only; commit is what launches it. The sequence is labelled "launch fia
        // data control" and holds just this root treatment.
        ManagedObject rootMo = createDataControlTreatmentMo();

        SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch fia data control").addTreatment(rootMo);
        return SequenceXmlWriter.writeXML(sequencialTreatments.get());


    }

    /**
     * Create the root treatment mo
     *
     * @return the root mo
     */
    private ManagedObject createDataControlTreatmentMo() {
        // Four cases combine entity kind with control kind. The ID in third position is the rule
        // or template, and the last two flags mean "is group" and "is template". For example, a
        // group with template 5 gives (groupId, configId, 5, begin, end, true, true). If no case
        // matches, the method returns null.
        if (isPortfolioSelected() && getSelectedRuleId() != null) {
            return FIADataControlTreatmentType.createTreatmentMo(getSelectedPortfId(), getSelectedConfigId(), getSelectedRuleId(), beginDateComboBox.getDate(), endDateComboBox.getDate(), false, false);
        } else if (isPortfolioGroupSelected() && getSelectedRuleId() != null) {
            return FIADataControlTreatmentType.createTreatmentMo(getSelectedPortfGroupId(), getSelectedConfigId(), getSelectedRuleId(), beginDateComboBox.getDate(), endDateComboBox.getDate(), true, false);
        } else if (isPortfolioSelected() && getTemplateId() != null) {
            return FIADataControlTreatmentType.createTreatmentMo(getSelectedPortfId(), getSelectedConfigId(), getTemplateId(), beginDateComboBox.getDate(), endDateComboBox.getDate(), false, true);
        } else if (isPortfolioGroupSelected() && getTemplateId() != null) {
            return FIADataControlTreatmentType.createTreatmentMo(getSelectedPortfGroupId(), getSelectedConfigId(), getTemplateId(), beginDateComboBox.getDate(), endDateComboBox.getDate(), true, true);
        }
        return null;
    }


    /**
     * Listener to update the selected entity type
     */
    private class EntityTypeSelectionListener implements EntitySelectionPanel.EntityTypeSelectionFunctor {
        @Override
        public void select(Integer entityTypeId) {
            // Qualified with the outer class because the parameter has the same name. Every entity
            // kind change also disables the configuration combo.
            LaunchFiaDataControlPanel.this.entityTypeId = entityTypeId;

            // Config is disabled
            getConfigurationCombo().setEnabled(false);
        }
    }

    // Specific Stringifier for config
    private class TPortfConfigStringifier implements MoStringifier {
        @Override
        public String toString(final ManagedObject mo, ReadOnlyMoSet moSet) {
            // A null object shows as an empty string rather than reaching the shared stringifier.
            if (mo == null) {
                return "";
            }

            final MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);

            // Only the all-configurations row gets the localized label; every other configuration
            // uses the handler's standard stringifier.
            if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
                return stringifier.toString(mo, moSet);
            }

            return ATRResource.getString("ResultImpactDialog.allConfigs");
        }
    }



}
