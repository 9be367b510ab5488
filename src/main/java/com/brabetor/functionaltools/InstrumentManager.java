/*
 * Serves instrument managed objects held by an InstrumentManagerLoader, looking each one up by id
 * and raising InvalidDataException when the loader has none. Name, currency, typogen values and
 * the underlying ids of futures and options are all read from that looked-up object; typogen reads
 * also pass its release number on to an InstrumentTypogenManager. The constructor resolves the
 * source's view instrument group first and hands it to the typogen manager's configuration, then
 * builds the overridden-classification manager on this instance. Extended attribute rows are
 * queried once per instrument and cached by id and release. close shuts the loader, typogen
 * manager and classification manager in turn.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.util.KeyPair;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.UnderInstrType;
import com.brabetor.metamodel.source.rules.DataSourceRuleAccessor;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.source.rules.SourceRulesMosProvider;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.treatments.LogTechnicalMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Instances hold per-instance caches and three closeable collaborators, so callers should close
 * them, for example with try-with-resources.
 */
public class InstrumentManager implements InstrumentNameProvider, AutoCloseable {

    private static final Log LOG = LogFactory.getLog(InstrumentManager.class);

    private final Db db;
    private final InstrumentManagerLoader loader;
    /**
     * Cache filled only by getExtAttrInstrument, keyed by instrument id and the release number
     * read from each extended row; entries are only added in this class.
     */
    private final Map<KeyPair<Integer, Integer>, ManagedObject> extAttrInstrumentsByIdAndRelease = new HashMap<>();

    private final InstrumentTypogenManager typogenManager;
    private final OverridenClassificationManager overridenClassificationManager;
    /**
     * InstrumentGroup.NULL unless the source id resolves to a data provider flagged as source
     * setting.
     */
    private final InstrumentGroup viewInstrumentGroup;

    public InstrumentManager(TechnicalContext technicalContext) {
        this(technicalContext.getDb(), technicalContext.getServicesRepository());
    }

    public InstrumentManager(Db db, ServicesRepository servicesRepository) {
        this(db, Collections.emptyList(), servicesRepository);
    }

    public InstrumentManager(Db db, ServicesRepository servicesRepository, int sourceId) {
        this(db, Collections.emptyList(), sourceId, servicesRepository);
    }

    public InstrumentManager(Db db, List<Field> fieldToRetrieve, ServicesRepository servicesRepository) {
        // Passes -1 as the source id; isSourceSetting then returns true only if the typology holds
        // a data provider under that id and flags it as source setting.
        this(db, fieldToRetrieve, -1, servicesRepository);
    }

    public InstrumentManager(Db db, List<Field> fieldToRetrieve, int sourceId, ServicesRepository servicesRepository) {
        this.db = db;
        this.loader = new InstrumentManagerLoader(db, fieldToRetrieve);

        // The view group must be assigned before the typogen configuration is built, because that
        // configuration captures it along with the source id and flag.
        boolean isSourceSetting = isSourceSetting(sourceId, servicesRepository);
        if (isSourceSetting) {
            this.viewInstrumentGroup = getDataRuleAccessor(servicesRepository)
                    .getDefinitionFromView(sourceId, new LogTechnicalMessageHandler(LOG));
        } else {
            this.viewInstrumentGroup = InstrumentGroup.NULL;
        }

        InstrumentTypogenManager.InstrumentTypogenConfiguration configuration = new InstrumentTypogenManager.InstrumentTypogenConfiguration(sourceId, isSourceSetting, this.viewInstrumentGroup);
        this.typogenManager = new InstrumentTypogenManager(db, configuration);
        // Created last and given this instance, so every other field is already assigned when it
        // receives the reference.
        this.overridenClassificationManager = new OverridenClassificationManager(this, db);
    }

    public InstrumentGroup getInstrumentGroup() {
        return viewInstrumentGroup;
    }

    @NotNull
    private DataSourceRuleAccessor getDataRuleAccessor(ServicesRepository servicesRepository) {
        return new DataSourceRuleAccessor(
                new SourceRulesMosProvider() {

                    // Resolved once when the provider is created, so each later call reuses the
                    // same manager.
                    private final TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);

                    @Override
                    public MoList getAllDataProviderMos() {
                        return typologyManager.getAll(TDataProviderType.INSTANCE);
                    }

                    @Override
                    public MoList getAllTypogenTypeMos() {
                        return typologyManager.getAll(TTypogenTypeType.INSTANCE);
                    }

                    @Override
                    public MoList getAllIndicatorTypeMos() {
                        return typologyManager.getAll(TIndicatorTypeType.INSTANCE);
                    }
                });
    }

    public InstrumentTypogenManager getTypogenManager() {
        return typogenManager;
    }

    public InstrumentManagerLoader getLoader() {
        return loader;
    }

    /**
     * Walks the loader's enabled ids in its iteration order, looks each one up through get and
     * keeps those the filter accepts; an id whose lookup throws InvalidDataException is skipped,
     * not reported.
     */
    public List<ManagedObject> getLoadedInstrumentMos(MoFilter instrumentMoFilter) {
        List<ManagedObject> instrMos = new ArrayList<>();
        for (Integer id : loader.getEnabledInstrumentIds()) {
            try {
                ManagedObject instrMo = get(id);
                if (instrumentMoFilter.accept(instrMo)) {
                    instrMos.add(instrMo);
                }
            } catch (InvalidDataException e) {
                //instruments that cannot be retrieved are filtered out
            }
        }

        return instrMos;
    }

    /**
     * Looks up the data provider typology object for the source id; a missing object means false,
     * otherwise the provider's own source-setting flag decides.
     */
    private static boolean isSourceSetting(int sourceId, ServicesRepository servicesRepository) {
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
        ManagedObject dataSourceMo = typologyManager.findTypologyMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, sourceId));
        if (dataSourceMo == null) {
            return false;
        }
        return TDataProviderType.isSourceSetting(dataSourceMo);
    }

    /**
     * Returns null at once when the model has no extended type for instruments. Otherwise the base
     * instrument is fetched, so an unknown id throws, and its current release number forms the
     * cache key.
     */
    public ManagedObject getExtAttrInstrument(Integer instrumentId) throws InvalidDataException {
        ObjectType extendedAttrInstrType = ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE);
        if (extendedAttrInstrType == null) {
            return null;
        }
        ManagedObject attrInstrumentMo = get(instrumentId);
        Integer releaseNumber = attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER);
        KeyPair<Integer, Integer> keyPair = new KeyPair<>(instrumentId, releaseNumber);
        // On a cache miss, one query fetches all extended rows for the instrument id and caches
        // each one under its own release. Example: instrument 42 at release 3 with rows for
        // releases 1, 2 and 3 caches three entries, and later calls are served from the cache. If
        // no row has release 3, the method returns null and the query runs again on every call,
        // because the key is still absent.
        if (!extAttrInstrumentsByIdAndRelease.containsKey(keyPair)) {
            Field instrIdField = extendedAttrInstrType.getField(ATTRInstrumentType.ID.getName());
            QueryBuilder queryBuilder = db.getQueryBuilder(extendedAttrInstrType, Constraints.equal(instrIdField, instrumentId));
            // Only segmentable non-key fields are added to the select.
            for (Field field : extendedAttrInstrType.getFieldsWithoutKeyFields()) {
                if (!ExtendedModel.isSegmentableField(field)) {
                    continue;
                }
                queryBuilder.select(field);

            }

            MoList extAttrInstrMos = queryBuilder.getQuery().executeAsMoList();
            Field releaseField = extendedAttrInstrType.getField(ATTRInstrumentType.RELEASE_NUMBER.getName());
            for (ManagedObject extAttrInstrMo : extAttrInstrMos) {
                // The key uses the row's release, not the instrument's current one, so rows for
                // older releases are cached too.
                KeyPair<Integer, Integer> key = new KeyPair<>(instrumentId, (Integer) extAttrInstrMo.get(releaseField));
                extAttrInstrumentsByIdAndRelease.put(key, extAttrInstrMo);
            }

        }
        // Null when the query returned no row for the current release.
        return extAttrInstrumentsByIdAndRelease.get(keyPair);
    }

    /**
     * A null id is rejected with IllegalArgumentException before the loader is consulted; an id
     * the loader lacks throws InvalidDataException.
     */
    public ManagedObject get(Integer instrumentId) throws InvalidDataException {
        if (instrumentId == null) {
            throw new IllegalArgumentException("null instrumentId");
        }
        return getEnabledInstrumentMo(instrumentId);
    }

    @Override
    public String getName(Integer instrumentId, Date date) throws InvalidDataException {
        return get(instrumentId).get(ATTRInstrumentType.NAME);
    }

    public Currency getCurrency(Integer instrumentId) throws InvalidDataException {
        ManagedObject instrMo = get(instrumentId);

        return Currency.create(instrMo, ATTRInstrumentType.CURRENCY_ID);
    }

    /**
     * The loaded instrument's release number picks the instrument version that the typogen manager
     * reads; the type id and date are passed through unchanged. The two methods below follow the
     * same pattern.
     */
    public Double getTypogenDoubleValue(Integer instrumentId, Integer typogenTypeId, Date instrumentDate) {
        ManagedObject instrMo = get(instrumentId);
        Integer releaseNumber = instrMo.get(ATTRInstrumentType.RELEASE_NUMBER);
        return typogenManager.getDoubleValue(instrumentId, releaseNumber, typogenTypeId, instrumentDate);
    }

    public Integer getTypogenFreeLinkValue(Integer instrumentId, Integer typogenTypeId, Date instrumentDate) {
        ManagedObject instrMo = get(instrumentId);
        Integer releaseNumber = instrMo.get(ATTRInstrumentType.RELEASE_NUMBER);
        return typogenManager.getFreeLinkValue(instrumentId, releaseNumber, typogenTypeId, instrumentDate);
    }

    public Date getTypogenDateValue(Integer instrumentId, Integer typogenTypeId, Date instrumentDate) {
        ManagedObject instrMo = get(instrumentId);
        Integer releaseNumber = instrMo.get(ATTRInstrumentType.RELEASE_NUMBER);
        return typogenManager.getDateValue(instrumentId, releaseNumber, typogenTypeId, instrumentDate);
    }

    /**
     * Returns null with no log when the instrument type is not a bond future. Otherwise three
     * checks run in order, each logging a warning with the instrument's name and id and returning
     * null: the underlying id is set, the underlying type is set, and that type is the basket
     * type. Only when all pass is the underlying id returned as the basket id.
     */
    Integer getBasketIdForBondFuture(Integer instrId, InstrumentTypeManager instrumentTypeManager) {
        ManagedObject instrumentMo = get(instrId);
        if (!instrumentTypeManager.isBondFuture(instrumentMo.<Integer>get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            return null;
        }
        Integer underInstrumentId = instrumentMo.get(ATTRInstrumentType.UNDER_INSTR);
        if (underInstrumentId == null) {
            LOG.warn(Message.warning("msg.future.noUnderInstrDefined")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }

        Integer underType = instrumentMo.get(ATTRInstrumentType.UNDER_TYPE);
        if (underType == null) {
            LOG.warn(Message.warning("msg.future.noUnderInstrTypeDefined")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }

        if (!UnderInstrType.UNDER_TYPE_BASKET.getType().equals(underType)) {
            LOG.warn(Message.warning("msg.future.mismatchUnderBasketType")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }
        return underInstrumentId;

    }

    /**
     * Same check sequence as the bond-future case, but it is gated on the future-option type and
     * requires the plain instrument underlying type before returning the underlying future's id.
     */
    Integer getFutureUnderInstrIdForOption(Integer instrId, InstrumentTypeManager instrumentTypeManager) {
        ManagedObject instrumentMo = get(instrId);
        if (!instrumentTypeManager.isFutureOption(instrumentMo.<Integer>get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            return null;
        }
        Integer underInstrumentId = instrumentMo.get(ATTRInstrumentType.UNDER_INSTR);
        if (underInstrumentId == null) {
            LOG.warn(Message.warning("msg.future.noUnderInstrDefined")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }

        Integer underType = instrumentMo.get(ATTRInstrumentType.UNDER_TYPE);
        if (underType == null) {
            LOG.warn(Message.warning("msg.future.noUnderInstrTypeDefined")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }

        if (!UnderInstrType.UNDER_TYPE_INSTR.getType().equals(underType)) {
            LOG.warn(Message.warning("msg.future.mismatchUnderBasketType")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }
        return underInstrumentId;

    }

    /**
     * Gated on the index-future type and requires the index underlying type; the returned id is
     * the underlying instrument field read as an index id.
     */
    public Integer getIndexIdForFuture(Integer instrId, InstrumentTypeManager instrumentTypeManager) {
        ManagedObject instrumentMo = get(instrId);
        if (!instrumentTypeManager.isIndexFuture(instrumentMo.<Integer>get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            return null;
        }

        Integer underIndexId = instrumentMo.get(ATTRInstrumentType.UNDER_INSTR);
        if (underIndexId == null) {
            LOG.warn(Message.warning("msg.future.noUnderInstrDefined")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }

        Integer underType = instrumentMo.get(ATTRInstrumentType.UNDER_TYPE);
        if (underType == null) {
            LOG.warn(Message.warning("msg.future.noUnderInstrTypeDefined")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }

        if (!UnderInstrType.UNDER_TYPE_INDEX.getType().equals(underType)) {
            LOG.warn(Message.warning("msg.future.mismatchUnderIndexType")
                    .set("NAME", instrumentMo.<Serializable>get(ATTRInstrumentType.NAME))
                    .set("ID", instrumentMo.<Serializable>get(ATTRInstrumentType.ID))
            );
            return null;
        }
        return underIndexId;

    }

    public OverridenClassificationManager getOverridenClassificationManager() {
        return overridenClassificationManager;
    }

    @NotNull
    private ManagedObject getEnabledInstrumentMo(Integer instrumentId) {
        ManagedObject mo = loader.get(instrumentId);
        if (mo == null) {
            throw new InvalidDataException(Message.error("msg.instrument.notFound")
                    .set("ID", instrumentId)
            );
        }
        return mo;
    }

    /**
     * Builds an OR of equality constraints on the index id, starting from NULL_CONSTRAINT and
     * skipping null ids. Example: ids [5, null, 7] give or(or(NULL_CONSTRAINT, INDEX_ID = 5),
     * INDEX_ID = 7). An empty or all-null collection returns NULL_CONSTRAINT itself.
     */
    Constraint getIndicesConstraints(Collection<Integer> indexIds) {
        Constraint indicesConstraints = Constraint.NULL_CONSTRAINT;
        for (Integer indexId : indexIds) {
            if (indexId == null) {
                continue;
            }
            indicesConstraints = Constraints.or(indicesConstraints,
                    Constraints.equal(IndexWeightingsType.INDEX_ID, indexId));
        }
        return indicesConstraints;
    }

    @Override
    public void close() {
        loader.close();
        typogenManager.close();
        overridenClassificationManager.close();
    }
}
