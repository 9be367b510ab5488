/*
 * Swing panel where the user picks a portfolio, an attribution period and an end date, then loads
 * one attribution result set and shows it in a summary tab and a configuration-details tab. Side
 * buttons open breakdown frames, start a calculation, launch reporting and convert the selected
 * result to a third currency. Every widget shares one MoPanelContext. Its MoSet holds reference
 * data loaded once at construction, plus result-related objects that each view replaces. Its
 * selection handler carries the selected portfolio, period, configuration and result, which the
 * buttons read when pressed.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.reporting.reporter.LaunchReportingDialog;
import com.brabetor.attrib.client.panels.reporting.reporter.ReportDisplayFunctor;
import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonRestitutionData;
import com.brabetor.attrib.client.panels.restitution.brinson.data.RealBrinsonRestitutionData;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.framemanager.types.RestitutionBrinsonFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.eqafia.operations.equity.ThirdCurrencyConversionOpeContext;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateResultOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionCategory;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.CarveOutType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Read-only screen: nothing is edited here, so isModified and commit both return false, and all
 * the work happens in the view and conversion paths.
 */
public class RestitutionBrinsonMainPanel extends AbstractJMoPanel {

    /**
     * Object types replaced as a block on each load. Resetting them to an empty list wipes the
     * previous result, benchmark, segment, link, option-value and carve-out objects, while the
     * reference data from loadData stays.
     */
    private static final ObjectType[] LOADED_TYPES = new ObjectType[] {AttrPerfEffectsType.INSTANCE,
            ATTRLinkAttrPtfBenchType.INSTANCE,
            CalcOptionValueType.INSTANCE,
            BenchmarkType.INSTANCE,
            UdSegmentType.INSTANCE,
            UdSegmentLgType.INSTANCE,
            CarveOutType.INSTANCE,
    };

    /**
     * Fixed result type for the whole panel; attrResult is taken from it so that the portfolio,
     * frequency, date and configuration fields used below match this type's columns.
     */
    private final ObjectType resultType = AttrPerfEffectsType.INSTANCE;

    private final AttrResult attrResult;

    /**
     * Only handed to the summary builder in createLayout; this class does not read it itself.
     */
    private final BrinsonRestitutionData restitutionData = new RealBrinsonRestitutionData();

    private final JMoEditorFactory editorFactory;

    /**
     * Assigned in createLayout from the summary builder; it is used only to format errors from the
     * third-currency operation.
     */
    private MessageParamStringifier paramStringifier;

    /**
     * Emptied at the start of every load and refilled only when results are found, so a failed
     * load leaves this tab blank.
     */
    private final JPanel detailsPanel = new JPanel(new GridBagLayout());

    private final TitledBorder synthesisPanelBorder = BorderFactory.createTitledBorder(ATRResource
            .getString("results"));

    /**
     * Title colour read from the shared border, then passed with it to the summary builder.
     */
    private final Color titleColor = synthesisPanelBorder.getTitleColor();

    /**
     * The four combos below are created inside createLayout, not as field initialisers, so they
     * stay null until the constructor has called it.
     */
    private GUIDateComboBox endDateCombo;

    private JMoFilterableCombo portfolioCombo;

    private JMoComboBox frequencyCombo;

    private JMoComboBox configCombo;

    private final MoPanelContext moPanelContext;

    /**
     * Currency id of the last third-currency conversion, or null when none applies. It is cleared
     * by every loadResults and copied into the parameters of both breakdown frames.
     */
    private Integer thirdCurrencyId;

    /**
     * Order matters. Portfolio filtering is switched on before loadData runs the portfolio query.
     * The context must exist before the editor factory, and the factory must exist before
     * createLayout, because the top panel's combos come from it. endDateCombo is only created
     * inside createLayout, so setting its date has to come last.
     */
    RestitutionBrinsonMainPanel(MoAccess moAccess) {
        moAccess.useFiltering(PortfolioType.INSTANCE);
        attrResult = resultType.getAdditionalData(AttrResult.ID);
        moPanelContext = MoPanelContextBuilder.init(moAccess, loadData(moAccess))
                .withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();

        editorFactory = new JMoEditorFactory(moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(),
                moPanelContext.getDescriptionHandler(), false);

        createLayout();
        endDateCombo.setDate(new Date());
    }

    /**
     * Opens the panel on a given result. It selects the portfolio and period, sets the date, then
     * loads. Ids not found in the set are skipped silently, leaving the current choice.
     */
    void showResults(Integer portfolioId, Integer portfConfigId, Integer periodId, Date calculDate) {
        MoSet moSet = this.moPanelContext.getMoSet();
        
        ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
        if (ptfMo != null) {
            portfolioCombo.setSelectedItem(ptfMo);
        }
        
        ManagedObject periodMo = moSet
                .findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
        if (periodMo != null) {
            frequencyCombo.getModel().setSelectedItem(periodMo);
        }

        endDateCombo.setDate(calculDate);

        // The configuration is selected only after the load, because the conversion button's
        // listener looks up link and option-value objects that loadResults places in the set.
        loadResultAndRefreshView();

        ManagedObject configMo = moSet
                .findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfConfigId));
        if (configMo != null) {
            configCombo.getModel().setSelectedItem(configMo);
        }
    }

    /**
     * createTopPanel runs first because it creates endDateCombo, which the summary builder
     * receives.
     */
    protected void createLayout() {
        JPanel topPanel = createTopPanel();

        RestitutionBrinsonSummaryBuilder summaryBuilder = RestitutionBrinsonSummaryBuilder.initialise(moPanelContext,
                restitutionData, resultType, editorFactory, synthesisPanelBorder, titleColor, endDateCombo);
        // Both values come from the summary builder, so the configuration combo exists only after
        // this call.
        this.paramStringifier = summaryBuilder.getParamStringifier();
        this.configCombo = summaryBuilder.getConfigCombo();

        JPanel summaryPanel = summaryBuilder.getPanel();

        JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("Synthese"), new JScrollPane(summaryPanel))
                .add(ATRResource.getString("Restitution.Configurations"), new JScrollPane(detailsPanel)).getPanel();
        // The same titled border object is shared with the summary builder.
        tabbedPane.setBorder(synthesisPanelBorder);
        detailsPanel.setName("detailPanel");

        // Grid: the search criteria span both columns in row 0. The tabs fill column 0 from row 1
        // and take all spare space, and the button column sits beside them at fixed width.
        add(topPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        add(tabbedPane, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(createButtonsPanel(), new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    }

    /**
     * Builds the reference set once. It holds the frequencies, currencies, configurations and
     * valuation points from the cache with their language rows, plus attribution portfolios
     * without the GIPS constraint. It also holds the currency-laps parameter and the initial
     * objects of each equity calc option's link target.
     */
    protected MoSet loadData(MoAccess moAccess) {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        
        // Runs before the cache read that follows, which includes the currency and valuation-point
        // types.
        moAccess.loadCurrenciesWithValuationPoint();
        
        moSetBuilder
                .addAll(moAccess.getFromCache(new ObjectType[] {TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                        TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
                        TValuationPointType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[] {
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                                .select(PortfolioType.NAME).select(PortfolioType.CODE)
                                .select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.APPROVAL_TO_DATE)
                                .select(PortfolioType.BRINSON_BREAKDOWN_ONLY)
                                .select(PortfolioType.BRINSON_BREAKDOWN_MODE),
                        moAccess.startQuery(ATTRParamType.INSTANCE,
                                Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_CURRENCY_LAPS.getParamName()))
                                .select(ATTRParamType.ATTR_VALUE)
                }));
        // Only link-typed option fields add data: each contributes every initial object of its
        // target type, so option values pointing at those objects can be found in the set.
        final List<Field> equityAttribFields = CalcOptionCategory.getEquityAttribFields();
        for (Field field : equityAttribFields) {
            if (field instanceof LinkField) {
                LinkField linkField = (LinkField)field;
                moSetBuilder.addAll(linkField.getTargetType().getInitialMos());
            }
        }
        return moSetBuilder.getMoSet();

    }

    /**
     * Always false: nothing on this panel is ever marked as edited.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Always false: there is nothing to save.
     */
    public boolean commit() {
        return false;
    }

    /**
     * The view path. It clears the details tab, drops any selected result and empties the
     * result-related types before checking input, so stale results vanish even when the new
     * request is rejected.
     */
    private void loadResultAndRefreshView() {
        detailsPanel.removeAll();
        moPanelContext.getSelectionHandler().clearSelection(resultType);
        moPanelContext.getMoSet().reset(LOADED_TYPES, Collections.<ManagedObject> emptyList());

        Integer portfId = getLastSelectedField(PortfolioType.INSTANCE, PortfolioType.ID);
        Integer freqId = getLastSelectedField(TFrequencyType.INSTANCE, TFrequencyType.ID);
        // A missing portfolio or period ends here with a no-data dialog and no revalidate or
        // repaint, though the details tab was already emptied.
        if ((portfId == null) || (freqId == null)) {
            MessageDialog.showNoDataDialog(this);
        }
        else {
            Date endDate = endDateCombo.getDate();
            // An empty date field means today, and that date is written back so the field shows
            // what was searched.
            if (endDate == null) {
                endDate = new Date();
                endDateCombo.setDate(endDate);
            }
            if (!loadResults(portfId, freqId, endDate, getApprovalToDate())) {
                MessageDialog.showNoDataDialog(this);
            }
            else {
                // The detailed builder reads the set just filled by loadResults, so it must be
                // created after that call returns true.
                RestitutionBrinsonDetailedBuilder detailedBuilder = RestitutionBrinsonDetailedBuilder.initialise(
                        moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(),
                        moPanelContext.getMoSet());
                detailsPanel.add(detailedBuilder.getDetailedPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 0, 10, 0), 0, 0));

            }

            // Called on both the success and no-result paths, since the details tab changed in
            // either case.
            revalidate();
            repaint();
        }
    }

    // Without access to all results, results are limited to the portfolio's approval date.
    private Date getApprovalToDate() {
        // Stays null when the user has the all-results right or no portfolio is selected; it is
        // then passed on as the second bound to DateUtils.minDate.
        Date approvalToDate = null;
        if (!moPanelContext.getMoAccess().isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS)) {
            ManagedObject selectedPtfMo = moPanelContext.getSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE);
            if (selectedPtfMo != null) {
                approvalToDate = selectedPtfMo.get(PortfolioType.APPROVAL_TO_DATE);
            }
        }
        return approvalToDate;
    }

    /**
     * Returns true only if at least one result of resultType was loaded. It first runs a max-date
     * operation bounded by DateUtils.minDate of the end date and the approval date. It then
     * reloads every type in LOADED_TYPES for the calculation date that the operation returns.
     */
    private boolean loadResults(Integer portfId, Integer freqId, Date endDate, Date approvalToDate) {
        // Cleared so a currency picked for an earlier result is not applied to the one about to
        // load.
        thirdCurrencyId = null;
        MoAccess moAccess = moPanelContext.getMoAccess();
        MaxDateResultOperationContext opeContext = new MaxDateResultOperationContext(resultType, portfId, freqId,
                null, DateUtils.minDate(endDate, approvalToDate), new MoOperationErrorCallbackDialog(this));

        moAccess.runOperation(opeContext);
        ManagedObject resultMo = opeContext.getResultMo();
        if (resultMo != null) {
            // The date comes from the returned result, not the requested end date. All later
            // queries target the date a result was actually computed for.
            Date calculDate = resultMo.get(attrResult.getCalculDateField());
            Constraint commonConstraint = createLoadResultsConstraint(portfId, freqId, calculDate);

            // Seven queries run together. The benchmark, segment, segment-language, link and
            // option-value queries each join a column of the result table and add the common
            // result constraint. That limits them to objects referenced by the matching results.
            // Option values are reached through the link table's setting id. Carve-outs are
            // filtered by portfolio alone.
            List<ManagedObject> loadedMos = moAccess.runQueries(new MoQuery[] {
                    moAccess.startQuery(resultType, commonConstraint).selectAll(),
                    moAccess.startQuery(BenchmarkType.INSTANCE,
                            Constraints.and(Constraints.equal(BenchmarkType.BENCH_ID, attrResult.getBenchmarkField()),
                                    commonConstraint))
                            .select(BenchmarkType.BENCH_NAME),
                    moAccess.startQuery(
                            UdSegmentType.INSTANCE,
                            Constraints.and(Constraints.equal(UdSegmentType.ID, attrResult.getUdSegmentField()),
                                    commonConstraint)).select(UdSegmentType.EXT_NAME),
                    moAccess.startQuery(
                            UdSegmentLgType.INSTANCE,
                            Constraints.and(
                                    Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, attrResult.getUdSegmentField()),
                                    commonConstraint)).select(UdSegmentLgType.NAME),
                    moAccess.startQuery(
                            ATTRLinkAttrPtfBenchType.INSTANCE,
                            Constraints.and(
                                    Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, attrResult.getPortfolioField()),
                                    commonConstraint)).selectAll(),
                    moAccess.startQuery(
                            CalcOptionValueType.INSTANCE,
                            Constraints.and(new Constraint[] {
                                    Constraints.equal(CalcOptionValueType.CALC_SETTING_ID,
                                            ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                    Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, attrResult.getPortfolioField()),
                                    commonConstraint })).selectAll(),
                    moAccess.startQuery(CarveOutType.INSTANCE, Constraints.equal(CarveOutType.PORTF_ID, portfId))
                            .select(CarveOutType.PORTF_ID).select(CarveOutType.CONFIG_ID)
            });

            // Replaces all LOADED_TYPES at once with the combined query output; every type absent
            // from the list is emptied.
            moPanelContext.getMoSet().reset(LOADED_TYPES, loadedMos);

            return !moPanelContext.getMoSet().getAll(resultType).isEmpty();
        }
        // No result from the operation: the set keeps the empty state set by the caller.
        return false;
    }

    /**
     * Matches result rows for one portfolio, frequency and calculation date that have no
     * instrument and no child portfolio, and whose segment column equals the user-defined group
     * column. The same constraint is reused by the currency conversion.
     */
    private Constraint createLoadResultsConstraint(Integer portfId, Integer freqId, Date calculDate) {
        return Constraints.and(new Constraint[] {
                Constraints.equal(attrResult.getPortfolioField(), portfId),
                Constraints.equal(attrResult.getFrequencyField(), freqId),
                Constraints.equal(attrResult.getCalculDateField(), calculDate),
                Constraints.isNull(attrResult.getInstrumentField()),
                Constraints.isNull(attrResult.getChildPortfolioField()),
                Constraints.equal(attrResult.getUdSegmentField(), attrResult.getUserDefinedGroupField()) });
    }

    /**
     * Reads an integer field of the last selected object of a type. It returns null when nothing
     * of that type is selected, which callers treat as missing input.
     */
    private Integer getLastSelectedField(ObjectType type, IntegerField field) {
        ManagedObject mo = moPanelContext.getSelectionHandler().getLastSelectedMo(type);
        if (mo == null) {
            return null;
        }
        return mo.get(field);
    }

    /**
     * Creates endDateCombo, the portfolio combo and the frequency combo, and lays out the search
     * criteria. Preferred sizes are applied after the grid builder has added the combos.
     */
    private JPanel createTopPanel() {
        MoAccess moAccess = moPanelContext.getMoAccess();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        Locale locale = moAccess.getLocale();

        endDateCombo = new GUIDateComboBox(locale);
        endDateCombo.setName("endDate");
        // The portfolio panel is bound to the shared selection handler, so choosing a portfolio
        // updates the selection that getLastSelectedField and getApprovalToDate read.
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).withMaximumWidth(350)
                .get(moAccess, moPanelContext.getSelectionHandler());

        portfolioCombo = portfolioPanel.getCombo();
        frequencyCombo = createFrequencyCombo();

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioPanel, 3).newRow()
                .add(new JLabel(descriptionHandler.getName(TFrequencyType.IS_PERIOD)))
                .add(frequencyCombo, new Insets(5, 10, 5, 5)).add((ATRResource.getString("endDate")), endDateCombo)
                .newRow().add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getPanel(), 5)
                .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder((ATRResource.getString("SearchCriteria"))));
        portfolioCombo.setPreferredSize(new Dimension(410, 20));
        frequencyCombo.setPreferredSize(new Dimension(198, 20));

        return panel;
    }

    /**
     * The only way to reload besides showResults; changing the combos alone does not reload.
     */
    private JButton createViewButton() {
        JButton viewButton = new JButton((ATRResource.getString("button.View")),
                IconsResource.getImageIcon("preview.icon"));
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadResultAndRefreshView();
            }
        });
        return viewButton;
    }

    /**
     * Returns the first link object whose configuration id equals the given configuration, or null
     * when none is in the set, as before any load or after a load that found nothing.
     */
    private ManagedObject findConfiguration(ManagedObject configMo) {
        MoList portfConfigMos = moPanelContext.getMoSet().find(ATTRLinkAttrPtfBenchType.INSTANCE,
                ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID));
        return portfConfigMos.getFirstOrNull();
    }

    /**
     * Stacks three titled groups in one column: breakdowns, actions and conversion. The glue row
     * at the end of each group absorbs spare height.
     */
    private JPanel createButtonsPanel() {
        JPanel breakdownPanel = GUIGridPanelBuilder.init().add(createByClassificationButton()).newRow()
                .add(createByPeriodButton()).newRow(5).add((JComponent) Box.createGlue()).getPanel();
        breakdownPanel.setBorder(BorderFactory.createTitledBorder((ATRResource.getString("RestitutionFrame.Breakdown"))));

        JPanel actionsPanel = GUIGridPanelBuilder.init().add(createLaunchCalculButton()).newRow()
                .add(createLaunchReportButton()).newRow(5).add((JComponent) Box.createGlue()).getPanel();
        actionsPanel.setBorder(BorderFactory.createTitledBorder((ATRResource.getString("dashboard.Actions"))));

        JPanel conversionPanel = GUIGridPanelBuilder.init().add(createCurrencyConversionButton()).newRow(5).add((JComponent) Box.createGlue()).getPanel();
        conversionPanel.setBorder(BorderFactory.createTitledBorder((ATRResource.getString("thirdCurrency"))));

        return GUIGridPanelBuilder.init().add(breakdownPanel).newRow().add(actionsPanel).newRow()
                .add(conversionPanel).getFilledPanel();
    }

    /**
     * JMoButton is bound to the result-type selection and hands the selected result to the lambda.
     * The lambda builds parameters from that result and adds the third currency when one was
     * converted, so the classification frame shows the converted figures.
     */
    private JButton createByClassificationButton() {
        JMoButton button = new JMoButton((ATRResource.getString("button.PocheDecomposition") + "..."), resultType, moPanelContext.getSelectionHandler(),
                (ManagedObject value) -> {
                    ManagedObject resultMo = value;
                    AttributionParameters parameters = createParameters(resultMo);
                    if (thirdCurrencyId != null) {
                        parameters.setThirdCurrencyId(thirdCurrencyId);
                        parameters.setHasThirdConversion();
                    }
                    ManagedObject frameMo = RestitutionBrinsonFrameType.classifView(resultMo, parameters,
                            TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
                    FrameManager.open(frameMo);
                });
        button.setIcon(IconRepository.EMPTY_ICON);
        button.setHorizontalAlignment(SwingConstants.LEFT);

        return button;
    }

    /**
     * Same as the classification button but opens the period breakdown. The two must apply
     * thirdCurrencyId the same way, or the two frames will disagree on currency.
     */
    private JButton createByPeriodButton() {
        JMoButton button = new JMoButton((ATRResource.getString("button.DecompPeriod") + "..."), resultType, moPanelContext.getSelectionHandler(),
                (ManagedObject value) -> {
                    ManagedObject resultMo = value;
                    AttributionParameters parameters = createParameters(resultMo);
                    if (thirdCurrencyId != null) {
                        parameters.setThirdCurrencyId(thirdCurrencyId);
                        parameters.setHasThirdConversion();
                    }
                    ManagedObject frameMo = RestitutionBrinsonFrameType.periodView(resultMo, parameters,
                            TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
                    FrameManager.open(frameMo);
                });
        button.setIcon(IconRepository.EMPTY_ICON);
        button.setHorizontalAlignment(SwingConstants.LEFT);

        return button;
    }

    /**
     * The single place both breakdown buttons and the conversion build their parameters from a
     * result and the current set.
     */
    private AttributionParameters createParameters(ManagedObject resultMo) {
        return AttributionParametersBuilder.initialiseForRestitutionBrinsonMain(resultMo, attrResult, moPanelContext
                .getMoSet());
    }


    /**
     * Starts disabled; ReporterOpenFrameAction.isEnabled requires both the reporter right and a
     * selected result.
     */
    private JButton createLaunchReportButton() {
        JMoFrameButton reporterBtn = new JMoFrameButton(new ReporterOpenFrameAction(), resultType,
                moPanelContext.getSelectionHandler());
        reporterBtn.setHorizontalAlignment(SwingConstants.LEFT);
        reporterBtn.setEnabled(false);
        return reporterBtn;
    }

    /**
     * Opens the reporting dialog pre-filled with the result's portfolio, frequency, dates and
     * configuration. The finally block clears the busy cursor even if building or showing the
     * dialog throws.
     */
    private void launchReporting(ManagedObject resultMo) {
        GUIUtils.busyOn(this);
        try {
            // Limits the templates offered to the attribution-action category.
            Constraint templateConstraint = Constraints.equal(RepTemplateType.CATEGORY_ID,
                    TTemplateCategoryType.MO_ATTRIB_ACTION.getId());
            LaunchReportingDialog launchReportingDialog = new LaunchReportingDialog(
                    resultMo.get(attrResult.getPortfolioField()),
                    resultMo.get(attrResult.getFrequencyField()),
                    resultMo.get(attrResult.getCalculDateField()),
                    resultMo.get(attrResult.getBeginDateField()),
                    resultMo.get(attrResult.getConfigurationField()), templateConstraint,
                    ReportDisplayFunctor.DEFAULT, this, moPanelContext.getMoAccess(), getSupportedPrompts());
            launchReportingDialog.setVisible(true);
        }
        finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Prompt kinds the dialog may fill from this result; other prompt types are not passed to it.
     */
    private List<TPromptTypeType.MoTPromptTypeType> getSupportedPrompts() {
        return Arrays.asList(TPromptTypeType.MO_PRODUCTION_DATE, TPromptTypeType.MO_BEGIN_DATE,
                TPromptTypeType.MO_LANGUAGE, TPromptTypeType.MO_PERIOD, TPromptTypeType.MO_PERIOD_NAME,
                TPromptTypeType.MO_PORTFOLIO, TPromptTypeType.MO_PORTFOLIO_NAME, TPromptTypeType.MO_CONFIG,
                TPromptTypeType.MO_CONFIG_NAME);
    }

    /**
     * Opens the calculation frame for the selected portfolio and period. When a result is
     * selected, its configuration and calculation date are reused. Otherwise the configuration is
     * null and the date is today, and either id may still be null if nothing is selected. The
     * button is enabled once, at creation, from the launch right.
     */
    private JButton createLaunchCalculButton() {
        JButton button = new JButton(ATRResource.getStringWithEllipse("button.Calcul"),
                IconsResource.getImageIcon("action.running.brinson"));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Integer ptfId = getLastSelectedField(PortfolioType.INSTANCE, PortfolioType.ID);
                Integer periodId = getLastSelectedField(TFrequencyType.INSTANCE, TFrequencyType.ID);
                Integer configId = null;
                Date endDate = new Date();
                ManagedObject resultMo = moPanelContext.getSelectionHandler().getLastSelectedMo(resultType);
                if (resultMo != null) {
                    configId = resultMo.get(attrResult.getConfigurationField());
                    endDate = resultMo.get(attrResult.getCalculDateField());
                }
               
				ManagedObject frameMo = ExecutionCalculFrameType.frameMoForEqa(ptfId, endDate,
                        periodId, configId);
                FrameManager.open(frameMo);
            }
        });
        button.setEnabled(AccessFactory.init(moPanelContext.getMoAccess(), moPanelContext.getMoAccess().getLocale()).accessible(TechUnitRightType.LAUNCH_EQUITY_ATTRIBUTION).isAllowed());
        return button;
    }

    /**
     * Reads a boolean calc option for a configuration. The configuration's link object gives the
     * setting id. The option value whose code equals the field's column name is taken from that
     * setting and converted by the field's visitor. It returns null when no link object or no
     * value exists, and uses the first value if several match.
     */
    private Boolean getBooleanCalcOptionValue(ManagedObject tPortfConfigMo, BooleanField calcOptionField) {
        ManagedObject currentPortfConfigMo = findConfiguration(tPortfConfigMo);
        if (currentPortfConfigMo == null) {
            return null;
        }
        Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
        MoList calcOptionValueMos = moPanelContext.getMoSet().getAll(CalcOptionValueType.INSTANCE,
                new AndFilter(new MoFilter[] {
                        new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE, calcOptionField.getColumnName()),
                        new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId) }));
        if (calcOptionValueMos.isEmpty()) {
            return null;
        }
        String value = calcOptionValueMos.get(0).get(CalcOptionValueType.VALUE);

        StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
        calcOptionField.safeVisitField(visitor);

        return (Boolean)visitor.getConvertedValue();
    }

    /**
     * The button opens currency selection with the currently converted currency preselected. Its
     * enabled state follows the configuration selection, and it starts disabled until a
     * configuration is chosen.
     */
    private JButton createCurrencyConversionButton() {
    	
    	String buttonName = ATRResource.getStringWithEllipse("conversion");
        JButton button = new JButton((buttonName));
        
        button.setToolTipText(buttonName);
        button.setName("Conversion");

        final CurrencySelectionMoFunctor currencySelectionMoFunctor = new CurrencySelectionMoFunctor(
                moPanelContext.getDescriptionHandler(), moPanelContext.getMoSet(), new CurrencySelectionAction());
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                currencySelectionMoFunctor
                        .accept(moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, thirdCurrencyId)));
            }
        });
        
        // Re-evaluated on each configuration change. The tooltip is reset first, then replaced by
        // a reason if an option blocks conversion. When official numbers and annualisation are
        // both on, the annualisation message wins because it is set last, and the button is
        // disabled.
        moPanelContext.getSelectionHandler().addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(final ManagedObject tPortfConfigMo) {
            	button.setToolTipText(buttonName);
                if (tPortfConfigMo == null) {
                    button.setEnabled(false);
                    return;
                }

                // Boolean.TRUE.equals treats a missing option (null) as off.
                boolean isOfficialNumberEnabled = Boolean.TRUE.equals(getBooleanCalcOptionValue(tPortfConfigMo,
                        CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE));
                if (isOfficialNumberEnabled) {
                    button.setToolTipText(ATRResource.getString("incompatible.with.official.numbers"));
                }

                boolean isAnnualisedResultsEnabled = Boolean.TRUE.equals(getBooleanCalcOptionValue(tPortfConfigMo,
                        CalcOptionType.EQUITY_ANNUALISATION_ENABLE));
                if (isAnnualisedResultsEnabled) {
                    button.setToolTipText(ATRResource.getString("incompatible.with.annualise.results"));
                }

                button.setEnabled(!isOfficialNumberEnabled && !isAnnualisedResultsEnabled);
            }
        });
        
        button.setEnabled(false);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setIcon(IconsResource.getImageIcon("item.devise"));
        
        return button;
    }
    
    /**
     * Callback from the currency selection. It records the chosen currency, then converts the
     * selected result.
     */
    private class CurrencySelectionAction extends CurrencySelectionMoFunctor.Action {

		CurrencySelectionAction() {
			super(attrResult,
					moPanelContext.getSelectionHandler(),
					moPanelContext.getMoSet(),
					moPanelContext.getMoAccess());
		}

		@Override
		public void convert(Integer currencyId) {
			// Stored before converting, so the breakdown buttons use this currency even if the
			// conversion returns no rows.
			thirdCurrencyId = currencyId;
			convertSelectedResultToThirdCurrency(currencyId);
		}
	}
    
    /**
     * Converts only the selected result and leaves the others in the set as loaded. It does
     * nothing when no result is selected.
     */
    private void convertSelectedResultToThirdCurrency(Integer currencyId) {
    	ManagedObject resultMo = moPanelContext.getSelectionHandler().getLastSelectedMo(resultType);
    	if (resultMo == null) {
    		return;
    	}
    	
    	Integer portfId = resultMo.get(attrResult.getPortfolioField());
        Integer freqId = resultMo.get(attrResult.getFrequencyField());
        Integer configId = resultMo.get(attrResult.getConfigurationField());
        Date calculDate = resultMo.get(attrResult.getCalculDateField());

        // Narrows the shared result constraint to the selected result's configuration, so only
        // that configuration's rows are converted.
        Constraint constraint = Constraints.and(createLoadResultsConstraint(portfId, freqId, calculDate), 
        		Constraints.equal(attrResult.getConfigurationField(), configId));
        
        AttributionParameters parameters = createParameters(resultMo);
        parameters.setThirdCurrencyId(currencyId);
        parameters.setHasThirdConversion();
        
        ThirdCurrencyConversionOpeContext opeContext = ThirdCurrencyConversionOpeContext.init(parameters.getThirdCurrencyId(), resultType,
                parameters.isMixedMode(), parameters.isGeometric(), parameters.isOfficialNumberEnabled())
                .addConstraint(constraint)
                .withOperationErrorFunctor(new GuiOperationErrorFunctor(this, paramStringifier))
                .get();
        moPanelContext.getMoAccess().runOperation(opeContext);
        List<ManagedObject> resultMos = opeContext.getResults();

        if (resultMos.isEmpty()) {
        	return;
        }
        
        MoSet moSet = moPanelContext.getMoSet();
        
        // Marks every link object of that configuration as being in the new currency with no
        // valuation point, so views reading these fields match the converted figures.
        MoList portfConfigMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId);
        for (ManagedObject portfConfigMo : portfConfigMos) {
        	moSet.update(portfConfigMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_ID, currencyId);
			moSet.update(portfConfigMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID, null);
        }
        
        // The selected result is dropped and the converted rows appended. Then only resultType is
        // reset, so the other loaded types keep their objects.
        List<ManagedObject> oldResultMos = moSet.getAll(resultType);
        oldResultMos.remove(resultMo);
        oldResultMos.addAll(resultMos);
        moSet.reset(new ObjectType[] {resultType}, oldResultMos);
    }

    /**
     * Offers only attribution periods, rejecting null. Each choice is pushed into the selection
     * handler for the frequency type, which is where the load reads the period.
     */
    private JMoComboBox createFrequencyCombo() {
        return editorFactory.getSelectionComboBox(TFrequencyType.ID,
                periodMo -> (periodMo != null) && TFrequencyUtils.isAttributionPeriod(periodMo),
                false, new SelectionChange.Default(TFrequencyType.INSTANCE, moPanelContext.getSelectionHandler()));

    }
    
    /**
     * Report action. The reporter right is checked once at construction, and the action fires only
     * when a result is selected.
     */
    class ReporterOpenFrameAction  extends MoOpenFrameAction {

        ReporterOpenFrameAction() {
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Report"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Report"));
            putValue(Action.NAME, ATRResource.getString("button.Report") + "...");
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("reporter"));
            changeAccess(AccessFactory.init(moPanelContext.getMoAccess(), moPanelContext.getMoAccess().getLocale()).accessible(
                    TechUnitRightType.REPORTER));
        }

        /**
         * Does nothing if the result selection has gone, even though isEnabled checked it earlier.
         */
        public void actionPerformed() {
            ManagedObject resultMo = moPanelContext.getSelectionHandler().getLastSelectedMo(resultType);
            if (resultMo != null) {
                launchReporting(resultMo);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAccessible() && moPanelContext.getSelectionHandler().getLastSelectedMo(resultType) != null;
        }
    }
}
