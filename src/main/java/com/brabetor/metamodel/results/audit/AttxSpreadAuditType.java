/*
 * Describes the attx spread audit rows as a metamodel: a shared builder collects one typed field
 * per column, the resulting ObjectType is exposed as INSTANCE, and a static block then attaches
 * extra behaviour to it. Java runs the static initializers in textual order, so the builder exists
 * before INSTANCE is read from it, and every field is set before the static block runs. The
 * private Result class maps the generic AuditAttrResult accessors onto a subset of these fields,
 * letting code that knows only the interface read this type. The instrument currency link also
 * gets a stringifier built from MoLinkStringifier and CurrencyIsoCodeStringifier.
 */
package com.brabetor.metamodel.results.audit;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * Audit fields of the attx spread results; the type is not stored in the database.
 */
public class AttxSpreadAuditType {

    /**
     * Shared by every field initializer below; each init call adds a field through it, so all
     * field constants must stay after this line.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxSpreadAuditType").setNotInDatabase();

    /**
     * Obtained before any field is declared; the later init calls keep using the same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Each init call passes the builder, a camel-case name and an upper-case column-style name,
     * then picks the field kind with an as... call; setNullAllowed comes before that call and is
     * used here and on PTF_ID, BMK_ID and PTF_CURRENCY_ID.
     */
    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

    public static final IntegerField INSTR_ID = init(builder, "instrId", "INSTR_ID").asInteger();

    public static final StringField INSTR_NAME = init(builder, "instrName", "INSTR_NAME").asString();

    public static final DateField MATURITY_DATE = init(builder, "maturityDate", "MATURITY_DATE").asDate();

    public static final DateField CALL_DATE = init(builder, "callDate", "CALL_DATE").asDate();

    /**
     * A link to the currency type rather than a plain integer; the static block below gives it its
     * display stringifier, which PTF_CURRENCY_ID does not get.
     */
    public static final LinkField INSTR_CURRENCY_ID = init(builder, "instrCurrencyId", "INSTR_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

    public static final BooleanField IS_PROXY = init(builder, "isProxy", "IS_PROXY").asBoolean();

    public static final StringField PROXY_NAME = init(builder, "proxyName", "PROXY_NAME").asString();

    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

    /**
     * Portfolio, benchmark and reference prices and coupons use DoubleFormat.SIMPLE, while the
     * performance, risk-free rate and local return fields use PERCENT; the format passed to
     * asDouble is the only thing that differs between these declarations.
     */
    public static final DoubleField PTF_BEGIN_PRICE = init(builder, "ptfBeginPrice", "PTF_BEGIN_PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_PRICE = init(builder, "ptfEndPrice", "PTF_END_PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_COUPON = init(builder, "ptfCoupon", "PTF_COUPON").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_PRICE = init(builder, "bmkBeginPrice", "BMK_BEGIN_PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_PRICE = init(builder, "bmkEndPrice", "BMK_END_PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_COUPON = init(builder, "bmkCoupon", "BMK_COUPON").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField REF_BEGIN_PRICE = init(builder, "refBeginPrice", "REF_BEGIN_PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField REF_BEGIN_ACCRUED = init(builder, "refBeginAccrued", "REF_BEGIN_ACCRUED").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField REF_END_PRICE = init(builder, "refEndPrice", "REF_END_PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField REF_END_ACCRUED = init(builder, "refEndAccrued", "REF_END_ACCRUED").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField REF_COUPON = init(builder, "refCoupon", "REF_COUPON").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField REF_PERF = init(builder, "refPerf", "REF_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ABMV = init(builder, "abmv", "ABMV").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_BH_PERF = init(builder, "ptfBhPerf", "PTF_BH_PERF").asDouble(DoubleFormat.PERCENT);
    public static final IntegerField PTF_ID = init(builder, "ptfId", "PTF_ID").setNullAllowed(false).asInteger();
    public static final IntegerField BMK_ID = init(builder, "bmkId", "BMK_ID").setNullAllowed(false).asInteger();
    public static final LinkField PTF_CURRENCY_ID = init(builder, "ptfCurrencyId", "PTF_CURRENCY_ID").setNullAllowed(false).asLink(TCurrencyType.INSTANCE);
    public static final DoubleField INSTR_RISK_FREE_RATE = init(builder, "instrRiskFreeRate", "INSTR_RISK_FREE_RATE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_RISK_FREE_RATE = init(builder, "portfRiskFreeRate", "PORTF_RISK_FREE_RATE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BEGIN_CROSS_CURRENCY = init(builder, "beginCrossCurrency", "BEGIN_CROSS_CURRENCY").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField END_CROSS_CURRENCY = init(builder, "endCrossCurrency", "END_CROSS_CURRENCY").asDouble(DoubleFormat.SIMPLE);
    public static final StringField CURVE_NAME = init(builder, "curveName", "CURVE_NAME").asString();
    public static final StringField SWAP_CURVE_NAME = init(builder, "swapCurveName", "SWAP_CURVE_NAME").asString();
    public static final StringField SYSTEMIC_CURVE_NAME = init(builder, "systemicCurveName", "SYSTEMIC_CURVE_NAME").asString();
    /**
     * SHIFT_MATURITY, the six DISTORTION fields and the fields up to ADDITIVE_MARGIN all use
     * SIMPLE and are not reachable through Result.
     */
    public static final DoubleField SHIFT_MATURITY = init(builder, "shiftMaturity", "SHIFT_MATURITY").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DISTORTION1 = init(builder, "distortion1", "DISTORTION1").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DISTORTION2 = init(builder, "distortion2", "DISTORTION2").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DISTORTION3 = init(builder, "distortion3", "DISTORTION3").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DISTORTION4 = init(builder, "distortion4", "DISTORTION4").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DISTORTION5 = init(builder, "distortion5", "DISTORTION5").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DISTORTION6 = init(builder, "distortion6", "DISTORTION6").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CONVERSION_FACTOR = init(builder, "conversionFactor", "CONVERSION_FACTOR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DELTA = init(builder, "delta", "DELTA").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField ADDITIVE_MARGIN = init(builder, "additiveMargin", "ADDITIVE_MARGIN").asDouble(DoubleFormat.SIMPLE);
    /**
     * ROLL_SPREAD and the three currency return fields below use DoubleFormat.BP.
     */
    public static final DoubleField ROLL_SPREAD = init(builder, "rollSpread", "ROLL_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField CDS_PRIME = init(builder, "cdsPrime", "CDS_PRIME").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_TOTAL_CCY_RETURN = init(builder, "bmkTotalCcyReturn", "BMK_TOTAL_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField INSTR_CCY_RETURN = init(builder, "instrCcyReturn", "INSTR_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField EXCESS_CURRENCY_RETURN = init(builder, "excessCurrencyReturn", "EXCESS_CURRENCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_LOCAL_RETURN = init(builder, "bmkLocalReturn", "BMK_LOCAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final BooleanField IS_CASH_CARRY = init(builder, "isCashCarry", "IS_CASH_CARRY").asBoolean();
    /**
     * The constant is named IS_BUY_AND_HOLD_MODE, but its field name is buyAndHoldMode, without
     * the is prefix that the other boolean fields carry; a lookup by name would use
     * buyAndHoldMode.
     */
    public static final BooleanField IS_BUY_AND_HOLD_MODE = init(builder, "buyAndHoldMode", "BUY_AND_HOLD_MODE").asBoolean();
    public static final BooleanField IS_REFERENCE_PRICE = init(builder, "isReferencePrice", "IS_REFERENCE_PRICE").asBoolean();

    static {
    	// Attaches a Result under the AuditAttrResult.ID key, so code holding only INSTANCE can
    	// fetch the accessor object and reach these fields through the interface. The block reads
    	// fields declared above and therefore must stay after them.
    	INSTANCE.registerAdditionalData(AuditAttrResult.ID, new Result());

    	// register the stringifier for INSTR_CURRENCY_ID field
    	FieldStringifiers.registerStringifier(INSTR_CURRENCY_ID, 
    			new MoLinkStringifier(INSTR_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    }
    
    
    /**
     * Stateless: each getter returns one of the static constants of the enclosing class, so one
     * instance serves all callers. Only the fields named by AuditAttrResult are exposed; the
     * prices, coupons, curve names, distortions and similar fields are not reachable through it.
     */
    private static class Result implements AuditAttrResult {
        
    	@Override
    	public IntegerField getIdField() {
            // Qualified with the class name here and in the two date getters; the other getters
            // use simple names, which resolve to the same constants.
            return AttxSpreadAuditType.ID;
        }
        
        @Override
        public DateField getBeginDateField() {
            return AttxSpreadAuditType.BEGIN_DATE;
        }  
        
        @Override
        public DateField getEndDateField() {
            return AttxSpreadAuditType.END_DATE;
        }
        
        @Override
        public IntegerField getInstrIdField() {
            return INSTR_ID;
        }
        
        @Override
        public StringField getInstrNameField() {
            return INSTR_NAME;
        }
        
        @Override
        public DateField getMaturityDateField() {
            return MATURITY_DATE;
        }
        
        @Override
        public DateField getCallDateField() {
        	return CALL_DATE;
        }
        
        @Override
        public LinkField getInstrCurrencyField() {
            return INSTR_CURRENCY_ID;
        }
        
        @Override
        public LinkField getPortfCurrencyField() {
            return PTF_CURRENCY_ID;
        }
        
        @Override
        public DoubleField getBeginCrossCurrencyField() {
            return BEGIN_CROSS_CURRENCY;
        }
        
        @Override
        public DoubleField getEndCrossCurrencyField() {
            return END_CROSS_CURRENCY;
        }
        
        @Override
        public BooleanField getIsProxyField() {
            return IS_PROXY;
        }
        
        @Override
        public StringField getProxyNameField() {
        	return PROXY_NAME;
        }
        
        @Override
        public DoubleField getPtfBuyAndHoldReturnField() {
            // The interface calls this the portfolio buy-and-hold return; the backing field is
            // PTF_BH_PERF, formatted as a percent.
            return PTF_BH_PERF;
        }
        
        @Override
        public DoubleField getBmkTotalCcyReturnField() {
            return BMK_TOTAL_CCY_RETURN;
        }
        
        @Override
        public DoubleField getExcessCurrencyReturnField() {
            return EXCESS_CURRENCY_RETURN;
        }
        
        @Override
        public DoubleField getInstrRiskFreeRateField() {
            return INSTR_RISK_FREE_RATE;
        }
        
        @Override
        public DoubleField getPortfRiskFreeRateField() {
            return PORTF_RISK_FREE_RATE;
        }
        
        @Override
        public BooleanField getIsCashCarryField() {
            return IS_CASH_CARRY;
        }
        
        @Override
        public BooleanField getIsBuyAndHoldField() {
            // Returns the buyAndHoldMode field described at its declaration.
            return IS_BUY_AND_HOLD_MODE;
        }
        
        @Override
        public BooleanField getIsReferencePriceField() {
        	return IS_REFERENCE_PRICE;
		}
    }
}
