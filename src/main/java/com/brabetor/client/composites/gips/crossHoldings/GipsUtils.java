package com.brabetor.client.composites.gips.crossHoldings;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers that walk the firm parent hierarchy in a MoSet.
 */
class GipsUtils {
	
	/**
	 * Return the set of composite IDs which are associated to the firm ID,
	 * including compositeIds of other firms located in the hierarchy of the firm ID
	 * @param firmParentId the firm ID from which the set of compositeIDs is built
	 * @param moSet the appropriate moSet
	 * @return the set of composite IDs which are associated to the firm ID, including compositeIds of other firms located in the hierarchy of the firm ID
	 */
	public static Set<Integer> getCompositeIdsFromFirm(Integer firmParentId, MoSet moSet) {
		// Holds the starting firm plus every descendant; the set also removes duplicate IDs across
		// firms.
		Set<Integer> firmIds = new HashSet<Integer>();
		getChildrenFirmIdsFromParentFirm(firmParentId, firmIds, moSet);
		
		Set<Integer> result = new HashSet<Integer>();
		for(Integer firmId : firmIds) {
			// Composites link to a firm directly through their FIRM_ID field, unlike portfolios,
			// which go through firm association objects.
			MoList firmAssocMos = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.FIRM_ID, firmId));
			firmAssocMos.forEachMoRun(compositeMo -> result.add(compositeMo.get(GipsCompositeType.ID)));
		}
		
		return result;
	}

	/**
	 * Return the set of portfolio IDs which are associated to the firm ID,
	 * including PortfolioIds of other firms located in the hierarchy of the firm ID
	 * @param firmParentId the firm ID from which the set of portfolioIDs is built
	 * @param moSet the appropriate moSet
	 * @return the set of portfolio IDs which are associated to the firm ID, including PortfolioIds of other firms located in the hierarchy of the firm ID
	 */
	public static Set<Integer> getPortfolioIdsFromFirm(Integer firmParentId, MoSet moSet) {
		Set<Integer> firmIds = new HashSet<Integer>();
		getChildrenFirmIdsFromParentFirm(firmParentId, firmIds, moSet);
		
		Set<Integer> result = new HashSet<Integer>();
		for(Integer firmId : firmIds) {
			MoList firmAssocMos = moSet.getAll(GipsFirmAssocType.INSTANCE, new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmId));
			firmAssocMos.forEachMoRun(firmAssocMo -> result.add(firmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID)));
		}
		
		return result;
	}
	
	/**
	 * Return the set of parent firm IDs of the portfolio ID
	 * @param portfolioId the portfolio ID whose firm associations are followed
	 * @param moSet the appropriate moSet
	 * @return the set of parent firm IDs of the portfolio ID
	 */
	public static Set<Integer> getParentFirmIds(Integer portfolioId, MoSet moSet) {
		// A portfolio may be associated with several firms; ancestors of each are merged into one
		// set.
		MoList firmAssocMos = moSet.getAll(GipsFirmAssocType.INSTANCE, new MoFieldFilter(GipsFirmAssocType.PORTFOLIO_ID, portfolioId));
		Set<Integer> parentFirmIds = new HashSet<Integer>();
		for(ManagedObject firmAssocMo : firmAssocMos) {
			getParentFirmIdsFromFirm(firmAssocMo.get(GipsFirmAssocType.FIRM_ID), parentFirmIds, moSet);
		}
		return parentFirmIds;
	}
	
	
	/**
	 * Depth-first recursion over PARENT_ID; the starting firm is always included. A cycle in the
	 * parent links would recurse without end, since visited IDs are not checked before descending.
	 */
	private static void getChildrenFirmIdsFromParentFirm(Integer firmId, Set<Integer> firmIds, MoSet moSet) {
		firmIds.add(firmId);
		MoList childrenFirms = moSet.find(GipsFirmType.INSTANCE, GipsFirmType.PARENT_ID, firmId);
		childrenFirms.forEachMoRun(firmMo -> getChildrenFirmIdsFromParentFirm(firmMo.get(GipsFirmType.ID), firmIds, moSet));
	}
	
	/**
	 * Climbs until a firm has no parent, so a firm with a null PARENT_ID ends the chain. The firm
	 * is looked up by key and its result is used without a null check, so every firm ID reached
	 * must exist in the MoSet.
	 */
	private static void getParentFirmIdsFromFirm(Integer firmId, Set<Integer> firmIds, MoSet moSet) {
		firmIds.add(firmId);
		ManagedObject firmMo = moSet.findMo(KeyBuilder.init(GipsFirmType.INSTANCE).set(GipsFirmType.ID, firmId).getKey());
		if (firmMo.get(GipsFirmType.PARENT_ID) != null) {
			getParentFirmIdsFromFirm(firmMo.get(GipsFirmType.PARENT_ID), firmIds, moSet);
		}
	}
}
