/*
 * Contract for anything that can report an instrument's integer id.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

public interface InstrInfosProvider {

	int getInstrumentId();
}
