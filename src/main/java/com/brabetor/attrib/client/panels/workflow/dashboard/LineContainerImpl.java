/*
 * Tracks which leaf lines of the dashboard are selected, treating an aggregation line as shorthand
 * for all its children. Aggregation lines are expanded recursively through localMoSet by matching
 * each child's parent field against the line's entity id, so only non-aggregation lines are
 * stored. Each add, remove and reset ends by invoking the callback so its owner can react. reset
 * keeps the earlier selection by entity id across a reload, or selects every leaf when nothing was
 * selected.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.interfaces.workflow.utils.LineObjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class LineContainerImpl implements LineContainer {

	/**
	 * Invoked once after each add, remove or reset.
	 */
	interface ActionCallback {
		void call();
	}

	/**
	 * Selected leaf lines only; aggregation lines are never stored here.
	 */
	private final Set<ManagedObject> mos = new HashSet<>();
	/**
	 * Every leaf line from the last reset, selected or not; only reset fills it.
	 */
	private final Set<ManagedObject> all = new HashSet<>();
	private final LineObjectType lineObjectType;
	private final MoSet localMoSet;
	private final ActionCallback callback;

	LineContainerImpl(LineObjectType lineObjectType, MoSet localMoSet, ActionCallback callback) {
		super();
		this.lineObjectType = lineObjectType;
		this.localMoSet = localMoSet;
		this.callback = callback;
	}

	@Override
	public boolean isDisplayed(ManagedObject mo) {
		return true;
	}

	@Override
	public boolean contains(ManagedObject mo) {
		// An aggregation line counts as contained only if every child does, checked recursively: a
		// group with children A and B where only A is selected gives false, and a group with no
		// children gives true because the loop never fails.
		if (Boolean.TRUE.equals(mo.get(lineObjectType.getAggregationField()))) {
			// aggregation line : contenue si tous ses enfants le sont
			Integer id = mo.get(lineObjectType.getEntityField());
			MoList childrenMos = localMoSet.find(lineObjectType.getObjectType(), lineObjectType.getParentField(), id);
			for (ManagedObject child : childrenMos) {
				if (!contains(child)) {
					return false;
				}
			}
			return true;
		} else {
			return mos.contains(mo);
		}
	}

	@Override
	public void add(ManagedObject mo) {
		// The callback fires once after the whole subtree is added, not once per child.
		addMoAndChildren(mo);
		callback.call();
	}

	private void addMoAndChildren(ManagedObject mo) {
		if (Boolean.TRUE.equals(mo.get(lineObjectType.getAggregationField()))) {
			// aggregation line : ajout de tous ses enfants (compris dans les
			// mo)
			Integer id = mo.get(lineObjectType.getEntityField());
			// Children are the lines whose parent field equals this line's entity id; children
			// that are themselves aggregations recurse further.
			MoList childrenMos = localMoSet.find(lineObjectType.getObjectType(), lineObjectType.getParentField(), id);
			for (ManagedObject childMo : childrenMos) {
				addMoAndChildren(childMo);
			}
		} else {
			mos.add(mo);
		}
	}

	@Override
	public void remove(ManagedObject mo) {
		removeMoAndChildren(mo);
		// As with add, the callback fires once after the whole subtree is removed.
		callback.call();
	}

	private void removeMoAndChildren(ManagedObject mo) {
		if (Boolean.TRUE.equals(mo.get(lineObjectType.getAggregationField()))) {
			// aggregation line : suppression de tous ses enfants (compris dans
			// les mo)
			Integer id = mo.get(lineObjectType.getEntityField());
			MoList childrenMos = localMoSet.find(lineObjectType.getObjectType(), lineObjectType.getParentField(), id);
			for (ManagedObject childMo : childrenMos) {
				removeMoAndChildren(childMo);
			}
		} else {
			mos.remove(mo);
		}
	}

	@Override
	public List<ManagedObject> getMos() {
		// Returns a copy, so changing the list leaves the selection untouched.
		return new ArrayList<>(mos);
	}

	@Override
	public boolean isEnabled(ManagedObject mo) {
		return true;
	}

	@Override
	public int[] getIncludedEntities() {
		// Each entity id is unboxed to int, so every stored line needs one; order follows the
		// HashSet.
		return mos.stream().mapToInt(mo -> mo.get(lineObjectType.getEntityField())).toArray();
	}

	@Override
	public boolean isAllExcluded() {
		// An empty selection means every line is excluded.
		return mos.isEmpty();
	}

	@Override
	public void reset(List<ManagedObject> newTargetMos) {
		// The previous selection is remembered by entity id rather than by object, so it carries
		// over when the new list brings other objects for the same entities.
		final Set<Integer> alreadySelectedEntityIds = new HashSet<>();
		alreadySelectedEntityIds.addAll(MoUtils.getUniqueValues(mos, lineObjectType.getEntityField()));
		mos.clear();
		all.clear();
		for (ManagedObject mo : newTargetMos) {
			if (Boolean.TRUE.equals(mo.get(lineObjectType.getAggregationField()))) {
				// non pertinent pour le filtre donc pas pris en compte
			} else {
				// Keeps a leaf if its entity was selected before, or keeps every leaf when nothing
				// was: earlier ids {3, 7} with new leaves 3, 5 and 7 keep 3 and 7, while an empty
				// earlier selection keeps all three.
				if (alreadySelectedEntityIds.isEmpty() || alreadySelectedEntityIds.contains(mo.get(lineObjectType.getEntityField()))) {
					mos.add(mo);
				}
				all.add(mo);
			}
		}
		// The callback runs once, after the selection has been rebuilt.
		callback.call();
	}
}
