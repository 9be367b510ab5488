/*
 * Describes the columns of a risk result table and maps each one onto the AttrskAmpereType results
 * type, either to an underlying column or to an expression built from sum and diff. Every field is
 * created through one shared ObjectTypeBuilder as the static fields are initialized, in textual
 * order. The static block then runs and registers each field except the ID key, attaching a tag
 * that names its family. Most metric families hold per-component correlation and contribution
 * values plus derived totals. Three reconciliation families compare the ex post (REP), ex ante
 * (REA) and mixed figures component by component. Last, the builder receives a post-init callback
 * that registers the table's initial instances.
 */
package com.brabetor.tablemodel.restitution.risk.ampere;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.TableModels.registerColumn;
import static com.brabetor.core.mo.utils.TableModels.registerUnderlyingType;
import static com.brabetor.core.mo.utils.Tag.EX_ANTE_TRACKING_ERROR;
import static com.brabetor.core.mo.utils.Tag.EX_ANTE_VOLATILITY;
import static com.brabetor.core.mo.utils.Tag.EX_POST_TRACKING_ERROR;
import static com.brabetor.core.mo.utils.Tag.EX_POST_VOLATILITY;
import static com.brabetor.core.mo.utils.Tag.TRACKING_ERROR_RECONCILIATION;
import static com.brabetor.core.mo.utils.Tag.VOLATILITY_RECONCILIATION;
import static com.brabetor.core.mo.utils.operators.Ops.diff;
import static com.brabetor.core.mo.utils.operators.Ops.ops;
import static com.brabetor.core.mo.utils.operators.Ops.sum;
import static com.brabetor.core.mo.utils.operators.Ops.value;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.CompleteInit;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrskAmpereType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

/**
 * Has no instance members and all of its state is static. Java sets that state up once, during
 * class initialization, in textual order: the builder, INSTANCE, each field, and then the static
 * block. Because the static block comes last, every field it references is already built when it
 * runs.
 */
public class RiskAmpereTableType {

	/**
	 * Shared by every init call below and by the static block, so it must stay above all field
	 * declarations, since Java rejects a forward reference to it by simple name. setNotInDatabase
	 * marks the type as having no table of its own, so its columns are supplied by the
	 * registerColumn calls in the static block.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereTable").setNotInDatabase();

	/**
	 * Handle that other code uses for this table type. It is taken from the builder before any
	 * field is declared, and the static block passes it to registerUnderlyingType to tie it to
	 * AttrskAmpereType.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Declared non-null and made the type's key by addKey in the static block. Unlike every other
	 * field, it is never passed to registerColumn.
	 */
	private static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * No null allowance or default is set on this link, unlike BENCH_ID and PORTF_CONFIG_ID, so
	 * whatever the builder applies when neither is given holds here.
	 */
	private static final LinkField PORTF_ID = init(builder, "atptfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

	/**
	 * Nullable. When no value is supplied, it defaults to BenchmarkType.ALL_BENCHMARKS_ID rather
	 * than to null.
	 */
	private static final LinkField BENCH_ID = init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
			.setDefaultValue(BenchmarkType.ALL_BENCHMARKS_ID).asLink(BenchmarkType.INSTANCE);

	/**
	 * Nullable with a default of 1. The static block maps it to AttrskAmpereType.PORTF_CONFIG_ID.
	 */
	private static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID")
			.setNullAllowed(true).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);

	/**
	 * The only field built with asSoftLink instead of asLink. INSTR_CODE and the three
	 * external-code fields are read through the same underlying ATINS_ID column in the static
	 * block.
	 */
	private static final LinkField ATINS_ID = init(builder, "atinsId", "ATINS_ID").setNullAllowed(true)
			.asSoftLink(ATTRInstrRefType.INSTANCE);

	/**
	 * Public string column of length 80. It has no same-named underlying column and is reached
	 * through a two-step path: the ATINS_ID link, then ATTRInstrRefType.CODE.
	 */
	public static final StringField INSTR_CODE = init(builder, "instrCode", "INSTR_CODE").asString(80);

	/**
	 * Each of the three external-code columns gets its own ExternalCodeHeaderStringifier in the
	 * static block, built with the field and its index, 1 to 3. That stringifier builds the column
	 * header, so the header is not taken from a fixed label.
	 */
	public static final StringField INSTR_EXTERNAL_CODE_1 = init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);

	public static final StringField INSTR_EXTERNAL_CODE_2 = init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);

	public static final StringField INSTR_EXTERNAL_CODE_3 = init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

	/**
	 * Mapped one to one onto AttrskAmpereType.ATINS_RELEASE_NUMBER. It is private, like the other
	 * key and context fields, while the metric fields are public.
	 */
	private static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();

	/**
	 * BEGIN_DATE, END_DATE and CALCUL_DATE are declared non-null. The separate ex post and ex ante
	 * window dates below allow null.
	 */
	private static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

	private static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();

	private static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

	/**
	 * The ex post and ex ante begin and end dates are nullable and map to same-named underlying
	 * columns. These are plain dates, whereas RUNNING_DATE is a date-time.
	 */
	private static final DateField END_DATE_EX_POST = init(builder, "endDateExPost", "END_DATE_EX_POST").setNullAllowed(true).asDate();

	private static final DateField BEGIN_DATE_EX_POST = init(builder, "beginDateExPost", "BEGIN_DATE_EX_POST").setNullAllowed(true).asDate();

	private static final DateField END_DATE_EX_ANTE = init(builder, "endDateExAnte", "END_DATE_EX_ANTE").setNullAllowed(true).asDate();

	private static final DateField BEGIN_DATE_EX_ANTE = init(builder, "beginDateExAnte", "BEGIN_DATE_EX_ANTE").setNullAllowed(true).asDate();

	/**
	 * FREQUENCY_ID and SAMPLING_FREQUENCY_ID both link to TFrequencyType and map to their own,
	 * separate underlying columns.
	 */
	private static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

	private static final LinkField SAMPLING_FREQUENCY_ID = init(builder, "samplingFrequencyId", "SAMPLING_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

	/**
	 * The segment link is nullable. The group link below sets no null allowance.
	 */
	private static final LinkField UD_SEGMENT_ID = init(builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);

	private static final LinkField USER_DEFINED_GROUP_ID = init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);

	/**
	 * From here on, every metric field is a public double shown in percent format. Fields with the
	 * REA prefix are tagged EX_ANTE_VOLATILITY in the static block. CORREL and CONTRIB fields come
	 * in pairs for allocation, FIF_MGT, alpha, currency allocation and X effect currency. The sync
	 * market, X FIF ref, X CCY X and X CCY components have a CORREL value only.
	 */
	public static final DoubleField REA_AVERAGE_WEIGHT = init(builder, "reaAverageWeight", "REA_AVERAGE_WEIGHT").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_ALLOCATION_CORREL = init(builder, "reaAllocationCorrel", "REA_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_ALLOCATION_CONTRIB = init(builder, "reaAllocationContrib", "REA_ALLOCATION_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_FIF_MGT_CORREL = init(builder, "reaFifMgtCorrel", "REA_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_FIF_MGT_CONTRIB = init(builder, "reaFifMgtContrib", "REA_FIF_MGT_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_ALPHA_CORREL = init(builder, "reaAlphaCorrel", "REA_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_ALPHA_CONTRIB = init(builder, "reaAlphaContrib", "REA_ALPHA_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_CCY_ALLOC_CORREL = init(builder, "reaCcyAllocCorrel", "REA_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_CCY_ALLOC_CONTRIB = init(builder, "reaCcyAllocContrib", "REA_CCY_ALLOC_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_SYNC_MKT_ALLOC_CORREL = init(builder, "reaSyncMktAllocCorrel", "REA_SYNC_MKT_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_X_EFFECT_CCY_CORREL = init(builder, "reaXEffectCcyCorrel", "REA_X_EFFECT_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_X_EFFECT_CCY_CONTRIB = init(builder, "reaXEffectCcyContrib", "REA_X_EFFECT_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_X_FIF_REF_CORREL = init(builder, "reaXFifRefCorrel", "REA_X_FIF_REF_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_X_CCY_X_CORREL = init(builder, "reaXCcyXCorrel", "REA_X_CCY_X_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REA_X_CCY_CORREL = init(builder, "reaXCcyCorrel", "REA_X_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	/**
	 * Has no underlying column. The static block defines it as the sum of the nine REA CORREL
	 * fields.
	 */
	public static final DoubleField REA_VARIANCE_TOTALE = init(builder, "reaVarianceTotale", "REA_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	/**
	 * Has no underlying column. The static block defines it as the sum of the five REA CONTRIB
	 * fields.
	 */
	public static final DoubleField REA_CONTRIB_TOTALE = init(builder, "reaContribTotale", "REA_CONTRIB_TOTALE").asDouble(DoubleFormat.PERCENT);

	/**
	 * Mapped directly and tagged EX_POST_VOLATILITY, but it is not a term of REP_CONTRIB_TOTALE or
	 * REP_VARIANCE_TOTALE.
	 */
	public static final DoubleField REP_CONTRIB_VARIANCE = init(builder, "repContribVariance", "REP_CONTRIB_VARIANCE").asDouble(DoubleFormat.PERCENT);

	/**
	 * Its builder name and column name carry no TE prefix (repExcessReturnVariance,
	 * REP_EXCESS_RETURN_VARIANCE), yet it maps to AttrskAmpereType.TE_REP_EXCESS_RETURN_VARIANCE
	 * and is tagged EX_POST_TRACKING_ERROR. Lookups by column name must use the unprefixed form.
	 */
	public static final DoubleField TE_REP_EXCESS_RETURN_VARIANCE = init(builder, "repExcessReturnVariance", "REP_EXCESS_RETURN_VARIANCE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_AVERAGE_WEIGHT = init(builder, "repAverageWeight", "REP_AVERAGE_WEIGHT").asDouble(DoubleFormat.PERCENT);

	/**
	 * Derived in the static block from the same nine CORREL components as the REA variance total,
	 * taken from the REP fields instead.
	 */
	public static final DoubleField REP_VARIANCE_TOTALE = init(builder, "repVarianceTotale", "REP_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	/**
	 * Derived in the static block as the sum of the five REP CONTRIB fields.
	 */
	public static final DoubleField REP_CONTRIB_TOTALE = init(builder, "repContribTotale", "REP_CONTRIB_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_ALLOCATION_CORREL = init(builder, "repAllocationCorrel", "REP_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_ALLOCATION_CONTRIB = init(builder, "repAllocationContrib", "REP_ALLOCATION_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_FIF_MGT_CORREL = init(builder, "repFifMgtCorrel", "REP_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_FIF_MGT_CONTRIB = init(builder, "repFifMgtContrib", "REP_FIF_MGT_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_ALPHA_CORREL = init(builder, "repAlphaCorrel", "REP_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_ALPHA_CONTRIB = init(builder, "repAlphaContrib", "REP_ALPHA_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_CCY_ALLOC_CORREL = init(builder, "repCcyAllocCorrel", "REP_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_CCY_ALLOC_CONTRIB = init(builder, "repCcyAllocContrib", "REP_CCY_ALLOC_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_SYNC_MKT_ALLOC_CORREL = init(builder, "repSyncMktAllocCorrel", "REP_SYNC_MKT_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_X_EFFECT_CCY_CORREL = init(builder, "repXEffectCcyCorrel", "REP_X_EFFECT_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_X_EFFECT_CCY_CONTRIB = init(builder, "repXEffectCcyContrib", "REP_X_EFFECT_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_X_FIF_REF_CORREL = init(builder, "repXFifRefCorrel", "REP_X_FIF_REF_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_X_CCY_X_CORREL = init(builder, "repXCcyXCorrel", "REP_X_CCY_X_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField REP_X_CCY_CORREL = init(builder, "repXCcyCorrel", "REP_X_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	
	/**
	 * Both TE_REP totals are derived in the static block. The TE families use a different set of
	 * components from the volatility families: X alloc CCY, X FIF alpha CCY and an alloc-alpha
	 * hybrid term, with no sync market or X CCY terms.
	 */
	public static final DoubleField TE_REP_VARIANCE_TOTALE = init(builder, "teRepVarianceTotale", "TE_REP_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField TE_REP_CONTRIB_TOTALE = init(builder, "teRepContribTotale", "TE_REP_CONTRIB_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_ALLOCATION_CORREL = init(builder, "teRepAllocationCorrel", "TE_REP_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_ALLOCATION_CONTRIB = init(builder, "teRepAllocationContrib", "TE_REP_ALLOCATION_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_FIF_MGT_CORREL = init(builder, "teRepFifMgtCorrel", "TE_REP_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_FIF_MGT_CONTRIB = init(builder, "teRepFifMgtContrib", "TE_REP_FIF_MGT_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_ALPHA_CORREL = init(builder, "teRepAlphaCorrel", "TE_REP_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_ALPHA_CONTRIB = init(builder, "teRepAlphaContrib", "TE_REP_ALPHA_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_CCY_ALLOC_CORREL = init(builder, "teRepCcyAllocCorrel", "TE_REP_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_CCY_ALLOC_CONTRIB = init(builder, "teRepCcyAllocContrib", "TE_REP_CCY_ALLOC_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_X_ALLOC_CCY_CORREL = init(builder, "teRepXAllocCcyCorrel", "TE_REP_X_ALLOC_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_X_ALLOC_CCY_CONTRIB = init(builder, "teRepXAllocCcyContrib", "TE_REP_X_ALLOC_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_X_FIF_ALPHA_CCY_CORREL = init(builder, "teRepXFifAlphaCcyCorrel", "TE_REP_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REP_X_FIF_ALPHA_CCY_CONTRIB = init(builder, "teRepXFifAlphaCcyContrib", "TE_REP_X_FIF_ALPHA_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

	/**
	 * Its column name shortens HYBRID to HYB, as the other hybrid fields' column names do, so the
	 * builder name and column name differ in more than case.
	 */
	public static final DoubleField TE_REP_ALLOC_ALPHA_HYBRID_CORREL = init(builder, "teRepAllocAlphaHybridCorrel", "TE_REP_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

	/**
	 * The TE_REA totals are derived in the static block exactly like the TE_REP totals, but over
	 * the TE_REA fields. The TE_REA family has no excess-return field.
	 */
	public static final DoubleField TE_REA_VARIANCE_TOTALE = init(builder, "teReaVarianceTotale", "TE_REA_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_CONTRIB_TOTALE = init(builder, "teReaContribTotale", "TE_REA_CONTRIB_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_ALLOCATION_CORREL = init(builder, "teReaAllocationCorrel", "TE_REA_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_ALLOCATION_CONTRIB = init(builder, "teReaAllocationContrib", "TE_REA_ALLOCATION_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_FIF_MGT_CORREL = init(builder, "teReaFifMgtCorrel", "TE_REA_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_FIF_MGT_CONTRIB = init(builder, "teReaFifMgtContrib", "TE_REA_FIF_MGT_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_ALPHA_CORREL = init(builder, "teReaAlphaCorrel", "TE_REA_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_ALPHA_CONTRIB = init(builder, "teReaAlphaContrib", "TE_REA_ALPHA_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_CCY_ALLOC_CORREL = init(builder, "teReaCcyAllocCorrel", "TE_REA_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_CCY_ALLOC_CONTRIB = init(builder, "teReaCcyAllocContrib", "TE_REA_CCY_ALLOC_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_X_ALLOC_CCY_CORREL = init(builder, "teReaXAllocCcyCorrel", "TE_REA_X_ALLOC_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_X_ALLOC_CCY_CONTRIB = init(builder, "teReaXAllocCcyContrib", "TE_REA_X_ALLOC_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_X_FIF_ALPHA_CCY_CORREL = init(builder, "teReaXFifAlphaCcyCorrel", "TE_REA_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_X_FIF_ALPHA_CCY_CONTRIB = init(builder, "teReaXFifAlphaCcyContrib", "TE_REA_X_FIF_ALPHA_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField TE_REA_ALLOC_ALPHA_HYBRID_CORREL = init(builder, "teReaAllocAlphaHybridCorrel", "TE_REA_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

	/**
	 * The ENV fields have no direct column. In the static block, each component is a diff of the
	 * MIXED underlying value against the REA value, and ENV_VARIANCE_TOTALE sums those diffs.
	 */
	public static final DoubleField ENV_VARIANCE_TOTALE = init(builder, "envVarianceTotale", "ENV_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_ALLOCATION_CORREL = init(builder, "envAllocationCorrel", "ENV_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_FIF_MGT_CORREL = init(builder, "envFifMgtCorrel", "ENV_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_ALPHA_CORREL = init(builder, "envAlphaCorrel", "ENV_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_CCY_ALLOC_CORREL = init(builder, "envCcyAllocCorrel", "ENV_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_SYNC_MKT_ALLOC_CORREL = init(builder, "envSyncMktAllocCorrel", "ENV_SYNC_MKT_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_X_EFFECT_CCY_CORREL = init(builder, "envXEffectCcyCorrel", "ENV_X_EFFECT_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_X_FIF_REF_CORREL = init(builder, "envXFifRefCorrel", "ENV_X_FIF_REF_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_X_CCY_X_CORREL = init(builder, "envXCcyXCorrel", "ENV_X_CCY_X_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_X_CCY_CORREL = init(builder, "envXCcyCorrel", "ENV_X_CCY_CORREL").asDouble(DoubleFormat.PERCENT);
	
	/**
	 * The ENV_TE fields use the same diff pattern on the TE columns: MIXED_TE against TE_REA.
	 */
	public static final DoubleField ENV_TE_VARIANCE_TOTALE = init(builder, "envTeVarianceTotale", "ENV_TE_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField ENV_TE_ALLOCATION_CORREL = init(builder, "envTeAllocationCorrel", "ENV_TE_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_TE_FIF_MGT_CORREL = init(builder, "envTeFifMgtCorrel", "ENV_TE_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_TE_ALPHA_CORREL = init(builder, "envTeAlphaCorrel", "ENV_TE_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_TE_CCY_ALLOC_CORREL = init(builder, "envTeCcyAllocCorrel", "ENV_TE_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_TE_X_ALLOC_CCY_CORREL = init(builder, "envTeXAllocCcyCorrel", "ENV_TE_X_ALLOC_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_TE_X_FIF_ALPHA_CCY_CORREL = init(builder, "envTeXFifAlphaCcyCorrel", "ENV_TE_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ENV_TE_ALLOC_ALPHA_HYBRID_CORREL = init(builder, "envTeAllocAlphaHybridCorrel", "ENV_TE_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

	/**
	 * Each STRAT component is a diff of the REP value against the MIXED value, the second leg
	 * after ENV's MIXED-against-REA leg. With REA 2.0, MIXED 2.3 and REP 2.5 for one component,
	 * ENV gives 0.3 and STRAT gives 0.2.
	 */
	public static final DoubleField STRAT_VARIANCE_TOTALE = init(builder, "stratVarianceTotale", "STRAT_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_ALLOCATION_CORREL = init(builder, "stratAllocationCorrel", "STRAT_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_FIF_MGT_CORREL = init(builder, "stratFifMgtCorrel", "STRAT_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_ALPHA_CORREL = init(builder, "stratAlphaCorrel", "STRAT_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_CCY_ALLOC_CORREL = init(builder, "stratCcyAllocCorrel", "STRAT_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_SYNC_MKT_ALLOC_CORREL = init(builder, "stratSyncMktAllocCorrel", "STRAT_SYNC_MKT_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_X_EFFECT_CCY_CORREL = init(builder, "stratXEffectCcyCorrel", "STRAT_X_EFFECT_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_X_FIF_REF_CORREL = init(builder, "stratXFifRefCorrel", "STRAT_X_FIF_REF_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_X_CCY_X_CORREL = init(builder, "stratXCcyXCorrel", "STRAT_X_CCY_X_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_X_CCY_CORREL = init(builder, "stratXCcyCorrel", "STRAT_X_CCY_CORREL").asDouble(DoubleFormat.PERCENT);
	
	/**
	 * The STRAT_TE fields pair TE_REP against MIXED_TE in the same way.
	 */
	public static final DoubleField STRAT_TE_VARIANCE_TOTALE = init(builder, "stratTeVarianceTotale", "STRAT_TE_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField STRAT_TE_ALLOCATION_CORREL = init(builder, "stratTeAllocationCorrel", "STRAT_TE_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_TE_FIF_MGT_CORREL = init(builder, "stratTeFifMgtCorrel", "STRAT_TE_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_TE_ALPHA_CORREL = init(builder, "stratTeAlphaCorrel", "STRAT_TE_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_TE_CCY_ALLOC_CORREL = init(builder, "stratTeCcyAllocCorrel", "STRAT_TE_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_TE_X_ALLOC_CCY_CORREL = init(builder, "stratTeXAllocCcyCorrel", "STRAT_TE_X_ALLOC_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_TE_X_FIF_ALPHA_CCY_CORREL = init(builder, "stratTeXFifAlphaCcyCorrel", "STRAT_TE_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STRAT_TE_ALLOC_ALPHA_HYBRID_CORREL = init(builder, "stratTeAllocAlphaHybridCorrel", "STRAT_TE_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

	/**
	 * Each GAP component is a diff of REP against REA directly, so it spans both legs. In the
	 * example above, GAP is 2.5 - 2.0 = 0.5, which equals ENV 0.3 plus STRAT 0.2.
	 */
	public static final DoubleField GAP_VARIANCE_TOTALE = init(builder, "gapVarianceTotale", "GAP_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_ALLOCATION_CORREL = init(builder, "gapAllocationCorrel", "GAP_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_FIF_MGT_CORREL = init(builder, "gapFifMgtCorrel", "GAP_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_ALPHA_CORREL = init(builder, "gapAlphaCorrel", "GAP_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_CCY_ALLOC_CORREL = init(builder, "gapCcyAllocCorrel", "GAP_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_SYNC_MKT_ALLOC_CORREL = init(builder, "gapSyncMktAllocCorrel", "GAP_SYNC_MKT_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_X_EFFECT_CCY_CORREL = init(builder, "gapXEffectCcyCorrel", "GAP_X_EFFECT_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_X_FIF_REF_CORREL = init(builder, "gapXFifRefCorrel", "GAP_X_FIF_REF_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_X_CCY_X_CORREL = init(builder, "gapXCcyXCorrel", "GAP_X_CCY_X_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_X_CCY_CORREL = init(builder, "gapXCcyCorrel", "GAP_X_CCY_CORREL").asDouble(DoubleFormat.PERCENT);
	
	/**
	 * The GAP_TE fields pair TE_REP against TE_REA for the seven TE components and sum them into
	 * GAP_TE_VARIANCE_TOTALE.
	 */
	public static final DoubleField GAP_TE_VARIANCE_TOTALE = init(builder, "gapTeVarianceTotale", "GAP_TE_VARIANCE_TOTALE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_ALLOCATION_CORREL = init(builder, "gapTeAllocationCorrel", "GAP_TE_ALLOCATION_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_FIF_MGT_CORREL = init(builder, "gapTeFifMgtCorrel", "GAP_TE_FIF_MGT_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_ALPHA_CORREL = init(builder, "gapTeAlphaCorrel", "GAP_TE_ALPHA_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_CCY_ALLOC_CORREL = init(builder, "gapTeCcyAllocCorrel", "GAP_TE_CCY_ALLOC_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_X_ALLOC_CCY_CORREL = init(builder, "gapTeXAllocCcyCorrel", "GAP_TE_X_ALLOC_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_X_FIF_ALPHA_CCY_CORREL = init(builder, "gapTeXFifAlphaCcyCorrel", "GAP_TE_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField GAP_TE_ALLOC_ALPHA_HYBRID_CORREL = init(builder, "gapTeAllocAlphaHybridCorrel", "GAP_TE_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

	/**
	 * Nullable link to TechUserType, mapped directly to AttrskAmpereType.USER_ID.
	 */
	public static final LinkField USER_ID = init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

	/**
	 * The only field declared with asDateTime, so it carries a time of day and not just a date.
	 */
	public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();
	
	
	static {
		// Makes ID the key of the type. ID receives no registerColumn mapping in this block.
		builder.addKey(ID);
		// Ties this table type to AttrskAmpereType. Every later registerColumn call names an
		// AttrskAmpereType field or an expression, in place of a column of this type's own.
		registerUnderlyingType(INSTANCE, AttrskAmpereType.INSTANCE);
		// The two-argument form maps a field to one same-level column of the underlying type.
		registerColumn(USER_ID, AttrskAmpereType.USER_ID);
		registerColumn(RUNNING_DATE, AttrskAmpereType.RUNNING_DATE);
		// KEYS.
		registerColumn(PORTF_CONFIG_ID, AttrskAmpereType.PORTF_CONFIG_ID);
		registerColumn(PORTF_ID, AttrskAmpereType.PORTF_ID);
		registerColumn(BENCH_ID, AttrskAmpereType.BENCH_ID);
		registerColumn(PORTF_CONFIG_ID, AttrskAmpereType.PORTF_CONFIG_ID);
		// INSTR REF
		registerColumn(ATINS_ID, AttrskAmpereType.ATINS_ID);
		// The three-argument form walks a path: first the ATINS_ID link on AttrskAmpereType, then
		// the named field on ATTRInstrRefType.
		registerColumn(INSTR_CODE, AttrskAmpereType.ATINS_ID, ATTRInstrRefType.CODE);
		// registerColumn returns an object that accepts further settings. Here it takes a header
		// stringifier built with the field and index 1. The next two lines repeat this with
		// indices 2 and 3.
		registerColumn(INSTR_EXTERNAL_CODE_1, AttrskAmpereType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_1).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
		registerColumn(INSTR_EXTERNAL_CODE_2, AttrskAmpereType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_2).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
		registerColumn(INSTR_EXTERNAL_CODE_3, AttrskAmpereType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_3).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));
		// Read straight from the underlying type, not through the ATINS_ID link as the code fields
		// above are.
		registerColumn(ATINS_RELEASE_NUMBER, AttrskAmpereType.ATINS_RELEASE_NUMBER);	
		// DATES.
		registerColumn(CALCUL_DATE, AttrskAmpereType.CALCUL_DATE);
		registerColumn(BEGIN_DATE, AttrskAmpereType.BEGIN_DATE);
		registerColumn(END_DATE, AttrskAmpereType.END_DATE);
		registerColumn(END_DATE_EX_POST, AttrskAmpereType.END_DATE_EX_POST);
		registerColumn(BEGIN_DATE_EX_POST, AttrskAmpereType.BEGIN_DATE_EX_POST);
		registerColumn(END_DATE_EX_ANTE, AttrskAmpereType.END_DATE_EX_ANTE);
		registerColumn(BEGIN_DATE_EX_ANTE, AttrskAmpereType.BEGIN_DATE_EX_ANTE);
		
		// Frequency, sampling frequency, segment and group links map directly, and none of them
		// gets a tag.
		registerColumn(FREQUENCY_ID, AttrskAmpereType.FREQUENCY_ID);
		registerColumn(SAMPLING_FREQUENCY_ID, AttrskAmpereType.SAMPLING_FREQUENCY_ID);
		registerColumn(UD_SEGMENT_ID, AttrskAmpereType.UD_SEGMENT_ID);
		registerColumn(USER_DEFINED_GROUP_ID, AttrskAmpereType.USER_DEFINED_GROUP_ID);
		// VOLATILITE EX ANTE
		registerColumn(REA_AVERAGE_WEIGHT, AttrskAmpereType.REA_AVERAGE_WEIGHT).addTag(EX_ANTE_VOLATILITY);
		// Each REA field maps to its same-named AttrskAmpereType column and gets
		// EX_ANTE_VOLATILITY. addTag works on the result of registerColumn, as the header
		// stringifiers above do.
		registerColumn(REA_ALLOCATION_CORREL, AttrskAmpereType.REA_ALLOCATION_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_ALLOCATION_CONTRIB, AttrskAmpereType.REA_ALLOCATION_CONTRIB).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_FIF_MGT_CORREL, AttrskAmpereType.REA_FIF_MGT_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_FIF_MGT_CONTRIB, AttrskAmpereType.REA_FIF_MGT_CONTRIB).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_ALPHA_CORREL, AttrskAmpereType.REA_ALPHA_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_ALPHA_CONTRIB, AttrskAmpereType.REA_ALPHA_CONTRIB).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_CCY_ALLOC_CORREL, AttrskAmpereType.REA_CCY_ALLOC_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_CCY_ALLOC_CONTRIB, AttrskAmpereType.REA_CCY_ALLOC_CONTRIB).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_SYNC_MKT_ALLOC_CORREL, AttrskAmpereType.REA_SYNC_MKT_ALLOC_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_X_EFFECT_CCY_CORREL, AttrskAmpereType.REA_X_EFFECT_CCY_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_X_EFFECT_CCY_CONTRIB, AttrskAmpereType.REA_X_EFFECT_CCY_CONTRIB).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_X_FIF_REF_CORREL, AttrskAmpereType.REA_X_FIF_REF_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_X_CCY_X_CORREL, AttrskAmpereType.REA_X_CCY_X_CORREL).addTag(EX_ANTE_VOLATILITY);
		registerColumn(REA_X_CCY_CORREL, AttrskAmpereType.REA_X_CCY_CORREL).addTag(EX_ANTE_VOLATILITY);
		// The total contribution is an outer sum of a four-term inner sum plus the X effect CCY
		// contribution. With allocation 1.0, FIF_MGT 2.0, alpha 0.5, CCY alloc 0.25 and X effect
		// 0.25, the inner sum is 3.75 and the total is 4.0. The operands are this table's own
		// fields (ops), not underlying values.
		registerColumn(REA_CONTRIB_TOTALE, sum( //
				sum( // 
						ops(REA_ALLOCATION_CONTRIB), //
						ops(REA_FIF_MGT_CONTRIB), //
						ops(REA_ALPHA_CONTRIB), //
						ops(REA_CCY_ALLOC_CONTRIB) //
				), ops(REA_X_EFFECT_CCY_CONTRIB) //
		)).addTag(EX_ANTE_VOLATILITY);
		// Sums nine CORREL terms as two four-term groups plus the sync market term. The grouping
		// does not change the set of terms. With each of the nine at 0.1, the total is 0.9.
		registerColumn(REA_VARIANCE_TOTALE, sum( //
				sum(//
						ops(REA_ALLOCATION_CORREL), //
						ops(REA_FIF_MGT_CORREL), //
						ops(REA_ALPHA_CORREL), //
						ops(REA_CCY_ALLOC_CORREL) //
				), sum( //
						ops(REA_X_EFFECT_CCY_CORREL), //
						ops(REA_X_CCY_CORREL), //
						ops(REA_X_CCY_X_CORREL), //
						ops(REA_X_FIF_REF_CORREL) //
				), //
				ops(REA_SYNC_MKT_ALLOC_CORREL) //
		)).addTag(EX_ANTE_VOLATILITY);
		// VOLATILITE EX POST
		registerColumn(REP_AVERAGE_WEIGHT, AttrskAmpereType.REP_AVERAGE_WEIGHT).addTag(EX_POST_VOLATILITY);
		// Registered with the ex post volatility tag like the rest of this group, but it does not
		// appear in either REP total below.
		registerColumn(REP_CONTRIB_VARIANCE, AttrskAmpereType.REP_CONTRIB_VARIANCE).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_ALLOCATION_CORREL, AttrskAmpereType.REP_ALLOCATION_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_ALLOCATION_CONTRIB, AttrskAmpereType.REP_ALLOCATION_CONTRIB).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_FIF_MGT_CORREL, AttrskAmpereType.REP_FIF_MGT_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_FIF_MGT_CONTRIB, AttrskAmpereType.REP_FIF_MGT_CONTRIB).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_ALPHA_CORREL, AttrskAmpereType.REP_ALPHA_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_ALPHA_CONTRIB, AttrskAmpereType.REP_ALPHA_CONTRIB).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_CCY_ALLOC_CORREL, AttrskAmpereType.REP_CCY_ALLOC_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_CCY_ALLOC_CONTRIB, AttrskAmpereType.REP_CCY_ALLOC_CONTRIB).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_SYNC_MKT_ALLOC_CORREL, AttrskAmpereType.REP_SYNC_MKT_ALLOC_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_X_EFFECT_CCY_CORREL, AttrskAmpereType.REP_X_EFFECT_CCY_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_X_EFFECT_CCY_CONTRIB, AttrskAmpereType.REP_X_EFFECT_CCY_CONTRIB).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_X_FIF_REF_CORREL, AttrskAmpereType.REP_X_FIF_REF_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_X_CCY_X_CORREL, AttrskAmpereType.REP_X_CCY_X_CORREL).addTag(EX_POST_VOLATILITY);
		registerColumn(REP_X_CCY_CORREL, AttrskAmpereType.REP_X_CCY_CORREL).addTag(EX_POST_VOLATILITY);
		
		// Same shape as REA_CONTRIB_TOTALE over the REP CONTRIB fields: four components, then the
		// X effect CCY contribution.
		registerColumn(REP_CONTRIB_TOTALE, sum( //
				sum( //
						ops(REP_ALLOCATION_CONTRIB), //
						ops(REP_FIF_MGT_CONTRIB), //
						ops(REP_ALPHA_CONTRIB), //
						ops(REP_CCY_ALLOC_CONTRIB) //
				), //
				ops(REP_X_EFFECT_CCY_CONTRIB) //
		)).addTag(EX_POST_VOLATILITY);
		// Same nine-term shape as REA_VARIANCE_TOTALE over the REP CORREL fields. It is tagged
		// EX_POST_VOLATILITY so that it groups with its components.
		registerColumn(REP_VARIANCE_TOTALE,
				sum( //
						sum(//
								ops(REP_ALLOCATION_CORREL), //
								ops(REP_FIF_MGT_CORREL), //
								ops(REP_ALPHA_CORREL), //
								ops(REP_CCY_ALLOC_CORREL) //
						), //
						sum( //
								ops(REP_X_EFFECT_CCY_CORREL), //
								ops(REP_X_CCY_CORREL), //
								ops(REP_X_CCY_X_CORREL), //
								ops(REP_X_FIF_REF_CORREL) //
						), //
						ops(REP_SYNC_MKT_ALLOC_CORREL)//
		)).addTag(EX_POST_VOLATILITY);
		// TE EX POST
		registerColumn(TE_REP_ALLOCATION_CORREL, AttrskAmpereType.TE_REP_ALLOCATION_CORREL).addTag(EX_POST_TRACKING_ERROR);
		// The TE_REP fields map to same-named underlying columns and carry EX_POST_TRACKING_ERROR.
		registerColumn(TE_REP_ALLOCATION_CONTRIB, AttrskAmpereType.TE_REP_ALLOCATION_CONTRIB).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_FIF_MGT_CORREL, AttrskAmpereType.TE_REP_FIF_MGT_CORREL).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_FIF_MGT_CONTRIB, AttrskAmpereType.TE_REP_FIF_MGT_CONTRIB).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_ALPHA_CORREL, AttrskAmpereType.TE_REP_ALPHA_CORREL).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_ALPHA_CONTRIB, AttrskAmpereType.TE_REP_ALPHA_CONTRIB).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_CCY_ALLOC_CORREL, AttrskAmpereType.TE_REP_CCY_ALLOC_CORREL).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_CCY_ALLOC_CONTRIB, AttrskAmpereType.TE_REP_CCY_ALLOC_CONTRIB).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_X_ALLOC_CCY_CORREL, AttrskAmpereType.TE_REP_X_ALLOC_CCY_CORREL).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_X_ALLOC_CCY_CONTRIB, AttrskAmpereType.TE_REP_X_ALLOC_CCY_CONTRIB).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_X_FIF_ALPHA_CCY_CORREL, AttrskAmpereType.TE_REP_X_FIF_ALPHA_CCY_CORREL).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_X_FIF_ALPHA_CCY_CONTRIB, AttrskAmpereType.TE_REP_X_FIF_ALPHA_CCY_CONTRIB).addTag(EX_POST_TRACKING_ERROR);
		registerColumn(TE_REP_ALLOC_ALPHA_HYBRID_CORREL, AttrskAmpereType.TE_REP_ALLOC_ALPHA_HYBRID_CORREL).addTag(EX_POST_TRACKING_ERROR);
		// The excess-return variance is tagged with the TE family but is not a term of either
		// TE_REP total.
		registerColumn(TE_REP_EXCESS_RETURN_VARIANCE, AttrskAmpereType.TE_REP_EXCESS_RETURN_VARIANCE).addTag(EX_POST_TRACKING_ERROR);
		// Sums six contributions: the four main ones, then X alloc CCY and X FIF alpha CCY. The
		// hybrid term has no contribution field, so it appears only in the variance total.
		registerColumn(TE_REP_CONTRIB_TOTALE, sum(//
				sum( //
						ops(TE_REP_ALLOCATION_CONTRIB), //
						ops(TE_REP_FIF_MGT_CONTRIB), //
						ops(TE_REP_ALPHA_CONTRIB), //
						ops(TE_REP_CCY_ALLOC_CONTRIB) //
				), sum( //
						ops(TE_REP_X_ALLOC_CCY_CONTRIB), //
						ops(TE_REP_X_FIF_ALPHA_CCY_CONTRIB) //
				) //
		)).addTag(EX_POST_TRACKING_ERROR);

		// Sums seven CORREL terms, four main and three cross terms. With allocation 1.0, FIF_MGT
		// 0.5, alpha 0.5 and CCY alloc 0.0 plus cross terms of 0.1, 0.1 and -0.2, the total is
		// 2.0.
		registerColumn(TE_REP_VARIANCE_TOTALE, sum(//
				sum( //
						ops(TE_REP_ALLOCATION_CORREL), //
						ops(TE_REP_FIF_MGT_CORREL), //
						ops(TE_REP_ALPHA_CORREL), //
						ops(TE_REP_CCY_ALLOC_CORREL) //
				), sum( //
						ops(TE_REP_X_ALLOC_CCY_CORREL), //
						ops(TE_REP_X_FIF_ALPHA_CCY_CORREL), //
						ops(TE_REP_ALLOC_ALPHA_HYBRID_CORREL) //
				) //
		)).addTag(EX_POST_TRACKING_ERROR);
		// TE EX ANTE
		registerColumn(TE_REA_ALLOCATION_CORREL, AttrskAmpereType.TE_REA_ALLOCATION_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		// Mirror of the TE_REP block over the ex ante TE columns, tagged EX_ANTE_TRACKING_ERROR.
		registerColumn(TE_REA_ALLOCATION_CONTRIB, AttrskAmpereType.TE_REA_ALLOCATION_CONTRIB).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_FIF_MGT_CORREL, AttrskAmpereType.TE_REA_FIF_MGT_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_FIF_MGT_CONTRIB, AttrskAmpereType.TE_REA_FIF_MGT_CONTRIB).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_ALPHA_CORREL, AttrskAmpereType.TE_REA_ALPHA_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_ALPHA_CONTRIB, AttrskAmpereType.TE_REA_ALPHA_CONTRIB).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_CCY_ALLOC_CORREL, AttrskAmpereType.TE_REA_CCY_ALLOC_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_CCY_ALLOC_CONTRIB, AttrskAmpereType.TE_REA_CCY_ALLOC_CONTRIB).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_X_ALLOC_CCY_CORREL, AttrskAmpereType.TE_REA_X_ALLOC_CCY_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_X_ALLOC_CCY_CONTRIB, AttrskAmpereType.TE_REA_X_ALLOC_CCY_CONTRIB).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_X_FIF_ALPHA_CCY_CORREL, AttrskAmpereType.TE_REA_X_FIF_ALPHA_CCY_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_X_FIF_ALPHA_CCY_CONTRIB, AttrskAmpereType.TE_REA_X_FIF_ALPHA_CCY_CONTRIB).addTag(EX_ANTE_TRACKING_ERROR);
		registerColumn(TE_REA_ALLOC_ALPHA_HYBRID_CORREL, AttrskAmpereType.TE_REA_ALLOC_ALPHA_HYBRID_CORREL).addTag(EX_ANTE_TRACKING_ERROR);
		// Same six-contribution sum as TE_REP_CONTRIB_TOTALE, with both groups nested inside one
		// outer sum.
		registerColumn(TE_REA_CONTRIB_TOTALE, sum(sum( //
				ops(TE_REA_ALLOCATION_CONTRIB), //
				ops(TE_REA_FIF_MGT_CONTRIB), //
				ops(TE_REA_ALPHA_CONTRIB), //
				ops(TE_REA_CCY_ALLOC_CONTRIB) //
		), sum( //
				ops(TE_REA_X_ALLOC_CCY_CONTRIB), //
				ops(TE_REA_X_FIF_ALPHA_CCY_CONTRIB) //
		))).addTag(EX_ANTE_TRACKING_ERROR);
		// Same seven-term sum as TE_REP_VARIANCE_TOTALE, over the TE_REA CORREL fields.
		registerColumn(TE_REA_VARIANCE_TOTALE, sum(sum( //
				ops(TE_REA_ALLOCATION_CORREL), //
				ops(TE_REA_FIF_MGT_CORREL), //
				ops(TE_REA_ALPHA_CORREL), //
				ops(TE_REA_CCY_ALLOC_CORREL) //
		), sum( //
				ops(TE_REA_X_ALLOC_CCY_CORREL), //
				ops(TE_REA_X_FIF_ALPHA_CCY_CORREL), //
				ops(TE_REA_ALLOC_ALPHA_HYBRID_CORREL) //
		))).addTag(EX_ANTE_TRACKING_ERROR);

		// ENV RECO CORREL
		registerColumn(ENV_ALLOCATION_CORREL, diff(value(AttrskAmpereType.MIXED_ALLOCATION_CORREL), value(AttrskAmpereType.REA_ALLOCATION_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// Each ENV component is diff(MIXED value, REA value), so a mixed value above the ex ante
		// one gives a positive figure. The first five read both sides directly from
		// AttrskAmpereType through value.
		registerColumn(ENV_FIF_MGT_CORREL, diff(value(AttrskAmpereType.MIXED_FIF_MGT_CORREL), value(AttrskAmpereType.REA_FIF_MGT_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(ENV_ALPHA_CORREL, diff(value(AttrskAmpereType.MIXED_ALPHA_CORREL), value(AttrskAmpereType.REA_ALPHA_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(ENV_CCY_ALLOC_CORREL, diff(value(AttrskAmpereType.MIXED_CCY_ALLOC_CORREL), value(AttrskAmpereType.REA_CCY_ALLOC_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(ENV_SYNC_MKT_ALLOC_CORREL, diff(value(AttrskAmpereType.MIXED_SYNC_MKT_ALLOC_CORREL), value(AttrskAmpereType.REA_SYNC_MKT_ALLOC_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// From here to ENV_X_CCY_CORREL, the second operand is this table's own REA field through
		// ops, not value. Each of those REA fields is itself mapped one to one onto the same-named
		// underlying column above.
		registerColumn(ENV_X_EFFECT_CCY_CORREL, diff(value(AttrskAmpereType.MIXED_X_EFFECT_CCY_CORREL), ops(REA_X_EFFECT_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(ENV_X_FIF_REF_CORREL, diff(value(AttrskAmpereType.MIXED_X_FIF_REF_CORREL), ops(REA_X_FIF_REF_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(ENV_X_CCY_X_CORREL, diff(value(AttrskAmpereType.MIXED_X_CCY_X_CORREL), ops(REA_X_CCY_X_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(ENV_X_CCY_CORREL, diff(value(AttrskAmpereType.MIXED_X_CCY_CORREL), ops(REA_X_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// Sums the nine ENV components in the same grouping as REA_VARIANCE_TOTALE, though sync
		// market sits in the second group here. Because each term is MIXED minus REA, the total
		// equals the sum of the MIXED terms less the sum of the REA terms.
		registerColumn(ENV_VARIANCE_TOTALE, sum(sum( //
				ops(ENV_ALLOCATION_CORREL), //
				ops(ENV_FIF_MGT_CORREL), //
				ops(ENV_ALPHA_CORREL), //
				ops(ENV_CCY_ALLOC_CORREL) //
		), sum( //
				ops(ENV_SYNC_MKT_ALLOC_CORREL), //
				ops(ENV_X_EFFECT_CCY_CORREL), //
				ops(ENV_X_FIF_REF_CORREL), //
				ops(ENV_X_CCY_X_CORREL) //
		), ops(ENV_X_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// ENV RECO TE CORREL
		registerColumn(ENV_TE_ALLOCATION_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_ALLOCATION_CORREL), //
				value(AttrskAmpereType.TE_REA_ALLOCATION_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		// The ENV_TE components take MIXED_TE minus TE_REA and read both sides directly from the
		// underlying type. They carry TRACKING_ERROR_RECONCILIATION instead of the volatility
		// reconciliation tag.
		registerColumn(ENV_TE_FIF_MGT_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_FIF_MGT_CORREL), //
				value(AttrskAmpereType.TE_REA_FIF_MGT_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(ENV_TE_ALPHA_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_ALPHA_CORREL), //
				value(AttrskAmpereType.TE_REA_ALPHA_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(ENV_TE_CCY_ALLOC_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_CCY_ALLOC_CORREL), //
				value(AttrskAmpereType.TE_REA_CCY_ALLOC_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(ENV_TE_X_ALLOC_CCY_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_X_ALLOC_CCY_CORREL), //
				value(AttrskAmpereType.TE_REA_X_ALLOC_CCY_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(ENV_TE_X_FIF_ALPHA_CCY_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_X_FIF_ALPHA_CCY_CORREL), //
				value(AttrskAmpereType.TE_REA_X_FIF_ALPHA_CCY_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(ENV_TE_ALLOC_ALPHA_HYBRID_CORREL, diff( //
				value(AttrskAmpereType.MIXED_TE_ALLOC_ALPHA_HYBRID_CORREL), //
				value(AttrskAmpereType.TE_REA_ALLOC_ALPHA_HYBRID_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		// Seven-term total over the ENV_TE components, matching the TE variance totals' grouping
		// of four main terms plus three cross terms.
		registerColumn(ENV_TE_VARIANCE_TOTALE, sum(sum( //
				ops(ENV_TE_ALLOCATION_CORREL), //
				ops(ENV_TE_FIF_MGT_CORREL), //
				ops(ENV_TE_ALPHA_CORREL), //
				ops(ENV_TE_CCY_ALLOC_CORREL) //
		), sum( //
				ops(ENV_TE_X_ALLOC_CCY_CORREL), //
				ops(ENV_TE_X_FIF_ALPHA_CCY_CORREL), //
				ops(ENV_TE_ALLOC_ALPHA_HYBRID_CORREL) //
		))).addTag(TRACKING_ERROR_RECONCILIATION);
		// STRAT RECO CORREL
		registerColumn(STRAT_ALLOCATION_CORREL, diff( //
				value(AttrskAmpereType.REP_ALLOCATION_CORREL), //
				value(AttrskAmpereType.MIXED_ALLOCATION_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// The STRAT components take REP minus MIXED, both read through value. Together with ENV
		// they split each GAP component into two legs.
		registerColumn(STRAT_FIF_MGT_CORREL, diff( //
				value(AttrskAmpereType.REP_FIF_MGT_CORREL), //
				value(AttrskAmpereType.MIXED_FIF_MGT_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_ALPHA_CORREL, diff( //
				value(AttrskAmpereType.REP_ALPHA_CORREL), //
				value(AttrskAmpereType.MIXED_ALPHA_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_CCY_ALLOC_CORREL, diff( //
				value(AttrskAmpereType.REP_CCY_ALLOC_CORREL), //
				value(AttrskAmpereType.MIXED_CCY_ALLOC_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_SYNC_MKT_ALLOC_CORREL, diff( //
				value(AttrskAmpereType.REP_SYNC_MKT_ALLOC_CORREL), //
				value(AttrskAmpereType.MIXED_SYNC_MKT_ALLOC_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_X_EFFECT_CCY_CORREL, diff( //
				value(AttrskAmpereType.REP_X_EFFECT_CCY_CORREL), //
				value(AttrskAmpereType.MIXED_X_EFFECT_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_X_FIF_REF_CORREL, diff( //
				value(AttrskAmpereType.REP_X_FIF_REF_CORREL), //
				value(AttrskAmpereType.MIXED_X_FIF_REF_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_X_CCY_X_CORREL, diff( //
				value(AttrskAmpereType.REP_X_CCY_X_CORREL), //
				value(AttrskAmpereType.MIXED_X_CCY_X_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(STRAT_X_CCY_CORREL, diff( //
				value(AttrskAmpereType.REP_X_CCY_CORREL), //
				value(AttrskAmpereType.MIXED_X_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// Nine-term total, grouped like ENV_VARIANCE_TOTALE. ENV_VARIANCE_TOTALE plus this total
		// covers the same span as GAP_VARIANCE_TOTALE.
		registerColumn(STRAT_VARIANCE_TOTALE, sum(sum( //
				ops(STRAT_ALLOCATION_CORREL), //
				ops(STRAT_FIF_MGT_CORREL), //
				ops(STRAT_ALPHA_CORREL), //
				ops(STRAT_CCY_ALLOC_CORREL) //
		), sum( //
				ops(STRAT_SYNC_MKT_ALLOC_CORREL), //
				ops(STRAT_X_EFFECT_CCY_CORREL), //
				ops(STRAT_X_FIF_REF_CORREL), //
				ops(STRAT_X_CCY_X_CORREL) //
		), ops(STRAT_X_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		
		// STRAT RECO TE CORREL
		registerColumn(STRAT_TE_ALLOCATION_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_ALLOCATION_CORREL), //
				value(AttrskAmpereType.MIXED_TE_ALLOCATION_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		// The STRAT_TE components take TE_REP minus MIXED_TE, read directly from the underlying
		// type.
		registerColumn(STRAT_TE_FIF_MGT_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_FIF_MGT_CORREL), //
				value(AttrskAmpereType.MIXED_TE_FIF_MGT_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(STRAT_TE_ALPHA_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_ALPHA_CORREL), //
				value(AttrskAmpereType.MIXED_TE_ALPHA_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(STRAT_TE_CCY_ALLOC_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_CCY_ALLOC_CORREL), //
				value(AttrskAmpereType.MIXED_TE_CCY_ALLOC_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(STRAT_TE_X_ALLOC_CCY_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_X_ALLOC_CCY_CORREL), //
				value(AttrskAmpereType.MIXED_TE_X_ALLOC_CCY_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(STRAT_TE_X_FIF_ALPHA_CCY_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_X_FIF_ALPHA_CCY_CORREL), //
				value(AttrskAmpereType.MIXED_TE_X_FIF_ALPHA_CCY_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(STRAT_TE_ALLOC_ALPHA_HYBRID_CORREL, diff( //
				value(AttrskAmpereType.TE_REP_ALLOC_ALPHA_HYBRID_CORREL), //
				value(AttrskAmpereType.MIXED_TE_ALLOC_ALPHA_HYBRID_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		// Seven-term total of the STRAT_TE components, tagged TRACKING_ERROR_RECONCILIATION.
		registerColumn(STRAT_TE_VARIANCE_TOTALE, sum(sum( //
				ops(STRAT_TE_ALLOCATION_CORREL), //
				ops(STRAT_TE_FIF_MGT_CORREL), //
				ops(STRAT_TE_ALPHA_CORREL), //
				ops(STRAT_TE_CCY_ALLOC_CORREL) //
		), sum( //
				ops(STRAT_TE_X_ALLOC_CCY_CORREL), //
				ops(STRAT_TE_X_FIF_ALPHA_CCY_CORREL), //
				ops(STRAT_TE_ALLOC_ALPHA_HYBRID_CORREL) //
		))).addTag(TRACKING_ERROR_RECONCILIATION);
		
		// GAP RECO CORREL
		registerColumn(GAP_ALLOCATION_CORREL, diff( //
				value(AttrskAmpereType.REP_ALLOCATION_CORREL), //
				value(AttrskAmpereType.REA_ALLOCATION_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// The GAP components take REP minus REA. The first two read underlying values, while the
		// rest go through this table's own REP and REA fields, which map one to one onto the
		// same-named columns.
		registerColumn(GAP_FIF_MGT_CORREL, diff( //
				value(AttrskAmpereType.REP_FIF_MGT_CORREL), //
				value(AttrskAmpereType.REA_FIF_MGT_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// The operands here are ops on this table's fields, not value. With REP_ALPHA_CORREL at
		// 1.4 and REA_ALPHA_CORREL at 1.1, the gap is 0.3.
		registerColumn(GAP_ALPHA_CORREL, diff( //
				ops(REP_ALPHA_CORREL), //
				ops(REA_ALPHA_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(GAP_CCY_ALLOC_CORREL, diff( //
				ops(REP_CCY_ALLOC_CORREL), //
				ops(REA_CCY_ALLOC_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(GAP_SYNC_MKT_ALLOC_CORREL, diff( //
				ops(REP_SYNC_MKT_ALLOC_CORREL), //
				ops(REA_SYNC_MKT_ALLOC_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(GAP_X_EFFECT_CCY_CORREL, diff( //
				ops(REP_X_EFFECT_CCY_CORREL), //
				ops(REA_X_EFFECT_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(GAP_X_FIF_REF_CORREL, diff( //
				ops(REP_X_FIF_REF_CORREL), //
				ops(REA_X_FIF_REF_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(GAP_X_CCY_X_CORREL, diff( //
				ops(REP_X_CCY_X_CORREL), //
				ops(REA_X_CCY_X_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		registerColumn(GAP_X_CCY_CORREL, diff( //
				ops(REP_X_CCY_CORREL), //
				ops(REA_X_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		// Nine-term total of the GAP components. Since each term is REP minus REA, it equals the
		// sum of the nine REP terms in REP_VARIANCE_TOTALE less the sum of the nine REA terms in
		// REA_VARIANCE_TOTALE.
		registerColumn(GAP_VARIANCE_TOTALE, sum(sum( //
				ops(GAP_ALLOCATION_CORREL), //
				ops(GAP_FIF_MGT_CORREL), //
				ops(GAP_ALPHA_CORREL), //
				ops(GAP_CCY_ALLOC_CORREL) //
		), sum( //
				ops(GAP_SYNC_MKT_ALLOC_CORREL), //
				ops(GAP_X_EFFECT_CCY_CORREL), //
				ops(GAP_X_FIF_REF_CORREL), //
				ops(GAP_X_CCY_X_CORREL) //
		), ops(GAP_X_CCY_CORREL))).addTag(VOLATILITY_RECONCILIATION);
		
		// GAP RECO TE CORREL
		registerColumn(GAP_TE_ALLOCATION_CORREL, diff( //
				ops(TE_REP_ALLOCATION_CORREL), //
				ops(TE_REA_ALLOCATION_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		// Every GAP_TE component takes this table's TE_REP field minus its TE_REA field through
		// ops, so it spans both the ENV_TE and STRAT_TE legs.
		registerColumn(GAP_TE_FIF_MGT_CORREL, diff( //
				ops(TE_REP_FIF_MGT_CORREL), //
				ops(TE_REA_FIF_MGT_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(GAP_TE_ALPHA_CORREL, diff( //
				ops(TE_REP_ALPHA_CORREL), //
				ops(TE_REA_ALPHA_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(GAP_TE_CCY_ALLOC_CORREL, diff( //
				ops(TE_REP_CCY_ALLOC_CORREL), //
				ops(TE_REA_CCY_ALLOC_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(GAP_TE_X_ALLOC_CCY_CORREL, diff( //
				ops(TE_REP_X_ALLOC_CCY_CORREL), //
				ops(TE_REA_X_ALLOC_CCY_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(GAP_TE_X_FIF_ALPHA_CCY_CORREL, diff( //
				ops(TE_REP_X_FIF_ALPHA_CCY_CORREL), //
				ops(TE_REA_X_FIF_ALPHA_CCY_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		registerColumn(GAP_TE_ALLOC_ALPHA_HYBRID_CORREL, diff( //
				ops(TE_REP_ALLOC_ALPHA_HYBRID_CORREL), //
				ops(TE_REA_ALLOC_ALPHA_HYBRID_CORREL))).addTag(TRACKING_ERROR_RECONCILIATION);
		// Seven-term total of the GAP_TE components, with the same grouping as
		// TE_REP_VARIANCE_TOTALE and TE_REA_VARIANCE_TOTALE.
		registerColumn(GAP_TE_VARIANCE_TOTALE, sum(sum( //
				ops(GAP_TE_ALLOCATION_CORREL), //
				ops(GAP_TE_FIF_MGT_CORREL), //
				ops(GAP_TE_ALPHA_CORREL), //
				ops(GAP_TE_CCY_ALLOC_CORREL) //
		), sum( //
				ops(GAP_TE_X_ALLOC_CCY_CORREL), //
				ops(GAP_TE_X_FIF_ALPHA_CCY_CORREL), //
				ops(GAP_TE_ALLOC_ALPHA_HYBRID_CORREL) //
		))).addTag(TRACKING_ERROR_RECONCILIATION);
		
		// Hands the builder a callback instead of calling registerAllInitialInstances here. The
		// instance registration therefore runs when the builder triggers its post-init callbacks,
		// not during this static block.
		builder.postInit(new CompleteInit() {

			@Override
			public void complete() {
				// The only work the callback does is delegate to RiskAmpereTableInstances. That
				// class holds the initial instances of this table.
				RiskAmpereTableInstances.registerAllInitialInstances();
			}
		});
	}	
}
