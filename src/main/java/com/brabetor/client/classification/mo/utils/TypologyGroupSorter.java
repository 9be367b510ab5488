/*
 * Sorts sibling nodes holding typology group MOs by the content of the typology values they refer
 * to, not by raw ids. A classification definition is built from the MO set at construction. For
 * each description id it gives the value object type and the keys used to find value MOs in that
 * same set. The description handler then supplies a comparable provider for that type. Nothing is
 * cached between sorts.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.Arrays;

/**
 * 
 * Sorter qui trie les valeurs des typo descr en fonction de leur contenu.
 *
 */
public class TypologyGroupSorter implements HierarchyManagerBuilder.Sorter {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final ClassificationDefinition classificationDefinition;

	/**
	 * Constructor.
	 * @param moSet
	 * @param descriptionHandler
	 */
	public TypologyGroupSorter(final MoSet moSet, final MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.classificationDefinition = ClassificationDefinition.create(moSet);
	}

	@Override
	public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new AbstractComparator<HierarchyManager.Node>() {
			@Override
			protected int safeCompare(final HierarchyManager.Node o1, final HierarchyManager.Node o2) {
				final ManagedObject typoGroupMo1 = o1.getMo();
				final ManagedObject typoGroupMo2 = o2.getMo();
				// The description id comes from the first node only and is used for both, so
				// siblings are taken to share one typology description.
				final Integer descrId = typoGroupMo1.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
				final Integer value1 = typoGroupMo1.get(TypologyGroupType.TYPOLOGY_ID);
				final Integer value2 = typoGroupMo2.get(TypologyGroupType.TYPOLOGY_ID);
				final ObjectType typologyValueObjectType = classificationDefinition.getValueType(descrId);
				// Without a value type the order falls back to the numeric typology id, e.g. ids 7
				// and 3 put 3 first.
				if (typologyValueObjectType == null) {
					// s'il n'y a pas de type typo pour cette description, alors tente de trier typoValueId1 vs typoValueId2
					return Utils.compare(value1, value2);
				}
				final MoComparableProvider moComparableProvider = descriptionHandler.getComparableProvider(typologyValueObjectType);
				final ManagedObject valueMo1 = moSet.findMo(classificationDefinition.createKey(descrId, value1, moSet));
				final ManagedObject valueMo2 = moSet.findMo(classificationDefinition.createKey(descrId, value2, moSet));
				// Equal comparables give 0, and since Arrays.sort is stable for objects, such
				// nodes keep their prior order.
				return Utils.compare(moComparableProvider.get(valueMo1, moSet, descriptionHandler), moComparableProvider.get(valueMo2, moSet, descriptionHandler));
			}
		});
	}

	@Override
	public void clearCache() {
		// do nothing
	}

}
