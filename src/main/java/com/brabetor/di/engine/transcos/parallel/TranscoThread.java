/*
 * Callable that applies all transformations for one block of a stream on its own database
 * connection. It rebuilds a followup handler, an ExternalTranscoManager and a
 * TransformationsEngine from the shared ParallelContextCopy, runs applyAllTransformations for the
 * session and block, and commits. The connection is rolled back and closed in finally. It returns
 * null; failures are logged and rethrown.
 */
package com.brabetor.di.engine.transcos.parallel;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.engine.parallel.ParallelContextCopy;
import com.brabetor.di.engine.transcos.ExternalTranscoManager;
import com.brabetor.di.engine.transcos.TransformationsEngine;
import com.brabetor.di.followup.FollowupHandler;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TranscoThread implements Callable<Object> {

	private static final Log log = LogFactory.getLog(TranscoThread.class);

	private final String streamName;
	private final ParallelContextCopy copy;
	private final Integer sessionId;
	private final Integer blockId;
	private final int userId;

	public TranscoThread(String streamName, ParallelContextCopy copy, Integer sessionId, Integer blockId, int userId) {
		this.streamName = streamName;
		this.copy = copy;
		this.sessionId = sessionId;
		this.blockId = blockId;
		this.userId = userId;
	}

	@Override
	public Object call() throws Exception {
		// Each call opens its own connection; nothing built here is shared with other calls.
		Db localDb = DbFactory.getDb();
		try {
			FollowupHandler localFollowup = copy.createFollowupHandler(sessionId, null, localDb);
			ExternalTranscoManager transcoManager = new ExternalTranscoManager(localDb, copy.getStreamFields(), copy.getParametersProvider(), userId, localFollowup);
			TransformationsEngine transformationsEngine = new TransformationsEngine(localDb, copy.getRulesManager(), transcoManager, copy.getDictionary(), localFollowup);
			transformationsEngine.applyAllTransformations(sessionId, streamName, copy.getStreamFields(), copy.getParametersProvider(), blockId);
			// The commit precedes the finally block, so rollbackAndClose has nothing pending after
			// success and discards the work after a failure.
			localDb.commit();
		} catch (Exception e) {
			log.error(e);
			// Rethrowing lets the caller of the task see the failure after it is logged.
			throw e;
		} finally {
			localDb.rollbackAndClose();
		}
		return null;
	}

}
