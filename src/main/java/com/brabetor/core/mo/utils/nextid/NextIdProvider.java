/*
 * Contract for a source of int ids, one per nextId call.
 */
package com.brabetor.core.mo.utils.nextid;

public interface NextIdProvider {

	int nextId();

}
