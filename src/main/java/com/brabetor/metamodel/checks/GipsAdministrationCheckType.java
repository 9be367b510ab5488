/*
 * Defines the persisted metadata for an administration check, mapped to table
 * GIPS_ADMINISTRATION_CHECK. Three DoubleFormat constants are built first so the double fields can
 * use them. Each field is then registered on the shared builder in declaration order, and INSTANCE
 * exposes the object type. The static block runs after all field initializers, sets ID as the key
 * and then creates the index from that key. A record ties a check type to an optional composite,
 * portfolio and end date, and holds account-size thresholds with their below/above flags, begin
 * and end market values, cash flow, threshold and portfolio performance.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsCheckStatusTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;

public class GipsAdministrationCheckType {
    /**
     * The formats must come before the fields below, since Java evaluates static initializers in
     * textual order and a field that referred to a later constant would get null.
     */
    private static final DoubleFormat NO_DECIMALS = DoubleFormat.SIMPLE.precision(0);
    /**
     * Both percentage formats derive from DoubleFormat.PERCENT and differ only in precision: 4
     * here and 12 for TEN_DECIMALS.
     */
    private static final DoubleFormat TWO_DECIMALS = DoubleFormat.PERCENT.precision(4);
    private static final DoubleFormat TEN_DECIMALS = DoubleFormat.PERCENT.precision(12);

    /**
     * Every field initializer below passes this builder to FieldFactory.init, so it has to be
     * declared ahead of them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsAdministrationCheck").setTableName("GIPS_ADMINISTRATION_CHECK");

    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField CHECK_TYPE_ID = FieldFactory.init(builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false).asSoftLink(TGipsCheckDataTypeType.INSTANCE);
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(true).asLink(GipsCompositeType.INSTANCE);
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE" ).setNullAllowed(true).asDate();
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
    public static final DoubleField MIN_ACCOUNT_SIZE_THRESHOLD = FieldFactory.init(builder, "minAccountSizeThreshold", "MIN_ACCOUNT_SIZE_THRESHOLD").setNullAllowed(true).asDouble(NO_DECIMALS);
    public static final DoubleField MAX_ACCOUNT_SIZE_THRESHOLD = FieldFactory.init(builder, "maxAccountSizeThreshold", "MAX_ACCOUNT_SIZE_THRESHOLD").setNullAllowed(true).asDouble(NO_DECIMALS);
    /**
     * The two size flags are non-null booleans that default to false, unlike the nullable
     * thresholds next to them.
     */
    public static final BooleanField IS_BELOW_MIN_ACCOUNT_SIZE = FieldFactory.init(builder, "isBelowMinAccountSize", "IS_BELOW_MIN_ACCOUNT_SIZE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField IS_ABOVE_MAX_ACCOUNT_SIZE = FieldFactory.init(builder, "isAboveMaxAccountSize", "IS_ABOVE_MAX_ACCOUNT_SIZE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final DoubleField BEGIN_MARKET_VALUE = FieldFactory.init(builder, "beginMarketValue", "BEGIN_MARKET_VALUE").setNullAllowed(true).asDouble(NO_DECIMALS);
    public static final DoubleField END_MARKET_VALUE = FieldFactory.init(builder, "endMarketValue", "END_MARKET_VALUE").setNullAllowed(true).asDouble(NO_DECIMALS);
    public static final BooleanField MUST_BE_ASSIGNED = FieldFactory.init(builder, "mustBeAssigned", "MUST_BE_ASSIGNED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField DISCRETIONARY = FieldFactory.init(builder, "discretionary", "DISCRETIONARY").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField FEE_PAYING = FieldFactory.init(builder, "feePaying", "FEE_PAYING").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").setDefaultValue(1).setNullAllowed(true).asLink(TConfigReferenceTypeType.INSTANCE);
    /**
     * Takes two formats, TWO_DECIMALS and then TEN_DECIMALS, where the other double fields take
     * one; like CASH_FLOW and THRESHOLD, it sets no null rule.
     */
    public static final DoubleField PORTF_PERF = FieldFactory.init(builder, "portfPerf", "PORTF_PERF").asDouble(TWO_DECIMALS, TEN_DECIMALS);
    public static final DoubleField CASH_FLOW = FieldFactory.init(builder, "cashFlow", "CASH_FLOW").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField THRESHOLD = FieldFactory.init(builder, "threshold", "THRESHOLD").asDouble(DoubleFormat.PERCENT);
    public static final LinkField STATUS = FieldFactory.init(builder, "status", "STATUS").setNullAllowed(false).setDefaultValue(1).asSoftLink(TGipsCheckStatusTypeType.INSTANCE);

	static {
		builder.addKey(ID);
        // Comes after addKey(ID) so the index is built from the key that was just set.
        builder.createIndexFromPk();
	}
}
