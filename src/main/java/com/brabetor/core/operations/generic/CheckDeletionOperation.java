/*
 * Counts, for an object type about to lose some objects, how many rows of every other known type
 * still point at those objects, and serializes one record per referencing type. The public
 * constructor and the Factory both end in the byte-array constructor, which decodes a
 * CheckDeletionArgument. run then splits the keys into ones checked alone and ones checked
 * together, and each set drives a CheckFieldVisitor over every type in the repository. The visitor
 * reports a referencing type by throwing CountException, which checkDeletion catches and collects.
 * serializeData and deserialise share one record layout, read back through a Functor that turns
 * each record into text.
 */
package com.brabetor.core.operations.generic;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.FieldSerializer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.TypogenLinkValueKey;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperation;
import com.brabetor.core.operations.MoOperationFactory;
import com.brabetor.core.operations.MoOperationProcessLauncher;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This operation checks whether objects of an ObjectType can be deleted, by counting the existing objects of
 * other types that still reference them. <br/>
 * When nothing references them, the operation result holds no message; otherwise it holds one message per
 * referencing type with the number of referencing objects.
 */
public class CheckDeletionOperation implements MoOperation {

	/**
	 * Decoded target type, keys and ignored links, built once in the constructor and read by every
	 * check.
	 */
	private final CheckDeletionArgument argument;
	private final ObjectTypesRepository repository;
	/**
	 * True only when built through the public constructor; the Factory path leaves it false, which
	 * makes visitLink check a link's fallback link for grouped keys.
	 */
	private boolean fromSettingDashBoard = false;

	/**
	 * Encodes the arguments and decodes them straight back through the byte-array constructor, so
	 * this path sees exactly what a Factory would receive; the flag can only be set after this()
	 * returns, since the delegating call must come first.
	 */
	public CheckDeletionOperation(final ObjectType objectType, final List<Key> moKeys,
			final List<LinkField> ignoredFields, final ObjectTypesRepository repository) {
		this(serialiseArguments(objectType, moKeys, ignoredFields), repository);
		fromSettingDashBoard = true;
	}

	private CheckDeletionOperation(final byte[] data, final ObjectTypesRepository repository) {
		this.repository = repository;
		argument = new CheckDeletionArgument(data, repository);
	}

	/**
	 * Keys that are null, or whose type has more than one key field, get one visitor each; all
	 * other keys share one visitor that queries them together with IN constraints. Any failure,
	 * including checked database exceptions or a bad cast of a key value, is rethrown as
	 * ApplicationException. The returned bytes always hold a record count, zero when no type
	 * references the keys.
	 */
	@Override
	public byte[] run(final Db db, final int userId, final MoOperationProcessLauncher moOperationProcessLauncher,
			final ServicesRepository servicesRepository) throws ApplicationException {
		final ObjectType lgType = TypeStringifiers.getLgType(argument.getObjectType());
		final List<Key> keys = argument.getKeys();
		try {
			final List<Key> keysThatCanBeGrouped = new ArrayList<Key>();
			final List<CountException> countExceptions = new ArrayList<CountException>();
			for (final Key key : keys) {
				// The null test must come first, otherwise getObjectType would be called on a null
				// key.
				if (key == null || key.getObjectType().getKeyFields().size() > 1) {
					checkDeletionForOneKey(key, lgType, countExceptions, db);
				} else {
					keysThatCanBeGrouped.add(key);
				}
			}
			// Skipped for an empty group, so no grouped query runs with an empty key list.
			if (!keysThatCanBeGrouped.isEmpty()) {
				checkDeletionForAGroupOfKeys(keysThatCanBeGrouped, lgType, countExceptions, db);
			}
			return serializeData(countExceptions);
		} catch (final Exception e) {
			throw new ApplicationException(e.getLocalizedMessage(), e);
		}
	}

	private void checkDeletionForOneKey(final Key key, final ObjectType lgType,
			final List<CountException> countExceptions, final Db db) throws Exception {
		final CheckFieldVisitor visitor = new CheckFieldVisitor(argument.getObjectType(), key,
				argument.getIgnoredFields(), db, fromSettingDashBoard);
		checkDeletion(lgType, countExceptions, visitor);

	}

	private void checkDeletionForAGroupOfKeys(List<Key> keysThatCanBeGrouped, ObjectType lgType,
			List<CountException> countExceptions, Db db) throws Exception {
		CheckFieldVisitor visitor = new CheckFieldVisitor(argument.getObjectType(), keysThatCanBeGrouped,
				argument.getIgnoredFields(), db, fromSettingDashBoard);
		checkDeletion(lgType, countExceptions, visitor);
	}

	/**
	 * Walks every type in the repository except the one getLgType returned; a type yields at most
	 * one CountException per visitor because checkFields stops at the first positive count, but
	 * since several visitors can run, one type may appear in several records.
	 */
	private void checkDeletion(final ObjectType lgType, final List<CountException> countExceptions,
			final CheckFieldVisitor visitor) throws Exception {
		for (final ObjectType type : repository) {
			if (lgType != null && type.equals(lgType)) {
				continue;
			}
			try {
				visitor.checkFields(type);
			} catch (final CountException e) {
				countExceptions.add(e);
			}
		}
	}

	/**
	 * Record layout is the record count, then for each record the source type name, the target
	 * type name and the count; deserialise reads the same fields in the same order, so both must
	 * change together.
	 */
	public static byte[] serializeData(final List<CountException> countExceptions) throws InvalidDataException {
		return SerializationUtils.serializeInByteArray(objectOutputStream -> {
			objectOutputStream.writeInt(countExceptions.size());
			for (final CountException ce : countExceptions) {
				objectOutputStream.writeObject(ce.getSourceType().getName());
				objectOutputStream.writeObject(ce.getTargetType().getName());
				objectOutputStream.writeInt(ce.getCount());
			}
		});
	}

	static byte[] serialiseArguments(final ObjectType objectType, final List<Key> keys,
			final List<LinkField> ignoredFields) throws InvalidDataException {
		return new CheckDeletionArgument(objectType, keys, ignoredFields).serialize();
	}

	/**
	 * Reads the records written by serializeData and passes each to the functor, keeping record
	 * order in the returned list.
	 */
	public static List<String> deserialise(final byte[] result, final Functor functor) {
		final List<String> messages = new ArrayList<String>();
		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
			final int size = objectInputStream.readInt();
			for (int i = 0; i < size; i++) {
				final String sourceObjectTypeName = (String) objectInputStream.readObject();
				final String targetObjectTypeName = (String) objectInputStream.readObject();
				final int count = objectInputStream.readInt();
				messages.add(functor.stringify(sourceObjectTypeName, targetObjectTypeName, count));
			}
		});
		return messages;
	}

	/**
	 * Turns one decoded record into a display string; the context supplies one that builds a
	 * localized message.
	 */
	public interface Functor {
		String stringify(String sourceObjectTypeName, String targetObjectTypeName, int count);
	}

	/**
	 * Rebuilds the operation from argument bytes; operations created here keep
	 * fromSettingDashBoard false.
	 */
	public static class Factory implements MoOperationFactory {

		private final ObjectTypesRepository repository;

		public Factory(final ObjectTypesRepository repository) {
			this.repository = repository;
		}

		@Override
		public String getName() {
			return "Check Deletion Operation";
		}

		@Override
		public MoOperation create(final byte[] data) {
			return new CheckDeletionOperation(data, repository);
		}

	}

	/**
	 * Argument holder for both sides: serialize writes the type name, the ignored links and the
	 * keys, and the byte-array constructor reads them back in that order.
	 */
	static class CheckDeletionArgument {

		private ObjectType objectType;
		/**
		 * Initialised here because field initializers run before the constructor body, so the
		 * decoding lambda can append to this list.
		 */
		private List<Key> keys = new ArrayList<Key>();
		private List<LinkField> ignoredFields;

		CheckDeletionArgument(final ObjectType objectType, final List<Key> keys, final List<LinkField> ignoredFields) {
			this.objectType = objectType;
			this.keys = keys;
			this.ignoredFields = ignoredFields;
		}

		/**
		 * The type name is read first because the type's key fields decide how many values each
		 * key consumes; for a type with key fields A and B, two keys take four values.
		 */
		CheckDeletionArgument(final byte[] data, final ObjectTypesRepository repository) {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				objectType = repository.getObjectType((String) inputStream.readObject());
				final int size = inputStream.readInt();
				ignoredFields = new ArrayList<LinkField>(size);
				for (int i = 0; i < size; i++) {
					final LinkField field = (LinkField) FieldSerializer.read(inputStream, repository);
					ignoredFields.add(field);
				}
				final int sizeOfKeys = inputStream.readInt();
				for (int i = 0; i < sizeOfKeys; i++) {
					final KeyBuilder keyBuilder = KeyBuilder.init(objectType);
					for (final Field field : objectType.getKeyFields()) {
						final Object value = inputStream.readObject();
						// a null value marks a null key and ends the key list
						if (value == null) {
							keys.add(null);
							// return leaves the whole lambda, not just the inner loop, so no key
							// after a null one is read; serialize likewise stops writing at the
							// first null key.
							return;
						}
						keyBuilder.set(field, value);
					}
					keys.add(keyBuilder.getKey());
				}
			});
		}

		/**
		 * A link that fails to serialize aborts encoding with an IOException carrying its message.
		 * The key count written is the full list size even when a null key cuts the list short;
		 * the reader stops at the null instead of relying on that count.
		 */
		byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(objectType.getName());
				outputStream.writeInt(ignoredFields.size());
				for (final Field link : ignoredFields) {
					try {
						FieldSerializer.write(link, outputStream);
					} catch (final Exception e) {
						throw new IOException(e.getLocalizedMessage());
					}
				}
				outputStream.writeInt(keys.size());
				for (final Key key : keys) {
					if (key == null) {
						outputStream.writeObject(null);
						break;
					}
					// Values go out in getKeyFields order, which the reader relies on to assign
					// them back to the same fields.
					for (final Field field : objectType.getKeyFields()) {
						outputStream.writeObject(key.getValue(field));
					}
				}
			});
		}

		ObjectType getObjectType() {
			return objectType;
		}

		List<Key> getKeys() {
			return keys;
		}

		List<LinkField> getIgnoredFields() {
			return ignoredFields;
		}

	}

	/**
	 * Holds either one target key or a list of keys, never both, and reports a referencing type by
	 * throwing CountException from the first query with a positive count.
	 */
	private static class CheckFieldVisitor implements FieldVisitor {

		private final List<Key> listOfTargetKeys;
		private final Db db;
		private final ObjectType targetType;
		private final Key targetKey;
		private final boolean fromSettingDashBoard;
		private final List<LinkField> ignoredFields;
		/**
		 * Number of key fields of the target type; more than one selects the constraint-based
		 * composite check.
		 */
		private final int keyFieldCount;

		private CheckFieldVisitor(final ObjectType objectType, final Key key, final List<LinkField> ignoredFields,
				final Db db, boolean fromSettingDashBoard) {
			this.targetKey = key;
			this.fromSettingDashBoard = fromSettingDashBoard;
			this.listOfTargetKeys = null;
			this.db = db;
			this.targetType = objectType;
			this.ignoredFields = ignoredFields;
			this.keyFieldCount = objectType.getKeyFields().size();
		}

		private CheckFieldVisitor(final ObjectType objectType, final List<Key> keys, final List<LinkField> ignoredFields,
				final Db db, boolean fromDashboard) {
			this.listOfTargetKeys = keys;
			this.targetKey = null;
			this.db = db;
			this.targetType = objectType;
			this.ignoredFields = ignoredFields;
			this.keyFieldCount = objectType.getKeyFields().size();
			this.fromSettingDashBoard = fromDashboard;
		}

		/**
		 * Single-key types are checked field by field through the visit methods; composite-key
		 * types through the candidate type's additional constraints instead.
		 */
		void checkFields(final ObjectType objectType) throws Exception {
			if (keyFieldCount > 1) {
				checkForCompositeKey(objectType);
			} else {
				checkForSingleKey(objectType);
			}
		}

		private void checkForSingleKey(final ObjectType objectType) throws Exception {
			for (final Field field : objectType.getFields()) {
				field.visitField(this);
			}
		}

		/**
		 * A constraint counts only when its field pairs point at exactly the target's key fields;
		 * for example, target key A=5, B=7 with pairs x to A and y to B counts rows where x=5 and
		 * y=7. The typogen value check runs afterwards even when no constraint matched.
		 */
		private void checkForCompositeKey(final ObjectType objectType) throws CountException {
			final Map<String, com.brabetor.core.metamodel.ObjectType.Constraint> additionnalConstraint = objectType
					.getAdditionnalConstraint();
			for (final com.brabetor.core.metamodel.ObjectType.Constraint constraint : additionnalConstraint.values()) {
				final List<ObjectType.FieldPairConstraint> fkPairFields = constraint.getFieldsPair();
				if (isFkMatchingTargetKey(fkPairFields)) {
					final Integer count = db.getAggregateBuilder(objectType, createMultipleKeyConstraint(fkPairFields))
							.getCountQuery().getUniqueValue();
					if (count != null && count > 0) {
						throw new CountException(objectType, targetType, count);
					}
				}
			}
			checkUserDefinedValueUsageInTypogens(objectType);
		}

		/**
		 * Runs only when the type's typogen data names the target as its value link type. With a
		 * target key, the first key field is taken as the value id and the second as the typogen
		 * type id, both cast to Integer, so the key needs at least two Integer key fields; the
		 * composite path that calls this has at least two. Without a key, NULL_CONSTRAINT is
		 * passed.
		 */
		private void checkUserDefinedValueUsageInTypogens(ObjectType objectType) throws CountException {
			TypogenLinkValueKey typogenLinkValueKey = objectType.getAdditionalData(TypogenLinkValueKey.ID);
			if (typogenLinkValueKey != null && targetType.equals(typogenLinkValueKey.getTypogenValueLinkObjectType())) {
				LinkField typogenTypeIdField = typogenLinkValueKey.getTypogenTypeIdField();
				IntegerField typogenValueIdField = typogenLinkValueKey.getTypogenValueIdField();
				Constraint keyConstraint = Constraint.NULL_CONSTRAINT;
				if (targetKey != null) {
					List<Field> targetKeyFields = targetKey.getObjectType().getKeyFields();
					Integer targetValueId = (Integer) targetKey.getValue(targetKeyFields.get(0));
					Integer targetTypogenTypeId = (Integer) targetKey.getValue(targetKeyFields.get(1));
					keyConstraint = Constraints.and(Constraints.equal(typogenValueIdField, targetValueId),
							Constraints.equal(typogenTypeIdField, targetTypogenTypeId));
				}
				Integer count = db.getAggregateBuilder(objectType, keyConstraint).getCountQuery().getUniqueValue();
				if (count != null && count > 0) {
					throw new CountException(objectType, targetType, count);
				}
			}
		}

		@Override
		public void visitLink(final LinkField field) throws Exception {
			// Ignored links are skipped before any query runs.
			if (ignoredFields.contains(field)) {
				return;
			}
			if (targetType.equals(field.getTargetType())) {
				final Integer count;
				// Without a key list the count uses NULL_CONSTRAINT and does not use targetKey, so
				// every row of the referencing type counts.
				if (listOfTargetKeys == null) {
					count = db.getAggregateBuilder(field.getObjectType(), Constraint.NULL_CONSTRAINT).getCountQuery()
							.getUniqueValue();
					if (count != null && count > 0) {
						throw new CountException(field.getObjectType(), field.getTargetType(), count);
					}
				} else {
					// outside the setting dashboard the fallback link, if any, is checked instead
					LinkField fallbackLink = field;
					if (FieldUtils.getFallbackLink(fallbackLink) != null && !fromSettingDashBoard) {
						fallbackLink = FieldUtils.getFallbackLink(fallbackLink);
					}
					// Example: grouped keys with ids 3 and 8 count rows whose link value is in (3,
					// 8).
					count = db.getAggregateBuilder(fallbackLink.getObjectType(),
							Constraints.in(fallbackLink, getValues(listOfTargetKeys))).getCountQuery().getUniqueValue();
					if (count != null && count > 0) {
						throw new CountException(fallbackLink.getObjectType(), fallbackLink.getTargetType(), count);
					}
				}
			}
		}

		@SuppressWarnings("rawtypes")
		private Collection getValues(List<Key> otherKeys) {
			List<Integer> tmp = new ArrayList<Integer>();
			for (Key k : otherKeys) {
				Field result = targetType.getSingleKey();
				Integer keyValue = (Integer) k.getValue(result);
				tmp.add(keyValue);
			}
			return tmp;
		}

		/**
		 * Value fields hold no reference to another object, so this and the other plain visits do
		 * nothing.
		 */
		@Override
		public void visitLong(final LongField field) throws Exception {
		}

		/**
		 * Same counting as visitLink, but with no ignored-field check and no fallback link.
		 */
		@Override
		public void visitLongLink(final LongLinkField field) throws Exception {
			if (targetType.equals(field.getTargetType())) {
				final Integer count;
				if (listOfTargetKeys == null) {
					count = db.getAggregateBuilder(field.getObjectType(), Constraint.NULL_CONSTRAINT).getCountQuery()
							.getUniqueValue();
					if (count != null && count > 0) {
						throw new CountException(field.getObjectType(), field.getTargetType(), count);
					}
				} else {
					count = db.getAggregateBuilder(field.getObjectType(), Constraints.in(field, getValues(listOfTargetKeys)))
							.getCountQuery().getUniqueValue();
					if (count != null && count > 0) {
						throw new CountException(field.getObjectType(), field.getTargetType(), count);
					}
				}
			}
		}

		@Override
		public void visitDate(final DateField field) throws Exception {
		}

		@Override
		public void visitBoolean(final BooleanField field) throws Exception {
		}

		/**
		 * Acts only when the field's type holds typogen data whose external value type is the
		 * target. The query does not depend on which integer field triggered the visit, so a type
		 * with several integer fields repeats it until one count is positive.
		 */
		@Override
		public void visitInteger(final IntegerField field) throws Exception {
			ObjectType objectType = field.getObjectType();
			TypogenLinkValueKey typogenLinkValueKey = objectType.getAdditionalData(TypogenLinkValueKey.ID);
			if (typogenLinkValueKey != null && typogenLinkValueKey.isExternalTypogenValueObjectType(targetType)) {
				LinkField typogenTypeIdField = typogenLinkValueKey.getTypogenTypeIdField();
				IntegerField typogenValueIdField = typogenLinkValueKey.getTypogenValueIdField();
				LinkField characTypeIdField = typogenLinkValueKey.getTypogenCharacTypeIdField();
				Integer typogenCharacTypeId = typogenLinkValueKey.getTypogenCharacTypeIdFromValueObjectType(targetType);
				ObjectType typogenTypeObjectType = characTypeIdField.getObjectType();
				// First collects the ids of typogen types whose characteristic type matches the
				// target, then counts value rows in those types, limited to value ids of the
				// target keys when a key list is given.
				Set typogenTypeIds = db
						.getQueryBuilder(typogenTypeObjectType, Constraints.equal(characTypeIdField, typogenCharacTypeId))
						.getQuery().executeAsMoList().getUniqueValues(typogenTypeObjectType.getIdField());
				// Without a key list the count covers every value row in those typogen types; with
				// one, only value ids among the target keys count as well.
				Constraint typeConstraint = Constraints.in(typogenTypeIdField, typogenTypeIds);
				if (listOfTargetKeys != null) {
					typeConstraint = Constraints.and(Constraints.in(typogenValueIdField, getValues(listOfTargetKeys)),
							typeConstraint);
				}
				Integer count = db.getAggregateBuilder(objectType, typeConstraint).getCountQuery().getUniqueValue();
				if (count != null && count > 0) {
					throw new CountException(objectType, targetType, count);
				}
			}
		}

		@Override
		public void visitShort(final ShortField field) throws Exception {
		}

		@Override
		public void visitString(final StringField field) throws Exception {
		}

		@Override
		public void visitFloat(final FloatField field) throws Exception {
		}

		@Override
		public void visitDouble(final DoubleField field) throws Exception {
		}

		/**
		 * Returns null without a target key. Otherwise it starts from null and and-combines one
		 * equality per pair, comparing the from-field with the key's value at the to-field.
		 */
		private Constraint createMultipleKeyConstraint(final List<ObjectType.FieldPairConstraint> fkPairFields) {
			if (targetKey == null) {
				return null;
			}
			Constraint constraint = null;
			for (final ObjectType.FieldPairConstraint pairField : fkPairFields) {
				final Object keyValue = targetKey.getValue(pairField.getToField());
				constraint = Constraints.and(constraint,
						Constraints.equal(new ValueOperand(keyValue, pairField.getFromField())));
			}
			return constraint;
		}

		@SuppressWarnings("rawtypes")
		private boolean isFkMatchingTargetKey(final List<ObjectType.FieldPairConstraint> fkPairFields) {
			if (fkPairFields.size() != keyFieldCount) {
				return false;
			}

			final List keyFields = targetType.getKeyFields();

			for (final ObjectType.FieldPairConstraint pairField : fkPairFields) {
				if (!keyFields.contains(pairField.getToField())) {
					return false;
				}
			}

			return true;
		}

	}

}
