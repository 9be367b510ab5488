/*
 * Adds default GIPS data for newly loaded portfolios: a default GIPS share class, a default
 * portfolio language, a composite-currency link and links to the default composite return
 * settings. Each run call checks the database for what the portfolio already has and stores a
 * builder holding only the parts it still lacks, keyed by portfolio id. The commit callback
 * creates one id provider per table, hands the same providers to every builder and inserts the
 * rows. It then clears the builders and the cached settings, so run must fill them again before
 * the next commit.
 */
package com.brabetor.di.rules.load.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.Parameters.IsoCodeFunctor;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A load functor which add for a new portfolio a default GIPS share.
 * <p>
 * Additionally it add a default portfolio language associated to the portfolio.
 */
public class GipsDefaultDataFunctor implements LoadFunctor.SimpleLoadFunctor {

    /**
     * One builder per portfolio id; a second run for the same portfolio replaces the earlier
     * builder.
     */
    private final Map<Integer, PortfolioDataBuilder> portfDataBuilderByPortfId = new HashMap<>();
    private Db db;
    private final Field lgField;
    /**
     * Default return setting ids, read from the database at most once between commits and shared
     * by every builder.
     */
    private List<Integer> defaultSettings;

    GipsDefaultDataFunctor(final Rule.RuleParameter[] parameters, final Dictionary.Stream stream) {
        // The parameter named lg gives the stream field whose formatted data field holds the
        // language ISO code on each input line.
        lgField = stream.getField(RulesRepository.getParamValue("lg", parameters)).getFormattedDataField();
    }

    @Override
    public void run(final ManagedObject newPortfMo, final RulesManager.RulesContext rulesContext) {
        this.db = rulesContext.getDb();
        final PortfolioDataBuilder builder = PortfolioDataBuilder.init();

        String lgIsoCode = (String) rulesContext.getCurrentDISLine().getValue(lgField);
        // An empty code on the line falls back to the value IsoCodeFunctor gives for a null
        // argument.
        if (StringUtils.isEmptyString(lgIsoCode)) {
            lgIsoCode = IsoCodeFunctor.INSTANCE.getValue(null, db);
        }

        final Integer portfId = newPortfMo.get(PortfolioType.ID);
        // Both init steps query through the db assigned above, so that assignment must come first.
        initBuilderForShare(builder, newPortfMo, portfId);
        initBuilderForLanguage(builder, lgIsoCode, portfId);

        portfDataBuilderByPortfId.put(portfId, builder);

    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return (final FollowupHandler followupHandler) -> {
            // The providers are created once per commit and shared across portfolios, so ids keep
            // increasing from one portfolio to the next within the same commit.
            final NextIdProvider shareIdProvider = NextIdUtils.getNextIdProvider(1, PortfolioShareClassType.INSTANCE, db);
            final NextIdProvider languageIdProvider = NextIdUtils.getNextIdProvider(1, PortfolioLanguageType.INSTANCE, db);
            final NextIdProvider compositeCurrencyAssocIdProvider = NextIdUtils.getNextIdProvider(1, GipsCompositeCurrencyAssocType.INSTANCE,
                    db);

            for (final Map.Entry<Integer, PortfolioDataBuilder> entry : portfDataBuilderByPortfId.entrySet()) {
                final Integer portfId = entry.getKey();
                final PortfolioDataBuilder builder = entry.getValue();
                builder.setShareIdProvider(shareIdProvider);
                builder.setLanguageIdProvider(languageIdProvider);
                builder.setCompositeCurrencyAssocIdProvider(compositeCurrencyAssocIdProvider);
                // Each get builds a new PortfolioData around the same shared providers, and each
                // create step draws from its own provider. A null result makes all three create
                // steps return at once.
                createGipsShare(portfId, builder.get());
                createCompositeCurrencyAssoc(portfId, builder.get());
                createCompositeReturnSettingAssoc(portfId, builder.get());
            }
            // Clearing here keeps a later commit from inserting rows for these portfolios again
            // and forces the settings to be read afresh.
            portfDataBuilderByPortfId.clear();
            defaultSettings = null;
        };
    }

    private void initBuilderForLanguage(final PortfolioDataBuilder builder, final String lgIsoCode, final Integer portfId) {
        final MoList portfLanguageMos = db.getQueryBuilder(PortfolioLanguageType.INSTANCE,
                Constraints.and(
                        Constraints.equal(PortfolioLanguageType.PORTF_ID, portfId),
                        Constraints.equal(PortfolioLanguageType.IS_DEFAULT, Boolean.TRUE)))
                .getQuery().executeAsMoList();
        // A language is looked up only when the portfolio has no default language yet; otherwise
        // languageMo stays null and no language row is created.
        if (portfLanguageMos.isEmpty()) {
            final ManagedObject languageMo = db.getQueryBuilder(TLanguageType.INSTANCE,
                    Constraints.equal(TLanguageType.ID_ISO_CODE, lgIsoCode))
                    .selectAll().getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            builder.setLanguage(languageMo);
        }
    }

    private void initBuilderForShare(final PortfolioDataBuilder builder, final ManagedObject newPortfMo, final Integer portfId) {
        final MoList gipsShareMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
                Constraints.and(
                        Constraints.equal(PortfolioShareClassType.PORTF_ID, portfId),
                        Constraints.equal(PortfolioShareClassType.IS_GIPS, Boolean.TRUE)))
                .getQuery().executeAsMoList();
        // Without an existing GIPS share the portfolio MO and default settings are stored; with
        // one, both stay null, so neither the share, the composite-currency link nor the setting
        // links are created.
        if (gipsShareMos.isEmpty()) {
            builder.setPortfolio(newPortfMo);
            builder.setDefaultSettings(retrieveDefaultSettings());
        }
    }

    private List<Integer> retrieveDefaultSettings() {
        // Null means not loaded since the last commit; the settings table is read in full and
        // reduced by CompositeReturnSettingUtils to the unique ids of the default settings.
        if (defaultSettings == null) {
            final MoList compositeReturnSettingMos = db.getQueryBuilder(CompositeReturnSettingType.INSTANCE)
                    .selectAll().getQuery().executeAsMoList();
            defaultSettings = new ArrayList<>(CompositeReturnSettingUtils.defaultSettings(compositeReturnSettingMos)
                    .getUniqueValues(CompositeReturnSettingType.ID));
        }
        return defaultSettings;
    }

    private void createGipsShare(final Integer portfId, final PortfolioData portfolioData) {
        // nothing new to create for this portfolio
        if (portfolioData == null) {
            return;
        }

        // The share id is also used as the share code, so id 57 yields code "57".
        final Integer shareId = portfolioData.getNextShareId();
        if (shareId != null) {
            db.getCreateBuilder(PortfolioShareClassType.INSTANCE)
                    .insert(PortfolioShareClassType.PORTF_SHARE_ID, shareId)
                    .insert(PortfolioShareClassType.PORTF_ID, portfId)
                    .insert(PortfolioShareClassType.PSH_CODE, shareId + "")
                    .insert(PortfolioShareClassType.NAME, getDefaultShareName(portfolioData.getName()))
                    .insert(PortfolioShareClassType.CURRENCY_ID, portfolioData.getCurrencyId())
                    .insert(PortfolioShareClassType.SHARE_CLASS_ID, TShareClassType.UNDEFINED)
                    .insert(PortfolioShareClassType.SHARE_TYPE_ID, 1)
                    .insert(PortfolioShareClassType.IS_DEFAULT, true)
                    .insert(PortfolioShareClassType.IS_GIPS, true)
                    .getCreator().create();
        }
        // Example: a portfolio that already has a GIPS share but no default language carries only
        // a language provider, so the share is skipped and just the language row is inserted.
        final Integer languageId = portfolioData.getNextLanguageId();
        if (languageId != null) {

            db.getCreateBuilder(PortfolioLanguageType.INSTANCE)
                    .insert(PortfolioLanguageType.ID, languageId)
                    .insert(PortfolioLanguageType.PORTF_ID, portfId)
                    .insert(PortfolioLanguageType.LANGUAGE_ISO_CODE, portfolioData.getLgIsoCode())
                    .insert(PortfolioLanguageType.IS_DEFAULT, true)
                    .getCreator().create();
        }
    }

    private void createCompositeCurrencyAssoc(final Integer compositeId, final PortfolioData portfolioData) {
        if (portfolioData == null) {
            return;
        }
        // The provider is non-null only when the portfolio MO was set, so this link comes together
        // with a new GIPS share and uses the portfolio's currency.
        final Integer nextCompositeCurrencyAssocId = portfolioData.getNextCompositeCurrencyAssocId();
        if (nextCompositeCurrencyAssocId != null) {
            db.getCreateBuilder(GipsCompositeCurrencyAssocType.INSTANCE)

                    .insert(GipsCompositeCurrencyAssocType.ID, nextCompositeCurrencyAssocId)
                    .insert(GipsCompositeCurrencyAssocType.COMPOSITE_ID, compositeId)
                    .insert(GipsCompositeCurrencyAssocType.CURRENCY_ID, portfolioData.getCurrencyId())
                    .getCreator().create();
        }
    }

    private void createCompositeReturnSettingAssoc(final Integer compositeId,
            final PortfolioData portfolioData) {
        // settings are only set when a GIPS share is to be created
        if (portfolioData == null || portfolioData.getDefaultSettings() == null) {
            return;
        }
        // One association row per default setting id, all tied to the portfolio id passed as
        // composite id; an empty list inserts nothing.
        for (Integer settingId : portfolioData.getDefaultSettings()) {
            db.getCreateBuilder(CompositeReturnSettingAssocType.INSTANCE)
                    .insert(CompositeReturnSettingAssocType.COMPOSITE_ID, compositeId)
                    .insert(CompositeReturnSettingAssocType.SETTING_ID, settingId)
                    .getCreator().create();
        }
    }

    private String getDefaultShareName(final String portfolioName) {
        // An empty portfolio name gives an empty share name.
        if (StringUtils.isEmptyString(portfolioName)) {
            return "";
        }
        // For a portfolio named Alpha the result is "Alpha [A,B]", where A is the external code of
        // the undefined share class and B that of share type 1, the same class and type the share
        // is inserted with.
        String shareName = portfolioName;
        shareName += " [";
        shareName += TShareClassType.INSTANCE
                .getInitialMos()
                .findMo(TShareClassType.ID, TShareClassType.UNDEFINED)
                .get(TShareClassType.EXT_CODE);
        shareName += ",";
        shareName += TSharesTypeType.INSTANCE
                .getInitialMos()
                .findMo(TSharesTypeType.ID, 1)
                .get(TSharesTypeType.EXT_CODE);
        shareName += "]";
        return shareName;

    }

    /**
     * Read-only view of what one portfolio still lacks: the portfolio-related fields stay null
     * when no portfolio MO was given, and the language fields stay null when no language MO was
     * given.
     */
    private static class PortfolioData {

        private String name;

        private Integer currencyId;

        private String lgIsoCode;

        private NextIdProvider shareIdProvider;

        private NextIdProvider languageIdProvider;

        private NextIdProvider compositeCurrencyAssocIdProvider;
        private List<Integer> defaultSettings;

        private PortfolioData(final ManagedObject newPortfMo, final NextIdProvider shareIdProvider, final ManagedObject languageMo,
                final NextIdProvider languageIdProvider, final NextIdProvider compositeCurrencyAssocIdProvider,
                final List<Integer> defaultSettings) {
            if (newPortfMo != null) {
                name = newPortfMo.get(PortfolioType.NAME);
                currencyId = newPortfMo.get(PortfolioType.CURRENCY_ID);
                this.shareIdProvider = shareIdProvider;
                this.compositeCurrencyAssocIdProvider = compositeCurrencyAssocIdProvider;
                this.defaultSettings = defaultSettings;
            }
            if (languageMo != null) {
                lgIsoCode = languageMo.get(TLanguageType.ID_ISO_CODE);
                this.languageIdProvider = languageIdProvider;
            }

        }

        private String getName() {
            return name;
        }

        private Integer getCurrencyId() {
            return currencyId;
        }

        private String getLgIsoCode() {
            return lgIsoCode;
        }

        /**
         * This and the two id getters below consume a new id on each call, so each is called once
         * per create; null means that row is not to be created.
         */
        private Integer getNextShareId() {
            if (shareIdProvider != null) {
                return shareIdProvider.nextId();
            }
            return null;
        }

        private Integer getNextLanguageId() {
            if (languageIdProvider != null) {
                return languageIdProvider.nextId();
            }
            return null;
        }

        private Integer getNextCompositeCurrencyAssocId() {
            if (compositeCurrencyAssocIdProvider != null) {
                return compositeCurrencyAssocIdProvider.nextId();
            }
            return null;
        }

        private List<Integer> getDefaultSettings() {
            return defaultSettings;
        }
    }

    /**
     * Collects what run found lacking and, at commit, the shared id providers; get turns it into a
     * PortfolioData.
     */
    private static class PortfolioDataBuilder {
        private ManagedObject newPortfMo;
        private ManagedObject languageMo;
        private NextIdProvider languageIdProvider;
        private NextIdProvider shareIdProvider;
        private NextIdProvider compositeCurrencyAssocIdProvider;
        private List<Integer> defaultSettings;

        private static PortfolioDataBuilder init() {
            return new PortfolioDataBuilder();
        }

        private PortfolioData get() {
            if (newPortfMo == null && languageMo == null) {
                // Case where nothing new
                return null;
            }
            // Providers are passed regardless, but PortfolioData keeps each one only when its
            // matching MO is set.
            return new PortfolioData(newPortfMo, shareIdProvider, languageMo, languageIdProvider, compositeCurrencyAssocIdProvider,
                    defaultSettings);
        }

        private void setPortfolio(final ManagedObject newPortfMo) {
            this.newPortfMo = newPortfMo;
        }

        private void setLanguage(final ManagedObject languageMo) {
            this.languageMo = languageMo;
        }

        private void setShareIdProvider(final NextIdProvider shareIdProvider) {
            this.shareIdProvider = shareIdProvider;
        }

        private void setLanguageIdProvider(final NextIdProvider languageIdProvider) {
            this.languageIdProvider = languageIdProvider;
        }

        private void setCompositeCurrencyAssocIdProvider(
                final NextIdProvider compositeCurrencyAssocIdProvider) {
            this.compositeCurrencyAssocIdProvider = compositeCurrencyAssocIdProvider;
        }

        private void setDefaultSettings(final List<Integer> defaultSettings) {
            this.defaultSettings = defaultSettings;
        }
    }

}
