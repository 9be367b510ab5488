/*
 * Maps the Brinson result contract onto AttxKeyRatesEffectsType. Weights, returns and the
 * allocation, selection, interaction, excess-return and leverage effects resolve to that type's
 * fields, and the AttrResult comes from additional data registered on that type. Contribution and
 * turnover getters return null, and contributions are read from a separate additional result row
 * instead.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;

public class FIABrinsonResultData implements BrinsonResultData
{
	public static final KeyInfo<FIABrinsonResultData> ID = TypeKeyInfoGenerator.createKey();

	@Override
	public ObjectType getObjectType()
	{
		return AttxKeyRatesEffectsType.INSTANCE;
	}

	@Override
	public AttrResult getAttrResult()
	{
		// The AttrResult is looked up in the type's registered additional data on each call rather
		// than held in a field here.
		return AttxKeyRatesEffectsType.INSTANCE.getAdditionalData(AttrResult.ID);
	}

	@Override
	public DoubleField getBenchWeightingField()
	{
		return AttxKeyRatesEffectsType.BRINSON_BMK_WEIGHT;
	}

	@Override
	public DoubleField getPortfWeightingField()
	{
		return AttxKeyRatesEffectsType.BRINSON_PTF_WEIGHT;
	}

	@Override
	public DoubleField getBenchPerfField()
	{
		return AttxKeyRatesEffectsType.BRINSON_BMK_RETURN;
	}

	@Override
	public DoubleField getPortfPerfField()
	{
		return AttxKeyRatesEffectsType.BRINSON_PTF_RETURN;
	}

	@Override
	public DoubleField getAssetAllocationAbsField()
	{
		return AttxKeyRatesEffectsType.BRINSON_ALLOCATION;
	}

	@Override
	public DoubleField getSelectionAbsField()
	{
		return AttxKeyRatesEffectsType.BRINSON_SELECTION;
	}

	@Override
	public DoubleField getInteractionAbsField()
	{
		return AttxKeyRatesEffectsType.BRINSON_INTERACTION;
	}

	@Override
	public DoubleField getExcessReturnAbsField()
	{
		return AttxKeyRatesEffectsType.BRINSON_EXCESS_RETURN;
	}

	/**
	 * Null because this mapping has no portfolio contribution column; getContribPortf ignores the
	 * contribution field it receives.
	 */
	@Override
	public DoubleField getPortfContribField()
	{
		return null;
	}

	@Override
	public DoubleField getBenchContribField()
	{
		return null;
	}

	@Override
	public DoubleField getLeverageAbsField() {
		return AttxKeyRatesEffectsType.BRINSON_LEVERAGE;
	}

	@Override
	public LinkField getCalculatedEffects(){
		return AttxKeyRatesEffectsType.CALCULATED_EFFECTS_ID;
	}

	@Override
	public DoubleField getPortfTurnover()
	{
		return null;
	}

	/**
	 * Ignores resultMo and portfContribField and reads additionalField from additionalResultMo, so
	 * a null additionalResultMo throws a NullPointerException before any conversion.
	 */
	@Override
	public double getContribPortf(ManagedObject resultMo, ManagedObject additionalResultMo, final DoubleField portfContribField,
                                  DoubleField additionalField)
	{
		return DoubleUtils.getDouble(additionalResultMo.get(additionalField));
	}

	@Override
	public double getContribBench(ManagedObject resultMo, ManagedObject additionalResultMo, final DoubleField benchContribField,
                                  DoubleField additionalField)
	{
		// Same rule as getContribPortf: the benchmark contribution comes only from additionalField
		// on the additional row.
		return DoubleUtils.getDouble(additionalResultMo.get(additionalField));
	}
}
