/*
 * Builds the portfolio tab of the impact results from portfolio 5 and two impact results that both
 * have ENTITY_ID 5 and differ only in ENTITY_TYPE_ID, 1 and 11. The tree's first node under the
 * root is taken as the portfolio, and the first child under that must hold exactly one result, not
 * both.
 */
package com.brabetor.client.impact.impact.portfolio;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * The portfolio tab of the impact analysis results, when a share class has the id of a portfolio.
 */
public class PtfImpactSummaryTreeBuilderTest {

	@Test
	public void aShareClassResultIsNotListedUnderThePortfolioOfTheSameId() {
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH)
				.add(ManagedObjectBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, 5).set(PortfolioType.NAME, "Fund").getMo())
				.add(result(1))
				.add(result(11))
				.getMoSet();
		// Only getDescriptionHandler gets an answer; every other call returns null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> method.getName().equals("getDescriptionHandler")
						? BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH) : null);

		TreeModel model = PtfImpactSummaryTreeBuilder.init(moSet, new MoSelectionHandler(), moAccess).getTreePanel().getTree().getModel();

		// The first child of the root is taken to be the portfolio node.
		Object portfolio = model.getChild(model.getRoot(), 0);
		// Exactly one child is expected, because only one of the two results with ENTITY_ID 5
		// belongs to the portfolio.
		assertEquals(1, model.getChildCount(model.getChild(portfolio, 0)));
	}

	/**
	 * Each result points at entity 5, the portfolio's id, with result type 0; only the entity type
	 * id varies.
	 */
	private static ManagedObject result(int entityTypeId) {
		return ManagedObjectBuilder.init(ImpactResultType.INSTANCE).set(ImpactResultType.ENTITY_ID, 5)
				.set(ImpactResultType.ENTITY_TYPE_ID, entityTypeId).set(ImpactResultType.RESULT_TYPE_ID, 0).getMo();
	}
}
