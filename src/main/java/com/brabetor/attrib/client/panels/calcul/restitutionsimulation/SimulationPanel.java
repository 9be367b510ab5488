/*
 * Base Swing panel for setting up and launching a restitution simulation, with the calculation
 * options left to subclasses. The constructor calls loadData and then createLayout, which builds
 * the editor factories, the date, portfolio, configuration, reference, classification and currency
 * controls, and the subclass's calculation-option panel. Most combos share the caller's selection
 * handler, so a choice made in one can be read back by the others and by the subclass. Choosing a
 * configuration looks up the portfolio's configuration links valid at the begin date and passes
 * them to the subclass. launchSimulation checks that every required selection is present and the
 * dates are ordered, then hands both dates to the subclass.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.mo.CachedReadOnlyMoSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.FieldValueToStringConverterVisitor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the reference-entity selector, the portfolio panel, the option panel and the
 * enable/disable logic. The constructor calls createLayout, so these overrides run before the
 * subclass's own field initializers have executed.
 */
public abstract class SimulationPanel extends AbstractJMoPanel {

    private static final Log LOG = LogFactory.getLog(SimulationPanel.class);

    protected final boolean isRightReadOnly;
    protected final MoSelectionHandler selectionHandler;
    /**
     * Private handler used only by localEditorFactory, so a pick in the valuation-point currency
     * combo is kept apart from the shared selectionHandler.
     */
    protected final MoSelectionHandler localSelectionHandler;
    protected final MoDescriptionHandler descriptionHandler;
    JMoEditorFactory localEditorFactory;
    JMoComboBox configurationCombo;

    protected JMoFilterableCombo portfolioCombo;
    protected JComponent classificationCombo;
    protected JMoFilterableCombo currencyCombo;
    private JMoFilterableCombo currencyValuationPointCombo;
    FlagConfigComboMoFilter configComboFilter;
    protected MoSet moSet;
    protected MoAccess moAccess;
    protected JMoEditorFactory editorFactory;
    /**
     * Read by the configuration combo's listener as the source of CalcOption objects, so it must
     * be set before the user can pick a configuration.
     */
    CachedReadOnlyMoSet cachedReadOnlyMoSet;

    private GUIDateComboBox cmBeginDate;
    private GUIDateComboBox cmEndDate;

    SimulationPanel(boolean isRightReadOnly, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        this.isRightReadOnly = isRightReadOnly;
        this.localSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);

        // createLayout wraps moSet in both editor factories and reads it for currencies and
        // valuation points, so loadData is called first.
        loadData();
        createLayout();
    }

    /**
     * The panel keeps no pending edits of its own: isModified always reports false and commit
     * always returns false.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    public MoSet getMoSet() {
        return moSet;
    }

    /**
     * Returns false after showing an error dialog when a date is empty, a required id is missing
     * or the date order check fails; otherwise it delegates to the subclass with the end-combo
     * date as calculation date and returns true.
     */
    public boolean launchSimulation() {
        final Date calculDate = getSelectedCalculDate();
        final Date beginDate = getSelectedFromDate();
        if (calculDate == null || beginDate == null || isCalcParamContainsError()) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("label.simulation.not_all_data"), ATRResource.getString("label.Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Launching goes on only when the begin date is strictly earlier than the calculation date
        // (DateUtils.compare is positive then).
        if (DateUtils.compare(beginDate, calculDate) <= 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("MessageDialog.Message.FromDateAfterToDate"), ATRResource.getString("label.Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        launchSimulation(calculDate, beginDate);
        return true;
    }

    public GUIDateComboBox getEndDateCombo() {
        return cmEndDate;
    }

    /**
     * Two factories over the same moSet: editorFactory posts selections to the shared
     * selectionHandler, localEditorFactory to localSelectionHandler.
     */
    protected void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        localEditorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
        // The subclass hooks run before the grid is built, because getCalcOptionPanel must return
        // the panel made by createCalculationOptionPanel.
        initialiseBeforeCreateLayout();
        createCalculationOptionPanel();
        JPanel panel = GUIGridPanelBuilder.init()
                .add(createParameterPanel())
                .newRow()
                .add(getCalcOptionPanel(), new Insets(0, 0, 0, 0))
                .getFilledPanel();
        panel.setName("Equity");
        setLayout(new BorderLayout());
        add(new JScrollPane(panel), BorderLayout.CENTER);

        // setDefaultDates needs the date combos, which createParameterPanel creates inside the
        // builder call above, so it cannot move before the layout; disableComponent then starts
        // every subclass control disabled until a configuration and portfolio are chosen.
        setDefaultDates();
        disableComponent();
    }

    protected abstract JPanel getCalcOptionPanel();

    protected abstract void initialiseBeforeCreateLayout();

    protected abstract void createCalculationOptionPanel();

    protected abstract void launchSimulation(Date calculDate, Date beginDate);

    protected abstract Integer getSelectedRefEntityId();

    protected abstract void selectLastConfigSettings(ManagedObject portfolioMo, MoList configsMo);

    protected abstract JComponent createReferenceSelectionPanel();

    protected abstract PortfolioPanel createPortfolioCombo();

    protected abstract JLabel createReferenceLabel();

    /**
     * Read from the shared selection handler rather than from classificationCombo, so it reflects
     * whatever selectClassification or the combo last selected.
     */
    Integer getSelectedSegmentId() {
        ManagedObject segmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        if (segmentMo == null) {
            return null;
        }
        return segmentMo.get(UdSegmentType.ID);
    }

    Integer getSelectedPortfolioId() {
        ManagedObject portfMo = portfolioCombo.getSelectedItem();
        if (portfMo == null) {
            return null;
        }
        return portfMo.get(PortfolioType.ID);
    }

    Integer getSelectedCurrencyId() {
        ManagedObject currencyMo = currencyCombo.getSelectedItem();
        if (currencyMo == null) {
            return null;
        }
        return currencyMo.get(TCurrencyType.ID);
    }

    Integer getSelectedConfigId() {
        ManagedObject configMo = (ManagedObject) configurationCombo.getSelectedItem();
        if (configMo == null) {
            return null;
        }
        return configMo.get(TPortfConfigType.ID);
    }

    /**
     * The valuation-point combo lists currency objects, so the value returned is a currency id,
     * not a valuation point id.
     */
    Integer getSelectedCurrencyValuationPointId() {
        ManagedObject currencyValuationPointMo = currencyValuationPointCombo.getSelectedItem();
        if (currencyValuationPointMo == null) {
            return null;
        }
        return currencyValuationPointMo.get(TCurrencyType.ID);
    }

    /**
     * Uses the last selected CalcOption without a null check, so an option must already be
     * selected when this is called.
     */
    protected MoList getCalcOptionValueMos() {
        return createOptionValueMos(selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE));
    }

    /**
     * Null clears the segment selection; otherwise the segment is looked up in moSet and selected.
     * In both cases the combo is re-enabled.
     */
    void selectClassification(Integer segmentId) {
        if (segmentId == null) {
            selectionHandler.clearSelection(UdSegmentType.INSTANCE);
            classificationCombo.setEnabled(true);
            return;
        }

        Key segmKey = KeyBuilder.init(UdSegmentType.INSTANCE).set(UdSegmentType.ID, segmentId).getKey();
        ManagedObject segmMo = moSet.findMo(segmKey);
        selectionHandler.select(segmMo);
        classificationCombo.setEnabled(true);
    }

    /**
     * Null is ignored and leaves the option panel as it is. An id that is not found in moSet
     * clears the option selection but still enables the panel; a found option is selected and
     * passed to enableSpecificComponents.
     */
    void selectCalcOptionMos(Integer calcSettingId) {
        if (calcSettingId == null) {
            return;
        }

        Key optionKey = KeyBuilder.createSingle(CalcOptionType.INSTANCE, calcSettingId);
        ManagedObject calcOptionMo = moSet.findMo(optionKey);

        if (calcOptionMo == null) {
            selectionHandler.clearSelection(CalcOptionType.INSTANCE);
        } else {
            selectionHandler.select(calcOptionMo);
            enableSpecificComponents(calcOptionMo);
        }
        getCalcOptionPanel().setEnabled(true);
    }

    private Date getSelectedCalculDate() {
        return cmEndDate.getDate();
    }

    private Date getSelectedFromDate() {
        return cmBeginDate.getDate();
    }

    /**
     * Flattens one CalcOption into one CalcOptionValue per non-key, used field whose value is
     * non-null. Each row carries the same settingId, the field's column name as option code, and
     * the value in string form. A field whose string form is rejected is logged and left out, so
     * the list can be shorter than the number of set fields.
     */
    private MoList createOptionValueMos(ManagedObject calcOptionMo) {
        Integer settingId = -100;
        MoList calcOptionValueMos = new MoList();
        List<Field> optionFields = CalcOptionType.INSTANCE.getFieldsWithoutKeyFields();
        for (Field field : optionFields) {
            if (CalcOptionType.isUnusedField(field)) {
                continue;
            }
            Object value = calcOptionMo.get(field);
            if (value == null) {
                continue;
            }
            ManagedObjectBuilder moBuilder =
                    ManagedObjectBuilder.init(CalcOptionValueType.INSTANCE)
                            .set(CalcOptionValueType.CALC_SETTING_ID, settingId)
                            .set(CalcOptionValueType.CALC_OPTION_CODE, field.getColumnName());
            try {
                moBuilder.set(CalcOptionValueType.VALUE,
                        convertOptionValueToString(field, value));
                calcOptionValueMos.add(moBuilder.getMo());
            } catch (InvalidFieldValueException e) {
                LOG.error("Erroneous value for setting " + settingId
                        + " - option '" + field.getColumnName() + "' = " + value);
            }
        }
        return calcOptionValueMos;
    }

    private String convertOptionValueToString(Field field, Object value) {
        FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(value);
        field.safeVisitField(visitor);
        String convertedValue = visitor.getValue();
        // A converted "null" text is turned into a real null, so VALUE is left empty rather than
        // holding the word.
        if ("null".equals(convertedValue)) {
            return null;
        }
        return convertedValue;
    }

    private void createDateCombos() {
        cmEndDate = new GUIDateComboBox();
        // Both date combos share this one 85×20 Dimension instance as their preferred size.
        Dimension dimension = new Dimension(85, 20);
        cmEndDate.setPreferredSize(dimension);
        cmBeginDate = new GUIDateComboBox();
        cmBeginDate.setPreferredSize(dimension);
        cmBeginDate.setName("beginDate");
        cmEndDate.setName("endDate");
    }

    private JPanel createParameterPanel() {
        createDateCombos();
        // The order of creation matters: registerInSelectionHandler below needs the currency,
        // valuation-point and portfolio combos to exist, and the valuation-point filter reads
        // currencyCombo.
        classificationCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME));
        //configuration calcul
        configurationCombo = createConfigCombo();
        PortfolioPanel portfolioPanel = createPortfolioCombo();
        portfolioCombo = portfolioPanel.getCombo();
        createCurrencyCombo();
        createCurrencyValuationPointCombo();
        registerInSelectionHandler(moSet, selectionHandler, currencyCombo, currencyValuationPointCombo, portfolioCombo);

        // The grid has six rows: the date range, the portfolio, the configuration, the subclass
        // reference selector, the classification, and the currency with its valuation-point
        // currency. Subclasses may append more cells before the panel is filled.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("From"), cmBeginDate)
                .add(ATRResource.getString("To"), cmEndDate)
                .newRow()
                .add(new JLabel(ATRResource.getString("SimulationPanel.Label.Portfolio")))
                .add(portfolioPanel, 4, new Insets(1, 0, 0, 1))
                .newRow()
                .add(ATRResource.getString("configuration"), configurationCombo, 4)
                .newRow()
                .add(createReferenceLabel())
                .add(createReferenceSelectionPanel(), 4, new Insets(0, 0, 0, 0))
                .newRow()
                .add(ATRResource.getString("Classification"), classificationCombo, 4)
                .newRow()
                .add(ATRResource.getString("Currency"), currencyCombo)
                .add(new JLabel(ATRResource.getString(getCurrencyValuationPointJLabelKey())), 2)
                .add(currencyValuationPointCombo);
        addSpecificParameterComponents(builder);

        JPanel simulationPanel = builder.getFilledPanel(ATRResource.getString("SimulationPanel.Title.Simulation"));
        simulationPanel.setName("simulationSettings");
        Dimension dim = new Dimension(400, 20);
        // Resizing is applied after the panel is filled, giving the portfolio and classification
        // combos a common 400×20 size.
        JComponentUtils.resizeComponent(portfolioCombo, dim);
        JComponentUtils.resizeComponent(classificationCombo, dim);
        return simulationPanel;
    }

    protected abstract void addSpecificParameterComponents(GUIGridPanelBuilder builder);

    protected abstract @NotNull
    String getCurrencyValuationPointJLabelKey();

    private JMoComboBox createConfigCombo() {
        // The filter variant WITHOUT_ALL_CONFIG is given the shared handler and moSet and limits
        // which configurations the combo offers.
        this.configComboFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG,
                selectionHandler, moSet);

        return editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false,
                configMo -> {
                    if (configMo == null) {
                        selectionHandler.clearSelection(ATTRLinkAttrPtfBenchType.INSTANCE);
                        disableComponent();
                        return;
                    }
                    ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                    if (portfolioMo == null) {
                        disableComponent();
                        return;
                    }
                    // The CalcOption entries of moSet are reset from the cached set before the
                    // subclass picks settings, so each configuration change starts from the cached
                    // options.
                    moSet.reset(CalcOptionType.INSTANCE, cachedReadOnlyMoSet.getAll(CalcOptionType.INSTANCE));
                    Integer portfId = portfolioMo.get(PortfolioType.ID);
                    Date date = cmBeginDate.getDate();
                    // An empty begin date falls back to the current time, so link validity is then
                    // checked against now.
                    if (date == null) {
                        date = new Date();
                    }
                    MoList configsMo = getConfigMos(configMo, portfId, date);

                    // An empty result leaves the previous option selection untouched and does not
                    // call the subclass.
                    if (!configsMo.isEmpty()) {
                        selectLastConfigSettings(portfolioMo, configsMo);
                    }
                }, new MoStringifier() {
                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        // A null object renders as an empty string; anything else uses the
                        // description handler's configuration stringifier.
                        if (mo == null) {
                            return "";
                        }

                        MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
                        return stringifier.toString(mo, moSet);
                    }
                });
    }

    protected abstract void disableComponent();

    protected abstract void enableSpecificComponents(ManagedObject calcOptionMo);

    private void setDefaultDates() {
        // Defaults to today for the end date and to the last day of the previous month for the
        // begin date, so mid-month the range covers the current month so far. Both combos can then
        // be emptied, which launchSimulation reports as missing data.
        cmEndDate.setDate(new Date());
        cmEndDate.setNullable(true);
        cmBeginDate.setDate(DateUtils.getLastDayOfPreviousMonth(new Date()));
        cmBeginDate.setNullable(true);
    }

    /**
     * Selects the portfolio/benchmark links of this portfolio and configuration that began before
     * the date and either end after it or have no end date, sorted on BEGIN_DATE, so the subclass
     * receives them in that order.
     */
    private MoList getConfigMos(ManagedObject configMo, Integer portfId, Date date) {
        Integer configId = configMo.get(TPortfConfigType.ID);
        MoFilter mofilter = new AndFilter(new MoFilter[]{
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                new LesserThanFilter(ATTRLinkAttrPtfBenchType.BEGIN_DATE, date),
                new OrFilter(new MoFilter[]{
                        new GreaterThanFilter(ATTRLinkAttrPtfBenchType.END_DATE, date),
                        new IsNullFilter(ATTRLinkAttrPtfBenchType.END_DATE)
                }),
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId)
        });
        MoList configsMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, mofilter);
        configsMo = configsMo.sort(MoSorter.initWithField(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        return configsMo;
    }

    /**
     * Only these five ids are checked; the dates are tested separately in launchSimulation and the
     * valuation-point currency is not checked at all.
     */
    private boolean isCalcParamContainsError() {
        return getSelectedPortfolioId() == null ||
                getSelectedRefEntityId() == null ||
                getSelectedConfigId() == null ||
                getSelectedSegmentId() == null ||
                getSelectedCurrencyId() == null;
    }

    /**
     * Offers only currencies attached to the default valuation point; with no default point the
     * filter accepts all currencies. Repeated ids in the list do not change what the In filter
     * lets through.
     */
    private void createCurrencyCombo() {
        List<Integer> distinctCurrencyIds = moSet.getAll(TCurrencyType.INSTANCE, getValuationPointFilter())
                .getValues(TCurrencyType.ID);
        MoFilter currencyMoFilter = new InMoFilter(TCurrencyType.ID, distinctCurrencyIds);
        currencyCombo = CurrencyComboBuilder.init(editorFactory)
                .withSelectionChange(selectionHandler)
                .withIsoCodeOnlyStringifier()
                .getFilteredComboBox(currencyMoFilter);
        currencyCombo.setName("currency");
    }

    private MoFilter getValuationPointFilter() {
        // When several valuation points are flagged as default, the first one returned by
        // getFirstOrNull is used.
        ManagedObject defaultValuationPointMo = moSet.getAll(TValuationPointType.INSTANCE,
                new MoFieldFilter(TValuationPointType.IS_DEFAULT, true)).getFirstOrNull();
        MoFilter valuationPointFilter;
        if (defaultValuationPointMo != null) {
            Integer defaultValuationPointId = defaultValuationPointMo.get(TValuationPointType.ID);
            valuationPointFilter = new MoFieldFilter(TCurrencyType.VALUATION_POINT_ID, defaultValuationPointId);
        } else {
            valuationPointFilter = MoFilter.ALL;
        }
        return valuationPointFilter;
    }

    private void createCurrencyValuationPointCombo() {
        // Built on localEditorFactory, so its selection stays out of the shared handler; it starts
        // disabled and lists only currencies related to the one chosen in currencyCombo.
        currencyValuationPointCombo = CurrencyComboBuilder.init(localEditorFactory)
                .getFilteredComboBox(new AllowedCurrencyValuationPointFilter());
        currencyValuationPointCombo.setName("currencyValuationPoint");
        currencyValuationPointCombo.setEnabled(false);
    }

    /**
     * Accepts a currency only when currencyCombo exists, has a selection, and
     * TCurrencyType.areSiblings holds for the pair. With no selected currency the valuation-point
     * combo is therefore empty.
     */
    private class AllowedCurrencyValuationPointFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject currencyMo) {
            if (currencyCombo == null) {
                return false;
            }
            ManagedObject selectedCurrencyMo = currencyCombo.getSelectedItem();
            if (selectedCurrencyMo == null) {
                return false;
            }
            return TCurrencyType.areSiblings(currencyMo, selectedCurrencyMo);
        }
    }


    /**
     * Subclasses could override this to make components listen to currency changes.
     */
    protected void registerInSelectionHandler(MoSet moSet, MoSelectionHandler selectionHandler, JMoFilterableCombo currencyCombo, JMoFilterableCombo currencyValuationPointCombo, JMoFilterableCombo portfolioCombo) {

        // The default wiring is delegated with the same five arguments; an override that does not
        // call this method leaves out that listener.
        DefaultCurrencyStateListener.registerInSelectionHandler(moSet, selectionHandler, currencyCombo, currencyValuationPointCombo, portfolioCombo);
    }
}
