/*
 * Checks that the instruments weighted in a composite index's underlying index carry the values
 * needed by that index's inclusion and exclusion segmentations. launchCheckFilteredIndex loads the
 * index row and builds one Checker per typology the segmentations use. It then walks the distinct
 * weighting dates in the range and streams each date's instrument ids through one reusable query,
 * checking each instrument once with its duration and maturity classes for that date. Failures are
 * logged through MessageLogger and recorded in the shared hasError flag, which becomes the result.
 * indexMo is shared too, since checkers read the index name from it for their messages.
 */
package com.brabetor.functionaltools.index;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.segmentation.dynamic.DynamicTypologyAccessor;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepositoryBuilder;
import com.brabetor.server.tech.algos.treatmentservice.ProcessCanceledException;
import com.brabetor.server.tech.algos.treatmentservice.ProcessStatusManagerService;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

/**
 * Algo de vÃ©rification de liste des instruments d'un indice filtre.
 */
public class CheckFilteredIndexLauncher {

    /**
     * Receives every error message produced during a launch; a failing instrument is reported here
     * and flagged rather than thrown.
     */
    public interface MessageLogger {
		
		public void logMessage(Message m);

	}

    /**
     * Validates one instrument on one date and logs its own message before returning false; the
     * two class ids are computed once per instrument and date by processInstrOneDay and handed to
     * every checker.
     */
    private interface Checker {

        public boolean isValid(ManagedObject instrMo, Date instrumentDate, Integer typogenDurationClassId, Integer typogenMaturityClassId);

    }

    private final Db db;
    private final MessageLogger messageLogger;
    private final ServicesRepository servicesRepository;

    /**
     * Set to true by any failing checker or by an incoherent dynamic algo found while building
     * checkers, and never cleared during a launch, so one failure makes the whole launch return
     * false.
     */
    private boolean hasError = false;
    /**
     * Loaded by launchCheckFilteredIndex and read afterwards by createCheckers and by every
     * checker's error message, so checkers can only run once it is set.
     */
    private ManagedObject indexMo;

    private CheckFilteredIndexLauncher(Db db, MessageLogger messageLogger, ServicesRepository servicesRepository) {
        this.db = db;
        this.messageLogger = messageLogger;
        this.servicesRepository = servicesRepository;
    }

    /**
     * One instance holds per-launch state in hasError and indexMo, so launches on the same
     * instance must not overlap.
     */
    public static CheckFilteredIndexLauncher init(Db db, MessageLogger messageLogger, ServicesRepository servicesRepository) {
        return new CheckFilteredIndexLauncher(db, messageLogger, servicesRepository);
    }

    /**
     * Returns true when no check failed; an index with no underlying index is not checked at all
     * and yields true. ProcessCanceledException comes from the liveness checks made before the
     * work starts and before each date.
     */
    public boolean launchCheckFilteredIndex(int indexId, Date beginDate, Date endDate) throws ProcessCanceledException {

        // Cleared so a second launch on the same instance does not inherit an earlier failure.
        hasError = false;

        // Only the name, the two segment ids and the underlying index id are selected, which are
        // the only columns of this row read later.
        indexMo = db.getQueryBuilder(CompositeIndexType.INSTANCE,
                equal(CompositeIndexType.ID, indexId))
                .select(CompositeIndexType.INDEX_NAME)
                .select(CompositeIndexType.UD_SEGMENT_IN_ID)
                .select(CompositeIndexType.UD_SEGMENT_EX_ID)
                .select(CompositeIndexType.UNDERLYING_INDEX_ID).getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

        final Integer underlyingIndexId = indexMo.get(CompositeIndexType.UNDERLYING_INDEX_ID);

        servicesRepository.get(ProcessStatusManagerService.class).checkIfAlive();

        // Without an underlying index there is no weighting list to walk, so control falls through
        // to the return.
        if (underlyingIndexId != null) {

            // Query pour recuperer les instruments de l'index base
            GenericAccessorHolder<Integer> instrIdAccessor = new GenericAccessorHolder<>();
            // This single operand is bound into the instrument query and given a new value per
            // date, so the query is built once and re-executed instead of rebuilt for every date.
            ValueOperand dateOperand = new ValueOperand(IndexWeightingsType.IDXW_DATE);

            // Resources close in reverse order, so the instrument query is closed before the
            // manager provider.
            try (ManagerProvider managerProvider = ManagerProvider.initialise(-1, new PeriodImpl(beginDate, endDate),
                    TechnicalContext.init(servicesRepository, db, TechnicalMessageHandler.DEFAULT));
                 Query instrQuery = createInstrQuery(underlyingIndexId, instrIdAccessor, dateOperand)) {

                // Built once for the whole range; building them already logs and flags incoherent
                // dynamic algos before any date is processed.
                final Collection<Checker> checkers = createCheckers(managerProvider);

                // Shared across all dates, so an instrument weighted on three dates is checked
                // only once, on the first of them in the order of the date list.
                final Set<ManagedObject> alreadyVerifiedInstrMos = new HashSet<>();

                // Distinct weighting dates of the underlying index after beginDate and before
                // endDate; if the list is empty no instrument is checked and the result depends
                // only on checker construction.
                final List<Date> dates = db.getQueryBuilder(IndexWeightingsType.INSTANCE, and(
                        equal(IndexWeightingsType.INDEX_ID, underlyingIndexId),
                        greaterThan(IndexWeightingsType.IDXW_DATE, beginDate),
                        lesserThan(IndexWeightingsType.IDXW_DATE, endDate)))
                        .select(IndexWeightingsType.IDXW_DATE).getDistinctQuery()
                        .get(IndexWeightingsType.IDXW_DATE);

                for (Date date : dates) {

                    servicesRepository.get(ProcessStatusManagerService.class).checkIfAlive();

                    // Rebinding the operand before the day is processed makes the shared query
                    // return this date's weightings.
                    dateOperand.setValue(date);

                    processOneDay(instrQuery, instrIdAccessor, date, alreadyVerifiedInstrMos, checkers, managerProvider);

                }

            }
        }

        return !hasError;
    }

    /**
     * Each result row writes its instrument id into instrIdAccessor instead of yielding a full MO,
     * so callers read the id from the holder after each next(). The query is not auto-closed so it
     * can run once per date; the caller's try block closes it.
     */
    private Query createInstrQuery(Integer underlyingIndexId, GenericAccessorHolder<Integer> instrIdAccessor, ValueOperand dateOperand) {

        final QueryBuilder retrieve = db.getQueryBuilder(IndexWeightingsType.INSTANCE, and(
                equal(IndexWeightingsType.INDEX_ID, underlyingIndexId),
                equal(IndexWeightingsType.IDXW_DATE, dateOperand)))
                .retrieve(IndexWeightingsType.INSTRUMENT_ID, instrIdAccessor);

        return retrieve.getNotAutoClosedQuery();
    }

    /**
     * Streams one date's instrument ids, resolves each to its instrument MO through the provider's
     * instrument manager and checks only those not yet verified. The stream is closed after the
     * day while the query stays open for the next date.
     */
    private void processOneDay(Query instrQuery, GenericAccessorHolder<Integer> instrIdAccessor, Date date, Set<ManagedObject> alreadyVerifiedInstrMos,
                               Collection<Checker> checkers, ManagerProvider managerProvider) {

        try (MoStream instrStream = instrQuery.executeAsStream()) {
            while (instrStream.next()) {

                final Integer instrumentId = instrIdAccessor.getAccessor().get();

                InstrumentManager instrumentManager = managerProvider.getInstrumentManager();

                final ManagedObject instrMo = instrumentManager.get(instrumentId);

                // add returns false for an MO already present by the set's equality, which skips
                // repeats both within a day and across dates.
                if (alreadyVerifiedInstrMos.add(instrMo)) {

                    processInstrOneDay(date, checkers, instrumentId, instrumentManager, instrMo);
                }

            }
        }

    }

    /**
     * Every checker runs even after one fails, so all problems of an instrument on that date are
     * logged, not just the first.
     */
    private void processInstrOneDay(Date date, Collection<Checker> checkers, Integer instrumentId, InstrumentManager instrumentManager, ManagedObject instrMo) {

        InstrumentTypogenManager instrumentTypogenManager = instrumentManager.getTypogenManager();
        Integer typogenDurationClassId = instrumentTypogenManager.getFreeLinkValue(instrumentId,
                TTypogenTypeType.INSTRUMENT_DURATION_CLASS_TYPE.getId(), date, instrMo);
        Integer typogenMaturityClassId = instrumentTypogenManager.getFreeLinkValue(instrumentId,
                TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId(), date, instrMo);

        for (Checker checker : checkers) {

            if (!checker.isValid(instrMo, date, typogenDurationClassId, typogenMaturityClassId)) {
                hasError = true;
            }

        }

    }

    /**
     * Prepares the typology descriptor manager from the index's segmentations, then lets it call
     * the processor for each typology it reports as used on instruments; each call adds at most
     * one checker, in call order.
     */
    private Collection<Checker> createCheckers(ManagerProvider managerProvider) {

        TypologyDescriptorManager typologyDescManager = initialiseTypologyDescriptorManager(indexMo);

        // Copied into a new set because the processor adds the fields requested by dynamic algos
        // to it.
        final Set<Field> fields = new HashSet<>(typologyDescManager.getSegmentableFieldsForAttrInstrument());

        DynamicTypologyRepository dynTypoRepository = DynamicTypologyRepositoryBuilder.init(managerProvider, servicesRepository).get();

        final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(MoSetBuilder.init().getMoSet());

        List<Checker> checkers = new ArrayList<>();

        typologyDescManager.processAllUsedTypos(ATTRInstrumentType.INSTANCE, getTypoDescrProcessor(fields, dynTypoRepository, classificationDefinition, checkers, managerProvider.getInstrumentManager()));

        return checkers;
    }

    /**
     * Chooses a checker per typology descriptor from two facts, whether a dynamic algo exists and
     * whether the descriptor maps to an instrument field: algo with field gives
     * DynamicTypoChecker, no field gives TypogenChecker with or without an algo, field without
     * algo gives SimpleChecker. Shared categories get no checker. An incoherent algo is logged and
     * flags failure but still gets its checker.
     */
    @NotNull
    private TypologyDescriptorManager.TypoDescrProcessor getTypoDescrProcessor(Set<Field> fields, DynamicTypologyRepository dynTypoRepository, ClassificationDefinition classificationDefinition, List<Checker> checkers, InstrumentManager instrumentManager) {
        return (fieldForColumn, typoDescrMo) -> {

            final Integer typogenDescId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);

            if (classificationDefinition.isSharedCategory(typogenDescId)) {
                return;
            }

            final Integer typogenTypeId = typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
            DynamicTypologyAccessor dynamicTypologyAccessor = dynTypoRepository.findDynamicAlgo(typogenDescId, fieldForColumn);
            if (dynamicTypologyAccessor != null) {
                // The incoherence message names the field as CHARACTERITIC when there is one,
                // otherwise the typogen type as a localised entity key.
                if (!dynamicTypologyAccessor.isCoherent()) {
                    Message error = Message.error("msg.check.filteringAxis.algoIncoherent");
                    if (fieldForColumn != null) {
                        error = error.set("CHARACTERITIC", fieldForColumn);
                    } else {
                        error = error.setLgEntity("CHARACTERITIC", KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
                    }
                    messageLogger.logMessage(error);
                    hasError = true;
                }

                // The algo's requested instrument fields are added to the shared field set even
                // when the algo is incoherent.
                final Field[] requestedFields = dynamicTypologyAccessor.getRequestedFields(ATTRInstrumentType.INSTANCE);
                fields.addAll(Arrays.asList(requestedFields));

                if (fieldForColumn != null) {
                    checkers.add(new DynamicTypoChecker(fieldForColumn, dynamicTypologyAccessor));
                } else {
                    checkers.add(new TypogenChecker(typogenTypeId, instrumentManager));
                }
            } else {

                if (fieldForColumn == null) {
                    checkers.add(new TypogenChecker(typogenTypeId, instrumentManager));
                } else {
                    checkers.add(new SimpleChecker(fieldForColumn));
                }
            }
        };
    }

    /**
     * Takes the TypologyDescriptorManager from the services repository and initialises it with the
     * inclusion segment and then the exclusion segment, each only when its id is set; with both
     * ids null it is returned without segmentation initialisation.
     */
    private TypologyDescriptorManager initialiseTypologyDescriptorManager(ManagedObject indexMo) {
        TypologyDescriptorManager typologyDescManager = servicesRepository.get(TypologyDescriptorManager.class);

        final Integer inSegmentId = indexMo.get(CompositeIndexType.UD_SEGMENT_IN_ID);
        if (inSegmentId != null) {
            SegmentationEngine.initForInstrument(new DefaultSegmentationLoader(inSegmentId, db), typologyDescManager);
        }
        final Integer exSegmentId = indexMo.get(CompositeIndexType.UD_SEGMENT_EX_ID);
        if (exSegmentId != null) {
            SegmentationEngine.initForInstrument(new DefaultSegmentationLoader(exSegmentId, db), typologyDescManager);

        }
        return typologyDescManager;
    }

    /**
     * Checks that an instrument field used as a filtering axis has a value; it reads the field
     * straight from the instrument MO, so the date and class ids are ignored.
     */
    private class SimpleChecker implements Checker {

        private final Field field;

        private SimpleChecker(Field field) {
            this.field = field;
        }

        @Override
        public boolean isValid(ManagedObject instrMo, Date date, Integer typogenDurationClassId, Integer typogenMaturityClassId) {
            // The cast assumes the field holds an Integer; null and -1 fail while any other value,
            // 0 included, passes.
            Integer value = (Integer) instrMo.get(field);
            if (value == null || value == -1) {
                final Message message = Message.error("msg.check.filteringAxis.fieldError")
                        .set("INSTR", (Serializable) instrMo.get(ATTRInstrumentType.NAME))
                        .set("ID", (Serializable) instrMo.get(ATTRInstrumentType.ID))
                        .set("INDEX", (Serializable) indexMo.get(CompositeIndexType.INDEX_NAME))
                        .set("FIELD", field);
                messageLogger.logMessage(message);
                return false;
            }
            return true;
        }
    }

    /**
     * Delegates the verdict to the dynamic algo with the instrument, date and the two precomputed
     * class ids, and reports the field in the same message as SimpleChecker.
     */
    private class DynamicTypoChecker implements Checker {

        private final Field field;
        private final DynamicTypologyAccessor dynamicTypologyAccessor;

        private DynamicTypoChecker(Field field, DynamicTypologyAccessor dynamicTypologyAccessor) {
            this.field = field;
            this.dynamicTypologyAccessor = dynamicTypologyAccessor;
        }

        @Override
        public boolean isValid(ManagedObject instrMo, Date date, Integer typogenDurationClassId, Integer typogenMaturityClassId) {
            if (!dynamicTypologyAccessor.check(instrMo, date, typogenDurationClassId, typogenMaturityClassId)) {
                final Message message = Message.error("msg.check.filteringAxis.fieldError")
                        .set("INSTR", (Serializable) instrMo.get(ATTRInstrumentType.NAME))
                        .set("ID", (Serializable) instrMo.get(ATTRInstrumentType.ID))
                        .set("INDEX", (Serializable) indexMo.get(CompositeIndexType.INDEX_NAME))
                        .set("FIELD", field);
                messageLogger.logMessage(message);
                return false;
            }
            return true;
        }
    }

    /**
     * Looks up the instrument's free link value for this typogen type on the date by instrument id
     * and release number; null or -1 fails and the message names the typogen type instead of a
     * field.
     */
    private class TypogenChecker implements Checker {

        private final Integer typogenTypeId;
        private final InstrumentManager instrumentManager;

        private TypogenChecker(Integer typogenTypeId, InstrumentManager instrumentManager) {
            this.typogenTypeId = typogenTypeId;
            this.instrumentManager = instrumentManager;
        }

        @Override
        public boolean isValid(ManagedObject instrMo, Date instrumentDate, Integer typogenDurationClassId, Integer typogenMaturityClassId) {
            final Integer instrumentId = instrMo.get(ATTRInstrumentType.ID);
            final Integer release = instrMo.get(ATTRInstrumentType.RELEASE_NUMBER);
            InstrumentTypogenManager instrumentTypogenManager = instrumentManager.getTypogenManager();
            Integer freeValue = instrumentTypogenManager.getFreeLinkValue(instrumentId, release, typogenTypeId, instrumentDate);
            if (freeValue == null || freeValue == -1) {
                final Message message = Message.error("msg.check.filteringAxis.typoValueError")
                        .set("INSTR", (Serializable) instrMo.get(ATTRInstrumentType.NAME))
                        .set("ID", instrumentId)
                        .set("INDEX", (Serializable) indexMo.get(CompositeIndexType.INDEX_NAME))
                        .setLgEntity("FREE", KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
                messageLogger.logMessage(message);
                return false;
            }
            return true;
        }
    }

}
