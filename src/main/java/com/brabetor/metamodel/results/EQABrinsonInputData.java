/*
 * Binds the Brinson input-data contract to the attribution performance-effects object type by
 * handing back its portfolio and benchmark performance and weighting fields, with no state of its
 * own.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class EQABrinsonInputData implements BrinsonInputData {
	public static final KeyInfo<EQABrinsonInputData> ID = TypeKeyInfoGenerator.createKey();

	@Override
	public ObjectType getObjectType() {
		// All four fields returned below are constants of this same type, so they describe one
		// kind of object.
		return AttrPerfEffectsType.INSTANCE;
	}

	@Override
	public DoubleField getPortfPerfField() {
		return AttrPerfEffectsType.PORTF_PERF;
	}

	@Override
	public DoubleField getBenchPerfField() {
		return AttrPerfEffectsType.BENCH_PERF;
	}

	@Override
	public DoubleField getPortfWeightField() {
		return AttrPerfEffectsType.PORTF_WEIGHTING;
	}

	@Override
	public DoubleField getBenchWeightField() {
		return AttrPerfEffectsType.BENCH_WEIGHTING;
	}

}
