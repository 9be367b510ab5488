/*
 * Builds, once at class load, the metamodel of a row type named "RiskExPostTable" that is flagged
 * as not stored in the database. It has an integer key, an instrument soft link with a release
 * number, a required date range, a link to UdSegmentType and many double-valued indicators. Every
 * field comes from init on one shared builder and is then typed. The static block makes ID the key
 * and pairs each other field with a field of AttrskExpostIndicType and a setSwingModel number. It
 * then gives the builder a callback that registers the initial instances of
 * RiskExPostTableInstances. All of this relies on Java running static initialisers top to bottom.
 */
package com.brabetor.tablemodel.restitution.risk.expost;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.TableModels.registerColumn;
import static com.brabetor.core.mo.utils.TableModels.registerUnderlyingType;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.CompleteInit;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

/**
 * Holds only static state: every field is a public constant built while the class initialises, so
 * reading any of them, or INSTANCE, triggers the whole sequence below, including the static block
 * at the end. There are no instance members and nothing is rebuilt after class loading.
 */
public class RiskExPostTableType {

  /**
   * Declared first because every field initialiser below passes it to init; Java forbids reading a
   * static field by simple name in an initialiser that comes before its declaration, so moving
   * this line down would stop the class compiling. The setNotInDatabase call is chained on
   * construction, so the flag is set before any field is added.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "RiskExPostTable").setNotInDatabase();
  /**
   * Taken from the builder before any field below is created, and the same INSTANCE is later
   * passed to registerUnderlyingType. Code that needs the finished type should therefore read it
   * only after class initialisation has completed, not from inside one of the initialisers below.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * The only field made the key, by builder.addKey(ID) in the static block. It is also the only
   * field never passed to registerColumn, so it has no counterpart in AttrskExpostIndicType and no
   * setSwingModel number.
   */
  public static final IntegerField ID = init(builder, "id", "ID")
      .asInteger();

  /**
   * The only field that both allows null explicitly and is built with asSoftLink rather than
   * asLink; its target is ATTRInstrRefType.INSTANCE. Because setNullAllowed(true) is chained
   * before the link call, the null rule is part of the builder state when the link field is
   * produced.
   */
  public static final LinkField INSTRUMENT_ID = init(builder,
      "instrumentId", "INSTRUMENT_ID").setNullAllowed(true).asSoftLink(
      ATTRInstrRefType.INSTANCE);

  /**
   * No null rule is set here, so whatever default the builder applies holds. It is registered with
   * setSwingModel(1), the same number as INSTRUMENT_ID.
   */
  public static final IntegerField INSTRUMENT_RELEASE_NUMBER = init(
      builder, "instrumentReleaseNumber", "INSTRUMENT_RELEASE_NUMBER")
      .asInteger();

  /**
   * BEGIN_DATE and END_DATE are the only fields that call setNullAllowed(false), so a row is
   * expected to carry both ends of its date range. Nothing shown checks that BEGIN_DATE comes
   * before END_DATE.
   */
  public static final DateField BEGIN_DATE = init(builder, "beginDate",
      "BEGIN_DATE").setNullAllowed(false).asDate();
  public static final DateField END_DATE = init(builder, "endDate",
      "END_DATE").setNullAllowed(false).asDate();

  /**
   * An ordinary link (asLink, not asSoftLink) to UdSegmentType.INSTANCE with no explicit null
   * rule; it receives setSwingModel(0), the lowest number used in the static block.
   */
  public static final LinkField UD_SEGMENT_ID = init(builder,
      "udSegmentId", "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);
  /**
   * Every double field from here to BENCH_PERF passes an explicit DoubleFormat, either PERCENT or
   * SIMPLE; the format is chosen field by field, so a new field needs its own choice rather than
   * inheriting one from a neighbour.
   */
  public static final DoubleField PORTF_PERF = init(builder,
      "portfPerf", "PORTF_PERF").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField TRACKING_ERROR = init(builder,
      "trackingError", "TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
  /**
   * Uses SIMPLE, like the other correlation fields in this class; all those ending in CORRELATION
   * or CORREL_COEF pass SIMPLE when they pass a format at all.
   */
  public static final DoubleField CORREL_COEF = init(builder,
      "correlCoef", "CORREL_COEF").asDouble(DoubleFormat.SIMPLE);
  public static final DoubleField PORTF_VOLATILITY = init(builder,
      "portfVolatility", "PORTF_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField BENCH_VOLATILITY = init(builder,
      "benchVolatility", "BENCH_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  /**
   * The second argument to init is "ATREI_ABS_INFO_RATIO", not a copy of the constant name, and
   * the camel-case name is "ratioInfo"; searching by the constant name alone will not find the
   * upper-case string.
   */
  public static final DoubleField RATIO_INFO = init(builder, "ratioInfo",
      "ATREI_ABS_INFO_RATIO").asDouble(DoubleFormat.SIMPLE);
  /**
   * Like RATIO_INFO, the upper-case name here ("ATREI_ABS_ALPHA") carries a prefix that the
   * constant name does not, while its registered partner in the static block is
   * AttrskExpostIndicType.ALPHA.
   */
  public static final DoubleField ALPHA = init(builder, "alpha",
      "ATREI_ABS_ALPHA").asDouble(DoubleFormat.PERCENT);

  /**
   * The camel-case name is "sharpeBenchRatio" and the partner registered later is
   * AttrskExpostIndicType.SHARPE_BENCH_RATIO, so the word order differs from the constant name
   * BENCH_SHARPE_RATIO; renaming the constant does not change either string.
   */
  public static final DoubleField BENCH_SHARPE_RATIO = init(builder,
      "sharpeBenchRatio", "SHARPE_BENCH_RATIO").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField PORTF_SHARPE_RATIO = init(builder,
      "portfSharpeRatio", "PORTF_SHARPE_RATIO").asDouble(
      DoubleFormat.SIMPLE);
  /**
   * BETA's setSwingModel number is 7, which sits just after BEGIN_DATE (5) and END_DATE (6) rather
   * than next to the fields declared beside it here; the numbers in the static block follow their
   * own order, not this declaration order.
   */
  public static final DoubleField BETA = init(builder, "beta", "BETA")
      .asDouble(DoubleFormat.SIMPLE);

  public static final DoubleField BENCH_WEIGHT = init(builder,
      "benchWeight", "BENCH_WEIGHT").asDouble(DoubleFormat.PERCENT);
  /**
   * Passes DoubleFormat.PERCENT, whereas the two Sharpe ratio fields above pass SIMPLE; the format
   * comes only from this argument.
   */
  public static final DoubleField TREYNOR_RATIO = init(builder,
      "treynorRatio", "TREYNOR_RATIO").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField PORTF_WEIGHT = init(builder,
      "portfWeight", "PORTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField BENCH_PERF = init(builder, "benchPerf",
      "BENCH_PERF").asDouble(DoubleFormat.PERCENT);

  /**
   * The RD block has twelve fields: PORTF and BENCH, each ABS and REL, each with
   * CONTRIB_VOLATILITY, CONTRIB_CORRELATION and VOLAT_CONTRIB. Their upper-case names shorten
   * CONTRIB to CONT, VOLATILITY to VOLAT and CORRELATION to CORR, while their partners in
   * AttrskExpostIndicType carry an ATREI_ prefix and the long spelling.
   */
  public static final DoubleField RD_PORTF_ABS_CONTRIB_VOLATILITY = init(
      builder, "rdPortfAbsContribVolatility",
      "RD_PORTF_ABS_CONT_VOLAT").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField RD_PORTF_ABS_CONTRIB_CORRELATION = init(
      builder, "rdPortfAbsContribCorrelation",
      "RD_PORTF_ABS_CONT_CORR").asDouble(DoubleFormat.SIMPLE);
  public static final DoubleField RD_PORTF_ABS_VOLAT_CONTRIB = init(
      builder, "rdPortfAbsVolatContrib",
      "RD_PORTF_ABS_VOLAT_CONT").asDouble(DoubleFormat.PERCENT);

  /**
   * Same three-field pattern as the PORTF ABS group, with REL in every name; the volatility and
   * contribution fields pass PERCENT and the correlation field passes SIMPLE, matching the ABS
   * group.
   */
  public static final DoubleField RD_PORTF_REL_CONTRIB_VOLATILITY = init(
      builder, "rdPortfRelContribVolatility",
      "RD_PORTF_REL_CONT_VOLAT").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField RD_PORTF_REL_CONTRIB_CORRELATION = init(
      builder, "rdPortfRelContribCorrelation",
      "RD_PORTF_REL_CONT_CORR").asDouble(DoubleFormat.SIMPLE);
  public static final DoubleField RD_PORTF_REL_VOLAT_CONTRIB = init(
      builder, "rdPortfRelVolatContrib",
      "RD_PORTF_REL_VOLAT_CONT").asDouble(DoubleFormat.PERCENT);

  /**
   * The BENCH half of the RD block mirrors the PORTF half field for field, so its setSwingModel
   * numbers (26 to 31) are the PORTF numbers (20 to 25) plus six.
   */
  public static final DoubleField RD_BENCH_ABS_CONTRIB_VOLATILITY = init(
      builder, "rdBenchAbsContribVolatility",
      "RD_BENCH_ABS_CONT_VOLAT").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField RD_BENCH_ABS_CONTRIB_CORRELATION = init(
      builder, "rdBenchAbsContribCorrelation",
      "RD_BENCH_ABS_CONT_CORR").asDouble(DoubleFormat.SIMPLE);
  public static final DoubleField RD_BENCH_ABS_VOLAT_CONTRIB = init(
      builder, "rdBenchAbsVolatContrib",
      "RD_BENCH_ABS_VOLAT_CONT").asDouble(DoubleFormat.PERCENT);

  /**
   * Last RD group; its three fields take setSwingModel 29, 30 and 31, closing the run of RD
   * numbers before the RA block starts at 32.
   */
  public static final DoubleField RD_BENCH_REL_CONTRIB_VOLATILITY = init(
      builder, "rdBenchRelContribVolatility",
      "RD_BENCH_REL_CONT_VOLAT").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField RD_BENCH_REL_CONTRIB_CORRELATION = init(
      builder, "rdBenchRelContribCorrelation",
      "RD_BENCH_REL_CONT_CORR").asDouble(DoubleFormat.SIMPLE);
  public static final DoubleField RD_BENCH_REL_VOLAT_CONTRIB = init(
      builder, "rdBenchRelVolatContrib",
      "RD_BENCH_REL_VOLAT_CONT").asDouble(DoubleFormat.PERCENT);

  /**
   * The RA block holds 27 fields: for each of ABS, REL and HIE, three groups AA, SP and IA, each
   * with VOLATILITY, CORRELATION and TE_CONTRIB. VOLATILITY and TE_CONTRIB pass PERCENT and
   * CORRELATION passes SIMPLE throughout. The declaration order here matches the order of the
   * setSwingModel numbers 32 to 58.
   */
  public static final DoubleField RA_AA_ABS_VOLATILITY = init(builder,
      "raAaAbsVolatility", "RA_AA_ABS_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_AA_ABS_CORRELATION = init(builder,
      "raAaAbsCorrelation", "RA_AA_ABS_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_AA_ABS_TE_CONTRIB = init(builder,
      "raAaAbsTeContrib", "RA_AA_ABS_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  /**
   * The camel-case name passed here starts with an upper-case "R" ("RaSpAbsVolatility"), unlike
   * every other camel-case name in this class, so code that looks the field up by that string must
   * use this exact spelling.
   */
  public static final DoubleField RA_SP_ABS_VOLATILITY = init(builder,
      "RaSpAbsVolatility", "RA_SP_ABS_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_SP_ABS_CORRELATION = init(builder,
      "raSpAbsCorrelation", "RA_SP_ABS_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_SP_ABS_TE_CONTRIB = init(builder,
      "raSpAbsTeContrib", "RA_SP_ABS_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  public static final DoubleField RA_IA_ABS_VOLATILITY = init(builder,
      "raIaAbsVolatility", "RA_IA_ABS_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_IA_ABS_CORRELATION = init(builder,
      "raIaAbsCorrelation", "RA_IA_ABS_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_IA_ABS_TE_CONTRIB = init(builder,
      "raIaAbsTeContrib", "RA_IA_ABS_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  /**
   * Start of the REL third of the RA block; with ABS taking 32 to 40, REL takes 41 to 49 and HIE
   * 50 to 58, each third split as AA, SP, IA in blocks of three.
   */
  public static final DoubleField RA_AA_REL_VOLATILITY = init(builder,
      "raAaRelVolatility", "RA_AA_REL_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_AA_REL_CORRELATION = init(builder,
      "raAaRelCorrelation", "RA_AA_REL_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_AA_REL_TE_CONTRIB = init(builder,
      "raAaRelTeContrib", "RA_AA_REL_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  public static final DoubleField RA_SP_REL_VOLATILITY = init(builder,
      "raSpRelVolatility", "RA_SP_REL_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_SP_REL_CORRELATION = init(builder,
      "raSpRelCorrelation", "RA_SP_REL_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_SP_REL_TE_CONTRIB = init(builder,
      "raSpRelTeContrib", "RA_SP_REL_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  public static final DoubleField RA_IA_REL_VOLATILITY = init(builder,
      "raIaRelVolatility", "RA_IA_REL_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_IA_REL_CORRELATION = init(builder,
      "raIaRelCorrelation", "RA_IA_REL_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_IA_REL_TE_CONTRIB = init(builder,
      "raIaRelTeContrib", "RA_IA_REL_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  /**
   * HIE third of the RA block, with the same AA, SP, IA order and the same per-metric DoubleFormat
   * choices as the ABS and REL thirds above it.
   */
  public static final DoubleField RA_AA_HIE_VOLATILITY = init(builder,
      "raAaHieVolatility", "RA_AA_HIE_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_AA_HIE_CORRELATION = init(builder,
      "raAaHieCorrelation", "RA_AA_HIE_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_AA_HIE_TE_CONTRIB = init(builder,
      "raAaHieTeContrib", "RA_AA_HIE_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  public static final DoubleField RA_SP_HIE_VOLATILITY = init(builder,
      "raSpHieVolatility", "RA_SP_HIE_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_SP_HIE_CORRELATION = init(builder,
      "raSpHieCorrelation", "RA_SP_HIE_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_SP_HIE_TE_CONTRIB = init(builder,
      "raSpHieTeContrib", "RA_SP_HIE_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  public static final DoubleField RA_IA_HIE_VOLATILITY = init(builder,
      "raIaHieVolatility", "RA_IA_HIE_VOLATILITY").asDouble(
      DoubleFormat.PERCENT);
  public static final DoubleField RA_IA_HIE_CORRELATION = init(builder,
      "raIaHieCorrelation", "RA_IA_HIE_CORRELATION").asDouble(
      DoubleFormat.SIMPLE);
  public static final DoubleField RA_IA_HIE_TE_CONTRIB = init(builder,
      "raIaHieTeContrib", "RA_IA_HIE_TE_CONTRIB").asDouble(
      DoubleFormat.PERCENT);

  /**
   * The IR block repeats the RA layout (ABS, REL, HIE, each with AA, SP, IA) with IR, WEIGHT and
   * IR_CONTRIB as the three metrics. Unlike the earlier doubles, every IR field calls asDouble()
   * with no DoubleFormat, so their format is whatever the no-argument form applies.
   */
  public static final DoubleField IR_AA_ABS_IR = init(builder,
      "irAaAbsIr", "IR_AA_ABS_IR").asDouble();
  public static final DoubleField IR_AA_ABS_WEIGHT = init(builder,
      "irAaAbsWeight", "IR_AA_ABS_WEIGHT").asDouble();
  public static final DoubleField IR_AA_ABS_IR_CONTRIB = init(builder,
      "irAaAbsIrContrib", "IR_AA_ABS_IR_CONTRIB").asDouble();

  public static final DoubleField IR_SP_ABS_IR = init(builder,
      "irSpAbsIr", "IR_SP_ABS_IR").asDouble();
  public static final DoubleField IR_SP_ABS_WEIGHT = init(builder,
      "irSpAbsWeight", "IR_SP_ABS_WEIGHT").asDouble();
  public static final DoubleField IR_SP_ABS_IR_CONTRIB = init(builder,
      "irSpAbsIrContrib", "IR_SP_ABS_IR_CONTRIB").asDouble();

  public static final DoubleField IR_IA_ABS_IR = init(builder,
      "irIaAbsIr", "IR_IA_ABS_IR").asDouble();
  public static final DoubleField IR_IA_ABS_WEIGHT = init(builder,
      "irIaAbsWeight", "IR_IA_ABS_WEIGHT").asDouble();
  public static final DoubleField IR_IA_ABS_IR_CONTRIB = init(builder,
      "irIaAbsIrContrib", "IR_IA_ABS_IR_CONTRIB").asDouble();

  public static final DoubleField IR_AA_REL_IR = init(builder,
      "irAaRelIr", "IR_AA_REL_IR").asDouble();
  public static final DoubleField IR_AA_REL_WEIGHT = init(builder,
      "irAaRelWeight", "IR_AA_REL_WEIGHT").asDouble();
  public static final DoubleField IR_AA_REL_IR_CONTRIB = init(builder,
      "irAaRelIrContrib", "IR_AA_REL_IR_CONTRIB").asDouble();

  public static final DoubleField IR_SP_REL_IR = init(builder,
      "irSpRelIr", "IR_SP_REL_IR").asDouble();
  public static final DoubleField IR_SP_REL_WEIGHT = init(builder,
      "irSpRelWeight", "IR_SP_REL_WEIGHT").asDouble();
  public static final DoubleField IR_SP_REL_IR_CONTRIB = init(builder,
      "irSpRelIrContrib", "IR_SP_REL_IR_CONTRIB").asDouble();

  public static final DoubleField IR_IA_REL_IR = init(builder,
      "irIaRelIr", "IR_IA_REL_IR").asDouble();
  public static final DoubleField IR_IA_REL_WEIGHT = init(builder,
      "irIaRelWeight", "IR_IA_REL_WEIGHT").asDouble();
  public static final DoubleField IR_IA_REL_IR_CONTRIB = init(builder,
      "irIaRelIrContrib", "IR_IA_REL_IR_CONTRIB").asDouble();

  public static final DoubleField IR_AA_HIE_IR = init(builder,
      "irAaHieIr", "IR_AA_HIE_IR").asDouble();
  public static final DoubleField IR_AA_HIE_WEIGHT = init(builder,
      "irAaHieWeight", "IR_AA_HIE_WEIGHT").asDouble();
  public static final DoubleField IR_AA_HIE_IR_CONTRIB = init(builder,
      "irAaHieIrContrib", "IR_AA_HIE_IR_CONTRIB").asDouble();

  public static final DoubleField IR_SP_HIE_IR = init(builder,
      "irSpHieIr", "IR_SP_HIE_IR").asDouble();
  public static final DoubleField IR_SP_HIE_WEIGHT = init(builder,
      "irSpHieWeight", "IR_SP_HIE_WEIGHT").asDouble();
  public static final DoubleField IR_SP_HIE_IR_CONTRIB = init(builder,
      "irSpHieIrContrib", "IR_SP_HIE_IR_CONTRIB").asDouble();

  public static final DoubleField IR_IA_HIE_IR = init(builder,
      "irIaHieIr", "IR_IA_HIE_IR").asDouble();
  public static final DoubleField IR_IA_HIE_WEIGHT = init(builder,
      "irIaHieWeight", "IR_IA_HIE_WEIGHT").asDouble();
  public static final DoubleField IR_IA_HIE_IR_CONTRIB = init(builder,
      "irIaHieIrContrib", "IR_IA_HIE_IR_CONTRIB").asDouble();

  /**
   * The RA_XSCCY fields keep the RA metric names but have a single XSCCY group per ABS, REL and
   * HIE, nine fields in all. Like the IR block they call asDouble() with no format, unlike the
   * other RA fields, which pass PERCENT or SIMPLE.
   */
  public static final DoubleField RA_XSCCY_ABS_VOLATILITY = init(builder,
      "raXsCcyAbsVolatility", "RA_XSCCY_ABS_VOLATILITY").asDouble();
  public static final DoubleField RA_XSCCY_ABS_CORRELATION = init(builder,
      "raXsCcyAbsCorrelation", "RA_XSCCY_ABS_CORRELATION").asDouble();
  public static final DoubleField RA_XSCCY_ABS_TE_CONTRIB = init(builder,
      "raXsCcyAbsTeContrib", "RA_XSCCY_ABS_TE_CONTRIB").asDouble();

  public static final DoubleField RA_XSCCY_REL_VOLATILITY = init(builder,
      "raXsCcyRelVolatility", "RA_XSCCY_REL_VOLATILITY").asDouble();
  /**
   * Wrapping differs from its neighbours only because of line length; the call is the same
   * init(...).asDouble() chain as the other XSCCY fields.
   */
  public static final DoubleField RA_XSCCY_REL_CORRELATION = init(
      builder, "raXsCcyRelCorrelation", "RA_XSCCY_REL_CORRELATION")
      .asDouble();
  public static final DoubleField RA_XSCCY_REL_TE_CONTRIB = init(builder,
      "raXsCcyRelTeContrib", "RA_XSCCY_REL_TE_CONTRIB").asDouble();

  public static final DoubleField RA_XSCCY_HIE_VOLATILITY = init(builder,
      "raXsCcyHieVolatility", "RA_XSCCY_HIE_VOLATILITY").asDouble();
  public static final DoubleField RA_XSCCY_HIE_CORRELATION = init(
      builder, "raXsCcyHieCorrelation", "RA_XSCCY_HIE_CORRELATION")
      .asDouble();
  public static final DoubleField RA_XSCCY_HIE_TE_CONTRIB = init(builder,
      "raXsCcyHieTeContrib", "RA_XSCCY_HIE_TE_CONTRIB").asDouble();

  /**
   * The last nine fields, IR_XSCCY, follow the IR metric names with one XSCCY group per ABS, REL
   * and HIE, still without a DoubleFormat. They take setSwingModel 95 to 103, the highest numbers
   * used.
   */
  public static final DoubleField IR_XSCCY_ABS_IR = init(builder,
      "irXsCcyAbsIr", "IR_XSCCY_ABS_IR").asDouble();
  public static final DoubleField IR_XSCCY_ABS_WEIGHT = init(builder,
      "irXsCcyAbsWeight", "IR_XSCCY_ABS_WEIGHT").asDouble();
  public static final DoubleField IR_XSCCY_ABS_IR_CONTRIB = init(
      builder, "irXsCcyAbsIrContrib", "IR_XSCCY_ABS_IR_CONTRIB")
      .asDouble();

  public static final DoubleField IR_XSCCY_REL_IR = init(builder,
      "irXsCcyRelIr", "IR_XSCCY_REL_IR").asDouble();
  public static final DoubleField IR_XSCCY_REL_WEIGHT = init(builder,
      "irXsCcyRelWeight", "IR_XSCCY_REL_WEIGHT").asDouble();
  public static final DoubleField IR_XSCCY_REL_IR_CONTRIB = init(builder,
      "irXsCcyRelIrContrib", "IR_XSCCY_REL_IR_CONTRIB").asDouble();

  public static final DoubleField IR_XSCCY_HIE_IR = init(builder,
      "irXsCcyHieIr", "IR_XSCCY_HIE_IR").asDouble();
  public static final DoubleField IR_XSCCY_HIE_WEIGHT = init(builder,
      "irXsCcyHieWeight", "IR_XSCCY_HIE_WEIGHT").asDouble();
  public static final DoubleField IR_XSCCY_HIE_IR_CONTRIB = init(
      builder, "irXsCcyHieIrContrib", "IR_XSCCY_HIE_IR_CONTRIB")
      .asDouble();

  static {
    // This block runs after all field initialisers above because it comes after them in the class
    // body, so every constant passed here is already set; moving it higher would hand null fields
    // to addKey and registerColumn. ID is the only field declared as key.
    builder.addKey(ID);
    // The type is passed as both arguments, registering it as its own underlying type; this uses
    // the INSTANCE fetched from the builder at the top.
    registerUnderlyingType(INSTANCE, INSTANCE);
    // Each registerColumn call pairs a field of this type with a field of AttrskExpostIndicType
    // and then sets an integer through setSwingModel on what registerColumn returns. The segment
    // link gets 0 and the instrument columns follow, although BEGIN_DATE and END_DATE are
    // registered before PORTF_WEIGHT but numbered after it.
    registerColumn(UD_SEGMENT_ID,
        AttrskExpostIndicType.UD_SEGMENT_ID).setSwingModel(0);
    // The release-number field is paired with AttrskExpostIndicType.ATINS_RELEASE_NUMBER, whose
    // name differs from INSTRUMENT_RELEASE_NUMBER, and it receives the same number, 1, as this
    // instrument link.
    registerColumn(INSTRUMENT_ID,
        AttrskExpostIndicType.INSTRUMENT_ID).setSwingModel(1);
    registerColumn(INSTRUMENT_RELEASE_NUMBER,
        AttrskExpostIndicType.ATINS_RELEASE_NUMBER).setSwingModel(1);
    // BEGIN_DATE and END_DATE take 5 and 6, while PORTF_WEIGHT and PORTF_PERF, registered after
    // them, take 2 and 3; the number passed is independent of registration order, and 4 is passed
    // by no call.
    registerColumn(BEGIN_DATE, AttrskExpostIndicType.BEGIN_DATE)
        .setSwingModel(5);
    registerColumn(END_DATE, AttrskExpostIndicType.END_DATE)
        .setSwingModel(6);
    registerColumn(PORTF_WEIGHT,
        AttrskExpostIndicType.PORTF_WEIGHT).setSwingModel(2);
    registerColumn(PORTF_PERF, AttrskExpostIndicType.PORTF_PERF)
        .setSwingModel(3);
    // From here the numbers rise by one per call up to CORREL_COEF at 15, then resume at 17 for
    // BENCH_WEIGHT; no call in this block passes 16.
    registerColumn(BETA, AttrskExpostIndicType.BETA).setSwingModel(7);
    registerColumn(ALPHA, AttrskExpostIndicType.ALPHA).setSwingModel(8);
    registerColumn(TRACKING_ERROR,
        AttrskExpostIndicType.TRACKING_ERROR).setSwingModel(9);
    registerColumn(PORTF_VOLATILITY,
        AttrskExpostIndicType.PORTF_VOLATILITY).setSwingModel(10);
    registerColumn(BENCH_VOLATILITY,
        AttrskExpostIndicType.BENCH_VOLATILITY).setSwingModel(11);
    registerColumn(PORTF_SHARPE_RATIO,
        AttrskExpostIndicType.PORTF_SHARPE_RATIO).setSwingModel(12);
    registerColumn(BENCH_SHARPE_RATIO,
        AttrskExpostIndicType.SHARPE_BENCH_RATIO).setSwingModel(13);
    registerColumn(TREYNOR_RATIO, AttrskExpostIndicType.TREYNOR_RATIO)
        .setSwingModel(14);
    registerColumn(CORREL_COEF, AttrskExpostIndicType.CORREL_COEF)
        .setSwingModel(15);
    // BENCH_WEIGHT, BENCH_PERF and RATIO_INFO take 17, 18 and 19, the last numbers before the
    // consecutive run from 20 to 103 used by the RD, RA, IR and XSCCY fields.
    registerColumn(BENCH_WEIGHT, AttrskExpostIndicType.BENCH_WEIGHT)
        .setSwingModel(17);
    registerColumn(BENCH_PERF, AttrskExpostIndicType.BENCH_PERF)
        .setSwingModel(18);
    // RATIO_INFO's partner is AttrskExpostIndicType.RATIO_INFO, while its own upper-case name in
    // the field declaration is "ATREI_ABS_INFO_RATIO", so the two sides of the pairing do not
    // share a name.
    registerColumn(RATIO_INFO, AttrskExpostIndicType.RATIO_INFO)
        .setSwingModel(19);
    // From here every partner name is the field name with an ATREI_ prefix, and the numbers
    // increase by exactly one per call in declaration order, so a field's number can be found from
    // its position in the block.
    registerColumn(RD_PORTF_ABS_CONTRIB_VOLATILITY,
        AttrskExpostIndicType.ATREI_RD_PORTF_ABS_CONTRIB_VOLATILITY)
        .setSwingModel(20);
    registerColumn(RD_PORTF_ABS_CONTRIB_CORRELATION,
        AttrskExpostIndicType.ATREI_RD_PORTF_ABS_CONTRIB_CORRELATION)
        .setSwingModel(21);
    registerColumn(RD_PORTF_ABS_VOLAT_CONTRIB,
        AttrskExpostIndicType.ATREI_RD_PORTF_ABS_VOLAT_CONTRIB)
        .setSwingModel(22);
    registerColumn(RD_PORTF_REL_CONTRIB_VOLATILITY,
        AttrskExpostIndicType.ATREI_RD_PORTF_REL_CONTRIB_VOLATILITY)
        .setSwingModel(23);
    registerColumn(RD_PORTF_REL_CONTRIB_CORRELATION,
        AttrskExpostIndicType.ATREI_RD_PORTF_REL_CONTRIB_CORRELATION)
        .setSwingModel(24);
    registerColumn(RD_PORTF_REL_VOLAT_CONTRIB,
        AttrskExpostIndicType.ATREI_RD_PORTF_REL_VOLAT_CONTRIB)
        .setSwingModel(25);
    registerColumn(RD_BENCH_ABS_CONTRIB_VOLATILITY,
        AttrskExpostIndicType.ATREI_RD_BENCH_ABS_CONTRIB_VOLATILITY)
        .setSwingModel(26);
    registerColumn(RD_BENCH_ABS_CONTRIB_CORRELATION,
        AttrskExpostIndicType.ATREI_RD_BENCH_ABS_CONTRIB_CORRELATION)
        .setSwingModel(27);
    registerColumn(RD_BENCH_ABS_VOLAT_CONTRIB,
        AttrskExpostIndicType.ATREI_RD_BENCH_ABS_VOLAT_CONTRIB)
        .setSwingModel(28);
    registerColumn(RD_BENCH_REL_CONTRIB_VOLATILITY,
        AttrskExpostIndicType.ATREI_RD_BENCH_REL_CONTRIB_VOLATILITY)
        .setSwingModel(29);
    registerColumn(RD_BENCH_REL_CONTRIB_CORRELATION,
        AttrskExpostIndicType.ATREI_RD_BENCH_REL_CONTRIB_CORRELATION)
        .setSwingModel(30);
    registerColumn(RD_BENCH_REL_VOLAT_CONTRIB,
        AttrskExpostIndicType.ATREI_RD_BENCH_REL_VOLAT_CONTRIB)
        .setSwingModel(31);
    // Within the RA block the number is 32 + 9 × (ABS 0, REL 1, HIE 2) + 3 × (AA 0, SP 1, IA 2) +
    // (VOLATILITY 0, CORRELATION 1, TE_CONTRIB 2). For example, RA_SP_HIE_CORRELATION gives 32 +
    // 18 + 3 + 1 = 54, as passed below.
    registerColumn(RA_AA_ABS_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_AA_ABS_VOLATILITY)
        .setSwingModel(32);
    registerColumn(RA_AA_ABS_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_AA_ABS_CORRELATION)
        .setSwingModel(33);
    registerColumn(RA_AA_ABS_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_AA_ABS_TE_CONTRIB)
        .setSwingModel(34);
    registerColumn(RA_SP_ABS_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_SP_ABS_VOLATILITY)
        .setSwingModel(35);
    registerColumn(RA_SP_ABS_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_SP_ABS_CORRELATION)
        .setSwingModel(36);
    registerColumn(RA_SP_ABS_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_SP_ABS_TE_CONTRIB)
        .setSwingModel(37);
    registerColumn(RA_IA_ABS_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_IA_ABS_VOLATILITY)
        .setSwingModel(38);
    registerColumn(RA_IA_ABS_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_IA_ABS_CORRELATION)
        .setSwingModel(39);
    registerColumn(RA_IA_ABS_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_IA_ABS_TE_CONTRIB)
        .setSwingModel(40);
    registerColumn(RA_AA_REL_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_AA_REL_VOLATILITY)
        .setSwingModel(41);
    registerColumn(RA_AA_REL_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_AA_REL_CORRELATION)
        .setSwingModel(42);
    registerColumn(RA_AA_REL_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_AA_REL_TE_CONTRIB)
        .setSwingModel(43);
    registerColumn(RA_SP_REL_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_SP_REL_VOLATILITY)
        .setSwingModel(44);
    registerColumn(RA_SP_REL_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_SP_REL_CORRELATION)
        .setSwingModel(45);
    registerColumn(RA_SP_REL_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_SP_REL_TE_CONTRIB)
        .setSwingModel(46);
    registerColumn(RA_IA_REL_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_IA_REL_VOLATILITY)
        .setSwingModel(47);
    registerColumn(RA_IA_REL_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_IA_REL_CORRELATION)
        .setSwingModel(48);
    // Worked case of the RA formula: IA_REL_TE_CONTRIB is 32 + 9 × 1 for REL + 3 × 2 for IA + 2
    // for TE_CONTRIB = 49, matching the value passed here.
    registerColumn(RA_IA_REL_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_IA_REL_TE_CONTRIB)
        .setSwingModel(49);
    // The HIE third of the RA block begins at 32 + 9 × 2 = 50 and ends with RA_IA_HIE_TE_CONTRIB
    // at 58, one below the first IR number.
    registerColumn(RA_AA_HIE_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_AA_HIE_VOLATILITY)
        .setSwingModel(50);
    registerColumn(RA_AA_HIE_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_AA_HIE_CORRELATION)
        .setSwingModel(51);
    registerColumn(RA_AA_HIE_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_AA_HIE_TE_CONTRIB)
        .setSwingModel(52);
    registerColumn(RA_SP_HIE_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_SP_HIE_VOLATILITY)
        .setSwingModel(53);
    registerColumn(RA_SP_HIE_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_SP_HIE_CORRELATION)
        .setSwingModel(54);
    registerColumn(RA_SP_HIE_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_SP_HIE_TE_CONTRIB)
        .setSwingModel(55);
    registerColumn(RA_IA_HIE_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_IA_HIE_VOLATILITY)
        .setSwingModel(56);
    registerColumn(RA_IA_HIE_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_IA_HIE_CORRELATION)
        .setSwingModel(57);
    registerColumn(RA_IA_HIE_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_IA_HIE_TE_CONTRIB)
        .setSwingModel(58);
    // The IR block uses the same formula with base 59 and IR, WEIGHT, IR_CONTRIB as the last
    // index. For example, IR_SP_REL_WEIGHT gives 59 + 9 + 3 + 1 = 72, which is the number
    // registered for it below.
    registerColumn(IR_AA_ABS_IR,
        AttrskExpostIndicType.ATREI_IR_AA_ABS_IR).setSwingModel(59);
    registerColumn(IR_AA_ABS_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_AA_ABS_WEIGHT).setSwingModel(60);
    registerColumn(IR_AA_ABS_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_AA_ABS_IR_CONTRIB)
        .setSwingModel(61);
    registerColumn(IR_SP_ABS_IR,
        AttrskExpostIndicType.ATREI_IR_SP_ABS_IR).setSwingModel(62);
    registerColumn(IR_SP_ABS_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_SP_ABS_WEIGHT).setSwingModel(63);
    registerColumn(IR_SP_ABS_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_SP_ABS_IR_CONTRIB)
        .setSwingModel(64);
    registerColumn(IR_IA_ABS_IR,
        AttrskExpostIndicType.ATREI_IR_IA_ABS_IR).setSwingModel(65);
    registerColumn(IR_IA_ABS_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_IA_ABS_WEIGHT).setSwingModel(66);
    registerColumn(IR_IA_ABS_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_IA_ABS_IR_CONTRIB)
        .setSwingModel(67);
    registerColumn(IR_AA_REL_IR,
        AttrskExpostIndicType.ATREI_IR_AA_REL_IR).setSwingModel(68);
    registerColumn(IR_AA_REL_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_AA_REL_WEIGHT).setSwingModel(69);
    registerColumn(IR_AA_REL_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_AA_REL_IR_CONTRIB)
        .setSwingModel(70);
    registerColumn(IR_SP_REL_IR,
        AttrskExpostIndicType.ATREI_IR_SP_REL_IR).setSwingModel(71);
    registerColumn(IR_SP_REL_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_SP_REL_WEIGHT).setSwingModel(72);
    registerColumn(IR_SP_REL_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_SP_REL_IR_CONTRIB)
        .setSwingModel(73);
    registerColumn(IR_IA_REL_IR,
        AttrskExpostIndicType.ATREI_IR_IA_REL_IR).setSwingModel(74);
    registerColumn(IR_IA_REL_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_IA_REL_WEIGHT).setSwingModel(75);
    registerColumn(IR_IA_REL_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_IA_REL_IR_CONTRIB)
        .setSwingModel(76);
    registerColumn(IR_AA_HIE_IR,
        AttrskExpostIndicType.ATREI_IR_AA_HIE_IR).setSwingModel(77);
    registerColumn(IR_AA_HIE_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_AA_HIE_WEIGHT).setSwingModel(78);
    registerColumn(IR_AA_HIE_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_AA_HIE_IR_CONTRIB)
        .setSwingModel(79);
    registerColumn(IR_SP_HIE_IR,
        AttrskExpostIndicType.ATREI_IR_SP_HIE_IR).setSwingModel(80);
    registerColumn(IR_SP_HIE_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_SP_HIE_WEIGHT).setSwingModel(81);
    registerColumn(IR_SP_HIE_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_SP_HIE_IR_CONTRIB)
        .setSwingModel(82);
    registerColumn(IR_IA_HIE_IR,
        AttrskExpostIndicType.ATREI_IR_IA_HIE_IR).setSwingModel(83);
    registerColumn(IR_IA_HIE_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_IA_HIE_WEIGHT).setSwingModel(84);
    registerColumn(IR_IA_HIE_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_IA_HIE_IR_CONTRIB)
        .setSwingModel(85);
    // The RA_XSCCY block starts at 86 with three numbers per ABS, REL and HIE. For example,
    // RA_XSCCY_HIE_CORRELATION gives 86 + 6 + 1 = 93. Inserting a field anywhere before this point
    // without renumbering shifts nothing automatically, because every number is a literal.
    registerColumn(RA_XSCCY_ABS_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_VOLATILITY)
        .setSwingModel(86);
    registerColumn(RA_XSCCY_ABS_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_CORRELATION)
        .setSwingModel(87);
    registerColumn(RA_XSCCY_ABS_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_TE_CONTRIB)
        .setSwingModel(88);
    registerColumn(RA_XSCCY_REL_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_XSCCY_REL_VOLATILITY)
        .setSwingModel(89);
    registerColumn(RA_XSCCY_REL_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_XSCCY_REL_CORRELATION)
        .setSwingModel(90);
    registerColumn(RA_XSCCY_REL_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_XSCCY_REL_TE_CONTRIB)
        .setSwingModel(91);
    registerColumn(RA_XSCCY_HIE_VOLATILITY,
        AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_VOLATILITY)
        .setSwingModel(92);
    registerColumn(RA_XSCCY_HIE_CORRELATION,
        AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_CORRELATION)
        .setSwingModel(93);
    registerColumn(RA_XSCCY_HIE_TE_CONTRIB,
        AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_TE_CONTRIB)
        .setSwingModel(94);
    // IR_XSCCY takes the final nine numbers, 95 to 103, in the same ABS, REL, HIE order with IR,
    // WEIGHT, IR_CONTRIB inside each.
    registerColumn(IR_XSCCY_ABS_IR,
        AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_IR).setSwingModel(95);
    registerColumn(IR_XSCCY_ABS_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_WEIGHT)
        .setSwingModel(96);
    registerColumn(IR_XSCCY_ABS_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_IR_CONTRIB)
        .setSwingModel(97);
    registerColumn(IR_XSCCY_REL_IR,
        AttrskExpostIndicType.ATREI_IR_XSCCY_REL_IR).setSwingModel(98);
    registerColumn(IR_XSCCY_REL_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_XSCCY_REL_WEIGHT)
        .setSwingModel(99);
    registerColumn(IR_XSCCY_REL_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_XSCCY_REL_IR_CONTRIB)
        .setSwingModel(100);
    registerColumn(IR_XSCCY_HIE_IR,
        AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_IR).setSwingModel(101);
    registerColumn(IR_XSCCY_HIE_WEIGHT,
        AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_WEIGHT)
        .setSwingModel(102);
    // Last column registration; after it every field except ID has been passed to registerColumn
    // exactly once.
    registerColumn(IR_XSCCY_HIE_IR_CONTRIB,
        AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_IR_CONTRIB)
        .setSwingModel(103);
    // The instance registration is wrapped in a CompleteInit and handed to postInit instead of
    // being called here, so it runs only when the builder invokes complete(), not during this
    // block. The anonymous class captures no local state.
    builder.postInit(new CompleteInit() {
      @Override
      public void complete() {
        // RiskExPostTableInstances is used without an import, so it lives in this same package;
        // the call takes no arguments and uses nothing from this block beyond being run through
        // the callback.
        RiskExPostTableInstances.registerAllInitialInstances();
      }
    });
  }

}
