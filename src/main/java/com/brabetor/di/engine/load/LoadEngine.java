/*
 * Runs the load phase of a data-import session, which writes formatted and transcoded rows into
 * the target tables. The steps run in order. It searches for duplicates, cleans, then aggregates,
 * and stops early on aggregation errors or, outside best-effort mode, on rows still unprocessed or
 * in error at earlier steps. The load itself runs sequentially when no block ids are given.
 * Otherwise it runs one thread per block and merges their stats. It then applies post-load rules,
 * cleans again, runs impact analysis and commits once.
 */
package com.brabetor.di.engine.load;

import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.NextIdOptimizedDelegatingDb;
import com.brabetor.core.util.Chronometer;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.ImpactAnalysisLauncher;
import com.brabetor.di.engine.load.duplicates.DuplicatedLinesSearch;
import com.brabetor.di.engine.load.parallel.LoadThread;
import com.brabetor.di.engine.parallel.ParallelContextCopy;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.followup.LoadStats;
import com.brabetor.di.followup.LoadStats.StatsContainer;
import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;
import static com.brabetor.core.sql.constraints.Constraints.or;

public class LoadEngine {

    private static final Log log = LogFactory.getLog(LoadEngine.class);

    private final Db db;
    private final FollowupHandler followupHandler;
    private final Format format;
    private final ImpactAnalysisLauncher impactAnalysisLauncher;
    private final ServicesRepository servicesRepository;
    private final Dictionary dictionary;
    private final int userId;
    private final RulesManager rulesManager;
    private final ParametersProvider paramProvider;

    /**
     * Not final because init creates a holder when none was supplied.
     */
    private TranscoValuesHolder transcoValuesHolder;

    public LoadEngine(Dictionary dictionary, FollowupHandler followupHandler, RulesManager rulesManager, TranscoValuesHolder transcoValuesHolder, Format format, ImpactAnalysisLauncher impactAnalysisLauncher, TechnicalContext technicalContext) {
        this.db = technicalContext.getDb();
        this.dictionary = dictionary;
        this.userId = technicalContext.getUserId();
        this.rulesManager = rulesManager;
        this.transcoValuesHolder = transcoValuesHolder;
        this.followupHandler = followupHandler;
        this.format = format;
        // The same object acts as format and as the parameters provider.
        this.paramProvider = format;
        this.impactAnalysisLauncher = impactAnalysisLauncher;
        this.servicesRepository = technicalContext.getServicesRepository();
    }

    /**
     * Chargement des données en base depuis la table DI_FORMATED_DATA
     */
    public void load(Integer sessionId, Set<Integer> blockIds, String[] xmlDictionaries) {

        Dictionary.StreamField[] impactedStreamFields = format.getImpactedStreamFields();

        // Holds a value only when init created the transco holder, so the finally block closes
        // only a holder this engine owns.
        Optional<TranscoValuesHolder> autoCloseable = init(sessionId, impactedStreamFields);

        try {

            Chronometer chronometer = Chronometer.init();

            // Duplicates are searched first, so the clean and aggregation steps see their
            // duplicate links.
            DuplicatedLinesSearch.init(format, dictionary, followupHandler, rulesManager.hasAggregationRule(), db).search(sessionId);

            log.warn("Duplicate Search:" + chronometer.getDeltaInSecond());

            log.info("Clean before load");
            rulesManager.clean(db, followupHandler, sessionId);

            //Lancement des règles d'agrégation
            log.info("Aggregate lines");
            // When aggregation reports an error, follow-up is left and the work so far is
            // committed, but no row is loaded.
            boolean hasError = rulesManager.aggregate(new NextIdOptimizedDelegatingDb(db), followupHandler, sessionId, transcoValuesHolder, paramProvider.getCommitFrequency());

            if (hasError) {
                followupHandler.leaveLoads();
                db.commit();
                return;
            }

            if (!paramProvider.isBestEffort()){
                Integer errorsBeforeLoad = getPreviousStepOnError(sessionId);

                // A null count is handled like a positive one, so loading happens only when the
                // count is exactly zero.
                if (errorsBeforeLoad == null || errorsBeforeLoad > 0) {
                    log.warn("Nothing loaded due to errors on previous steps");
                    followupHandler.leaveLoads();
                    db.commit();
                    return;
                }
            }

            log.info("Applying data in base");

            // An empty block set selects the single-threaded loader, which runs on this engine's
            // own Db and transco holder.
            if (blockIds.isEmpty()) {
                log.info("Using sequential load");

                new ByBlockLoader(format.getStreamName(), dictionary, impactedStreamFields, sessionId, userId)
                        .loadAllBlocks(db, paramProvider, followupHandler, rulesManager, transcoValuesHolder);
            } else {
                log.info("Using parallel load with " + blockIds.size() + " threads");
                ExecutorService executorService = getExecutorService(blockIds.size());
                try {
                    List<Future<StatsContainer>> futures = new ArrayList<>();
                    for (Integer blockId : blockIds) {

                        // Each thread gets its own context, rebuilt from the XML dictionaries,
                        // instead of sharing this engine's objects.
                        ParallelContextCopy copy = ParallelContextCopy.copy(xmlDictionaries, impactedStreamFields, paramProvider, format, servicesRepository);

                        Callable loadThread = MultiTenantEntryPoint.DataImport.dataImportMultiThreadRun(new LoadThread(copy, sessionId, blockId, userId, format.getStreamName()));

                        log.info("Launching 1 thread out of " + blockIds.size());
                        Future<StatsContainer> statsContainerFuture = executorService.submit(loadThread);
                        futures.add(statsContainerFuture);
                    }

                    log.info("Waiting for all threads to finish");

                    // Blocks until every future has completed, and throws on the first failed one.
                    List<StatsContainer> statsContainers = waitForAllThreads(futures);
                    log.info("All threads done. Computing aggregated states");
                    // The per-thread stats are merged and written for the session before the
                    // post-load rules run.
                    LoadStats aggregatedStats = new LoadStats(statsContainers, db);
                    aggregatedStats.updateStatsInBase(sessionId, db);
                } finally {
                    // Runs also when a thread fails, so the pool's threads are stopped before the
                    // exception leaves load.
                    executorService.shutdownNow();
                }
            }

            // Post-load rules run before the rules are closed and follow-up is left, then a second
            // clean runs.
            rulesManager.applyPostLoad(followupHandler, db);

            rulesManager.close(followupHandler, db);

            followupHandler.leaveLoads();

            log.info("Clean after load");
            rulesManager.clean(db, followupHandler, sessionId);

            //Lancement de l'analyse d'impact
            impactAnalysisLauncher.runImpactAnalysis(db, sessionId, paramProvider.getImpactAnalysisMode());

            // The only commit on the success path, so an exception in any step above skips it.
            db.commit();

            log.info("End of load");
        } finally {
            //Fermeture des ressources utilisees par les transcos
            autoCloseable.ifPresent(TranscoValuesHolder::close);
        }
    }

    /**
     * A failed thread, or an interrupt while waiting, is logged and rethrown as an unchecked
     * exception, so the load does not go on to the merged stats.
     */
    private List<StatsContainer> waitForAllThreads(List<Future<StatsContainer>> futures) {
        List<StatsContainer> statsContainers = new ArrayList<>();
        // Futures are awaited in submission order, and the first failure stops the wait for the
        // ones after it.
        for (Future<StatsContainer> future : futures) {
            try {
                StatsContainer statsContainer = future.get();
                statsContainers.add(statsContainer);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that future.get cleared, so callers can still see
                // the interrupt.
                Thread.currentThread().interrupt();
                log.error("Interrupted while waiting for DI threads", e);
                throw new IllegalStateException("Interrupted while waiting for DI threads", e);
            } catch (ExecutionException e) {
                log.error("One thread of DI failed", e);
                throw new IllegalStateException("One thread of DI failed", e);
            }
        }
        return statsContainers;
    }

    private ExecutorService getExecutorService(int size) {
        // The pool always has at least four threads; for example 2 blocks give 4 threads and 6
        // blocks give 6.
        return Executors.newFixedThreadPool(Math.max(size, 4));
    }

    private Optional<TranscoValuesHolder> init(Integer sessionId, Dictionary.StreamField[] impactedStreamFields) {

        log.info("Starting load phase for sessionId=" + sessionId);

        // Follow-up enters load mode before any step, and each normal exit of load leaves it.
        followupHandler.enterLoads(paramProvider.isBestEffort());

        // When no holder was passed in, one is created here and its transcos are initialised for
        // the impacted stream fields.
        if (transcoValuesHolder == null) {
            transcoValuesHolder = new TranscoValuesHolder(followupHandler, db);
            transcoValuesHolder.initTranscos(impactedStreamFields);

            return Optional.of(transcoValuesHolder);
        }

        return Optional.empty();
    }

    /**
     * Compte les lignes de la session restées à une étape antérieure au chargement ou en erreur
     * (transcos en échec, doublons ou lignes agrégées en échec de chargement).
     */
    private Integer getPreviousStepOnError(Integer sessionId) {
        return db.getAggregateBuilder(DIAuditType.INSTANCE, and(equal(DIAuditType.SESSION_ID, sessionId),
                or(
                        or(
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_EXTRACTION_FAILED),
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_EXTRACTION_OK),
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSFORMATIONS_FAILED),
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSFORMATIONS_OK)
                        ),
                        or(
                                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_FAILED),
                                and(
                                        equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED),
                                        isNotNull(DIAuditType.DUPLICATED_LINE_ID)
                                ),
                                and(
                                        equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED),
                                        isNotNull(DIAuditType.AGGREGATION_LINE_ID)
                                )
                        )
                )
        )).getCountQuery().getUniqueValue();
    }

}
