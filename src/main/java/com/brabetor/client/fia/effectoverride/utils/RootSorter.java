/*
 * Sorts sibling nodes in the effect override hierarchy. Nodes of the same object type are ordered
 * by their description text, ignoring case, with null text first. Among portfolios, the
 * all-portfolios entry always goes last. When the types differ, folder nodes sort after the
 * others. clearCache does nothing because the sorter keeps no cache.
 */
package com.brabetor.client.fia.effectoverride.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Arrays;

public class RootSorter implements HierarchyManagerBuilder.Sorter {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;

	public RootSorter(MoSet moSet, MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, (o1In, o2In) -> {
			ObjectType objectType1 = o1In.getMo().getObjectType();
			ObjectType objectType2 = o2In.getMo().getObjectType();

			if (objectType1.equals(objectType2)) {
				if (objectType1.equals(PortfolioType.INSTANCE)) {
					// Checked before the text comparison, so the all-portfolios node ends last
					// whatever its name.
					if (PortfolioType.ALL_PORTFOLIOS_ID.equals(o1In.getMo().get(PortfolioType.ID))) {
						return 1;
					} else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(o2In.getMo().get(PortfolioType.ID))) {
						return -1;
					}
				}
				String string1 = getStringFromNode(o1In);
				String string2 = getStringFromNode(o2In);
				// Two null descriptions compare equal; a single null sorts first.
				if (string1 == null) {
					return string2 == null ? 0 : -1;
				}
				if (string2 == null) {
					return 1;
				}
				return string1.compareToIgnoreCase(string2);
			} else if (objectType1.equals(FolderType.INSTANCE)) {
				return 1;
			} else {
				return -1;
			}
		});
	}

	@Override
	public void clearCache() {
	}

	/**
	 * The parameter is typed Object but must be a HierarchyManager.Node; its text comes from the
	 * description handler's stringifier for the node's type.
	 */
	private String getStringFromNode(Object node) {
		ManagedObject mo = ((HierarchyManager.Node) node).getMo();
		MoStringifier stringifier = this.descriptionHandler.getStringifier(mo.getObjectType());
		return stringifier.toString(mo, moSet);
	}

}
