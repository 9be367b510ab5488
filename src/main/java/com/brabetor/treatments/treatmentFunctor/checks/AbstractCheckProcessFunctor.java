/*
 * Runs a check treatment and records its outcome as an inspection result row. process confirms
 * through ProcessStatusManagerService that the process is still alive, then runCheck writes a
 * fresh inspection result on its own connection and commits it before any check work starts. The
 * subclass's runSpecificCheck then runs on a second connection, inside a ManagerProvider scoped to
 * the treatment's start and end dates. Afterwards the row's status is set from the message
 * handler's error and warning state. The inspectionResultId field links these steps, so the insert
 * must always come before any status update; subclasses also get helpers for supply delays,
 * portfolio compositions and detecting aggregated portfolios.
 */
package com.brabetor.treatments.treatmentFunctor.checks;

import com.brabetor.checks.classif.Composition;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.PercentFormat;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.CompositeIndexManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.metamodel.typology.TInspectionTypeType;
import com.brabetor.server.tech.algos.treatmentservice.ProcessCanceledException;
import com.brabetor.server.tech.algos.treatmentservice.ProcessStatusManagerService;
import com.brabetor.treatments.TechnicalMessageHandler;
import com.brabetor.treatments.TechnicalMessageHandlerWithTypeDetection;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.treatmentFunctor.ProcessFunctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;
import static com.brabetor.core.sql.constraints.Constraints.strictlyLesserThan;
import static com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType.isAggregated;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.getFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.isOnlyForPortfolioStandard;

/**
 * Abstract ProcessFunctor for check treatments.<br>
 * <p>
 * It manages the beginning and the end of the check, as well as errors management.<br>
 * <p>
 * It automatically creates an inspection_result in the bdd and sets its status when the treatment is finished (depending
 * on if error was triggered or not).<br>
 * <p>
 * <p>
 * When an {@link Exception} occurs, main process will be stop and the transaction rollback.<br>
 * This {@link Exception} can be a {@link ProcessCanceledException} that is when user has cancelled process, or simply a runtime exception.
 * </p>
 */
public abstract class AbstractCheckProcessFunctor implements ProcessFunctor {

    /**
     * Link to the checked entity. It is used for both the id and the entity type whenever the
     * group field is absent or empty on the treatment, so it must be non-null in that case.
     */
    private final LinkField entityIdField;

    /**
     * May be null. When it is set and has a value on the treatment, it takes precedence over
     * entityIdField for both the entity id and the entity type.
     */
    private final LinkField entityGroupIdField;

    /**
     * Together with endDateField, it gives the dates that key the inspection result and the period
     * handed to the ManagerProvider; either value may be null.
     */
    private final DateField startDateField;

    private final DateField endDateField;

    /**
     * Its value on the treatment is copied into EXEC_ID of each new inspection result.
     */
    private final LongLinkField execIdField;

    /**
     * Wraps the caller's logger and is also placed in the TechnicalContext, so messages logged
     * during the check land here; getStatus reads its hasError and hasWarning.
     */
    protected final TechnicalMessageHandlerWithTypeDetection messageHandler;

    /**
     * Id of the corresponding inspection result, set during the runCheck method.
     */
    private Integer inspectionResultId;

    /**
     * A new PercentFormat is built on every call, so no formatter instance is shared between
     * calls.
     */
    protected String formatPercentNumber(Double tmp) {
        final PercentFormat percentFormat = new PercentFormat();
        return percentFormat.format(tmp);
    }

    /**
     * Constructor to use in the subclass constructor.
     *
     * @param logger used to handle the technical messages
     */
    protected AbstractCheckProcessFunctor(LinkField entityIdField,
                                          LinkField entityGroupIdField,
                                          DateField startDateField,
                                          DateField endDateField,
                                          LongLinkField execIdField,
                                          TechnicalMessageHandler logger) {

        this.entityIdField = entityIdField;
        this.entityGroupIdField = entityGroupIdField;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
        this.execIdField = execIdField;
        // Every message goes through this wrapper rather than the raw logger, because the status
        // decision depends on the wrapper's error and warning detection.
        this.messageHandler = new TechnicalMessageHandlerWithTypeDetection(logger);
    }

    /**
     * Execute the business process described under the ManagedObject containing the parameters/attributes.
     *
     * @param treatmentMo        A ManagedObject that contains all the needed parameters to execute the business process.
     * @param userId             the user accessing the process
     * @param servicesRepository This treatment parameter is mandatory
     * @return An int status of the execution of the business process (e.g. "OK", "OK with warning", "KO")
     */
    @Override
    public int process(ManagedObject treatmentMo, int userId, ServicesRepository servicesRepository) throws Exception {
        // This runs before any database work, so if the liveness check throws, no inspection
        // result has been written yet.
        ProcessStatusManagerService processStatusManagerService = servicesRepository.get(ProcessStatusManagerService.class);
        processStatusManagerService.checkIfAlive();
        return runCheck(treatmentMo, userId, servicesRepository);
    }

    /**
     * Both log overloads feed the same handler whose error and warning state getStatus reads at
     * the end of the check.
     */
    public void log(Message msg, Date beginDate, Date endDate) {
        messageHandler.log(msg, beginDate, endDate);
    }

    public void log(Message msg, Exception e, Date beginDate, Date endDate) {
        messageHandler.log(msg, e, beginDate, endDate);
    }

    /**
     * new Date() carries the current time of day, so the result keeps that time, shifted back by
     * the supply delay.
     */
    public Date getExpectedArrivalDateFromPortfolio(Integer ptfId, ServicesRepository servicesRepository) {
        int supplyDelay = getSupplyDelayFromPortfolio(ptfId, servicesRepository);
        // Example: with a supply delay of 3 days, the expected arrival date is today minus 3 days.
        return DateUtils.removeDaysFromDate(new Date(), supplyDelay);
    }

    /**
     * A delay set on the portfolio wins; otherwise the global value from ParamManager is used. If
     * both are null, the int return fails on unboxing.
     */
    public int getSupplyDelayFromPortfolio(Integer ptfId, ServicesRepository servicesRepository) {
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        ManagedObject portfMo = portfolioManager.getPortfolio(ptfId);
        Integer dataSupplyDelay = portfMo.get(PortfolioType.DATA_SUPPLY_DELAY);
        if (dataSupplyDelay == null) {
            dataSupplyDelay = servicesRepository.get(ParamManager.class).getDataSupplyDelay();
        }
        return dataSupplyDelay;
    }

    /**
     * Replaces the inspection result for this key: entity id, entity type, start and end dates,
     * MO_CHECK inspection type and treatment definition. Deleting and inserting are separate
     * commits, so a failed insert leaves no row for the key.
     */
    private void insertInspectionResult(ManagedObject treatmentMo) {
        Db db = null;
        try {
            Integer entityId = getEntityId(treatmentMo);
            Integer entityType = getEntityType(treatmentMo);
            Date startDate = treatmentMo.get(startDateField);
            Date endDate = treatmentMo.get(endDateField);
            Integer treatmentDefId = getTreatmentDefId(treatmentMo);

            // Uses its own connection, so the committed row survives a later rollback of the
            // check's connection.
            db = DbFactory.getDb();

            //Delete the existing IR with the same key first, and commit the deletion
            db.getDeleteBuilder(InspectionResultType.INSTANCE, and(
                    equal(InspectionResultType.ENTITY_ID, entityId),
                    equal(InspectionResultType.ENTITY_TYPE_ID, entityType),
                    (startDate == null) ? NULL_CONSTRAINT : equal(InspectionResultType.START_DATE, startDate),
                    (endDate == null) ? NULL_CONSTRAINT : equal(InspectionResultType.END_DATE, endDate),
                    equal(InspectionResultType.INSPECTION_TYPE_ID, TInspectionTypeType.MO_CHECK.getId()),
                    equal(InspectionResultType.TREATMENT_DEF_ID, treatmentDefId))).
                    getDeleter().delete();
            db.commit();

            // Reserves one id and keeps it in the field, because updateInspectionResultStatus
            // targets the row by this id.
            inspectionResultId = db.getNextId(InspectionResultType.INSTANCE, 1);

            //Insertion of a new IR every time the treatment is launched
            db.getCreateBuilder(InspectionResultType.INSTANCE).
                    insert(InspectionResultType.ID, inspectionResultId).
                    insert(InspectionResultType.ENTITY_ID, entityId).
                    insert(InspectionResultType.ENTITY_TYPE_ID, entityType).
                    insert(InspectionResultType.START_DATE, startDate).
                    insert(InspectionResultType.END_DATE, endDate).
                    insert(InspectionResultType.INSPECTION_TYPE_ID, TInspectionTypeType.MO_CHECK.getId()).
                    insert(InspectionResultType.EXEC_ID, treatmentMo.get(this.execIdField)).
                    insert(InspectionResultType.TREATMENT_DEF_ID, treatmentDefId).
                    insert(InspectionResultType.STATUS_ID, TInspectionStatusType.DEFAULT_STATUS_ID).
                    getCreator().create();
            // If anything above throws first, the finally block rolls back and closes the
            // connection, releasing it without committing the insert.
            db.commitAndClose();
        } finally {
            if (db != null) {
                db.rollbackAndClose();
            }
        }
    }

    /**
     * The insert runs outside the try, so its failure propagates without any status update being
     * attempted.
     */
    private int runCheck(ManagedObject treatmentMo, int userId, ServicesRepository servicesRepository) throws Exception {
        insertInspectionResult(treatmentMo);
        Db db = null;
        try {
            db = DbFactory.getDb();
            // Bundles the repository, this connection and the message handler for the
            // ManagerProvider.
            final TechnicalContext techCtx = TechnicalContext.init(servicesRepository, db, messageHandler);
            // try-with-resources closes the provider before the outer catch and finally blocks
            // run.
            try (ManagerProvider managerProvider = ManagerProvider.initialise(-1,
                    new PeriodImpl(treatmentMo.get(startDateField), treatmentMo.get(endDateField)),
                    techCtx)) {
                runSpecificCheck(treatmentMo, userId, db, servicesRepository, managerProvider);
                // The check's work is committed before getStatus, so the status update is a
                // separate commit. If getStatus throws, the check's work stays committed and the
                // catch block marks the row with status 3.
                db.commit();
                // Returns -1 on error, 1 on warning and 0 otherwise, the same convention as
                // TreatmentFunctorUtils.getErrorCode.
                return getStatus(db);
            }
        } catch (ProcessCanceledException e) {
            // A cancellation is rethrown without changing the status, so the row keeps the status
            // it already had, normally the default one; the finally block still rolls back and
            // closes the connection.
            throw e;
        } catch (Exception e) {
            // The check's own work is rolled back first, then status 3 records the failure on a
            // fresh connection; db may still be null if getDb itself threw.
            if (db != null) {
                db.rollbackAndClose();
                // Nulling the variable keeps the finally block from closing this connection a
                // second time if the next getDb throws.
                db = null;
            }
            try {
                db = DbFactory.getDb();
                // Status 3 is the same error status that getStatus writes when the handler has
                // errors.
                updateInspectionResultStatus(3, db);
            } catch (Exception statusError) {
                // The original exception is still the one thrown; a failure to record the status
                // only rides along as suppressed.
                e.addSuppressed(statusError);
            }
            throw e;
        } finally {
            if (db != null) {
                // Closes whichever connection is still open: the check's connection after a normal
                // return, where everything was already committed, or the status-update connection.
                db.rollbackAndClose();
            }
        }
    }

    /**
     * Runs actual check, to be implemented in each subclass
     *
     * @throws Exception
     */
    protected abstract void runSpecificCheck(ManagedObject treatmentMo, int userId, Db db, ServicesRepository servicesRepository, ManagerProvider managerProvider) throws Exception;

    /**
     * Checks if parent ptf type is aggregated, and return true if it is
     */
    protected boolean checkIsAggregatedPtf(ManagedObject treatmentMo, ManagedObject portfMo) {

        // Only decides whether a warning is logged; the result of the method depends on the
        // portfolio alone.
        final boolean onlyForPortfolioSimple = isOnlyForPortfolioStandard(1, treatmentMo.getObjectType());
        final boolean isPtfAggregated = isAggregated(portfMo);

        // Any aggregated portfolio returns true, so the caller can skip it. The warning is added
        // only when the treatment is limited to standard portfolios.
        if (isPtfAggregated) {
            if (onlyForPortfolioSimple) {
                messageHandler.log(Message.warning("msg.aggregated.ptf.not.allowed.for.this.treatment").
                        set("PORTF_NAME", (Serializable) portfMo.get(PortfolioType.NAME)).
                        set("TREATMENT_NAME", treatmentMo.getObjectType().getName()), null, null);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the portfolio composition according dates.
     */
    protected List<Composition> getCompositions(ManagedObject portfMo, Date beginDate, Date endDate, Db db) {
        // Selects the compositions that overlap the window. The bounds are strict, so a
        // composition that begins exactly at endDate, or ends exactly at beginDate, is left out; a
        // null END_DATE counts as still open.
        List<ManagedObject> ptfCompoMos = db.getQueryBuilder(PortfolioCompositionType.INSTANCE, and(
                equal(PortfolioCompositionType.PARENT_PTF_ID, portfMo.get(PortfolioType.ID)),
                strictlyLesserThan(PortfolioCompositionType.BEGIN_DATE, endDate),
                or(
                        isNull(PortfolioCompositionType.END_DATE),
                        strictlyGreaterThan(PortfolioCompositionType.END_DATE, beginDate))
        )).selectAll().getQuery().executeAsMoList();

        List<Composition> compositions = new ArrayList<>();
        for (ManagedObject ptfCompo : ptfCompoMos) {
            // Clips each composition to the window. Example: a composition from day 10 to day 40
            // with a window from day 20 to day 60 yields day 20 to day 40.
            Date minEndDate = DateUtils.minDate(ptfCompo.get(PortfolioCompositionType.END_DATE), endDate);
            Date maxBeginDate = DateUtils.maxDate(ptfCompo.get(PortfolioCompositionType.BEGIN_DATE), beginDate);
            compositions.add(new Composition(ptfCompo.get(PortfolioCompositionType.CHILD_PTF_ID), maxBeginDate, minEndDate));
        }
        return compositions;
    }

    /**
     * Commits right away on the given connection. getStatus writes status ids 1, 2 and 3 for ok,
     * warning and error.
     */
    private void updateInspectionResultStatus(final int infoStatusId, Db db) {
        db.getUpdateBuilder(InspectionResultType.INSTANCE, equal(InspectionResultType.ID, inspectionResultId)).
                update(InspectionResultType.STATUS_ID, infoStatusId).
                getUpdater().update();
        db.commit();
    }

    /**
     * Example: when the group field exists and holds a value, the type comes from the group's
     * target type even if the entity field is also filled. getEntityId applies the same rule, so
     * the id and the type always match.
     */
    protected Integer getEntityType(ManagedObject treatmentMo) {
        if (entityGroupIdField != null && treatmentMo.get(entityGroupIdField) != null) {
            return TEntityTypeType.getEntityTypeFromObjectType(entityGroupIdField.getTargetType());
        } else {
            return TEntityTypeType.getEntityTypeFromObjectType(entityIdField.getTargetType());
        }
    }

    protected Integer getEntityId(ManagedObject treatmentMo) {
        if (entityGroupIdField != null && treatmentMo.get(entityGroupIdField) != null) {
            return treatmentMo.get(entityGroupIdField);
        } else {
            return treatmentMo.get(entityIdField);
        }
    }

    protected Date getStartDate(ManagedObject treatmentMo) {
        return treatmentMo.get(startDateField);
    }

    protected Date getEndDate(ManagedObject treatmentMo) {
        return treatmentMo.get(endDateField);
    }

    /**
     * Static counterpart of the portfolio version, reading the delay from a composite index
     * instead.
     */
    public static Date getExpectedArrivalDateFromIndex(Integer indexId, ServicesRepository serviceRepository) {
        int supplyDelay = getSupplyDelayFromIndex(indexId, serviceRepository);
        return DateUtils.removeDaysFromDate(new Date(), supplyDelay);
    }

    /**
     * The index's own delay wins; otherwise the global ParamManager value is used, and a null from
     * both fails on unboxing.
     */
    public static int getSupplyDelayFromIndex(Integer indexId, ServicesRepository serviceRepository) {
        ManagedObject compositeIndexMo = serviceRepository.get(CompositeIndexManager.class).getCompositeIndex(indexId);
        Integer dataSupplyDelay = compositeIndexMo.get(CompositeIndexType.DATA_SUPPLY_DELAY);
        if (dataSupplyDelay == null) {
            dataSupplyDelay = serviceRepository.get(ParamManager.class).getDataSupplyDelay();
        }
        return dataSupplyDelay;
    }

    /**
     * The definition id comes from the functor registered for the treatment's object type, not
     * from a field of the treatment itself.
     */
    private Integer getTreatmentDefId(ManagedObject treatmentMo) {
        final TreatmentFunctor functor = getFunctor(treatmentMo.getObjectType());
        return functor.getTreatmentDef().get(TreatmentDefinitionType.ID);
    }

    /**
     * Errors take precedence over warnings: a handler holding both gives status 3 and returns -1.
     */
    private int getStatus(Db db) {
        if (messageHandler.hasError()) {
            updateInspectionResultStatus(3, db);
            return -1;
        } else if (messageHandler.hasWarning()) {
            updateInspectionResultStatus(2, db);
            return 1;
        } else {
            updateInspectionResultStatus(1, db);
            return 0;
        }
    }
}
