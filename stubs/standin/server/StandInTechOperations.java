/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the technical MoService.run operations: sessions, queries and lists of values, last dates, caches,
 * audit log, deletion checks, settings export and import.
 */
package standin.server;

import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.mo.utils.serializer.MoSetSerializer;
import com.brabetor.core.operations.MoOperationProcessLauncher;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.generic.CheckDeletionOperation;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.xml.XmlCopy;
import com.brabetor.framework.baas.wservices.impl.SessionInfo;
import com.brabetor.framework.baas.wservices.impl.SessionRepository;
import com.brabetor.interfaces.settings.model.SettingListener;
import com.brabetor.interfaces.settings.model.SettingDependencyBuilder;
import com.brabetor.interfaces.settings.model.ManagedObjectPrototype;
import com.brabetor.interfaces.settings.operations.ResolveSettingDependenciesOperationContext;
import com.brabetor.interfaces.settings.operations.SettingExportOperationContext;
import com.brabetor.interfaces.settings.operations.SettingPrepareImportOperationContext;
import com.brabetor.interfaces.settings.util.DefaultSettingDefinition;
import com.brabetor.interfaces.settings.util.SettingSaxStackParser;
import com.brabetor.interfaces.tech.operations.AuditLogOperationContext;
import com.brabetor.interfaces.tech.operations.QueryAnalysisOperationContext;
import com.brabetor.interfaces.tech.operations.QueryPreviewOperationContext;
import com.brabetor.interfaces.tech.operations.administration.SessionDestroyOperationContext;
import com.brabetor.interfaces.tech.operations.administration.UserSessionType;
import com.brabetor.interfaces.tech.operations.favorites.LoadAllEntitiesOperationContext;
import com.brabetor.interfaces.tech.operations.lov.LOVExecutionOperationContext;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.QueryConstants;
import com.brabetor.interfaces.tech.operations.maxdates.LastDateResultOperationContext;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateOperationContext;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateResultOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditLogType;
import com.brabetor.metamodel.audit.AuditPerimeter;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AuditableResult;
import com.brabetor.metamodel.results.SegmentableResult;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.setting.SettingFinder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

/**
 * Answers from the stand-in's database through the code's own core.sql layer, with the code's own
 * classes where it holds them (SessionRepository, CheckDeletionOperation, the settings' XmlMo and
 * dependency builder). A query that the client sends runs as it is sent, its {@code @name} variables
 * (the user, the parent list of values' code) bound as parameters.
 */
public final class StandInTechOperations {

	/** A variable of a query: @userId, @LOV_PORTF_CODE... */
	private static final Pattern VARIABLE = Pattern.compile("@[A-Za-z_][A-Za-z0-9_.]*");

	/** The root element of an export; an import reads the settings under any root. */
	private static final String SETTINGS_TAG = "Settings";

	private StandInTechOperations() {
	}

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.QUERY_ANALYSIS_OPERATION, (data, userId) -> queryColumns(data, userId));
		operations.put(OperationConstants.QUERY_PREVIEW_OPERATION, (data, userId) -> queryPreview(data, userId));
		operations.put(OperationConstants.LOV_EXECUTION_OPERATION, StandInTechOperations::listsOfValues);
		operations.put(OperationConstants.SESSION_INFO_OPERATION, (data, userId) -> sessions());
		operations.put(OperationConstants.SESSION_KILL_OPERATION, (data, userId) -> {
			SessionRepository.destroyAllSessions(new SessionDestroyOperationContext.Argument(data).userId);
			return new byte[0];
		});
		operations.put(OperationConstants.MAX_DATE_RESULT_OPERATION, (data, userId) -> maxDateResult(data));
		operations.put(OperationConstants.MAX_DATE_OPERATION, (data, userId) -> maxDate(data));
		operations.put(OperationConstants.LAST_DATE_RESULT_OPERATION, (data, userId) -> lastDateResults(data));
		operations.put(OperationConstants.LOAD_CACHE, (data, userId) -> instruments());
		operations.put(OperationConstants.LOAD_ENTITIES_OPERATION, (data, userId) -> entities(data));
		operations.put(OperationConstants.AUDIT_LOG, (data, userId) -> auditLog(data));
		operations.put(OperationConstants.CHECK_DELETION_OPERATION, (data, userId) -> {
			try (Db db = DbFactory.getDb()) {
				return new CheckDeletionOperation.Factory(repository()).create(data).run(db, userId, MoOperationProcessLauncher.NULL, null);
			}
		});
		operations.put(OperationConstants.SETTING_EXPORT, (data, userId) -> exportSettings(data));
		operations.put(OperationConstants.SETTING_PREPARE_IMPORT, (data, userId) -> prepareSettingsImport(data));
		operations.put(OperationConstants.RESOLVE_SETTING_DEPENDENCIES, (data, userId) -> settingDependencies(data));
	}

	private static ObjectTypesRepository repository() {
		return BrabetorTypesRepository.get();
	}

	/** The columns of the query's result. */
	private static byte[] queryColumns(byte[] data, int userId) throws SQLException, IOException {
		String sql = new QueryAnalysisOperationContext.Argument(data).getSqlQuery();
		try (Db db = DbFactory.getDb()) {
			Db.Result result = runQuery(db, sql, null, null, userId);
			try {
				ArrayList<String> columns = new ArrayList<>(Arrays.asList(columns(result.getResultSet())));
				return QueryAnalysisOperationContext.serialize(columns);
			} finally {
				result.close();
			}
		}
	}

	/** The query's columns and rows (or an update or stored procedure run, whose result has no rows). */
	private static byte[] queryPreview(byte[] data, int userId) throws SQLException {
		QueryPreviewOperationContext.Argument argument = new QueryPreviewOperationContext.Argument(data);
		Object[] values = argument.getValues() == null ? new Object[0] : argument.getValues();
		try (Db db = DbFactory.getDb()) {
			Db.Result result = argument.isStoredProcedure() ? db.executeStoredProcedure(argument.getSqlQuery(), values, argument.isExecuteUpdate())
					: runQuery(db, argument.getSqlQuery(), values, null, userId);
			try {
				ResultSet resultSet = result.getResultSet();
				String[] columns = resultSet == null ? new String[0] : columns(resultSet);
				List<Object[]> rows = new ArrayList<>();
				while (resultSet != null && resultSet.next()) {
					Object[] row = new Object[columns.length];
					for (int column = 0; column < columns.length; column++) {
						row[column] = value(resultSet.getObject(column + 1));
					}
					rows.add(row);
				}
				db.commit();
				return SerializationUtils.serializeInByteArray(out -> {
					out.writeInt(columns.length);
					for (String column : columns) {
						out.writeObject(column);
					}
					for (Object[] row : rows) {
						out.writeBoolean(false);
						for (Object value : row) {
							out.writeObject(value);
						}
					}
					out.writeBoolean(true);
				});
			} finally {
				result.close();
			}
		}
	}

	/**
	 * Runs the query as the client sends it; given no values, its variables are bound as parameters:
	 * the user's id and entity, the code of the parent list of values for the others.
	 */
	private static Db.Result runQuery(Db db, String sql, Object[] values, String code, int userId) {
		if (values != null && values.length > 0) {
			return db.executeQuery(sql, values);
		}
		List<Object> parameters = new ArrayList<>();
		Matcher matcher = VARIABLE.matcher(sql);
		StringBuilder parameterized = new StringBuilder();
		while (matcher.find()) {
			String variable = matcher.group();
			if (QueryConstants.AT_USER_ID.equals(variable)) {
				parameters.add(userId);
			} else if (QueryConstants.AT_USER_ENTITY_ID.equals(variable)) {
				ManagedObject userMo = StandInRows.rows(db, TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId)).getFirstOrNull();
				parameters.add(userMo == null ? null : userMo.get(TechUserType.TECH_USER_ENTITY_ID));
			} else {
				parameters.add(code);
			}
			matcher.appendReplacement(parameterized, "?");
		}
		matcher.appendTail(parameterized);
		return db.executeQuery(parameterized.toString(), parameters.toArray());
	}

	private static String[] columns(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		String[] columns = new String[metaData.getColumnCount()];
		for (int column = 0; column < columns.length; column++) {
			columns[column] = metaData.getColumnLabel(column + 1);
		}
		return columns;
	}

	/** A value of a row as it travels: large texts and binaries read out of the database. */
	private static Object value(Object value) throws SQLException {
		if (value instanceof Clob) {
			return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		}
		if (value instanceof Blob) {
			return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
		}
		return value;
	}

	/**
	 * The values of each list of values: the rows of its query (SQL type) or of its table (standard
	 * type), read as (display, value) pairs from the columns it names.
	 */
	private static byte[] listsOfValues(byte[] data, int userId) throws SQLException {
		LOVExecutionOperationContext.Argument argument = LOVExecutionOperationContext.init(data);
		Map<Integer, List<ManagedObject>> valuesByLov = new LinkedHashMap<>();
		try (Db db = DbFactory.getDb()) {
			for (ManagedObject lovMo : StandInRows.rows(db, RepListOfValueType.INSTANCE, Constraints.in(RepListOfValueType.ID, argument.getLovIds()))) {
				String displayColumn = lovMo.get(RepListOfValueType.DISPLAY_COLUMN_NAME);
				String valueColumn = lovMo.get(RepListOfValueType.VALUE_COLUMN_NAME);
				List<Object[]> pairs = new ArrayList<>();
				if (TListOfValueTypeType.SQL_TYPE_ID.equals(lovMo.get(RepListOfValueType.TYPE))) {
					ManagedObject queryMo = StandInRows.rows(db, RepQueryType.INSTANCE, Constraints.equal(RepQueryType.ID, lovMo.get(RepListOfValueType.QUERY_ID)))
							.getFirstOrNull();
					if (queryMo != null) {
						Db.Result result = runQuery(db, queryMo.get(RepQueryType.CONTENT), null, argument.getCodeToValuate(), userId);
						try {
							ResultSet resultSet = result.getResultSet();
							while (resultSet.next()) {
								pairs.add(new Object[]{resultSet.getObject(displayColumn), resultSet.getObject(valueColumn)});
							}
						} finally {
							result.close();
						}
					}
				} else {
					ObjectType table = tableType(lovMo.get(RepListOfValueType.TABLE_NAME));
					Field display = table == null ? null : columnField(table, displayColumn);
					Field value = table == null ? null : columnField(table, valueColumn);
					if (display != null && value != null) {
						for (ManagedObject mo : db.getQueryBuilder(table, null).select(display).select(value).getQuery().executeAsMoList()) {
							pairs.add(new Object[]{mo.get(display), mo.get(value)});
						}
					}
				}
				List<ManagedObject> valueMos = new ArrayList<>();
				for (Object[] pair : pairs) {
					valueMos.add(ManagedObjectBuilder.init(LovTmpObjectType.INSTANCE).set(LovTmpObjectType.ID, valueMos.size() + 1)
							.set(LovTmpObjectType.DISPLAY_COLUMN, Objects.toString(pair[0], "")).set(LovTmpObjectType.VALUE_COLUMN, Objects.toString(pair[1], ""))
							.set(LovTmpObjectType.IS_SELECTED_COLUMN, Boolean.FALSE).getMo());
				}
				valuesByLov.put(lovMo.get(RepListOfValueType.ID), valueMos);
			}
		}
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeInt(valuesByLov.size());
			for (Map.Entry<Integer, List<ManagedObject>> entry : valuesByLov.entrySet()) {
				out.writeInt(entry.getKey());
				MoSerializer.serialize(out, LovTmpObjectType.INSTANCE, entry.getValue(), false);
			}
		});
	}

	private static ObjectType tableType(String tableName) {
		for (ObjectType objectType : repository()) {
			if (tableName != null && tableName.equalsIgnoreCase(objectType.getTableName())) {
				return objectType;
			}
		}
		return null;
	}

	private static Field columnField(ObjectType objectType, String columnName) {
		for (Field field : objectType.getFields()) {
			if (field.getColumnName().equalsIgnoreCase(columnName)) {
				return field;
			}
		}
		return null;
	}

	/** The open sessions (TECH_SESSION, through SessionRepository), with their users' names. */
	private static byte[] sessions() {
		List<SessionInfo> sessionInfos = SessionRepository.getConnectedLoggedUsers();
		List<ManagedObject> sessionMos = new ArrayList<>();
		try (Db db = DbFactory.getDb()) {
			List<Integer> userIds = new ArrayList<>();
			for (SessionInfo sessionInfo : sessionInfos) {
				userIds.add(sessionInfo.getUserId());
			}
			MoList userMos = StandInRows.rows(db, TechUserType.INSTANCE, Constraints.in(TechUserType.ID, userIds));
			for (SessionInfo sessionInfo : sessionInfos) {
				ManagedObject userMo = userMos.findMo(TechUserType.ID, sessionInfo.getUserId());
				sessionMos.add(ManagedObjectBuilder.init(UserSessionType.INSTANCE)
						.set(UserSessionType.LOGIN, sessionInfo.getLogin())
						.set(UserSessionType.SHORT_NAME, userMo == null ? null : userMo.get(TechUserType.NAME))
						.set(UserSessionType.CONNECTED_AT, sessionInfo.getLoggedAt())
						.set(UserSessionType.CONNECTED_FROM, sessionInfo.getConnectionType())
						.set(UserSessionType.USER_ID, sessionInfo.getUserId())
						.getMo());
			}
		}
		return SerializationUtils.serializeInByteArray(out -> MoSerializer.serialize(out, UserSessionType.INSTANCE, sessionMos, false));
	}

	/**
	 * The result row of the latest calculation date up to the end date, for the portfolio, frequency
	 * and configuration given (the fields that the result type declares, else its links to them).
	 */
	private static byte[] maxDateResult(byte[] data) {
		MaxDateResultOperationContext.Arguments arguments = new MaxDateResultOperationContext.Arguments(data);
		ObjectType resultType = repository().getObjectType(arguments.getObjectTypeName());
		AuditableResult auditableResult = resultType.getAdditionalData(AuditableResult.ID);
		DateField dateField = auditableResult instanceof SegmentableResult ? ((SegmentableResult) auditableResult).getCalculDateField()
				: (DateField) resultType.getField("calculDate");
		Field portfolioField = auditableResult == null ? linkTo(resultType, PortfolioType.INSTANCE) : auditableResult.getPortfolioField();
		Field configField = auditableResult == null ? linkTo(resultType, TPortfConfigType.INSTANCE) : auditableResult.getConfigurationField();
		Field frequencyField = auditableResult instanceof AttrResult ? ((AttrResult) auditableResult).getFrequencyField()
				: linkTo(resultType, TFrequencyType.INSTANCE);
		Constraint constraint = Constraints.and(Arrays.asList(
				StandInRows.equalIfSet(portfolioField, arguments.getPortfId()), StandInRows.equalIfSet(frequencyField, arguments.getFreqId()),
				StandInRows.equalIfSet(configField, arguments.getConfigId()),
				arguments.getEndDate() == null ? null : Constraints.lesserThan(dateField, arguments.getEndDate())));
		try (Db db = DbFactory.getDb()) {
			MoList resultMos = db.getQueryBuilder(resultType, constraint).selectAll().orderByDesc(dateField).setMaxRowCount(1).getQuery().executeAsMoList();
			return MoSerializer.serialize(resultMos, resultType);
		}
	}

	private static Field linkTo(ObjectType objectType, ObjectType targetType) {
		for (Field field : objectType.getFields()) {
			if (field instanceof LinkField && targetType.equals(((LinkField) field).getTargetType())) {
				return field;
			}
		}
		return null;
	}

	/** The latest date of the date field up to the end date, for the entity given. */
	private static byte[] maxDate(byte[] data) {
		MaxDateOperationContext.Arguments arguments = new MaxDateOperationContext.Arguments(data);
		ObjectType objectType = repository().getObjectType(arguments.getObjectTypeName());
		DateField dateField = (DateField) objectType.getField(arguments.getDateFieldName());
		try (Db db = DbFactory.getDb()) {
			Date maxDate = db.getAggregateBuilder(objectType, Constraints.and(
					StandInRows.equalIfSet(objectType.getField(arguments.getEntityFieldName()), arguments.getEntityId()),
					arguments.getEndDate() == null ? null : Constraints.lesserThan(dateField, arguments.getEndDate())))
					.getMaxQuery(dateField).getUniqueValue();
			return SerializationUtils.serializeInByteArray(maxDate);
		}
	}

	/**
	 * The rows of the entity at its latest date up to the date asked, no later than the portfolio's
	 * approval date unless all results may be seen.
	 */
	private static byte[] lastDateResults(byte[] data) {
		LastDateResultOperationContext.Arguments arguments = new LastDateResultOperationContext.Arguments(data);
		ObjectType objectType = arguments.getEntityField().getObjectType();
		try (Db db = DbFactory.getDb()) {
			Date toDate = arguments.getDate();
			if (!arguments.isViewAllResults() && arguments.getPortfId() != null) {
				ManagedObject portfolioMo = StandInRows.rows(db, PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, arguments.getPortfId())).getFirstOrNull();
				Date approvalDate = portfolioMo == null ? null : portfolioMo.get(PortfolioType.APPROVAL_TO_DATE);
				toDate = toDate == null || (approvalDate != null && approvalDate.before(toDate)) ? approvalDate : toDate;
			}
			Constraint entity = Constraints.equal(arguments.getEntityField(), arguments.getEntityId());
			Date lastDate = db.getAggregateBuilder(objectType, Constraints.and(entity,
					toDate == null ? null : Constraints.lesserThan(arguments.getDateField(), toDate))).getMaxQuery(arguments.getDateField()).getUniqueValue();
			MoList resultMos = lastDate == null ? new MoList()
					: StandInRows.rows(db, objectType, Constraints.and(entity, Constraints.equal(arguments.getDateField(), lastDate)));
			return MoSerializer.serialize(resultMos, objectType);
		}
	}

	/** Every instrument's id, type, name and code, as the instrument cache reads them. */
	private static byte[] instruments() {
		try (Db db = DbFactory.getDb()) {
			MoList instrumentMos = db.getQueryBuilder(InstrumentType.INSTANCE, null).select(InstrumentType.ID).select(InstrumentType.INSTR_TYPE_ID)
					.select(InstrumentType.NAME).select(InstrumentType.INTERNAL_CODE).getQuery().executeAsMoList();
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeInt(instrumentMos.size());
				for (ManagedObject instrumentMo : instrumentMos) {
					Integer typeId = instrumentMo.get(InstrumentType.INSTR_TYPE_ID);
					out.writeInt(instrumentMo.get(InstrumentType.ID));
					out.writeInt(typeId == null ? -1 : typeId);
					out.writeUTF(Objects.toString(instrumentMo.get(InstrumentType.NAME), ""));
					out.writeUTF(Objects.toString(instrumentMo.get(InstrumentType.INTERNAL_CODE), ""));
				}
			});
		}
	}

	private static byte[] entities(byte[] data) {
		LoadAllEntitiesOperationContext.Arguments arguments = new LoadAllEntitiesOperationContext.Arguments(data);
		ObjectType objectType = repository().getObjectType(arguments.getObjectTypeName());
		try (Db db = DbFactory.getDb()) {
			return MoSerializer.serialize(StandInRows.rows(db, objectType, arguments.getConstraint()), objectType);
		}
	}

	/**
	 * The audit rows of each perimeter asked: those of the types the perimeter audits (their AuditInfo),
	 * for the entity, dates and user given.
	 */
	private static byte[] auditLog(byte[] data) {
		AuditLogOperationContext.Arguments arguments = new AuditLogOperationContext.Arguments(data);
		List<ManagedObject> auditLogMos = new ArrayList<>();
		try (Db db = DbFactory.getDb()) {
			for (Integer perimeterId : arguments.getAuditPerimeterTypeIds() == null ? new ArrayList<Integer>() : arguments.getAuditPerimeterTypeIds()) {
				for (String typeName : AuditPerimeter.getAuditedTypeNames(perimeterId)) {
					ObjectType auditedType = repository().getObjectType(typeName);
					AuditInfo auditInfo = AuditUtils.getAuditInfo(auditedType);
					if (auditInfo == null) {
						continue;
					}
					boolean allEntities = AuditLogOperationContext.ALL_ENTITY.equals(arguments.getEntityTypeId());
					Constraint constraint = Constraints.and(Arrays.asList(auditInfo.getAuditedEntityConstraints(auditedType, null),
							allEntities ? null : StandInRows.equalIfSet(auditInfo.getEntityTypeIdField(), arguments.getEntityTypeId()),
							allEntities ? null : StandInRows.equalIfSet(auditInfo.getEntityIdField(), arguments.getEntityId()),
							arguments.getBeginDate() == null ? null : Constraints.greaterThan(auditInfo.getModifDate(), arguments.getBeginDate()),
							arguments.getEndDate() == null ? null : Constraints.lesserThan(auditInfo.getModifDate(), arguments.getEndDate()),
							StandInRows.equalIfSet(auditInfo.getTechUserId(), arguments.getUserId())));
					for (ManagedObject auditMo : StandInRows.rows(db, auditInfo.getAuditId().getObjectType(), constraint)) {
						Integer entityTypeId = auditInfo.getEntityTypeIdField() == null ? null : (Integer) auditMo.get(auditInfo.getEntityTypeIdField());
						auditLogMos.add(ManagedObjectBuilder.init(AuditLogType.INSTANCE)
								.set(AuditLogType.ID, auditLogMos.size() + 1)
								.set(AuditLogType.ORIGINAL_AUDIT_ID, auditMo.get(auditInfo.getAuditId()))
								.set(AuditLogType.OLD_VALUE, auditMo.get(auditInfo.getOldValue()))
								.set(AuditLogType.NEW_VALUE, auditMo.get(auditInfo.getNewValue()))
								.set(AuditLogType.FIELD_NAME, auditMo.get(auditInfo.getFieldName()))
								.set(AuditLogType.AUDIT_PERIMETER_TYPE_ID, perimeterId)
								.set(AuditLogType.SUB_ENTITY_NAME, typeName)
								.set(AuditLogType.ENTITY_TYPE_ID, entityTypeId)
								.set(AuditLogType.ENTITY_NAME, entityName(db, entityTypeId,
										auditInfo.getEntityIdField() == null ? null : (Integer) auditMo.get(auditInfo.getEntityIdField())))
								.set(AuditLogType.COMMENT, "")
								.set(AuditLogType.TECH_USER_ID, auditMo.get(auditInfo.getTechUserId()))
								.set(AuditLogType.MODIF_DATE, auditMo.get(auditInfo.getModifDate()))
								.getMo());
					}
				}
			}
		}
		return SerializationUtils.serializeInByteArray(out -> {
			MoSerializer.serialize(out, AuditLogType.INSTANCE, auditLogMos, false);
			out.writeBoolean(false);
			out.writeInt(auditLogMos.size());
		});
	}

	/** The name of an audited entity (its naming field), or its id when it has none. */
	private static String entityName(Db db, Integer entityTypeId, Integer entityId) {
		if (entityTypeId == null || entityId == null) {
			return "";
		}
		try {
			ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
			ManagedObject entityMo = StandInRows.rows(db, entityType, Constraints.equal(entityType.getIdField(), entityId)).getFirstOrNull();
			return entityMo == null || entityType.getNamingField() == null ? entityId.toString() : entityMo.get(entityType.getNamingField());
		} catch (RuntimeException e) {
			return entityId.toString();
		}
	}

	/** The settings of the keys, each written by its type's DefaultSettingDefinition (XmlMo), in one root. */
	private static byte[] exportSettings(byte[] data) {
		Key[] keys = new SettingExportOperationContext.Argument(data).getKeysToExport();
		StringBuilder xml = new StringBuilder("<").append(SETTINGS_TAG).append(">");
		try (Db db = DbFactory.getDb()) {
			SettingFinder finder = finder(db);
			for (Key key : keys) {
				ManagedObject settingMo = StandInRows.rows(db, key.getObjectType(), Constraints.getConstraintFromKey(key)).getFirstOrNull();
				if (settingMo != null) {
					xml.append(new DefaultSettingDefinition(key.getObjectType()).toXML(settingMo, finder));
				}
			}
		}
		return xml.append("</").append(SETTINGS_TAG).append(">").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Reads each setting of the file with its type's DefaultSettingDefinition: a setting of the same code
	 * in the database is updated, another is created with a new id. The messages say what could not be
	 * read, or that the file holds no setting.
	 */
	private static byte[] prepareSettingsImport(byte[] data) throws Exception {
		String xml = new SettingPrepareImportOperationContext.Argument(data).getXmlToBeImported();
		Map<String, List<XmlCopy>> settingsByTag = new LinkedHashMap<>();
		if (xml != null && !xml.trim().isEmpty()) {
			SettingSaxStackParser.parse(xml, new DefaultXmlNode() {
				@Override
				public XmlNode getSubNode(String rootName, Attributes rootAttributes) {
					return new DefaultXmlNode() {
						@Override
						public XmlNode getSubNode(String tag, Attributes attributes) {
							XmlCopy copy = new XmlCopy(tag, attributes);
							settingsByTag.computeIfAbsent(tag, name -> new ArrayList<>()).add(copy);
							return copy.getNode();
						}
					};
				}
			});
		}
		ArrayList<Message> messages = new ArrayList<>();
		if (settingsByTag.isEmpty()) {
			messages.add(Message.error("msg.setting.import"));
		}
		// the stored settings that the file changes, then each setting of the file as created or changed
		List<ManagedObject> dbMos = new ArrayList<>();
		List<ManagedObject> settingMos = new ArrayList<>();
		try (Db db = DbFactory.getDb()) {
			SettingFinder finder = finder(db);
			SettingListener listener = listener(messages);
			for (Map.Entry<String, List<XmlCopy>> entry : settingsByTag.entrySet()) {
				ObjectType settingType = settingType(entry.getKey());
				if (settingType == null) {
					messages.add(Message.error("msg.setting.import.unknownSetting").set("SETTING", entry.getKey()));
					continue;
				}
				for (XmlCopy copy : entry.getValue()) {
					ManagedObjectPrototype prototype = new DefaultSettingDefinition(settingType).fromXML(copy.getXml(), finder, listener);
					Field codeField = settingType.getCodeField();
					ManagedObject dbMo = codeField == null ? null : finder.findFirst(codeField, prototype.getPrototypeValue().get(codeField));
					if (dbMo != null) {
						dbMos.add(dbMo);
					}
					settingMos.add(dbMo == null ? prototype.createNew(db, () -> { }) : prototype.createFrom(dbMo));
				}
			}
		}
		MoSet moSet = MoSetBuilder.init().addAll(dbMos).getMoSet();
		for (ManagedObject settingMo : settingMos) {
			if (!moSet.contains(settingMo.getKey())) {
				moSet.create(settingMo.getKey());
			}
			for (Field field : settingMo.getObjectType().getFieldsWithoutKeyFields()) {
				moSet.update(settingMo.getKey(), field, settingMo.get(field));
			}
		}
		return MoSetSerializer.serialize(moSet, out -> out.writeObject(messages));
	}

	private static ObjectType settingType(String tag) {
		ObjectType objectType = repository().existObjectType(tag) ? repository().getObjectType(tag) : null;
		return objectType == null || objectType.isNotInDatabase() ? null : objectType;
	}

	/** The messages of the code's setting import keys for what a setting's XML does not fit. */
	private static SettingListener listener(List<Message> messages) {
		return new SettingListener() {
			@Override
			public void fieldIgnored(String fieldPath, String fieldValue) {
				messages.add(Message.warning("msg.setting.import.ignoredField").set("FIELD", fieldPath).set("VALUE", fieldValue));
			}

			@Override
			public void badFieldValue(Field field, String type, String fieldPath, Exception convertException) {
				messages.add(Message.error("msg.setting.import.badFieldValue").set("FIELD", type).set("VALUE", fieldPath));
			}

			@Override
			public void databaseSelectFailure(ManagedObject mo, Constraint constraint, Exception e) {
				messages.add(Message.error("msg.setting.import.databaseSelectFailure"));
			}

			@Override
			public boolean hasError() {
				return messages.stream().anyMatch(message -> Message.ERROR.equals(message.getLevel()));
			}
		};
	}

	/** The settings that the setting's links name (SettingDependencyBuilder on the metamodel). */
	private static byte[] settingDependencies(byte[] data) {
		Key key = new ResolveSettingDependenciesOperationContext.Argument(data).getInputKey();
		try (Db db = DbFactory.getDb()) {
			ManagedObject settingMo = StandInRows.rows(db, key.getObjectType(), Constraints.getConstraintFromKey(key)).getFirstOrNull();
			Key[] keys = SettingDependencyBuilder.init().useLinkDependenciesFromMetamodel(settingMo).get().extractDependenciesFrom(db).toArray(new Key[0]);
			return SerializationUtils.serializeInByteArray(out -> KeySerializer.writeKeys(keys, out));
		}
	}

	/** Finds settings in the database. */
	private static SettingFinder finder(Db db) {
		return new SettingFinder() {
			@Override
			public MoList find(ObjectType settingType, Field field, Object value) {
				return StandInRows.rows(db, settingType, Constraints.equal(field, value));
			}

			@Override
			public MoList getAll(ObjectType settingType) {
				return StandInRows.rows(db, settingType);
			}
		};
	}

}
