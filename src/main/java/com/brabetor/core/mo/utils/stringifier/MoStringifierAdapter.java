/*
 * Binds a managed-object stringifier to one MO set so that it can be used wherever a plain value
 * Stringifier is expected.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Stringifier;

/**
 * Adapt a {@link MoStringifier} to a {@link Stringifier}.
 */
public class MoStringifierAdapter implements Stringifier {

	private final MoStringifier moStringifier;
	private final ReadOnlyMoSet moSet;

	public MoStringifierAdapter(MoStringifier moStringifier, ReadOnlyMoSet moSet) {
		super();
		this.moStringifier = moStringifier;
		this.moSet = moSet;
	}
	public String toString(Object o) {
		// The argument is cast to ManagedObject, so any other type throws ClassCastException; null
		// passes on to the wrapped stringifier.
		ManagedObject mo = (ManagedObject) o;
		return moStringifier.toString(mo, moSet);
	}

	/**
	 * The adapter exposes no format pattern and always returns an empty string.
	 */
	public String getNonLocalizedPattern() {
		return "";
	}
}
