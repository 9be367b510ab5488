/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * MoService, the data access of the client, through the project's own core.sql layer.
 */
package standin.server;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the requests in the forms the client writes them (MoQueryProxy / MoAccessProxy for the
 * queries and aggregates, MoChangeSetSerializer for the changes) and runs them with the query,
 * aggregate, create, update and delete builders of the current client's {@link Db}. The rights
 * filtering flags of a query are read and not applied: the stand-in has no rights filtering.
 */
public class StandInMoService implements MoService {
	private static final Log log = LogFactory.getLog(StandInMoService.class);

	private static final int CREATE = 1;
	private static final int UPDATE = 2;
	private static final int DELETE = 3;
	private static final int END = -1;

	private final StandInLaunches launches;
	private final Map<OperationConstants, StandInOperation> operations = new EnumMap<>(OperationConstants.class);

	public StandInMoService(StandInLaunches launches) {
		this.launches = launches;
		StandInTreatmentOperations.register(operations);
		StandInWorkflowOperations.register(operations);
		StandInTechOperations.register(operations);
		StandInDataImportOperations.register(operations);
		StandInResultOperations.register(operations);
		StandInRiskOperations.register(operations);
		StandInCompositeOperations.register(operations);
		StandInDataManagementOperations.register(operations);
		StandInReportingOperations.register(operations);
		StandInDataExtractOperations.register(operations);
		StandInInstrumentVersioning.register(operations);
	}

	private static ObjectTypesRepository repository() {
		return BrabetorTypesRepository.get();
	}

	@Override
	public Integer getNextId(String objectTypeName, int range) throws BsmApplicationException {
		try (Db db = DbFactory.getDb()) {
			return db.getNextId(repository().getObjectType(objectTypeName), range);
		} catch (RuntimeException e) {
			throw new BsmApplicationException(e);
		}
	}

	@Override
	public Long getNextLongId(String objectTypeName, long range) throws BsmApplicationException {
		try (Db db = DbFactory.getDb()) {
			return db.getNextIdLong(repository().getObjectType(objectTypeName), range);
		} catch (RuntimeException e) {
			throw new BsmApplicationException(e);
		}
	}

	@Override
	public OptimizedDataContainer execute(byte[] query, int userId) throws BsmApplicationException {
		try (Db db = DbFactory.getDb();
			 ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(query))) {
			in.readBoolean(); // with query report: the stand-in writes none
			boolean aggregation = in.readBoolean();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(bytes))) {
				if (aggregation) {
					out.writeObject(executeAggregate(db, in));
				} else {
					boolean more = true;
					while (more) {
						more = executeQuery(db, in, out);
					}
				}
			}
			return new OptimizedDataContainer(bytes.toByteArray());
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			log.error("MoService.execute failed", e);
			throw new BsmApplicationException(e);
		}
	}

	/**
	 * One query as MoQueryProxy.serializeRequest writes it; answers it as MoSerializer reads it.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static boolean executeQuery(Db db, ObjectInputStream in, ObjectOutputStream out) throws IOException, ClassNotFoundException {
		Integer maxRowCount = (Integer) in.readObject();
		ObjectType objectType = repository().getObjectType((String) in.readObject());
		in.readBoolean(); // use filtering
		in.readBoolean(); // use read only filtering
		in.readBoolean(); // use additional constraints
		Constraint constraint = in.readBoolean() ? ConstraintSerializer.deserializeConstraint(in, repository()) : null;
		boolean all = in.readBoolean();
		Collection<Field> fields;
		if (all) {
			fields = objectType.getFields();
		} else {
			int count = in.readInt();
			Set<String> names = new HashSet<>();
			for (int i = 0; i < count; i++) {
				names.add((String) in.readObject());
			}
			fields = new ArrayList<>();
			for (Field field : objectType.getFields()) {
				if (names.contains(field.getName())) {
					fields.add(field);
				}
			}
		}
		boolean more = in.readBoolean();

		QueryBuilder queryBuilder = db.getQueryBuilder(objectType, constraint);
		for (Field field : fields) {
			queryBuilder.select(field);
		}
		if (maxRowCount != null) {
			queryBuilder.setMaxRowCount(maxRowCount);
		}
		MoList mos = queryBuilder.getQuery().executeAsMoList();
		MoSerializer.serialize(out, objectType, fields, mos, more);
		return more;
	}

	/**
	 * An aggregate as MoAccessProxy.serializeQuery writes it ("MAX", "MIN" or "COUNT").
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static AggregateQuery.AggregateValue[] executeAggregate(Db db, ObjectInputStream in) throws IOException, ClassNotFoundException {
		String aggregation = (String) in.readObject();
		ObjectType objectType = repository().getObjectType((String) in.readObject());
		String fieldName = (String) in.readObject();
		Field field = fieldName == null ? null : objectType.getField(fieldName);
		int groupByCount = in.readInt();
		List<Field> groupBy = new ArrayList<>();
		for (int i = 0; i < groupByCount; i++) {
			String groupByName = (String) in.readObject();
			if (groupByName != null) {
				groupBy.add(objectType.getField(groupByName));
			}
		}
		Constraint constraint = in.readBoolean() ? ConstraintSerializer.deserializeConstraint(in, repository()) : null;

		AggregateQueryBuilder builder = db.getAggregateBuilder(objectType, constraint);
		if (!groupBy.isEmpty()) {
			builder.groupBy(groupBy.toArray(new Field[0]));
		}
		AggregateQuery query;
		if ("MAX".equals(aggregation)) {
			query = builder.getMaxQuery(field);
		} else if ("MIN".equals(aggregation)) {
			query = builder.getMinQuery(field);
		} else if ("COUNT".equals(aggregation)) {
			query = builder.getCountQuery();
		} else {
			throw new IllegalArgumentException("Unknown aggregation " + aggregation);
		}
		return query.getValues();
	}

	/**
	 * The changes as MoChangeSetSerializer writes them: per object, 1 (create) / 2 (update) with the key
	 * values, the count and the (field name, value) pairs, or 3 (delete) with the key values; -1 ends.
	 * All of them in one transaction.
	 */
	@Override
	public void applyChanges(byte[] bytes, int userId, String auditComment) throws BsmApplicationException {
		try (Db db = DbFactory.getDb();
			 ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			int change;
			while ((change = in.readInt()) != END) {
				ObjectType objectType = repository().getObjectType((String) in.readObject());
				Map<Field, Object> keyValues = readKey(in, objectType);
				if (change == DELETE) {
					db.getDeleteBuilder(objectType, keyConstraint(keyValues)).getDeleter().delete();
					continue;
				}
				Map<Field, Object> values = readValues(in, objectType);
				if (change == CREATE) {
					create(db, objectType, keyValues, values);
				} else if (change == UPDATE) {
					update(db, objectType, keyValues, values);
				} else {
					throw new IllegalArgumentException("Unknown change " + change);
				}
			}
			db.commit();
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			log.error("MoService.applyChanges failed", e);
			throw new BsmApplicationException(e);
		}
	}

	private static Map<Field, Object> readKey(ObjectInputStream in, ObjectType objectType) throws IOException, ClassNotFoundException {
		Map<Field, Object> keyValues = new LinkedHashMap<>();
		for (Field field : objectType.getKeyFields()) {
			keyValues.put(field, in.readObject());
		}
		return keyValues;
	}

	private static Map<Field, Object> readValues(ObjectInputStream in, ObjectType objectType) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		Map<Field, Object> values = new LinkedHashMap<>();
		for (int i = 0; i < count; i++) {
			Field field = objectType.getField((String) in.readObject());
			values.put(field, in.readObject());
		}
		return values;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Constraint keyConstraint(Map<Field, Object> keyValues) {
		Constraint constraint = null;
		for (Map.Entry<Field, Object> entry : keyValues.entrySet()) {
			Constraint equal = Constraints.equal(entry.getKey(), entry.getValue());
			constraint = constraint == null ? equal : Constraints.and(constraint, equal);
		}
		return constraint;
	}

	/**
	 * Key and given values; the other fields that take no null get their default value, as
	 * JdbcDb.insert does.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void create(Db db, ObjectType objectType, Map<Field, Object> keyValues, Map<Field, Object> values) {
		Map<Field, Object> row = new LinkedHashMap<>(keyValues);
		row.putAll(values);
		CreateBuilder createBuilder = db.getCreateBuilder(objectType);
		for (Field field : objectType.getFields()) {
			Object value = row.get(field);
			if (value == null && !field.isNullAllowed()) {
				value = field.getDefaultValue();
			}
			if (value != null) {
				createBuilder.insert(field, value);
			}
		}
		createBuilder.getCreator().create();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void update(Db db, ObjectType objectType, Map<Field, Object> keyValues, Map<Field, Object> values) {
		if (values.isEmpty()) {
			return;
		}
		UpdateBuilder updateBuilder = db.getUpdateBuilder(objectType, keyConstraint(keyValues));
		for (Map.Entry<Field, Object> entry : values.entrySet()) {
			updateBuilder.update(entry.getKey(), entry.getValue());
		}
		updateBuilder.getUpdater().update();
	}

	/**
	 * The operations' handlers are not in the code: the stand-in answers an operation with its handler
	 * ({@link #operations}); one that has none is recorded and answers an empty result.
	 */
	@Override
	public OptimizedDataContainer run(OperationConstants operationId, byte[] data, int userId) throws BsmApplicationException {
		StandInOperation operation = operations.get(operationId);
		if (operation == null) {
			launches.record("MoService", "run", new Object[]{operationId, data, userId});
			return new OptimizedDataContainer();
		}
		try {
			return new OptimizedDataContainer(operation.run(data, userId));
		} catch (BsmApplicationException e) {
			throw e;
		} catch (Exception e) {
			log.error("MoService.run " + operationId + " failed", e);
			throw new BsmApplicationException(e);
		}
	}
}
