/*
 * Defines the deprecated TSpecificSpreadSegment typology, which links segment ids to instrument
 * attributes and adds a total value. Each value is a MoSpecificSpreadSegmentType built in the
 * static block with an id, an ext code and an optional category link. For currency, country,
 * instrument type and issuer, the ext code is the name of an ATTRInstrumentType field. That lets
 * getInstrumentSegmentField map a value found by getSegmentMo back to its instrument field, while
 * isTotal tests for the total id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

@Deprecated
public class TSpecificSpreadSegmentType {

    /**
     * Position Total
     */
    public static final int TOTAL = -1;
    public static final int CURRENCY      = 1;
    public static final int COUNTRY       = 2;
    public static final int INSTRUMENT_TYPE = 3;
    public static final int ISSUER        = 17;
    /** Moody's ratings */
    public static final int MOOD_RTG      = 5;

    public static final int NO_SEGMENT_VALUE_ID      = -1;

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TSpecificSpreadSegment", 80);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    /**
     * Nullable soft link to TSpecificSpreadSegmentCategoryType. The nullability is required
     * because the total value is created with no category.
     */
    public static final LinkField CATEGORY_ID  = FieldFactory.init(builder, "categoryId", "CATEGORY_ID")
            .setNullAllowed(true)
            .asSoftLink(TSpecificSpreadSegmentCategoryType.INSTANCE);

    public static class MoSpecificSpreadSegmentType extends WritableManagedObject {

        public MoSpecificSpreadSegmentType(Integer id, String extCode, Integer category) {
            super(INSTANCE);
            set(ID, id);
            set(EXT_CODE, extCode);
            set(CATEGORY_ID, category);
            // Runs last, so the builder receives the object with ID, EXT_CODE and CATEGORY_ID
            // already set.
            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }
    }

    static {
        // Ids 1, 2, 3 and 17 get category 1 and an ext code taken from the matching
        // ATTRInstrumentType field name. Total (-1) gets the plain code "total" and no category.
        new MoSpecificSpreadSegmentType(TOTAL, "total", null);
        new MoSpecificSpreadSegmentType(CURRENCY, ATTRInstrumentType.CURRENCY_ID.getName(), 1);
        new MoSpecificSpreadSegmentType(COUNTRY, ATTRInstrumentType.COUNTRY_ID.getName(), 1);
        new MoSpecificSpreadSegmentType(INSTRUMENT_TYPE, ATTRInstrumentType.INSTR_TYPE_ID.getName(), 1);
        new MoSpecificSpreadSegmentType(ISSUER, ATTRInstrumentType.THIRD_PARTY_ID.getName(), 1);
    }


    public static ManagedObject getSegmentMo(Integer specificSpreadSegmentId){
        // Scans the type's initial objects in order and returns the first one whose ID matches the
        // given id, or null when none matches.
        for (ManagedObject specificSpreadSegmentMo : INSTANCE.getInitialMos()) {
            if(IntegerUtils.equals(specificSpreadSegmentId, specificSpreadSegmentMo.get(ID)))
                return specificSpreadSegmentMo;
        }
        return null;
    }
    
    public static Field getInstrumentSegmentField(ManagedObject specificSpreadSegmentMo){
        // Uses the ext code as a field name on ATTRInstrumentType. For the issuer value this looks
        // up the name of THIRD_PARTY_ID, and it returns null when the instrument type has no field
        // with that name.
        if(ATTRInstrumentType.INSTANCE.hasField(specificSpreadSegmentMo.get(EXT_CODE)))
            return ATTRInstrumentType.INSTANCE.getField(specificSpreadSegmentMo.get(EXT_CODE));
        return null;
    }
    
    public static boolean isTotal(Integer specificSpreadSegmentId){
        // Boxes TOTAL (-1) and compares it through IntegerUtils.equals, so the result is true only
        // for an id equal to -1.
        return IntegerUtils.equals(Integer.valueOf(TOTAL), specificSpreadSegmentId);
    }
}
