/*
 * Defines the TSpecificSpreadManagement typology with values byInstrument (1), totalLevel (2) and
 * bySegment (3). It also has three tests that read the risk multi-factor specific-spread option
 * from a list of calc option values. Each test fetches the option again, returns false when the
 * option is absent, and matches a single id, so at most one of the three is true for a given list.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.portfolio.CalcOptionType;

public class TSpecificSpreadManagementType {
    
    public static final int BY_INSTRUMENT  = 1;
    public static final int TOTAL_LEVEL  = 2;
    public static final int BY_SEGMENT      = 3;

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TSpecificSpreadManagement", 40);
    
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    
    /**
     * This is a blank final, assigned exactly once in the static block below, and the other two
     * values are not kept.
     */
    public static final MoTInternalTypology MO_BY_SEGMENT;

    static {
        new MoTInternalTypology(builder, BY_INSTRUMENT, "byInstrument");
        new MoTInternalTypology(builder, TOTAL_LEVEL, "totalLevel");
        MO_BY_SEGMENT = new MoTInternalTypology(builder, BY_SEGMENT, "bySegment");
    }

    public static boolean isByInstrument(MoList calcOptionValueMos){
        // The option value must be an Integer for this cast to work. A null result means the
        // option is not in the list, and it returns false before any unboxing happens.
        Integer specificSpreadId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID, calcOptionValueMos);
        if(specificSpreadId == null) return false;
        return BY_INSTRUMENT == specificSpreadId;
    }

    public static boolean isBySegment(MoList calcOptionValueMos){
        // Uses the same lookup and null rule as isByInstrument, and is true only for id 3.
        Integer specificSpreadId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID, calcOptionValueMos);
        if(specificSpreadId == null) return false;
        return  BY_SEGMENT == specificSpreadId;
    }

    public static boolean isTotalLevel(MoList calcOptionValueMos){
        // Uses the same lookup and null rule as isByInstrument, and is true only for id 2.
        Integer specificSpreadId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID, calcOptionValueMos);
        if(specificSpreadId == null) return false;
        return TOTAL_LEVEL  == specificSpreadId;
    }
}
