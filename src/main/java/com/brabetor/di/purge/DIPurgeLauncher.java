/*
 * Purges the data a DI session leaves behind, either for one session id or for every finished
 * session matching a stream and an end-date window. Construction parses the dictionary XML once,
 * and the dictionary maps a stream name to the object type of that stream's DIS table. Each purge
 * clears the per-table counter and then deletes DIS rows, audits, typologies and classification
 * overrides. It then marks the sessions as not alive and, unless stats are kept, removes treatment
 * executions and session stats. Work is committed step by step with cancellation checks in
 * between, and the per-table deleted counts are logged once at the end.
 */
package com.brabetor.di.purge;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.CollectionUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.DictionaryLoader;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.MessageHandlerToLogger;
import com.brabetor.di.utils.ProcessCancelChecker;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.di.DIPtfClassificationOverrideType;
import com.brabetor.metamodel.di.DIStreamType;
import com.brabetor.metamodel.di.DITypologyType;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DIEntityAuditType;
import com.brabetor.metamodel.di.audit.DISessionExecType;
import com.brabetor.metamodel.di.audit.DISessionStatType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DIPurgeLauncher {

	private final Db db;

	private final DILogger logger;

	private final ProcessCancelChecker processCancelChecker;

	private final Dictionary dictionary;

	/**
	 * Deleted row counts keyed by table name. Because the map is sorted, the final report lists
	 * tables alphabetically, and a table deleted from several times holds a single entry. Both
	 * purge entry points clear it first, so counts never carry over between calls on the same
	 * instance.
	 */
	private final SortedMap<String, Integer> numberOfDeletedLinesByTableName = new TreeMap<String, Integer>();

	private static final Log log = LogFactory.getLog(DIPurgeLauncher.class);

	private DIPurgeLauncher(Db db, DictionaryLoader dictionaryLoader, DILogger logger, ProcessCancelChecker processCancelChecker) {
		this.db = db;
		this.logger = logger;
		this.processCancelChecker = processCancelChecker;
		// Parsing happens here, so a dictionary that fails to load makes construction itself throw
		// the exception that readDictionary raises.
		this.dictionary = readDictionary(dictionaryLoader);
	}

	public static DIPurgeLauncher init(Db db, DictionaryLoader dictionaryLoader, DILogger logger, ProcessCancelChecker processCancelChecker) {
		return new DIPurgeLauncher(db, dictionaryLoader, logger, processCancelChecker);
	}

	public void purge(int sessionId, boolean keepStats) throws Exception {
		numberOfDeletedLinesByTableName.clear();
		processCancelChecker.check();

		ManagedObject sessionMo;
		try {
			// Only the stream name is read, and it selects the DIS table to purge. If this lookup
			// throws InvalidDataException, the error goes to the DI logger and nothing is deleted.
			sessionMo = db.getQueryBuilder(DISessionType.INSTANCE, Constraints.equal(DISessionType.ID, sessionId)).select(DISessionType.STREAM).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		} catch (InvalidDataException ex) {
			logger.log(ex);
			return;
		}

		// Child data goes first. The session row itself is kept and only flagged, and treatment
		// executions come last because they are found through the session-exec links.
		deleteDISTable(sessionId, sessionMo);
		deleteAuditTables(sessionId);
		deleteTypologiesAndClassifications(sessionId);
		deleteDISessions(sessionId);
		deleteTreatmentsAndStats(sessionId, keepStats);

		logAllDeletionMessages();
		log.info("Deletion finished");
	}

	public void purgeAllSession(int streamId, Date startDate, Date endDate, boolean keepStats) throws Exception {

		numberOfDeletedLinesByTableName.clear();
		// The same session selection drives every step below, either as a subquery of session ids
		// or as the constraint itself.
		Constraint constraint = getConstraints(startDate, endDate, streamId);

		SubQuery querySessionIds = db.getQueryBuilder(DISessionType.INSTANCE, constraint).select(DISessionType.ID).getSubQuery(false);

		deleteDISTables(streamId, querySessionIds);
		deleteEntityAudits(querySessionIds);
		deleteTypologiesAndClassification(querySessionIds);
		deleteAudits(constraint);
		// Flagging sessions changes only IS_ALIVE and FORMAT_ID, not END_DATE or STREAM, so the
		// next step still selects the same sessions.
		deleteDISessions(querySessionIds);
		deleteTreatmentsAndStatsForAllSessions(keepStats, constraint, querySessionIds);

		logAllDeletionMessages();
		log.info("Deletion finished");
	}

	private void deleteEntityAudits(SubQuery querySessionIds) throws Exception {
		log.info("Deleting Entity Audits tables data");
		logDeletionMessage(db.getDeleteBuilder(DIEntityAuditType.INSTANCE, Constraints.in(DIEntityAuditType.SESSION_ID, querySessionIds)).getDeleter().delete(),
				DIEntityAuditType.INSTANCE);
		processCancelChecker.check();
		db.commit();
	}

	private void deleteDISessions(SubQuery querySessionIds) {
		db.getUpdateBuilder(DISessionType.INSTANCE, Constraints.in(DISessionType.ID, querySessionIds)).update(DISessionType.IS_ALIVE, Boolean.FALSE)
				.update(DISessionType.FORMAT_ID, null).getUpdater().update();
		db.commit();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void deleteTreatmentsAndStatsForAllSessions(boolean keepStats, Constraint constraint, SubQuery querySessionIds) {
		if (!keepStats) {
			log.info("Deleting Treatments and stats");
			// Exec ids are collected before the session-exec rows are deleted, because this join
			// from executions to sessions goes through those rows and would match nothing
			// afterwards.
			final List<Long> execIds = db
					.getQueryBuilder(
							TreatmentExecType.INSTANCE,
							Constraints.and(Constraints.equal(DISessionExecType.EXEC_ID, TreatmentExecType.ID),
									Constraints.equal(DISessionExecType.SESSION_ID, DISessionType.ID), constraint)).select(TreatmentExecType.ID)
					.getDistinctQuery().get(TreatmentExecType.ID);

			logDeletionMessage(db.getDeleteBuilder(DISessionExecType.INSTANCE, Constraints.in(DISessionExecType.SESSION_ID, querySessionIds)).getDeleter().delete(),
					DISessionExecType.INSTANCE);
			db.commit();

			// Exec ids are handled in blocks of 500 per IN list. Within each block, descriptions
			// and results are deleted before the executions they refer to, with a commit after
			// each table. For example, 1200 ids give blocks of 500, 500 and 200.
			CollectionUtils.iterByBlock(execIds, 500, block -> {

				logDeletionMessage(db.getDeleteBuilder(TreatmentExecDescriptionType.INSTANCE, Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, block))
						.getDeleter().delete(), TreatmentExecDescriptionType.INSTANCE);
				db.commit();

				logDeletionMessage(db.getDeleteBuilder(TreatmentResultType.INSTANCE, Constraints.in(TreatmentResultType.EXEC_ID, block)).getDeleter().delete(),
						TreatmentResultType.INSTANCE);
				db.commit();

				logDeletionMessage(db.getDeleteBuilder(TreatmentExecType.INSTANCE, Constraints.in(TreatmentExecType.ID, block)).getDeleter().delete(), TreatmentExecType.INSTANCE);
				db.commit();
			});

			logDeletionMessage(db.getDeleteBuilder(DISessionStatType.INSTANCE, Constraints.in(DISessionStatType.SESSION_ID, querySessionIds)).getDeleter().delete(),
					DISessionStatType.INSTANCE);
			db.commit();
		}
	}

	private void deleteAudits(Constraint constraint) throws Exception {
		log.info("Deleting DI Audit tables data");
		// DI audits are deleted one session at a time with a commit after each session, instead of
		// with a single IN delete over all sessions.
		optimizedDeleteDiAudit(constraint);

		final GenericAccessorHolder<Integer> idHolder = new GenericAccessorHolder<Integer>();
		log.info("Deleting DI Audit Logs tables data");
		// One deleter is prepared once around this placeholder operand. Each streamed session id
		// is then written into the operand before the same deleter runs again.
		final ValueOperand operand = new ValueOperand(DIAuditLogType.SESSION_ID);
		try (MoStream moStream = db.getQueryBuilder(DISessionType.INSTANCE, constraint).retrieve(DISessionType.ID, idHolder).getQuery().executeAsStream();
				Deleter deleter = db.getDeleteBuilder(DIAuditLogType.INSTANCE, Constraints.equal(DIAuditLogType.SESSION_ID, operand)).getNotAutoCloseDeleter();) {
			while (moStream.next()) {
				processCancelChecker.check();
				// idHolder is filled by the stream on each next(), so it holds the id of the
				// session row just read.
				operand.setValue(idHolder.getAccessor().get());
				logDeletionMessage(deleter.delete(), DIAuditLogType.INSTANCE);
				db.commit();
			}
		} finally {
			// Commits whatever the last loop pass deleted, also when a cancel check or a delete
			// throws.
			db.commit();
		}
	}

	private void deleteTypologiesAndClassification(SubQuery querySessionIds) throws Exception {
		log.info("Deleting DI Typologies data");
		logDeletionMessage(db.getDeleteBuilder(DITypologyType.INSTANCE, Constraints.in(DITypologyType.SESSION_ID, querySessionIds)).getDeleter().delete(),
				DITypologyType.INSTANCE);
		processCancelChecker.check();
		db.commit();

		log.info("Deleting DI Classification Override data");
		logDeletionMessage(
				db.getDeleteBuilder(DIPtfClassificationOverrideType.INSTANCE, Constraints.in(DIPtfClassificationOverrideType.SESSION_ID, querySessionIds)).getDeleter()
						.delete(), DIPtfClassificationOverrideType.INSTANCE);
		processCancelChecker.check();
		db.commit();
	}

	private void deleteDISessions(int sessionId) throws Exception {
		// The session row is not deleted. It is flagged as not alive and its format reference is
		// cleared, so later steps and callers can still see the session.
		db.getUpdateBuilder(DISessionType.INSTANCE, Constraints.equal(DISessionType.ID, sessionId)).update(DISessionType.IS_ALIVE, Boolean.FALSE)
				.update(DISessionType.FORMAT_ID, null).getUpdater().update();

		processCancelChecker.check();
		db.commit();
	}

	private void deleteTypologiesAndClassifications(int sessionId) throws Exception {
		log.info("Deleting DI Typologies data");
		logDeletionMessage(db.getDeleteBuilder(DITypologyType.INSTANCE, Constraints.equal(DITypologyType.SESSION_ID, sessionId)).getDeleter().delete(), DITypologyType.INSTANCE);
		processCancelChecker.check();
		db.commit();

		log.info("Deleting DI Classification Override data");
		logDeletionMessage(
				db.getDeleteBuilder(DIPtfClassificationOverrideType.INSTANCE, Constraints.equal(DIPtfClassificationOverrideType.SESSION_ID, sessionId)).getDeleter().delete(),
				DIPtfClassificationOverrideType.INSTANCE);
		processCancelChecker.check();
		db.commit();
	}

	private void deleteAuditTables(int sessionId) throws Exception {
		log.info("Deleting Entity Audits tables data");
		logDeletionMessage(db.getDeleteBuilder(DIEntityAuditType.INSTANCE, Constraints.equal(DIEntityAuditType.SESSION_ID, sessionId)).getDeleter().delete(),
				DIEntityAuditType.INSTANCE);
		processCancelChecker.check();
		db.commit();

		log.info("Deleting DI Audit table data");
		logDeletionMessage(db.getDeleteBuilder(DIAuditType.INSTANCE, Constraints.equal(DIAuditType.SESSION_ID, sessionId)).getDeleter().delete(), DIAuditType.INSTANCE);
		processCancelChecker.check();
		db.commit();

		log.info("Deleting DI Audit Logs table data");
		logDeletionMessage(db.getDeleteBuilder(DIAuditLogType.INSTANCE, Constraints.equal(DIAuditLogType.SESSION_ID, sessionId)).getDeleter().delete(),
				DIAuditLogType.INSTANCE);
		processCancelChecker.check();
		db.commit();
	}

	private void deleteDISTable(int sessionId, ManagedObject sessionMo) throws Exception {
		String stream = sessionMo.get(DISessionType.STREAM);

		// The dictionary maps the session's stream name to the object type of its DIS table. An
		// unknown stream only logs an error, and the cancel check, the commit and the rest of the
		// purge still run.
		ObjectType formatedDataType = dictionary.getObjectType(stream);
		if (formatedDataType == null) {
			logger.log(Message.error("msg.di.purge.badStream").set("STREAM", stream));
		} else {
			log.info("Start deleting DIS table:" + formatedDataType);
			// The SESSION_ID column is looked up by field name on the dictionary type, so each DIS
			// type is expected to carry a field with that name.
			logDeletionMessage(db.getDeleteBuilder(formatedDataType, Constraints.equal(formatedDataType.getField("SESSION_ID"), sessionId)).getDeleter().delete(),
					formatedDataType);
			log.info("End deleting DIS table:" + formatedDataType);
		}
		processCancelChecker.check();
		db.commit();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void deleteTreatmentsAndStats(int sessionId, boolean keepStats) throws Exception {
		if (!keepStats) {
			log.info("Deleting Treatments and stats");
			// Exec ids are gathered through the session-exec rows before those rows are deleted
			// just below.
			final List<Long> execIds = db
					.getQueryBuilder(
							TreatmentExecType.INSTANCE,
							Constraints.and(Constraints.equal(DISessionExecType.EXEC_ID, TreatmentExecType.ID),
									Constraints.equal(DISessionExecType.SESSION_ID, sessionId))).select(TreatmentExecType.ID).getDistinctQuery().get(TreatmentExecType.ID);

			logDeletionMessage(db.getDeleteBuilder(DISessionExecType.INSTANCE, Constraints.equal(DISessionExecType.SESSION_ID, sessionId)).getDeleter().delete(),
					DISessionExecType.INSTANCE);
			processCancelChecker.check();
			db.commit();

			// Same order as the multi-session variant, block by block, plus a cancel check before
			// each commit.
			CollectionUtils.iterByBlock(execIds, 500, block -> {
				logDeletionMessage(db.getDeleteBuilder(TreatmentExecDescriptionType.INSTANCE, Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, block))
						.getDeleter().delete(), TreatmentExecDescriptionType.INSTANCE);
				processCancelChecker.check();
				db.commit();

				logDeletionMessage(db.getDeleteBuilder(TreatmentResultType.INSTANCE, Constraints.in(TreatmentResultType.EXEC_ID, block)).getDeleter().delete(),
						TreatmentResultType.INSTANCE);
				processCancelChecker.check();
				db.commit();

				logDeletionMessage(db.getDeleteBuilder(TreatmentExecType.INSTANCE, Constraints.in(TreatmentExecType.ID, block)).getDeleter().delete(), TreatmentExecType.INSTANCE);
				processCancelChecker.check();
				db.commit();
			});

			logDeletionMessage(db.getDeleteBuilder(DISessionStatType.INSTANCE, Constraints.equal(DISessionStatType.SESSION_ID, sessionId)).getDeleter().delete(),
					DISessionStatType.INSTANCE);
			processCancelChecker.check();
			db.commit();
		}
	}

	private void logAllDeletionMessages() {
		for (Map.Entry<String, Integer> entry : numberOfDeletedLinesByTableName.entrySet()) {
			logger.log(Message.info("msg.purge.deleted.lines").set("NUMBER", entry.getValue()).set("TABLE_NAME", entry.getKey()));
		}
	}

	private void logDeletionMessage(int numberOfDeletedLines, ObjectType objectType) {
		// Zero counts are skipped, so tables from which nothing was deleted get no entry and no
		// message.
		if (numberOfDeletedLines == 0) {
			return;
		}

		final String tableName = objectType.getTableName();
		// The new count is combined through IntegerUtils.add with the count already stored for the
		// table, which is null on that table's first delete.
		numberOfDeletedLinesByTableName.put(tableName, IntegerUtils.add(numberOfDeletedLinesByTableName.get(tableName), Integer.valueOf(numberOfDeletedLines)));
	}

	private void optimizedDeleteDiAudit(Constraint constraint) {
		QueryBuilder sessionIdQueryBuilder = db.getQueryBuilder(DISessionType.INSTANCE, constraint);

		GenericAccessorHolder<Integer> sessionIdHolder = new GenericAccessorHolder<>();
		ValueOperand sessionIdOperand = new ValueOperand(DIAuditType.SESSION_ID);

		// Follows the same per-session pattern as the audit-log deletion in deleteAudits: one
		// prepared deleter, its operand reset for each streamed session, a commit per session and
		// a final commit in finally.
		try (MoStream sessionIdStreams = sessionIdQueryBuilder.retrieve(DISessionType.ID, sessionIdHolder).getQuery().executeAsStream();
				Deleter deleter = db.getDeleteBuilder(DIAuditType.INSTANCE, Constraints.equal(DIAuditType.SESSION_ID, sessionIdOperand)).getNotAutoCloseDeleter()) {
			while (sessionIdStreams.next()) {
				Integer sessionId = sessionIdHolder.getAccessor().get();
				sessionIdOperand.setValue(sessionId);
				logDeletionMessage(deleter.delete(), DIAuditType.INSTANCE);
				db.commit();
			}
		} finally {
			db.commit();
		}
	}

	private void deleteDISTables(int streamId, SubQuery querySessionIds) throws Exception {
		log.info("Deleting DIS tables data");

		// a stream id of 1 selects every stream of the dictionary
		if (streamId != 1) {
			// The stream row supplies the name used to find the DIS table in the dictionary.
			ManagedObject streamMo = db.getQueryBuilder(DIStreamType.INSTANCE, Constraints.equal(DIStreamType.ID, streamId)).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			String streamName = streamMo.get(DIStreamType.NAME);

			ObjectType formatedDataType = dictionary.getObjectType(streamName);
			// An unknown stream logs an error and returns early, skipping the final cancel check,
			// while purgeAllSession carries on with the other tables.
			if (formatedDataType == null) {
				logger.log(Message.error("msg.di.purge.badStream").set("STREAM", streamName));
				return;
			} else {
				log.info("Start deleting DIS table:" + formatedDataType);
				logDeletionMessage(db.getDeleteBuilder(formatedDataType, Constraints.in(formatedDataType.getField("SESSION_ID"), querySessionIds)).getDeleter().delete(),
						formatedDataType);
				processCancelChecker.check();
				db.commit();
				log.info("End deleting DIS table:" + formatedDataType);
			}
		} else {
			// Every stream known to the dictionary has its DIS table purged for the selected
			// sessions, with a commit after each table.
			String[] streamNames = dictionary.getStreamNames();
			for (String streamName : streamNames) {
				ObjectType formatedDataType = dictionary.getObjectType(streamName);
				log.info("Start deleting DIS table:" + formatedDataType);
				logDeletionMessage(db.getDeleteBuilder(formatedDataType, Constraints.in(formatedDataType.getField("SESSION_ID"), querySessionIds)).getDeleter().delete(),
						formatedDataType);
				processCancelChecker.check();
				db.commit();
				log.info("End deleting DIS table:" + formatedDataType);
			}
		}
		processCancelChecker.check();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Constraint getConstraints(Date startDate, Date endDate, int streamId) {
		// Only finished sessions, whose END_DATE is set, are selected. Both dates are exclusive
		// bounds, and a null date leaves that side open; for example, start S and end E keep
		// sessions whose END_DATE lies strictly between S and E.
		Constraint constraint = Constraints.isNotNull(DISessionType.END_DATE);
		if (startDate != null) {
			constraint = Constraints.and(constraint, Constraints.greaterThan(DISessionType.END_DATE, startDate));
		}
		if (endDate != null) {
			constraint = Constraints.and(constraint, Constraints.lesserThan(DISessionType.END_DATE, endDate));
		}
		// a stream id of 1 selects every stream
		if (streamId != 1) {
			// The session's STREAM holds the stream name, so the filter joins to the stream table
			// on name and then restricts by stream id.
			constraint = Constraints.and(constraint, Constraints.equal(DISessionType.STREAM, DIStreamType.NAME),
					Constraints.equal(DIStreamType.ID, streamId));
		}
		return constraint;
	}

	private Dictionary readDictionary(DictionaryLoader dictionaryLoader) {
		try {
			/*
			 * XML Files
			 */
			String[] xmlData = dictionaryLoader.getXmlDictionaries();

			DIMessageHandler handler = new MessageHandlerToLogger(logger);

			ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
			DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(handler, objectTypesRepository);

			// All XML dictionaries feed one builder, which yields the dictionary, and parse
			// messages are routed to the DI logger through the handler.
			for (String dico : xmlData) {
				XmlDictionaryParser.parse(dico, dictionaryBuilder, handler, objectTypesRepository);
			}

			return dictionaryBuilder.get();
		} catch (Exception e) {
			Message msg = Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage());
			throw new BsmSystemException(msg, e);
		}
	}
}
