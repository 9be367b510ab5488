/*
 * Metadata of one typed field of an object type: name, column, data type, nullability, default
 * value, position, value checks, visitor dispatch, and additional data keyed by KeyInfo.
 */
package com.brabetor.core.metamodel;

public interface Field<T> {
	public String getName();

	public DataType getDataType();

	public ObjectType getObjectType();

	public boolean isNullAllowed();

    public boolean isAuditable();

	public void checkValue(Object value) throws InvalidFieldValueException;
	
	public void checkValueClass(Object value) throws InvalidFieldValueException;

	public void visitField(FieldVisitor visitor) throws Exception;
	
	public void safeVisitField(FieldVisitor visitor);

	public String getColumnName();

	public T getDefaultValue();
	
	public int getPos();

	/**
	 * hasAdditionalData takes a raw KeyInfo, unlike the generic register and get methods.
	 */
	public boolean hasAdditionalData(KeyInfo id);

	public <U> void registerAdditionalData(KeyInfo<U> id, U data);

	public <U> U getAdditionalData(KeyInfo<U> id);

}
