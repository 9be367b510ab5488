/*
 * Running aggregate over managed objects: reset, add each one, complete, then read the value.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.mo.ManagedObject;

interface Aggregator {
    void reset();
    void add(ManagedObject mo);
    void complete();
    Double getValue();
}
