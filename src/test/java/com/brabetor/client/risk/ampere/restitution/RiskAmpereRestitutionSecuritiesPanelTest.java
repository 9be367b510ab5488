/*
 * Creates the private nested GroupEffectSecuritiesMoComparableProvider by reflection and checks
 * that its comparables are antisymmetric, both for two covariance rows and for two group rows.
 */
package com.brabetor.client.risk.ampere.restitution;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.metamodel.results.RiskAmpereResultType;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class RiskAmpereRestitutionSecuritiesPanelTest {

	/**
	 * Reduces compareTo to -1, 0 or 1, so two results can be compared as signs.
	 */
	private static int sign(Comparable c1, Comparable c2) {
		return Integer.signum(c1.compareTo(c2));
	}

	private static ManagedObject row(int id, boolean covariance) {
		return ManagedObjectBuilder.init(RiskAmpereResultType.INSTANCE)
				.set(RiskAmpereResultType.ID, id)
				.set(RiskAmpereResultType.IS_COVARIANCE, covariance).getMo();
	}

	@Test
	public void twoCovarianceRowsOrTwoGroupRowsCompareSymmetrically() throws Exception {
		// The nested class is loaded by its binary name with $, and its no-argument constructor is
		// made accessible before use.
		Constructor<?> constructor = Class.forName(RiskAmpereRestitutionSecuritiesPanel.class.getName()
				+ "$GroupEffectSecuritiesMoComparableProvider").getDeclaredConstructor();
		constructor.setAccessible(true);
		MoComparableProvider provider = (MoComparableProvider) constructor.newInstance();

		Comparable cov1 = provider.get(row(1, true), null, null);
		Comparable cov2 = provider.get(row(2, true), null, null);
		// For example, if cov1 sorts before cov2 the sign is -1, so cov2 against cov1 must give 1.
		assertEquals(-sign(cov2, cov1), sign(cov1, cov2));

		Comparable group1 = provider.get(row(3, false), null, null);
		Comparable group2 = provider.get(row(4, false), null, null);
		assertEquals(-sign(group2, group1), sign(group1, group2));
	}
}
