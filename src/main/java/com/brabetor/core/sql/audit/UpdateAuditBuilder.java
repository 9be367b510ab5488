/*
 * Wraps another update builder so that every update also writes audit rows describing what
 * changed. The constructor prepares one create builder for audit rows and one for audit-comment
 * links, and wires both to shared mutable accessors. update and updateWithAccessor forward to the
 * wrapped builder and record each field's value source. Each AuditUpdater.update call fills those
 * accessors, loads the previous state, and writes one audit row per auditable field whose value
 * differs, before running the real update. The static methods write a single audit row for a
 * creation or a deletion without going through the builder.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.AuditComparatorFieldVisitor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo.AuditCommentAssocInfo;
import com.brabetor.core.sql.audit.AuditInfo.ParentEntity;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.core.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Permet de faire des mises a jour en s'assurant que l'audit est aussi fait.
 */
public class UpdateAuditBuilder implements UpdateBuilder {

	static final int DIGIT_PRECISION = 13;

	private final Db db;
	private final ObjectType objectType;
	private final UpdateBuilder updateBuilder;
	private final AuditInfo auditInfo;
	/**
	 * Called once per update call, so a lambda returning a fixed key (as in the shorter
	 * constructor) audits every call against that same key.
	 */
	private final KeyCreator keyCreator;
	/**
	 * Only the batch updater uses this; the single updaters get CacheManager.NULL.
	 */
	private final CacheManager cacheManager;
	private final AuditCommentIdProvider auditCommentIdProvider;

	/**
	 * Value source per updated field; calling update twice for the same field replaces the earlier
	 * entry, so only the last value is both audited and compared.
	 */
	private final Map<Field, Accessor> accessorsByField = new HashMap<Field, Accessor>();
	/**
	 * One slot per audit key-mapping field, refilled from the key by setKey before any audit row
	 * is created.
	 */
	private final Map<Field, ValueAccessor> accessorsByKeyField = new HashMap<Field, ValueAccessor>();
	/**
	 * These accessors are single shared slots read by the prepared create builders, so each audit
	 * row must be created right after its values are set and before the next field overwrites
	 * them.
	 */
	private UpdatableGenericAccessor<String> fieldNameAccessor;
	private UpdatableGenericAccessor<String> newValueAccessor;
	private UpdatableGenericAccessor<String> oldValueAccessor;
	private UpdatableGenericAccessor<Integer> auditIdAccessor;
	private UpdatableGenericAccessor<Integer> auditCommentAssocCommentIdAccessor;
	private UpdatableGenericAccessor<Integer> auditCommentAssocAuditIdAccessor;

	/**
	 * Object type of the audit table, taken from the audit id field; it is also used to reserve
	 * new audit ids.
	 */
	private final ObjectType auditType;
	private CreateBuilder auditCreateBuilder;
	/**
	 * Parent and linked entity slots stay null when AuditInfo has no such entity, and update reads
	 * them only under the same null checks.
	 */
	private ValueAccessor parentEntityAccessor;
	private ValueAccessor parentEntityTypeAccessor;

	private CreateBuilder auditCommentAssocCreateBuilder;

	private ValueAccessor linkedEntityAccessor;

	private ValueAccessor linkedEntityTypeAccessor;

	/**
	 * Shorter form: uses a fixed key and a new SimpleCacheManager.
	 */
	public UpdateAuditBuilder(Db db, ObjectType objectType, UpdateBuilder updateBuilder, Integer userId, AuditInfo auditInfo, Key key,
					Integer diSessionId, AuditCommentIdProvider auditCommentIdProvider) {
		this(db, objectType, updateBuilder, userId, auditInfo, () -> key, diSessionId, new SimpleCacheManager(), auditCommentIdProvider);
	}

	/**
	 * @param keyCreator le creator de la cle a mettre a jour
	 * @param cacheManager the cache manager
	 */
	public UpdateAuditBuilder(Db db, ObjectType objectType, UpdateBuilder updateBuilder, Integer userId, AuditInfo auditInfo, KeyCreator keyCreator,
					Integer diSessionId, CacheManager cacheManager, AuditCommentIdProvider auditCommentIdProvider) {
		// The order below matters: the accessors must exist and auditType must be set before
		// createAuditCreateBuilder registers them on the audit create builder.
		this.db = db;
		this.objectType = objectType;
		this.updateBuilder = updateBuilder;
		this.auditInfo = auditInfo;
		this.keyCreator = keyCreator;
		this.cacheManager = cacheManager;
		this.auditCommentIdProvider = auditCommentIdProvider;
		createAccessors();

		auditType = auditInfo.getAuditId().getObjectType();

		createAuditCreateBuilder(userId);

		createAuditCommentAssocCreateBuilders();

		// The session id is a constant for this builder, added only when both the id and the audit
		// field for it are present.
		if (diSessionId != null && auditInfo.getSessionIdField() != null) {
			auditCreateBuilder.insert(auditInfo.getSessionIdField(), diSessionId);
		}

		// Each mapped key field reads from its own ValueAccessor, so values can change per update
		// while the builder stays fixed.
		List<Field> keyMapping = auditInfo.getKeyMapping();
		for (Field auditingField : keyMapping) {
			ValueAccessor objectAccessor = new ValueAccessor();
			auditCreateBuilder.insertWithAccessor(auditingField, objectAccessor);
			accessorsByKeyField.put(auditingField, objectAccessor);
		}

		// Parent and linked entity columns get their values per update, because they may depend on
		// the key and on the new values.
		ParentEntity parentEntity = this.auditInfo.getParentEntity();
		if (parentEntity != null) {
			this.parentEntityAccessor = new ValueAccessor();
			this.parentEntityTypeAccessor = new ValueAccessor();
			this.auditCreateBuilder.insertWithAccessor(parentEntity.getEntityField(), parentEntityAccessor);
			this.auditCreateBuilder.insertWithAccessor(parentEntity.getEntityTypeField(), parentEntityTypeAccessor);
		}
		ParentEntity linkedEntity = this.auditInfo.getLinkedEntity();
		if (linkedEntity != null) {
			linkedEntityAccessor = new ValueAccessor();
			linkedEntityTypeAccessor = new ValueAccessor();
			auditCreateBuilder.insertWithAccessor(linkedEntity.getEntityField(), linkedEntityAccessor);
			auditCreateBuilder.insertWithAccessor(linkedEntity.getEntityTypeField(), linkedEntityTypeAccessor);
		}
	}

	private void createAccessors() {
		this.newValueAccessor = new UpdatableGenericAccessor<>();
		this.fieldNameAccessor = new UpdatableGenericAccessor<>();
		this.oldValueAccessor = new UpdatableGenericAccessor<>();
		this.auditIdAccessor = new UpdatableGenericAccessor<>();

		this.auditCommentAssocAuditIdAccessor = new UpdatableGenericAccessor<>();
		this.auditCommentAssocCommentIdAccessor = new UpdatableGenericAccessor<>();

	}

	/**
	 * Registers the per-row accessors on the audit create builder; the field name column is added
	 * only when AuditInfo defines it.
	 */
	private void createAuditCreateBuilder(Integer userId) {
		CreateBuilder builder = db.getCreateBuilder(auditType);
		builder.insertWithAccessor(auditInfo.getAuditId(), auditIdAccessor);
		if (auditInfo.getFieldName() != null) {
			builder.insertWithAccessor(auditInfo.getFieldName(), fieldNameAccessor);
		}
		// new Date() is evaluated once here, so every audit row written through this builder
		// carries the builder's creation time, not the time of each update.
		builder
			.insert(auditInfo.getModifDate(), new Date())
			.insert(auditInfo.getTechUserId(), userId)
			.insertWithAccessor(auditInfo.getNewValue(), newValueAccessor)
			.insertWithAccessor(auditInfo.getOldValue(), oldValueAccessor);

		this.auditCreateBuilder = builder;
	}

	/**
	 * The audit type id is fixed; the audit id and comment id come from accessors set in
	 * auditChanges just before each link row is created.
	 */
	private void createAuditCommentAssocCreateBuilders() {
		AuditCommentAssocInfo auditCommentAssocInfo = auditInfo.getAuditCommentAssocInfo();

		this.auditCommentAssocCreateBuilder = db
			.getCreateBuilder(auditCommentAssocInfo.getAuditIdField().getObjectType())
			.insertWithAccessor(auditCommentAssocInfo.getAuditIdField(), auditCommentAssocAuditIdAccessor)
			.insertWithAccessor(auditCommentAssocInfo.getCommentIdField(), auditCommentAssocCommentIdAccessor)
			.insert(auditCommentAssocInfo.getAuditTypeIdField(), auditInfo.getAuditTypeId());
	}

	/**
	 * Wraps the constant value in an accessor so the audit reads it the same way as values
	 * supplied through updateWithAccessor.
	 */
	@Override
	public <T> UpdateBuilder update(Field<T> field, T value) {
		updateBuilder.update(field, value);
		accessorsByField.put(field, (Accessor<Object>) () -> value);
		return this;
	}

	@Override
	public <T> UpdateBuilder updateWithAccessor(Field<T> field, Accessor<T> accessor) {
		updateBuilder.updateWithAccessor(field, accessor);
		accessorsByField.put(field, accessor);
		return this;
	}

	/**
	 * The caller must close this updater; the audit creators are not closed after each update
	 * because autoClose is false.
	 */
	@Override
	public Updater getNotAutoCloseUpdater() {
		return new AuditUpdater(updateBuilder.getNotAutoCloseUpdater(), auditCreateBuilder.getNotAutoClosedCreator(),
				auditCommentAssocCreateBuilder.getNotAutoClosedCreator(), false, CacheManager.NULL);
	}

	/**
	 * autoClose is true, so after each update the audit and comment-link creators are closed right
	 * after their rows are written.
	 */
	@Override
	public Updater getUpdater() {
		return new AuditUpdater(updateBuilder.getUpdater(), auditCreateBuilder.getNotAutoClosedCreator(),
				auditCommentAssocCreateBuilder.getNotAutoClosedCreator(), true, CacheManager.NULL);
	}

	/**
	 * Shares one AuditUpdater and this builder's cache manager, so later updates in the batch can
	 * compare against values set by earlier ones.
	 */
	@Override
	public BatchUpdater getBatchUpdater() {

		BatchUpdater batchUpdater = updateBuilder.getBatchUpdater();
		BatchCreator batchAuditCreator = auditCreateBuilder.getBatchCreator();
		BatchCreator batchAuditCommentAssocCreator = auditCommentAssocCreateBuilder.getBatchCreator();

		AuditUpdater auditUpdater = new AuditUpdater(batchUpdater, batchAuditCreator,
				batchAuditCommentAssocCreator, false, cacheManager);

		return new BatchUpdater() {

			@Override
			public BatchCount applyAll() {
				// Order of application: main updates, then audit rows, then comment links; the
				// cache is cleared afterward so a new batch starts from database state.
				BatchCount batchUpdaterCounts = batchUpdater.applyAll();
				BatchCount batchAuditCreateCounts = batchAuditCreator.applyAll();
				BatchCount batchAuditCommentAssocCreateCounts = batchAuditCommentAssocCreator.applyAll();
				auditUpdater.clearCache();
				return new BatchCount(batchUpdaterCounts, batchAuditCreateCounts, batchAuditCommentAssocCreateCounts);
			}

			@Override
			public int update() {
				return auditUpdater.update();
			}

			@Override
			public void close() {
				auditUpdater.close();
			}

		};
	}

	/**
	 * Runs one audited update: resolve the key, fill the per-row accessors, write audit rows for
	 * changed fields, then run the wrapped updater.
	 */
	private class AuditUpdater implements Updater {

		private final Updater updater;
		private final Creator auditCreator;
		private final Creator auditCommentAssocCreator;
		private final boolean autoClose;

		private final CacheManager cacheManager;

		private final StringifyFieldValueForAuditVisitor auditVisitor = new StringifyFieldValueForAuditVisitor();

		AuditUpdater(Updater updater, Creator auditCreator, Creator auditCommentAssocCreator, boolean autoClose,
				CacheManager cacheManager) {
			this.updater = updater;
			this.auditCreator = auditCreator;
			this.auditCommentAssocCreator = auditCommentAssocCreator;
			this.autoClose = autoClose;
			this.cacheManager = cacheManager;
		}

		@Override
		public int update() {
			// A null key aborts with InvalidCodeException before any audit row is written or any
			// update runs.
			Key key = keyCreator.createKey();
			if (key == null) {
				throw new InvalidCodeException("Key is not complete for update of " + objectType.getName());
			}

			// Built only from updated fields so parent and linked values can be derived from the
			// incoming data.
			ManagedObject modifiedMo = getModifiedMo();

			ParentEntity parentEntity = auditInfo.getParentEntity();
			if (parentEntity != null) {
				parentEntityAccessor.set(auditInfo.getParentLinkValue(db, key, modifiedMo, parentEntity.getEntityField()));
				parentEntityTypeAccessor.set(auditInfo.getParentLinkValue(db, key, modifiedMo, parentEntity.getEntityTypeField()));
			}
			ParentEntity linkEntity = auditInfo.getLinkedEntity();
			if (linkEntity != null) {
				linkedEntityAccessor.set(auditInfo.getLinkedValue(db, key, modifiedMo, linkEntity.getEntityField()));
				linkedEntityTypeAccessor.set(auditInfo.getLinkedValue(db, key, modifiedMo, linkEntity.getEntityTypeField()));
			}
			// Must run before createAudit, because each audit row created there reads the key
			// slots.
			setKey(key);
			ManagedObjectBuilder updatedMoBuilder = createAudit(key);

			// Only set for getUpdater; batch and not-auto-close updaters keep their creators open.
			if (autoClose) {
				auditCreator.close();
				auditCommentAssocCreator.close();
			}
			// Stores the post-update state so a later update of the same key in a batch can
			// compare against it instead of the unchanged database row.
			cacheManager.addModifiedOrCreatedMo(updatedMoBuilder.getMo());
			// The wrapped update runs last, after all audit rows for this call have been created.
			return updater.update();
		}

		/**
		 * Walks the object type's fields in their declared order and sets only those that have a
		 * recorded value source.
		 */
		private ManagedObject getModifiedMo() {
			ManagedObjectBuilder modifiedMoBuilder = ManagedObjectBuilder.init(objectType);
			for (Field field : objectType.getFields()) {
				Accessor valueAccessor = accessorsByField.get(field);
				if (valueAccessor != null) {
					Object value = valueAccessor.get();
					modifiedMoBuilder.set(field, value);
				}
			}
			return modifiedMoBuilder.getMo();
		}

		/**
		 * Returns a clone of the previous state with the changed values applied; fields that
		 * compare equal are neither audited nor applied to the clone.
		 */
		private ManagedObjectBuilder createAudit(Key key) {
			ManagedObject managedObject = getPreviousMo(key);
			ManagedObjectBuilder updatedMoBuilder = managedObject.cloneBuilder();

			// HashMap iteration gives no fixed order, so audit rows for several changed fields are
			// created in no particular order.
			for (Entry<Field, Accessor> entry : accessorsByField.entrySet()) {
				Field field = entry.getKey();
				if (field.isAuditable()) {
					Object newValue = entry.getValue().get();
					Object oldValue = managedObject.get(field);

					// Equality is decided per field type by the visitor; if status goes from A to
					// B, one audit row is written with new value B and old value A, while A to A
					// writes none.
					AuditComparatorFieldVisitor fieldVisitor = new AuditComparatorFieldVisitor(newValue, oldValue);
					field.safeVisitField(fieldVisitor);
					if (!fieldVisitor.isEqual()) {
						auditChanges(key, updatedMoBuilder, field, newValue, oldValue);
					}

				}
			}
			return updatedMoBuilder;
		}

		@SuppressWarnings("unchecked")
		private void auditChanges(Key key, ManagedObjectBuilder updatedMoBuilder, Field field, Object newValue,
				Object oldValue) {
			// Keeps the returned clone in step with what was audited, since it is what gets
			// cached.
			updatedMoBuilder.set(field, newValue);
			newValueAccessor.setValue(getNewValue(field, newValue));
			oldValueAccessor.setValue(getOldValue(field, oldValue));
			fieldNameAccessor.setValue(StringUtils.truncate(auditInfo.stringifyFieldName(db, key, field.getColumnName()), auditInfo.getFieldName()));
			// Reserves one new audit id per changed field, so the comment link below can point to
			// this exact row.
			Integer auditId = db.getNextId(auditType, 1);
			auditIdAccessor.setValue(auditId);

			auditCreator.create();

			// Asked once per audit row; a null comment id means no link row is written for that
			// row.
			Integer auditCommentId = auditCommentIdProvider.getAuditCommentId(auditInfo.getAuditCommentInfo());
			if (auditCommentId != null) {
				auditCommentAssocAuditIdAccessor.setValue(auditId);
				auditCommentAssocCommentIdAccessor.setValue(auditCommentId);
				auditCommentAssocCreator.create();
			}
		}

		/**
		 * Assumes every key-mapping field has a slot, which the constructor guarantees by filling
		 * accessorsByKeyField from the same list.
		 */
		@SuppressWarnings("unchecked")
		private void setKey(Key key) {
			List<Field> keyMapping = auditInfo.getKeyMapping();
			for (Field auditKeyField : keyMapping) {
				ValueAccessor accessor = accessorsByKeyField.get(auditKeyField);
				accessor.set(auditInfo.getValue(key, auditKeyField));
			}
		}

		/**
		 * Stringifies through the audit visitor, then truncates with respect to the new-value
		 * audit field.
		 */
		private String getNewValue(Field field, Object newValue) {
			String stringifiedValue = auditVisitor.visitField(field, newValue);
			return StringUtils.truncate(stringifiedValue, auditInfo.getNewValue());
		}

		private String getOldValue(Field field, Object newValue) {
			String stringifiedValue = auditVisitor.visitField(field, newValue);
			return StringUtils.truncate(stringifiedValue, auditInfo.getOldValue());
		}

		private void clearCache() {
			cacheManager.clear();
		}

		/**
		 * Tries the cache first; otherwise queries by key and retrieves only the updated fields,
		 * which are all createAudit compares.
		 */
		private ManagedObject getPreviousMo(Key key) {
			ManagedObject managedObject = cacheManager.get(key);
			if (managedObject != null) {
				return managedObject;
			}

			QueryBuilder queryBuilder = db.getQueryBuilder(objectType, Constraints.getConstraintFromKey(key));
			for (Field field : accessorsByField.keySet()) {
				queryBuilder.retrieve(field);
			}
			return queryBuilder.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

		}

		/**
		 * Closes the wrapped updater, both creators and the cache.
		 */
		@Override
		public void close() {
			this.updater.close();
			this.auditCreator.close();
			this.auditCommentAssocCreator.close();
			clearCache();
		}
	}

	/**
	 * Writes one audit row for a deleted object; a null AuditInfo makes this a no-op, and no
	 * session id is recorded.
	 */
	public static void auditDeletion(AuditInfo auditInfo, Integer auditCommentId, Db db, Key key, Integer userId) {
		if (auditInfo != null) {
			Integer auditId = db.getNextId(auditInfo.getAuditId().getObjectType(), 1);
			// The comment link is written first, using the id reserved just above before the audit
			// row exists.
			createAuditCommentAssoc(auditInfo, auditCommentId, db, auditId);
			CreateBuilder createBuilder = db.getCreateBuilder(auditInfo.getAuditId().getObjectType());

			for (Field mappingField : auditInfo.getKeyMapping()) {
				createBuilder.insert(mappingField, auditInfo.getValue(key, mappingField));
			}

			ParentEntity parentEntity = auditInfo.getParentEntity();
			if (parentEntity != null) {
				createBuilder.insert(parentEntity.getEntityField(), auditInfo.getParentLinkValue(db, key, null, parentEntity.getEntityField()));
				createBuilder.insert(parentEntity.getEntityTypeField(), auditInfo.getParentLinkValue(db, key, null, parentEntity.getEntityTypeField()));
			}
			ParentEntity linkedEntity = auditInfo.getLinkedEntity();
			if (linkedEntity != null) {
				createBuilder.insert(linkedEntity.getEntityField(), auditInfo.getLinkedValue(db, key, null, linkedEntity.getEntityField()));
				createBuilder.insert(linkedEntity.getEntityTypeField(), auditInfo.getLinkedValue(db, key, null, linkedEntity.getEntityTypeField()));
			}

			createBuilder
				.insert(auditInfo.getAuditId(), auditId);
			if (auditInfo.getFieldName() != null) {
				// An empty column name is passed because the row concerns the whole object rather
				// than a single field.
				createBuilder.insert(auditInfo.getFieldName(), StringUtils.truncate(auditInfo.stringifyFieldName(db, key, ""), auditInfo.getFieldName()));
			}
			// For a deletion the new value holds the table name and the old value the stringified
			// key.
			createBuilder
				.insert(auditInfo.getNewValue(), StringUtils.truncate(key.getObjectType().getTableName(), auditInfo.getNewValue()))
				.insert(auditInfo.getOldValue(), StringUtils.truncate(auditInfo.stringifyKey(db, key, null), auditInfo.getOldValue()))
				.insert(auditInfo.getTechUserId(), userId)
				.insert(auditInfo.getModifDate(), new Date());

			createBuilder.getCreator().create();
		}
	}

	/**
	 * Mirror of auditDeletion for a creation: same key, parent and linked columns, plus the
	 * session id when AuditInfo has a field for it.
	 */
	public static void auditCreation(AuditInfo auditInfo, Integer auditCommentId, Db db, Key key, Integer userId,
			Integer diSessionId) {
		if (auditInfo != null) {
			Integer auditId = db.getNextId(auditInfo.getAuditId().getObjectType(), 1);
			createAuditCommentAssoc(auditInfo, auditCommentId, db, auditId);
			CreateBuilder createBuilder = db.getCreateBuilder(auditInfo.getAuditId().getObjectType());

			for (Field mappingField : auditInfo.getKeyMapping()) {
				createBuilder.insert(mappingField, auditInfo.getValue(key, mappingField));
			}
			ParentEntity parentEntity = auditInfo.getParentEntity();
			if (parentEntity != null) {
				createBuilder.insert(parentEntity.getEntityField(), auditInfo.getParentLinkValue(db, key, null, parentEntity.getEntityField()));
				createBuilder.insert(parentEntity.getEntityTypeField(), auditInfo.getParentLinkValue(db, key, null, parentEntity.getEntityTypeField()));
			}
			ParentEntity linkedEntity = auditInfo.getLinkedEntity();
			if (linkedEntity != null) {
				createBuilder.insert(linkedEntity.getEntityField(), auditInfo.getLinkedValue(db, key, null, linkedEntity.getEntityField()));
				createBuilder.insert(linkedEntity.getEntityTypeField(), auditInfo.getLinkedValue(db, key, null, linkedEntity.getEntityTypeField()));
			}

			Field sessionIdField = auditInfo.getSessionIdField();

			createBuilder
				.insert(auditInfo.getAuditId(), auditId);
			if (auditInfo.getFieldName() != null) {
				createBuilder.insert(auditInfo.getFieldName(), StringUtils.truncate(auditInfo.stringifyFieldName(db, key, ""), auditInfo.getFieldName()));
			}

			// Swapped compared with deletion: the new value holds the stringified key and the old
			// value the table name.
			createBuilder
				.insert(auditInfo.getNewValue(), StringUtils.truncate(auditInfo.stringifyKey(db, key, null), auditInfo.getNewValue()))
				.insert(auditInfo.getOldValue(), StringUtils.truncate(key.getObjectType().getTableName(), auditInfo.getOldValue()))
				.insert(auditInfo.getTechUserId(), userId)
				.insert(auditInfo.getModifDate(), new Date());

			// Unlike the builder constructor, the session id is inserted even when diSessionId is
			// null, as long as the field exists.
			if (sessionIdField != null) {
				createBuilder.insert(sessionIdField, diSessionId);
			}

			createBuilder.getCreator().create();
		}

	}

	/**
	 * Writes one link row between an audit row and a comment; nothing is written when the comment
	 * id is null.
	 */
	public static void createAuditCommentAssoc(AuditInfo auditInfo, Integer auditCommentId, Db db, Integer auditId) {
		if (auditCommentId != null) {
			AuditCommentAssocInfo auditCommentAssocInfo = auditInfo.getAuditCommentAssocInfo();
			CreateBuilder auditCommentAssocCreateBuilder = db.getCreateBuilder(auditCommentAssocInfo.getAuditIdField().getObjectType())
					.insert(auditCommentAssocInfo.getAuditIdField(), auditId)
					.insert(auditCommentAssocInfo.getCommentIdField(), auditCommentId)
					.insert(auditCommentAssocInfo.getAuditTypeIdField(), auditInfo.getAuditTypeId());

			auditCommentAssocCreateBuilder.getCreator().create();
		}

	}

}
