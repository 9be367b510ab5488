/*
 * Orders sibling rows of a segmentation tree in edition mode, where rows hold either
 * group-to-typology-description associations or segmentation groups. Associations compare by the
 * text of the stringifier given to the constructor, groups by a comparable built for each group
 * from the MO set, and associations come before groups. Nodes without an MO go last, and any other
 * mix of types aborts the sort with an exception.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.utils.classification.UdGroupComparable;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 
 * Sorter pour le classement des lignes des arbres des segmentations en mode Edition.
 *
 */
public class UdGroupEditionSorter implements HierarchyManagerBuilder.Sorter {

	// This comparator is used to compare associations.
	private final MoStringifierComparator udGroupAssocComparator;
	private final MoSet moSet;

	/**
	 * Constructeur.
	 * @param moSet
	 * @param udGroupAssocMoStringifier
	 */
	public UdGroupEditionSorter(final MoSet moSet, final MoStringifier udGroupAssocMoStringifier) {
		this.moSet = moSet;
		// Built once from the given stringifier and set, so every association pair is compared by
		// the text that stringifier renders.
		udGroupAssocComparator = new MoStringifierComparator(udGroupAssocMoStringifier, moSet);
	}

	@Override
	public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {
			@Override
			public int compare(final HierarchyManager.Node o1, final HierarchyManager.Node o2) {
				final ManagedObject mo1 = o1.getMo();
				final ManagedObject mo2 = o2.getMo();
				if (mo1 == null) {
					// Null MOs sort after everything, so [group, null, assoc] becomes [assoc,
					// group, null].
					return mo2 == null ? 0 : 1;
				}
				if (mo2 == null) {
					return -1;
				}
				final ObjectType objectType1 = mo1.getObjectType();
				final ObjectType objectType2 = mo2.getObjectType();
				if (UdGroupAssocTypoDescrType.INSTANCE.equals(objectType1) && UdGroupAssocTypoDescrType.INSTANCE.equals(objectType2)) {
					return udGroupAssocComparator.compare(mo1, mo2);
				}
				if (UdGroupType.INSTANCE.equals(objectType1) && UdGroupType.INSTANCE.equals(objectType2)) {
					final Comparable udGroupComparable1 = UdGroupComparable.createComparable(mo1, moSet);
					final Comparable udGroupComparable2 = UdGroupComparable.createComparable(mo2, moSet);
					return udGroupComparable1.compareTo(udGroupComparable2);
				}
				// In a mixed pair the association comes first, whichever side it is on.
				if (UdGroupAssocTypoDescrType.INSTANCE.equals(objectType1)) {
					return -1;
				}
				if (UdGroupAssocTypoDescrType.INSTANCE.equals(objectType2)) {
					return 1;
				}
				// Reached only when neither MO is an association and they are not both groups,
				// e.g. a group against any other type; the exception leaves Arrays.sort and stops
				// the sort.
				throw new InvalidCodeException("Unmanaged case in UdGroup Sorting: '" + objectType1.getName() + "' VS '" + objectType2.getName() + "' ");
			}
		});

	}

	@Override
	public void clearCache() {
		// do nothing
	}
}
