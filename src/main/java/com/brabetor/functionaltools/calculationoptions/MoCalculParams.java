/*
 * Adapts three settings sources, a ParamManager, a SecurityReturnsOptions and a
 * FixedIncomeOptions, to the FIACalculParams interface. Most methods forward a single value
 * unchanged. A few turn a stored integer id into a boolean by comparing it with one typology id.
 * Two replace a null with a fallback. The class keeps no copy of any value, so each call asks its
 * source again and sees that source's current state.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedKrdReshapingEffectType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOffBmkBetsShiftType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.internaltypology.TOASLOASModelType;

public class MoCalculParams implements FIACalculParams {

    private final ParamManager paramManager;
    private final SecurityReturnsOptions securityReturnOptions;
    private final FixedIncomeOptions fixedIncomeOptions;
        
    /**
     * Takes both option objects from the configuration once, at construction. The configuration
     * itself is not kept, so later calls never consult it again.
     */
    public MoCalculParams(ParamManager paramManager, EntityConfiguration configuration) {
        this(paramManager, configuration.getSecurityReturnsOptions(), configuration.getFixedIncomeOptions());
    }
    
    public MoCalculParams(ParamManager paramManager, SecurityReturnsOptions securityReturnsOptions,
    		FixedIncomeOptions fixedIncomeOptions) {
        this.paramManager = paramManager;
        this.securityReturnOptions = securityReturnsOptions;
        this.fixedIncomeOptions = fixedIncomeOptions;
    }
    
    @Override
    public double getSpreadYieldCurveDistortion1() {
    	return paramManager.getSpreadYieldCurveDistortion1();
    }

    @Override
    public double getSpreadYieldCurveDistortion2() {
    	return paramManager.getSpreadYieldCurveDistortion2();
    }

    @Override
    public double getSpreadYieldCurveDistortion3() {
    	return paramManager.getSpreadYieldCurveDistortion3();
    }

    @Override
    public double getSpreadYieldCurveDistortion4() {
    	return paramManager.getSpreadYieldCurveDistortion4();
    }

    @Override
    public double getSpreadYieldCurveDistortion5() {
    	return paramManager.getSpreadYieldCurveDistortion5();
    }

    @Override
    public double getLargeCashFlowThreshold() {
      // The entity-level value from the security returns options wins whenever it is set. Only
      // null falls back to the global ParamManager threshold, so a stored 0.0 is returned as 0.0.
      Double internalLargeCashFlowThreshold = securityReturnOptions.getInternalLargeCashFlow();
      if (null == internalLargeCashFlowThreshold) {
    	  return paramManager.getLargeCashFlowThreshold();
      }
      return internalLargeCashFlowThreshold;
    }
    
    @Override
    public Integer getDataProvider() {
        return fixedIncomeOptions.getFiaDataProvider();
    }

    @Override
    public boolean useReferencePrice() {
        return fixedIncomeOptions.isFiaUseReferencePrice();
    }
    
    @Override
    public boolean isBuyAndHoldMode() {
        return securityReturnOptions.isFactorBasedBuyAndHoldMode();
    }

   @Override
    public Integer getFactorBasedOption() {
        return fixedIncomeOptions.getFiaFactorBasedOption();
    }
    
    @Override
    public boolean isKrdDamMethod() {
    	// True for either of two factor-based option ids. A null option compares unequal to both
    	// ids, so it gives false.
    	Integer factorBasedOption = getFactorBasedOption();
        return TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOption)
            || TFactorBasedOptionType.MO_DAM.getId().equals(factorBasedOption);
    }

    @Override
    public Integer getDamOption() {
        return fixedIncomeOptions.getFactorBasedDamOption();
    }
    
    @Override
    public boolean isFutureAnalysisModeWithOffset() {
        return securityReturnOptions.isFutureAnalysisModeWithOffset();
    }

    @Override
    public boolean isOptionAnalysisModeWithOffset() {
        return securityReturnOptions.isOptionAnalysisModeWithOffset();
    }
    
    @Override
    public boolean isCashCarry() {
        return fixedIncomeOptions.isFactorBasedCashCarry();
    }    

    @Override
    public boolean isOffBenchmarkBetsShift() {
        Integer bmkBetsShiftValue = fixedIncomeOptions.getFactorBasedOffBmkBetsShift();
        // Only MO_EQUAL_PTF_WEIGHT counts as a shift. Any other id, or null, gives false.
        return TFactorBasedOffBmkBetsShiftType.MO_EQUAL_PTF_WEIGHT.getId().equals(bmkBetsShiftValue);
    }

    @Override
    public boolean isFactorBasedFundInFundAnalysis() {
        return fixedIncomeOptions.isFactorBasedFundInFund();
    }

    @Override
    public boolean isFactorBasedBmkPublishedValues() {
        return fixedIncomeOptions.isFactorBasedBmkPublishedValues();
    }
    
	@Override
	public Double getSpreadMaturity() {
		// A missing maturity is reported as -1.0, so this getter never returns null even though
		// its type is Double.
		Double value = fixedIncomeOptions.getFactorBasedShiftMaturity();
		if (value == null) {
			return -1.0D;
		}
		return value;
	}	
	
	@Override
	public Integer getSpreadOnePointShift() {
		return fixedIncomeOptions.getFactorBasedShiftCalculation();
	}

	@Override
	public boolean isFactorBasedMethod() {
		// True for any non-null option id, whatever its value. This is broader than
		// isKrdDamMethod, which accepts only two ids.
		return fixedIncomeOptions.getFiaFactorBasedOption() != null;
	}

	@Override
	public Boolean useLoas() {
		// Returns a Boolean but never null: a null default model compares unequal to the LOAS id
		// and gives FALSE.
		return TOASLOASModelType.MO_LOAS_MODEL.getId().equals(fixedIncomeOptions.getFiaUseLoasAsDefault());
	}

	@Override
	public boolean useRealCurvesForLinkers() {
		// Boolean.TRUE.equals turns a null result into false instead of unboxing it, which would
		// throw a NullPointerException.
		return Boolean.TRUE.equals(fixedIncomeOptions.isFactorBasedDamRealCurve());
	}
	
    @Override
    public boolean computeGovCarryFromKeyRates() {
        return paramManager.getComputeGovCarryFromKeyRates();
    }	
    
	@Override
	public boolean isReshapingEffectComputedWithSingleMaturityShift() {
		Integer krdReshapingEffect = fixedIncomeOptions.getFactorBasedKrdReshapingEffect();
        // True only when the KRD reshaping effect id is MO_BENCHMARK_DURATION. Null or any other
        // id gives false.
        return TFactorBasedKrdReshapingEffectType.MO_BENCHMARK_DURATION.getId().equals(krdReshapingEffect);
	}	
	
    @Override
	public boolean isNoCurrencyReturnOnOffsetForFuture() {
		return securityReturnOptions.isZeroReturnOnOffsetFuture();
	}

    @Override
    public boolean isDerivativeCostOfCarry() {
      return securityReturnOptions.isDerivativeCostOfCarry();
    }
    
    @Override
	public Integer getInternalCashFlow(){
    	return securityReturnOptions.getInternalCashFlow();
	}
    
    @Override
    public boolean isBrinsonInteractionEffect() {
        return fixedIncomeOptions.isFIABrinsonInteractionEffect();
    }
    
    @Override
    public boolean isBrinsonHoodBeebowerMethod() { 
        return fixedIncomeOptions.isFIABrinsonHoodBeebowerMethod();
    }
    
    @Override
    public boolean isBrinsonFachlerMethod() {
        return fixedIncomeOptions.isFIABrinsonFachlerMethod();
    }
    
    @Override
    public boolean isBrinsonHierarchical() {
	    return fixedIncomeOptions.isFIABrinsonHierarchical();
	}
	
	@Override
	public Integer getBrinsonOffBenchmarkBet() {
	    return fixedIncomeOptions.getBrinsonOffBenchmarkBet();
	}	
	
	@Override
	public boolean isBrinsonMethod() {
	    // Inverts the "no method" flag, so every Brinson variant counts as a Brinson method.
	    return !fixedIncomeOptions.isFIABrinsonNoMethod();
	}	
	
	@Override
	public boolean isBrinsonBottomUp() {
	    return fixedIncomeOptions.isFIABrinsonBottomUp();
	}
	
	@Override
	public Integer getBrinsonExcessReturn(){
	    return fixedIncomeOptions.getFIABrinsonExcessReturn();
	}	
	
	@Override
	public Integer getBrinsonWeights(){
	    return fixedIncomeOptions.getFIABrinsonWeights();
	}

	/**
	 * Reads the same option as useReferencePrice, so the two methods always agree.
	 */
	@Override
	public boolean isFiaUseReferencePrice() {
		return fixedIncomeOptions.isFiaUseReferencePrice();
	}
}
