/*
 * An ordered list of functional keys from the root down to a node, compared by content so paths
 * built at different times match when every level's key is equal. It is used as a stack during a
 * walk (add at end, remove last) and built leaf-first when recording a key (add at start).
 */
package com.brabetor.gui.mo.jtree;

import java.util.ArrayList;
import java.util.List;

public class FunctionalKeyPath {

	List<FunctionalKey> functionalKeys = new ArrayList<>();

	public void addAtEndOfTheList(final FunctionalKey functionalKey) {
		functionalKeys.add(functionalKey);
	}

	public void addAtStartOfTheList(final FunctionalKey functionalKey) {
		functionalKeys.add(0, functionalKey);
	}

	/**
	 * An empty list is left unchanged, so an unmatched pop does not throw.
	 */
	public void removeLast() {
		int size = functionalKeys.size();
		if (size < 1) {
			return;
		}
		functionalKeys.remove(size - 1);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final FunctionalKeyPath that = (FunctionalKeyPath) o;

		// List equality compares elements in order and accepts null elements.
		if (functionalKeys != null ? !functionalKeys.equals(that.functionalKeys) : that.functionalKeys != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, so paths work as keys in hash-based collections.
		return functionalKeys != null ? functionalKeys.hashCode() : 0;
	}

}
