/*
 * Represents a benchmark constituent backed by a portfolio share class, whose values are net asset
 * values read through a shared value-serie cache. The constructor resolves one share source
 * holding. That holding then supplies the currency, frequency, calendar, date window and
 * gross-up/net-down mode that the other methods use. preloadConstituentValo fills the cache under
 * the source key, and loadOrGetConstituentValo later reads the filtered serie back under the same
 * key and memoises the resulting ConstituentSerie. computeGrossUpNetDownReturn adjusts returns
 * with the fees ratio stored on that date's NAV row.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.benchmark.OpenDaysCache;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.functionaltools.util.OffsetManager;
import com.brabetor.maths.MathUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.Date;
import java.util.TreeMap;

public final class ShareConstituent extends AbstractConstituent {

    private final ShareConstituentValueSerieCacheImpl shareConstituentValueSerieCache;
    private final ManagedObject portfolioMo;

    private final ShareSourceHoldingResolver.ShareSourceHolding shareSourceHolding;
    private ConstituentSerieImpl constituentSerie;

    public ShareConstituent(ManagedObject entityMo, ManagedObject benchmarkMo, ManagedObject benchmarkDefinitionMo, Date calculEndDate,
                            int composition, ManagedObject portfolioMo, BenchmarkStructure.FailurePolicy failurePolicy,
                            ShareConstituentValueSerieCacheImpl shareConstituentValueSerieCache, OpenDaysCache openDaysCache,
                            TechnicalContext technicalContext, OffsetManager offsetManager) {
        super(entityMo, benchmarkMo, benchmarkDefinitionMo, composition, failurePolicy, openDaysCache, offsetManager,
                technicalContext);

        this.portfolioMo = portfolioMo;
        this.shareConstituentValueSerieCache = shareConstituentValueSerieCache;

        // The resolver is used only here, and the resulting holding is final, so every later
        // lookup works from the source and currency chosen at construction; isLocalCurrency() is
        // passed in to steer that choice.
        ShareSourceHoldingResolver shareSourceHoldingResolver = new ShareSourceHoldingResolver(benchmarkDefinitionMo, calculEndDate,
                benchmarkMo, portfolioMo, getEntityMo(), technicalContext.getMessageHandler());
        shareSourceHolding = shareSourceHoldingResolver.
                getShareSourceHoldingUsedMo(isLocalCurrency(), technicalContext.getDb(), failurePolicy);
    }

    @Override
    public Key getSourceKey() {
        // Share id, source id and currency id match the three key fields of SourceType; preload,
        // the filtered serie and the fees-ratio lookup all build this same key, so they reach the
        // same cache entry.
        return KeyBuilder.init(ShareConstituentValueSerieCacheImpl.SourceType.INSTANCE)
                .set(ShareConstituentValueSerieCacheImpl.SourceType.SHARE_ID, getEntityId())
                .set(ShareConstituentValueSerieCacheImpl.SourceType.SOURCE_ID, shareSourceHolding.getSourceId())
                .set(ShareConstituentValueSerieCacheImpl.SourceType.CCY_ID, getCurrency().getCurrencyId()).getKey();
    }

    @Override
    public Integer getEntityId() {
        return entityMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
    }

    @Override
    public Integer getEntityTypeId() {
        return 11;
    }

    @Override
    public Currency getCurrency() {
        return shareSourceHolding.getCurrency();
    }

    public ManagedObject getPortfolioMo() {
        return portfolioMo;
    }

    public ShareSourceHoldingResolver.ShareSourceHolding getShareSourceHolding() {
        return shareSourceHolding;
    }

    @Override
    public void preloadConstituentValo(Key sourceKey, Date benchBeginDate, Date benchEndDate) {
        // Each candidate row is tested by navIsInSource on its DATE, so NAVs outside the holding's
        // validity window are not loaded for this key.
        boolean loaded = shareConstituentValueSerieCache.preLoad(sourceKey, portfolioMo, benchBeginDate, benchEndDate,
                mo -> navIsInSource(mo.get(ShareNetValueType.DATE)));

        // The info message is written only when preLoad returns true; constituentBeginDate and
        // constituentEndDate are inherited fields.
        if (loaded) {
            messageHandler.log(Message.info("msg.benchmarkValuation.share.source")
                    .set("SHARE_NAME", entityMo.get(PortfolioShareClassType.NAME))
                    .setLgEntity("SOURCE", KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, shareSourceHolding.getSourceId()))
                    .setLgEntity("CURRENCY", KeyBuilder.createSingle(TCurrencyType.INSTANCE, getCurrency().getCurrencyId()))
                    .set("BEGIN_DATE", constituentBeginDate), constituentBeginDate, constituentEndDate);
        }
    }

    @Override
    public int getFrequencyId() {
        return shareSourceHolding.getFrequencyId();
    }

    @Override
    public Integer getCalendarId() {
        return shareSourceHolding.getCalendarId();
    }

    @Override
    public String getConstituentName() {
        return getEntityMo().get(PortfolioShareClassType.NAME);
    }

    @Override
    public Double computeGrossUpNetDownReturn(Double returnValue, Date previousDate, Date currentDate) {
        // A null return passes through unchanged, as does any return when the mode is NOTHING, so
        // no fees lookup happens in either case.
        if (returnValue == null) {
            return null;
        }
        if (shareSourceHolding.getGrossUpNetDownType() == ShareSourceHoldingResolver.GrossUpNetDownType.NOTHING) {
            return returnValue;
        }

        // The ratio comes only from the NAV row dated currentDate; previousDate plays no part.
        double feesRatio = getFeesRatio(currentDate);

        // Portfolios that portfolioManager flags for fees ratio use the geometric formulas, all
        // others the arithmetic ones; in each branch GROSS_UP picks the gross formula and any
        // other non-NOTHING mode picks the net one.
        if (portfolioManager.isFeesRatio(entityMo.get(PortfolioShareClassType.PORTF_ID))) {
            if (shareSourceHolding.getGrossUpNetDownType() == ShareSourceHoldingResolver.GrossUpNetDownType.GROSS_UP) {
                return MathUtils.computeGeometricGrossPerfWithFeesRatio(returnValue, feesRatio);
            }
            return MathUtils.computeGeometricNetPerfWithFeesRatio(returnValue, feesRatio);
        }

        if (shareSourceHolding.getGrossUpNetDownType() == ShareSourceHoldingResolver.GrossUpNetDownType.GROSS_UP) {
            return MathUtils.computeArithmeticGrossPerfWithFeesRatio(returnValue, feesRatio);
        }
        return MathUtils.computeArithmeticNetPerfWithFeesRatio(returnValue, feesRatio);
    }

    @Override
    public void visit(ConstituentVisitor visitor) {
        visitor.accept(this);
    }

    @Override
    public ConstituentSerie loadOrGetConstituentValo(Date beginDate, Date endDate, int maxOffset, BenchmarkStructureManager benchmarkStructureManager, int maxMissingValues) {
        // Once built on the valid-holding path, the serie is returned on every later call,
        // whatever dates or offsets are passed; the invalid-holding path stores nothing and builds
        // a new empty serie each time.
        if (constituentSerie != null) {
            return constituentSerie;
        }
        if (shareSourceHolding.isValid()) {
            // Here maxMissingValues is the parameter, not the field; with maxOffset 5 and
            // maxMissingValues 3, reading starts 8 days before beginDate, so a beginDate of 10 Jan
            // reads from 2 Jan.
            int offset = maxOffset + maxMissingValues;
            ValueSerie filteredValueSerie =
                    shareConstituentValueSerieCache.getFilteredValueSerie(getSourceKey(), DateUtils.addDays(beginDate, -offset));
            // Must run before the ConstituentSerieImpl below is built, because it fills the
            // maxMissingValuesByBeginDate map passed to it.
            createMaxMissingValuesByBeginDate();

            // An empty serie only produces a warning through failurePolicy; the serie is still
            // built and memoised.
            if (filteredValueSerie.isEmpty()) {
                failurePolicy.log(Message.warning("msg.benchmarkValuation.no.value")
                        .set("PREVIOUS_DATE", beginDate)
                        .set("NEXT_DATE", endDate)
                        .set("ENTITY_NAME", entityMo.get(PortfolioShareClassType.NAME)), messageHandler);

            }
            constituentSerie =
                    new ConstituentSerieImpl(this, filteredValueSerie, failurePolicy, maxMissingValuesByBeginDate, db, servicesRepository);
            return constituentSerie;
        } else {
            failurePolicy.log(Message.warning("msg.benchmarkValuation.no.value")
                    .set("PREVIOUS_DATE", beginDate)
                    .set("NEXT_DATE", endDate)
                    .set("ENTITY_NAME", entityMo.get(PortfolioShareClassType.NAME)), messageHandler);

            return new ConstituentSerieImpl(this, ValueSerie.EMPTY, failurePolicy, maxMissingValuesByBeginDate, db,
                    servicesRepository);
        }
    }

    /**
     * Reads the serie filtered from currentDate and looks for the row dated exactly currentDate;
     * if there is none, the ratio is 0.
     */
    private double getFeesRatio(Date currentDate) {
        final ValueSerie filteredValueSerie =
                shareConstituentValueSerieCache.getFilteredValueSerie(getSourceKey(), currentDate);
        ManagedObject shareNetValueMo = filteredValueSerie.getMos().findMo(ShareNetValueType.DATE, currentDate);
        if (shareNetValueMo == null) {
            return 0d;
        }
        return DoubleUtils.getDouble(shareNetValueMo.get(ShareNetValueType.FEES_RATIO));
    }

    private void createMaxMissingValuesByBeginDate() {
        // A fresh map replaces any earlier one, and the inherited maxMissingValues field is
        // overwritten with the offsetManager value for the holding's frequency.
        maxMissingValuesByBeginDate = new TreeMap<>();
        maxMissingValues = offsetManager.getMaxMissingValues(getFrequencyId());
        // One offset that applies from the epoch onwards
        maxMissingValuesByBeginDate.put(DateUtils.parse("01/01/1970"), new Offset(maxMissingValues, getFrequencyId()));
    }

    /**
     * If both bounds are set, the date must lie between them; if there is no end date, a NAV dated
     * on or after the start is kept (start 1 Jan keeps 1 Jan); if only the end is set, the date
     * must be strictly before it.
     */
    private boolean navIsInSource(Date navDate) {
        Date shareSourceHoldingStartDate = shareSourceHolding.getStartDate();
        Date shareSourceHoldingEndDate = shareSourceHolding.getEndDate();

        if (shareSourceHoldingEndDate != null && shareSourceHoldingStartDate != null) {
            return DateUtils.isBetween(navDate, shareSourceHoldingStartDate, shareSourceHoldingEndDate);
        } else if (shareSourceHoldingEndDate == null) {
            return DateUtils.isAfterOrEquals(navDate, shareSourceHoldingStartDate);
        } else {
            return DateUtils.isBefore(navDate, shareSourceHoldingEndDate);

        }

    }
}
