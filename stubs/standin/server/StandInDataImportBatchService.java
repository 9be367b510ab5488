/*
 * Stand-in of the application server (the client's host, which is not part of this code): the launches
 * of DataImportBatchService, which run the data import through the project's own engine (com.brabetor.di).
 */
package standin.server;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.di.dictionaries.DictionaryLocatorFromFile;
import com.brabetor.di.engine.DIAdditionnalProcessLauncher;
import com.brabetor.di.engine.DIBatchLogger;
import com.brabetor.di.engine.DataImportEngine;
import com.brabetor.di.engine.ImpactAnalysisLauncher;
import com.brabetor.di.engine.ImpactRecomputeValuationsService;
import com.brabetor.di.utils.DIStatusHelper;
import com.brabetor.di.utils.ProcessCancelChecker;
import com.brabetor.di.utils.SpecificDIFormatChecker;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.treatments.TechnicalMessageHandler;

/**
 * Runs an import, or the retry of a session from one of its steps, with {@link DataImportEngine#run} in
 * the call, on the current client's database: the engine writes the session, its audit rows and the
 * loaded rows there itself. The stand-in has no batch server, no impact analysis and no additional
 * processes: those parts of the engine get their empty forms. Answers the id of the import's Data Import
 * execution (written by {@link StandInTreatmentLaunches} once the engine has run), which the client's batch
 * launcher follows: it ends with the global status of the session ({@link DIStatusHelper}: successfully,
 * with a warning when lines were not imported, on error when nothing was, or when no session was opened).
 */
public class StandInDataImportBatchService {

	public long launchDataImport(Integer formatId, String specificFormatXml, boolean launchRecomputeValuation, int userId) throws BsmApplicationException {
		return run(formatId, userId, engine -> SpecificDIFormatChecker.isServerToParseXML(specificFormatXml)
				? engine.run(formatId, specificFormatXml) : engine.run(formatId, null, null));
	}

	public long reLaunchDataImport(Integer diFormatId, Integer sessionId, Integer stepId, boolean launchRecomputeValuation, int userId) throws BsmApplicationException {
		return run(diFormatId, userId, engine -> engine.run(diFormatId, sessionId, stepId));
	}

	private interface Import {
		Integer run(DataImportEngine engine) throws Exception;
	}

	/** The id of the Data Import execution on the format, ended with the session's status once the engine has run the import. */
	private static long run(Integer formatId, int userId, Import anImport) throws BsmApplicationException {
		try {
			return StandInTreatmentLaunches.launch(TreatmentDefinitionInstances.MO_DATA_IMPORT.getId(), new Integer[]{TEntityTypeType.DATA_IMPORT, formatId}, null,
					(db, sessionUserId) -> {
						DIBatchLogger logger = new DIBatchLogger(TechnicalMessageHandler.DEFAULT);
						DataImportEngine engine = new DataImportEngine(new DictionaryLocatorFromFile(), logger,
								DIAdditionnalProcessLauncher.NULL, ImpactAnalysisLauncher.NULL, ImpactRecomputeValuationsService.NULL,
								StandInDataImportOperations.rimesDataProvider(), ProcessCancelChecker.NULL,
								TechnicalContext.init(ServicesRepository.NULL, db).withUserId(userId));
						try {
							Integer sessionId = anImport.run(engine);
							if (sessionId == null) {
								return TStatusType.MO_EXIT_ON_ERROR;
							}
							return DIStatusHelper.initAndComputeGlobalStatus(sessionId, engine.shouldFailOnEmptySource(), logger, db, () -> {})
									? TStatusType.MO_EXECUTED_SUCCESSFULLY : TStatusType.MO_WARNING;
						} catch (MessageException e) {
							return TStatusType.MO_EXIT_ON_ERROR;
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					});
		} catch (RuntimeException e) {
			throw new BsmApplicationException(e);
		}
	}
}
