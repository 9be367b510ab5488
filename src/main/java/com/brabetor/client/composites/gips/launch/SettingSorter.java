/*
 * Orders the sibling nodes of a hierarchy. Setting objects come before non-setting ones, and nodes
 * of the same kind are ordered by the display name that the composite-and-setting stringifier
 * builds against the object set.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.CompositeAndSettingType;

import java.util.Arrays;

class SettingSorter implements HierarchyManagerBuilder.Sorter {

	private final MoStringifier stringifier;
	private final MoSet moSet;

	SettingSorter(MoSet moSet) {
		this.moSet = moSet;
		this.stringifier = TypeStringifiers.getStringifier(CompositeAndSettingType.INSTANCE);
	}

	public void sort(final HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		java.util.Arrays.sort(nodes, (o1, o2) -> {
			ManagedObject mo1 = o1.getMo();
			ManagedObject mo2 = o2.getMo();

			Boolean isSettingMo1 = mo1.get(CompositeAndSettingType.IS_SETTING);
			Boolean isSettingMo2 = mo2.get(CompositeAndSettingType.IS_SETTING);

			if (Utils.equals(isSettingMo1, isSettingMo2)) {
				// le string est computé à la volée !!!
				String name1 = stringifier.toString(mo1, moSet);
				String name2 = stringifier.toString(mo2, moSet);
				return name1.compareTo(name2);
			} else {
				// The flags differ here, so a first node that is a setting goes first: flags
				// (true, false) give -1, and (false, true) give 1.
				if (isSettingMo1)
					return -1;
				else
					return 1;
			}
		});

	}

	/**
	 * Left empty because the sorter keeps no cache between sorts.
	 */
	public void clearCache() {
	}

}
