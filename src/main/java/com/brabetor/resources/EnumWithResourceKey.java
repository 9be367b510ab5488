/*
 * Contract for types that supply a resource key through getKey.
 */
package com.brabetor.resources;

public interface EnumWithResourceKey {
	String getKey();
}
