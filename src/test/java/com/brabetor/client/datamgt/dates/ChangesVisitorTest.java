/*
 * Builds two date lines with CompositeLockingDateLinesBuilder for the closed period date: one
 * points at entity 7 with entity type id 60, the other at entity 3 with entity type id 58. A
 * second MoSet holds composite 7 and firm 3. The same date is written on both lines, and
 * ChangesVisitor collects the line changes through safeVisitChanges. applyChangesOnEntity then
 * copies them onto the entities. The order matters: update the lines, then visit, then apply.
 */
package com.brabetor.client.datamgt.dates;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A closed period date entered on a composite line and on a firm line of the same tree reaches
 * both the composite and the firm.
 */
public class ChangesVisitorTest {

	@Test
	public void datesEnteredOnCompositeAndFirmLinesReachBothEntities() {
		CompositeLockingDateLinesBuilder linesBuilder = CompositeLockingDateLinesBuilder.init(null, GipsCompositeType.CLOSED_PERIOD_DATE);
		// Entity 7 with type id 60 pairs this line with the composite built below; the firm line
		// pairs entity 3 with type id 58.
		ManagedObject compositeLine = ManagedObjectBuilder.init(linesBuilder.getLineObjectType())
				.set(linesBuilder.getIdField(), 0)
				.set(linesBuilder.getEntityField(), 7)
				.set(linesBuilder.getEntityTypeIdField(), 60)
				.getMo();
		ManagedObject firmLine = ManagedObjectBuilder.init(linesBuilder.getLineObjectType())
				.set(linesBuilder.getIdField(), 1)
				.set(linesBuilder.getEntityField(), 3)
				.set(linesBuilder.getEntityTypeIdField(), 58)
				.getMo();
		MoSet localMoSet = MoSetBuilder.init().add(compositeLine).add(firmLine).getMoSet();
		ManagedObject compositeMo = ManagedObjectBuilder.init(GipsCompositeType.INSTANCE).set(GipsCompositeType.ID, 7).getMo();
		ManagedObject firmMo = ManagedObjectBuilder.init(GipsFirmType.INSTANCE).set(GipsFirmType.ID, 3).getMo();
		MoSet moSet = MoSetBuilder.init().add(compositeMo).add(firmMo).getMoSet();

		// GregorianCalendar months are zero-based, so 2 gives 31 March 2025.
		Date march = new GregorianCalendar(2025, 2, 31).getTime();
		// The line type's date field is looked up by the name of the composite's closed period
		// date field.
		Field lineDateField = linesBuilder.getLineObjectType().getField(GipsCompositeType.CLOSED_PERIOD_DATE.getName());
		localMoSet.update(compositeLine.getKey(), lineDateField, march);
		localMoSet.update(firmLine.getKey(), lineDateField, march);

		ChangesVisitor visitor = new ChangesVisitor(localMoSet, linesBuilder);
		// The visitor must see the recorded changes before applyChangesOnEntity writes them into
		// moSet.
		localMoSet.safeVisitChanges(visitor);
		visitor.applyChangesOnEntity(moSet);

		assertEquals(march, moSet.getMo(compositeMo.getKey()).get(GipsCompositeType.CLOSED_PERIOD_DATE));
		assertEquals(march, moSet.getMo(firmMo.getKey()).get(GipsFirmType.CLOSED_PERIOD_DATE));
	}
}
