/*
 * Declares the TIndexLevelCopyField typology through InternalTypologyTypeBuilder with two rows,
 * unhedged (id 0) and hedged (id 1), and maps each id to the IndexQuoteType value field it
 * selects.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TIndexLevelCopyFieldType {


    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TIndexLevelCopyField",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int UNHEDGED = 0;
    public static final int HEDGED = 1;

    static {

        new MoTInternalTypology(builder, UNHEDGED, "unhedged");
        // The hedged row is kept in MO_HEDGED; only it is held in a field, while the unhedged row
        // is just registered with the builder.
        MO_HEDGED = new MoTInternalTypology(builder, HEDGED,"hedged");

    }
    
    /**
     * Declared below the static block without an initializer. Java lets the block assign it first,
     * and since it is final it can take no second assignment here.
     */
    public static final MoTInternalTypology MO_HEDGED;

    /**
     * Example: 1 returns IndexQuoteType.IDXQ_VALUE, 0 returns IDXQ_VALUE_UNHEDGED, and 2 throws
     * InvalidCodeException with the message "Unknown index level copy field id 2".
     */
    public static DoubleField getIndexLevelCopyField(int indexLevelCopyFieldId) {

        switch(indexLevelCopyFieldId) {
        case UNHEDGED:
            return IndexQuoteType.IDXQ_VALUE_UNHEDGED;
        case HEDGED:
            return IndexQuoteType.IDXQ_VALUE;
        default:
            throw new InvalidCodeException("Unknown index level copy field id " + indexLevelCopyFieldId);
        }
    }

}
