/*
 * Maps the Brinson input contract onto the key-rates effects result type. The object type and each
 * of the four weight and return getters resolve to fixed constants of AttxKeyRatesEffectsType, so
 * portfolio and benchmark weights and returns are read from that type's rows.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class FIABrinsonInputData implements BrinsonInputData
{
	public static final KeyInfo<FIABrinsonInputData> ID = TypeKeyInfoGenerator.createKey();

	@Override
	public ObjectType getObjectType()
	{
		return AttxKeyRatesEffectsType.INSTANCE;
	}

	@Override
	public DoubleField getBenchPerfField()
	{
		return AttxKeyRatesEffectsType.BRINSON_BMK_RETURN;
	}

	@Override
	public DoubleField getPortfWeightField()
	{
		return AttxKeyRatesEffectsType.BRINSON_PTF_WEIGHT;
	}


	@Override
	public DoubleField getBenchWeightField()
	{
		return AttxKeyRatesEffectsType.BRINSON_BMK_WEIGHT;
	}

	@Override
	public DoubleField getPortfPerfField()
	{
		return AttxKeyRatesEffectsType.BRINSON_PTF_RETURN;
	}
}
