/*
 * Builds a hierarchy of taxes linked by PARENT_TAX_ID and reads the external codes of the root's
 * children in order, once for each of four SimpleFieldSorter settings. The children carry codes B,
 * none and A, in that input order. No single setting gives that order back, so each result shows
 * the sorter at work.
 */
package com.brabetor.core.mo.hierarchy;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TTaxType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The order in which a SimpleFieldSorter puts the children of a node, taxes under a parent tax
 * sorted by external code, one of them without a code.
 */
public class HierarchyManagerBuilderTest {

	private static ManagedObject tax(Integer id, Integer parentId, String extCode) {
		return ManagedObjectBuilder.init(TTaxType.INSTANCE).set(TTaxType.ID, id).set(TTaxType.PARENT_TAX_ID, parentId)
				.set(TTaxType.EXT_CODE, extCode).getMo();
	}

	/**
	 * Each call builds a new MoSetImpl and hierarchy, so one sorter's run cannot affect the next.
	 * declare links ID to PARENT_TAX_ID with filters that keep all objects. get(parentMo) makes
	 * tax 1 the root, whose three children are ordered by the registered sorter.
	 */
	private static List<String> sortedCodes(HierarchyManagerBuilder.SimpleFieldSorter sorter) {
		ManagedObject parentMo = tax(1, null, "PARENT");
		MoSetImpl moSet = new MoSetImpl();
		moSet.reset(TTaxType.INSTANCE, Arrays.asList(parentMo, tax(2, 1, "B"), tax(3, 1, null), tax(4, 1, "A")));
		HierarchyManager.Node root = HierarchyManagerBuilder.init(moSet)
				.declare(TTaxType.ID, TTaxType.PARENT_TAX_ID, MoFilter.ALL, MoFilter.ALL)
				.registerSorter(TTaxType.INSTANCE, sorter)
				.get(parentMo).getRoot();
		List<String> codes = new ArrayList<>();
		// Children are read by index, so the list shows the sorter's order.
		for (int i = 0; i < root.getChildrenCount(); i++) {
			codes.add(root.getChild(i).getMo().get(TTaxType.EXT_CODE));
		}
		return codes;
	}

	@Test
	public void nullsGoFirstByDefaultAndLastWithTheFlagWhateverTheDirection() {
		// Traced: the one-argument sorter sorts ascending with the null code first. The false
		// argument reverses the direction but keeps null first. A third argument of true puts null
		// last in both directions.
		assertEquals(Arrays.asList(null, "A", "B"), sortedCodes(new HierarchyManagerBuilder.SimpleFieldSorter(TTaxType.EXT_CODE)));
		assertEquals(Arrays.asList(null, "B", "A"), sortedCodes(new HierarchyManagerBuilder.SimpleFieldSorter(TTaxType.EXT_CODE, false)));
		assertEquals(Arrays.asList("A", "B", null), sortedCodes(new HierarchyManagerBuilder.SimpleFieldSorter(TTaxType.EXT_CODE, true, true)));
		assertEquals(Arrays.asList("B", "A", null), sortedCodes(new HierarchyManagerBuilder.SimpleFieldSorter(TTaxType.EXT_CODE, false, true)));
	}
}
