/*
 * Declares the metamodel of the Asset Breakdown table, a type kept outside the database whose
 * fields are each added to one shared ObjectTypeBuilder. The static block makes ID the key, names
 * AttrPerfEffectsType as the underlying type and maps every field onto a column of it. Some fields
 * are reached through the instrument link to an ATTRInstrRefType attribute. The three
 * external-code columns get an ExternalCodeHeaderStringifier for their headers. Once the type is
 * complete, a post-init callback registers the default instances.
 */
package com.brabetor.tablemodel.restitution.equity;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.TableModels.registerColumn;

/**
 * A Table describing the Asset Breakdown table. It is not stored in the database;
 * its columns are mapped onto the attribution performance effects.
 *
 * The fields are minimalistic, only the name, the data type and the fact
 * they are mandatory or not are specified.
 */
public class AssetBreakdownTableType {

    /**
     * This must stay the first static field. Java runs static initializers in textual order, so
     * INSTANCE and every field below would see a null builder if it were declared after them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetBreakdownTable")
            .setNotInDatabase();

    /**
     * Obtained before any field is declared; the field initializers and the static block below all
     * go through this same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Each init call takes a field name and an upper-case label, then an as... call fixes the data
     * type. ID becomes the key only later, in the static block.
     */
    public static final IntegerField ID = init(builder, "id", "ID").asInteger();
    public static final DoubleField BMV = init(builder, "bmv", "BMV").asDouble();
    public static final DoubleField EMV = init(builder, "emv", "EMV").asDouble();
    public static final DoubleField PROFIT_AND_LOSS = init(builder, "profitAndLoss", "PROFIT_AND_LOSS").asDouble();
    public static final DoubleField PURCHASE_TRANSACTION = init(builder, "purchaseTransaction", "PURCHASE_TRANSACTION").asDouble();
    public static final DoubleField SELL_TRANSACTION = init(builder, "sellTransaction", "SELL_TRANSACTION").asDouble();
    public static final DoubleField INCOME_TRANSACTION = init(builder, "incomeTransaction", "INCOME_TRANSACTION").asDouble();
    public static final DoubleField OTHER_TRANSACTION = init(builder, "otherTransaction", "OTHER_TRANSACTION").asDouble();
    public static final DoubleField TRANSFER_TRANSACTION = init(builder, "transferTransaction", "TRANSFER_TRANSACTION").asDouble();
    public static final DoubleField AVERAGE_BMV = init(builder, "averageBmv", "AVERAGE_BMV").asDouble();
    public static final DoubleField AVERAGE_BMV_TURNOVER = init(builder, "averageBmvTurnover", "AVERAGE_BMV_TURNOVER").asDouble();
    /**
     * The two returns use the PERCENT double format, unlike the plain doubles above.
     */
    public static final DoubleField PTF_RETURN = init(builder, "ptfReturn", "PTF_RETURN").asDouble(PERCENT);
    public static final DoubleField BMK_RETURN = init(builder, "bmkReturn", "BMK_RETURN").asDouble(PERCENT);

    /**
     * These are plain links to other object types; HEAD_STOCK_ID further down is a soft link
     * instead.
     */
    public static final LinkField BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
    public static final LinkField INSTR_ID = init(builder, "instrId","INSTR_ID").asLink(InstrumentType.INSTANCE);
    public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
	/**
	 * The instrument code and the three external codes are strings declared with size 80. They are
	 * filled through the instrument link rather than from columns of their own.
	 */
	public static final StringField INSTR_CODE = init(builder, "instrCode", "INSTR_CODE").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_1 = init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_2 = init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_3 = init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

    public static final LinkField PTF_ID = init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField SUB_PORTFOLIO_ID = init(builder, "subPortfolioId", "SUB_PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    /**
     * The three dates are declared non-nullable. CALCUL_DATE uses the field name "date" and the
     * label "DATE", not its constant name.
     */
    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
    public static final DateField CALCUL_DATE = init(builder, "date", "DATE").setNullAllowed(false).asDate();
	public static final LinkField UD_SEGMENT_ID = init(builder, "udSegment", "UD_SEGMENT").asLink(UdSegmentType.INSTANCE);
    public static final LinkField HEAD_STOCK_ID = init(builder, "headStockId", "HEAD_STOCK_ID").asSoftLink(ATTRInstrRefType.INSTANCE);
    public static final BooleanField IS_HEAD_STOCK = init(builder, "isHeadStock", "IS_HEAD_STOCK").asBoolean();


    public static final DoubleField INCOME_RETURN = init(builder, "incomeReturn", "INCOME_RETURN").asDouble(PERCENT);
    public static final DoubleField CAPITAL_RETURN = init(builder, "capitalReturn", "CAPITAL_RETURN").asDouble(PERCENT);

    public static final DoubleField CONTRIB_DISCREPANCY_ABS = init(builder, "contribDiscrepancyAbs", "CONTRIB_DISCREPANCY_ABS").asDouble(PERCENT);
    public static final DoubleField CONTRIB_DISCREPANCY_REL = init(builder, "contribDiscrepancyRel", "CONTRIB_DISCREPANCY_REL").asDouble(PERCENT);
    
    /**
     * The only field explicitly marked nullable.
     */
    public static final LinkField ATTRIB_USER_ID = init(builder, "attribUserId", "ATTRIB_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

    /**
     * Declared as a date-time, unlike the other date fields.
     */
    public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();


    static {
        // The key is set here because this block runs after every field initializer above it.
        builder.addKey(ID);

        // From here on, the two-argument registerColumn maps a table field directly onto a column
        // of AttrPerfEffectsType.
        TableModels.registerUnderlyingType(INSTANCE, AttrPerfEffectsType.INSTANCE);
        registerColumn(RUNNING_DATE, AttrPerfEffectsType.RUNNING_DATE);
        registerColumn(UD_SEGMENT_ID, AttrPerfEffectsType.UD_SEGMENT_ID);
        registerColumn(INSTR_ID, AttrPerfEffectsType.INSTRUMENT_ID);
        registerColumn(ATINS_RELEASE_NUMBER, AttrPerfEffectsType.ATINS_RELEASE_NUMBER);
        // This three-argument form follows AttrPerfEffectsType.INSTRUMENT_ID and reads the CODE
        // attribute of the ATTRInstrRefType it points to.
        registerColumn(INSTR_CODE, AttrPerfEffectsType.INSTRUMENT_ID, ATTRInstrRefType.CODE);

		// The number passed to the stringifier must match the column (1 to 3), because it is used
		// as the 1-based position in the favorites list. For column 2, the header is the label of
		// the second favorite type, or the field's translated name when no such type is found.
		registerColumn(INSTR_EXTERNAL_CODE_1, AttrPerfEffectsType.INSTRUMENT_ID, ATTRInstrRefType.EXTERNAL_CODE_1).
																			   registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
		registerColumn(INSTR_EXTERNAL_CODE_2, AttrPerfEffectsType.INSTRUMENT_ID, ATTRInstrRefType.EXTERNAL_CODE_2).
																			   registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
		registerColumn(INSTR_EXTERNAL_CODE_3, AttrPerfEffectsType.INSTRUMENT_ID, ATTRInstrRefType.EXTERNAL_CODE_3).
																			   registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));

        registerColumn(PTF_ID, AttrPerfEffectsType.PORTFOLIO_ID);
        registerColumn(BENCHMARK_ID, AttrPerfEffectsType.BENCH_ID);

        registerColumn(CALCUL_DATE, AttrPerfEffectsType.CALCUL_DATE);
        registerColumn(BEGIN_DATE, AttrPerfEffectsType.BEGIN_DATE);
        registerColumn(END_DATE, AttrPerfEffectsType.END_DATE);

        // The amount fields map onto differently named columns, for example BMV onto
        // BEGIN_MARKET_VALUE and EMV onto END_MARKET_VALUE.
        registerColumn(BMV, AttrPerfEffectsType.BEGIN_MARKET_VALUE);
        registerColumn(AVERAGE_BMV, AttrPerfEffectsType.AVG_BEGIN_MARKET_VALUE);
        registerColumn(AVERAGE_BMV_TURNOVER, AttrPerfEffectsType.AVG_TURNOVER_BEGIN_MARKET_VALUE);
        registerColumn(EMV, AttrPerfEffectsType.END_MARKET_VALUE);
        registerColumn(PURCHASE_TRANSACTION, AttrPerfEffectsType.PURCHASE_TRANSACTIONS);
        registerColumn(SELL_TRANSACTION, AttrPerfEffectsType.SELL_TRANSACTIONS);
        registerColumn(INCOME_TRANSACTION, AttrPerfEffectsType.INCOME_TRANSACTIONS);
        registerColumn(OTHER_TRANSACTION, AttrPerfEffectsType.OTHER_TRANSACTIONS);
        registerColumn(TRANSFER_TRANSACTION, AttrPerfEffectsType.TRANSFER_TRANSACTIONS);

        registerColumn(PTF_RETURN, AttrPerfEffectsType.PORTF_PERF);
        registerColumn(BMK_RETURN, AttrPerfEffectsType.BENCH_PERF);

        registerColumn(PROFIT_AND_LOSS, AttrPerfEffectsType.PROFIT_AND_LOSS);

        registerColumn(HEAD_STOCK_ID, AttrPerfEffectsType.HEAD_STOCK_ID);
		registerColumn(IS_HEAD_STOCK, AttrPerfEffectsType.IS_HEAD_STOCK);

	    registerColumn(SUB_PORTFOLIO_ID, AttrPerfEffectsType.CHILD_PORTF_ID);
		
		registerColumn(ATTRIB_USER_ID, AttrPerfEffectsType.ATTRIB_USER_ID);

        registerColumn(INCOME_RETURN, AttrPerfEffectsType.INCOME_RETURN);
        registerColumn(CAPITAL_RETURN, AttrPerfEffectsType.CAPITAL_RETURN);

        registerColumn(CONTRIB_DISCREPANCY_ABS, AttrPerfEffectsType.CONTRIB_DISCREPANCY_ABS);
        registerColumn(CONTRIB_DISCREPANCY_REL, AttrPerfEffectsType.CONTRIB_DISCREPANCY_REL);

        // Building the default instances is handed to postInit, not done inline.
        // AssetBreakdownTableInstances uses the fields declared here, so it runs when the builder
        // completes the type rather than during this static block.
        builder.postInit(new ObjectType.CompleteInit() {
			
			@Override
			public void complete() {
				AssetBreakdownTableInstances.registerAllInitialInstances();
			}
		});
    }
}
