/*
 * Builds a read-only table with one column per attribution result that can be linked to a
 * portfolio configuration and a currency. The table shows the configuration's currency code and
 * the portfolio, benchmark, excess and benchmark-valuation returns. The constructor gathers the
 * result objects and pairs each with its configuration and a currency, keeping one Level per pair.
 * In attribution mode the currency is read from the portfolio–benchmark link; in simulation mode
 * it comes from the parameters. createLayout adds one header and one cell per Level to each row,
 * and only afterwards does every Level push its three objects into its own selection handler.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * Crée un panel d'affichage des données de bases pour l'affichage en brinson (résultats, configs, devises)
 *
 */
public class RestitutionBrinsonDetailedBuilder {

    /**
     * Panel built by createLayout; the constructor always runs createLayout, so it is set once
     * construction returns.
     */
    private JPanel detailedPanel;

    private static final Color MAIN_COLOR = new Color(110, 130, 250);
    private final SummaryRestitutionPanelBuilder builder;
    /**
     * One entry per displayed column, in the sorted order of the result objects; the headers and
     * every row's cells are added in this same order.
     */
    private final List<Level> levels = new ArrayList<>();
    /**
     * Formatter for the currency-code row. It is one field reassigned while scanning results, so
     * the instance set by the last result that set it formats the currency row of every column.
     * Its boolean is true when a valuation-point currency was chosen and false for the plain
     * currency.
     */
    private CurrencyStringifier currencyStringifier;

    /**
     * Attribution mode: without parameters, each configuration's currency is looked up through the
     * portfolio–benchmark link objects.
     */
    public static RestitutionBrinsonDetailedBuilder initialise(MoSelectionHandler selectionHandler,
                                                               MoDescriptionHandler descriptionHandler, MoSet moSet) {
        return new RestitutionBrinsonDetailedBuilder(selectionHandler, descriptionHandler, moSet, null);
    }

    /**
     * Simulation mode: the currency comes from the parameters, and results get columns only if the
     * parameters carry a third currency id.
     */
    public static RestitutionBrinsonDetailedBuilder initialiseForSimulation(MoSelectionHandler selectionHandler,
                                                                            MoDescriptionHandler descriptionHandler,
                                                                            MoSet moSet, AttributionParameters parameters) {
        return new RestitutionBrinsonDetailedBuilder(selectionHandler, descriptionHandler, moSet, parameters);
    }

    /**
     * Constructeur.
     *
     * @param selectionHandler : SelectionHandler
     * @param descriptionHandler : DescriptionHandler
     * @param moSet : MoSet
     * @param parameters : AttributionParameters
     */
    private RestitutionBrinsonDetailedBuilder(MoSelectionHandler selectionHandler,
                                              MoDescriptionHandler descriptionHandler, MoSet moSet, AttributionParameters parameters) {

        // Columns are keyed on portfolio configurations; the floor formatter and notExpandable are
        // applied before any header or row is added.
        builder = SummaryRestitutionPanelBuilder.init(TPortfConfigType.INSTANCE, moSet, selectionHandler, descriptionHandler);
        builder.setFloor(new OpStringifierProperties.Floor());
        builder.notExpandable();

        final List<ManagedObject> loadedResultMos = moSet.getAll(AttrPerfEffectsType.INSTANCE);
        // Sorted so that columns follow the natural order of the result objects rather than the
        // order the set returns them in.
        Collections.sort(loadedResultMos);

        for (ManagedObject resultMo : loadedResultMos) {
            // A result with no reachable configuration gets no column at all.
            ManagedObject configMo = MoLinkUtils.findTargetMo(resultMo, AttrPerfEffectsType.PORTF_CONFIG_ID, moSet);
            if (configMo == null) {
                continue;
            }

            ManagedObject currencyMo = null;
            Integer configId = configMo.get(TPortfConfigType.ID);
            if (parameters == null) {
                // cas mode attribution: on cherche la devise de la config
                final MoList ptfConfigMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId);
                if (!ptfConfigMos.isEmpty()) {
                    final ManagedObject firstPtfConfig = ptfConfigMos.getFirstOrNull();
                    // getFirstOrNull cannot return null here since the list was checked non-empty.
                    // The valuation-point currency is preferred, falling back to CURRENCY_ID, and
                    // the formatter flag follows whichever id was kept.
                    Integer configCurrencyId = Objects.requireNonNull(firstPtfConfig).get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
                    currencyStringifier = new CurrencyStringifier(true);
                    if (configCurrencyId == null) {
                        configCurrencyId = firstPtfConfig.get(ATTRLinkAttrPtfBenchType.CURRENCY_ID);
                        currencyStringifier = new CurrencyStringifier(false);
                    }
                    currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, configCurrencyId));
                }
            } else if (parameters.getThirdCurrencyId() != null) {
                final Integer currencyWithValuationPointForEquitySimu = parameters.getCurrencyWithValuationPointForEquitySimu();
                if (currencyWithValuationPointForEquitySimu != null) {
                    currencyStringifier = new CurrencyStringifier(true);
                    currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, parameters.getCurrencyWithValuationPointForEquitySimu()));
                } else {
                    currencyStringifier = new CurrencyStringifier(false);
                    currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, parameters.getThirdCurrencyId()));
                }
            }
            // Also drops results whose chosen currency id does not resolve to a currency object in
            // the set.
            if (currencyMo == null) {
                continue;
            }

            levels.add(new Level(resultMo, configMo, currencyMo));
        }
        // Layout must come before dispatchSelection: the cells bound to each Level's handler exist
        // only once createLayout has run.
        createLayout();
        for (Level level : levels) {
            // Pushes the result, configuration and currency into the column's own handler, so its
            // cells can take values from all three objects.
            level.dispatchSelection();
        }
    }

    public JPanel getDetailedPanel() {
        return detailedPanel;
    }

    private void createLayout() {
        builder.setVisibleLevel(2);

        // One header per Level fixes the column count that every later addFieldValues call
        // matches, one cell per Level.
        for (Level level : levels) {
            builder.addHeader(level.getConfigMo());
        }

        builder.insertRightGlue();

        // The currency row opens the parent group, and the four return rows that follow are added
        // under it.
        builder.newParent(ATRResource.getString("Restitution.ConfigCurrency"), MAIN_COLOR);
        addFieldValues(TCurrencyType.CURRENCY_ISO_CODE, currencyStringifier);

        builder.newRow(ATRResource.getString("Restitution.PtfDecomposedReturn"));
        addFieldValues(AttrPerfEffectsType.PORTF_PERF);

        builder.newRow(ATRResource.getString("Restitution.BmkDecomposedReturn"));
        addFieldValues(AttrPerfEffectsType.BENCH_PERF);

        builder.newRow(ATRResource.getString("Restitution.ExcessReturn"));
        addFieldValues(AttrPerfEffectsType.EXCESS_RETURN_ABS);

        builder.newRow(ATRResource.getString("Restitution.BmkValoEffect"));
        addFieldValues(AttrPerfEffectsType.BENCH_VALO_EFFECT_ABS);

        detailedPanel = builder.getPanel(false);
    }

    /**
     * Adds one cell per Level for the field, each bound to that Level's selection handler so a
     * column shows only its own objects; this overload also passes a formatter.
     */
    private void addFieldValues(Field field, MoStringifier moStringifier) {
        for (Level level : levels) {
            builder.add(field, moStringifier, level.getSelectionHandler());
        }
    }

    /**
     * Same as the overload above but with the builder's default formatting, used for the return
     * fields.
     */
    private void addFieldValues(Field field) {
        for (Level level : levels) {
            builder.add(field, level.getSelectionHandler());
        }
    }

    /**
     * One column: a result with its configuration and currency, plus a private selection handler
     * so columns share no selection with each other or with the handler given to the constructor.
     */
    static class Level {

        private final MoSelectionHandler selectionHandler = new MoSelectionHandler();

        private final ManagedObject resultMo;

        private final ManagedObject configMo;

        private final ManagedObject currencyMo;

        /**
         * Constructeur.
         *
         * @param resultMo : ManagedObject attrPerfEffectsMo
         * @param configMo : ManagedObject tPortfConfigMo
         * @param currencyMo : ManagedObject tCurrencyMo
         */
        Level(ManagedObject resultMo, ManagedObject configMo, ManagedObject currencyMo) {
            this.resultMo = resultMo;
            this.configMo = configMo;
            this.currencyMo = currencyMo;
        }

        ManagedObject getConfigMo() {
            return configMo;
        }

        MoSelectionHandler getSelectionHandler() {
            return selectionHandler;
        }

        /**
         * Selects all three objects with forceSelect; called by the constructor only after the
         * layout exists.
         */
        void dispatchSelection() {
            selectionHandler.forceSelect(resultMo);
            selectionHandler.forceSelect(configMo);
            selectionHandler.forceSelect(currencyMo);
        }
    }
}
