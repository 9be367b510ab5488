/*
 * Wraps a managed object with a comparator so it can be used where Comparable is required;
 * compareTo applies the comparator to both wrapped objects.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;

import java.util.Comparator;

public class MoComparable implements Comparable<MoComparable> {

	private final ManagedObject mo;

	private final Comparator<ManagedObject> moComparator;

	public MoComparable(ManagedObject mo, Comparator<ManagedObject> moComparator) {
		this.mo = mo;
		this.moComparator = moComparator;
	}

	@Override
	public int compareTo(MoComparable moComparable) {
		return moComparator.compare(mo, moComparable.mo);
	}

}
