package com.brabetor.core.sql.update;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;

/**
 * Builder for generating INSERT queries
 */
public interface CreateBuilder {
    <T> CreateBuilder insert(Field<T> field, T value);

	<T> CreateBuilder insertWithAccessor(Field<T> field, Accessor<T> accessor
            );

	/**
	 * Uses a raw Field since a null value carries no type.
	 */
	CreateBuilder insertNull(Field field);

	/**
	 * Suppresses error logging when the insert fails.
	 */
	CreateBuilder silent();

	/**
	 * @return a creator that is not auto-closed
	 */
	Creator getNotAutoClosedCreator();

	/**
	 * The returned creator closes its statement after create().
	 */
	Creator getCreator();

    /**
     * The returned creator queues rows until applyAll() is called and does not close itself.
     */
    BatchCreator getBatchCreator();
}
