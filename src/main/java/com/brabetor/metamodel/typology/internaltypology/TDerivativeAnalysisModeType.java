package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;

/**
 * Analysis mode type
 */
public class TDerivativeAnalysisModeType {

	/**
	 * Registers the object type under "TDiscretionary"-style builder rules with the name
	 * "TDerivativeAnalysisMode" and a code length of 40.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TDerivativeAnalysisMode", 40);
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	private static final int NO_OFFSET = 0;
	private static final int GENERATE_OFFSET_AND_COMPUTE_EXPO = 1;
	private static final int GENERATE_OFFSET = 2;
	private static final int ALL_OFFSET_DATA_PROVIDED = 3;
	
	
	static {
		// sort order of the modes: no offset last, then all offset data provided, then generate offset
		Comparators.registerComparator(INSTANCE, new MoComparableProvider() {
			
			// Sort key per mode: no offset 4, all offset data provided 3, generate offset 2, and
			// generate offset with exposure computation 1. Any other id also gets 1, so unknown
			// modes sort with the first group.
			@Override
			public Comparable get(ManagedObject expoMo, ReadOnlyMoSet moSet,
					MoDescriptionHandler handler) {
				int id = expoMo.get(ID);
				if (NO_OFFSET == id) {
				    return 4;
				} else if (ALL_OFFSET_DATA_PROVIDED == id) {
					return 3;
				} else if (GENERATE_OFFSET == id) {
					return 2;
				}else{
					return 1;
				}
			}
		});
	}

	/**
	 * These mo constants are created after the static block above, because static initialisers run
	 * in textual order. The comparator is therefore already registered when the mos are built.
	 */
	public static final MoTInternalTypology MO_NO_OFFSET = new MoTInternalTypology(builder, NO_OFFSET, "no_offset");
	public static final MoTInternalTypology MO_GENERATE_OFFSET_AND_COMPUTE_EXPO = new MoTInternalTypology(builder, GENERATE_OFFSET_AND_COMPUTE_EXPO, "generate_offset_compute_exposure");
	public static final MoTInternalTypology MO_GENERATE_OFFSET = new MoTInternalTypology(builder, GENERATE_OFFSET, "generate_offset");
	public static final MoTInternalTypology MO_ALL_OFFSET_DATA_PROVIDED = new MoTInternalTypology(builder, ALL_OFFSET_DATA_PROVIDED, "all_offset_data_provided");

	
	
	/**
	 * Checks if the analysis is to be performed without the offset derivatives
	 * @param analysisModeId
	 * @return true for the no offset mode
	 */
	public static boolean isAnalysisWithoutOffsetMode(Integer analysisModeId) {
		return IntegerUtils.equals(NO_OFFSET, analysisModeId);
	}
	
	/**
	 * Checks if the valuation is to be used for the given mode
	 * @param analysisModeMo, possibly null
	 * @return true for the no offset mode, false if the mode is null
	 */
	public static boolean useValuationForMode(MoTInternalTypology analysisModeMo) {
		if (analysisModeMo == null) {
			return false;
		} else {
			// A null mode is treated as not using valuation, so useExpositionForMode returns true
			// for null.
			return IntegerUtils.equals(NO_OFFSET, analysisModeMo.getId());
		}
	}
		
	/**
	 * Checks if the analysis is to be performed using the offset derivatives
	 * @param analysisModeId
	 * @return true for any mode other than the no offset mode
	 */
	public static boolean isAnalysisWithOffsetMode(Integer analysisModeId) {
		// This is the exact complement of the no offset check. Every id that is not the no offset
		// id, including unknown ids, counts as an offset mode.
		return !isAnalysisWithoutOffsetMode(analysisModeId);
	}
	
	/**
	 * Checks if the exposition is to be used for the given mode
	 * @param analysisModeMo, possibly null
	 * @return true unless the valuation is used
	 */
	public static boolean useExpositionForMode(MoTInternalTypology analysisModeMo) {
		// This returns true for a null mode and for every mode other than no offset.
		return !useValuationForMode(analysisModeMo);
	}
	
	/**
	 * Returns the analysis mode mo of that particular type
	 * @param analysisModeId
	 * @return the mode mo, or null if the id is null or unknown
	 */
	public static MoTInternalTypology toAnalysisMode(Integer analysisModeId){
		// This guard is required because the switch below unboxes the Integer and would throw on
		// null.
		if (analysisModeId == null)
		{
			return null;	
		}
		
		switch (analysisModeId)
		{
			case NO_OFFSET:
		    	return MO_NO_OFFSET;
			case GENERATE_OFFSET_AND_COMPUTE_EXPO:
		   		return MO_GENERATE_OFFSET_AND_COMPUTE_EXPO;
			case GENERATE_OFFSET:
		   		return MO_GENERATE_OFFSET;
			case ALL_OFFSET_DATA_PROVIDED:
		   		return MO_ALL_OFFSET_DATA_PROVIDED;
			// Ids outside 0..3 map to no mode, not to an exception.
			default:
				return null;
		}
	}
	
	/**
	 * Returns one mode that uses offset.
	 * @return the all offset data provided mode id
	 */
	public static Integer getOneModeThatUseOffset(){
		// Any of the three non-zero ids would satisfy isAnalysisWithOffsetMode. This one is
		// returned as a fixed representative.
		return ALL_OFFSET_DATA_PROVIDED;
	}
	
	/**
	 * Returns one mode that uses no offset.
	 * @return the no offset mode id
	 */
	public static Integer getOneModeWithoutOffset(){
		return NO_OFFSET;
	}
	
}
