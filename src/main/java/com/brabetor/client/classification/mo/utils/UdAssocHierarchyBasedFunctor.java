/*
 * Supplies the children of an association row in a hierarchy: the typology group MOs cached for
 * the row's group id and typology description id. A null row gets an empty list, and the MO set
 * argument is not used because every lookup goes through the given cache.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;

import java.util.Collections;
import java.util.List;

/**
 * 
 * Functor permettant de construire le hiérarchisage des tables d'associations.
 *
 */
public class UdAssocHierarchyBasedFunctor implements HierarchyManagerBuilder.HierarchyBasedFunctor {

	private final UdGroupAssocCache udGroupAssocCache;

	/**
	 * Constructeur.
	 * @param udGroupAssocCache
	 */
	public UdAssocHierarchyBasedFunctor(final UdGroupAssocCache udGroupAssocCache) {
		this.udGroupAssocCache = udGroupAssocCache;
	}

	@Override
	public List<ManagedObject> getChildren(final ManagedObject assocMo, final MoSet moSet) {
		if (assocMo == null) {
			return Collections.emptyList();
		}
		return udGroupAssocCache.getTypoGroupMos(assocMo);
	}


	/**
	 * The cache is passed in by the caller and is not cleared here.
	 */
	@Override
	public void clearCache() {
		// do nothing
	}

}
