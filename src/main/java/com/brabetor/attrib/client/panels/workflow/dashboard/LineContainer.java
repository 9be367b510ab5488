/*
 * Container of selected dashboard lines that adds to MoContainer the included entity ids, an
 * all-excluded test and a reset that replaces the candidate lines. NULL is a shared no-op instance
 * for callers with nothing to select.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoContainer;

import java.util.List;

public interface LineContainer extends MoContainer {

	/**
	 * Entity ids of the lines currently held.
	 */
	int[] getIncludedEntities();

	boolean isAllExcluded();

	/**
	 * Replaces the candidate lines; the implementation in this package keeps earlier choices by
	 * entity id.
	 */
	void reset(List<ManagedObject> newTargetMos);

	/**
	 * Ignores add, remove and reset, reports nothing displayed, enabled or contained, and returns
	 * an empty id array, but getMos returns null rather than an empty list.
	 */
	public LineContainer NULL = new LineContainer() {

		@Override
		public boolean isDisplayed(ManagedObject mo) {
			return false;
		}

		@Override
		public boolean isEnabled(ManagedObject mo) {
			return false;
		}

		@Override
		public boolean contains(ManagedObject mo) {
			return false;
		}

		@Override
		public void add(ManagedObject mo) {
		}

		@Override
		public void remove(ManagedObject mo) {
		}

		@Override
		public List<ManagedObject> getMos() {
			return null;
		}

		@Override
		public void reset(List<ManagedObject> newMos) {
		}

		@Override
		public int[] getIncludedEntities() {
			return new int[0];
		}

		@Override
		public boolean isAllExcluded() {
			// Reports false although nothing is included, whereas LineContainerImpl reports true
			// when its selection is empty.
			return false;
		}
	};

}
