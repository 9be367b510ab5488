/*
 * Lists the three kinds of underlying an instrument can have. Each kind ties a numeric code to the
 * InstrumentType link field that holds the underlying and to the id field of the table that link
 * reaches. Two static lookups translate in both directions, from a code to its link field and from
 * a link field to its code. Both scan values() in declaration order and return null when nothing
 * matches.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.index.CompositeIndexType;

import org.jetbrains.annotations.Nullable;

/**
 * Modelise the different type of underlying instruments and the related tables
 * to reach them.
 */
public enum UnderInstrType
{
    UNDER_TYPE_INSTR(1, InstrumentType.UNDERL_INSTR_ID, ATTRInstrRefType.ID),
    UNDER_TYPE_INDEX(2, InstrumentType.UNDERL_INDEX_ID, CompositeIndexType.ID),
    UNDER_TYPE_BASKET(4, InstrumentType.UNDERL_BASKET_ID, InstrBasketType.ID);

    /**
     * Numeric code for the kind (1, 2 or 4), used as the lookup key by
     * getInstrumentField(Integer).
     */
    private final Integer type;
    private final LinkField instrumentField;
    private final IntegerField targetFieldId;

    UnderInstrType(Integer type, LinkField instrumentField, IntegerField targetFieldId) {
        this.type = type;
        this.instrumentField = instrumentField;
        this.targetFieldId = targetFieldId;
    }

    public Integer getType() {
        return type;
    }

    public LinkField getInstrumentField() {
        return instrumentField;
    }

    public IntegerField getTargetFieldId() {
        return targetFieldId;
    }

    /**
     * For example, code 2 resolves to UNDER_TYPE_INDEX and returns InstrumentType.UNDERL_INDEX_ID,
     * while code 3 or null matches no constant and returns null.
     */
    public static LinkField getInstrumentField(Integer underTypeId)
    {
        UnderInstrType underInstrType = getUnderInstrType(underTypeId);
        if (underInstrType != null)
            return underInstrType.getInstrumentField();
        else
            return null;
    }

    /**
     * Reverse lookup: InstrumentType.UNDERL_BASKET_ID gives 4, and a field not held by any
     * constant gives null.
     */
    public static Integer getUnderInstrTypeId(LinkField instrumentField)
    {
        UnderInstrType underInstrType = getUnderInstrType(instrumentField);
        if (underInstrType != null)
            return underInstrType.getType();
        else
            return null;
    }

    @Nullable
    private static UnderInstrType getUnderInstrType(Integer underTypeId)
    {
        for (UnderInstrType underInstrType : values())
        {
            // Integer.equals compares values rather than references, so codes outside the Integer
            // cache still match; a null argument gives false.
            if (underInstrType.getType().equals(underTypeId))
                return underInstrType;
        }

        return null;
    }

    @Nullable
    private static UnderInstrType getUnderInstrType(LinkField instrumentField)
    {
        for (UnderInstrType underInstrType : values())
        {
            // Matching relies on LinkField.equals, so the argument must equal one of the three
            // InstrumentType link fields.
            if (underInstrType.getInstrumentField().equals(instrumentField))
                return underInstrType;
        }

        return null;
    }
}
