/*
 * Holds the fixed category typology for spread segments and answers whether a given segment
 * belongs to the rating category. Three rows (main, rating, sector) are registered in the builder
 * when the class loads, and segment rows point at them by id through their category link.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;

public class TSpecificSpreadSegmentCategoryType {

    public static final int MAIN      = 1;
    public static final int RATING    = 2;
    public static final int SECTOR    = 3;

    /**
     * The only typology here built without a length argument.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TSpecificSpreadSegmentCategory");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    static {
        // Constructing each row registers it with the builder, so this block runs after INSTANCE
        // and the fields exist.
        new MoTInternalTypology(builder, MAIN, "main");
        new MoTInternalTypology(builder, RATING, "rating");
        new MoTInternalTypology(builder, SECTOR, "sector");
    }

    /**
     * A segment with no category gives false, since the comparison accepts null on the segment
     * side.
     */
    public static boolean isRatingSegment(ManagedObject segmentMo){
        // Segment rows created with category 1 (MAIN) compare 2 against 1 here and give false.
        return IntegerUtils.equals(Integer.valueOf(RATING),
                segmentMo.get(TSpecificSpreadSegmentType.CATEGORY_ID));
    }


}
