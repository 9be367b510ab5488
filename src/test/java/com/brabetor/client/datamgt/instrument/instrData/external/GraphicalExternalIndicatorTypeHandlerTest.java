/*
 * Builds a GraphicalExternalIndicatorTypeHandler from a description handler, a MoSet holding
 * indicator type 6 with TYPE 2, and MoFilter.ALL. It adds one free indicator record for instrument
 * 1, type 6, value 1.5, with source overwrite set, dated at the epoch. Both
 * createGraphicalIndicatorsMosFromInstr and createGraphicalIndicatorsMosFromDate must produce a
 * first row carrying the record's date, even though this type has no column of its own.
 */
package com.brabetor.client.datamgt.instrument.instrData.external;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * A record of an indicator type that has no column, here one that is not a free indicator.
 */
public class GraphicalExternalIndicatorTypeHandlerTest {

	@Test
	public void aRecordOfAnIndicatorTypeWithoutColumnLeavesItsRowEmpty() {
		// The returned repository is not used; the call is made before any metamodel object is
		// built.
		BrabetorTypesRepository.get();
		ManagedObject ratingTypeMo = ManagedObjectBuilder.init(TIndicatorTypeType.INSTANCE).set(TIndicatorTypeType.ID, 6)
				.set(TIndicatorTypeType.TYPE, 2).getMo();
		GraphicalExternalIndicatorTypeHandler handler = GraphicalExternalIndicatorTypeHandler.init(
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), MoSetBuilder.init().add(ratingTypeMo).getMoSet(), MoFilter.ALL);
		// new Date(0) is the epoch, used as the record's begin date and as both bounds of the
		// range below.
		Date day = new Date(0);
		List<ManagedObject> indicatorMos = Collections.singletonList(ManagedObjectBuilder.init(InstrFreeIndicatorsType.INSTANCE)
				.set(InstrFreeIndicatorsType.BEGIN_DATE, day).set(InstrFreeIndicatorsType.INSTR_ID, 1)
				.set(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, 6).set(InstrFreeIndicatorsType.VALUE, 1.5)
				.set(InstrFreeIndicatorsType.SOURCE_OVERWRITE, true).getMo());

		assertEquals(day, handler.getDate(handler.createGraphicalIndicatorsMosFromInstr(indicatorMos, 1, 2, day, day).get(0)));
		assertEquals(day, handler.getDate(handler.createGraphicalIndicatorsMosFromDate(indicatorMos, 2).get(0)));
	}
}
