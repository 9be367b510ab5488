/*
 * Prepares the lookup of existing rows by key for one object type. Each key field gets one
 * ValueOperand, shared by the key constraint of the search query, by the optional block query and
 * by the KeyCreator. Setting an operand's value therefore parameterizes the queries and lets
 * createKey rebuild the matching Key. getPlan selects the fields the update builder has accessors
 * for and returns both queries, the operands and the activated block in a SearchPlan.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.KeyCreator;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseSearchQueriesBuilder {

	/**
	 * Filled by createKeyConstraint; every later user reads these same operand instances.
	 */
	private final Map<Field, ValueOperand> keyOperandByDrimField = new HashMap<Field, ValueOperand>();
	private final KeyCreator keyCreator;
	private final Constraint keyConstraint;
	private final QueryBuilder searchBuilder;
	private final Db db;
	private final Dictionary.Stream stream;
	private final ObjectType drimObjectType;
	private final QueryBuilder blockSearchBuiler;

	private final Dictionary.OptimisationBlock activatedBlock;

	public DatabaseSearchQueriesBuilder(ObjectType drimObjectType, final Db db, final Dictionary.Stream stream) {
		this.db = db;
		this.stream = stream;
		this.drimObjectType = drimObjectType;
		keyCreator = new KeyCreatorImpl(drimObjectType);
		// Order matters here: the key operands must exist before the block query looks them up,
		// and activatedBlock must be set before createBlockSearchQuery reads it.
		keyConstraint = createKeyConstraint();
		searchBuilder = db.getQueryBuilder(drimObjectType, keyConstraint);
		if (stream.getBlocksSettings().isBlockActivated(drimObjectType)) {
			activatedBlock = stream.getBlocksSettings().getActivatedBlock(drimObjectType);
		} else {
			activatedBlock = null;
		}
		blockSearchBuiler = createBlockSearchQuery();
	}

	/**
	 * For key fields A and B, the result is A = opA AND B = opB, with opA and opB also stored in
	 * keyOperandByDrimField.
	 */
	private Constraint createKeyConstraint() {
		final List<Field> keyFields = drimObjectType.getKeyFields();
		Constraint constraint = null;
		for (Field keyField : keyFields) {
			final ValueOperand operand = new ValueOperand(keyField);
			keyOperandByDrimField.put(keyField, operand);
			constraint = Constraints.and(constraint, Constraints.equal(keyField, operand));
		}
		return constraint;
	}

	public Constraint getKeyConstraint() {
		return keyConstraint;
	}

	public KeyCreator getKeyCreator() {
		return keyCreator;
	}

	public Map<Field, ValueOperand> getKeyOperands() {
		return keyOperandByDrimField;
	}

	private Query createSearchQuery(DatabaseUpdateQueriesBuilder databaseUpdateQueriesBuilder,
			DateField modifDateField) {
		for (Field field : databaseUpdateQueriesBuilder.getAccessors().keySet()) {
			searchBuilder.select(field);
		}
		if (modifDateField != null) {
			searchBuilder.select(modifDateField);
		}
		return searchBuilder.getNotAutoClosedQuery();
	}

	/**
	 * Returns null when no cached block is active. Field selections are added only when the update
	 * builder has accessors.
	 */
	private Query createBlockSearchQuery(DatabaseUpdateQueriesBuilder databaseUpdateQueriesBuilder,
			DateField modifDateField) {
		// pas de bloc active avec cache pour cet objectType
		if (blockSearchBuiler == null) {
			return null;
		}
		final Map<Field, Accessor> updateAccessorsByDrimField = databaseUpdateQueriesBuilder.getAccessors();
		if (!updateAccessorsByDrimField.isEmpty()) {
			for (Field field : updateAccessorsByDrimField.keySet()) {
				blockSearchBuiler.select(field);
			}
			if (modifDateField != null) {
				blockSearchBuiler.select(modifDateField);
			}
		}
		return blockSearchBuiler.getNotAutoClosedQuery();
	}

	private Dictionary.OptimisationBlock getActivatedBlock() {
		return activatedBlock;
	}

	private QueryBuilder createBlockSearchQuery() {
		// The block check comes first, so activatedBlock, which is null when no block is active,
		// is read only when it is set. The query runs on the stream's main type and is constrained
		// by the block's constraint fields, bound to the key operands.
		if (stream.getBlocksSettings().isBlockActivated(drimObjectType) && activatedBlock.isCacheEnable()) {

			// il faut ajouter les cond des fields du blocks sur la query

			final List<Field> keyFields = activatedBlock.getConstraintFields();
			Constraint constraint = Constraint.NULL_CONSTRAINT;
			for (Field keyField : keyFields) {
				constraint = Constraints.and(constraint, Constraints.equal(keyField, keyOperandByDrimField.get(keyField)));
			}
			return db.getQueryBuilder(stream.getMainDrimType(), constraint);
		}
		return null;
	}

	public SearchPlan getPlan(DatabaseUpdateQueriesBuilder databaseUpdateQueriesBuilder) {
		DateField modifDateField = null;
		// Only the instrument type also reads its modification date.
		if (drimObjectType.equals(InstrumentType.INSTANCE)) {
			modifDateField = InstrumentType.MODIF_DATE;
		}
		Query searchQuery = createSearchQuery(databaseUpdateQueriesBuilder, modifDateField);
		Query blockSearchQuery = createBlockSearchQuery(databaseUpdateQueriesBuilder, modifDateField);

		return new SearchPlan(searchQuery, blockSearchQuery, getKeyOperands(), getActivatedBlock());
	}

	private class KeyCreatorImpl implements KeyCreator {
		private final ObjectType drimObjectType;

		private KeyCreatorImpl(ObjectType drimObjectType) {
			super();
			this.drimObjectType = drimObjectType;
		}

		/**
		 * Builds the key from the operands' current values. Any null value makes the key
		 * incomplete, and null is returned, so with A=5 and B unset the result is null.
		 */
		public Key createKey() {
			final KeyBuilder keyBuilder = KeyBuilder.init(drimObjectType);
			for (Map.Entry<Field, ValueOperand> entry : keyOperandByDrimField.entrySet()) {
				final Field drimField = entry.getKey();
				final ValueOperand keyOperand = entry.getValue();

				final Object value = keyOperand.getValue();
				// clef incomplete : pas de clef
				if (value == null) {
					return null;
				}
				keyBuilder.set(drimField, value);
			}
			return keyBuilder.getKey();
		}
	}
}
