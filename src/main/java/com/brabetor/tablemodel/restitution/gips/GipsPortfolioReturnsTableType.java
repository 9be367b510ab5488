/*
 * Defines the "GipsPortfolioReturnsTable" object type, a results table that is not stored in the
 * database, and registers how each of its columns is filled and shown. Every field is created
 * through the one shared builder, in declaration order, and the static block runs only after all
 * of them exist. That block sets the key, registers a currency stringifier, names
 * GipsPortfolioReturnsType as the underlying type, and maps most columns onto that type's fields
 * with a CHARAC or RESULTS tag. Two code columns have no underlying field; the two nested
 * stringifiers compute their text by following links from a returns object. Registration of the
 * initial instances is deferred to a post-init callback.
 */
package com.brabetor.tablemodel.restitution.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.TableModels.hideColumn;
import static com.brabetor.core.mo.utils.TableModels.registerColumn;
import static com.brabetor.core.mo.utils.Tag.CHARAC;
import static com.brabetor.core.mo.utils.Tag.RESULTS;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.TableModels.FieldStringifierProvider;
import com.brabetor.core.mo.utils.TableModels.FieldStringifierProviderAdapter;
import com.brabetor.core.mo.utils.TableModels.FieldStringifierProviderFactory;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.util.Locale;

/** This class contains static instances of all the fields for the ObjectType 'GipsPortfolioReturnsTable'.<br>
 *  This ObjectType is not stored in the database; its columns are mapped on the GipsPortfolioReturns fields. */
@SuppressWarnings("unused")
public class GipsPortfolioReturnsTableType {

	/**
	 * The percentage fields below get TWO_DECIMALS as their first format and TEN_DECIMALS as their
	 * second; the market values get only NO_DECIMALS.
	 */
	private static final DoubleFormat TWO_DECIMALS = DoubleFormat.PERCENT.precision(4);
	private static final DoubleFormat TEN_DECIMALS = DoubleFormat.PERCENT.precision(12);
	private static final DoubleFormat NO_DECIMALS = DoubleFormat.SIMPLE.precision(0);

	/**
	 * The builder must be created before every field, since each init(builder, ...) call below
	 * passes it; Java static initialisation runs in textual order, so moving this line lower would
	 * leave the field initialisers a null builder.
	 */
	private static final ObjectTypeBuilder builder =
		new ObjectTypeBuilder("GipsPortfolioReturnsTable").setNotInDatabase()
			.asDocumentable(DocCategory.RESULTS);

	/**
	 * Taken from the builder before any field is added, so INSTANCE is the same object type that
	 * the following field declarations and the static block go on to complete.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID is the only field passed to builder.addKey in the static block, so it is the key of this
	 * type and is declared not-null.
	 */
	public static final IntegerField ID =
		init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final DateField BEGIN_DATE =
		init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField END_DATE =
		init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
	public static final DateField THEORICAL_BEGIN_DATE =
		init(builder, "theoricalBeginDate", "THEORICAL_BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField THEORICAL_END_DATE =
		init(builder, "theoricalEndDate", "THEORICAL_END_DATE").setNullAllowed(false).asDate();
	public static final LinkField PORTF_ID =
		init(builder, "portfId", "PORTF_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);
	public static final LinkField CURRENCY_ID =
		init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false).asLink(TCurrencyType.INSTANCE);
	public static final BooleanField IS_PTF_NET_RETURN_LOADED =
		init(builder, "isPtfNetReturnLoaded", "IS_PTF_LOADED").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField IS_PTF_GROSS_RETURN_LOADED =
		init(builder, "isPtfGrossReturnLoaded", "IS_PTF_GROSS_LOADED")
			.setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField IS_BMK_LOADED =
		init(builder, "isBmkLoaded", "IS_BMK_LOADED").setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Unlike the other links, this one is nullable yet still carries a default value, -3, taken
	 * as-is from the code.
	 */
	public static final LinkField FREQUENCY_ID =
		init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).setDefaultValue(-3)
			.asLink(TFrequencyType.INSTANCE);
	public static final DoubleField PORTF_PERF_NET =
		init(builder, "portfPerfNet", "PORTF_PERF_NET").asDouble(TWO_DECIMALS, TEN_DECIMALS);
	public static final DoubleField PORTF_PERF_GROSS =
		init(builder, "portfPerfGross", "PORTF_PERF_GROSS").asDouble(TWO_DECIMALS, TEN_DECIMALS);
	public static final DoubleField BMK_PERF =
		init(builder, "bmkPerf", "BMK_PERF").asDouble(TWO_DECIMALS, TEN_DECIMALS);
	public static final DoubleField BEGIN_MARKET_VALUE =
		init(builder, "beginMarketValue", "BEGIN_MARKET_VALUE").asDouble(NO_DECIMALS);
	public static final DoubleField END_MARKET_VALUE =
		init(builder, "endMarketValue", "END_MARKET_VALUE").asDouble(NO_DECIMALS);
	public static final DoubleField BEGIN_MARKET_VALUE_TOTAL =
		init(builder, "beginMarketValueTotal", "BEGIN_MARKET_VALUE_TOTAL").asDouble(NO_DECIMALS);
	public static final DoubleField END_MARKET_VALUE_TOTAL =
		init(builder, "endMarketValueTotal", "END_MARKET_VALUE_TOTAL").asDouble(NO_DECIMALS);
	public static final LinkField USER_ID =
		init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	public static final DateField RUNNING_DATE =
		init(builder, "runningDate", "RUNNING_DATE").asDateTime();
	public static final BooleanField TO_BE_RECALCULATED =
		init(builder, "toBeRecalculated", "TO_BE_RECALCULATED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	public static final LongField IMPACT_ID =
		init(builder, "impactId", "IMPACT_ID").setNullAllowed(true).asLong();
	/**
	 * The only field declared with asSoftLink rather than asLink; it is not-null with default 1.
	 */
	public static final LinkField RETURN_TYPE_ID =
		init(builder, "returnType", "RETURN_TYPE_ID").setDefaultValue(1).setNullAllowed(false).asSoftLink(TCompositeFirmTypeType.INSTANCE);
	public static final LinkField SHARE_ID =
		init(builder, "shareId", "SHARE_ID").setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);
	public static final LinkField SOURCE_ID =
		init(builder, "sourceId", "SOURCE_ID").setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);
	public static final LinkField BENCH_ID =
		init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);

	/**
	 * BENCH_CODE and PORTFOLIO_CODE have no underlying column; their text comes from the
	 * free-field provider registered below, which resolves them through links.
	 */
	public static final StringField BENCH_CODE =
		init(builder, "benchCode", "BENCH_CODE").setNullAllowed(true).asString();

	public static final StringField PORTFOLIO_CODE =
		init(builder, "portfolioCode", "PORTFOLIO_CODE").setNullAllowed(true).asString();

	static {
		// Runs after every static field above, so ID is already built when it is made the key.
		builder.addKey(ID);

		// Gives CURRENCY_ID a link stringifier that formats the linked currency with
		// CurrencyStringifier.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));

		TableModels.registerUnderlyingType(INSTANCE, GipsPortfolioReturnsType.INSTANCE);
		// The factory is called with a MoDescriptionHandler, and each provider it creates captures
		// that handler to use as the fallback for ordinary fields.
		TableModels.registerFreeFieldProvider(INSTANCE, new FieldStringifierProviderFactory() {
			public FieldStringifierProvider create(final MoDescriptionHandler descriptionHandler) {
				return new FieldStringifierProviderAdapter() {
					@Override
					public MoStringifier getStringifier(Field modelField, Locale locale,
						OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision precision) {
						// The locale, floor and precision arguments are ignored; only the field
						// decides which stringifier is returned, and a new instance is built on
						// each call.
						if(BENCH_CODE.equals(modelField)) {
							return new BenchmarkCodeStringifier();
						} else if(PORTFOLIO_CODE.equals(modelField)) {
							return new PortfolioCodeStringifier();
						}
						// Every field other than the two code columns keeps the stringifier the
						// description handler supplies.
						return descriptionHandler.getStringifier(modelField);
					}
				};
			}
		});

		// Characteristic columns such as dates, links and flags are tagged CHARAC; from
		// PORTF_PERF_NET to END_MARKET_VALUE_TOTAL the tag is RESULTS.
		registerColumn(BEGIN_DATE, GipsPortfolioReturnsType.BEGIN_DATE).addTag(CHARAC);
		registerColumn(END_DATE, GipsPortfolioReturnsType.END_DATE).addTag(CHARAC);
		registerColumn(THEORICAL_BEGIN_DATE, GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE).addTag(CHARAC);
		registerColumn(THEORICAL_END_DATE, GipsPortfolioReturnsType.THEORICAL_END_DATE).addTag(CHARAC);
		registerColumn(PORTF_ID, GipsPortfolioReturnsType.PORTF_ID).addTag(CHARAC);
		registerColumn(CURRENCY_ID, GipsPortfolioReturnsType.CURRENCY_ID).addTag(CHARAC);
		registerColumn(IS_PTF_NET_RETURN_LOADED, GipsPortfolioReturnsType.IS_PTF_NET_RETURN_LOADED).addTag(CHARAC);
		registerColumn(IS_PTF_GROSS_RETURN_LOADED, GipsPortfolioReturnsType.IS_PTF_GROSS_RETURN_LOADED).addTag(CHARAC);
		registerColumn(IS_BMK_LOADED, GipsPortfolioReturnsType.IS_BMK_LOADED).addTag(CHARAC);
		registerColumn(FREQUENCY_ID, GipsPortfolioReturnsType.FREQUENCY_ID).addTag(CHARAC);
		registerColumn(PORTF_PERF_NET, GipsPortfolioReturnsType.PORTF_PERF_NET).addTag(RESULTS);
		registerColumn(PORTF_PERF_GROSS, GipsPortfolioReturnsType.PORTF_PERF_GROSS).addTag(RESULTS);
		registerColumn(BMK_PERF, GipsPortfolioReturnsType.BMK_PERF).addTag(RESULTS);
		registerColumn(BEGIN_MARKET_VALUE, GipsPortfolioReturnsType.BEGIN_MARKET_VALUE).addTag(RESULTS);
		registerColumn(END_MARKET_VALUE, GipsPortfolioReturnsType.END_MARKET_VALUE).addTag(RESULTS);
		registerColumn(BEGIN_MARKET_VALUE_TOTAL, GipsPortfolioReturnsType.BEGIN_MARKET_VALUE_TOTAL).addTag(RESULTS);
		registerColumn(END_MARKET_VALUE_TOTAL, GipsPortfolioReturnsType.END_MARKET_VALUE_TOTAL).addTag(RESULTS);
		registerColumn(USER_ID, GipsPortfolioReturnsType.USER_ID).addTag(CHARAC);
		registerColumn(RUNNING_DATE, GipsPortfolioReturnsType.RUNNING_DATE).addTag(CHARAC);
		registerColumn(TO_BE_RECALCULATED, GipsPortfolioReturnsType.TO_BE_RECALCULATED).addTag(CHARAC);
		registerColumn(RETURN_TYPE_ID, GipsPortfolioReturnsType.RETURN_TYPE_ID).addTag(CHARAC);
		registerColumn(SHARE_ID, GipsPortfolioReturnsType.SHARE_ID).addTag(CHARAC);
		registerColumn(SOURCE_ID, GipsPortfolioReturnsType.SOURCE_ID).addTag(CHARAC);
		registerColumn(BENCH_ID, GipsPortfolioReturnsType.BENCH_ID).addTag(CHARAC);
		// Registered with no underlying field and no tag, so the only source of their values shown
		// in this file is the free-field provider above.
		registerColumn(BENCH_CODE);
		registerColumn(PORTFOLIO_CODE);
		// IMPACT_ID is hidden instead of being mapped, so it gets neither an underlying field nor
		// a tag.
		hideColumn(IMPACT_ID);

		// Registering the initial instances is handed to builder.postInit as a CompleteInit
		// callback instead of running here, which defers it until the builder calls complete().
		builder.postInit(new ObjectType.CompleteInit() {
			public void complete() {
				GipsPortfolioReturnsTableInstances.registerAllInitialInstances();
			}
		});

	}

	/**
	 * Produces the BENCH_CODE column text. The link is followed through
	 * GipsPortfolioReturnsType.BENCH_ID, the underlying type's field rather than this table's
	 * BENCH_ID, and is looked up only inside the given moSet.
	 */
	private static class BenchmarkCodeStringifier implements MoStringifier {
		public String toString(ManagedObject perfMo, ReadOnlyMoSet moSet) {
			ManagedObject benchMo =
				MoLinkUtils.findTargetMo(perfMo, GipsPortfolioReturnsType.BENCH_ID, moSet);
			// BENCH_ID may be null, or its target may be absent from moSet; in either case the
			// cell shows an empty string instead of failing.
			if(benchMo == null) {
				return "";
			}
			return benchMo.get(BenchmarkType.BENCH_CODE);
		}
	}

	/**
	 * Produces the PORTFOLIO_CODE column text by resolving GipsPortfolioReturnsType.PORTF_ID
	 * within moSet and reading the portfolio's CODE.
	 */
	private static class PortfolioCodeStringifier implements MoStringifier {
		public String toString(ManagedObject perfMo, ReadOnlyMoSet moSet) {
			ManagedObject portfMo =
				MoLinkUtils.findTargetMo(perfMo, GipsPortfolioReturnsType.PORTF_ID, moSet);
			// Although PORTF_ID is declared not-null, the target may still be missing from moSet,
			// which yields an empty string.
			if(portfMo == null) {
				return "";
			}
			return portfMo.get(PortfolioType.CODE);
		}
	}
}
