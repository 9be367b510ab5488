/*
 * Counts ids locally from 1 while tracking how many were given, then turns that count into a
 * MoAccess-backed provider.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;

public class NextIdProviderBuilder implements NextIdProvider {

	private int count;
	private final int range;
	private final ObjectType objectType;
	private final MoAccess moAccess;

	public static NextIdProviderBuilder initialise(int range, ObjectType objectType, MoAccess moAccess) {
		return new NextIdProviderBuilder(range, objectType, moAccess);
	}

	private NextIdProviderBuilder(int range, ObjectType objectType, MoAccess moAccess) {
		this.count = 0;
		this.range = range;
		this.objectType = objectType;
		this.moAccess = moAccess;
	}

	@Override
	public int nextId() {
		return ++count;
	}

	/**
	 * The count so far becomes the size of the new provider's first reservation. For example,
	 * after 5 calls its first request asks moAccess for 5 ids; later requests use range.
	 */
	public NextIdProvider getNextIdProvider() {
		return NextIdProviderMoAccessImpl.init(range, count, objectType, moAccess);
	}

}
