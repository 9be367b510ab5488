/*
 * Runs a query for the given object type and constraint, registering an accessor holder for each
 * requested field, then exposes the result as a stream of managed objects. next advances the
 * underlying stream, and get builds a fresh WritableManagedObject from the values the holders
 * currently carry, so get reflects a row only after next has returned true. close releases the
 * underlying stream.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * create a ManagedObject from a MoStream.
 */
public class ManagedObjectFromStream implements MoStream {

	private final ObjectType objectType;
	/**
	 * Keyed by field, so a field listed twice keeps only the holder from its last retrieve call.
	 */
	private final Map<Field, AccessorHolder> fieldSqlRetrievedAccessors = new HashMap<Field, AccessorHolder>();
	private final MoStream moStream;

	public ManagedObjectFromStream(final ObjectType objectType, final Db db, final Constraint constraint, final Collection<Field> fields) {
		this.objectType = objectType;

		final QueryBuilder queryBuilder = db.getQueryBuilder(objectType, constraint);
		for (final Field field : fields) {
			final AccessorHolder<Object> holder = queryBuilder.retrieve(field);
			this.fieldSqlRetrievedAccessors.put(field, holder);
		}
		final Query query = queryBuilder.getQuery();
		// The query executes here in the constructor, so constructing this object already opens
		// the result stream.
		this.moStream = query.executeAsStream();
	}

	public ManagedObject get() {
		final WritableManagedObject sqlManagedObject = new WritableManagedObject(this.objectType);
		for (final Map.Entry<Field, AccessorHolder> accessorEntry : this.fieldSqlRetrievedAccessors.entrySet()) {
			final Object value = accessorEntry.getValue().getAccessor().get();
			final Field key = accessorEntry.getKey();
			sqlManagedObject.setUnchecked(key, value);
		}
		return sqlManagedObject;
	}

	@Override
	public boolean next() {
		return this.moStream.next();
	}

	@Override
	public void close() {
		this.moStream.close();
	}
}
