/*
 * Query API for distinct results, read per field as a list or as a stream.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.stream.MoStream;

import java.util.List;

public interface DistinctQuery {

	<T> List<T> get(Field<T> field);

	MoStream executeAsStream();
}
