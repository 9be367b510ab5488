/*
 * Pairs a main result record with an additional one so that both can travel together as a single
 * value.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;

public class ResultContainer {
	
	private final ManagedObject resultMo;
	private final ManagedObject additionalResultMo;
	
	/**
	 * Both references are stored as given, without null checks.
	 */
	public ResultContainer(ManagedObject resultMo, ManagedObject additionalResultMo) {
		this.resultMo = resultMo;
		this.additionalResultMo = additionalResultMo;
	}
	
	public ManagedObject getResultMo() {
		return resultMo;
	}
	
	public ManagedObject getAdditionalResultMo() {
		return additionalResultMo;
	}
	
}
