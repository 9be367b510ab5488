/*
 * Key for additional data, readable straight from a field or an object type.
 */
package com.brabetor.core.metamodel;

public interface KeyInfo<U> {

	public U getAdditionalData(Field field);

	public U getAdditionalData(ObjectType field);

}
