/*
 * Builds the Brinson analysis view for key-rate fixed-income results: a result grid with
 * portfolio, benchmark and difference columns, and a small read-only panel showing the Brinson
 * calculation options. Rows go into the grid in call order: performance, a local-market-effects
 * group, currency, an other-effects group, then the Brinson rows. Calculation options decide which
 * rows and fields appear. Two nested enums describe the grouped effects: Effect pairs a display
 * label with its three column fields, and EffectsCompositionFormula lists the effects of one group
 * and builds that group's three parent-row operations. The option panel's fields are refilled from
 * the current calculation options each time an AttxKeyRatesEffectsType result is selected.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionUtils;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.restitution.SummaryFormulaOperationBuilder;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeyRatesBrinsonAnalysisPanel extends FixedIncomeResultsPanel {

    /**
     * Background colour for every Brinson row in the result grid, taken two lighter steps from
     * magenta.
     */
    private static final Color BRINSON_COLOR = ColorUtils.lighter(ColorUtils.lighter(Color.MAGENTA));
    /**
     * Preferred widths in pixels for the option fields. The long width is for method, excess
     * return and weights; the short width is for investment style and off-benchmark bet, which
     * each share a row with a long field.
     */
    private static final int LONG_TEXTFIELD_X_SIZE = 160;
    private static final int SHORT_TEXTFIELD_X_SIZE = 70;


    /**
     * Binds the panel to AttxKeyRatesEffectsType results and passes false as the last superclass
     * argument.
     */
    public KeyRatesBrinsonAnalysisPanel(Integer portfId, Integer tPortfConfigId, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        super(portfId, tPortfConfigId, AttxKeyRatesEffectsType.INSTANCE, selectionHandler, moAccess, false);
        this.setName("keyRatesBrinsonPanel");
    }

    /**
     * Same binding as the first constructor, but it also forwards preset calculation options, a
     * simulation MoSet and attribution parameters to the superclass.
     */
    public KeyRatesBrinsonAnalysisPanel(Integer portfId, Integer tPortfConfigId, MoSelectionHandler selectionHandler, MoAccess moAccess, List<ManagedObject> calculOptionValueMos, MoSet simualtionMoSet, AttributionParameters parameters) {
        super(portfId, tPortfConfigId, AttxKeyRatesEffectsType.INSTANCE, selectionHandler, moAccess, calculOptionValueMos, simualtionMoSet, parameters, false);
        this.setName("keyRatesBrinsonPanel");
    }


    /**
     * Adds the three column headers, then the rows in the order of the calls below, so reordering
     * the calls reorders the grid. The published-returns flag is read once and given to both the
     * performance row and the other-effects group, so both use the same benchmark figures.
     */
    @Override
    protected JPanel createResultPanel(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos) {
        boolean isFactorBasedBmkPublishedValues = CalcOptionType.isFIABenchmarkPublisedReturnsEnabled(calcOptionValueMos);
        builder.setVisibleLevel(0);
        builder.addHeader(ATRResource.getString("RestitutionTauxFrame.portefeuille"))//
                .addHeader(ATRResource.getString("RestitutionTauxFrame.benchmark"))//
                .addHeader(ATRResource.getString("RestitutionTauxFrame.ecarts"))//
                .insertRightGlue();
        addPerformanceEffect(builder, isFactorBasedBmkPublishedValues);
        addLocalMarketEffects(builder, calcOptionValueMos);
        addCurrencyEffects(builder);
        addOtherEffects(builder, isFactorBasedBmkPublishedValues);
        addBrinsonEffect(builder, calcOptionValueMos);
        JPanel resultsPanel = builder.getPanel(true);
        resultsPanel.setName("brinsonPanel");
        return resultsPanel;
    }


    /**
     * Lays out five option fields in three rows: method alone, then excess return with investment
     * style, then weights with off-benchmark bet. The field references are kept so the selection
     * listener can fill them.
     */
    @Override
    protected JPanel createInformationPanel(MoSet moSet, MoSelectionHandler selectionHandler) {
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        final JTextField brinsonMethodTextField = addBrinsonOption(CalcOptionType.FIA_BRINSON_METHOD, builder, LONG_TEXTFIELD_X_SIZE);
        builder.newRow();
        final JTextField brinsonExcessReturnTextField = addBrinsonOption(CalcOptionType.FIA_BRINSON_EXCESS_RETURN, builder, LONG_TEXTFIELD_X_SIZE);
        final JTextField brinsonInvestmentStyleTextField = addBrinsonOption(CalcOptionType.BRINSON_INVESTMENT_STYLE, builder, SHORT_TEXTFIELD_X_SIZE);
        builder.newRow();
        final JTextField brinsonWeightsTextField = addBrinsonOption(CalcOptionType.FIA_BRINSON_WEIGHTS, builder, LONG_TEXTFIELD_X_SIZE);
        final JTextField brinsonObbTextField = addBrinsonOption(CalcOptionType.BRINSON_OFF_BENCHMARK_BET, builder, SHORT_TEXTFIELD_X_SIZE);
        builder.newRow();

        final JPanel informationsPanel = builder.getFilledPanel(ATRResource.getString("tag.brinson.Options"));
        informationsPanel.setName("tag.brinson.Options");
        // The listener ignores the selected result and rereads all five options from
        // getCalcOptionValueMos() on every selection, so the fields show the options in force at
        // that moment. Their text is set only here.
        selectionHandler.addListener(AttxKeyRatesEffectsType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject resultMo) {
                brinsonMethodTextField.setText(getCalcOptionValueStringified(CalcOptionType.FIA_BRINSON_METHOD));
                brinsonExcessReturnTextField.setText(getCalcOptionValueStringified(CalcOptionType.FIA_BRINSON_EXCESS_RETURN));
                brinsonWeightsTextField.setText(getCalcOptionValueStringified(CalcOptionType.FIA_BRINSON_WEIGHTS));
                brinsonInvestmentStyleTextField.setText(getCalcOptionValueStringified(CalcOptionType.BRINSON_INVESTMENT_STYLE));
                brinsonObbTextField.setText(getCalcOptionValueStringified(CalcOptionType.BRINSON_OFF_BENCHMARK_BET));
            }

            private String getCalcOptionValueStringified(LinkField field) {
                List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos();
                // The option holds the Integer id of an object of the link's target type. That id
                // becomes a single key, the matching object is looked up in moSet, and the
                // stringifier for the target type renders it.
                Integer typoId = (Integer) CalcOptionType.getOptionValue(field, calcOptionValueMos);
                ManagedObject typoMo = moSet.findMo(KeyBuilder.createSingle(field.getTargetType(), typoId));
                return descriptionHandler.getStringifier(field.getTargetType()).toString(typoMo, moSet);
            }
        });

        return informationsPanel;
    }

    /**
     * Adds one label and one field to the current grid row. The label text is the field's
     * description name, the field is created read-only under the link field's name, and its
     * preferred size is xSize pixels wide by 20 high.
     */
    private JTextField addBrinsonOption(LinkField field, GUIGridPanelBuilder builder, int xSize) {
        JTextField readOnlyTextField = JMoEditorFactory.getJTextFieldReadOnly(field.getName());
        builder.addLabelWithoutOffset(new JLabel(descriptionHandler.getName(field)), 1);
        builder.add(readOnlyTextField);
        readOnlyTextField.setPreferredSize(new Dimension(xSize, 20));
        return readOnlyTextField;
    }

    /**
     * Both branches use the same label and colour and differ only in the formula; only the
     * with-published-results formula adds the PUBLISHED_VALUATION_EFFECT child row.
     */
    private void addOtherEffects(SummaryRestitutionPanelBuilder builder, boolean isFactorBasedBmkPublishedValues) {
        if (isFactorBasedBmkPublishedValues) {
            addParentEffectWithChildRows(builder, EffectsCompositionFormula.OTHER_EFFECTS_WITH_BMK_PUBLISHED_RESULTS,
                    ColorUtils.lighter(RestitutionUtils.MAIN_COLOR), "RestitutionTauxFrame.otherEffects");
        } else {
            addParentEffectWithChildRows(builder, EffectsCompositionFormula.OTHER_EFFECTS_WITHOUT_BMK_PUBLISHED_RESULTS,
                    ColorUtils.lighter(RestitutionUtils.MAIN_COLOR), "RestitutionTauxFrame.otherEffects");
        }
    }


    /**
     * The benchmark cell shows the published benchmark return when the flag is set and the
     * computed one otherwise; the portfolio and difference cells are the same in both cases.
     */
    private void addPerformanceEffect(SummaryRestitutionPanelBuilder builder, boolean isFactorBasedBmkPublishedValues) {
        builder.newRow(ATRResource.getString("RestitutionTauxFrame.perf"))//
                .add(AttxKeyRatesTableType.PTF_RETURN);
        if (isFactorBasedBmkPublishedValues) {
            builder.add(AttxKeyRatesTableType.BMK_PUBLISHED_RETURN);
        } else {
            builder.add(AttxKeyRatesTableType.BMK_RETURN);
        }
        builder.add(AttxKeyRatesTableType.DIFF_RETURN);
    }


    /**
     * Adds one headline Brinson row with three values, then the allocation and selection rows,
     * then the optional leverage and interaction rows. Every row has the Brinson colour.
     */
    private void addBrinsonEffect(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos) {
        Integer brinsonExcessReturnId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.FIA_BRINSON_EXCESS_RETURN, calcOptionValueMos);
        // The label key depends on the excess-return option id: for example, id 2 gives the key
        // RestitutionTauxFrame.brinsonAnalysis.2. A null id becomes the text null by string
        // concatenation.
        builder.newRowWithColor(ATRResource.getString("RestitutionTauxFrame.brinsonAnalysis." + brinsonExcessReturnId), BRINSON_COLOR)//
                .add(AttxKeyRatesTableType.BRINSON_PTF_RETURN)//
                .add(AttxKeyRatesTableType.BRINSON_BMK_RETURN)//
                .add(AttxKeyRatesTableType.BRINSON_EXCESS_RETURN);

        // The two empty cells skip the portfolio and benchmark columns, so the allocation value
        // lands in the difference column; the same pattern is used for each breakdown row below.
        builder.newRowWithColor(ATRResource.getString("RestitutionTauxFrame.brinsonAllocation"), BRINSON_COLOR)//
                .insertNewCell().insertNewCell() //
                .add(AttxKeyRatesTableType.BRINSON_ALLOCATION);
        builder.newRowWithColor(ATRResource.getString("RestitutionTauxFrame.brinsonSelection"), BRINSON_COLOR)//
                .insertNewCell().insertNewCell() //
                .add(AttxKeyRatesTableType.BRINSON_SELECTION);
        // The leverage row needs all three conditions: the Fachler option, spread-duration
        // weights, and either spread-return variant. If any one is missing, the row is left out.
        if (CalcOptionType.isFIABrinsonFachler(calcOptionValueMos)
                && CalcOptionType.isFIASpreadDurationWeightsSelected(calcOptionValueMos)
                && (CalcOptionType.isFIASpreadReturnSelected(calcOptionValueMos) || CalcOptionType.isFIASpreadReturnWithResidualSelected(calcOptionValueMos))) {
            builder.newRowWithColor(ATRResource.getString("RestitutionTauxFrame.brinsonLeverage"), BRINSON_COLOR)//
                    .insertNewCell().insertNewCell() //
                    .add(AttxKeyRatesTableType.BRINSON_LEVERAGE);
        }
        if (CalcOptionType.isFIAInteractionOptionEnabled(calcOptionValueMos)) {
            builder.newRowWithColor(ATRResource.getString("RestitutionTauxFrame.brinsonInteraction"), BRINSON_COLOR)//
                    .insertNewCell().insertNewCell() //
                    .add(AttxKeyRatesTableType.BRINSON_INTERACTION);
        }
    }

    /**
     * Java evaluates the arguments left to right, so each getOperation call runs before
     * getPrecision and sets the precision it reads. Moving getPrecision ahead of the operation
     * call would pass the value left by an earlier call. Names are the side prefix plus the
     * constant name, for example PTF_LOCAL_MARKET_EFFECTS_SPREAD_RETURN.
     */
    private void addOperationInBuilder(EffectsCompositionFormula effectsCompositionFormula, SummaryRestitutionPanelBuilder builder) {
        builder.addOperation(effectsCompositionFormula.getOperationPtf(), "PTF_" + effectsCompositionFormula.name(), effectsCompositionFormula.getPrecision(), DoubleFormat.BP, AttxKeyRatesEffectsType.INSTANCE);
        builder.addOperation(effectsCompositionFormula.getOperationBmk(), "BMK_" + effectsCompositionFormula.name(), effectsCompositionFormula.getPrecision(), DoubleFormat.BP, AttxKeyRatesEffectsType.INSTANCE);
        builder.addOperation(effectsCompositionFormula.getOperationDiff(), "DIFF_" + effectsCompositionFormula.name(), effectsCompositionFormula.getPrecision(), DoubleFormat.BP, AttxKeyRatesEffectsType.INSTANCE);
    }

    /**
     * Maps the excess-return option id to a local-market formula: 0 adds no group, 1 and 2 pick a
     * formula, and any other id throws.
     */
    private void addLocalMarketEffects(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos) {
        Integer brinsonExcessReturn = (Integer) CalcOptionType.getOptionValue(CalcOptionType.FIA_BRINSON_EXCESS_RETURN, calcOptionValueMos);
        EffectsCompositionFormula effectsCompositionFormula;
        // The switch unboxes the Integer, so a null option value throws a NullPointerException
        // before any case is tried.
        switch (brinsonExcessReturn) {
            case 0: /* No effets de marché locaux si pas de brinson*/
                effectsCompositionFormula = null;
                break;
            case 1:
                effectsCompositionFormula = EffectsCompositionFormula.LOCAL_MARKET_EFFECTS_SPREAD_RETURN;
                break;
            // The with-residual formula leaves out MODEL_RESIDUAL, so its group has one child row
            // fewer than the one for case 1.
            case 2:
                effectsCompositionFormula = EffectsCompositionFormula.LOCAL_MARKET_EFFECTS_SPREAD_RETURN_WITH_RESIDUAL;
                break;
            default:
                throw new IllegalArgumentException("Unknown TFIABrinsonExcessReturnType : " + brinsonExcessReturn);
        }

        // When the formula is null (case 0), the call adds nothing at all, not even the parent
        // row.
        addParentEffectWithChildRows(builder, effectsCompositionFormula, RestitutionUtils.PERF_COLOR,
                "RestitutionTauxFrame.localMarketEffects");

    }

    /**
     * The currency row is always added and does not depend on any calculation option.
     */
    private void addCurrencyEffects(SummaryRestitutionPanelBuilder builder) {
        builder.newRowWithColor(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect"), RestitutionUtils.CURRENCY_COLOR) //
                .add(AttxKeyRatesTableType.PTF_CURRENCY_RETURN) //
                .add(AttxKeyRatesTableType.BMK_CURRENCY_RETURN) //
                .add(AttxKeyRatesTableType.DIFF_CURRENCY_RETURN);
    }


    /**
     * Opens a parent row, registers its three operations, adds one child row per effect in formula
     * order, then leaves the parent. A null formula adds nothing.
     */
    private void addParentEffectWithChildRows(SummaryRestitutionPanelBuilder builder, EffectsCompositionFormula effectsCompositionFormula, Color perfColor, String parentRowDisplayedName) {
        if (effectsCompositionFormula != null) {
            builder.newParent(ATRResource.getString(parentRowDisplayedName), perfColor);
            addOperationInBuilder(effectsCompositionFormula, builder);

            // Child row labels are the Effect display names used as they stand; they are not
            // resource keys.
            Effect[] effectsToAdd = effectsCompositionFormula.getEffectsToAdd();
            for (Effect effect : effectsToAdd) {
                builder.newRow(effect.getName());
                builder.add(effect.getPtfField());
                builder.add(effect.getBmkField());
                builder.add(effect.getDiffField());
            }

            // Closes the parent, so later rows are not nested under this group.
            builder.leave();
        }
    }

    //CHECKSTYLE.OFF
    enum Effect {
        //PTF field, BMK field, DIFF field
        CARRY_EFFECT("Carry Effect", AttxKeyRatesTableType.PTF_CARRY_EFFECT, AttxKeyRatesTableType.BMK_CARRY_EFFECT, AttxKeyRatesTableType.DIFF_CARRY_EFFECT), //
        GLOBAL_CURVE_EFFECT("Total Curve", AttxKeyRatesTableType.PTF_GLOBAL_CURVE_EFFECT, AttxKeyRatesTableType.BMK_GLOBAL_CURVE_EFFECT, AttxKeyRatesTableType.DIFF_GLOBAL_CURVE_EFFECT), //
        VOLATILITY("Volatility", AttxKeyRatesTableType.PTF_VOLATILITY, AttxKeyRatesTableType.BMK_VOLATILITY, AttxKeyRatesTableType.DIFF_VOLATILITY), //
        EXP_INFLATION_CHANGE("Inflation Expected Change", AttxKeyRatesTableType.PTF_EXP_INFLATION_CHANGE, AttxKeyRatesTableType.BMK_EXP_INFLATION_CHANGE, AttxKeyRatesTableType.DIFF_EXP_INFLATION_CHANGE), //
        MODEL_RESIDUAL("Residual", AttxKeyRatesTableType.PTF_MODEL_RESIDUAL, AttxKeyRatesTableType.BMK_MODEL_RESIDUAL, AttxKeyRatesTableType.DIFF_MODEL_RESIDUAL), //
        VALUATION_EFFECT("Valuation Effect", AttxKeyRatesTableType.PTF_VALUATION_EFFECT, AttxKeyRatesTableType.BMK_VALUATION_EFFECT, AttxKeyRatesTableType.DIFF_VALUATION_EFFECT), //
        CROSS_EFFECT("Cross Effect", AttxKeyRatesTableType.PTF_CROSS_EFFECT, AttxKeyRatesTableType.BMK_CROSS_EFFECT, AttxKeyRatesTableType.DIFF_CROSS_EFFECT), //
        /**
         * From here on some effects lack a column: FIF_RESIDUAL has only a portfolio field,
         * TRADING_EFFECT has no benchmark field, and PUBLISHED_VALUATION_EFFECT has no portfolio
         * field. The nulls are passed both to the row builder and to the operation builder.
         */
        FIF_RESIDUAL("FiF Residual", AttxKeyRatesTableType.PTF_FIF_RESIDUAL, null, null), //
        TRADING_EFFECT("Trading Effect", AttxKeyRatesTableType.PTF_TRADING_EFFECT, null, AttxKeyRatesTableType.DIFF_TRADING_EFFECT),
        PUBLISHED_VALUATION_EFFECT("Published Valuation Effect", null, AttxKeyRatesTableType.BMK_PUBLISHED_VALUATION_EFFECT, AttxKeyRatesTableType.DIFF_PUBLISHED_VALO_EFFECT);
        //CHECKSTYLE.ON

        final String name;
        /**
         * Grid columns for the portfolio, benchmark and difference values of this effect; any of
         * them may be null, as listed above.
         */
        final DoubleField ptfField;
        final DoubleField bmkField;
        final DoubleField diffField;

        Effect(String name, DoubleField ptfField, DoubleField bmkField, DoubleField diffField) {
            this.name = name;
            this.ptfField = ptfField;
            this.bmkField = bmkField;
            this.diffField = diffField;
        }

        public String getName() {
            return name;
        }

        public DoubleField getPtfField() {
            return ptfField;
        }

        public DoubleField getBmkField() {
            return bmkField;
        }

        public DoubleField getDiffField() {
            return diffField;
        }
    }

    enum EffectsCompositionFormula {

        /**
         * The two local-market formulas differ only in MODEL_RESIDUAL, which only the first
         * includes. The two other-effects formulas differ only in PUBLISHED_VALUATION_EFFECT.
         */
        LOCAL_MARKET_EFFECTS_SPREAD_RETURN(Effect.CARRY_EFFECT, Effect.GLOBAL_CURVE_EFFECT, Effect.VOLATILITY, Effect.EXP_INFLATION_CHANGE, Effect.MODEL_RESIDUAL),
        LOCAL_MARKET_EFFECTS_SPREAD_RETURN_WITH_RESIDUAL(Effect.CARRY_EFFECT, Effect.GLOBAL_CURVE_EFFECT, Effect.VOLATILITY, Effect.EXP_INFLATION_CHANGE),
        OTHER_EFFECTS_WITH_BMK_PUBLISHED_RESULTS(Effect.CROSS_EFFECT, Effect.FIF_RESIDUAL, Effect.TRADING_EFFECT, Effect.VALUATION_EFFECT, Effect.PUBLISHED_VALUATION_EFFECT),
        OTHER_EFFECTS_WITHOUT_BMK_PUBLISHED_RESULTS(Effect.CROSS_EFFECT, Effect.FIF_RESIDUAL, Effect.TRADING_EFFECT, Effect.VALUATION_EFFECT);

        private final Effect[] effectsToAdd;
        /**
         * Not final, and written by each getOperation method. Enum constants are single shared
         * instances, so this holds the precision from the latest operation built on this constant;
         * it is 0 before any call.
         */
        private int precision;


        /**
         * Keeps the varargs array, whose order sets both the child-row order and the order in
         * which fields reach the operation builder.
         */
        EffectsCompositionFormula(Effect... effectsToAdd) {
            this.effectsToAdd = effectsToAdd;
        }

        public int getPrecision() {
            return precision;
        }

        public Effect[] getEffectsToAdd() {
            return effectsToAdd;
        }

        /**
         * Gives the portfolio field of each effect, in formula order, to a fresh
         * SummaryFormulaOperationBuilder, records that builder's precision and returns its
         * operation. getOperationBmk and getOperationDiff do the same with the benchmark and
         * difference fields.
         */
        public Operation getOperationPtf() {
            SummaryFormulaOperationBuilder summaryFormulaOperationBuilder = new SummaryFormulaOperationBuilder();
            for (Effect field : effectsToAdd) {
                summaryFormulaOperationBuilder.addFields(field.getPtfField());
            }
            // Set before returning, so a getPrecision call made right after this method sees the
            // precision of this operation.
            precision = summaryFormulaOperationBuilder.getPrecision();
            return summaryFormulaOperationBuilder.getOperation();
        }

        public Operation getOperationBmk() {
            SummaryFormulaOperationBuilder summaryFormulaOperationBuilder = new SummaryFormulaOperationBuilder();
            for (Effect field : effectsToAdd) {
                summaryFormulaOperationBuilder.addFields(field.getBmkField());
            }
            precision = summaryFormulaOperationBuilder.getPrecision();
            return summaryFormulaOperationBuilder.getOperation();
        }

        public Operation getOperationDiff() {
            SummaryFormulaOperationBuilder summaryFormulaOperationBuilder = new SummaryFormulaOperationBuilder();
            for (Effect field : effectsToAdd) {
                summaryFormulaOperationBuilder.addFields(field.getDiffField());
            }
            precision = summaryFormulaOperationBuilder.getPrecision();
            return summaryFormulaOperationBuilder.getOperation();
        }
    }

}
