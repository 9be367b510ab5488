package com.brabetor.interfaces.datamgt.types.model.util;

/**
 * To avoid using <code>equals(Object)</code> which is for caching and for the
 * {@link java.util.Map} Hash type association.
 */
public interface Equality {

	/**
	 * Use this on to check that two objects are indeed have all their attributes
	 * equal.
	 * 
	 * @param other the object to compare with
	 */
	boolean equalsAll(Object other);

}
