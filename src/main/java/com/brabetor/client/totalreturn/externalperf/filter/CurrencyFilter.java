/*
 * Filters total return setting MOs by the currency of the object each setting points to, with one
 * subclass each for share classes, portfolios, benchmarks and indexes. Each filter owns a currency
 * combo driven by its own local selection handler. The combo lists only main currencies that also
 * appear in the cached set of currency IDs used by settings of that object type. That cache is
 * rebuilt whenever a setting's entity or entity type changes. When the chosen currency changes,
 * the refresh functor is called so that the caller can reapply acceptSettingMo to its settings.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.util.Objects;
import java.util.Set;

/*
 * Abstract base filter for filters which filter a setting mo rather upon a linked mo (alternate link)
 * than on the link itself.
 */
abstract class CurrencyFilter implements ComponentFilter<JMoComboBox> {

    /** The currency combo. */
    private final JMoComboBox currencyCombo;

    /** The local selection handler. */
    final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

    /** The set. */
    final MoSet moSet;

    /** The currency ids. */
    private Set<Integer> currencyIds;

    /**
     * Instantiates a new currency filter.
     *
     * @param name the name
     * @param moSet the set
     * @param descriptionHandler the description handler
     * @param refreshFunctor the refresh functor
     */
    CurrencyFilter(final String name, final MoSet moSet,
            final MoDescriptionHandler descriptionHandler,
            final RefreshFunctor refreshFunctor) {

        // The set must be assigned before computeCurrencyIds runs, because subclasses read
        // this.moSet from inside that call while the superclass constructor is still executing.
        this.moSet = moSet;
        this.currencyIds = computeCurrencyIds();
        // A setting that points to another entity or entity type can change which currencies are
        // in use, so the cached IDs are recomputed on either field; updates to other fields keep
        // the cache.
        this.moSet.addUpdateChangeListener(TotalReturnSettingType.INSTANCE, (mo, field, value) -> {
            if (field.equals(TotalReturnSettingType.ENTITY_ID)
                    || field.equals(TotalReturnSettingType.ENTITY_TYPE_ID)) {
                currencyIds = computeCurrencyIds();
            }
        });

        // A private selection handler keeps the currency chosen here from affecting other views
        // that share the frame's selection.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
        // Both filters must accept a currency: it has to be a main currency and one of the cached
        // currency IDs for this object type.
        this.currencyCombo = editorFactory.getSelectionComboBox(TCurrencyType.ID,
                new AndFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet), new CurrencyMoFilter()),
                true,
                new SelectionChange.Default(TCurrencyType.INSTANCE, localSelectionHandler) {

                    @Override
                    public void selected(final ManagedObject currencyMo) {
                        // The previous currency is read before super.selected runs, so that the
                        // two values can be compared before the handler takes the new selection.
                        final boolean sameSelection = Objects.equals(CurrencyFilter.this.localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE), currencyMo);
                        super.selected(currencyMo);
                        // Choosing the currency that is already selected does not trigger a
                        // refresh.
                        if (!sameSelection) {
                            refreshFunctor.refresh();
                        }
                    }
                }, new CurrencyIsoCodeStringifier());

        // The field's full name becomes the combo's component name, which tells the four filters
        // apart.
        this.currencyCombo.setName(name);
    }

    @Override
    public boolean acceptSettingMo(final ManagedObject settingMo) {

        // With no currency chosen the filter is inactive and every setting passes.
        final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);

        return currencyMo == null
                || accept(settingMo);

    }

    /**
     * Reads the combo's selected item, not the local handler, to tell whether the filter currently
     * narrows the settings.
     */
    @Override
    public boolean isFilterEnabled() {
        return currencyCombo.getSelectedItem() != null;
    }

    @Override
    public void setEnabledForShareFilter(final boolean isEnabled) {
    }

    /**
     * Applies the filter to the specified setting mo.
     *
     * @param settingMo setting mo
     * @return true, if filter is fulfilled.
     */
    protected abstract boolean accept(ManagedObject settingMo);

    /**
     * Computes all currencies used by all setting mos of the current and corresponding object type.
     *
     * @return the collection
     */
    protected abstract Set<Integer> computeCurrencyIds();

    @Override
    public void clear() {
        // Setting the item to null removes the currency choice, so acceptSettingMo then passes
        // every setting.
        currencyCombo.setSelectedItem(null);
        currencyCombo.repaint();
    }

    @Override
    public JMoComboBox getComponent() {
        return currencyCombo;
    }

    /**
     * Refreshing the combo reapplies its currency filter, which reads the cache most recently
     * rebuilt by the update listener.
     */
    @Override
    public void refresh() {
        currencyCombo.refresh();
    }

    /**
     * Currency filter for settings of the object type 'share class'.
     */
    static class Share extends CurrencyFilter {

        /**
         * Instantiates a new currency filter of share class type.
         *
         * @param moSet the set
         * @param descriptionHandler the description handler
         * @param refreshFunctor the refresh functor
         */
        Share(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                final RefreshFunctor refreshFunctor) {
            super(MoGuiUtils.getFieldFullName(PortfolioShareClassType.CURRENCY_ID), moSet, descriptionHandler, refreshFunctor);
        }

        /**
         * Only share settings are tested; settings for any other entity type always pass this
         * filter.
         */
        @Override
        public boolean accept(final ManagedObject settingMo) {
            if (!IntegerUtils.equals(settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID), TEntityTypeType.PORTF_SHARE)) {
                return true;
            }

            final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
            if (currencyMo == null) {
                return true;
            }

            // Resolves the share class from the setting and then its currency; the setting passes
            // only when that currency's ID equals the ID of the chosen currency.
            final ManagedObject shareMo = TotalReturnSettingsUtils.getShareFromSetting(settingMo, moSet);
            final ManagedObject shareCurrencyMo = TotalReturnSettingsUtils.getCurrencyMo(shareMo.get(PortfolioShareClassType.CURRENCY_ID), moSet);
            return MoUtils.fieldIsEquals(TCurrencyType.ID, currencyMo, shareCurrencyMo);
        }

        /**
         * For example, if share settings point to entities 7 and 9, and share classes 7 and 9 both
         * have currency ID 3, the result is {3}; duplicates collapse because unique values are
         * collected.
         */
        @Override
        protected Set<Integer> computeCurrencyIds() {

            // collect shares
            final Set<Integer> shareIds = this.moSet.getAll(TotalReturnSettingType.INSTANCE,
                    new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE))
                    .getUniqueValues(TotalReturnSettingType.ENTITY_ID);
            final MoList shareMos = this.moSet.getAll(PortfolioShareClassType.INSTANCE,
                    new InMoFilter(PortfolioShareClassType.PORTF_SHARE_ID, shareIds));

            return shareMos.getUniqueValues(PortfolioShareClassType.CURRENCY_ID);
        }
    }

    /**
     * Currency filter for settings of the object type 'portfolio'.
     */
    static class Portfolio extends CurrencyFilter {

        /**
         * Instantiates a new currency filter of portfolio type.
         *
         * @param moSet the set
         * @param descriptionHandler the description handler
         * @param refreshFunctor the refresh functor
         */
        Portfolio(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                final RefreshFunctor refreshFunctor) {
            super(MoGuiUtils.getFieldFullName(PortfolioType.CURRENCY_ID), moSet, descriptionHandler, refreshFunctor);
        }

        @Override
        public boolean accept(final ManagedObject settingMo) {
            // Only share settings are tested here, and settings for other entity types pass.
            if (!IntegerUtils.equals(settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID), TEntityTypeType.PORTF_SHARE)) {
                return true;
            }

            final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
            if (currencyMo == null) {
                return true;
            }

            // The setting is resolved to its portfolio, and the portfolio's currency is compared
            // with the chosen one by ID.
            final ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(settingMo, moSet);
            final ManagedObject portfCurrencyMo = TotalReturnSettingsUtils.getCurrencyMo(portfMo.get(PortfolioType.CURRENCY_ID), moSet);
            return MoUtils.fieldIsEquals(TCurrencyType.ID, currencyMo, portfCurrencyMo);
        }

        /**
         * Reaches currencies in three steps: share settings give share IDs, those give share
         * classes and their portfolio IDs, and those portfolios give the currency IDs.
         */
        @Override
        protected Set<Integer> computeCurrencyIds() {

            // collect shares
            final Set<Integer> shareIds = this.moSet.getAll(TotalReturnSettingType.INSTANCE,
                    new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE))
                    .getUniqueValues(TotalReturnSettingType.ENTITY_ID);
            final MoList shareMos = this.moSet.getAll(PortfolioShareClassType.INSTANCE,
                    new InMoFilter(PortfolioShareClassType.PORTF_SHARE_ID, shareIds));

            // collect portfolios
            final Set<Integer> sharePortfIds = shareMos.getUniqueValues(PortfolioShareClassType.PORTF_ID);
            final MoList sharePortfMos = this.moSet.getAll(PortfolioType.INSTANCE,
                    new InMoFilter(PortfolioType.ID, sharePortfIds));

            return sharePortfMos.getUniqueValues(PortfolioType.CURRENCY_ID);
        }
    }

    /**
     * Currency filter for settings of the object type 'benchmark'.
     */
    static class Benchmark extends CurrencyFilter {

        /**
         * Instantiates a new currency filter.
         *
         * @param moSet the set
         * @param descriptionHandler the description handler
         * @param refreshFunctor the refresh functor
         */
        Benchmark(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                final RefreshFunctor refreshFunctor) {
            super(MoGuiUtils.getFieldFullName(BenchmarkType.CURRENCY_ID), moSet, descriptionHandler, refreshFunctor);
        }

        @Override
        public boolean accept(final ManagedObject settingMo) {
            // The currency check comes first, so an empty choice passes every setting before the
            // entity type is looked at.
            final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
            if (currencyMo == null) {
                return true;
            }
            // Once a currency is chosen, any setting that is not a benchmark setting is rejected,
            // unlike the share and portfolio filters, which let other types pass.
            if (!IntegerUtils.equals(settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID), TEntityTypeType.BENCHMARK)) {
                return false;
            }

            // Follows the setting's ENTITY_ID link to the benchmark and compares the benchmark's
            // currency with the chosen one by ID.
            final ManagedObject benchmarkMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, BenchmarkType.INSTANCE, moSet);
            final ManagedObject benchmarkCurrencyMo = TotalReturnSettingsUtils.getCurrencyMo(benchmarkMo.get(BenchmarkType.CURRENCY_ID), moSet);
            return MoUtils.fieldIsEquals(TCurrencyType.ID, currencyMo, benchmarkCurrencyMo);
        }

        @Override
        protected Set<Integer> computeCurrencyIds() {

            // collect benchmarks
            final Set<Integer> benchmarkIds = this.moSet.getAll(TotalReturnSettingType.INSTANCE,
                    new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK))
                    .getUniqueValues(TotalReturnSettingType.ENTITY_ID);
            // Benchmarks are matched on BENCH_ID against the entity IDs of benchmark settings, and
            // their distinct currency IDs become the combo's allowed set.
            final MoList benchmarkMos = this.moSet.getAll(BenchmarkType.INSTANCE,
                    new InMoFilter(BenchmarkType.BENCH_ID, benchmarkIds));

            return benchmarkMos.getUniqueValues(BenchmarkType.CURRENCY_ID);
        }
    }

    /**
     * Currency filter for settings of the object type 'index'.
     */
    static class Index extends CurrencyFilter {

        /**
         * Instantiates a new currency filter.
         *
         * @param moSet the set
         * @param descriptionHandler the description handler
         * @param refreshFunctor the refresh functor
         */
        Index(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                final RefreshFunctor refreshFunctor) {
            super(MoGuiUtils.getFieldFullName(CompositeIndexType.CURRENCY_ID), moSet, descriptionHandler, refreshFunctor);
        }

        @Override
        public boolean accept(final ManagedObject settingMo) {
            // An empty currency choice passes every setting, whatever its entity type.
            final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
            if (currencyMo == null) {
                return true;
            }
            // With a currency chosen, only index settings can pass.
            if (!IntegerUtils.equals(settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID), TEntityTypeType.INDEX)) {
                return false;
            }

            // Follows the setting's ENTITY_ID link to the composite index and compares the index
            // currency with the chosen one by ID.
            final ManagedObject indexMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, CompositeIndexType.INSTANCE, moSet);
            final ManagedObject indexCurrencyMo = TotalReturnSettingsUtils.getCurrencyMo(indexMo.get(CompositeIndexType.CURRENCY_ID), moSet);
            return MoUtils.fieldIsEquals(TCurrencyType.ID, currencyMo, indexCurrencyMo);
        }

        @Override
        protected Set<Integer> computeCurrencyIds() {

            // collect indexes
            final Set<Integer> indexIds = this.moSet.getAll(TotalReturnSettingType.INSTANCE,
                    new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))
                    .getUniqueValues(TotalReturnSettingType.ENTITY_ID);
            // Composite indexes are matched on ID against the entity IDs of index settings, and
            // their distinct currency IDs become the allowed set.
            final MoList indexMos = this.moSet.getAll(CompositeIndexType.INSTANCE,
                    new InMoFilter(CompositeIndexType.ID, indexIds));

            return indexMos.getUniqueValues(CompositeIndexType.CURRENCY_ID);
        }
    }

    /*
     * Accepts only currencies used by the settings of the corresponding object type.
     */
    private class CurrencyMoFilter implements MoFilter {

        /**
         * Inner class so that it always reads the enclosing filter's current cache, which the
         * update listener replaces.
         */
        @Override
        public boolean accept(final ManagedObject currencyMo) {

            // A null entry is let through.
            if (currencyMo == null) {
                return true;
            }

            // For example, with a cache of {3, 8}, a currency with ID 8 is offered and one with ID
            // 5 is hidden.
            return currencyIds.contains(currencyMo.get(TCurrencyType.ID));
        }
    }
}
