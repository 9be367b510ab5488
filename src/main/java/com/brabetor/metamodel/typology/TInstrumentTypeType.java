/*
 * Defines the instrument type typology. Besides the builder's id, code and name, it adds links to
 * an instrument category, a system instrument type, a hedged asset status and another instrument
 * type. It then creates the language table and seeds four rows. Order matters: OFFSET_TYPE_ID
 * links to INSTANCE, which must already be set, and LG_INSTANCE must exist before the static block
 * adds labels.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;

public class TInstrumentTypeType {

    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
            "TInstrumentType", "T_INSTRUMENT_TYPE", "INSTR_TYPE_ID");

    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static IntegerField ID = builder.getIdField();

    public final static StringField EXT_CODE = builder.getExtCodeField();

    public final static StringField EXT_NAME = builder.getExtNameField();

    public final static LinkField INSTR_CATEGORY_TYPE_ID = FieldFactory.init(builder, "instrCategoryTypeId", "INSTR_CATEGORY_TYPE_ID")
            .asLink(TInstrCategoryTypeType.INSTANCE);

    /**
     * New rows default to system type 2 and may not hold null; the undefined row below also sets 2
     * explicitly.
     */
    public final static LinkField SYS_INSTR_TYPE_ID = FieldFactory.init(builder, "sysInstrTypeId", "SYS_INSTR_TYPE_ID")
            .setDefaultValue(2).setNullAllowed(false)
            .asLink(TSysInstrTypeType.INSTANCE);

    /**
     * The default is read from TInstrHedgedAssetStatusType.MO_NEUTRAL, so building this field
     * initializes that class.
     */
    public final static LinkField HEDGED_ASSET_STATUS_ID = FieldFactory.init(builder, "hedgedAssetStatusId",
            "HEDGED_ASSET_STATUS_ID").setDefaultValue(TInstrHedgedAssetStatusType.MO_NEUTRAL.getId())
                    .setNullAllowed(false).asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);

    /**
     * Links back to this same type, so one instrument type can reference another; null is allowed
     * and is the default.
     */
    public final static LinkField OFFSET_TYPE_ID = FieldFactory.init(builder, "offsetTypeId", "OFFSET_TYPE_ID")
            .setDefaultValue(null).setNullAllowed(true).asLink(INSTANCE);

    public final static LgObjectType LG_INSTANCE = builder.createLgInstanceWithReverseKeyOrder();

    public static final Integer LEVER_INSTR_TYPE_ID = -10000;
    public static final Integer FORWARD_CONTRACT_TYPE_ID = -10100;
    public static final Integer MUTUAL_FUND_TYPE_ID = -10300;

    public static final Integer UNDEFINED_ID = -1;

    static {
        // Every seeded row links to the undefined category and gets its own system type: 2 for the
        // undefined row, 10 for forward contract, 20 for lever instrument and 15 for mutual fund.
        builder.addInitialMo(-1, "-", "-", "-").with(INSTR_CATEGORY_TYPE_ID, TInstrCategoryTypeType.UNDEFINED_CATEGORY)
                .with(SYS_INSTR_TYPE_ID, 2);
        builder.addInitialMo(FORWARD_CONTRACT_TYPE_ID, "FORWARD_CONTRACT", "Forward Contract")
                .with(INSTR_CATEGORY_TYPE_ID, TInstrCategoryTypeType.UNDEFINED_CATEGORY)
                .with(SYS_INSTR_TYPE_ID, 10);
        builder.addInitialMo(LEVER_INSTR_TYPE_ID, "LEVER_INSTR", "Lever Instrument")
                .with(INSTR_CATEGORY_TYPE_ID, TInstrCategoryTypeType.UNDEFINED_CATEGORY)
                .with(SYS_INSTR_TYPE_ID, 20);
        builder.addInitialMo(MUTUAL_FUND_TYPE_ID, "MUTUAL_FUND", "Mutual Fund")
                .with(INSTR_CATEGORY_TYPE_ID, TInstrCategoryTypeType.UNDEFINED_CATEGORY)
                .with(SYS_INSTR_TYPE_ID, 15);
        // Only the three special types get explicit English and French labels here; the undefined
        // row uses the four-argument addInitialMo form instead.
        builder.addLgMo(FORWARD_CONTRACT_TYPE_ID, "en", "Forward Contract tech.");
        builder.addLgMo(FORWARD_CONTRACT_TYPE_ID, "fr", "Change à terme tech.");
        builder.addLgMo(LEVER_INSTR_TYPE_ID, "en", "Lever Instrument");
        builder.addLgMo(LEVER_INSTR_TYPE_ID, "fr", "Instrument Levier");
        builder.addLgMo(MUTUAL_FUND_TYPE_ID, "en", "Mutual Fund");
        builder.addLgMo(MUTUAL_FUND_TYPE_ID, "fr", "Fonds");
    }

}
