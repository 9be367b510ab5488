/*
 * Checks which impacts PtfCompositionsImpactRetriever reports when a portfolio hierarchy
 * composition, parent 1 and child 2, moves to a later begin date and so gets a new key.
 * moveBeginDate registers the change with the retriever before it applies a delete and a create to
 * the MoSet. When the moved composition is also deleted, one ModificationDateImpact on parent
 * portfolio 1 must cover the initial period. When it is kept, no impact may cover that initial
 * period, and every impact must be on portfolio 1.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class PtfCompositionsImpactRetrieverTest {

	/**
	 * GregorianCalendar counts months from 0, so JAN and FEB are the first days of those months
	 * and DEC is the last day of December, all in one year.
	 */
	private static final Date JAN = new GregorianCalendar(2024, 0, 1).getTime();
	private static final Date FEB = new GregorianCalendar(2024, 1, 1).getTime();
	private static final Date DEC = new GregorianCalendar(2024, 11, 31).getTime();

	@Test
	public void compositionDeletedAfterItsKeyChangedIsReportedOverItsInitialPeriod() {
		MoSet moSet = new MoSetImpl();
		ManagedObject initialMo = composition(JAN);
		moSet.replaceAll(Collections.singletonList(initialMo));
		PtfCompositionsImpactRetriever retriever = new PtfCompositionsImpactRetriever(moSet, false);

		Key newKey = moveBeginDate(moSet, retriever, initialMo, FEB);
		// Deleting under the new key removes the composition entirely, so its initial period from
		// JAN to DEC is what must be reported.
		moSet.delete(newKey);

		List<Impact> impacts = retriever.retrieveImpacts();
		assertEquals(1, impacts.size());
		ModificationDateImpact impact = (ModificationDateImpact) impacts.get(0);
		// The impact is keyed on the parent portfolio of the composition, 1, and not on the child,
		// 2.
		assertEquals(KeyBuilder.createSingle(PortfolioType.INSTANCE, 1), impact.getKey());
		assertEquals(JAN, impact.getModificationDate());
		assertEquals(DEC, impact.getModificationEndDate());
	}

	@Test
	public void compositionKeptAfterItsKeyChangedIsReportedOnlyThroughItsNewKey() {
		MoSet moSet = new MoSetImpl();
		ManagedObject initialMo = composition(JAN);
		moSet.replaceAll(Collections.singletonList(initialMo));
		PtfCompositionsImpactRetriever retriever = new PtfCompositionsImpactRetriever(moSet, false);

		moveBeginDate(moSet, retriever, initialMo, FEB);

		// An empty impact list also passes this loop.
		for (Impact impact : retriever.retrieveImpacts()) {
			assertEquals(KeyBuilder.createSingle(PortfolioType.INSTANCE, 1), impact.getKey());
			assertFalse(impact instanceof ModificationDateImpact
					&& JAN.equals(((ModificationDateImpact) impact).getModificationDate())
					&& DEC.equals(((ModificationDateImpact) impact).getModificationEndDate()));
		}
	}

	private static ManagedObject composition(Date beginDate) {
		return ManagedObjectBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
				.set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, 1)
				.set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, 2)
				.set(PortfolioHierarchyCompositionType.BEGIN_DATE, beginDate)
				.set(PortfolioHierarchyCompositionType.END_DATE, DEC).getMo();
	}

	/** Moves the composition to a new begin date as the edition functors do: delete, then create. */
	private static Key moveBeginDate(MoSet moSet, PtfCompositionsImpactRetriever retriever, ManagedObject mo, Date beginDate) {
		// Only the key of a composition built with the new begin date is used; for the tests to
		// hold, it must differ from the initial key.
		Key newKey = composition(beginDate).getKey();
		// The change is registered while mo still holds its initial values, before the MoSet
		// forgets the old key.
		retriever.addChange(mo, Collections.<Integer>emptySet(), newKey);
		moSet.delete(mo.getKey());
		moSet.create(newKey);
		// Besides its key, the new composition only gets END_DATE back.
		moSet.update(newKey, PortfolioHierarchyCompositionType.END_DATE, DEC);
		return newKey;
	}
}
