/*
 * Builds share 20 of portfolio 10 and two associations of fee 5 with that share, beginning on 1
 * January and 1 July 2024. AssociationManager turns the share into association rows, and those
 * rows replace the AssocType content of the MoSet. One row is deleted, and hasAssocMos must still
 * find fee 5 for share 20 in portfolio 10.
 */
package com.brabetor.client.datamgt.fees.associations;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * A fee associated with a share from two dates stays associated with it when one of the two dated
 * rows is deleted.
 */
public class AssociationManagerTest {

	@Test
	public void deletingOneOfTwoDatedRowsKeepsTheFeeAssociated() {
		ManagedObject shareMo = ManagedObjectBuilder.init(PortfolioShareClassType.INSTANCE)
				.set(PortfolioShareClassType.PORTF_SHARE_ID, 20)
				.set(PortfolioShareClassType.PORTF_ID, 10)
				.getMo();
		MoSet moSet = MoSetBuilder.init()
				.add(shareMo)
				.add(feeAssoc(1, new GregorianCalendar(2024, 0, 1).getTime()))
				.add(feeAssoc(2, new GregorianCalendar(2024, 6, 1).getTime()))
				.getMoSet();
		AssociationManager manager = new AssociationManager(moSet, Collections.emptyMap());
		List<ManagedObject> assocMos = manager.createAssocMos(Collections.singletonList(shareMo), false, Collections.emptySet());
		// The MoSet's AssocType content becomes exactly the created rows, so the row passed to
		// deleteAssociation is in the set.
		moSet.reset(new ObjectType[] {AssocType.INSTANCE}, assocMos);

		// Only the first row is deleted; the second still ties fee 5 to share 20.
		manager.deleteAssociation(assocMos.get(0));

		assertTrue(manager.hasAssocMos(5, 20, 10));
	}

	/**
	 * Both rows use fee 5, share 20 and category -1, and differ only in id and begin date.
	 */
	private static ManagedObject feeAssoc(int id, Date beginDate) {
		return ManagedObjectBuilder.init(FeeAssocType.INSTANCE)
				.set(FeeAssocType.ID, id)
				.set(FeeAssocType.FEE_ID, 5)
				.set(FeeAssocType.PORTF_SHARE_ID, 20)
				.set(FeeAssocType.BEGIN_DATE, beginDate)
				.set(FeeAssocType.FEE_CATEGORY_ID, -1)
				.getMo();
	}
}
