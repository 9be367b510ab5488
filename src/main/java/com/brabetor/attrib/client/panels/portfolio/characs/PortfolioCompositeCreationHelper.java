/*
 * Fills in the default objects that go with a newly created portfolio in the shared MoSet.
 * updateDefaultShare copies currency, creation date and name from the portfolio onto its default
 * share class. createDefaultAssociations stamps the portfolio creation date. It then builds a
 * reporting currency and return setting associations for a GIPS composite, or a default benchmark
 * link for any other portfolio, and optionally a default language row. New ids come from moAccess,
 * and every change is written through moSet on keys.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;

/**
 * creation of default mo associated to composite
 */
public class PortfolioCompositeCreationHelper {

    private final ManagedObject portfolioMo;
    private final boolean createDefaultLanguage;
    private final ManagedObject defaultShareMo;
    private final MoSet moSet;
    private final MoAccess moAccess;

    public PortfolioCompositeCreationHelper(ManagedObject portfolioMo, ManagedObject defaultShareMo, boolean createDefaultLanguage, MoSet moSet, MoAccess moAccess) {
        super();
        this.portfolioMo = portfolioMo;
        this.defaultShareMo = defaultShareMo;
        this.createDefaultLanguage = createDefaultLanguage;
        this.moSet = moSet;
        this.moAccess = moAccess;
    }

    /**
     * default name, currency set
     */
    public void updateDefaultShare() {
        // Currency is always overwritten with the portfolio's, while the creation date and name
        // below are only filled when still blank, so values already set survive repeated calls.
        moSet.update(defaultShareMo.getKey(), PortfolioShareClassType.CURRENCY_ID, portfolioMo.get(PortfolioType.CURRENCY_ID));
        // creation date
        if (defaultShareMo.get(PortfolioShareClassType.PSH_CREATION_DATE) == null) {
            moSet.update(defaultShareMo.getKey(), PortfolioShareClassType.PSH_CREATION_DATE, portfolioMo.get(PortfolioType.AGREEMENT_DATE));
        }
        // name
        if (StringUtils.isEmptyString(defaultShareMo.get(PortfolioShareClassType.NAME))) {
            // The generated name looks like Name [classCode,typeCode], or an empty string while
            // the portfolio has no name.
            moSet.update(defaultShareMo.getKey(), PortfolioShareClassType.NAME, PortfolioCreationUtils.getDefaultShareName(portfolioMo, defaultShareMo, moSet));
        }
    }

    /**
     * The GIPS check and the benchmark link key use the portfolioId argument, while the created
     * associations take portfolioMo's ID attribute.
     */
    public void createDefaultAssociations(Integer portfolioId) {
        // portfolio creation date
        Date creationDate = portfolioMo.get(PortfolioType.PORTF_CREATION_DATE);
        if (creationDate == null) {
            // Filled before the branch below because createDefaultConfig reads PORTF_CREATION_DATE
            // from portfolioMo as the benchmark link's begin date.
            moSet.update(portfolioMo.getKey(), PortfolioType.PORTF_CREATION_DATE, new Date());
        }
        // create default association for ggip and associations portfolio / portfolio_benchmark
        if (isGipsComposite(portfolioId)) {
            createDefaultCompositeReportingCurrencies(portfolioMo);
            createDefaultCompositeReturnSettingAssociations(portfolioMo);
        } else {
            createDefaultConfig(portfolioMo, portfolioId);
        }
        // default portfolio language creation
        if (createDefaultLanguage) {
            createDefaultLanguage(portfolioMo);
        }
    }

    /**
     * Creates one language row with a fresh id, linked to the portfolio, using the language of
     * moAccess's locale and marked as default; each call takes a new id and so adds another row.
     */
    public void createDefaultLanguage(ManagedObject portfolioMo) {
        Integer portfolioLanguageId = moAccess.getNextId(PortfolioLanguageType.INSTANCE, 1);

        Key portfolioLanguageKey = KeyBuilder.init(PortfolioLanguageType.INSTANCE).set(PortfolioLanguageType.ID, portfolioLanguageId).getKey();
        moSet.create(portfolioLanguageKey);
        moSet.update(portfolioLanguageKey, PortfolioLanguageType.PORTF_ID, portfolioMo.get(PortfolioType.ID));
        moSet.update(portfolioLanguageKey, PortfolioLanguageType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage());
        moSet.update(portfolioLanguageKey, PortfolioLanguageType.IS_DEFAULT, true);
    }

    private boolean isGipsComposite(Integer portfolioId) {
        // Reads the portfolio from moSet by id rather than using portfolioMo, so the type comes
        // from whatever object the set holds for that id.
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
        return TPortfolioTypeType.isGipsComposite(portfMo);
    }

    private void createDefaultConfig(ManagedObject portfolioMo, Integer portfolioId) {
        // The link key combines the portfolio id, a begin date equal to the creation date and
        // configuration id 1; the link is created only when no object with this key exists, so
        // repeated calls add nothing.
        Key linkPtfBenchKey = KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE).set(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId)
                .set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, portfolioMo.get(PortfolioType.PORTF_CREATION_DATE))
                .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, 1).getKey();
        if (moSet.findMo(linkPtfBenchKey) == null) {
            moSet.create(linkPtfBenchKey);
            // calcul id
            moSet.update(linkPtfBenchKey, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID, -1);
            moSet.update(linkPtfBenchKey, ATTRLinkAttrPtfBenchType.CURRENCY_ID, portfolioMo.get(PortfolioType.CURRENCY_ID));
            moSet.update(linkPtfBenchKey, ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE);
        }
    }

    /**
     * Creates a single reporting currency association with a fresh id, pairing the composite id
     * with the portfolio's currency.
     */
    private void createDefaultCompositeReportingCurrencies(ManagedObject portfolioMo) {
        Key compositeReportingCurrency = KeyBuilder.init(GipsCompositeCurrencyAssocType.INSTANCE)
                .set(GipsCompositeCurrencyAssocType.ID, moAccess.getNextId(GipsCompositeCurrencyAssocType.INSTANCE, 1)).getKey();
        moSet.create(compositeReportingCurrency);

        moSet.update(compositeReportingCurrency, GipsCompositeCurrencyAssocType.COMPOSITE_ID, portfolioMo.get(PortfolioType.ID));
        moSet.update(compositeReportingCurrency, GipsCompositeCurrencyAssocType.CURRENCY_ID, portfolioMo.get(PortfolioType.CURRENCY_ID));
    }

    private void createDefaultCompositeReturnSettingAssociations(ManagedObject portfolioMo) {
        // One association is created per return setting in the set, keyed by composite id and
        // setting id with no other attributes; three settings give three rows, and none give
        // nothing.
        MoList allSettings = moSet.getAll(CompositeReturnSettingType.INSTANCE);
        for (ManagedObject allSetting : allSettings) {
            Key compositeReportingCurrency = KeyBuilder.init(CompositeReturnSettingAssocType.INSTANCE)
                    .set(CompositeReturnSettingAssocType.COMPOSITE_ID, portfolioMo.get(PortfolioType.ID))
                    .set(CompositeReturnSettingAssocType.SETTING_ID, allSetting.get(CompositeReturnSettingType.ID)).getKey();
            moSet.create(compositeReportingCurrency);
        }

    }
}
