/*
 * Callback run on an array of managed objects; NULL does nothing.
 */
package com.brabetor.core.mo;

public interface MultipleMosFunctor {
 MultipleMosFunctor NULL = mo -> {};
 void process(ManagedObject[] mo);

}
