/*
 * Loads the lines of a formatted-data stream into target tables, either in one pass on a
 * caller-supplied Db or one block at a time on a Db it opens itself. performLoad walks the stream
 * line by line and hands each line to a dispatcher, which calls back through MoOperationsApplier
 * into runLoadLineOperations with that line's valued operations. runValuatedOperations applies
 * rules, null checks and existence checks to turn those operations into a list of
 * DrimLoadOperation, and runAllOperations then processes that list. Errors go through loadError,
 * which outside best-effort mode rolls back and resets the session's audit rows. Commit functors
 * gathered along the way live in shared instance state and are run and cleared at commit points.
 */
package com.brabetor.di.engine.load;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.dispatching.ApplyDispatchedMoOperations;
import com.brabetor.di.engine.load.dispatching.CurrentLineContext;
import com.brabetor.di.engine.load.dispatching.FromDisTableToDrimTablesDispatcher;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.plans.MoOperationContainer;
import com.brabetor.di.engine.load.utils.CancelAndReplaceDeletedMoImpl;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.engine.load.utils.MemoryAccessorHolder;
import com.brabetor.di.engine.parallel.ParallelContextCopy;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.followup.DiMessageException;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.followup.LoadStats;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.rules.RulesContextImpl;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Each entry method reassigns the db, followupHandler, paramProvider, rulesManager and
 * transcoValuesHolder fields before the load runs, so every helper below reads whatever the latest
 * entry call set.
 */
public class ByBlockLoader implements FormatedDataValueProvider {
    /**
     * Assigned by performLoad; getValue and the inner applier read the current line's accessors
     * from it.
     */
    private DISMoStream formatedDataMoStream;
    private final Integer sessionId;
    private final int userId;
    private final Dictionary.Stream stream;
    private final ObjectType disTableType;
    private final ObjectType mainDrimTableType;
    private TranscoValuesHolder transcoValuesHolder;
    private final Dictionary.StreamField[] impactedStreamFields;
    private ParametersProvider paramProvider;
    private RulesManager rulesManager;
	private final boolean autoIncrementId;
    /**
     * Filled by before-load rules and by the after-creation and after-update providers;
     * runCommitFunctors runs them and then empties the list.
     */
    private final List<RulesManager.OnCommitFunctor> onCommitFunctors = new ArrayList<>();
    /**
     * Holds a Db only while a load runs; both entry methods set it back to null in their finally
     * blocks.
     */
    private Db db;

    private FollowupHandler followupHandler;

    /**
     * Resolves the stream, its main target type, the auto-increment flag and the DIS table type
     * from the dictionary by stream name; impactedStreamFields is passed on unchanged to the
     * MoOperationContainer built for each load.
     */
    public ByBlockLoader(String streamName, Dictionary dictionary, Dictionary.StreamField[] impactedStreamFields, Integer sessionId, int userId) {
        this.sessionId = sessionId;
        this.userId = userId;
        stream = dictionary.getStream(streamName);
        this.impactedStreamFields = impactedStreamFields;
        mainDrimTableType = stream.getMainDrimType();
        autoIncrementId = stream.isAutoIncrementId();
        disTableType = dictionary.getObjectType(streamName);
    }

    /**
     * Runs the load with a null block id on the caller's Db. The finally block commits that Db
     * even if performLoad throws, but does not close it.
     */
    public void loadAllBlocks(Db db, ParametersProvider paramProvider, FollowupHandler followupHandler, RulesManager rulesManager, TranscoValuesHolder transcoValuesHolder) {
        this.paramProvider = paramProvider;
        this.followupHandler = followupHandler;
        this.rulesManager = rulesManager;
        this.transcoValuesHolder = transcoValuesHolder;
        try {
            this.db = db;
            performLoad(db, impactedStreamFields, sessionId, null);
        } finally {
            db.commit();
            this.db = null;
        }
    }

    /**
     * Opens its own Db and builds the follow-up handler and transco holder from the parallel copy,
     * then returns the block's stats. The try-with-resources closes LoadStats before the outer
     * finally flushes follow-up states, closes the transco holder and commits and closes the Db.
     */
    public LoadStats.StatsContainer loadOneBlock(Integer blockId, ParallelContextCopy copy) {
        this.rulesManager = copy.getRulesManager();
        try {
            this.db = DbFactory.getDb();
            try (LoadStats loadStats = new LoadStats(db)) {
                this.followupHandler = copy.createFollowupHandler(sessionId, loadStats, db);
                this.paramProvider = copy.getParametersProvider();
                this.transcoValuesHolder = new TranscoValuesHolder(followupHandler, db);
                performLoad(db, impactedStreamFields, sessionId, blockId);
                return loadStats.getStates();
            }
        } finally {
            this.followupHandler.flushAllStates();
            this.transcoValuesHolder.close();
            this.db.commitAndClose();
            db = null;
        }
    }

    @Override
    public Integer getCurrentSessionId() {
        return sessionId;
    }

    @Override
    public Integer getUserId() {
        return userId;
    }

    @Override
    public Dictionary.Stream getStream() {
        return stream;
    }

    @Override
    public Object getValue(Field formatedDataField) {
        AccessorHolder accessor = formatedDataMoStream.getAccessor(formatedDataField);
        if(accessor == null) {
            return null;
        }
        return accessor.getAccessor().get();
    }

    /**
     * The loop stops after the first line whose dispatch reports a technical error, so later lines
     * are not loaded. After the loop, pending batches are applied and the optimized Db is
     * committed; the stream, container and line context are always closed, in that order.
     */
    private void performLoad(Db db, Dictionary.StreamField[] impactedStreamFields, Integer sessionId, Integer blockId) {
        CurrentLineContext currentLineContext = new CurrentLineContext(stream, followupHandler, transcoValuesHolder, db, paramProvider, rulesManager, userId, sessionId);
        Db optimizedDb = currentLineContext.getOptimizedDb();
        formatedDataMoStream = DISMoStream.initAfterTransco(sessionId, stream, blockId, disTableType, optimizedDb);
        MoOperationContainer moOperationContainer = new MoOperationContainer(currentLineContext, impactedStreamFields, this);
        try {
            FromDisTableToDrimTablesDispatcher dispatcher = new FromDisTableToDrimTablesDispatcher(moOperationContainer, currentLineContext, new MoOperationsApplier(optimizedDb, moOperationContainer));
            boolean hasTechnicalError = false;
            // next() is evaluated before the error flag, so after a technical error the stream
            // still advances once, but that line is not dispatched.
            while (formatedDataMoStream.next() && !hasTechnicalError) {
                followupHandler.enterLineLoads(formatedDataMoStream.getCurrentLineId());
                hasTechnicalError = dispatcher.dispatchCurrentLine();
                formatedDataMoStream.clearMemory();
            }
            dispatcher.close();
            applyAllBatch(moOperationContainer);
            optimizedDb.commit();
        } finally {
            formatedDataMoStream.close();
            moOperationContainer.close();
            currentLineContext.close();
        }
    }

    /**
     * Returns true only for a stop-everything technical error. A commit is planned when
     * (importedLines + 1) is a multiple of the commit frequency: with a frequency of 100,
     * importedLines 99 gives 100 % 100 == 0, so this line commits, while importedLines 0 gives 1
     * and does not.
     */
    private boolean runLoadLineOperations(Db optimizedDb, List<MoOperation> valuatedMoOperations, int importedLines, MoOperationContainer moOperationContainer) {
        boolean isCommitPlanned = (importedLines + 1) % paramProvider.getCommitFrequency() == 0;
        try {
            List<DrimLoadOperation> operations = new ArrayList<>();
            FunctionalError hasFunctionalErrors = runValuatedOperations(valuatedMoOperations, optimizedDb, operations, isCommitPlanned);
            // A fatal functional error stops the load only when best effort is off; a by-pass
            // error fails the line and the load goes on.
            if(hasFunctionalErrors == FunctionalError.FATAL) {
                loadError(optimizedDb, followupHandler, true, paramProvider.isBestEffort(), moOperationContainer);
                return !paramProvider.isBestEffort();
            } else if(hasFunctionalErrors == FunctionalError.BY_PASS) {
                loadError(optimizedDb, followupHandler, false, paramProvider.isBestEffort(), moOperationContainer);
                return false;
            }
            if (runAllOperations(optimizedDb, followupHandler, moOperationContainer, operations, isCommitPlanned)) {
                return true;
            }

            // The optimized Db is committed here only in best-effort mode; otherwise the data
            // waits for the commit at the end of performLoad or is lost to a rollback in
            // loadError.
            if (isCommitPlanned) {
                moOperationContainer.adjustCacheSinceObjectsAreNowInDatabase();
            }
            if (isCommitPlanned && paramProvider.isBestEffort()) {
                runCommitFunctors();
                optimizedDb.commit();
            }
        } catch (Exception e) {
            // Un imprévu technique est survenu
            followupHandler.addMessage(null, Message.error("msg.technicalError")
                    .set("MSG", e.getLocalizedMessage()), e);
            // Any unexpected exception while building or running the operations fails the line
            // with a rollback request, and returning true ends performLoad's loop.
            loadError(optimizedDb, followupHandler, true, paramProvider.isBestEffort(), moOperationContainer);
            return true;
        }
        return false;
    }

    /**
     * The list is cleared after each run, so each functor runs at most once.
     */
    private void runCommitFunctors() {
        for (RulesManager.OnCommitFunctor onCommitFunctor : onCommitFunctors) {
            onCommitFunctor.run(followupHandler);
        }
        onCommitFunctors.clear();
    }

    /**
     * Processes operations in list order and marks the line OK on success. Functional exceptions
     * log their message (with the stream field for DiMessageException), fail the line and return
     * false so loading goes on; any other exception returns true.
     */
    private boolean runAllOperations(Db optimizedDb, FollowupHandler followupHandler, MoOperationContainer moOperationContainer, List<DrimLoadOperation> operations, boolean isCommitPlanned) {
        try {
            for (DrimLoadOperation drimLoadOperation : operations) {
                drimLoadOperation.process();
            }
            followupHandler.leaveLineLoads(TIntegrationStatusType.STATUS_LOAD_OK, isCommitPlanned);
        } catch (DiMessageException e) {
            followupHandler.addMessage(e.getStreamField(), e.getFunctionalMessage(), null);
            loadError(optimizedDb, followupHandler, true, paramProvider.isBestEffort(), moOperationContainer);
        } catch (MessageException e) {
            followupHandler.addMessage(null, e.getFunctionalMessage(), null);
            loadError(optimizedDb, followupHandler, true, paramProvider.isBestEffort(), moOperationContainer);
        } catch (Exception e) {
            // Un imprévu technique est survenu
            followupHandler.addMessage(null, Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()), e);
            loadError(optimizedDb, followupHandler, true, paramProvider.isBestEffort(), moOperationContainer);
            return true;
        }
        return false;
    }

    /**
     * Turns valued operations into load operations, appending them to operations. Returns FATAL if
     * a fatal check stopped the loop, otherwise BY_PASS if any rule check asked for a by-pass,
     * otherwise NONE.
     */
    private FunctionalError runValuatedOperations(List<MoOperation> valuatedMoOperations, Db optimizedDb, List<DrimLoadOperation> operations, boolean commitPlanned) {
        FunctionalError functionnalErrorsToReturn = FunctionalError.NONE;
        List<MoOperation> moOperationStillToPerform = new ArrayList<>(valuatedMoOperations);
        RulesManager.RulesContext rulesContext = new RulesContextImpl(optimizedDb, this, followupHandler, paramProvider);
        for (MoOperation moOperation : valuatedMoOperations) {
            // The operation is removed before its checks, so this list holds only the later
            // operations that hasDependencies inspects.
            moOperationStillToPerform.remove(moOperation);
            // The by-pass check runs once here on the current object and once more below, after
            // modification rules have run and the key checks have passed.
            if (rulesManager.byPassCreationMo(moOperation.get())) {
                continue;
            }

            List<DrimLoadOperation> additionalOperations = rulesManager.applyModificationRules(moOperation, rulesContext);
            // ERROR aborts the whole line; IGNORE skips only this operation.
            if (moOperation.isValidMo() == MoOperation.Validity.ERROR) {
                functionnalErrorsToReturn = FunctionalError.FATAL;
                break;
            } else if (moOperation.isValidMo() == MoOperation.Validity.IGNORE) {
                continue;
            }
            ManagedObject updatedMo = moOperation.get();
            // A required key that is null is fatal for the main type; for any other type, only
            // that operation is skipped.
            if (!controlNullValuesForKeys(updatedMo, moOperation.getImpactedStreamFields())) {
                if (updatedMo.getObjectType().equals(mainDrimTableType)) {
                    functionnalErrorsToReturn = FunctionalError.FATAL;
                } else {
                    continue;
                }
                break;
            }
            if (rulesManager.byPassCreationMo(updatedMo)) {
                continue;
            }
            Set<Field> updatedFields =moOperation.getUpdatedFields();
            Set<Field> createdFields = moOperation.getCreatedFields();
            FunctionalError functionalErrors = rulesManager.checkMo(updatedMo, updatedFields, createdFields, rulesContext);
            if (functionalErrors == FunctionalError.FATAL) {
                functionnalErrorsToReturn = FunctionalError.FATAL;
                break;
            }
            else if (FunctionalError.BY_PASS == functionalErrors) {
                functionnalErrorsToReturn = FunctionalError.BY_PASS;
                continue;
            }


            // Records keys that before-load rules cancel and replace; it is queried below to
            // choose after-creation over after-update operations.
            CancelAndReplaceDeletedMoImpl cancelAndReplaceDeletedMo = new CancelAndReplaceDeletedMoImpl();
            RulesManager.OnCommitFunctor commitFunctor = rulesManager.applyBeforeLoadRules(updatedMo, updatedFields, cancelAndReplaceDeletedMo, rulesContext);
            // The NULL sentinel means the rules returned nothing to run at commit, so it is not
            // queued.
            if (commitFunctor != RulesManager.OnCommitFunctor.NULL) {
                onCommitFunctors.add(commitFunctor);
            }

            // A null result selects the create path; otherwise the row in base drives the update
            // path.
            ManagedObject moInBase = moOperation.alreadyExist(updatedMo.getKey());
            if (moInBase == null) {
                // A new row missing a required non-key value is fatal when it is the main type or
                // when a later operation links to its type, since that operation would point at a
                // row never created; otherwise only this operation is skipped.
                if (!controlNullValuesForCreate(updatedMo)) {
                    if (hasDependencies(updatedMo.getObjectType(), moOperationStillToPerform)) {
                        functionnalErrorsToReturn = FunctionalError.FATAL; // on arrete tout
                        break;
                    } else {
                        continue;
                    }
                }
            } else {
                // Null and manual-change handling against the existing row runs before the updated
                // fields are checked for required values.
                moOperation.handleNullValuesAndManualChanges(moInBase);
                if (!controlNullValuesForFields(updatedMo, updatedFields)) {
                    if (updatedMo.getObjectType().equals(mainDrimTableType)) {
                        functionnalErrorsToReturn = FunctionalError.FATAL;
                    } else {
                        continue;
                    }
                    break;
                }
            }

            if (moInBase == null) {
                operations.add(moOperation.create(followupHandler));
                operations.addAll(additionalOperations);
                addAfterCreationOperations(operations, rulesContext, updatedMo, createdFields);
            } else if (hasModifications(moOperation, updatedMo, moInBase)) {
                operations.add(moOperation.update(followupHandler));
                operations.addAll(additionalOperations);

                if (cancelAndReplaceDeletedMo.wasCanceledAndReplaced(updatedMo.getKey())) {
                    addAfterCreationOperations(operations, rulesContext, updatedMo, createdFields);
                } else {
                    addAfterUpdateOperations(operations, rulesContext, updatedMo, updatedFields, moInBase);
                }
            } else if (cancelAndReplaceDeletedMo.wasCanceledAndReplaced(updatedMo.getKey())) {
                addAfterCreationOperations(operations, rulesContext, updatedMo, updatedFields);
            } else if(rulesManager.supportHistoricalValues(updatedMo.getObjectType())) {
                operations.addAll(additionalOperations);
                addAfterUpdateOperations(operations, rulesContext, updatedMo, updatedFields, moInBase);
                followupHandler.entryPassed(updatedMo.getObjectType());
            } else {
                followupHandler.entryPassed(updatedMo.getObjectType());
            }

            // Runs for every operation that was not skipped or stopped above.
            rulesManager.triggModificationsForPostLoad(moOperation.get(), rulesContext);
        }
        // requestApplyAll is appended for every valued operation, including skipped ones, whenever
        // a commit is planned or ids auto-increment, so it comes after all the other load
        // operations.
        for (MoOperation moOperation : valuatedMoOperations) {
            if(commitPlanned || autoIncrementId) {
                operations.add(moOperation.requestApplyAll());
            }
        }

        return functionnalErrorsToReturn;
    }

    private void addAfterCreationOperations(List<DrimLoadOperation> operations, RulesManager.RulesContext rulesContext, ManagedObject updatedMo, Set<Field> createdFields) {
        RulesManager.LoadOperationsProvider loadOperationsProvider = rulesManager.getAfterCreationOperationsProvider(updatedMo, createdFields, rulesContext);
        operations.addAll(loadOperationsProvider.getLoadOperations());
        onCommitFunctors.addAll(loadOperationsProvider.getOnCommitFunctors());
    }

    private void addAfterUpdateOperations(List<DrimLoadOperation> operations, RulesManager.RulesContext rulesContext, ManagedObject updatedMo, Set<Field> updatedFields, ManagedObject moInBase) {
        RulesManager.LoadOperationsProvider loadOperationsProvider = rulesManager.getAfterUpdateOperationsProvider(updatedMo, moInBase, updatedFields, rulesContext);
        operations.addAll(loadOperationsProvider.getLoadOperations());
        onCommitFunctors.addAll(loadOperationsProvider.getOnCommitFunctors());
    }

    /**
     * Always true for the main type. Otherwise it returns true when a remaining operation's type
     * has a LinkField whose target is the failing type; for example, if type A fails and a later
     * operation's type links to A, the line becomes fatal.
     */
    private boolean hasDependencies(ObjectType objectTypeWithError, List<MoOperation> moOperationStillToPerform) {
        if (objectTypeWithError.equals(mainDrimTableType)) {
            return true;
        }
        for (MoOperation moOperation : moOperationStillToPerform) {
            ObjectType operationType = moOperation.getObjectType();
            Collection<Field> fieldCollection = operationType.getFields();
            for (Field field : fieldCollection) {
                if (field instanceof LinkField) {
                    LinkField linkField = (LinkField) field;
                    ObjectType targetType = linkField.getTargetType();
                    if (targetType.equals(objectTypeWithError)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares only the updated fields, using Utils.equals, and returns on the first difference;
     * an empty set gives false.
     */
    private boolean hasModifications(MoOperation moOperation, ManagedObject mo, ManagedObject moInBase) {
        Set<Field> updatedFields = moOperation.getUpdatedFields();
        for (Field updatedField : updatedFields) {
            Object newValue = mo.get(updatedField);
            Object baseValue = moInBase.get(updatedField);
            boolean same = Utils.equals(newValue, baseValue);
            if (!same) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails on the first non-nullable key field whose value is null, without looking at default
     * values. A message is logged only when an impacted stream field feeds that key; otherwise it
     * returns false without a message.
     */
    private boolean controlNullValuesForKeys(ManagedObject managedObject, List<Dictionary.StreamField> impactedStreamFields) {
        Collection<Field> fields = managedObject.getObjectType().getKeyFields();
        for (Field field : fields) {
            if (!field.isNullAllowed() && managedObject.get(field) == null) {
                if (isInImpactedStreamFields(field, impactedStreamFields)) {
                    followupHandler.addMessage(getStreamField(field), getNullValueMessage(field), null);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Only non-key fields are checked here, because keys were checked earlier by
     * controlNullValuesForKeys.
     */
    private boolean controlNullValuesForCreate(ManagedObject managedObject) {
        Collection<Field> fields = managedObject.getObjectType().getFieldsWithoutKeyFields();
        return controlNullValuesForFields(managedObject, fields);
    }

    /**
     * A field fails only when nulls are not allowed, its value is null and it has no default
     * value; the first failure logs a message and stops the check.
     */
    private boolean controlNullValuesForFields(ManagedObject managedObject, Iterable<Field> updateFields) {
        for (Field field : updateFields) {
            if (!field.isNullAllowed() && managedObject.get(field) == null && field.getDefaultValue() == null) {
                followupHandler.addMessage(getStreamField(field), getNullValueMessage(field), null);
                return false;
            }
        }
        return true;
    }

    /**
     * True when any impacted stream field lists this field among its targeted fields.
     */
    private boolean isInImpactedStreamFields(Field field, List<Dictionary.StreamField> impactedStreamFields) {
        for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
            if (Arrays.asList(impactedStreamField.getTargetedDrimFields()).contains(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives an error for the main type and a warning for any other type, with a key-specific
     * message for key fields. TABLE and FIELD are set again at the end with the same values, so
     * both branches carry them.
     */
    private Message getNullValueMessage(Field field) {
        ObjectType objectType = field.getObjectType();
        boolean consideredAsAnError = objectType.equals(mainDrimTableType);
        Message message;
        if (objectType.getKeyFields().contains(field)) {
            message = Message.errorOrWarning("msg.di.load.invalidKey", consideredAsAnError)
                    .set("TABLE", objectType.getTableName()).set("FIELD", field.getColumnName());
        } else {
            message = Message.errorOrWarning("msg.di.noDefaultValue", consideredAsAnError);
        }
        return message
                .set("TABLE", field.getObjectType().getTableName())
                .set("FIELD", field.getColumnName());
    }

    /**
     * Returns the name of the first stream field that targets this field, or null when none does,
     * and that null is passed on to addMessage.
     */
    private String getStreamField(Field field) {
        Dictionary.StreamField[] fields = stream.getFields();
        for (Dictionary.StreamField streamField : fields) {
            Field[] targetedDrimFields = streamField.getTargetedDrimFields();
            for (Field targetedDrimField : targetedDrimFields) {
                if (targetedDrimField.equals(field)) {
                    return streamField.getName();
                }
            }
        }
        return null;
    }

    /**
     * In best-effort mode it only marks the line failed. Otherwise it first marks the line failed
     * with the commit flag set, clears stats and applies pending batches and commit functors, then
     * rolls back and resets audits if asked, and finally reports the line as failed a second time
     * without the commit flag.
     */
    private void loadError(Db db, FollowupHandler followupHandler, boolean rollback, boolean bestEffort, MoOperationContainer moOperationContainer) {
        if (!bestEffort) {
            followupHandler.leaveLineLoads(TIntegrationStatusType.STATUS_LOAD_FAILED, true);
            followupHandler.clearStats();
            applyAllBatch(moOperationContainer);
            if (rollback) {
                db.rollback();
                rollbackAuditsToPreviousStep(db);
            }
        }
        followupHandler.leaveLineLoads(TIntegrationStatusType.STATUS_LOAD_FAILED, false);
    }

    private void applyAllBatch(MoOperationContainer moOperationContainer) {
        moOperationContainer.applyAll();
        runCommitFunctors();
    }

    /**
     * Moves this session's audit rows from LOAD_OK back to TRANSCOS_OK and commits straight away,
     * so the reset holds after the data rollback.
     */
    private void rollbackAuditsToPreviousStep(Db db) {
        db
            .getUpdateBuilder(DIAuditType.INSTANCE,
                Constraints.and(
                    Constraints.equal(DIAuditType.SESSION_ID, sessionId),
                    Constraints.equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_OK)
                )
            ).update(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK)
            .getUpdater().update();
        db.commit();
    }

    /**
     * Callback handed to the dispatcher: it reads line values from the current stream and sends
     * each line's valued operations to runLoadLineOperations with the optimized Db and container
     * bound at construction.
     */
    private class MoOperationsApplier implements ApplyDispatchedMoOperations {
        private final Db optimizedDb;
        private final MoOperationContainer moOperationContainer;

        private MoOperationsApplier(Db optimizedDb, MoOperationContainer moOperationContainer) {
            this.optimizedDb = optimizedDb;
            this.moOperationContainer = moOperationContainer;
        }

        @Override
        public MemoryAccessorHolder getAccessor(Field disField) {
            return formatedDataMoStream.getAccessor(disField);
        }

        @Override
        public boolean dispatch(List<MoOperation> valuatedMoOperations, int lineImported) {
            return runLoadLineOperations(optimizedDb, valuatedMoOperations, lineImported, moOperationContainer);
        }
    }
}
