/*
 * Runs DIImpactRetriever against an anonymous MoRetriever. For any unconstrained query it returns
 * no rows. For any constrained query it returns one audit row, whose CHANGE is the cross holding
 * table name and whose ENTITY_ID is 7. Any first-or-null lookup gets cross holding 7, which
 * belongs to firm 1, composite 2 and portfolio 3. With no firm-portfolio association present, the
 * retriever must still report exactly one impact, keyed on composite 2.
 */
package com.brabetor.interfaces.impact.types.di;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.metamodel.di.audit.DIEntityAuditType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class DIImpactRetrieverTest {

	@Test
	public void crossHoldingOnAFirmWithoutAssociationStillImpactsItsComposite() {
		final ManagedObject auditMo = ManagedObjectBuilder.init(DIEntityAuditType.INSTANCE)
				.set(DIEntityAuditType.CHANGE, GipsCrossHoldingType.INSTANCE.getTableName())
				.set(DIEntityAuditType.ENTITY_ID, 7).getMo();
		final ManagedObject crossHoldingMo = ManagedObjectBuilder.init(GipsCrossHoldingType.INSTANCE)
				.set(GipsCrossHoldingType.ID, 7)
				.set(GipsCrossHoldingType.FIRM_ID, 1)
				.set(GipsCrossHoldingType.COMPOSITE_ID, 2)
				.set(GipsCrossHoldingType.PORTFOLIO_ID, 3)
				.set(GipsCrossHoldingType.DATE, new GregorianCalendar(2024, 0, 31).getTime()).getMo();
		// None of the three methods looks at its type or constraint, so every query of a given
		// shape gets the same answer whatever table it targets.
		MoRetriever moRetriever = new MoRetriever() {
			public MoList getMos(ObjectType objectType) {
				return new MoList(); // no firm portfolio association
			}

			public MoList getMos(ObjectType objectType, Constraint constraint) {
				return new MoList(auditMo);
			}

			public ManagedObject getFirstOrNull(ObjectType objectType, Constraint constraint) {
				return crossHoldingMo;
			}
		};

		// The 1 passed here is the same value as the cross holding's FIRM_ID.
		List<Impact> impacts = new DIImpactRetriever(moRetriever, 1).retrieveImpacts();

		assertEquals(1, impacts.size());
		// The expected key is built with KeyBuilder.createSingle and compared with equals, so the
		// impact must carry the composite type and id 2.
		assertEquals(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, 2), impacts.get(0).getKey());
	}
}
