/*
 * Builds the IRR filter form (end date, portfolio, configuration, vintage flag and an optional
 * view button) and turns its state into a FilterCriteria passed to a FilterCriteriaHandler.
 * Portfolio and configuration are read from the shared MoSelectionHandler's last selections, not
 * from the combos, and selecting a portfolio refreshes the configuration combo through a selection
 * listener. In result-panel mode the date gets previous and next buttons that query stored IRR
 * results for the nearest earlier or later calculation date and apply the filter at that date.
 * Every apply path runs the same checks, which show an error dialog and clear the handler's
 * results when a value is missing.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.IrrResultType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FilterCriteriaGUI {

    private final FilterCriteriaHandler handler;
    private final MoAccess moAccess;
    /**
     * True only when built with the five-argument constructor; in that case the date row gets
     * previous and next buttons.
     */
    private final boolean isResultPanel;
    private JMoFilterableCombo portfolioCombo;
    private JMoComboBox portfolioConfigurationCombo;
    /**
     * Reassigned by createDateCombo during construction, so the instance returned by
     * getEndDateCombo and read by doApply is the one built there.
     */
    private GUIDateComboBox endDateCombo = new GUIDateComboBox();
    private JCheckBox vintageCheckBox;
    private final JComponent panel;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final JMoEditorFactory editorFactory;
    /**
     * Only the six-argument constructor can set this to false; the result-panel constructor always
     * shows the view button.
     */
    private boolean isViewButtonVisible = true;

    FilterCriteriaGUI(FilterCriteriaHandler handler, MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, JMoEditorFactory editorFactory) {
        this.handler = handler;
        this.moAccess = moAccess;
        endDateCombo.setDate(new Date());
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.editorFactory = editorFactory;
        isResultPanel = true;
        // createLayout reads isResultPanel and isViewButtonVisible, so both must be assigned
        // before it runs; assigned afterwards, the final isResultPanel would be read with its
        // default false.
        panel = createLayout(moAccess);
    }

    /**
     * Non-result variant: the end date is a plain combo without stepping buttons, and the caller
     * chooses whether the view button is added.
     */
    FilterCriteriaGUI(FilterCriteriaHandler handler, MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, JMoEditorFactory editorFactory, boolean isViewButtonVisible) {
        this.handler = handler;
        this.moAccess = moAccess;
        endDateCombo.setDate(new Date());
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.editorFactory = editorFactory;
        this.isViewButtonVisible = isViewButtonVisible;
        isResultPanel = false;
        panel = createLayout(moAccess);
    }

    private JPanel createLayout(MoAccess moAccess) {
        createDateCombo();
        vintageCheckBox = editorFactory.getJCheckBox(null);
        vintageCheckBox.setEnabled(true);
        vintageCheckBox.setName("isVintage");
        // Stays null outside result-panel mode, where the plain endDateCombo is placed instead.
        JPanel datePanel = null;
        if (isResultPanel) {
            datePanel = GUIGridPanelBuilder.init(GridBagConstraints.WEST)
                    .add(getDateCombo(), new Insets(0, 0, 0, 0))
                    .add(createPreviousDateButton())
                    .add(createNextDateButton())
                    .getFilledPanel();
        }
        // The portfolio combo is built before the configuration combo; both share
        // selectionHandler, whose portfolio selection drives the configuration list.
        PortfolioPanel portfolioComboPanel = createPortfolioCombo(moAccess);
        createConfigCombo();

        // Only the view button uses this listener. The view button can be hidden only in
        // non-result mode, which has no stepping buttons, so in that case the filter is applied
        // only by an outside call to doApply.
        ActionListener updateControlResultsListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doApply();
            }
        };

        //@formatter:off
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        if (isResultPanel) {
            builder.add(ATRResource.getString("EndDate"), datePanel);
        } else {
            builder.add(ATRResource.getString("EndDate"), endDateCombo);
        }

              builder.newRow()
                .add(new JLabel(ATRResource.getString("CalculateIrrPanel.Label.Portfolio")))
                .add(portfolioComboPanel, 1, new Insets(1, 0, 0, 1))
                .newRow()
                .add(new JLabel(ATRResource.getString("configuration")))
                .add(portfolioConfigurationCombo, 1, new Insets(3, 5, 3, 5))
                .newRow()
                .add(new JLabel(ATRResource.getString("CalculateIrrPanel.Label.vintage")))
                .add(vintageCheckBox, 1, new Insets(1, 5, 0, 1));
        if (isViewButtonVisible) {
            builder.newRow()
                    .add(createViewButton(editorFactory, updateControlResultsListener) ,4);
        }
        JPanel portfolioPanel = builder.getFilledPanel();
        portfolioPanel.setName("IrrSettings");
        Dimension dim = new Dimension(400, 20);
        // The portfolio combo inside its panel is resized to 400 by 20 after the layout is filled.
        JComponentUtils.resizeComponent(portfolioCombo, dim);
        portfolioPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("CalculateIrrPanel.Title.Irr")));
        return portfolioPanel;

    }

    private void createConfigCombo() {
        // The filter and the combo are wired to the same selectionHandler and moSet, and the
        // listener below reuses this filter instance.
        FlagConfigComboMoFilter configComboFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG, selectionHandler, moSet);
        portfolioConfigurationCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME,
                configComboFilter,
                false,
                new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));
        // On each portfolio selection the configuration choice is cleared, the filter's
        // per-portfolio configuration ids are reset, the combo model is reloaded and a default
        // configuration is then selected. Reloading before selecting lets the default be picked
        // from the new portfolio's list. The cast assumes the factory returned a combo backed by
        // MoSelectionComboModel; otherwise it throws ClassCastException.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                portfolioConfigurationCombo.clearSelection();
                configComboFilter.resetConfigIdsForPortfolio();
                ((MoSelectionComboModel) portfolioConfigurationCombo.getModel()).update();
                configComboFilter.selectDefaultPortfiolConfig(portfolioConfigurationCombo);

            }
        });
    }

    private PortfolioPanel createPortfolioCombo(MoAccess moAccess) {
        PortfolioPanel portfolioComboPanel = PortfolioComboBoxBuilder.init(editorFactory).withSelectionHandler(selectionHandler).get(moAccess, selectionHandler);
        // Kept in a field so that createLayout can resize it and getPortfolioCombo can return it.
        portfolioCombo = portfolioComboPanel.getCombo();
        return portfolioComboPanel;
    }

    private JComponent createViewButton(JMoEditorFactory editorFactory, ActionListener actionListener) {
        JButton viewButton = editorFactory.getJButton(JButtonBuilder.init()
                .withActionListener(actionListener)
                .withLabel(ATRResource.getString("button.View"))
                .withIcon(IconsResource.getImageIcon("preview.icon")));
        // The button sits in its own right-anchored panel, which the caller places across four
        // columns.
        return GUIGridPanelBuilder.initAnchorRight()
                .add(viewButton)
                .getFilledPanel();
    }

    public JMoFilterableCombo getPortfolioCombo() {
        return portfolioCombo;
    }

    public JMoComboBox getPortfolioConfigurationCombo() {
        return portfolioConfigurationCombo;
    }

    public JCheckBox getVintageCheckBox() {
        return vintageCheckBox;
    }

    public JComponent getPanel() {
        return panel;
    }

    public GUIDateComboBox getEndDateCombo() {
        return endDateCombo;
    }

    public FilterCriteriaHandler getHandler() {
        return handler;
    }

    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    /**
     * applyFilter receives checked criteria; clearResults is called whenever a check in
     * controlFailed rejects the current values.
     */
    interface FilterCriteriaHandler {
        void applyFilter(FilterCriteria filterCriteria);

        void clearResults();
    }

    /**
     * Reads the date from the combo, and the portfolio and configuration from selectionHandler's
     * last selected objects of each type rather than from the combos' shown values. Vintage is the
     * checkbox state at call time, and nothing is applied if a check fails.
     */
    void doApply() {
        Date endDate = endDateCombo.getDate();
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (checkSelectionCriteriaFailed(portfolioMo, configMo, endDate)) {
            return;
        }
        handler.applyFilter(new FilterCriteria(portfolioMo.get(PortfolioType.ID),
                configMo.get(TPortfConfigType.ID),
                endDate,
                getVintageCheckBox().isSelected()));
    }

    private void createDateCombo() {
        Dimension dimension = new Dimension(85, 20);
        endDateCombo = new GUIDateComboBox();
        endDateCombo.setPreferredSize(dimension);
        endDateCombo.setDate(new Date());
        // Nullable lets the user clear the date; a cleared date is then rejected by the first
        // check with NoEndDateSelected.
        endDateCombo.setNullable(true);
        endDateCombo.setName("endDate");
    }


    /**
     * Steps back to the latest stored result date strictly before the shown date for the same
     * portfolio, configuration and vintage flag, moves the combo there and applies the filter.
     * With results on 31 Jan, 28 Feb and 31 Mar and 15 Mar shown, it moves to 28 Feb.
     */
    private JButton createPreviousDateButton() {
        ImageIcon imageIcon = IconsResource.getImageIcon("step.back.icon");
        JButton button = new JButton(imageIcon);
        resizeDateButton(button);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Date endDate = endDateCombo.getDate();
                ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
                boolean isVintage = getVintageCheckBox().isSelected();
                if (checkSelectionCriteriaFailed(portfolioMo, configMo, endDate)) {
                    return;
                }
                Integer portfolioId = portfolioMo.get(PortfolioType.ID);
                Integer configId = configMo.get(TPortfConfigType.ID);
                Date previousDate = computePreviousDate(endDate, portfolioId, configId, isVintage);
                // When there is no earlier result, the date and results stay unchanged; no dialog
                // is shown and the handler's results are not cleared.
                if (previousDate == null) {
                    return;
                }
                endDateCombo.setDate(previousDate);
                handler.applyFilter(new FilterCriteria(portfolioId,
                        configId,
                        previousDate,
                        isVintage));
            }

            private Date computePreviousDate(Date endDate, Integer portfolioId, Integer configId, boolean isVintage) {
                AggregateQuery.AggregateValue<Date>[] values = moAccess.<Date>getMax(IrrResultType.CALCUL_DATE, Constraints.and(
                        Constraints.strictlyLesserThan(IrrResultType.CALCUL_DATE, endDate),
                        Constraints.equal(IrrResultType.PORTFOLIO_ID, portfolioId),
                        Constraints.equal(IrrResultType.PORTF_CONFIG_ID, configId),
                        Constraints.equal(IrrResultType.IS_VINTAGE, isVintage)));
                // An empty array, a null entry or a null value each mean no matching result,
                // reported as null.
                if (values.length == 0 || values[0] == null || values[0].getValue() == null) return null;
                return values[0].getValue();
            }
        });
        button.setName("previousDate");
        return button;
    }

    /**
     * Works like the previous button but uses the smallest matching result date after the shown
     * date.
     */
    private JButton createNextDateButton() {
        ImageIcon imageIcon = IconsResource.getImageIcon("step.forward.icon");
        JButton button = new JButton(imageIcon);
        resizeDateButton(button);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Date endDate = endDateCombo.getDate();
                ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
                boolean isVintage = getVintageCheckBox().isSelected();
                if (checkSelectionCriteriaFailed(portfolioMo, configMo, endDate)) {
                    return;
                }
                Integer portfolioId = portfolioMo.get(PortfolioType.ID);
                Integer configId = configMo.get(TPortfConfigType.ID);
                Date nextDate = computeNextDate(endDate, portfolioId, configId, isVintage);
                if (nextDate == null) {
                    return;
                }
                endDateCombo.setDate(nextDate);
                handler.applyFilter(new FilterCriteria(portfolioId,
                        configId,
                        nextDate,
                        isVintage));
            }

            private Date computeNextDate(Date endDate, Integer portfolioId, Integer configId, boolean isVintage) {
                // Unlike the backward search, the bound here is the shown date plus one day via
                // DateUtils.addDays rather than the date itself. With 31 Jan shown the bound is 1
                // Feb, and a result dated 28 Feb would be chosen over one dated 31 Mar.
                AggregateQuery.AggregateValue<Date>[] values = moAccess.<Date>getMin(IrrResultType.CALCUL_DATE, Constraints.and(
                        Constraints.greaterThan(IrrResultType.CALCUL_DATE, DateUtils.addDays(endDate, 1)),
                        Constraints.equal(IrrResultType.PORTFOLIO_ID, portfolioId),
                        Constraints.equal(IrrResultType.PORTF_CONFIG_ID, configId),
                        Constraints.equal(IrrResultType.IS_VINTAGE, isVintage)));
                if (values.length == 0 || values[0] == null || values[0].getValue() == null) return null;
                return values[0].getValue();
            }
        });
        button.setName("nextDate");
        return button;
    }

    /**
     * Equal minimum, preferred and maximum sizes keep the step buttons at 40 by 20 whatever space
     * the layout offers.
     */
    private void resizeDateButton(JButton button) {
        int width = 40;
        int height = 20;
        button.setMinimumSize(new Dimension(width, height));
        button.setPreferredSize(new Dimension(width, height));
        button.setMaximumSize(new Dimension(width, height));
    }

    private GUIDateComboBox getDateCombo() {
        return endDateCombo;
    }

    private boolean checkSelectionCriteriaFailed(ManagedObject portfolioMo,
                                                 ManagedObject configMo,
                                                 Date currentDate) {
        // Checks run in the order date, portfolio, configuration and short-circuit, so only the
        // first missing value produces a dialog: with neither a date nor a portfolio set, only
        // NoEndDateSelected is shown.
        return controlFailed(currentDate == null, "NoEndDateSelected") ||
                controlFailed(portfolioMo == null, "NoPortfolioSelected") ||
                controlFailed(configMo == null, "NoConfigurationSelected");
    }

    /**
     * The message key is resolved through ATRResource and the dialog is parented on the built
     * panel; each failing check also clears the handler's results before returning true.
     */
    private boolean controlFailed(boolean check, String errorMessage) {
        if (check) {
            JOptionPane.showMessageDialog(panel, ATRResource.getString(errorMessage), ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
            handler.clearResults();
            return true;
        }
        return false;
    }
}
