package com.brabetor.di.utils;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.di.engine.DILogger;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.typology.TStatusType;

/**
 * Handle global status computation for a created formated data session.
 * <p/>
 * <b>Lifecycle</b> : 
 * <ol>
 * <li>{@link #init(ManagedObject)} the helper with a newly created formated data session MO.</li>
 * <li>{@link #computeGlobalStatus(boolean, DILogger, Db, EmptySourceHandler)} : the computed status is stored and committed.</li>
 * <li>call methods like {@link #hasOkStatus()} in order to know the status, either from stored
 * data or from a global status computation, based on metrics (nb rows...). </li>
 * </ol>
 */
public class DIStatusHelper {
	
	/**
	 * Ordered by severity only in name; callers compare with ==, never by ordinal.
	 */
	public static enum Status {OK, WARNING, ERROR}
	
	/** Type of handlers dedicated to an empty source issue.*/
	public static interface EmptySourceHandler {
		public void emptySourceFound();
	}
	
	/**
	 * Loads the session with the given id, then determines and saves its global status.
	 * See {@link #computeGlobalStatus(boolean, DILogger, Db, EmptySourceHandler)}.
	 * 
	 * @param shouldFailOnEmptySource whether an empty source should make the import fail
	 */
	public static boolean initAndComputeGlobalStatus(final Integer resultSessionId, 
			final boolean shouldFailOnEmptySource, 
			final DILogger logger, final Db db, final EmptySourceHandler emptySourceHandler) {
		
		final DIStatusHelper statusHelper = DIStatusHelper.init(resultSessionId, db);
		
		return statusHelper.computeGlobalStatus(shouldFailOnEmptySource, logger, db, emptySourceHandler);
	}
	
	public static DIStatusHelper init(final Integer resultSessionId, final Db db) {
		// Expects exactly one session row for the id; the lookup goes through executeAsUniqueMo
		// with the default message functor.
		final ManagedObject sessionMo = db.getQueryBuilder(DISessionType.INSTANCE, Constraints.equal(DISessionType.ID, resultSessionId)).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		return init(sessionMo);
	}
	
	public static DIStatusHelper init(final ManagedObject sessionMo) {
		return new DIStatusHelper(sessionMo);
	}
	
	private final ManagedObject sessionMo;
	
	private DIStatusHelper(final ManagedObject sessionMo) {
		super();
		this.sessionMo = sessionMo;
	}

	/**
	 * A null LINES_LOADED count is taken to mean the session never got past its start.
	 */
	public boolean errorOccuredDuringSessionStart() {
		return sessionMo.get(DISessionType.LINES_LOADED) == null;	
	}
	
	public boolean allLinesFiltered() {
		final Integer nbLinesProcessed = sessionMo.get(DISessionType.TOTAL_ROWS); 
		final Integer nbLinesAcceptedForTranscodification = sessionMo.get(DISessionType.LINES_ACCEPTED) ;
		
		// True only when a count of accepted lines exists and is zero while the total is not zero;
		// a null total counts as "not zero".
		return nbLinesAcceptedForTranscodification != null && nbLinesAcceptedForTranscodification == 0
			&& !Utils.equals(nbLinesProcessed, 0);
	}
	
	public boolean noLinesToImportOrEmptyFile() {
		final Integer nbLinesInputFile = sessionMo.get(DISessionType.TOTAL_ROWS); 
		final Integer nbLinesImported = sessionMo.get(DISessionType.LINES_LOADED); 
		
		// Any null count is treated the same as zero, so missing metrics read as "nothing to
		// import".
		return nbLinesInputFile == null || nbLinesInputFile == 0
				|| nbLinesImported == null || nbLinesImported == 0;
	}
	
	public boolean allLinesExcluded() {
		final Integer nbLinesTranscoded = sessionMo.get(DISessionType.LINES_TRANSCODED);
		final Integer nbLinesExcluded = sessionMo.get(DISessionType.LINES_EXCLUDED);
		
		// Every transcoded line was excluded; zero transcoded lines does not count, so 0 == 0
		// stays false.
		return nbLinesTranscoded != null && Utils.equals(nbLinesTranscoded, nbLinesExcluded) && nbLinesTranscoded != 0;
	}
	
	public boolean noLinesToImport() {
		final Integer nbLinesInputFile = sessionMo.get(DISessionType.LINES_LOADED); 
		
		return nbLinesInputFile == null || nbLinesInputFile == 0;
	}
	
	public boolean allLinesProperlyImported() {
		// Null counts become 0 through IntegerUtils.getInt, so with no metrics at all this returns
		// true (0 - 0 == 0).
		final int nbLinesAcceptedForTranscodification = IntegerUtils.getInt(sessionMo.get(DISessionType.LINES_ACCEPTED));
		final int nbLinesExcluded = IntegerUtils.getInt(sessionMo.get(DISessionType.LINES_EXCLUDED));
		final int nbLinesImported = IntegerUtils.getInt(sessionMo.get(DISessionType.LINES_LOADED));
		
		// Example: 100 accepted, 10 excluded gives 90; the session is fully imported only if 90
		// lines were loaded.
		final int nbLinesProperlyLoaded = nbLinesAcceptedForTranscodification - nbLinesExcluded;

		return nbLinesProperlyLoaded == nbLinesImported;
	}
	
	public boolean sourceWasEmpty() {
		final Integer nbLinesInputFile = sessionMo.get(DISessionType.TOTAL_ROWS); 
		
		return nbLinesInputFile == null || nbLinesInputFile == 0;
	}
	
	/**
	 * Get internal status level, stored into database, or computed thanks to metrics.
	 */
	private Status getInternalStatus() {
		final Integer statusId = sessionMo.get(DISessionType.STATUS_ID);
		
		// A stored status id always wins over the metrics; they are only used for sessions with no
		// stored id.
		if(statusId!=null) {
			return getStoredStatus(statusId);
		}
		return getBackwardCompatibilityStatus();
	}
	
	/**
	 * <ul>
	 *	<li>ERROR : if session start has encountered an error</li>
	 *  <li>ERROR : if the source was empty</li>
	 *  <li>OK : if all lines were excluded after transcodification</li>
	 *  <li>WARNING : if all lines were filtered due to acceptance condition</li>
	 *  <li>ERROR : if nothing was imported</li>
	 *  <li>OK : if all lines were properly imported</li>
	 *  <li>WARNING : if some lines were not properly imported</li>
	 * </ul>
	 */
	private Status getBackwardCompatibilityStatus() {
		// The order of checks matters: an exclusion-only session is OK even though it loaded
		// nothing, so it must be tested before noLinesToImport.
		if(errorOccuredDuringSessionStart()) {
			return Status.ERROR;
		}
		if(sourceWasEmpty()) {
			return Status.ERROR;
		}
		if(allLinesExcluded()) {
			return Status.OK;
		}
		if(allLinesFiltered()) {
			return Status.WARNING;
		}
		if(noLinesToImport()) {
			return Status.ERROR;
		}
		if(allLinesProperlyImported()) {
			return Status.OK;
		}
		return Status.WARNING;
	}

	private Status getStoredStatus(final Integer statusId) {
		// Only two stored ids map to ERROR and WARNING, and the comparison is by id value.
		if(TStatusType.MO_EXIT_ON_ERROR.getId().equals(statusId)) {
			return Status.ERROR;
		}
		else if (TStatusType.MO_WARNING.getId().equals(statusId)) {
			return Status.WARNING;
		}
		else { // any other stored status is considered as OK
			return Status.OK;
		}
	}

	public boolean hasErrorStatus() {
		return getInternalStatus() == Status.ERROR;
	}

	public boolean hasWarningStatus() {
		return getInternalStatus() == Status.WARNING;
	}

	public boolean hasOkStatus() {
		return getInternalStatus() == Status.OK;
	}
	
	/**
	 * Computes the global status from the session metrics, stores it and commits.
	 * 
	 * <ul>
	 * <li>a warning is logged if an error occurred during startup, if the source is empty
	 * (and should not fail), if all lines were filtered or if some lines were not properly imported.</li>
	 * <li>an info is logged if all lines were excluded or all lines were properly imported.</li>
	 * <li>a {@link MessageException} is thrown if the source is empty and should fail,
	 * or if nothing was imported.</li>
	 * </ul>
	 * 
	 * @param shouldFailOnEmptySource whether an empty source should make the import fail
	 */
	private boolean computeGlobalStatus(
			final boolean shouldFailOnEmptySource,
			final DILogger logger, final Db db,
			final EmptySourceHandler emptySourceHandler) {
		
		if(errorOccuredDuringSessionStart()) {
			logger.log(Message.warning("msg.di.errorOccuredAtStartup"));
			// The literal status ids written here (1, 10, 11) must match what getStoredStatus
			// reads back through TStatusType.
			return updateStatus(db, 1);
		}
		
		if(sourceWasEmpty()) {
			// The handler is notified before the status is written, and before any exception is
			// thrown.
			emptySourceHandler.emptySourceFound();
			if(shouldFailOnEmptySource) {
				final String errorMessageCode = "msg.di.emptySource";
				// The status is stored and committed first, so the failure stays recorded after
				// the exception unwinds.
				updateStatus(db, 11);
				throw new MessageException(Message.error(errorMessageCode));
			}
			else {
				logger.log(Message.warning("msg.di.emptySource"));
				return updateStatus(db, 1);
			}
		}
		
		// The filtered test runs before the excluded test here, the reverse of
		// getBackwardCompatibilityStatus.
		if(allLinesFiltered()) {
			emptySourceHandler.emptySourceFound();
			logger.log(Message.warning("msg.di.allLinesFiltered"));
			return updateStatus(db, 1);
		}
		
		if(allLinesExcluded()) {
			emptySourceHandler.emptySourceFound();
			logger.log(Message.info("msg.di.allLinesExcluded"));
			return updateStatus(db, 10);
		}
		
		if(noLinesToImport()) {
			emptySourceHandler.emptySourceFound();
			final String errorMessageCode = "msg.di.nothingImported";
			// The status is committed before the throw, as for an empty source.
			updateStatus(db, 11);
			throw new MessageException(Message.error(errorMessageCode));
		}
		
		if(allLinesProperlyImported()) {
			logger.log(Message.info("msg.di.allLinesImported"));
			return updateStatus(db, 10);
		}
		
		logger.log(Message.warning("msg.di.someLinesWereNotProperlyImported"));
		return updateStatus(db, 1);
	}
	
	private boolean updateStatus(final Db db, final int status) {
		// Updates by the id read from the loaded MO; the MO itself is not refreshed, so the
		// getters keep showing the old STATUS_ID.
		db.getUpdateBuilder(DISessionType.INSTANCE, Constraints.equal(DISessionType.ID, sessionMo.get(DISessionType.ID)))
			.update(DISessionType.STATUS_ID, status).getUpdater().update();
			// Commits the whole transaction held by db, not just this update.
			db.commit();
			// The boolean result is true only for status 10.
			return 10 == status;
	}
}
