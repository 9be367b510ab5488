/*
 * Runs one data import, from the format and its sources to the loaded data, and records progress
 * in a DbFollowupHandler session. Each public run method passes runImport a provider that turns
 * the freshly read dictionary into a FormatAndSource. It does this either by parsing the given XML
 * or by parsing the XML stored on the format row. runImport then creates or retries the session,
 * extracts, may split the session into parallel blocks, transforms and transcodes, loads, and
 * finally launches the after-commit additional process. The dictionary, format, follow-up handler
 * and provider are instance fields, replaced on each run and read by the later steps. aknowledge
 * reuses the provider of the last run.
 */
package com.brabetor.di.engine;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.Chronometer;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryLoader;
import com.brabetor.di.dictionaries.DictionaryReader;
import com.brabetor.di.engine.extractor.ExtractorEngine;
import com.brabetor.di.engine.load.LoadEngine;
import com.brabetor.di.engine.parallel.ParallelBlockSplitter;
import com.brabetor.di.engine.parallel.ParallelContextCopy;
import com.brabetor.di.engine.transcos.ExternalTranscoManager;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.engine.transcos.TransformationsEngine;
import com.brabetor.di.engine.transcos.parallel.TranscoThread;
import com.brabetor.di.followup.DbFollowupHandler;
import com.brabetor.di.followup.MessageHandlerToLogger;
import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.xml.FormatAndSource;
import com.brabetor.di.formats.xml.XmlSourceParser;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesManagerFactory;
import com.brabetor.di.sources.Source;
import com.brabetor.di.utils.ProcessCancelChecker;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.di.audit.TIntegrationStepType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataImportEngine {

	private static final Log                          log = LogFactory.getLog(DataImportEngine.class);
	private final Db                                  db;
	private final DILogger                            logger;
	private final ImpactAnalysisLauncher              impactAnalysisLauncher;
	private final ImpactRecomputeValuationsService         impactRecomputeValuations;
	private final RimesDataProviderService            rimesDataProviderService;
	private final ProcessCancelChecker                processCancelChecker;
	private final int                                 userId;
	private final ServicesRepository								servicesRepository;
	private final TechnicalContext				technicalContext;
	private DbFollowupHandler                         followupHandler;
	private final DIAdditionnalProcessLauncher        additionnalProcessLauncher;
	private final DictionaryLoader                    dictionaryLoader;
	/**
	 * Copied from the format on each run, and stays false until a format has been read.
	 */
	private boolean                                   shouldFailOnEmptySource = false;
	/**
	 * Kept after the run so that aknowledge can rebuild the same FormatAndSource; null until
	 * initImport has run once.
	 */
	private FormatAndSourceProvider                   formatAndSourceProvider;
	private String[]                                  xmlDictionaries;
	private Dictionary                                dictionary;
	private Format									format;

	/**
	 * @param logger
	 *            The object in charge of logging during the process
	 */
	public DataImportEngine(DictionaryLoader dictionaryLoader, DILogger logger, DIAdditionnalProcessLauncher additionnalProcessLauncher,
		ImpactAnalysisLauncher impactAnalysisLauncher, ImpactRecomputeValuationsService impactRecomputeValuations,
		RimesDataProviderService rimesDataProviderService, ProcessCancelChecker processCancelChecker, TechnicalContext technicalContext) {
		this.dictionaryLoader = dictionaryLoader;
		this.additionnalProcessLauncher = additionnalProcessLauncher;
		this.technicalContext = technicalContext;
		// The database, user id and services repository are read once from the technical context,
		// so they stay the same for every run of this instance.
		this.db = this.technicalContext.getDb();
		this.logger = logger;
		this.impactAnalysisLauncher = impactAnalysisLauncher;
		this.impactRecomputeValuations = impactRecomputeValuations;
		this.rimesDataProviderService = rimesDataProviderService;
		this.processCancelChecker = processCancelChecker;
		this.userId = technicalContext.getUserId();
		this.servicesRepository = technicalContext.getServicesRepository();
	}

	/**
	 * Method to import a format and a xml, without reading the format from the DB
	 *
	 * @param formatId
	 *            the formatId, given to import
	 * @param xml
	 *            the xml String
	 * @return the sessionId
	 * @throws Exception
	 */
	public Integer run(Integer formatId, String xml) throws Exception {
		log.warn("DataImport start for specified file for formatId=" + formatId);
		// The lambda reads followupHandler only when runImport calls it, after initImport has
		// created the handler for this run, not when run is invoked.
		return runImport(null, null, dictionary -> {
			FormatAndSource formatAndSource = XmlSourceParser.parse(xml, dictionary, followupHandler,
				new MessageHandlerToLogger(logger), rimesDataProviderService, db);
			formatAndSource.setFormatId(formatId);
			return formatAndSource;
		});
	}

	/**
	 * Imports using the format stored in the DB, or retries an existing session
	 *
	 * @param formatId
	 *            the formatId : mandatory
	 * @param sessionId
	 *            the sessionId (null to create a new session)
	 * @param stepId
	 *            the step to retry from (null for standard imports)
	 * @return sessionId
	 * @throws Exception
	 */
	public Integer run(Integer formatId, Integer sessionId, Integer stepId) throws Exception {
		log.warn("DataImport start for formatId=" + formatId + ", sessionId=" + sessionId + ", stepId=" + stepId);
		// A non-null sessionId makes this a retry from stepId; in every case the format XML is
		// read again from the DB row.
		return runImport(sessionId, stepId, dictionary -> readFormat(formatId, dictionary));
	}

	/**
	 *
	 * @param sessionId
	 *            the sessionId
	 * @param stepId
	 *            the stepId
	 * @param provider
	 *            the formateandsource object
	 * @return sessionId
	 * @throws Exception
	 */
	private Integer runImport(Integer sessionId, Integer stepId, FormatAndSourceProvider provider) throws Exception {
		Chronometer chronometer = Chronometer.init();
		FormatAndSource formatAndSource = null;
		try {
			formatAndSource = initImport(provider);
			log.warn("******* ANALYSING DICTIONARY AND FORMAT: " + chronometer.getDeltaFromStart());
			chronometer.reset();
			RulesManager rulesManager = RulesManagerFactory.create(format, dictionary, logger, servicesRepository);
			// If a failure happens here or earlier, sessionId keeps the caller's value, null for a
			// new import, and the catch blocks return that value.
			sessionId = initImport(sessionId, formatAndSource, stepId);
			// Returning here still runs the finally block, so sources are closed and the session
			// is ended, but the after-commit process is not launched.
			if (logger.hasError()) {
				return sessionId;
			}
			extract(sessionId, stepId, formatAndSource);
			log.warn("******* EXTRACT : " + chronometer.getDeltaFromStart());
			chronometer.reset();
			Set<Integer> blockIds = computeParallelBlockIds(sessionId, formatAndSource);
			performTranscoAndLoad(sessionId, stepId, rulesManager, blockIds, formatAndSource);
			processCancelChecker.check();
			if (impactRecomputeValuations.run(userId)) {
				log.warn("******* IMPACT-ANALYSIS LAUNCHED");
			}
		} catch (MessageException e) {
			// A functional message is logged and the method returns from the catch, so the
			// after-commit process is skipped.
			logger.log(e.getFunctionalMessage());
			return sessionId;

		} catch (AlreadyLoggedException e) {
			return sessionId;
		} catch (Exception e) {
			// Exceptions the cancel checker asks to rethrow leave after the finally block runs;
			// any other exception is logged and execution falls through to the after-commit
			// launch.
			if (processCancelChecker.shouldRethrowsException(e)) {
				throw e;
			}
			logger.log(e);
		} finally {
			// Runs on every exit path, including the early returns, so the follow-up session is
			// always ended before any after-commit work starts.
			closeAllSources(formatAndSource);
			log.warn("Data import end");
		}
		launchAdditionnalProcesses(sessionId, chronometer, formatAndSource);
		return sessionId;
	}

	private FormatAndSource initImport(FormatAndSourceProvider provider) throws Exception {
		// Read dictionary and format
		formatAndSourceProvider = provider;
		// Cleared first so that, if the provider fails, format stays null and
		// launchAdditionnalProcesses does not launch with the format of an earlier run.
		format = null;
		// A new handler is created for each run, and it must exist before getFormatAndSource
		// because both providers pass it to the XML parser.
		followupHandler = new DbFollowupHandler(db, userId);
		xmlDictionaries = dictionaryLoader.getXmlDictionaries();
		dictionary = DictionaryReader.readDictionary(xmlDictionaries, logger);
		processCancelChecker.check();
		FormatAndSource formatAndSource = provider.getFormatAndSource(dictionary);
		format = formatAndSource.getFormat();
		followupHandler.setLoggingMode(format.isDebugMode());
		shouldFailOnEmptySource = format.shouldFailOnEmptySource();
		return formatAndSource;
	}

	private Set<Integer> computeParallelBlockIds(Integer sessionId, FormatAndSource formatAndSource) {
		DIExecutionMode executionMode = formatAndSource.getExecutionMode();
		Set<Integer> blockIds = Collections.emptySet();
		// Only this execution mode can produce blocks; every other mode gets an empty set, which
		// makes transformAndTranscode take the sequential path.
		if (executionMode == DIExecutionMode.ONE_SESSION_MULTIPLE_THREAD) {
			blockIds = ParallelBlockSplitter.updateParallelBlockIfNeeded(sessionId, format, dictionary, db);
		}
		return blockIds;
	}

	private void closeAllSources(FormatAndSource formatAndSource) {
		if (formatAndSource != null) {
			Source[] sources = formatAndSource.getDataImportSources();
			for (Source source : sources) {
				source.close();
			}
		}
		// The follow-up session is ended even when no FormatAndSource was obtained.
		endSession();
	}

	private void launchAdditionnalProcesses(Integer sessionId, Chronometer chronometer, FormatAndSource formatAndSource) {
		try {
			// Additionnal Process Launching (After Commit)
			chronometer = Chronometer.init();
			log.warn("Launching 'Additional Treatments After Commit'");
			// format is null when reading it failed; nothing is launched then, but the finish time
			// is still logged.
			if (format != null) {
				additionnalProcessLauncher.launch(format.getAfterCommitAdditionnalProcess(), sessionId, formatAndSource);
			}
		} catch (AlreadyLoggedException e) {
			// Nothing to do, the error has already been logged by the launcher
		} finally {
			log.warn("'Additional Treatments After Commit' Finished: " + chronometer.getDeltaFromStart());
		}
	}

	private void performTranscoAndLoad(Integer sessionId, Integer stepId, RulesManager rulesManager, Set<Integer> blockIds,
		FormatAndSource formatAndSource) throws Exception {
		Chronometer chronometer = Chronometer.init();
		//launch transco and loads if required
		try (TranscoValuesHolder transcoValuesHolder = transformAndTranscode(sessionId, stepId, rulesManager, blockIds, formatAndSource)) {
			processCancelChecker.check();
			log.warn("******* TRANSFO-TRANSCO : " + chronometer.getDeltaFromStart());
			chronometer.reset();
			load(sessionId, stepId, rulesManager, transcoValuesHolder, blockIds, formatAndSource);
		}
		processCancelChecker.check();
		// Measured from the reset after transco, so this time covers the load and the closing of
		// the holder.
		log.warn("******* LOAD : " + chronometer.getDeltaFromStart());
		chronometer.reset();
	}

	/**
	 * Aknowledge previously imported stream DI. This will launch the aknowledge method of the current Format's stream object
	 */
	public void aknowledge() {
		// A fresh dictionary is read and the provider of the last run rebuilds the format and
		// sources, so this must follow a run; the follow-up session is not touched here.
		Dictionary localDictionary = DictionaryReader.readDictionary(dictionaryLoader.getXmlDictionaries(), logger);
		FormatAndSource formatAndSource = null;
		try {
			formatAndSource = formatAndSourceProvider.getFormatAndSource(localDictionary);
			Chronometer chronometer = Chronometer.init();
			formatAndSource.getAknowledger().aknowledge();
			log.warn("******* AKNOWLEDGE : " + chronometer.getDeltaFromStart());
		} finally {
			// Sources are closed even when the acknowledgement throws.
			if (formatAndSource != null) {
				Source[] sources = formatAndSource.getDataImportSources();
				for (Source source : sources) {
					source.close();
				}
			}
		}
	}

	public boolean shouldFailOnEmptySource() {
		return shouldFailOnEmptySource;
	}

	private FormatAndSource readFormat(Integer formatId, Dictionary dictionary) {
		log.info("Format and sources read");
		try {
			// Selects the format row whose id equals formatId as a single managed object, then
			// parses its XML column with the same handlers the XML-string run uses.
			ManagedObject formatMo = db.getQueryBuilder(DIFormatType.INSTANCE, Constraints.equal((Field) DIFormatType.ID, formatId)).selectAll().getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			FormatAndSource formatAndSource = XmlSourceParser.parse((String) formatMo.get((Field) DIFormatType.XML), dictionary, followupHandler,
				new MessageHandlerToLogger(logger), rimesDataProviderService, db);
			formatAndSource.setFormatId(formatId);
			return formatAndSource;
		} catch (Exception e) {
			// Every failure, parse errors included, is logged here first and then rethrown as
			// BsmSystemException carrying the same message.
			Message message = Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage());
			logger.log(message, e);
			throw new BsmSystemException(message, e);
		}
	}

	private Integer initImport(Integer sessionId, FormatAndSource formatAndSource, Integer stepId) {
		// A null sessionId starts a new session named after the stream and tied to the format id.
		// A non-null one is a retry and needs a step: run(12, 345, null) throws here, and
		// runImport logs that as an unexpected exception.
		if (sessionId == null) {
			sessionId = followupHandler.createNewSession(formatAndSource.getFormat().getStreamName(), formatAndSource.getFormatId());
		} else {
			if (stepId == null) {
				throw new RuntimeException("Step id cannot be null for retry");
			} else {
				followupHandler.retrySession(sessionId, stepId);
			}
		}
		return sessionId;
	}

	private void extract(Integer sessionId, Integer stepId, FormatAndSource formatAndSource) throws Exception {
		// Extraction and its pre-extract process only happen on a fresh import; any retry step
		// skips them.
		if (stepId == null) {
			log.info("Extraction start for session " + sessionId);
			additionnalProcessLauncher.launch(format.getPreExtractAdditionnalProcess(), sessionId, formatAndSource);
			ExtractorEngine extractorEngine = new ExtractorEngine();
			DbFormatedDataContainer dataContainer = new DbFormatedDataContainer(db, followupHandler);
			extractorEngine.launch(formatAndSource, dataContainer, followupHandler);
		}
		// The cancel check runs for retries as well, before any transco starts.
		processCancelChecker.check();// Before to launch transco
	}

	private TranscoValuesHolder transformAndTranscode(Integer sessionId, Integer stepId, RulesManager rulesManager, Set<Integer> blockIds,
		FormatAndSource formatAndSource)
		throws AlreadyLoggedException, MessageException {
		TranscoValuesHolder transcoValuesHolder = null;
		// The retry flags of the session and of its audit rows are cleared and committed before
		// the step is checked, so they are reset even when this step skips transco.
		updateAuditRetryFlag(sessionId);
		if (transcoStepRequested(stepId)) {
			additionnalProcessLauncher.launch(format.getPreTranscoAdditionnalProcess(), sessionId, formatAndSource);
			// With no blocks, a single TransformationsEngine processes the whole session and
			// returns the holder that load uses. With blocks, each block is transcoded in its own
			// thread and no holder is returned.
			if (blockIds.isEmpty()) {
				ExternalTranscoManager transcoManager = new ExternalTranscoManager(db, format.getImpactedStreamFields(), format, userId,
					followupHandler);
				TransformationsEngine transformationsEngine = new TransformationsEngine(db, rulesManager, transcoManager, dictionary,
					followupHandler);
				transcoValuesHolder = transformationsEngine
					.applyAllTransformations(sessionId, format.getStreamName(), format.getImpactedStreamFields(), format, null);
			} else {
				//if there is some parallel block ids, launch parallel transcos
				launchAllTranscosInParallel(sessionId, blockIds);
			}
		}
		return transcoValuesHolder;
	}

	private void launchAllTranscosInParallel(Integer sessionId, Set<Integer> blockIds) {
		int nbBlocks = blockIds.size();
		log.info("Using parallel transco with " + nbBlocks + " threads");
		// The pool has at least four threads and otherwise one per block: 2 blocks give 4 threads,
		// 10 blocks give 10.
		ExecutorService executorService = Executors.newFixedThreadPool(Math.max(nbBlocks, 4));
		try {
			List<Future> futures = new ArrayList<>();
			for (Integer blockId : blockIds) {
				// Each block gets its own ParallelContextCopy, built from the XML dictionaries
				// rather than from this engine's dictionary instance.
				ParallelContextCopy copy = ParallelContextCopy.copy(xmlDictionaries, format.getImpactedStreamFields(), format, format, servicesRepository);
				Callable transcoThread = MultiTenantEntryPoint.DataImport
					.dataImportMultiThreadRun(new TranscoThread(format.getStreamName(), copy, sessionId, blockId, userId));
				log.info("Launching 1 Transco thread out of " + nbBlocks);
				Future<Object> future = executorService.submit(transcoThread);
				futures.add(future);
			}
			log.info("Waiting for all Transco threads to finish");
			waitForAllThreads(futures);
			log.info("All Transco threads done.");

		} finally {
			// Stops any task still running when this method exits, for example after an exception
			// thrown while tasks were being submitted.
			executorService.shutdownNow();
		}
	}

	private void load(Integer sessionId, Integer stepId, RulesManager rulesManager, TranscoValuesHolder transcoValuesHolder, Set<Integer> blockIds,
		FormatAndSource formatAndSource)
		throws AlreadyLoggedException {
		// Load runs for a fresh import, a transco retry or a load retry. The end process on the
		// next line is launched whatever the step.
		if (TIntegrationStepType.LOAD.equals(stepId) || transcoStepRequested(stepId)) {
			additionnalProcessLauncher.launch(format.getPreLoadAdditionnalProcess(), sessionId, formatAndSource);
			LoadEngine loadEngine = new LoadEngine(dictionary, followupHandler, rulesManager, transcoValuesHolder, format, impactAnalysisLauncher, technicalContext);
			loadEngine.load(sessionId, blockIds, xmlDictionaries);
		}
		additionnalProcessLauncher.launch(format.getEndAdditionnalProcess(), sessionId, formatAndSource);
	}

	private void endSession() {
		try {
			followupHandler.endSession();
			followupHandler.close();
		} catch (Exception e1) {
			logger.log(e1);
		}
	}

	private void updateAuditRetryFlag(Integer sessionId) {
		db.getUpdateBuilder(DISessionType.INSTANCE, Constraints.equal((Field) DISessionType.ID, sessionId))
			.update((Field) DISessionType.TO_BE_RETRIED, Boolean.FALSE).getUpdater().update();
		db.getUpdateBuilder(DIAuditType.INSTANCE, Constraints.equal((Field) DIAuditType.SESSION_ID, sessionId)).update((Field) DIAuditType.TO_BE_RETRIED, Boolean.FALSE)
			.getUpdater().update();
		db.commit();
	}

	private boolean transcoStepRequested(Integer stepId) {
		// A null step means a full import, which includes transco.
		if (stepId == null) {
			return true;
		}
		return TIntegrationStepType.TRANSCODIFICATION.equals(stepId);
	}

	private void waitForAllThreads(List<Future> futures) {
		Exception failure = null;
		for (Future future : futures) {
			try {
				// A failed block is logged. The remaining threads are still awaited, then the
				// import stops before load.
				future.get();
			} catch (Exception e) {
				// A failed get with InterruptedException clears the thread's interrupt status, so
				// it is set again before the loop moves on.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				log.error("One thread of DI failed. Global Transco will be corrupted", e);
				// Only the first failure in list order becomes the cause and later ones are only
				// logged: if the second and third futures fail, the second one's error is wrapped.
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			// Thrown out of transformAndTranscode before load is reached; runImport then handles
			// it like any other unexpected exception.
			throw new RuntimeException("Parallel transco failed", failure);
		}
	}
}
