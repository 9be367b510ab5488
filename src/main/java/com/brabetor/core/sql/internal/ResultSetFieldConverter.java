/*
 * Declares typed reads of one column, at a one-based index, of a result set's current row, with
 * one method per boxed Java type. The field is passed so an implementation can use its settings
 * and name it when a read fails.
 */
package com.brabetor.core.sql.internal;

import com.brabetor.core.metamodel.Field;

import java.sql.ResultSet;
import java.util.Date;

public interface ResultSetFieldConverter {

	public Boolean getBoolean(ResultSet resultSet, int indice, Field field);

	public Date getDate(ResultSet resultSet, int indice, Field field);

	public Date getDateTime(ResultSet resultSet, int indice, Field field);

	public Double getDouble(ResultSet resultSet, int indice, Field field);

	public Float getFloat(ResultSet resultSet, int indice, Field field);

	public Integer getInteger(ResultSet resultSet, int indice, Field field);
	
	public Short getShort(ResultSet resultSet, int indice, Field field);

	public String getString(ResultSet resultSet, int indice, Field field);

	public Long getLong(ResultSet resultSet, int indice, Field field);
}
