/*
 * Contract for computing typology classes dynamically. getTypoId derives an instrument's class id
 * for a date from portfolio, config and instrument data; check validates stored class ids;
 * getRequestedFields names the fields callers must load; isCoherent reports whether the
 * configuration is usable. DynamicTypologyEngine drives factories through apply.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.model.segmentation.Segmentable;

import java.util.Date;

public interface DynamicTypologyAccessor {

    String getColumnName();

    Integer getTypoId(Date currentDate, ManagedObject attrInstrumentMo, ManagedObject portf, Integer configId, ManagedObject indexMo,
					  InstrumentTypogenManager instrumentTypogenManager);

    void apply(Segmentable segmentable, Date date);

    boolean check(ManagedObject instrumentMo, Date date, Integer typogenDurationClassId, Integer typogenMaturityClassId);

    Field[] getRequestedFields(ObjectType objectType);

    boolean isCoherent();

}
