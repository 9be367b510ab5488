/*
 * Defines the transaction type typology: the object type, fields linking to category, related
 * type, weighting rule, fees type, fees sign and return-of-capital typologies, three booleans, and
 * five seeded balance rows with negative ids. The static block assigns the fields before seeding,
 * because the seed helper writes CATEGORY_TYPE_ID, TT_CASH and PIC_FOR_FEES. Labels for the seeded
 * rows live in TTransactionTypeLgType, which is attached through a deferred supplier.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.TFeesSignType;
import com.brabetor.metamodel.typology.internaltypology.TReturnOfCapitalTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;

import java.util.ArrayList;
import java.util.Collection;

public class TTransactionTypeType
{
    /**
     * Builder for table T_TRANSACTION_TYPE keyed by TRANSACTION_TYPE_ID, with the code as the
     * unique key.
     */
    private final static TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TTransactionType",
                    "T_TRANSACTION_TYPE", 
                    "TRANSACTION_TYPE_ID",
                    false, 
                    true,
                    TypologyTypeBuilder.initCodeNameLength(20, 40));

    public final static ObjectType     INSTANCE;
    public final static IntegerField   ID;
    public final static StringField    EXT_CODE;
    public final static StringField    EXT_NAME;
    public final static LinkField      CATEGORY_TYPE_ID;
    public final static LinkField      TT_REL_ID;
    public final static IntegerField   TT_SIGN;
    public final static LinkField      WEIGHTING_RULE_ID;
    public final static LinkField      FEES_TYPE_ID;
    public final static LinkField      FEES_SIGN_ID;
    public final static LinkField      RETURN_OF_CAPITAL_ID;
    public final static BooleanField   TT_CASH;
    public final static BooleanField   IS_PAYDOWN;
    public final static BooleanField   PIC_FOR_FEES;

    /**
     * A mutable ArrayList behind a final reference. The end of the static block fills it with the
     * four balance ids -2 to -5, leaving out UNDEFINED and GHOST_TRANSACTION.
     */
    public final static Collection<Integer> DERIVATIVE_TRANSACTION_TYPE_IDS;

    public final static int            UNDEFINED = -1;

    public final static int            FUTURE_BALANCE = -2;
    public final static int            OPTION_BALANCE = -3;

    public final static int            FUTURE_HOLDING_BALANCE = -4;
    public final static int            OPTION_HOLDING_BALANCE = -5;

    /**
     * No row is seeded with this id in this class.
     */
    public final static int            GHOST_TRANSACTION = -500;


    public final static MoTTypoType    MO_UNDEFINED;
    public final static MoTTypoType    MO_FUTURE_TX_BALANCE;
    public final static MoTTypoType    MO_OPTION_TX_BALANCE;
    public final static MoTTypoType    MO_FUTURE_HOLDING_BALANCE;
    public final static MoTTypoType    MO_OPTION_HOLDING_BALANCE;

    /* Initial transaction types get the 'NA' category and are neither cash nor PIC for fees. */
    private static MoTTypoType addTransactionTypeInitialMo(int id, String extCode, String extName) {
        // Reading TTransactionCategoryType.NA initializes that class if needed. NA has id -1, so
        // each seeded row gets category -1.
        return builder.addInitialMo(id, extCode, extName)
                .with(CATEGORY_TYPE_ID, TTransactionCategoryType.NA.getId().intValue())
                .with(TT_CASH, false)
                .with(PIC_FOR_FEES, false);
    }

    static {

        INSTANCE = builder.getObjectType();
        ID = builder.getIdField();
        EXT_CODE = builder.getExtCodeField();
        EXT_NAME = builder.getExtNameField();
        // Nullable link to the transaction category table. Seeded rows set it to the NA id, -1.
        CATEGORY_TYPE_ID =
                FieldFactory
                        .init(builder, "categoryTypeId", "TRANSAC_CATEGORY_TYPE_ID")
                        .setNullAllowed(true)
                        .asLink(TTransactionCategoryType.INSTANCE);
        // Links back to this same type, so INSTANCE must already be assigned at this point.
        TT_REL_ID =
                FieldFactory.init(builder, "ttRelId", "TT_REL_ID")
                        .setNullAllowed(true)
                        .asLink(INSTANCE);
        // Has no null or default setting, and the seed helper leaves it unset.
        TT_SIGN = FieldFactory.init(builder, "ttSign", "TT_SIGN").asInteger();
        WEIGHTING_RULE_ID =
                FieldFactory
                        .init(builder, "weightingRuleId", "WEIGHTING_RULE_ID")
                        .setNullAllowed(true)
                        .asSoftLink(TTransactionWeightingRuleType.INSTANCE);
        // Set not nullable, with TFeesTypeType.DEFAULT_TYPE_ID as the default. The seed helper
        // does not write it.
        FEES_TYPE_ID =
                FieldFactory.init(builder, "feesTypeId", "FEES_TYPE_ID")
                        .setNullAllowed(false)
                        .setDefaultValue(TFeesTypeType.DEFAULT_TYPE_ID)
                        .asLink(TFeesTypeType.INSTANCE);
        // The default comes from the plus-sign row's getId(), which is passed as returned, without
        // the intValue() call used for the category.
        FEES_SIGN_ID =
                FieldFactory.init(builder, "feesSignId", "FEES_SIGN_ID")
                        .setDefaultValue(TFeesSignType.MO_PLUS.getId())
                        .asSoftLink(TFeesSignType.INSTANCE);
        RETURN_OF_CAPITAL_ID = 
                FieldFactory.init(builder, "returnOfCapitalId", "RETURN_OF_CAPITAL_ID").
                    setNullAllowed(true).asSoftLink(TReturnOfCapitalTypeType.INSTANCE);
        // Has no null or default setting. The seed helper sets it to false on every row.
        TT_CASH =
                FieldFactory.init(builder, "ttCash", "TT_CASH")
                        .asBoolean();
        // Nullable, with default false, and not written by the seed helper.
        IS_PAYDOWN =
                FieldFactory.init(builder, "isPaydown", "IS_PAYDOWN")
                .setNullAllowed(true).setDefaultValue(false).asBoolean();
        PIC_FOR_FEES =
                FieldFactory.init(builder, "picForFees", "PIC_FOR_FEES")
                .setNullAllowed(true).setDefaultValue(false).asBoolean();
                
                
                

        // Seeds ids -1 to -5. Their names match the English labels in TTransactionTypeLgType.
        MO_UNDEFINED = addTransactionTypeInitialMo(UNDEFINED, "-", "-");
        MO_FUTURE_TX_BALANCE =
                addTransactionTypeInitialMo(FUTURE_BALANCE, "futureTransBalance", "Balance the transaction of the future");
        MO_OPTION_TX_BALANCE =
                addTransactionTypeInitialMo(OPTION_BALANCE, "optionTransBalance", "Balance the transaction of the option");
        MO_FUTURE_HOLDING_BALANCE =
                addTransactionTypeInitialMo(FUTURE_HOLDING_BALANCE, "futureHoldingBalance", "Balance the amount change of the future");
        MO_OPTION_HOLDING_BALANCE =
                addTransactionTypeInitialMo(OPTION_HOLDING_BALANCE, "optionHoldingBalance", "Balance the amount change of the option");
        
        DERIVATIVE_TRANSACTION_TYPE_IDS = new ArrayList<Integer>();

        // The lambda defers the read of TTransactionTypeLgType.NAME, so that class is not touched
        // until the builder invokes the supplier.
        builder.addLgPostInit(() -> TTransactionTypeLgType.NAME);

        // Filled in the same order as the constants are declared: -2, -3, -4, -5.
        DERIVATIVE_TRANSACTION_TYPE_IDS.add(FUTURE_BALANCE);
        DERIVATIVE_TRANSACTION_TYPE_IDS.add(OPTION_BALANCE);
        DERIVATIVE_TRANSACTION_TYPE_IDS.add(FUTURE_HOLDING_BALANCE);
        DERIVATIVE_TRANSACTION_TYPE_IDS.add(OPTION_HOLDING_BALANCE);
    }
}
