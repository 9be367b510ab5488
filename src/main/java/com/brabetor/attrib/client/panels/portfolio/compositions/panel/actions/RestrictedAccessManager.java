/*
 * Decides whether a composition is restricted: the result is true when the composition is null or
 * its parent portfolio is not in the given MoSet, and false otherwise.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class RestrictedAccessManager {
	public static boolean isRestricted(ManagedObject portfCompoMo, MoSet mainMoSet) {
		if(portfCompoMo == null)	{
			// Selected MO is null
			return true;
		}
		Integer parentPtfId = portfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
		// The parent is looked up by a PortfolioType key built from PARENT_PTF_ID.
		ManagedObject parentPtfMo = mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, parentPtfId));

		if(parentPtfMo == null)	{
			// Parent portfolio is not in the loaded hierarchy
			return true;
		}

		return false;
	}

}
