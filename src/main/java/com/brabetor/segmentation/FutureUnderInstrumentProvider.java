/*
 * Looks up the underlying instrument object of a bond future by instrument id as of a given date.
 */
package com.brabetor.segmentation;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;

public interface FutureUnderInstrumentProvider {
    ManagedObject findUnderInstrumentMoOfBondFuture(Integer instrId, Date asOfDate);
}
