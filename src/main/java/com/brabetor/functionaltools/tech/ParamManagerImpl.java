/*
 * Loads every ATTR_PARAM row once into a name-to-string map and answers typed configuration
 * questions from that map. Each getter looks up a string by parameter name, usually through
 * MoAttrParam.getParamName and sometimes through a literal name. It then converts the string with
 * private helpers: integer and double parsing that yields null on empty or malformed text,
 * "WithDefault" variants that fall back to the parameter's own default value, and three boolean
 * conventions ("1", Boolean.valueOf, and "true"/"yes"). reload refills the same map, and
 * semicolon-separated lists go through processTokenisedValues with a Processor callback.
 */
package com.brabetor.functionaltools.tech;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TDeviationMethodologyTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFreeRateModeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ParamManagerImpl implements ParamManager {
	/**
	 * Keyed by ATTR_NAME with ATTR_VALUE as the value; when two rows share a name, the row put
	 * last wins, and a row whose value is null is indistinguishable from an absent one for
	 * callers.
	 */
	private final Map<String, String> paramsByName = new HashMap<>();
	
    /**
     * Only the semicolon lists (closing dates, key maturities) use this delimiter; the
     * comma-separated parameters are split by StringUtils instead.
     */
    private static final String DELIMITER = ";";
    
    /**
     * Callback applied by processTokenisedValues to each trimmed token, letting each list getter
     * decide how to parse and where to collect values.
     */
    private interface Processor {
    	void processValue(String value);
	}
    
	/**
	 * Same loading loop as reload, without the clear because the map starts empty.
	 */
	public ParamManagerImpl(Db db) {
		final List<ManagedObject> params = db.getQueryBuilder( ATTRParamType.INSTANCE)
				.selectAll().getQuery().executeAsMoList();
		for (ManagedObject mo : params) {
			paramsByName.put( (String) mo.get( (Field) ATTRParamType.ATTR_NAME), (String) mo.get( (Field) ATTRParamType.ATTR_VALUE));
		}
	}
	
	@Override
	public int getMessageLimitation()
	{
		// Requires that either the stored value or the parameter's default parses as an integer;
		// otherwise intValue() on a null Integer throws NullPointerException.
		return getIntegerValueWithDefault( ATTRParamType.MO_MESSAGE_LIMITATION).intValue();
	}

    /*
     * CURRENCY
	*/
	
	@Override
	public Currency getRefCurrency() {
		// No default is applied, so a missing or non-numeric currency id reaches
		// Currency.createForMain as null.
		return Currency.createForMain( getIntegerValue( ATTRParamType.MO_CURRENCY_ID));
	}
	
    /*
     * PRECISION
	 */
    
    /**
	 * @return a value between 0 and 1.
	 */
	@Override
	public double getBenchmarkPrecision()
	{
	    // Turns a digit count into a tolerance as 10^-n: a stored 4 gives 0.0001, and 0 gives 1.0.
	    return Math.pow(
	               10.0,
	               -1.0 * getIntegerValueWithDefault( ATTRParamType.MO_BMK_COMPO_PRECISION).intValue());
	}

		/**
	 * @return a value between 0 and 1.
	 */
	@Override
	public double getPortfPrecision()
    {
	    return Math.pow(
	               10.0,
	               -1.0 * getIntegerValueWithDefault( ATTRParamType.MO_PTF_COMPO_PRECISION).intValue());
    }

    /**
	 * @return a double (in %) used as threshold for the check of the equity returns consistency
	 */
	@Override
	public Double getEquityIndexReturnThreshold() {
    	// Stored value first, then the parameter's default; null only when neither parses as a
    	// double.
    	return getDoubleValueWithDefault( ATTRParamType.MO_PARAM_EQUITY_INDEX_RETURN_THRESHOLD);
    }

		/**
	 * @return a double (in %) used as threshold for the check of the debt returns consistency
	 */
	@Override
	public Double getBondIndexReturnThreshold() {
    	return getDoubleValueWithDefault( ATTRParamType.MO_PARAM_BOND_INDEX_RETURN_THRESHOLD);
    }

    /**
	 * @return a double (in %) used as threshold for the check of the equity returns reconciliation
	 */
	@Override
	public Double getEquityIndexReturnReconciliationThreshold() 
	{
		return getDoubleValueWithDefault( ATTRParamType.MO_EQUITY_INDEX_RETURN_RECON_THRESHOLD);
	}

    /**
	 * @return a double (in %) used as threshold for the check of the bond returns reconciliation
	 */
	@Override
	public Double getBondIndexReturnReconciliationThreshold() 
	{
	    return getDoubleValueWithDefault( ATTRParamType.MO_BOND_INDEX_RETURN_RECON_THRESHOLD);
	}


	@Override
	public Integer getCurrencyLaps()
    {
        // No default lookup: returns null when the parameter is missing or not an integer.
        return getIntegerValue( ATTRParamType.MO_CURRENCY_LAPS);
    }

	/**
	 * indique la plage maximale de trous autorisée pour la vérification qu'un quotation.quo_notation_date
	 * est identique pour la date de valorisation et la dernière date de valorisation. 
	 */
	@Override
	public Integer getCommonDateMaximumGap()
	{
		return getIntegerValue( ATTRParamType.MO_VL_COMMON_DATE_MAXIMUM_GAP);
	}


	/**
	 * indique si la vérification de la date commune porte sur la dernière date de valorisation du mois.
	 */
	@Override
	public Boolean isCheckingCommonDateEndOfMonth() 
	{
		// Uses the "1" convention: "1" is TRUE, any other non-empty text is FALSE, and an empty or
		// missing value gives null, which is returned as is.
		String booleanParamStr= getParameterStringValue( ATTRParamType.MO_VL_CHECK_COMMON_DATE_END_OF_MONTH) ;
		return convertStringToBooleanValue(booleanParamStr);
	}

	@Override
	public boolean isImpactAnalysisWorkflowDisabled() {
		final String impact = getParameterStringValue( ATTRParamType.MO_DISABLE_IMPACT_ANALYSIS_WORKFLOW);
		// Uses Boolean.valueOf, so only "true" in any case counts; a missing value gives null,
		// which the next line maps to false.
		final Boolean result = convertBoolStringToBooleanValue(impact);
		return result != null && result.booleanValue();
	}
		
	@Override
	public boolean isImpactAnalysisDisabled() {
		final String impact = getParameterStringValue( ATTRParamType.MO_DISABLE_IMPACT_ANALYSIS);
		final Boolean result = convertBoolStringToBooleanValue(impact);
		return result != null && result.booleanValue();
	}
			
	@Override
	public boolean isWorkflowDependencyDisabled()
	{
		// Same missing-means-false rule as the impact analysis flags.
		String amaStr=getParameterStringValue( ATTRParamType.MO_DISABLE_WORKFLOW_DEPENDENCY);
		Boolean result=convertBoolStringToBooleanValue(amaStr);
		return result!=null && result.booleanValue();
	}
	

	@Override
	public Double getMaximumCashFlowWeight()
	{
		return getDoubleValue( ATTRParamType.MO_VL_CHECK_CASH_FLOW_WEIGHT);
	}
		
	@Override
	public int getDayCashFlowOffset()
    {
    	// 5 is reached only when both the stored value and the parameter's default fail to parse
    	// as integers.
    	int nDefaultValue = 5;
        final Integer offset = getIntegerValueWithDefault( ATTRParamType.MO_DAY_CASH_FLOW_OFFSET);
        if (offset == null)
        {
            return nDefaultValue;
        }
        else
        {
            return offset.intValue();
        }
    }
	
	/**
	 * loading Delay
	 */
	@Override
	public Integer getDataSupplyDelay()
	{
		// May return null when neither the stored nor the default value parses.
		return getIntegerValueWithDefault( ATTRParamType.MO_DATA_SUPPLY_DELAY);
	}

	/**
	 * return a list of instruments typeId to exclude from spread averages quotations 
	 */
	@Override
	public List<Integer> getInstrumentTypeIdsToExcludeFromSpreadAverages()
	{
		// Comma-separated list, unlike the semicolon lists handled by processTokenisedValues.
		String paramStr= getParameterStringValue( ATTRParamType.MO_ATTX_EXCLUDE_FROM_SPREAD_AVERAGES) ;
		return StringUtils.splitAtCommasAsNumbers(paramStr);
	}

    /*
     * CALCULATION
     */
	 
	@Override
	public Double getDayCountPerYear(Integer freqId)
    {
  		// Checked before the switch, because switching on a null Integer would throw when it is
  		// unboxed.
  		if (freqId == null) {
			return null;
		}
  		ATTRParamType.MoAttrParam param = null;
  		// Frequencies 1, 2, 3 and 5 map to declared parameters; any other id, such as 4, leaves
  		// param null and takes the name-built lookup below.
  		switch (freqId) {
		case 1:
			param = ATTRParamType.MO_RISK_COEF_FREQ_1;
			break;
		case 2:
			param = ATTRParamType.MO_RISK_COEF_FREQ_2;
			break;
		case 3:
			param = ATTRParamType.MO_RISK_COEF_FREQ_3;
			break;
		case 5:
			param = ATTRParamType.MO_RISK_COEF_FREQ_5;
			break;
  		}
  		if (param != null) {
  			return getDoubleValue( param);
  		}
        // For freqId 4 this reads the parameter literally named "RISK_COEF_FREQ_4"; neither branch
        // applies a default, so a missing value gives null.
        return getDoubleValue( getParameterStringValue( "RISK_COEF_FREQ_" + freqId));  		
    }

    /**
     * Accessor for the minimum count of element per serie.
     * @param freqId the assigned frequency of the serie.
     * @return the count (S_MIN) asked.
     */
    @Override
    public Double getMinimumElementCountPerSerie(Integer freqId)
    {
  		if (freqId == null) {
			return null;
		}
  		// Same dispatch as getDayCountPerYear: ids 1, 2, 3 and 5 use declared parameters, and
  		// other ids read "MIN_SERIE_COUNT_" plus the id, with null when absent.
  		ATTRParamType.MoAttrParam param = null;
  		switch (freqId) {
		case 1:
			param = ATTRParamType.MO_MIN_SERIE_COUNT_1;
			break;
		case 2:
			param = ATTRParamType.MO_MIN_SERIE_COUNT_2;
			break;
		case 3:
			param = ATTRParamType.MO_MIN_SERIE_COUNT_3;
			break;
		case 5:
			param = ATTRParamType.MO_MIN_SERIE_COUNT_5;
			break;
  		}
  		if (param != null) {
  			return getDoubleValue( param);
  		}
        return getDoubleValue( getParameterStringValue( "MIN_SERIE_COUNT_" + freqId));    	
    }

	@Override
    public double getSpreadYieldCurveDistortion1()
    {
        // The five distortion getters differ only in the index passed to getDistortion, which
        // supplies its own default.
        return getDistortion( 1);
    }

	@Override
    public double getSpreadYieldCurveDistortion2()
    {
        return getDistortion( 2);
    }

	@Override
    public double getSpreadYieldCurveDistortion3()
    {
        return getDistortion( 3);
    }

	@Override
    public double getSpreadYieldCurveDistortion4()
    {
        return getDistortion( 4);
    }

	@Override
    public double getSpreadYieldCurveDistortion5()
    {
        return getDistortion( 5);
    }

    /**
	 * Retrieve the maximum day count to be applied for chain linking.<br/>
	 * This value is accessible to the user in the table {@link ATTRParamType}.
	 *
	 *  @return the maximum of number of days.
	 */
    @Override
	public double getDayCountMaxBetweenCalculDateAndEndDate() 
	{
		// Falls back to 10 when the value is missing or non-numeric; the parameter's own default
		// value is not consulted here.
		Integer maxDayCount= getIntegerValue( ATTRParamType.MO_MAX_DAY_COUNT_FOR_CHAIN_LINKING);
		if (maxDayCount != null)
		{
			return maxDayCount.doubleValue() ;
		}
		//default value is 10 days
        else
        {
        	return 10.0;
        }
	}

    /*
     * LOANS
     */

    @Override
	public boolean isChainLinkingCheckError() {
    	String errorParam =getParameterStringValue( ATTRParamType.MO_CHAIN_LINKING_CHECK_ERROR);
    	// Boolean.valueOf convention: true only for "true" in any case, and missing means false.
    	Boolean result=convertBoolStringToBooleanValue(errorParam);
    	return ( result!=null && result.booleanValue());
	}

    /*
	 * ONSHORE
	 */
    /**
	 * Retrieve the value of the threshold to know whenever a cash flow is a big one.
	 */
	@Override
	public double getLargeCashFlowThreshold()
	{
	    // The Double result is unboxed to double, so a null from both the stored and default value
	    // throws NullPointerException.
	    return getDoubleValueWithDefault( ATTRParamType.MO_LARGE_CASH_FLOW);
	}

    @Override
	public Double getExtremeHighGuiseValue() {
        // The four guise getters read without a default and return null when the value is missing
        // or not a double.
        return getDoubleValue( ATTRParamType.MO_EXTREM_HIGH_GUISE);
	}

    @Override
	public Double getVeryHighGuiseValue() {
        return getDoubleValue( ATTRParamType.MO_VERY_HIGH_GUISE);
	}

    @Override
	public Double getHighGuiseValue() {
        return getDoubleValue( ATTRParamType.MO_HIGH_GUISE);
	}

    @Override
	public Double getLowGuiseValue() {
        return getDoubleValue( ATTRParamType.MO_LOW_GUISE);
	}
	
	@Override
public Double getCouponThreshold1()
{
	// Coupon thresholds use the stored value first and the parameter's default otherwise, and may
	// still be null.
	return getDoubleValueWithDefault( ATTRParamType.MO_COUPON_THRESHOLD_1);
}

	@Override
public Double getCouponThreshold2()
{
	return getDoubleValueWithDefault( ATTRParamType.MO_COUPON_THRESHOLD_2);
}

	@Override
public Double getCouponConsistencyCheck()
{
	return getDoubleValueWithDefault( ATTRParamType.MO_COUPON_CONSISTENCY_CHECK);
}

	    /**********************
     * PrePurge :
     **********************/

    /**
	 * Retrieves the null closing dates described in the table {@link ATTRParamType} :
	 * <br>&bull; The dates must be a list seperated by ";".
	 *
	 * @return the list of parsed dates.
	 */
    @Override
	public List<Date> getNullClosingDates() {
        // A missing or empty parameter leaves this list empty; each non-empty token is passed to
        // DateUtils.parse in order.
        final List<Date> closingDateList = new ArrayList<>();
		final String dateListAsString = getParameterStringValue( ATTRParamType.MO_NULL_CLOSING_DATES);
    	processTokenisedValues(dateListAsString, new Processor() {
			@Override
			public void processValue(String stringifiedValue) {
				closingDateList.add(DateUtils.parse( stringifiedValue));
			}
		});
        return closingDateList;
	}

    /**
	 * Returns the maturities on which we want to base the yield curve.
	 *
	 * @return maturities for yield curve.
	 */
     @Override
    public List<Double> getStandardKeyMaturities() {
        // Each token must be a whole number: "1; 5;x;2.5;10" yields [1.0, 5.0, 10.0], because "x"
        // and "2.5" throw NumberFormatException and are skipped.
        final List<Double> maturities = new ArrayList<>();
        final String maturitiesAsString = getParameterStringValue( ATTRParamType.MO_YC_GENERATION_POINTS);
        processTokenisedValues(maturitiesAsString, new Processor() {
			@Override
			public void processValue(String stringifiedValue) {
				try {
					Integer matValue = Integer.valueOf(stringifiedValue);
					maturities.add(matValue.doubleValue());
				}
				catch (NumberFormatException nee) {
					// impossible de parse le chiffre, on l'ignore
				}
			}
		});
        // The fixed 13-point ladder from 1 to 50 is used both when the parameter is missing and
        // when every token fails to parse.
        if (maturities.isEmpty()) {
        	maturities.add( new Double(1));
        	maturities.add( new Double(2));
        	maturities.add( new Double(3));
        	maturities.add( new Double(4));
        	maturities.add( new Double(5));
        	maturities.add( new Double(7));
        	maturities.add( new Double(10));
        	maturities.add( new Double(15));
        	maturities.add( new Double(20));
        	maturities.add( new Double(25));
        	maturities.add( new Double(30));
        	maturities.add( new Double(40));
        	maturities.add( new Double(50));
        }
        return maturities;
    }


    /*
	 * ADMINISTRATION
	 */
    /**
	 * Returns the date considered as the date of first integration,
	 * <br> that is the basic date as defined in the ATTR_PARAM_TABLE
	 *
	 * @return first Integration Date
	 */
    @Override
	public Date getDefaultFirstIntegrationDate()
	{
		final String parameterStringValue = getParameterStringValue( ATTRParamType.MO_INSTR_INTEG_DATE);
		// The raw string, possibly null, is handed to
		// ATTRParamType.getDefaultFirstIntegrationDate, which decides how to interpret it.
		return ATTRParamType.getDefaultFirstIntegrationDate( parameterStringValue);
	}
	
    @Override
	public String getExcludedFieldFilePath()
	{
		return getParameterStringValue( ATTRParamType.MO_INSTR_INTEG_EXCLUDED_FIELD_FILE_PATH);
	}
	
    @Override
	public boolean isIntegrationInOnlyOneVersionMode()
	{
    	String paramOnlyOneVersionModeStr= getParameterStringValue( ATTRParamType.MO_INSTR_INTEG_ONLY_ONE_VERSION_MODE);
    	// Boolean.valueOf convention; a missing value counts as false.
    	Boolean result= convertBoolStringToBooleanValue (paramOnlyOneVersionModeStr);
		return result!=null && result.booleanValue();
	}


    @Override
	public Integer getNavDuplication()
	{
    	// No default lookup; null when missing or not an integer.
    	return getIntegerValue( ATTRParamType.MO_NAV_DUPLICATION);
	}

    /*
	 * RISK MANAGER
	 */
	@Override
	public boolean isRiskFreeRateLoadFromEntity() {
		// By default (when there is no corresponding ATTR_PARAM) it is assumed that the rate is loaded from the entity itself
		final Integer paramMode = getIntegerValue( ATTRParamType.MO_RISK_FREE_RATE_MODE);
        // A missing or non-integer value counts as entity mode, as does an id equal to the
        // on-entity mode id; any other integer means another mode.
        return paramMode == null ||
                TRiskFreeRateModeType.MO_RISK_FREE_RATE_ON_ENTITY.getId().equals(paramMode);
	}
    

	
    /*
	 * AUDIT MANAGER
	 */
    /**
	 * Returns the state of managing comments in the audit.
	 *
	 * @return <code>true</code> if yes, <code>false</code> otherwise
	 */
	@Override
	public boolean isWithAuditComment()
	{
		final String commentStr=getParameterStringValue( ATTRParamType.MO_ACTIVE_AUDIT_COMMENT);
		// Boolean.valueOf convention, so "1" or "yes" mean false here.
		final Boolean result= convertBoolStringToBooleanValue(commentStr);
		return ( result!=null && result.booleanValue());

	}

	@Override
	public int getAuditLogLimitation()
	{
		// Same unboxing precondition as the message limitation: a null from both the stored and
		// default value throws.
		return getIntegerValueWithDefault( ATTRParamType.MO_AUDIT_LOG_LIMITATION).intValue();
	}

	/**
	 * Single read path for every typed getter; returns null for an unknown name and, after reload,
	 * reflects the newly loaded rows.
	 */
	@Override
	public String getParameterStringValue(String parameterName)
	{
		return paramsByName.get( parameterName);
	}

	/**
     * Can compute risk matrix or load risk matrix, this is only possible if a directory is defined for saving risk matrix.
     */
	@Override
    public boolean canLoadOrSaveRiskExAnteMatrix()
    {
    	String directory = getParameterStringValue( ATTRParamType.MO_MATRIX_INPUT_DIR);
    	// Any non-empty directory string enables the matrix feature; the path itself is not
    	// checked for existence.
    	return !StringUtils.isEmptyString( directory);
    }

    @Override
    public File getDirRiskExAnteMatrix()
    {
    	// new File(String) throws NullPointerException on a null path, so callers rely on
    	// canLoadOrSaveRiskExAnteMatrix returning true first.
    	return new File( getParameterStringValue( ATTRParamType.MO_MATRIX_INPUT_DIR));
    }
	
	@Override
	public int getThresholdForFileMatrix()
    {
	    // The possibly null stored integer is passed to IntegerUtils.getInt together with 2000 as
	    // the second argument; the parameter's own default is not consulted.
	    return IntegerUtils.getInt( 
	        getIntegerValue( ATTRParamType.MO_FILE_MATRIX_THRESHOLD), 
	        2000);
    }

	@Override
	public int getMatrixSize()
    {
        return IntegerUtils.getInt( 
            getIntegerValue( ATTRParamType.MO_MATRIX_SIZE), 
            2000);
    }

	@Override
	public TDateSearchAlgorithmType.SearchDateAlgo getFifDateSearchAlgorithm()
    {
    	// The stored value may be null and is passed as is, with 35 as the second argument, to
    	// TDateSearchAlgorithmType.getDateAlgo.
    	Integer numberOfDays = getIntegerValue( ATTRParamType.MO_FIF_DATE_SEARCH_ALGORITHM);
        return TDateSearchAlgorithmType.getDateAlgo(numberOfDays, 35);
    }

    @Override
	public boolean isDebugSerieEnabled()
    {
        String enabled= getParameterStringValue( ATTRParamType.MO_RISK_EX_ANTE_DEBUG_SERIES);
        // "true"/"yes" convention, case-insensitive; equalsIgnoreCase returns false on null, so a
        // missing value means disabled.
        return "true".equalsIgnoreCase(enabled) || "yes".equalsIgnoreCase(enabled);
    }

	@Override
	public DoubleField getAssetBreakdownWeightField()
    {
    	String option = getParameterStringValue( ATTRParamType.MO_INDEX_WEIGHTING_OPTION);
    	// Exact, case-sensitive match on "report" selects the published weight; anything else,
    	// including a missing value, selects the instrument weight.
    	if ("report".equals(option))
    	{
    		return IndexWeightingsType.IDXW_INSTR_PUBLISHED_WEIGHT;
    	}
    	return IndexWeightingsType.IDXW_INSTR_WEIGHT;
    }

	@Override
	public boolean showRiskAmpereSeries()
	{
	    String enabled= getParameterStringValue( ATTRParamType.MO_RISK_AMPERE_DEBUG_SERIES);
	    return "true".equalsIgnoreCase(enabled) || "yes".equalsIgnoreCase(enabled);
	}

	@Override
	public List<Double> getMultiFactorRiskExcludedMaturities() 
	{
		final String paramStringValue = getParameterStringValue( ATTRParamType.MO_MULTI_FACTOR_RISK_EXCLUDED_MATURITIES);	
		// Comma-separated doubles, split by StringUtils rather than by the semicolon tokenizer.
		return StringUtils.splitAtCommasAsDoubles( paramStringValue);
	}
	
	@Override
	public Integer getWorkflowCalendarId(){
		return getIntegerValue( ATTRParamType.MO_WF_CALENDAR);
	}
	
	@Override
	public Integer getMultiFactorCheckMessagesMaxCount() {
		return getIntegerValue( ATTRParamType.MO_MULTI_FACTOR_CHECK_MESSAGES_MAX_COUNT);
	}
	
	@Override
	public boolean getComputeGovCarryFromKeyRates() {
		final String str = getParameterStringValue( ATTRParamType.MO_COMPUTE_GOV_CARRY_FROM_KEYRATES);
		return "true".equalsIgnoreCase( str) || "yes".equalsIgnoreCase( str);
	}

	@Override
	public int getTotalReturnMaxResultsDisplayed()
	{
		return getIntegerValueWithDefault( ATTRParamType.MO_TOTAL_RETURN_MAX_RESULTS_DISPLAYED).intValue();
	}
	
	@Override
	public boolean isFxResearchIndependentMechanism() {
		// Only the exact string "2" selects the independent mechanism; a missing value or any
		// other text does not.
		return "2".equals( getParameterStringValue( ATTRParamType.MO_FX_RESEARCH_MECHANISM));
	}
	
	@Override
	public boolean forceTRSReturnsConsistency() {
		final String str = getParameterStringValue( ATTRParamType.MO_CONSISTENT_RETURNS_TR_STAT);
		return "true".equalsIgnoreCase( str) || "yes".equalsIgnoreCase( str);
	}
	
	@Override
	public boolean isKrdRelativeSpreadByUnitDuration() {
		String str = getParameterStringValue( ATTRParamType.MO_KRD_RELATIVE_SPREAD);
		// When no row is loaded, the value held in the ATTR_VALUE field of the
		// MO_KRD_RELATIVE_SPREAD object itself is used instead.
		if ( str == null)
			str = ATTRParamType.MO_KRD_RELATIVE_SPREAD.get( ATTRParamType.ATTR_VALUE);
		return "true".equalsIgnoreCase( str) || "yes".equalsIgnoreCase( str);
	}
	
	@Override
	public boolean getAllowOverridenComments() 
	{
		String str = getParameterStringValue( ATTRParamType.MO_ALLOW_OVERRIDDEN_COMMENTS);
		// Only a missing value defaults to true; a stored empty string stays empty and yields
		// false.
		if (str == null)
			str = "true";
		
		return "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str);
	}
	
	@Override
	public boolean getComputeVolatilityEffect()
	{
		String str = getParameterStringValue( ATTRParamType.MO_COMPUTE_VOLATILITY_EFFECT);
		// Same rule as getAllowOverridenComments: missing means true, while an empty or other
		// value means false.
		if (str == null)
			str = "true";
		
		return "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str);
	}
	
	@Override
	public List<String> getInstrumentExternalCodeTypeFavorites()
	{
		return StringUtils.splitAtCommasAsStrings( getParameterStringValue(ATTRParamType.MO_INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES));
	}
	
	@Override
	public double getSmsPrecison()
	{
		Integer value = getIntegerValue( ATTRParamType.MO_SMS_PRECISION);
		// Stored n gives 10^-n, so 3 gives 0.001; a missing value gives 1e-5, the same as n = 5.
		if ( value != null)
			return Math.pow( 10.0, -1.0 * value.intValue());
		return 1e-5;
	}
	
	@Override
	public Double getSmsCashThreshold()
	{
		return getDoubleValue( ATTRParamType.MO_SMS_CASH_THRESHOLD);
	}
	
	@Override
	public Integer getCashCategory()
	{
		Integer value = getIntegerValue( ATTRParamType.MO_CASH_CATEGORY);
		// Missing or non-numeric values become -1, boxed again as an Integer.
		return value == null ? -1 : value.intValue();
	}
	

	
	@Override
	public Date getAfterTaxStartingDate() {
		String afterTaxStartingDate = getParameterStringValue( ATTRParamType.MO_AFTER_TAX_STARTING_DATE);
		// Empty or missing means no starting date; otherwise the text must be in a form
		// DateUtils.parse accepts.
		if ( StringUtils.isEmptyString(afterTaxStartingDate))
			return null;
		return DateUtils.parse( afterTaxStartingDate);
	}
	
	
	/**
	 * Resolves the typed parameter to its name only; the parameter's default value is read
	 * separately by the WithDefault helpers.
	 */
	private String getParameterStringValue(ATTRParamType.MoAttrParam mo)
	{
		return getParameterStringValue( mo.getParamName());
	}

	private double getDistortion(int index)
	{
	    // The parameter name comes from AttrParamUtils.getDistortionParameter, so the names for
	    // indices 1 to 5 are defined there.
	    Double value = convertStringToDoubleValue(
	                       getParameterStringValue( AttrParamUtils.getDistortionParameter( index)));
	    if (value != null) return value.doubleValue();
	    // A missing or non-numeric value falls back to AttrParamUtils.getDefaultDistortion for the
	    // same index, converted through DoubleUtils.getDouble.
	    return DoubleUtils.getDouble( AttrParamUtils.getDefaultDistortion(index)); 
	}
	
	@Override
	public boolean getSinceInceptionAnnualizationExcludesWeekend() {
		String sinceInceptionExcludeWeekendStr = getParameterStringValue(ATTRParamType.MO_SINCE_INCEPTION_ANNUALIZATION_EXCLUDES_WEEKENDS);
		
		// Substituting "false" gives the same result as a missing value, which would also fail
		// both comparisons.
		if (sinceInceptionExcludeWeekendStr == null)
			sinceInceptionExcludeWeekendStr = "false";

		return "true".equalsIgnoreCase(sinceInceptionExcludeWeekendStr)
				|| "yes".equalsIgnoreCase(sinceInceptionExcludeWeekendStr);
	}
	
	@Override
	public Date getDerivativeAdjustmentSwitchAlgoDate()	{		
		String derivativeSwitchAlgoDate = getParameterStringValue(ATTRParamType.MO_DERIVATIVE_ADJUSTEMENT_LEGACY_END_DATE);
		// Empty or missing means no switch date, and null is returned.
		if (StringUtils.isEmptyString(derivativeSwitchAlgoDate)) {
			return null;
		}
		return DateUtils.parse(derivativeSwitchAlgoDate);
	}
	
	@Override
	public boolean isBreakdownModeSetOnCalcOption() {
		String eqaBreakdownMode = getParameterStringValue( ATTRParamType.MO_EQA_BREAKDOWN_MODE);
		// "1" convention: the result is false only for "1"; a missing value, an empty one or any
		// other text gives true.
		Boolean isSetAtPortfolio = convertStringToBooleanValue(eqaBreakdownMode);
		return isSetAtPortfolio==null || !isSetAtPortfolio;
	}
	
	@Override
	public boolean isEmptyWorkflowForbidden() {
		// Shares MO_WORKFLOW_ALLOW_EMPTY_ENTITIES with isEmptySecondaryWorkflowAllowed: "2" allows
		// empty workflows, while "1", a missing value or any other value forbids them.
		String paramValue = getParameterStringValue( ATTRParamType.MO_WORKFLOW_ALLOW_EMPTY_ENTITIES);
		String ALLOW_EMPTY_WKFL_VALUE = "2";
		return !ALLOW_EMPTY_WKFL_VALUE.equals(paramValue);
	}
	
	@Override
	public boolean shouldSortWorkflowSequenceByProductionDateWhenReplayQuery() {
		String paramValue = getParameterStringValue( ATTRParamType.MO_WORKFLOW_SORT_SEQUENCE_WHEN_REPLAY_QUERY);
		String DO_NOT_SORT = "0";
		// Sorting is on unless the value is exactly "0", so a missing parameter means sort.
		return !DO_NOT_SORT.equals(paramValue);
	}
	
	@Override
	public boolean isEmptySecondaryWorkflowAllowed() {
		// True only for "1"; with "2" empty workflows are allowed by isEmptyWorkflowForbidden but
		// this returns false.
		String paramValue = getParameterStringValue( ATTRParamType.MO_WORKFLOW_ALLOW_EMPTY_ENTITIES);
		String ALLOW_SECONDARY_MAIN_WKFL_VALUE = "1";
		return ALLOW_SECONDARY_MAIN_WKFL_VALUE.equals(paramValue);
	}
	
	@Override
	public String getReportingDateFormat() {
		// Looked up by literal name rather than a declared parameter, so there is no default and a
		// missing value gives null.
		return getParameterStringValue( "REPORTING_TOOL_DATE_FORMAT");
	}
	
	@Override
	public int getTRSimulationTimeout() {
		// Unboxes the Integer, so it throws NullPointerException when neither the stored nor the
		// default value parses.
		return getIntegerValueWithDefault( ATTRParamType.MO_TR_SIMULATION_TIMEOUT);
	}
	
	@Override
	public boolean runTRSimulationInParallel() {
		final String str = getParameterStringValue( ATTRParamType.MO_TR_SIMULATION_PARALLEL);
		return "true".equalsIgnoreCase( str) || "yes".equalsIgnoreCase( str);
	}
	
	@Override
	public int getGipsBackward() {
		return getIntegerValueWithDefault( ATTRParamType.MO_GIPS_BACKWARD);
	}
	
	@Override
	public int getDataExtractMaxRowsLimitation() {
		int maxRows = getIntegerValueWithDefault( ATTRParamType.MO_DATA_EXTRACT_ROWS_LIMITATION);
		// A stored value of 0 or below, such as "-3", is replaced by the parameter's default; if
		// that default is also 0 or below it is returned unchanged.
		if ( maxRows <= 0) {
			maxRows = IntegerUtils.getInt(
					convertStringToIntegerValue( ATTRParamType.MO_DATA_EXTRACT_ROWS_LIMITATION.getParamValue()));
		}
		return maxRows;
	}
	
	@Override
	public int getDataExtractMaxFIFParenthoodLevel() {
		// Same rule as getDataExtractMaxRowsLimitation: a non-positive stored value falls back to
		// the parameter's default.
		int maxRows = getIntegerValueWithDefault( ATTRParamType.MO_DATA_EXTRACT_FIF_PARENTHOOD_LEVEL);
		if ( maxRows <= 0) {
			maxRows = IntegerUtils.getInt(
					convertStringToIntegerValue( ATTRParamType.MO_DATA_EXTRACT_FIF_PARENTHOOD_LEVEL.getParamValue()));
		}
		return maxRows;
	}
	
	@Override
	public boolean useStatisticsFrequencyForDrawdown() {
    	Integer value = getIntegerValue( ATTRParamType.MO_DRAWDOWN_FREQUENCY_MODE);
        // The result depends on IntegerUtils.equals comparing the possibly null stored value with
        // 1.
        return IntegerUtils.equals( value, Integer.valueOf(1));
	}
	
	@Override
	public int getGenerateCashInCurrency() {
		Integer value = getIntegerValue( ATTRParamType.MO_INTEG_CASH_CUR);
		// A missing or non-numeric value gives 0.
		return value != null ? value : 0;
	}

	@Override
	public double getLowerIRRRange() {
		Double value = getDoubleValueWithDefault( ATTRParamType.MO_IRR_LOWER_RANGE);
		// Gives 0.0 when neither the stored nor the default value parses.
		return value != null ? value :0.0;
	}

	@Override
	public String getWFGipsSyncEntities() {
		return getParameterStringValue(ATTRParamType.MO_WF_GIPS_SYNC_ENTITIES);
	}

	/* (non-Javadoc)
	 * @see com.brabetor.functionaltools.tech.ParamManager#getDailySRRIMinSerieCount()
	 */
	@Override
	public int getDailySRRIMinSerieCount()
	{
		// The three SRRI counts differ only in the parameter read and share the unboxing
		// precondition of the other int getters.
		return getIntegerValueWithDefault( ATTRParamType.MO_SRRI_MIN_SERIE_COUNT_DAILY).intValue();
	}

	/* (non-Javadoc)
	 * @see com.brabetor.functionaltools.tech.ParamManager#getWeeklySRRIMinSerieCount()
	 */
	@Override
	public int getWeeklySRRIMinSerieCount()
	{
		return getIntegerValueWithDefault( ATTRParamType.MO_SRRI_MIN_SERIE_COUNT_WEEKLY).intValue();
	}

	/* (non-Javadoc)
	 * @see com.brabetor.functionaltools.tech.ParamManager#getMonthlySRRIMinSerieCount()
	 */
	@Override
	public int getMonthlySRRIMinSerieCount()
	{
		return getIntegerValueWithDefault( ATTRParamType.MO_SRRI_MIN_SERIE_COUNT_MONTHLY).intValue();
	}
	
	@Override
	public int getHoldingsSimulationLag() {
		// Same unboxing precondition as the other int getters.
		return getIntegerValueWithDefault( ATTRParamType.MO_HOLDINGS_SIMULATION_LAG).intValue();
	}
	
    @Override
    public void reload(Db db) {
		// The map is cleared and refilled in place, so a parameter deleted from ATTR_PARAM no
		// longer returns a value. Readers on other threads may see a mix of old and new values,
		// or missing ones, during the loop.
		final List<ManagedObject> params = db.getQueryBuilder( ATTRParamType.INSTANCE)
				.selectAll().getQuery().executeAsMoList();
		paramsByName.clear();
		for (ManagedObject mo : params) {
			paramsByName.put( (String) mo.get( (Field) ATTRParamType.ATTR_NAME), (String) mo.get( (Field) ATTRParamType.ATTR_VALUE));
		}
    }

    /* (non-Javadoc)
	 * @see com.brabetor.functionaltools.tech.ParamManager#getDeviationMethodology()
	 */
	@Override
	public TDeviationMethodologyTypeType.DeviationMethodologyType getDeviationMethodology()
	{
		// The Integer, possibly null when neither value parses, is passed unchanged to
		// DeviationMethodologyType.fromId.
		return TDeviationMethodologyTypeType.DeviationMethodologyType.fromId(
					getIntegerValueWithDefault( ATTRParamType.MO_TR_DEVIATION_METHODOLOGY));
	}

	@Override
	public int getInstrumentGenerationBatchSizeWorkflow() {
		// Both batch sizes unbox, so a null from both the stored and default value throws.
		return getIntegerValueWithDefault( ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_WORKFLOW);
	}

	@Override
	public int getInstrumentGenerationBatchSizeBatch() {
		return getIntegerValueWithDefault( ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_BATCH);
	}
	
	/**
	 * Stored value only: a null result means missing or malformed, and callers choose their own
	 * fallback.
	 */
	private Integer getIntegerValue(ATTRParamType.MoAttrParam mo)
    {
        return convertStringToIntegerValue( getParameterStringValue( mo));
    }
	/**
	 * A stored but malformed value also falls back: stored "abc" with a default of "100" gives
	 * 100, and null results only when both fail.
	 */
	private Integer getIntegerValueWithDefault(ATTRParamType.MoAttrParam mo)
    {
    	// recherche la valeur stockee dans ATTR_PARAM
		final Integer value = convertStringToIntegerValue( getParameterStringValue( mo));
		if ( value != null)
			return value;
		
	    // sinon, utilise la valeur par défaut
		return convertStringToIntegerValue( mo.getParamValue());
    }

	/**
	 * Serves the names built at run time for the frequency lookups, which have no MoAttrParam and
	 * therefore no default.
	 */
	private Double getDoubleValue(final String paramStringValue)
	{
		return convertStringToDoubleValue( paramStringValue);
	}
	
	private Double getDoubleValue(ATTRParamType.MoAttrParam mo)
	{
		return convertStringToDoubleValue( getParameterStringValue( mo));
	}
    
    private Double getDoubleValueWithDefault(ATTRParamType.MoAttrParam mo)
    {
    	// recherche la valeur stockee dans ATTR_PARAM
		final Double value = convertStringToDoubleValue( getParameterStringValue( mo));
		if ( value != null)
			return value;
		
	    // sinon, utilise la valeur par défaut
		return convertStringToDoubleValue( mo.getParamValue());
    }

	/**
	 * StringTokenizer skips empty tokens, so "a;;b" yields two tokens; a token of spaces only is
	 * trimmed to "" and still passed to the processor.
	 */
	private static void processTokenisedValues(final String values, final Processor processor) {
		if ( StringUtils.isEmptyString(values))
			return;
		final StringTokenizer tokenizer = new StringTokenizer( values, DELIMITER);
		while ( tokenizer.hasMoreTokens()) {
			processor.processValue( tokenizer.nextToken().trim());
		}
	}
		
	
	private static Boolean convertStringToBooleanValue( final String paramValue)
	{
	    // "1" is the only true value, so "true" gives FALSE under this convention.
	    if ( StringUtils.isEmptyString( paramValue))
	        return null;

        return "1".equals( paramValue) ? Boolean.TRUE : Boolean.FALSE;
	}
	
	private static Boolean convertBoolStringToBooleanValue( final String paramValue)
	{
		if ( StringUtils.isEmptyString( paramValue)) {
	        return null;
	    }
		// Boolean.valueOf is true only for "true" ignoring case, so "1" and "yes" give FALSE here.
		return Boolean.valueOf(paramValue);
		
	}
	
	private static Integer convertStringToIntegerValue( final String paramValue)
	{
		if ( StringUtils.isEmptyString( paramValue))
			return null;
		
		try {
			// Integer.valueOf does not trim, so " 5" or "5.0" throw NumberFormatException and
			// become null.
			return Integer.valueOf( paramValue);
		} catch ( NumberFormatException nfe) {
			return null;
		}
	}

	private static Double convertStringToDoubleValue( final String paramValue)
	{
	    if ( StringUtils.isEmptyString( paramValue))
	        return null;

	    try {
			// Double parsing trims surrounding whitespace and accepts forms such as "1e-3", unlike
			// the integer conversion above.
			return new Double( paramValue);
		} catch ( NumberFormatException nfe) {
			// valeur incorrecte : renvoie null
			return null;
		}
	}
}
