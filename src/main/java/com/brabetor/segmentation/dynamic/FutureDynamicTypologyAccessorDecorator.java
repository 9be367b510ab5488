/*
 * Lets bond futures be evaluated through their underlying instrument. getTypoId and check look up
 * an underlying instrument from the instrument id and date; if one is found, it is passed to the
 * wrapped accessor in place of the original instrument, otherwise the original is passed
 * unchanged. apply treats future instrument types separately and delegates all others. Column
 * name, requested fields and coherence come straight from the wrapped accessor.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.segmentation.bound.TypoBoundClassManager;
import com.brabetor.model.segmentation.Segmentable;
import com.brabetor.segmentation.FutureUnderInstrumentProvider;

import java.util.Date;

/**
 * Decorator for {@link DynamicTypologyAccessor}.
 * Intercept calls of {@link DynamicTypologyAccessor#getTypoId(Date, ManagedObject, ManagedObject, Integer, ManagedObject, InstrumentTypogenManager)}
 * and {@link DynamicTypologyAccessor#check(ManagedObject, Date, Integer, Integer)}.
 */
public class FutureDynamicTypologyAccessorDecorator implements DynamicTypologyAccessor {

    /**
     * The wrapped accessor receives every call, with the instrument argument possibly swapped for
     * the underlying.
     */
    private final DynamicTypologyAccessor dynamicTypologyAccessor;
    private final FutureUnderInstrumentProvider futureUnderInstrumentProvider;
    /**
     * Used here only to test whether the segmentable's instrument type is a future in apply.
     */
    private final TypoBoundClassManager typoBoundedClassManager;


    FutureDynamicTypologyAccessorDecorator(DynamicTypologyAccessor dynamicTypologyAccessor,
                                           FutureUnderInstrumentProvider futureUnderInstrumentProvider,
                                           TypoBoundClassManager typoBoundedClassManager) {
        this.dynamicTypologyAccessor = dynamicTypologyAccessor;
        this.futureUnderInstrumentProvider = futureUnderInstrumentProvider;
        this.typoBoundedClassManager = typoBoundedClassManager;
    }

    @Override
    public String getColumnName() {
        return dynamicTypologyAccessor.getColumnName();
    }

    @Override
    public void apply(Segmentable segmentable, Date date) {
        if (typoBoundedClassManager.isFuture(segmentable.getInstrTypeId())) {
            final ManagedObject underInstrMo = futureUnderInstrumentProvider.findUnderInstrumentMoOfBondFuture(segmentable.getInstrId(), date);
            if (underInstrMo == null) {
                return;
            } else {
                throw new UnsupportedOperationException("Should not apply");
            }
        } else {
            dynamicTypologyAccessor.apply(segmentable, date);
        }
    }

    @Override
    public Integer getTypoId(Date currentDate,
                             ManagedObject attrInstrumentMo,
                             ManagedObject ptfMo,
                             Integer configId,
                             ManagedObject indexMo,
                             InstrumentTypogenManager instrumentTypogenManager) {
        // The lookup runs for every instrument, keyed by ATTRInstrumentType.ID. A non-null
        // underlying replaces the instrument MO passed down, while the date, portfolio, config,
        // index and typogen manager pass through untouched.
        ManagedObject underInstrMo = futureUnderInstrumentProvider.findUnderInstrumentMoOfBondFuture(attrInstrumentMo.get(ATTRInstrumentType.ID), currentDate);
        if (underInstrMo != null) {
            return dynamicTypologyAccessor.getTypoId(currentDate, underInstrMo, ptfMo, configId, indexMo, instrumentTypogenManager);
        } else {
            return dynamicTypologyAccessor.getTypoId(currentDate, attrInstrumentMo, ptfMo, configId, indexMo, instrumentTypogenManager);
        }
    }

    @Override
    public boolean check(ManagedObject attrInstrument,
                         Date date,
                         Integer typogenDurationClassId,
                         Integer typogenMaturityClassId) {

        // Same substitution as getTypoId; the duration and maturity class ids reach the wrapped
        // check unchanged.
        ManagedObject underInstrMo = futureUnderInstrumentProvider.findUnderInstrumentMoOfBondFuture(attrInstrument.get(ATTRInstrumentType.ID), date);
        if (underInstrMo != null) {
            return dynamicTypologyAccessor.check(underInstrMo, date, typogenDurationClassId, typogenMaturityClassId);
        } else {
            return dynamicTypologyAccessor.check(attrInstrument, date, typogenDurationClassId, typogenMaturityClassId);
        }
    }

    @Override
    public Field[] getRequestedFields(ObjectType objectType) {
        return dynamicTypologyAccessor.getRequestedFields(objectType);
    }

    @Override
    public boolean isCoherent() {
        return dynamicTypologyAccessor.isCoherent();
    }
}
