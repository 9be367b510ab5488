/*
 * Keeps one growing set of managed objects per instance, filled lazily from the database either
 * one object at a time or a whole object type at a time. Single lookups check the set by a key
 * built from the object type and id before they query. Bulk loads remember which types have been
 * fully read.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.HashSet;
import java.util.Set;

public class MoCacheServiceImpl implements MoCacheService {

	private final MoSetBuilder moSetBuilder = MoSetBuilder.init();
	private final Set<ObjectType> loadedTypes = new HashSet<ObjectType>();
	private final Db db;
	
	public MoCacheServiceImpl(Db db) {
		this.db = db;
	}
	
	/*
	 * PUBLIC PROTOTYPE 
	 ***************************************************************************/
	@Override
	public ManagedObject getFromCache(Integer entityId, Integer entityTypeId) {
		ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
		Key key = KeyBuilder.createSingle(objectType, entityId);
		ManagedObject mo = moSetBuilder.getMoSet().findMo(key);
		// A hit returns the cached object without touching the database.
		if(mo != null) { 
			return mo;
		}
		mo = getEntityMo(entityTypeId, entityId);
		// A null result is not cached, so a later call for the same id queries again.
		if(mo != null) {
			moSetBuilder.add(mo);
		}
		return mo;
	}
	
	@Override
	public ManagedObject findFromCache(Integer entityId, Integer entityTypeId) {
		// Variant for callers that want null instead of an InvalidDataException from the lookup.
		try {
			return getFromCache(entityId, entityTypeId);
		} catch(InvalidDataException e) {
			return null;
		}
	}
	
	@Override
	public MoList getMosFromCache(ObjectType objectType) {
		// After the first bulk load the set answers, including objects added later through
		// getFromCache.
		if(loadedTypes.contains(objectType)) {
			return moSetBuilder.getMoSet().getAll(objectType);
		}
		MoList moList = db.getQueryBuilder(objectType).selectAll().getQuery().executeAsMoList();
		// The type is marked only after addAll, so a query that throws leaves it unmarked and it
		// is queried again on the next call.
		moSetBuilder.addAll(moList);
		loadedTypes.add(objectType);
		return moList;
	}
	
	public ManagedObject getEntityMo(Integer entityTypeId, Integer entityId) {
		ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
		Field keyField = objectType.getIdField(); 
		return db.getQueryBuilder(objectType, Constraints.equal(keyField, entityId))
				.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
	}
}
