/*
 * Builds the Swing panel for fixed income attribution settings, where each editor comes from the
 * editor factory and is bound to a field of the calculation option object. A card layout shows the
 * option panel for the chosen factor based method: successive pricing, KRD, DAM or an empty card.
 * Choosing a method, through the selection handler or enableMethodComponentsWithCalcOptionMo,
 * switches the card and turns dependent editors on or off. Those are the look-through box, the
 * Brinson methodology panel and the four relative attribution editors. All components are built
 * once in the constructor, and the setup panel with navigation shortcuts is added only when
 * forSimu is false.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedDamOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedShiftCalculationType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel containing all fixed income option type components. Can be in simulation mode or not. This
 * is done by a boolean that hides the setUp panel
 *
 */
public class FixedIncomeAttribPanel extends JPanel {

    /**
     * Component name given to the inner filled panel built in createLayout.
     */
    protected static final String FIXED_INCOME_ATTRIB_PANEL = "FixedIncome";

    /**
     * Preferred size applied to each of the three navigation shortcut buttons in the setup panel.
     */
    static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(30, 20);

    /**
     * Holds false, so passing it to enableRelativeAttributionOptions disables the four relative
     * attribution editors.
     */
    private static final boolean NULL_NOT_ALLOWED = false;

    // Card names of the factor based method option panels
    private static final String FACTOR_BASED_EMPTY_PANEL = "FACTOR_BASED_EMPTY_PANEL";
    /**
     * These card names are both the keys under which the method panels are added to the card
     * layout and the values stored in panelNameByTypoCodes.
     */
    private static final String SUCCESSIVE_PRICING_PANEL = "SUCCESSIVE_PRICING_PANEL";
    private static final String KRD_PANEL = "KRD_PANEL";
    private static final String DAM_PANEL = "DAM_PANEL";


    // association of FactorBasedOption ext code to Panel Name
    private final Map<String, String> panelNameByTypoCodes = new HashMap<String, String>();

    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final JMoEditorFactory editorFactory;
    /**
     * When true, createLayout skips the setup panel; the flag is also passed to the Brinson
     * methodology panel.
     */
    private final boolean forSimu;

    /**
     * Enabled only while the shift calculation combo holds the maturity shift entry (see
     * isShiftMaturityEnabled).
     */
    private JMoDoubleField shiftMaturityDoubleField;
    private JMoComboBox shiftCalculationCbo;
    private JMoComboBox dataProviderCbo;
    private JMoComboBox offBmkSectorCombo;
    private JMoComboBox offBmkCurrencyCombo;
    /**
     * One of the four relative attribution editors that enableRelativeAttributionOptions toggles
     * together.
     */
    private JMoComboBox fiaUseLoasAsDefault;

    private JMoCheckBox referencePriceCheckBox;
    private JMoCheckBox fiaAlwaysUseBenchmarkCalculation;
    private JMoCheckBox factorBasedDamRealCurveCheckBox;
    /**
     * Disabled whenever the chosen method maps to the successive pricing card.
     */
    private JMoCheckBox lookThroughCheckBox;

    private FixedIncomeBrinsonMethodologyPanel fixedIncomeBrinsonMethodologyPanel;


    /**
     * Created in createFiaMethodPanel and used by enableMethodComponents to flip between the
     * method cards of fiaMethodOptionPanel.
     */
    private CardLayout fiaMethodOptionCardLayout;
    private JPanel fiaMethodOptionPanel;

    /**
     * Every component field is assigned inside createLayout, so the enable methods below can be
     * used only after construction completes.
     */
    public FixedIncomeAttribPanel(JMoEditorFactory editorFactory, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
            MoDescriptionHandler descriptionHandler, boolean forSimu) {
        this.moAccess = moAccess;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.editorFactory = editorFactory;
        this.forSimu = forSimu;
        createLayout();
    }

    /**
     * Resolves the option id stored on the calculation option into its option object by filtering
     * moSet on ID. If no object matches, getFirstOrNull gives null and enableMethodComponents
     * falls back to the empty card. A null calcOptionMo is ignored.
     */
    public void enableMethodComponentsWithCalcOptionMo(ManagedObject calcOptionMo) {
        if (calcOptionMo == null) {
            return;
        }
        Integer factorBasedOptionId = calcOptionMo.get(CalcOptionType.FIA_FACTOR_BASED_OPTION);
        ManagedObject factorBasedOptionMo = moSet.getAll(TFactorBasedOptionType.INSTANCE, new MoFieldFilter(TFactorBasedOptionType.ID, factorBasedOptionId)).getFirstOrNull();
        enableMethodComponents(factorBasedOptionMo);
    }

    /**
     * calcOptionMo is dereferenced at once, so it must not be null. The method syncs enabled
     * states with the stored method, the last selected DAM option and the reference price box.
     */
    void initialiseFixedIncomeComponents(ManagedObject calcOptionMo) {
        Integer factorBasedMethod = calcOptionMo.get(CalcOptionType.FIA_FACTOR_BASED_OPTION);

        // Initialize relative Attribution Options
        if (TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(factorBasedMethod) || TFactorBasedOptionType.MO_DAM.getId().equals(factorBasedMethod)) {
            enableRelativeAttributionOptions(NULL_NOT_ALLOWED);
        }

        // Initialize components from FactorBased Methods
        enableOrDisableBrinsonComponentsFromFactorBasedMethods(TFactorBasedOptionType.getCode(factorBasedMethod));

        // Enable the real curve check box of the DAM panel according to the last selected DAM option
        ManagedObject tFactorBasedDamOptionMo = selectionHandler.getLastSelectedMo(TFactorBasedDamOptionType.INSTANCE);
        if (tFactorBasedDamOptionMo != null) {
            // Example: only the "spread is computed from curve" DAM option enables the box; any
            // other DAM option disables it.
            boolean realCurveDamMethodIsEnabled = TFactorBasedDamOptionType.MO_SPREAD_IS_COMPUTED_FROM_CURVE.getId().equals(tFactorBasedDamOptionMo.get(TFactorBasedDamOptionType.ID));
            factorBasedDamRealCurveCheckBox.setEnabled(realCurveDamMethodIsEnabled);
        }

        // Brings the data provider combo in line with the reference price box.
        initialiseDataProviderComboBox();
    }

    /**
     * Order matters here. The Brinson panel must exist before anything calls
     * enableOrDisableBrinsonComponentsFromFactorBasedMethods, and createFiaMethodPanel must run
     * before the shift maturity field is read at the end.
     */
    private void createLayout() {
        setLayout(new BorderLayout());

        // A single shortcut builder serves both the Brinson panel and the setup panel.
        NavigationShortcutBuilder navigationShortcutBuilder = NavigationShortcutBuilder.init(moAccess, moSet, selectionHandler,
                false, this);

        fixedIncomeBrinsonMethodologyPanel = new FixedIncomeBrinsonMethodologyPanel(editorFactory, navigationShortcutBuilder, descriptionHandler, forSimu);

        // Creation of the Fia method part
        fiaMethodOptionPanel = createFiaMethodPanel();

        // Create FactorBasedMethodPanel
        JPanel factorBasedMethodPanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Method")))
                .add(editorFactory.getEditor(CalcOptionType.FIA_FACTOR_BASED_OPTION, false)).newRow()
                .add(fiaMethodOptionPanel, 2).add(createRelAttributionOptionsPanel()).newRow().add(createFactorBasedCommonOptionsPanel(), 2).add( createLookThroughPanel() ).getFilledPanel(ATRResource.getString("CalOption.FactorBased"));
        factorBasedMethodPanel.setName("factorBasedMethodPanel");

        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init().add(factorBasedMethodPanel).newRow()
                .add(fixedIncomeBrinsonMethodologyPanel.getPanel(), 3);

        // Simulation mode omits the setup panel entirely.
        if (!forSimu) {
            createFiaSetUpPanel(panelBuilder, navigationShortcutBuilder);
        }

        JPanel panel = panelBuilder.getFilledPanel();
        panel.setName(FIXED_INCOME_ATTRIB_PANEL);
        // Sets the initial state of the maturity field with the same rule the shift calculation
        // combo listener applies on later changes.
        shiftMaturityDoubleField.setEnabled(isShiftMaturityEnabled());
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Keeps the look-through box as a field so that method changes can enable or disable it.
     */
    private JPanel createLookThroughPanel() {
        lookThroughCheckBox = (JMoCheckBox) editorFactory.getEditor( CalcOptionType.FACTOR_BASED_FUND_IN_FUND );
        return GUIGridPanelBuilder.init().insertSizedSeparator( ATRResource.getString( "calculation.option.transparency" ) , 2 )
                .add( lookThroughCheckBox ) .newRow().resizeAllComboBox().getFilledPanel();
    }

    /**
     * Builds the DAM card and registers an update listener on every calculation option object in
     * moSet.
     */
    private JPanel createDamPanel() {
        factorBasedDamRealCurveCheckBox = (JMoCheckBox) editorFactory.getEditor(CalcOptionType.FACTOR_BASED_DAM_REAL_CURVE);
        // The listener below works on this reference, that is, on the checkbox created here.
        final JComponent finalFactorBasedDamRealCurveCheckBox = factorBasedDamRealCurveCheckBox;
        // Fires for any updated field but acts only on the DAM option field.
        moSet.addUpdateChangeListener(CalcOptionType.INSTANCE, (calcOptionMo, field, value) -> {
            if (!CalcOptionType.FACTOR_BASED_DAM_OPTION.equals(field)) {
                return;
            }

            // When the spread is provided, the real curve box is disabled and its stored value
            // forced to false. That nested update targets a different field, so this listener
            // returns early when it fires again.
            if (TFactorBasedDamOptionType.MO_SPREAD_IS_PROVIDED.getId().equals(calcOptionMo.get(field))) {
                finalFactorBasedDamRealCurveCheckBox.setEnabled(false);
                moSet.update(calcOptionMo.getKey(), CalcOptionType.FACTOR_BASED_DAM_REAL_CURVE, false);
            } else {
                finalFactorBasedDamRealCurveCheckBox.setEnabled(true);
            }
        });
        return GUIGridPanelBuilder.init().insertSizedSeparator(ATRResource.getString("options"), 2)
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_DAM_OPTION).newRow()
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT).newRow()
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES).newRow()
                .add(factorBasedDamRealCurveCheckBox).resizeAllComboBox().getFilledPanel();
    }

    /**
     * No editor is kept as a field, since nothing outside this card changes their state.
     */
    private JPanel createKrdPanel() {
        return GUIGridPanelBuilder.init().insertSizedSeparator(ATRResource.getString("options"), 2)
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT).newRow()
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_KRD_RESHAPING_EFFECT).newRow()
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES).resizeAllComboBox()
                .getFilledPanel();
    }

    /**
     * Builds common options where the reference price box controls whether the data provider combo
     * is usable.
     */
    private JPanel createFactorBasedCommonOptionsPanel() {

        referencePriceCheckBox = (JMoCheckBox) editorFactory.getEditor(CalcOptionType.FIA_USE_REFERENCE_PRICE);
        dataProviderCbo = CalculationSettingPanel.getDataSourceWithViewComboBox(CalcOptionType.FIA_DATA_PROVIDER, editorFactory,
                true);
        // Each toggle of the box re-runs the enable-and-clear rule for the data provider combo.
        referencePriceCheckBox.addActionListener(e -> initialiseDataProviderComboBox());

        return GUIGridPanelBuilder.init().insertSizedSeparator(ATRResource.getString("common.options"), 3)
                .add(referencePriceCheckBox).add(descriptionHandler.getName(CalcOptionType.FIA_DATA_PROVIDER), dataProviderCbo).newRow()
                .add(editorFactory.getEditor(CalcOptionType.FACTOR_BASED_CASH_CARRY), 2).newRow()
                .add(editorFactory.getEditor(CalcOptionType.FIA_USE_AGGREGATED_OFF_PORTFOLIO), 2).getFilledPanel();
    }

    /**
     * The four editors are kept as fields so enableRelativeAttributionOptions can switch them
     * together.
     */
    private JComponent createRelAttributionOptionsPanel() {
        fiaUseLoasAsDefault = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FIA_USE_LOAS_AS_DEFAULT, false);
        fiaAlwaysUseBenchmarkCalculation = editorFactory.getJMoCheckBox(CalcOptionType.FIA_ALWAYS_USE_BMK_CALCUL, "");
        offBmkCurrencyCombo = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FIA_CCY_OFF_BMK_BETS, false);
        offBmkSectorCombo = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FIA_SECTORS_OFF_BMK_BETS, false);


        return GUIGridPanelBuilder.init().insertSizedSeparator(ATRResource.getString("calc.option.rel.attribution.options"), 2)
                .add( descriptionHandler.getName(CalcOptionType.FIA_ALWAYS_USE_BMK_CALCUL), fiaAlwaysUseBenchmarkCalculation).newRow()
                .add( descriptionHandler.getName(CalcOptionType.FIA_USE_LOAS_AS_DEFAULT), fiaUseLoasAsDefault).newRow()
                .add(descriptionHandler.getName(CalcOptionType.FIA_CCY_OFF_BMK_BETS), offBmkCurrencyCombo).newRow()
                .add(descriptionHandler.getName(CalcOptionType.FIA_SECTORS_OFF_BMK_BETS), offBmkSectorCombo).resizeAllComboBox().getFilledPanel();
    }

    /**
     * Builds the successive pricing card; any change of shift calculation recomputes whether the
     * maturity field is enabled.
     */
    private JPanel createSuccessivePricingPanel() {
        shiftCalculationCbo = (JMoComboBox) editorFactory.getEditor(CalcOptionType.FACTOR_BASED_SHIFT_CALCULATION, false);
        shiftMaturityDoubleField = (JMoDoubleField) editorFactory.getEditor(CalcOptionType.FACTOR_BASED_SHIFT_MATURITY);
        shiftCalculationCbo.addActionListener(e -> shiftMaturityDoubleField.setEnabled(isShiftMaturityEnabled()));

        return GUIGridPanelBuilder.init().insertSizedSeparator(ATRResource.getString("options"), 2)
                .add(descriptionHandler.getName(CalcOptionType.FACTOR_BASED_SHIFT_CALCULATION), shiftCalculationCbo).newRow()
                .add(descriptionHandler.getName(CalcOptionType.FACTOR_BASED_SHIFT_MATURITY), shiftMaturityDoubleField).newRow()
                .addField(editorFactory, CalcOptionType.FACTOR_BASED_RELATIVE_ATTRIBUTION).resizeAllComboBox().getFilledPanel();
    }


    /**
     * Fills panelNameByTypoCodes from the option type's initial objects, adds the four cards and
     * listens for method selection.
     */
    private JPanel createFiaMethodPanel() {
        fiaMethodOptionCardLayout = new CardLayout();
        JPanel fiaMethodPanel = new JPanel(fiaMethodOptionCardLayout);
        JPanel succPricingPanel = createSuccessivePricingPanel();
        JPanel krdPanel = createKrdPanel();
        JPanel damPanel = createDamPanel();

        // Nothing displayed
        panelNameByTypoCodes.put(FACTOR_BASED_EMPTY_PANEL, FACTOR_BASED_EMPTY_PANEL);
        // Only the successive pricing, DAM and KRD ids get an entry; other initial options have no
        // card name.
        List<ManagedObject> factorBasedOptionMos = TFactorBasedOptionType.INSTANCE.getInitialMos();
        for (ManagedObject factorBasedOptionMo : factorBasedOptionMos) {
            String code = factorBasedOptionMo.get(TFactorBasedOptionType.EXT_CODE);
            if (TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(factorBasedOptionMo.get(TFactorBasedOptionType.ID))) {
                panelNameByTypoCodes.put(code, SUCCESSIVE_PRICING_PANEL);
            }
            if (TFactorBasedOptionType.MO_DAM.getId().equals(factorBasedOptionMo.get(TFactorBasedOptionType.ID))) {
                panelNameByTypoCodes.put(code, DAM_PANEL);

            }
            if (TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOptionMo.get(TFactorBasedOptionType.ID))) {
                panelNameByTypoCodes.put(code, KRD_PANEL);
            }
        }
        fiaMethodPanel.add(succPricingPanel, SUCCESSIVE_PRICING_PANEL);
        fiaMethodPanel.add(krdPanel, KRD_PANEL);
        fiaMethodPanel.add(damPanel, DAM_PANEL);
        // Blank card shown when no method is chosen.
        fiaMethodPanel.add(new JPanel(), FACTOR_BASED_EMPTY_PANEL);

        // Each new selection of the factor based option type re-runs enableMethodComponents with
        // the selected object, which may be null.
        MoSingleSelectionListener listener = new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject factorBasedOptionMo) {
                FixedIncomeAttribPanel.this.enableMethodComponents(factorBasedOptionMo);
            }
        };
        selectionHandler.addListener(CalcOptionType.FIA_FACTOR_BASED_OPTION.getTargetType(), listener);

        return fiaMethodPanel;
    }

    /**
     * Example: for a DAM option this shows the DAM card, enables the Brinson components and
     * disables the relative options. For null, it shows the empty card with Brinson enabled and
     * relative options disabled.
     */
    private void enableMethodComponents(ManagedObject factorBasedOptionMo) {
        String code = FACTOR_BASED_EMPTY_PANEL;
        if (factorBasedOptionMo != null) {
            code = factorBasedOptionMo.get(TFactorBasedOptionType.EXT_CODE);
        }
        fiaMethodOptionCardLayout.show(fiaMethodOptionPanel, panelNameByTypoCodes.get(code));

        enableOrDisableBrinsonComponentsFromFactorBasedMethods(code);
        // A null option yields false here.
        boolean isEnabled = factorBasedOptionMo != null && TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOptionMo.get(TFactorBasedOptionType.ID));

        // Relative attribution options are only enabled for the KRD analysis method
        enableRelativeAttributionOptions(isEnabled);
    }

    /**
     * Adds three shortcut buttons (yield curve assignment, spread classification, FIA carve-out)
     * as a new row spanning two columns.
     */
    private void createFiaSetUpPanel(GUIGridPanelBuilder panelBuilder, NavigationShortcutBuilder navigationShortcutBuilder) {

        JMoFrameButton yieldCurveAssignementButton = navigationShortcutBuilder.createYieldCurveAssignmentShortcut();
        yieldCurveAssignementButton.setPreferredSize(BUTTON_PREFERRED_SIZE);
        JMoFrameButton spreadCurveAssignementButton = navigationShortcutBuilder.createSpreadClassificationSettingShortcut();
        spreadCurveAssignementButton.setPreferredSize(BUTTON_PREFERRED_SIZE);
        JMoFrameButton carveOutFiaButton = navigationShortcutBuilder.createCarveOutShortcut(CarveOutSettingFrameType.Type.FIA,
                AggregatedConfigurationType.INSTANCE);
        carveOutFiaButton.setPreferredSize(BUTTON_PREFERRED_SIZE);
        JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("YieldCurvesAffect"), yieldCurveAssignementButton).insertGlue().newRow()
                .add(ATRResource.getString("spread.curves.assignment"), spreadCurveAssignementButton).newRow()
                .add(ATRResource.getString("carve.out"), carveOutFiaButton).getFilledPanel(ATRResource.getString("setUp"));
        panelBuilder.newRow().add(panel, 2);
    }

    /**
     * Unticking the reference price box disables the data provider combo and clears its selection,
     * so no provider is left set while the box is off.
     */
    private void initialiseDataProviderComboBox() {
        boolean selected = referencePriceCheckBox.isSelected();
        dataProviderCbo.setEnabled(selected);
        if (!selected) {
            dataProviderCbo.clearSelection();
        }
    }

    /**
     * Compares ext codes of the selected shift calculation and the maturity shift entry; with no
     * selection the result is false.
     */
    private boolean isShiftMaturityEnabled() {
        ManagedObject shiftCalculationMo = (ManagedObject) shiftCalculationCbo.getSelectedItem();
        if (shiftCalculationMo == null) {
            return false;
        }
        String maturityCode = TFactorBasedShiftCalculationType.MO_MATURITY_SHIFT
                .get(TFactorBasedShiftCalculationType.EXT_CODE);
        return maturityCode.equals(shiftCalculationMo.get(TFactorBasedShiftCalculationType.EXT_CODE));
    }

    /**
     * Decides by card name, not by code. Only successive pricing disables look-through and Brinson
     * editing; any other code, including the empty or an unmapped one, enables them.
     */
    private void enableOrDisableBrinsonComponentsFromFactorBasedMethods(String code) {
        if (SUCCESSIVE_PRICING_PANEL.equals(panelNameByTypoCodes.get(code))) {
            lookThroughCheckBox.setEnabled(false);
            fixedIncomeBrinsonMethodologyPanel.enableOrDisableComponents(false);
        } else {
            lookThroughCheckBox.setEnabled(true);
            fixedIncomeBrinsonMethodologyPanel.enableOrDisableComponents(true);
        }
    }

    /**
     * Switches all four relative attribution editors to the same state.
     */
    private void enableRelativeAttributionOptions(boolean isEnabled) {
        offBmkSectorCombo.setEnabled(isEnabled);
        offBmkCurrencyCombo.setEnabled(isEnabled);
        fiaUseLoasAsDefault.setEnabled(isEnabled);
        fiaAlwaysUseBenchmarkCalculation.setEnabled(isEnabled);
    }
}
