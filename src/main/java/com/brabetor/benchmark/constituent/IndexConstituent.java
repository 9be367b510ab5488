/*
 * An index-type constituent whose values are index quotes held in an
 * IndexConstituentValueSerieCache. Its frequency id is read once from the record.
 * loadOrGetConstituentValo builds the series on the first call: it fetches values from a date
 * pushed back by the offsets, installs one missing-values window, and wraps both in a
 * ConstituentSerieImpl kept in a field. Name, id and calendar come from the entity record, and
 * returns pass through unchanged.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.benchmark.OpenDaysCache;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.functionaltools.util.OffsetManager;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Date;
import java.util.TreeMap;

public final class IndexConstituent extends AbstractConstituent {

    private ConstituentSerie constituentSerie;
    /**
     * Stays -1 when the record carries no frequency id.
     */
    private int frequencyId = -1;
    private final IndexConstituentValueSerieCache indexConstituentValueSerieCache;

    public IndexConstituent(ManagedObject constituentMo, ManagedObject benchMo, ManagedObject benchmarkDefinitionMo,
                            int constituentDisplayOrder, BenchmarkStructure.FailurePolicy failurePolicy,
                            IndexConstituentValueSerieCache indexConstituentValueSerieCache, OpenDaysCache openDaysCache,
                            TechnicalContext technicalContext, OffsetManager offsetManager) {
        super(constituentMo, benchMo, benchmarkDefinitionMo, constituentDisplayOrder, failurePolicy, openDaysCache, offsetManager, technicalContext);
        this.indexConstituentValueSerieCache = indexConstituentValueSerieCache;
        // The value is checked for null first, because assigning a null Integer to the int field
        // would throw.
        if (constituentMo.get(CompositeIndexType.FREQUENCY_ID) != null) {
            frequencyId = constituentMo.get(CompositeIndexType.FREQUENCY_ID);
        }
    }

    @Override
    public ConstituentSerie loadOrGetConstituentValo(Date beginDate, Date endDate, int maxOffset, BenchmarkStructureManager benchmarkStructureManager,
                                                     int maxMissingValues) {
        // The first series built is returned on every later call, whatever dates or offsets are
        // passed.
        if (constituentSerie != null) {
            return constituentSerie;
        }
        //add offset so that value of previous days can be found
        int offset = maxOffset + maxMissingValues;
        // For example, maxOffset 5 and maxMissingValues 3 fetch values from eight days before
        // beginDate. This parameter is distinct from the inherited maxMissingValues field that
        // createMaxMissingValuesByBeginDate sets.
        ValueSerie filteredValueSerie = indexConstituentValueSerieCache.getFilteredValueSerie(getSourceKey(), DateUtils.addDays(beginDate, -offset));
        // This must run before the series is built, because it replaces the inherited map that is
        // handed to ConstituentSerieImpl below.
        createMaxMissingValuesByBeginDate();
        //if no value on interval, log a warning
        if (filteredValueSerie.isEmpty()) {
            // An empty series only logs a warning through the failure policy. The series is still
            // built and cached.
            final Message message = Message.warning("msg.benchmarkValuation.no.value")
                    .set("PREVIOUS_DATE", beginDate)
                    .set("NEXT_DATE", endDate)
                    .set("ENTITY_NAME", entityMo.get(CompositeIndexType.INDEX_NAME));
            failurePolicy.log(message, messageHandler);
        }
        constituentSerie = new ConstituentSerieImpl(this, filteredValueSerie,
                failurePolicy, maxMissingValuesByBeginDate, db, servicesRepository);
        return constituentSerie;
    }


    private void createMaxMissingValuesByBeginDate() {
        // A single window keyed at DateUtils.MIN_DATE lets floorEntry find it for any date from
        // then on. Its threshold is the one the offset manager gives for this frequency.
        maxMissingValuesByBeginDate = new TreeMap<>();
        maxMissingValues = offsetManager.getMaxMissingValues(getFrequencyId());
        maxMissingValuesByBeginDate.put(DateUtils.MIN_DATE, new Offset(maxMissingValues, getFrequencyId()));
    }

    @Override
    public Currency getCurrency() {
        Currency entityCurrency = Currency.create(entityMo, CompositeIndexType.CURRENCY_ID);
        // A missing currency is replaced by the undefined currency, and a warning is logged on
        // every call.
        if (null == entityCurrency.getCurrencyId()) {
            entityCurrency = entityCurrency.clone(TCurrencyType.UNDEFINED_CURRENCY);
            messageHandler.log(Message.warning("msg.monoComposedAdjustment.noCurrency")
                    .set("INDEX_NAME", getConstituentName()).set("INDEX_ID", getEntityId()));
        }
        return entityCurrency;
    }

    @Override
    public void preloadConstituentValo(Key rekey, Date beginDate, Date endDate) {
        // The key given by the caller, not getSourceKey, is passed to the cache, with
        // MoFilter.ALL.
        indexConstituentValueSerieCache.preLoad(rekey, getEntityMo(), beginDate, endDate, MoFilter.ALL);
    }

    @Override
    public Key getSourceKey() {
        return entityMo.getKey();
    }

    @Override
    public Integer getEntityId() {
        return entityMo.get(CompositeIndexType.ID);
    }

    @Override
    public Integer getEntityTypeId() {
        // entity type 4: index constituent
        return 4;
    }

    @Override
    public int getFrequencyId() {
        return frequencyId;
    }

    @Override
    public Integer getCalendarId() {
        return getEntityMo().get(CompositeIndexType.CALENDAR_ID);
    }

    @Override
    public String getConstituentName() {
        return getEntityMo().get(CompositeIndexType.INDEX_NAME);
    }

    @Override
    public Double computeGrossUpNetDownReturn(Double returnCurrent, Date previousDate, Date currentDate) {
        return returnCurrent;
    }


    @Override
    public void visit(ConstituentVisitor visitor) {
        visitor.accept(this);
    }
}
