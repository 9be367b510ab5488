/*
 * Contract for a source of long ids, giving one per call to nextId.
 */
package com.brabetor.core.mo.utils.nextid;

public interface NextIdLongProvider {

	long nextId();

}
