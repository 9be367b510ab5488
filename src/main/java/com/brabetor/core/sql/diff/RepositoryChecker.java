/*
 * Compares the object types of a model against the object types read from a database and collects,
 * keyed by table name, the RepositoryDiff objects built by the factory. A static entry builds a
 * one-shot checker. checkRepositories indexes the database types, then walks each model type the
 * filter accepts to emit create-table, column, primary-key and index diffs, then passes the same
 * diff map to ConstraintChecker, and in full-diff mode finally adds delete-table diffs. Columns
 * are compared by double dispatch: the model field's visitor picks a per-type check, which visits
 * the database field to either accept a compatible type or report a type change, and then compares
 * nullability and default values.
 */
package com.brabetor.core.sql.diff;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.Constraint;
import com.brabetor.core.metamodel.ObjectType.FieldPairConstraint;
import com.brabetor.core.metamodel.ObjectType.Index;
import com.brabetor.core.metamodel.ObjectType.IndexElement;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.diff.types.RepositoryDiff;
import com.brabetor.core.sql.diff.types.RepositoryDiffFactory;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryChecker {

	/**
	 * Model side of every comparison; its fields, keys and indexes are what the diffs move toward.
	 */
	private final ObjectTypesRepository modelObjectTypesRepository;
	/**
	 * Database side, read once by getStateFromDatabase and then consulted by ConstraintChecker.
	 */
	private final ObjectTypesRepository dbObjectTypesRepository;
	private final RepositoryDiffFactory patchFactory;
	/**
	 * When true, database columns with no model counterpart get removeField diffs, and leftover
	 * database tables referenced by constraints get deleteTable diffs; when false, only additions
	 * and changes are reported.
	 */
	private final boolean fullDiff;
	/**
	 * Decides which table names take part; rejected model tables are skipped entirely, and only
	 * accepted database tables feed the delete candidates.
	 */
	private final TableFilter tableFilter;
	/**
	 * When false, index comparison is skipped, but columns and primary keys are still compared.
	 */
	private final boolean checkIndexes;

	/**
	 * Shorthand for the full overload with TableFilter.ALL and index checking on.
	 */
	public static MultiValuesHashMap<String, RepositoryDiff> checkRepositories(ObjectTypesRepository modelObjectTypesRepository,
			ObjectTypesRepository dbObjectTypesRepository, RepositoryDiffFactory patchFactory, boolean fullDiff) {
		return checkRepositories(modelObjectTypesRepository, dbObjectTypesRepository, patchFactory, fullDiff, TableFilter.ALL, true);

	}

	/**
	 * Each call builds a fresh checker, so no state carries over between comparisons.
	 */
	public static MultiValuesHashMap<String, RepositoryDiff> checkRepositories(ObjectTypesRepository modelObjectTypesRepository,
			ObjectTypesRepository dbObjectTypesRepository, RepositoryDiffFactory patchFactory, boolean fullDiff, TableFilter tableFilter,
			boolean checkIndexes) {

		RepositoryChecker repositoryChecker = new RepositoryChecker(modelObjectTypesRepository, dbObjectTypesRepository, patchFactory, fullDiff,
				tableFilter, checkIndexes);
		return repositoryChecker.checkRepositories();
	}

	private RepositoryChecker(ObjectTypesRepository modelObjectTypesRepository, ObjectTypesRepository dbObjectTypesRepository,
			RepositoryDiffFactory patchFactory, boolean fullDiff, TableFilter tableFilter, boolean checkIndexes) {
		this.modelObjectTypesRepository = modelObjectTypesRepository;
		this.dbObjectTypesRepository = dbObjectTypesRepository;
		this.patchFactory = patchFactory;
		this.fullDiff = fullDiff;
		this.tableFilter = tableFilter;
		this.checkIndexes = checkIndexes;
	}

	/**
	 * The order matters: the database map must be filled before getDifferences, because
	 * getDifferences removes every table that it matches or filters out, and what is left
	 * afterwards is the set of candidates for deletion.
	 */
	private MultiValuesHashMap<String, RepositoryDiff> checkRepositories() {
		Map<String, ObjectType> dbObjectTypes = new HashMap<>();
		Set<String> targetTableNames = new HashSet<>();
		// targetTableNames receives the tables that are pointed to by constraints of accepted
		// database tables.
		getStateFromDatabase(dbObjectTypes, targetTableNames);
		MultiValuesHashMap<String, RepositoryDiff> diffsByTableName = getDifferences(dbObjectTypes);

		// Constraint diffs go into the same map, so a table's list can mix column, key, index and
		// constraint entries.
		ConstraintChecker constraintChecker = new ConstraintChecker(modelObjectTypesRepository, dbObjectTypesRepository, tableFilter, patchFactory);
		constraintChecker.checkConstraints(diffsByTableName);
		// At this point dbObjectTypes holds only database tables with no model counterpart; of
		// those, only the ones named by a constraint get a deleteTable diff.
		if (fullDiff) {
			for (ObjectType objectType : dbObjectTypes.values()) {
				String tableName = objectType.getTableName();
				if (targetTableNames.contains(tableName)) {
					diffsByTableName.add(tableName, patchFactory.deleteTable(objectType));
				}
			}
		}
		return diffsByTableName;
	}

	/**
	 * Returns a fresh diff map and, as a side effect, shrinks dbObjectTypes down to the tables
	 * that were not matched.
	 */
	private MultiValuesHashMap<String, RepositoryDiff> getDifferences(Map<String, ObjectType> dbObjectTypes) {
		MultiValuesHashMap<String, RepositoryDiff> diffsByTableName = new MultiValuesHashMap<>();
		for (ObjectType modelObjectType : modelObjectTypesRepository) {
			String tableName = modelObjectType.getTableName();
			// A rejected model table is also dropped from the database map, so it can never be
			// scheduled for deletion later.
			if (!tableFilter.accept(tableName)) {
				dbObjectTypes.remove(tableName);
				continue;
			}
			if (!dbObjectTypes.containsKey(tableName)) {
				// A model table with no database table yields a single createTable diff; no
				// column, key or index checks follow for it.
				diffsByTableName.add(tableName, patchFactory.createTable(modelObjectType));
			} else {
				// table existe : on compare les champs
				ObjectType dbObjectType = dbObjectTypes.get(tableName);
				// Removing the matched table marks it as still wanted, so the full-diff step will
				// not delete it.
				dbObjectTypes.remove(tableName);
				fieldsDiff(modelObjectType, dbObjectType, diffsByTableName);
				// Key comparison runs after the column comparison, so key diffs come after column
				// diffs when both are added under the same table.
				pkKeyDiff(modelObjectType, dbObjectType, diffsByTableName);
				if (checkIndexes) {
					checkIndex(modelObjectType, dbObjectType, diffsByTableName);
				}
			}
		}
		return diffsByTableName;
	}

	/**
	 * Every database type is indexed by table name, whatever the filter says; the filter only
	 * limits which tables contribute constraint targets.
	 */
	private void getStateFromDatabase(Map<String, ObjectType> dbObjectTypes, Set<String> targetTableNames) {
		for (ObjectType dbObjectType : dbObjectTypesRepository) {
			String tableName = dbObjectType.getTableName();
			// If two database types share a table name, the later one overwrites the earlier.
			dbObjectTypes.put(tableName, dbObjectType);
			if (tableFilter.accept(tableName)) { // on recupere les nom des tables liés pour effectuer un delete table si fullDiff est à true.
				for (Constraint constraint : dbObjectType.getAdditionnalConstraint().values()) {
					for (FieldPairConstraint pairConstraint : constraint.getFieldsPair()) {
						// Records the table on the referenced side of each field pair. For
						// example, an accepted table with a constraint pointing to a table named B
						// adds B here.
						targetTableNames.add(pairConstraint.getToField().getObjectType().getTableName());
					}
				}
			}
		}
	}

	/**
	 * Order is only checked when the two key sets contain the same columns; otherwise the
	 * structure check has already reported a pkDiff, or a soft key means no key diff at all.
	 */
	private void pkKeyDiff(ObjectType modelObjectType, ObjectType dbObjectType, MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		if (checkPkKeyFieldsStructure(modelObjectType, dbObjectType, diffsByTableName)) {
			checkPkKeyFieldsOrder(modelObjectType, dbObjectType, diffsByTableName);
		}
	}

	/**
	 * Assumes both key lists have the same size, which checkPkKeyFieldsStructure guarantees;
	 * otherwise dbIterator.next() could throw NoSuchElementException.
	 */
	private void checkPkKeyFieldsOrder(ObjectType modelObjectType, ObjectType dbObjectType,
			MultiValuesHashMap<String, RepositoryDiff> diffs) {
		List<Field> modelKeyFields = modelObjectType.getKeyFields();
		List<Field> dbKeyFields = dbObjectType.getKeyFields();
		Iterator<Field> dbIterator = dbKeyFields.iterator();
		// check structure ok
		for (Field modelKeyField : modelKeyFields) {
			// Compares position by position. For example, model key (a, b) against database key
			// (b, a) differs at the first position and yields one pkDiffOrder.
			Field dbField = dbIterator.next();
			if (!modelKeyField.getColumnName().equals(dbField.getColumnName())) {
				diffs.add(modelObjectType.getTableName(), patchFactory.pkDiffOrder(modelObjectType, dbObjectType));
				return;
			}
		}
	}

	/**
	 * Pairs indexes greedily: each database index is matched with the first equivalent model index
	 * still unmatched, and both are removed, so what remains on each side has no partner.
	 */
	private void checkIndex(ObjectType modelObjectType, ObjectType dbObjectType, MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		// Copies are taken so that the removals below do not touch the object types' own index
		// maps.
		List<Index> dbIndexes = new ArrayList<>(dbObjectType.getIndexes().values());
		List<Index> modelIndexes = new ArrayList<>(modelObjectType.getIndexes().values());

		for (Iterator<Index> dbIterator = dbIndexes.iterator(); dbIterator.hasNext();) {
			Index dbIndex = dbIterator.next();
			for (Iterator<Index> modelIterator = modelIndexes.iterator(); modelIterator.hasNext();) {
				Index modelIndex = modelIterator.next();
				if (checkIndexAreEquivalent(modelIndex, dbIndex)) {
					// The break right after removing from modelIndexes ends the inner loop before
					// its iterator is used again; the outer loop then continues with the next
					// database index.
					modelIterator.remove();
					dbIterator.remove();
					break;
				}
			}
		}

		// Model indexes with no database partner produce missingIndexInTo diffs.
		for (Index modelIndex : modelIndexes) {
			diffsByTableName.add(modelIndex.getObjectType().getTableName(), patchFactory.missingIndexInTo(modelIndex));
		}
		// Database indexes with no model partner produce missingIndexInFrom diffs. For example,
		// model (a, b) against database (b, a) are not equivalent and produce one diff of each
		// kind.
		for (Index dbIndex : dbIndexes) {
			diffsByTableName.add(dbIndex.getObjectType().getTableName(), patchFactory.missingIndexInFrom(dbIndex));
		}
	}

	/**
	 * Two indexes count as equivalent when they have the same number of elements and the same
	 * column names in the same order; no other index property is compared here.
	 */
	private boolean checkIndexAreEquivalent(Index modelIndex, Index dbIndex) {
		List<IndexElement> modelIndexElements = new ArrayList<>(modelIndex.getIndexElements());
		List<IndexElement> dbIndexElement = new ArrayList<>(dbIndex.getIndexElements());

		if (modelIndexElements.size() != dbIndexElement.size()) {
			return false;
		}
		// Both iterators advance together; the size check above ensures the database iterator has
		// an element whenever the model iterator does.
		for (Iterator<IndexElement> modelIterator = modelIndexElements.iterator(), dbIterator = dbIndexElement.iterator(); modelIterator.hasNext();) {
			IndexElement modelElement = modelIterator.next();
			IndexElement dbElement = dbIterator.next();
			if (!dbElement.getField().getColumnName().equals(modelElement.getField().getColumnName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when neither side has a soft key and both key sets hold the same column
	 * names regardless of order; a mismatch adds exactly one pkDiff.
	 */
	private boolean checkPkKeyFieldsStructure(ObjectType modelObjectType, ObjectType dbObjectType,
			MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		// A soft key on either side skips key comparison entirely and reports nothing.
		if (modelObjectType.hasSoftKey() || dbObjectType.hasSoftKey()) {
			return false;
		} else {
			List<Field> modelKeyFields = modelObjectType.getKeyFields();
			List<Field> dbKeyFields = dbObjectType.getKeyFields();
			// Different key sizes, for example two model columns against one database column,
			// yield a pkDiff without any column lookup.
			if (dbKeyFields.size() != modelKeyFields.size()) {
				diffsByTableName.add(modelObjectType.getTableName(), patchFactory.pkDiff(modelObjectType, dbObjectType));
				return false;
			}
			// Membership is checked by column name only; with equal sizes and distinct names this
			// shows that the sets are equal.
			Map<String, Field> dbColumnModelField = new HashMap<>();
			for (Field field : dbKeyFields) {
				dbColumnModelField.put(field.getColumnName(), field);
			}

			for (Field modelField : modelKeyFields) {
				if (!dbColumnModelField.containsKey(modelField.getColumnName())) {
					diffsByTableName.add(modelObjectType.getTableName(), patchFactory.pkDiff(modelObjectType, dbObjectType));
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Matches columns by name: matched pairs are compared in detail, model-only columns become
	 * newField diffs, and database-only columns are left over for removal.
	 */
	private void fieldsDiff(ObjectType modelObjectType, ObjectType dbObjectType, MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		// init db fields
		Map<String, Field> dbFieldToColumnName = new HashMap<>();
		// Database fields are keyed by column name; a later field with the same column name
		// replaces an earlier one.
		initField(dbObjectType, dbFieldToColumnName);
		// on analyse les champs
		for (Field modelField : modelObjectType.getFields()) {
			if (dbFieldToColumnName.containsKey(modelField.getColumnName())) {
				fieldDiff(modelField, dbFieldToColumnName.get(modelField.getColumnName()), diffsByTableName);
				// Removing the matched column leaves only unmapped database columns in the map for
				// the full-diff step.
				dbFieldToColumnName.remove(modelField.getColumnName());
			} else {
				// The new field is attached to the database object type, the one being altered.
				diffsByTableName.add(modelObjectType.getTableName(), patchFactory.newField(dbObjectType, modelField));
			}
		}

		// les champs restant dans dbFieldToColumnName ne sont pas mappés sur le modèle
		if (fullDiff) {
			for (Field field : dbFieldToColumnName.values()) {
				diffsByTableName.add(modelObjectType.getTableName(), patchFactory.removeField(field));
			}
		}
	}

	/**
	 * First half of the double dispatch: the model field's runtime type picks the check, and each
	 * check then visits the database field.
	 */
	private void fieldDiff(final Field modelField, final Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		modelField.safeVisitField(new FieldVisitor() {

			@Override
			public void visitDate(DateField modelField) {
				RepositoryChecker.this.checkDate(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitBoolean(BooleanField modelField) {
				RepositoryChecker.this.checkBoolean(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitInteger(IntegerField modelField) {
				RepositoryChecker.this.checkInteger(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitLong(LongField modelField) {
				RepositoryChecker.this.checkLong(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitShort(ShortField modelField) {
				RepositoryChecker.this.checkShort(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitString(StringField modelField) {
				RepositoryChecker.this.checkString(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitFloat(FloatField modelField) {
				RepositoryChecker.this.checkFloat(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitDouble(DoubleField modelField) {
				RepositoryChecker.this.checkDouble(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitLink(LinkField modelField) {
				RepositoryChecker.this.checkWithLink(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitLongLink(LongLinkField modelField) {
				RepositoryChecker.this.checkWithLongLink(modelField, dbField, diffsByTableName);
			}

		});
	}

	/**
	 * Float and double are treated as compatible in both directions, so float versus double is not
	 * a type change and only nullability and defaults are compared.
	 */
	private void checkFloat(final FloatField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffsByTableName) {
			@Override
			public void visitDouble(DoubleField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffsByTableName);
			}

			@Override
			public void visitFloat(FloatField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffsByTableName);
			}
		});

	}

	/**
	 * Produces at most one changeFieldValue diff, carrying separate flags for the nullability
	 * change and the default change.
	 */
	private void checkValue(Field modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
		// A fresh visitor per comparison; the model field's type decides how the defaults are
		// compared against the database field.
		ValueComparatorFieldVisitor visitor = new ValueComparatorFieldVisitor(dbField);
		modelField.safeVisitField(visitor);
		boolean hasNullableChange = modelField.isNullAllowed() != dbField.isNullAllowed();
		if (hasNullableChange || visitor.hasDefaultChange) {
			diffsByTableName.add(modelField.getObjectType().getTableName(),
					patchFactory.changeFieldValue(modelField, hasNullableChange, visitor.hasDefaultChange, dbField));
		}
	}

	private void checkDouble(final DoubleField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitDouble(DoubleField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitFloat(FloatField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	/**
	 * A length difference is reported on its own, and then nullability and default are checked, so
	 * one column can yield both a changeStringSize and a changeFieldValue diff.
	 */
	private void checkString(final StringField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitString(StringField dbField) {
				if (dbField.getMaxLength() != modelField.getMaxLength()) {
					diffs.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeStringSize(modelField, dbField));
				}
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	/**
	 * Only a database long is compatible; any other database type reports changeFieldType.
	 */
	private void checkLong(final LongField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitLong(LongField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	/**
	 * A boolean model column accepts a database boolean or integer column.
	 */
	private void checkBoolean(final BooleanField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitBoolean(BooleanField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitInteger(IntegerField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});
	}

	/**
	 * A link model column accepts database integer, short or link columns.
	 */
	private void checkWithLink(final LinkField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitInteger(IntegerField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitShort(ShortField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitLink(LinkField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	/**
	 * A long link model column accepts database long or long link columns.
	 */
	private void checkWithLongLink(final LongLinkField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitLong(LongField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitLongLink(LongLinkField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	/**
	 * Short and integer model columns accept the same four database types: boolean, integer, short
	 * and link.
	 */
	private void checkShort(final ShortField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitBoolean(BooleanField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitInteger(IntegerField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitShort(ShortField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitLink(LinkField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	private void checkInteger(final IntegerField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitBoolean(BooleanField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitInteger(IntegerField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitShort(ShortField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}

			@Override
			public void visitLink(LinkField dbField) {
				RepositoryChecker.this.checkValue(modelField, dbField, diffs);
			}
		});

	}

	/**
	 * Date columns match only database dates.
	 */
	private void checkDate(final DateField modelField, Field dbField, final MultiValuesHashMap<String, RepositoryDiff> diffs) {
		dbField.safeVisitField(new FieldVisitorComparator(modelField, diffs) {
			@Override
			public void visitDate(DateField dbField) {
				// For creation dates, the default is ignored and only one nullability case is
				// reported: database nullable while the model is not null. The reverse case yields
				// no diff.
				if (modelField.isCreationDate()) {
					if (dbField.isNullAllowed() && !modelField.isNullAllowed()) {
						diffs.add(modelField.getObjectType().getTableName(),
								RepositoryChecker.this.patchFactory.changeFieldValue(modelField, true, false, dbField));
					}
				} else {
					// For other dates checkValue reports nullability only, because the value
					// visitor leaves the default flag false for dates.
					RepositoryChecker.this.checkValue(modelField, dbField, diffs);
				}
			}
		});

	}

	/**
	 * Fills the map in field order, so a duplicate column name keeps the last field.
	 */
	private void initField(ObjectType objectType, Map<String, Field> fieldTocollumnName) {
		for (Field modelField : objectType.getFields()) {
			fieldTocollumnName.put(modelField.getColumnName(), modelField);
		}

	}

	/**
	 * Inner, not static, because it builds diffs through the enclosing checker's patchFactory. By
	 * default every database type reports changeFieldType; each per-type check overrides only the
	 * types it accepts.
	 */
	private class FieldVisitorComparator implements FieldVisitor {

		private final Field modelField;
		private final MultiValuesHashMap<String, RepositoryDiff> diffsByTableName;

		private FieldVisitorComparator(Field modelField, MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
			this.modelField = modelField;
			this.diffsByTableName = diffsByTableName;
		}

		@Override
		public void visitDate(DateField field) {
			// Arguments go database field first, then model field, and the diff is filed under the
			// model's table.
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitBoolean(BooleanField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitInteger(IntegerField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitLong(LongField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitShort(ShortField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitString(StringField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitFloat(FloatField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitDouble(DoubleField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitLink(LinkField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

		@Override
		public void visitLongLink(LongLinkField field) {
			diffsByTableName.add(modelField.getObjectType().getTableName(), RepositoryChecker.this.patchFactory.changeFieldType(field, modelField));
		}

	}

	/**
	 * Second dispatch, on the model field; it only sets hasDefaultChange, which checkValue reads
	 * once the visit returns.
	 */
	private static class ValueComparatorFieldVisitor implements FieldVisitor {
		private final Field dbField;
		/**
		 * Starts false and is set by at most one visit; for a date model field it stays false.
		 */
		private boolean hasDefaultChange;

		private ValueComparatorFieldVisitor(Field dbField) {
			this.dbField = dbField;
		}

		@Override
		public void visitDate(DateField modelField) {
			// not need to check
		}

		/**
		 * field1 is always the model field and field2 the database field, as numberDiff passes
		 * them.
		 */
		static interface Compare {
			boolean hasDiff(Field field1, Field field2);
		}

		@Override
		public void visitBoolean(BooleanField modelField) {
			numberDiff(modelField, (field1, field2) -> {
				boolean value1 = getBooleanValue(field1);
				boolean value2 = getBooleanValue(field2);
				return value1 != value2;
			});
		}

		/**
		 * A numeric default is true only when it equals 1; for example 1 becomes true, while 0 and
		 * 2 become false. Any non-numeric default is cast to Boolean.
		 */
		private boolean getBooleanValue(Field field1) {
			Object defaultValue = field1.getDefaultValue();
			boolean value;
			if (defaultValue instanceof Number) {
				value = ((Number) defaultValue).intValue() == 1;
			} else {
				value = (Boolean) defaultValue;
			}
			return value;
		}

		@Override
		public void visitInteger(IntegerField modelField) {
			entierDiff(modelField);

		}

		@Override
		public void visitLong(LongField field) {
			entierDiff(field);
		}

		@Override
		public void visitLongLink(LongLinkField field) {
			entierDiff(field);
		}

		@Override
		public void visitShort(ShortField modelField) {
			entierDiff(modelField);
		}

		/**
		 * String defaults are compared with Utils.equals instead of numerically.
		 */
		@Override
		public void visitString(StringField modelField) {
			hasDefaultChange = !Utils.equals(modelField.getDefaultValue(), dbField.getDefaultValue());
		}

		@Override
		public void visitFloat(FloatField modelField) {
			decimalDiff(modelField);
		}

		@Override
		public void visitDouble(DoubleField modelField) {
			decimalDiff(modelField);
		}

		/**
		 * Null handling is shared: both null means no change, exactly one null means change, and
		 * only two non-null defaults reach the comparator.
		 */
		private void numberDiff(Field modelField, Compare compare) {
			if (modelField.getDefaultValue() == null && dbField.getDefaultValue() == null) {
				hasDefaultChange = false;
			} else if (modelField.getDefaultValue() == null) {
				hasDefaultChange = true;
			} else if (dbField.getDefaultValue() == null) {
				hasDefaultChange = true;
			} else {
				hasDefaultChange = compare.hasDiff(modelField, dbField);
			}
		}

		/**
		 * Both defaults are narrowed to float before comparing; for example, a double default of
		 * 0.1 and a float default of 0.1f compare equal.
		 */
		private void decimalDiff(Field modelField) {
			numberDiff(modelField, (field1, field2) -> ((Number) modelField.getDefaultValue()).floatValue() != ((Number) dbField.getDefaultValue())
					.floatValue());
		}

		/**
		 * Compares defaults as int values, turning a Boolean default into 1 or 0 first. For
		 * example, an integer default of 1 against a database boolean default of true yields no
		 * change.
		 */
		private void entierDiff(Field modelField) {
			numberDiff(modelField, (field1, field2) -> {
				Object v1 = modelField.getDefaultValue();
				if (field1 instanceof BooleanField) {
					v1 = field1.getDefaultValue().equals(Boolean.TRUE) ? 1 : 0;
				}
				Object v2 = dbField.getDefaultValue();
				if (field2 instanceof BooleanField) {
					v2 = field2.getDefaultValue().equals(Boolean.TRUE) ? 1 : 0;
				}

				return ((Number) v1).intValue() != ((Number) v2).intValue();
			});
		}

		/**
		 * Link defaults go through Utils.equals, unlike long links, which take the integer path.
		 */
		@Override
		public void visitLink(LinkField modelField) {
			hasDefaultChange = !Utils.equals(modelField.getDefaultValue(), dbField.getDefaultValue());
		}

	}

}
