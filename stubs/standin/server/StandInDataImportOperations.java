/*
 * Stand-in of the application server (the client's host, which is not part of this code): the answers
 * to the data import's MoService.run operations, through the project's own data import code (com.brabetor.di).
 */
package standin.server;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryLocatorFromFile;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.engine.extractor.ExtractorEngine;
import com.brabetor.di.engine.extractor.FormatedDataContainer;
import com.brabetor.di.engine.transcos.operation.DIQueryOperation;
import com.brabetor.di.formats.xml.FormatAndSource;
import com.brabetor.di.formats.xml.XmlSourceParser;
import com.brabetor.di.metamodel.format.ExternalDataSourceInfoType;
import com.brabetor.di.metamodel.format.FeedFamilyType;
import com.brabetor.di.metamodel.format.FeedType;
import com.brabetor.di.metamodel.format.RimesFieldType;
import com.brabetor.di.metamodel.format.RimesTypeType;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.factories.rimes.RimesDataProviderServiceImpl;
import com.brabetor.di.sources.factories.rimes.RimesLocatorFromFile;
import com.brabetor.di.sources.factories.rimes.RimesSettingsLocator;
import com.brabetor.di.sources.factories.sql.SQLSource;
import com.brabetor.di.sources.factories.sql.SubQueryMode;
import com.brabetor.di.utils.DictionaryChecker;
import com.brabetor.di.utils.DictionaryUtils;
import com.brabetor.di.utils.RecordingFollowupHandler;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.interfaces.di.operations.DIAuditOpContext;
import com.brabetor.interfaces.di.operations.DISaveFormatedDataOpContext;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISourceType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data import's operations: the dictionaries of the settings ({@link DictionaryLocatorFromFile}),
 * the audit of a session and the formatted data of its lines (the engine's DIS_&lt;stream&gt; tables), the
 * preview of a format's source read by the engine's own extraction, the SQL preview
 * ({@link DIQueryOperation}), and the Rimes settings and metadata when the Rimes settings file is set
 * ({@link RimesLocatorFromFile}). The stand-in binds no external data source.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class StandInDataImportOperations {
	/** The rows a preview of a source reads at most. */
	private static final int PREVIEW_ROWS = 100;

	private StandInDataImportOperations() {
	}

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.DI_LOAD_DICTIONARY_OPERATION, (arguments, userId) -> dictionaries());
		operations.put(OperationConstants.DI_AUDIT_OPERATION, (arguments, userId) -> audit(new DIAuditOpContext.Argument(arguments)));
		operations.put(OperationConstants.DI_FORMATED_DATA_OPERATION, (arguments, userId) -> formatedData(arguments));
		operations.put(OperationConstants.DI_SAVE_FORMATED_DATA_OPERATION, (arguments, userId) -> saveFormatedData(arguments));
		operations.put(OperationConstants.DI_TEST_SOURCE_OPERATION, (arguments, userId) -> readSource(arguments, false));
		operations.put(OperationConstants.DI_LOAD_HEADER_BASED_COLUMNS_OPERATION, (arguments, userId) -> readSource(arguments, true));
		// the operation opens its own (restricted) connection
		operations.put(OperationConstants.DI_QUERY_OPERATION, (arguments, userId) -> new DIQueryOperation(arguments).run(null, userId, null, ServicesRepository.NULL));
		operations.put(OperationConstants.DI_FEED_FAMILY, (arguments, userId) -> feedFamilies());
		operations.put(OperationConstants.DI_RIMES_SETTINGS_LOAD, (arguments, userId) -> SerializationUtils.serializeInByteArray(
				out -> out.writeObject(rimesSettings().getXmlRimesFileContent())));
		operations.put(OperationConstants.DI_EXTERNAL_DATASOURCE_INFO, (arguments, userId) -> MoSerializer.serialize(Collections.emptyList(), ExternalDataSourceInfoType.INSTANCE));
		operations.put(OperationConstants.SELECT_ON_DIS_TABLE_OPERATION, (arguments, userId) -> selectOnDisTable(arguments));
	}

	/**
	 * The Rimes data provider when its settings file is set, else none.
	 */
	static RimesDataProviderService rimesDataProvider() {
		return RimesLocatorFromFile.isRimesSettingEnabled() ? new RimesDataProviderServiceImpl() : RimesDataProviderService.NULL;
	}

	private static RimesSettingsLocator rimesSettings() {
		return RimesLocatorFromFile.isRimesSettingEnabled() ? new RimesLocatorFromFile() : RimesSettingsLocator.NULL;
	}

	private static Dictionary dictionary() {
		return DictionaryUtils.readDictionary(new DictionaryLocatorFromFile());
	}

	private static ObjectInputStream read(byte[] arguments) throws IOException {
		return new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(arguments)));
	}


	private static byte[] dictionaries() {
		String[] dictionaries = new DictionaryLocatorFromFile().getXmlDictionaries();
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeInt(dictionaries.length);
			for (String dictionary : dictionaries) {
				out.writeObject(dictionary);
			}
		});
	}

	/**
	 * The audit lines of a session (all, those in error, or those of one status), then their sources.
	 */
	private static byte[] audit(DIAuditOpContext.Argument argument) {
		Constraint constraint = Constraints.equal((Field) DIAuditType.SESSION_ID, argument.sessionId);
		if (TIntegrationStatusType.ERROR.equals(argument.statusId)) {
			constraint = Constraints.and(constraint, Constraints.in(DIAuditType.STATUS, TIntegrationStatusType.getErroneousStatuses()));
		} else if (!TIntegrationStatusType.ALL.equals(argument.statusId)) {
			constraint = Constraints.and(constraint, Constraints.equal((Field) DIAuditType.STATUS, argument.statusId));
		}
		try (Db db = DbFactory.getDb()) {
			MoList audits = db.getQueryBuilder(DIAuditType.INSTANCE, constraint).selectAll().orderBy(DIAuditType.ID)
					.setMaxRowCount(argument.maxRowCount).getQuery().executeAsMoList();
			Set<Object> sourceIds = new HashSet<>(audits.getValues(DIAuditType.SOURCE_ID));
			MoList sources = sourceIds.isEmpty() ? new MoList() : StandInRows.rows(db, DISourceType.INSTANCE, Constraints.in(DISourceType.ID, sourceIds));
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, DIAuditType.INSTANCE, audits, true);
				MoSerializer.serialize(out, DISourceType.INSTANCE, sources, false);
			});
		}
	}

	/**
	 * The formatted data of a stream that the constraint selects, with the audit lines and messages of
	 * those lines (a line's audit id is its formatted data id) and of the asked audit line. On the first
	 * call for a session, the stream's table is checked against the dictionary (DictionaryChecker).
	 */
	private static byte[] formatedData(byte[] arguments) throws Exception {
		Dictionary dictionary = dictionary();
		String stream;
		ObjectType formatedDataType;
		long auditId;
		boolean verifyStructure;
		Constraint constraint;
		try (ObjectInputStream in = read(arguments)) {
			stream = (String) in.readObject();
			formatedDataType = dictionary.getObjectType(stream);
			auditId = in.readLong();
			in.readInt(); // the session: in the constraint
			verifyStructure = in.readBoolean();
			constraint = in.readBoolean() ? ConstraintSerializer.deserializeConstraint(in, dictionary.getFormatedDataRepository()) : null;
		}
		try (Db db = DbFactory.getDb()) {
			if (verifyStructure) {
				Message[] messages = DictionaryChecker.checkStream(db, stream, formatedDataType);
				if (messages.length > 0) {
					throw new BsmApplicationException(messages[0]);
				}
			}
			MoList formatedData = StandInRows.rows(db, formatedDataType, constraint);
			Set<Object> auditIds = new HashSet<>(formatedData.getValues(formatedDataType.getField(Dictionary.FORMATED_DATA_ID)));
			auditIds.add(auditId);
			MoList audits = StandInRows.rows(db, DIAuditType.INSTANCE, Constraints.in(DIAuditType.ID, auditIds));
			MoList logs = StandInRows.rows(db, DIAuditLogType.INSTANCE, Constraints.in(DIAuditLogType.AUDIT_ID, auditIds));
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, formatedDataType, formatedData, true);
				MoSerializer.serialize(out, DIAuditType.INSTANCE, audits, true);
				MoSerializer.serialize(out, DIAuditLogType.INSTANCE, logs, false);
			});
		}
	}

	/**
	 * The formatted data lines corrected in the audit, saved in their table.
	 */
	private static byte[] saveFormatedData(byte[] arguments) {
		List<ManagedObject> formatedDataMos = DISaveFormatedDataOpContext.deserializeArguments(arguments);
		try (Db db = DbFactory.getDb()) {
			for (ManagedObject formatedDataMo : formatedDataMos) {
				ObjectType formatedDataType = formatedDataMo.getObjectType();
				UpdateBuilder updateBuilder = db.getUpdateBuilder(formatedDataType, Constraints.getConstraintFromKey(formatedDataMo.getKey()));
				for (Field field : (Iterable<Field>) formatedDataType.getFieldsWithoutKeyFields()) {
					updateBuilder.update(field, formatedDataMo.get(field));
				}
				updateBuilder.getUpdater().update();
			}
			db.commit();
		}
		return new byte[0];
	}

	/**
	 * A format's source read as the engine reads it: the names of its header's columns, or its first
	 * lines, as they stand in the source or formatted by the engine's extraction (with the fields in
	 * error and the messages).
	 */
	private static byte[] readSource(byte[] arguments, boolean headerColumns) throws Exception {
		String xml;
		boolean formatted;
		SubQueryMode subQueryMode = null;
		try (ObjectInputStream in = read(arguments)) {
			xml = (String) in.readObject();
			formatted = in.readBoolean();
			if (!headerColumns) {
				subQueryMode = (SubQueryMode) in.readObject();
			}
		}
		Dictionary dictionary = dictionary();
		RecordingFollowupHandler followupHandler = new RecordingFollowupHandler();
		RecordingMessageHandler messageHandler = new RecordingMessageHandler();
		try (Db db = DbFactory.getDb()) {
			FormatAndSource formatAndSource = XmlSourceParser.parse(xml, dictionary, followupHandler, messageHandler, rimesDataProvider(), db);
			Source[] sources = formatAndSource.getDataImportSources();
			try {
				if (headerColumns) {
					List<String> columns = new ArrayList<>();
					for (Source source : sources) {
						source.next();
						columns.addAll(source.getHeaderValues());
					}
					return SerializationUtils.serializeInByteArray(out -> out.writeObject(columns));
				}
				for (Source source : sources) {
					if (source instanceof SQLSource) {
						((SQLSource) source).setShowSubQuery(subQueryMode);
					}
				}
				if (formatted) {
					Preview preview = new Preview();
					new ExtractorEngine().launch(formatAndSource, preview, followupHandler);
					List<Message> messages = new ArrayList<>(messageHandler.getMessages());
					messages.addAll(followupHandler.getMessages());
					ObjectType formatedDataType = dictionary.getObjectType(formatAndSource.getFormat().getStreamName());
					return SerializationUtils.serializeInByteArray(out -> {
						MoSerializer.serialize(out, formatedDataType, preview.mos, false);
						out.writeObject(new HashSet<>(followupHandler.getErroneousFields()));
						out.writeObject(messages);
					});
				}
				return SerializationUtils.serializeInByteArray(out -> {
					int rows = 0;
					for (Source source : sources) {
						while (rows < PREVIEW_ROWS && source.next()) {
							rows++;
							out.writeBoolean(true);
							out.writeInt(source.getColumnCount());
							for (int column = 0; column < source.getColumnCount(); column++) {
								out.writeObject(source.getColumnValue(column, true));
							}
						}
					}
					out.writeBoolean(false);
				});
			} finally {
				for (Source source : sources) {
					source.close();
				}
			}
		}
	}

	/**
	 * Keeps the first lines that the extraction formats, then stops it.
	 */
	private static class Preview implements FormatedDataContainer {
		private final List<ManagedObject> mos = new ArrayList<>();

		@Override
		public void add(ManagedObject formatedData) throws StopExtractingException {
			if (mos.size() == PREVIEW_ROWS) {
				throw new StopExtractingException();
			}
			mos.add(formatedData);
		}

		@Override
		public void apply() {
		}

		@Override
		public void complete() {
		}
	}

	/**
	 * The Rimes feed families, feeds, fields and types.
	 */
	private static byte[] feedFamilies() {
		RimesDataProviderService rimes = rimesDataProvider();
		return SerializationUtils.serializeInByteArray(out -> {
			MoSerializer.serialize(out, FeedFamilyType.INSTANCE, rimes.getFeedFamilyMos(), true);
			MoSerializer.serialize(out, FeedType.INSTANCE, rimes.getFeedMos(), true);
			MoSerializer.serialize(out, RimesFieldType.INSTANCE, rimes.getRimesFieldMos(), true);
			MoSerializer.serialize(out, RimesTypeType.INSTANCE, rimes.getRimesTypeMos(), false);
		});
	}

	/**
	 * The formatted data of a stream that the constraint selects.
	 */
	private static byte[] selectOnDisTable(byte[] arguments) throws Exception {
		Dictionary dictionary = dictionary();
		ObjectType formatedDataType;
		Constraint constraint;
		try (ObjectInputStream in = read(arguments)) {
			formatedDataType = dictionary.getObjectType((String) in.readObject());
			constraint = ConstraintSerializer.deserializeConstraint(in, dictionary.getFormatedDataRepository());
		}
		try (Db db = DbFactory.getDb()) {
			return MoSerializer.serialize(StandInRows.rows(db, formatedDataType, constraint), formatedDataType);
		}
	}
}
