/*
 * Builds the Swing panel where the user picks a month, portfolio, configuration, template or
 * generic rule, optional instrument and provider filters, and an only-errors flag. Each apply path
 * reads those widgets, checks that the four required criteria are present, and hands a
 * FilterCriteria to the FilterCriteriaHandler; when a criterion is missing it shows an error
 * dialog and clears the results instead. The previous, next and View buttons first ask MoAccess
 * for the min or max result CONTROL_DATE around the chosen month, move the month combo there, and
 * then apply. The configuration, template and rule ids come from the shared MoSelectionHandler's
 * last selection rather than from the combos, and a portfolio listener resets the configuration
 * combo on every portfolio change.
 */
package com.brabetor.client.checks.fiadatacontrol.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.fiadatacontrol.results.ViewAdditionnalFilterMoAction;
import com.brabetor.client.components.fiadatacontrol.TemplateAndRulePanelBuilder;
import com.brabetor.client.components.instrument.InstrumentFilterPanelBuilder;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.datacontrol.DataControlResultType;
import com.brabetor.metamodel.results.datacontrol.ResultConstraintBuilder;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class contains the global panel displaying the filter criteria for the
 * different data control result panels.
 *
 */
public class FilterCriteriaGUI {

    /**
     * Reference date for every search and apply. The date searches overwrite it with the month
     * they find.
     */
    private final GUIMonthComboBox controlDateCombo;
    /**
     * Checked by default in createLayout. Its state is read each time a filter is applied, and it
     * also constrains the date search, so stepping only lands on months that match the flag.
     */
    private final JCheckBox seeOnlyErrors = new JCheckBox();
    private final JComponent panel;
    private final MoSet moSet;
    /**
     * Shared selection state. getSelectedConfigId, getSelectedTemplateId and
     * getSelectedGenericRuleId read the last selected objects from here, not the combo contents.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final JMoEditorFactory editorFactory;
    /**
     * Receives the built criteria, or a clearResults call when validation fails.
     */
    private final FilterCriteriaHandler handler;

    // Components for selecting the portfolio and the template/rule //
    private JMoFilterableCombo portfolioCombo;
    private JMoComboBox portfolioConfigurationCombo;
    private JRadioButton templateRadioButton;
    private JRadioButton genericRuleRadioButton;
    private JMoComboBox genericRuleCombo;
    private JMoComboBox templateCombo;

    // Additionnal filters //
    private JMoComboBox instrTypeComboBox;
    /**
     * This initial instance is replaced by the builder's text field, so reads go to the field
     * shown in the additional filter panel.
     */
    private JTextField instrNameTextField = new JTextField();
    private JMoComboBox dataProviderComboBox;
    private JMoComboBox controlDataTypeComboBox;

    // CONSTRUCTION OF THE PANEL //

    public FilterCriteriaGUI(final FilterCriteriaHandler handler, final MoAccess moAccess, final MoSet moSet,
            final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler,
            final JMoEditorFactory editorFactory) {
        this.handler = handler;
        this.moAccess = moAccess;
        this.descriptionHandler = descriptionHandler;
        this.editorFactory = editorFactory;
        // The combo is built from the parameter moSet because the moSet field is only assigned two
        // lines later.
        this.controlDateCombo = new GUIMonthComboBox(moSet.getCurrentLocale());
        this.controlDateCombo.setDate(new Date());
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        // Must come last: createLayout reads the descriptionHandler, editorFactory, moAccess and
        // controlDateCombo fields, which are only set above.
        panel = createLayout(moAccess, moSet, selectionHandler, editorFactory);
    }

    public JComponent getPanel() {
        return panel;
    }

    /**
     * Restores the widgets from saved criteria by looking each id up in moSet. The rule takes
     * precedence over the template when both resolve. If neither resolves, the radio buttons stay
     * as they are. The additional filter widgets are not touched.
     */
    public void setFilter(final FilterCriteria filterCriteria) {
        // Retrieve mo objects //
        ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, filterCriteria
                .getPortfolioId()));
        ManagedObject portfolioConfigMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, filterCriteria
                .getPortfolioConfigId()));

        // Selection of generic rule mo or template mo //
        ManagedObject genericRuleMo = moSet.findMo(KeyBuilder.createSingle(DataControlGenericRuleType.INSTANCE,
                filterCriteria.getGenericRuleId()));
        ManagedObject templateMo = moSet.findMo(KeyBuilder.createSingle(DataControlTemplateType.INSTANCE, filterCriteria
                .getTemplateId()));

        // Selection of portfolio mo and configuration mo //
        portfolioCombo.setSelectedItem(portfolioMo);
        portfolioConfigurationCombo.setSelectedItem(portfolioConfigMo);
        if (genericRuleMo != null) {
            genericRuleRadioButton.setSelected(true);
            genericRuleCombo.setSelectedItem(genericRuleMo);
        } else if (templateMo != null) {
            templateRadioButton.setSelected(true);
            templateCombo.setSelectedItem(templateMo);
        }
        seeOnlyErrors.setSelected(filterCriteria.isSeeOnlyErrors());
        controlDateCombo.setDate(filterCriteria.getControlDate());
    }

    /**
     * Applies the filter built from the current selection.
     */
    public void doApply() {
        // Control that we have the minimum selection of criteria : portfolio,
        // control date, configuration, template/genericRule //
        Date controlDate = controlDateCombo.getDate();
        Integer portfolioId = getSelectedPortfolioId();
        Integer configId = getSelectedConfigId();
        Integer genericRuleId = null;
        Integer templateId = null;

        // Each id is read only while its radio button is selected, so the unselected choice stays
        // null. Validation then requires at least one of the two.
        if (genericRuleRadioButton.isSelected()) {
            genericRuleId = getSelectedGenericRuleId();
        }
        if (templateRadioButton.isSelected()) {
            templateId = getSelectedTemplateId();
        }

        // On the first missing criterion, an error dialog is shown and the handler's results are
        // cleared before returning.
        if (checkSelectionCriteriaFailed(controlDate, portfolioId, configId, genericRuleId, templateId)) {
            return;
        }

        Integer instrTypeId = getSelectedInstrTypeId();
        // Empty text becomes null, so no empty instrument name filter is ever passed on.
        String instrName = null;
        if (StringUtils.isNotEmpty(instrNameTextField.getText())) {
            instrName = instrNameTextField.getText();
        }
        Integer dataProviderId = getSelectedDataProviderId();
        Integer controlDataTypeId = getSelectedControlDataTypeId();

        applyFilter(controlDate, portfolioId, configId, genericRuleId, templateId, instrTypeId, instrName,
                dataProviderId, controlDataTypeId);
    }

    /**
     * Creates the components, assigns the combo and radio-button fields, wires the portfolio
     * listener, and lays out five rows: month, portfolio, configuration, template/rule panel, and
     * a row holding the additional-filter button, the only-errors checkbox and View.
     */
    private JComponent createLayout(final MoAccess moAccess, final MoSet moSet,
            final MoSelectionHandler selectionHandler, final JMoEditorFactory editorFactory) {
        // Create panel to select the portfolio //
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();
        // The same filter instance is used by the configuration combo and by the portfolio
        // listener, so resetting it in the listener changes what the combo offers.
        final FlagConfigComboMoFilter configComboFilter = new FlagConfigComboMoFilter(
                FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG, selectionHandler, moSet);
        // Create panel to select the portfolioConfiguration //
        this.portfolioConfigurationCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME,
                configComboFilter, false, new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));
        // On each portfolio selection, the listener clears the configuration, resets the filter's
        // configuration ids, rebuilds the combo model, and only then selects a default. That
        // default must come after the update so the new portfolio's configurations are already in
        // the list.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                portfolioConfigurationCombo.clearSelection();
                configComboFilter.resetConfigIdsForPortfolio();
                updateConfigCombo(portfolioConfigurationCombo);
                configComboFilter.selectDefaultPortfiolConfig(portfolioConfigurationCombo);
            }
        });

        controlDateCombo.setName("beginDate");

        // Panel radio button to select the rule or the template //
        TemplateAndRulePanelBuilder radioButtonPanelBuilder = TemplateAndRulePanelBuilder.init(moAccess,
                descriptionHandler, selectionHandler, editorFactory);
        templateRadioButton = radioButtonPanelBuilder.getTemplateRadioButton();
        genericRuleRadioButton = radioButtonPanelBuilder.getGenericRuleRadioButton();
        templateCombo = radioButtonPanelBuilder.getTemplateCombo();
        genericRuleCombo = radioButtonPanelBuilder.getGenericRuleCombo();

        // Checkbox button to select only errors //
        seeOnlyErrors.setText(ATRResource.getString("fiaDataControls.displayOnlyError"));
        // The only-errors filter starts checked.
        seeOnlyErrors.setSelected(true);

        // The month combo is followed by the step-back and step-forward buttons, and the glue
        // keeps them to the left.
        JPanel datePanel = GUIGridPanelBuilder.init()
                .add(controlDateCombo)
                .add(createPreviousDateButton())
                .add(createNextDateButton())
                .insertGlue()
                .getFilledPanel();
        // Creation of the window and background //
        return GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Month")))
                .add(datePanel, 1, new Insets(1, 0, 0, 1))
                .newRow()
                .add(new JLabel(ATRResource.getString("portfolio")))
                .add(portfolioPanel, 1, new Insets(1, 0, 0, 1))
                .newRow()
                .add(ATRResource.getString("configuration"), portfolioConfigurationCombo, 2)
                .newRow()
                .add(radioButtonPanelBuilder.getPanel(), 3)
                .newRow()
                .add(createAdditionnalFilterButton())
                .add(seeOnlyErrors, 1, new Insets(0, 5, 0, 5))
                .add(createViewButton(editorFactory, new SearchDateActionListener(TypeSearch.VIEW)), 1)
                .getFilledPanel(ATRResource.getString("filterCriteria"));

    }

    /**
     * Direction of the date search run by SearchDateActionListener.
     */
    private static enum TypeSearch {
        PREVIOUS, VIEW, NEXT,
    }

    /**
     * Shared by the previous, next and View buttons. Each instance fixes its direction in the
     * search field.
     */
    private class SearchDateActionListener implements ActionListener {
        private final TypeSearch search;

        private SearchDateActionListener(final TypeSearch search) {
            this.search = search;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            Date controlDate = controlDateCombo.getDate();
            Integer portfolioId = getSelectedPortfolioId();
            Integer configId = getSelectedConfigId();
            // Both ids are read here. Each getter returns null when its radio button is not
            // selected.
            Integer genericRuleId = getSelectedGenericRuleId();
            Integer templateId = getSelectedTemplateId();

            if (checkSelectionCriteriaFailed(controlDate, portfolioId, configId, genericRuleId, templateId)) {
                return;
            }

            Integer instrTypeId = getSelectedInstrTypeId();
            Integer dataProviderId = getSelectedDataProviderId();
            Integer controlDataTypeId = getSelectedControlDataTypeId();
            // As in doApply, empty text is mapped to null.
            String instrName = StringUtils.isNotEmpty(instrNameTextField.getText()) ? instrNameTextField.getText()
                    : null;
            // Compute the searched date //
            Date searchedMonth = computeSearchedDate(controlDate, portfolioId, configId, genericRuleId, templateId,
                    instrTypeId, instrName, dataProviderId, controlDataTypeId);
            // When a date is found, the combo and the applied filter both take that exact date.
            // When none is found, PREVIOUS and NEXT leave everything unchanged, while VIEW
            // re-applies with the current date.
            if (searchedMonth != null) {
                controlDateCombo.setDate(searchedMonth);
                applyFilter(searchedMonth, portfolioId, configId, genericRuleId, templateId, instrTypeId, instrName,
                        dataProviderId, controlDataTypeId);
            } else if (TypeSearch.VIEW == search) {
                // No other date found, just launch the research again.
                applyFilter(controlDate, portfolioId, configId, genericRuleId, templateId, instrTypeId, instrName,
                        dataProviderId, controlDataTypeId);
            }
        }

        /**
         * Builds a result constraint from the same criteria plus the only-errors flag, adds a
         * bound on CONTROL_DATE that depends on the direction, and asks MoAccess for the max or
         * min CONTROL_DATE. For a combo on mid-March, PREVIOUS takes the latest date before
         * getFirstDayOfMonth, VIEW the latest before getNextBeginMonth, and NEXT the earliest
         * after getLastDayOfMonth.
         */
        private Date computeSearchedDate(final Date controlDate, final Integer portfolioId, final Integer configId,
                final Integer genericRuleId, final Integer templateId, final Integer instrTypeId,
                final String instrName, final Integer dataProviderId,
                final Integer controlDataTypeId) {
            AggregateQuery.AggregateValue<Date>[] values;
            ResultConstraintBuilder builderConstraint = new ResultConstraintBuilder(portfolioId, configId,
                    genericRuleId).withTemplateId(templateId)
                    .withControlDataTypeId(controlDataTypeId)
                    .withDataProviderId(dataProviderId)
                    .withInstrumentName(instrName)
                    .withInstrumentTypeId(instrTypeId)
                    .withOnlyErrors(seeOnlyErrors.isSelected());
            switch (search) {
                case PREVIOUS: {
                    // In backward, the next selected month is the max month of date lesser than the controlDate month
                    // beginning //
                    final Constraint resultConstraint = builderConstraint.withDateConstraint(
                            Constraints.strictlyLesserThan(DataControlResultType.CONTROL_DATE,
                                    DateUtils.getFirstDayOfMonth(controlDate))).build();
                    // Strictly lesser, so results dated in the current month's range are excluded
                    // and the step really moves back.
                    values = moAccess.getMax(DataControlResultType.CONTROL_DATE, resultConstraint, new Field[0]);
                    break;
                }
                case VIEW: {
                    // In the case of the View button, the next selected month is the max month of date lesser than the
                    // next month beginning //
                    final Constraint resultConstraint = builderConstraint.withDateConstraint(
                            Constraints.strictlyLesserThan(DataControlResultType.CONTROL_DATE,
                                    DateUtils.getNextBeginMonth(controlDate))).build();
                    // The bound is the next month's start, so the current month's own results are
                    // included and are preferred over earlier ones.
                    values = moAccess.getMax(DataControlResultType.CONTROL_DATE, resultConstraint, new Field[0]);
                    break;
                }
                case NEXT: {
                    // In forward, the next selected month is the min month of date greater than the controlDate month
                    // end //
                    final Constraint resultConstraint = builderConstraint.withDateConstraint(
                            Constraints.strictlyGreaterThan(DataControlResultType.CONTROL_DATE,
                                    DateUtils.getLastDayOfMonth(controlDate))).build();
                    // A minimum rather than a maximum, so the nearest later date is chosen, not
                    // the last one.
                    values = moAccess.getMin(DataControlResultType.CONTROL_DATE, resultConstraint, new Field[0]);
                    break;
                }
                // Not reached with the three TypeSearch constants. Leaving values null makes the
                // method return null.
                default:
                    values = null;
                    break;
            }
            // A null array, an empty array, a null first element or a null value all mean no
            // matching result, and each yields null.
            if (values != null && values.length != 0 && values[0] != null && values[0].getValue() != null) {
                return values[0].getValue();
            }
            return null;
        }

    }

    /**
     * The additional filter panel is built first so its combo and text field fields are assigned
     * before they are handed to ViewAdditionnalFilterMoAction.
     */
    private JComponent createAdditionnalFilterButton() {
        JButton additionalFilterButton = new JButton();
        final JPanel additionnalFilterPanel = createAdditionnalFilterPanel();

        additionalFilterButton.setName("additionalFilterButton");
        additionalFilterButton.setAction(new ViewAdditionnalFilterMoAction(this, additionnalFilterPanel, moAccess,
                instrTypeComboBox, instrNameTextField, dataProviderComboBox, controlDataTypeComboBox));
        return additionalFilterButton;
    }

    private void applyFilter(final Date controlDate, final Integer portfolioId, final Integer configId,
            final Integer genericRuleId, final Integer templateId, final Integer instrTypeId, final String instrName,
            final Integer dataProviderId, final Integer controlDataTypeId) {
        // seeOnlyErrors is read at call time, so the checkbox state at that moment is what gets
        // stored.
        handler.applyFilter(new FilterCriteria(portfolioId, configId, genericRuleId, templateId, controlDate,
                seeOnlyErrors.isSelected(), instrTypeId, instrName, dataProviderId, controlDataTypeId));
    }

    /**
     * The short-circuit || stops at the first failure, so only one dialog appears. The checks run
     * in the order date, portfolio, configuration, then rule or template.
     */
    private boolean checkSelectionCriteriaFailed(final Date controlDate, final Integer portfolioId,
            final Integer configId, final Integer genericRuleId, final Integer templateId) {
        return controlFailed(controlDate == null, "NoDateSelected")
                || controlFailed(portfolioId == null, "NoPortfolioSelected")
                || controlFailed(configId == null, "NoConfigurationSelected")
                || controlFailed(genericRuleId == null && templateId == null, "NoRuleOrTemplateSelected");
    }

    private JButton createPreviousDateButton() {
        ImageIcon imageIcon = IconsResource.getImageIcon("step.back" + ".icon");
        JButton button = new JButton(imageIcon);
        // Fixes both step buttons at 40 by 20 pixels.
        JComponentUtils.resizeComponent(button, new Dimension(40, 20));
        button.addActionListener(new SearchDateActionListener(TypeSearch.PREVIOUS));
        button.setName("previousDate");
        return button;
    }

    private JButton createNextDateButton() {
        ImageIcon imageIcon = IconsResource.getImageIcon("step.forward" + ".icon");
        JButton button = new JButton(imageIcon);
        JComponentUtils.resizeComponent(button, new Dimension(40, 20));
        button.addActionListener(new SearchDateActionListener(TypeSearch.NEXT));
        button.setName("nextDate");
        return button;
    }

    /**
     * The portfolio id is read from the combo itself, unlike the configuration, template and rule
     * ids, which come from the selection handler.
     */
    private Integer getSelectedPortfolioId() {
        ManagedObject portfolioMo = portfolioCombo.getSelectedItem();
        if (portfolioMo == null) {
            return null;
        }
        return portfolioMo.get(PortfolioType.ID);
    }

    private Integer getSelectedInstrTypeId() {
        // getSelectedItem returns Object, hence the cast. No selection gives null, meaning this
        // criterion is not filtered.
        ManagedObject instrTypeMo = (ManagedObject) instrTypeComboBox.getSelectedItem();
        Integer instrTypeId = null;
        if (instrTypeMo != null) {
            instrTypeId = instrTypeMo.get(TInstrumentTypeType.ID);
        }
        return instrTypeId;
    }

    private Integer getSelectedDataProviderId() {
        ManagedObject dataProviderMo = (ManagedObject) dataProviderComboBox.getSelectedItem();
        Integer dataProviderId = null;
        if (dataProviderMo != null) {
            dataProviderId = dataProviderMo.get(TDataProviderType.ID);
        }
        return dataProviderId;
    }

    private Integer getSelectedControlDataTypeId() {
        ManagedObject controlDataTypeMo = (ManagedObject) controlDataTypeComboBox.getSelectedItem();
        Integer controlDataTypeId = null;
        if (controlDataTypeMo != null) {
            controlDataTypeId = controlDataTypeMo.get(TControlDataTypeType.ID);
        }
        return controlDataTypeId;
    }

    /**
     * The builder supplies the instrument type combo and name text field. The data provider combo
     * is then added on a new row, and the control data type combo follows on that same row.
     */
    private JPanel createAdditionnalFilterPanel() {
        InstrumentFilterPanelBuilder builder = InstrumentFilterPanelBuilder.initForAdditionnalFilters(editorFactory,
                descriptionHandler, selectionHandler,
                InstrumentFilterPanelBuilder.RefreshFunctorWithUpdateMo.NOTHING);

        instrTypeComboBox = builder.getInstrTypeComboBox();
        instrNameTextField = builder.getInstrNameTextField();

        // Create combo box for 'dataProvider' //
        dataProviderComboBox = editorFactory.getSelectionComboBox(TDataProviderType.ID, TDataProviderType
                .getNotSourceSettingMoFilter(), true, SelectionChange.NULL);
        dataProviderComboBox.setName("dataProviderComboBox");
        builder.newRow();
        builder.add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderComboBox);

        // Create combo box for 'controlDataTypeId' //
        controlDataTypeComboBox = editorFactory.getSelectionComboBox(TControlDataTypeType.ID,
                MoFilter.ALL, true, SelectionChange.NULL);
        controlDataTypeComboBox.setName("controlDataTypeComboBox");
        builder.add(descriptionHandler.getName(DataControlResultType.CONTROL_DATA_TYPE_ID), controlDataTypeComboBox);

        return builder.getPanel();
    }

    /**
     * Returns null when the rule radio button is off or when the selection handler has no rule
     * selection yet.
     */
    private Integer getSelectedGenericRuleId() {
        Integer genericRuleId = null;
        if (!genericRuleRadioButton.isSelected()) {
            return genericRuleId;
        }

        ManagedObject lastSelectedGenericRuleMo = selectionHandler
                .getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
        if (lastSelectedGenericRuleMo != null) {
            genericRuleId = lastSelectedGenericRuleMo.get(DataControlGenericRuleType.ID);
        }
        return genericRuleId;
    }

    private Integer getSelectedTemplateId() {
        Integer templateId = null;
        if (!templateRadioButton.isSelected()) {
            return templateId;
        }

        ManagedObject lastSelectedTemplateMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);
        if (lastSelectedTemplateMo != null) {
            templateId = lastSelectedTemplateMo.get(DataControlTemplateType.ID);
        }
        return templateId;
    }

    /**
     * On failure, shows a modal error dialog with the localized message for the given key, clears
     * the handler's results and returns true. Otherwise it has no side effect.
     */
    private boolean controlFailed(final boolean check, final String errorMessage) {
        if (check) {
            JOptionPane.showMessageDialog(panel, ATRResource.getString(errorMessage), ATRResource.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            handler.clearResults();
            return true;
        }
        return false;
    }

    /**
     * Not gated by any radio button. Returns null until a configuration has been selected through
     * the selection handler.
     */
    private Integer getSelectedConfigId() {
        Integer configId = null;

        ManagedObject lastSelectedPortfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (lastSelectedPortfConfigMo != null) {
            configId = lastSelectedPortfConfigMo.get(TPortfConfigType.ID);
        }
        return configId;
    }

    private JComponent createViewButton(final JMoEditorFactory editorFactory, final ActionListener actionListener) {
        JButton viewButton = editorFactory.getJButton(JButtonBuilder.init()
                .withActionListener(actionListener)
                .withLabel(ATRResource.getString("button.View"))
                .withIcon(IconsResource.getImageIcon("preview.icon")));
        // Wraps the button in a right-anchored panel so it sits at the row's right edge.
        return GUIGridPanelBuilder.initAnchorRight().add(viewButton).getFilledPanel();
    }

    /**
     * Rebuilds the combo's entries. The cast requires the combo's model to be a
     * MoSelectionComboModel, which is the case for the configuration combo passed in by the
     * portfolio listener.
     */
    private void updateConfigCombo(final JComboBox<?> configCombo) {
        ((MoSelectionComboModel) configCombo.getModel()).update();
    }

    /**
     * Callback for the results side: applyFilter receives each validated criteria set, and
     * clearResults is called when validation fails.
     */
    public interface FilterCriteriaHandler {
        void applyFilter(FilterCriteria filter);

        void clearResults();
    }

}
