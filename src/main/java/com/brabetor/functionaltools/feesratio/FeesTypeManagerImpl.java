/*
 * Loads every transaction type and every fee type once at construction and answers the lookups
 * from two in-memory maps. Fee types are indexed by their key. Transaction types are linked to
 * their fee type through FEES_TYPE_ID. Every getter returns null when a lookup finds nothing.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TTransactionTypeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeesTypeManagerImpl implements FeesTypeManager {

	// Attributes

	private final Map<Integer, ManagedObject> feesTypeMosByTransactionTypeId = new HashMap<>();
	/**
	 * Fee types by key; getFeesGroupId builds the same single-field key from a fee type id to look
	 * one up.
	 */
	private final Map<Key, ManagedObject> feesTypeMosByMoKey = new HashMap<>();

	// Constructors

	public FeesTypeManagerImpl(final Db db) {
		final List<ManagedObject> transactionTypeMos = db.getQueryBuilder(TTransactionTypeType.INSTANCE).selectAll().getQuery().executeAsMoList();
		final List<ManagedObject> feesTypeMos = db.getQueryBuilder(TFeesTypeType.INSTANCE).selectAll().getQuery().executeAsMoList();
		for (final ManagedObject feesTypeMo : feesTypeMos) {
			feesTypeMosByMoKey.put(feesTypeMo.getKey(), feesTypeMo);
		}
		for (final ManagedObject transactionTypeMo : transactionTypeMos) {
			final Integer transactionTypeId = transactionTypeMo.get(TTransactionTypeType.ID);
			final Integer feesTypeId = transactionTypeMo.get(TTransactionTypeType.FEES_TYPE_ID);
			// A transaction type without a fee type is left out of the map, so getFeesId returns
			// null for it.
			if (feesTypeId == null) {
				continue;
			}
			final ManagedObject feesTypeMo = feesTypeMosByMoKey.get(KeyBuilder.createSingle(TFeesTypeType.INSTANCE, feesTypeId));
			// A FEES_TYPE_ID that matches no loaded fee type is skipped in the same way, rather
			// than being stored as null.
			if (feesTypeMo == null) {
				continue;
			}
			feesTypeMosByTransactionTypeId.put(transactionTypeId, feesTypeMo);
		}
	}

	// Methods

	@Override
	public Integer getFeesId(final Integer transactionTypeId) {
		final ManagedObject feesMo = feesTypeMosByTransactionTypeId.get(transactionTypeId);
		if (feesMo == null) {
			return null;
		}
		return feesMo.get(TFeesTypeType.ID);
	}

	@Override
	public Integer getFeesGroupId(final Integer feesTypeId) {
		final ManagedObject feesMo = feesTypeMosByMoKey.get(KeyBuilder.createSingle(TFeesTypeType.INSTANCE, feesTypeId));
		if (feesMo == null) {
			return null;
		}
		return feesMo.get(TFeesTypeType.FEES_GROUP_ID);
	}

	@Override
	public Integer getFeesGroupIdFromTransactionTypeId(final Integer transactionTypeId) {
		// Goes straight from the transaction type to the group through the cached fee type row,
		// without first resolving the fee type id.
		final ManagedObject feesMo = feesTypeMosByTransactionTypeId.get(transactionTypeId);
		if (feesMo == null) {
			return null;
		}
		return feesMo.get(TFeesTypeType.FEES_GROUP_ID);
	}

}
