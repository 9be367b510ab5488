package com.brabetor.tablemodel.restitution.spread;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.results.LinkPortfolioBenchmark;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

/** 
 * Pocket rates contributions per instrument.
 **/
public class AttxPerfEffectsTableType {
    /**
     * The table type is described through the metamodel under the name AttxPerfEffectsTable and is
     * marked as not stored in the database. Its rows are filled from the underlying result type
     * registered in the static block, not read from TABLE_REST_TAUX_POCHE directly. Every field
     * below is added to this same builder, so the builder has to be initialised first.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxPerfEffectsTable").setTableName("TABLE_REST_TAUX_POCHE").setNotInDatabase();
    /**
     * INSTANCE is taken from the builder before any field is declared. It is the same object the
     * field initialisers below keep extending, so the order of these static initialisers matters:
     * moving a field above the builder would fail at class load.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /**
     * The three dates are declared non-null, so every row must carry its begin, end and
     * calculation date. Every other field here accepts null.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
    public static final DateField CALCUL_DATE=FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();  
    
    /**
     * PROXY_ID is a plain integer, not a link. No referenced type is attached to it, unlike the
     * benchmark, instrument, portfolio and configuration ids.
     */
    public static final IntegerField PROXY_ID=FieldFactory.init(builder, "proxyId", "PROXY_ID").asInteger();
    public static final LinkField BENCHMARK_ID=FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
    /**
     * The instrument link is what the code and external-code columns below navigate through.
     * Changing its target type would break those three-part column registrations.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);
    public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
    
    
    /**
     * The instrument code and the three external codes share a length of 80 characters, as
     * declared.
     */
    public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);
    
    
    /**
     * The portfolio id column is mapped in the static block to PORTFOLIO_ID of the underlying
     * type, so its name here differs from its source name.
     */
    public static final LinkField PTF_ID = FieldFactory.init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTF_CONFIG_ID=FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").asLink(TPortfConfigType.INSTANCE);       

	//Poids de l'instrument en portefeuille
    public static final DoubleField PTF_WEIGHT = FieldFactory.init(builder, "portfWeighting", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Begin and end weights sit beside the period weight. Each is paired with its benchmark
     * counterpart for the DIFF columns and in LinkPortfolioBenchmark.
     */
    public static final DoubleField PTF_BEGIN_WEIGHT = FieldFactory.init(builder, "portfBeginWeighting", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_END_WEIGHT = FieldFactory.init(builder, "portfEndWeighting", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
    		
    /**
     * Performance and contribution are both formatted as percentages. DIFF_PERF and DIFF_CONTRIB
     * subtract the benchmark values from these.
     */
    public static final DoubleField PTF_PERF = FieldFactory.init(builder, "portfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_CONTRIB = FieldFactory.init(builder, "portfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
    
    
    /**
     * The adjusted weight is one of the two fields passed to every ABS_ divisor below. The only
     * exception is the trading effect, which uses the plain weight alone.
     */
    public static final DoubleField PTF_ADJUSTED_WEIGHT = FieldFactory.init(builder, "portfAdjWeight","PTF_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT); 
  
    
    /**
     * The asset weight has its own DIFF column, DIFF_ASSET_WEIGHT.
     */
    public static final DoubleField PTF_ASSET_WEIGHT = FieldFactory.init(builder, "portfAssetWeight", "PTF_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * The local adjusted performance has its own DIFF column, DIFF_LOCAL_ADJUST_PERF.
     */
    public static final DoubleField PTF_LOCAL_ADJUST_PERF = FieldFactory.init(builder, "portfLocalAdjustedPerf", "PTF_LOCAL_ADJUST_PERF").asDouble(DoubleFormat.PERCENT);
    
    

    

    static {
    	
    	// The underlying type has to be registered before any column is mapped. Every plain
    	// registerColumn call below names a field of AttxPerfEffectsType as its source.
    	TableModels.registerUnderlyingType(INSTANCE, AttxPerfEffectsType.INSTANCE);
    	
    	// The user and running date columns map straight to the underlying result. They get no
    	// tag, so tag-based grouping does not pick them up.
    	TableModels.registerColumn(USER_ID, AttxPerfEffectsType.USER_ID);
        
        TableModels.registerColumn(RUNNING_DATE, AttxPerfEffectsType.RUNNING_DATE);
        
        TableModels.registerColumn(BEGIN_DATE, AttxPerfEffectsType.BEGIN_DATE);
        TableModels.registerColumn(END_DATE, AttxPerfEffectsType.END_DATE);
        TableModels.registerColumn(CALCUL_DATE, AttxPerfEffectsType.CALCUL_DATE);
        
        TableModels.registerColumn(PROXY_ID, AttxPerfEffectsType.PROXY_ID);
       
        // PTF_ID maps to PORTFOLIO_ID and BENCHMARK_ID maps to BENCH_ID, so the table names and
        // the underlying names differ here.
        TableModels.registerColumn(PTF_ID, AttxPerfEffectsType.PORTFOLIO_ID);
        TableModels.registerColumn(PORTF_CONFIG_ID, AttxPerfEffectsType.PORTF_CONFIG_ID);
        TableModels.registerColumn(BENCHMARK_ID, AttxPerfEffectsType.BENCH_ID);
        TableModels.registerColumn(INSTR_ID,AttxPerfEffectsType.INSTRUMENT_ID);
        TableModels.registerColumn(ATINS_RELEASE_NUMBER, AttxPerfEffectsType.ATINS_RELEASE_NUMBER);

        // This three-argument form follows the INSTRUMENT_ID link and reads CODE from the
        // instrument reference. The value is therefore fetched through the instrument, not stored
        // on the result row.
        TableModels.registerColumn(INSTR_CODE, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.CODE);
		// Each external code column gets a header stringifier built with its own position, 1, 2 or
		// 3. The number must stay in step with EXTERNAL_CODE_n, or a header would describe the
		// wrong code.
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_1, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.EXTERNAL_CODE_1)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_2, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.EXTERNAL_CODE_2)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_3, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.EXTERNAL_CODE_3)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));
        
        // PTF and BMK tags mark which side a column belongs to. PERF, INDIC, CONTRIB, EFFECT,
        // HIERA and DIFF mark its family for later selection of column groups.
        TableModels.registerColumn(PTF_WEIGHT, AttxPerfEffectsType.PORTF_WEIGHTING).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(PTF_BEGIN_WEIGHT, AttxPerfEffectsType.PORTF_BEGIN_WEIGHTING).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(PTF_END_WEIGHT, AttxPerfEffectsType.PORTF_END_WEIGHTING).addTag(Tag.PTF, Tag.PERF);
      
        
        TableModels.registerColumn(PTF_PERF, AttxPerfEffectsType.PORTF_PERF).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(PTF_CONTRIB, AttxPerfEffectsType.PORTF_CONTRIB).addTag(Tag.PTF, Tag.PERF);
        
       
        TableModels.registerColumn(BMK_WEIGHT, AttxPerfEffectsType.BENCH_WEIGHTING).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(BMK_BEGIN_WEIGHT, AttxPerfEffectsType.BENCH_BEGIN_WEIGHTING).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(BMK_END_WEIGHT, AttxPerfEffectsType.BENCH_END_WEIGHTING).addTag(Tag.BMK, Tag.PERF);
        
        
        TableModels.registerColumn(BMK_PERF, AttxPerfEffectsType.BENCH_PERF).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(BMK_CONTRIB, AttxPerfEffectsType.BENCH_CONTRIB).addTag(Tag.BMK, Tag.PERF);
        
        
        // BPV, duration, spread, YTM, maturity, modified duration, convexity and shift are tagged
        // INDIC. Each begin or end indicator is later multiplied by the matching weight to form an
        // INDIC plus CONTRIB column.
        TableModels.registerColumn(PTF_BEGIN_BPV, AttxPerfEffectsType.PORTF_BEGIN_BPV).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_BPV, AttxPerfEffectsType.PORTF_END_BPV).addTag(Tag.PTF, Tag.INDIC);
        
        TableModels.registerColumn(BMK_BEGIN_BPV, AttxPerfEffectsType.BENCH_BEGIN_BPV).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_BPV, AttxPerfEffectsType.BENCH_END_BPV).addTag(Tag.BMK, Tag.INDIC);
        
       
        // Duration
        TableModels.registerColumn(PTF_BEGIN_DURATION, AttxPerfEffectsType.PORTF_BEGIN_DURATION).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_DURATION, AttxPerfEffectsType.PORTF_END_DURATION).addTag(Tag.PTF, Tag.INDIC);
        
        TableModels.registerColumn(BMK_END_DURATION, AttxPerfEffectsType.BENCH_END_DURATION).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_BEGIN_DURATION, AttxPerfEffectsType.BENCH_BEGIN_DURATION).addTag(Tag.BMK, Tag.INDIC);
 
      
        // SPREAD
        TableModels.registerColumn(BMK_BEGIN_SPREAD, AttxPerfEffectsType.BENCH_BEGIN_SPREAD).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_SPREAD, AttxPerfEffectsType.BENCH_END_SPREAD).addTag(Tag.BMK, Tag.INDIC);
        
        TableModels.registerColumn(PTF_BEGIN_SPREAD, AttxPerfEffectsType.PORTF_BEGIN_SPREAD).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_SPREAD, AttxPerfEffectsType.PORTF_END_SPREAD).addTag(Tag.PTF, Tag.INDIC);
       

        // YTM
        TableModels.registerColumn(PTF_BEGIN_YTM, AttxPerfEffectsType.PORTF_BEGIN_YTM).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_YTM, AttxPerfEffectsType.PORTF_END_YTM).addTag(Tag.PTF, Tag.INDIC);
       
        
        TableModels.registerColumn(BMK_BEGIN_YTM, AttxPerfEffectsType.BENCH_BEGIN_YTM).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_YTM, AttxPerfEffectsType.BENCH_END_YTM).addTag(Tag.BMK, Tag.INDIC);
       

       
        // MATURITY
        TableModels.registerColumn(PTF_BEGIN_MATURITY, AttxPerfEffectsType.PORTF_BEGIN_MATURITY).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_MATURITY, AttxPerfEffectsType.PORTF_END_MATURITY).addTag(Tag.PTF, Tag.INDIC);
        
        
        TableModels.registerColumn(BMK_BEGIN_MATURITY, AttxPerfEffectsType.BENCH_BEGIN_MATURITY).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_MATURITY, AttxPerfEffectsType.BENCH_END_MATURITY).addTag(Tag.BMK, Tag.INDIC);
     
        
        TableModels.registerColumn(BMK_END_MODIF_DUR, AttxPerfEffectsType.BENCH_END_MODIF_DUR).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_BEGIN_MODIF_DUR, AttxPerfEffectsType.BENCH_BEGIN_MODIF_DUR).addTag(Tag.BMK, Tag.INDIC);
       
        TableModels.registerColumn(PTF_BEGIN_MODIF_DUR, AttxPerfEffectsType.PORTF_BEGIN_MODIF_DUR).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_MODIF_DUR, AttxPerfEffectsType.PORTF_END_MODIF_DUR).addTag(Tag.PTF, Tag.INDIC);
         
        
        // Convexity
        TableModels.registerColumn(PTF_BEGIN_CONVEXITY, AttxPerfEffectsType.PORTF_BEGIN_CONVEXITY).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(BMK_END_CONVEXITY, AttxPerfEffectsType.BENCH_END_CONVEXITY).addTag(Tag.BMK, Tag.INDIC);
        
        
        TableModels.registerColumn(PTF_END_CONVEXITY, AttxPerfEffectsType.PORTF_END_CONVEXITY).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(BMK_BEGIN_CONVEXITY, AttxPerfEffectsType.BENCH_BEGIN_CONVEXITY).addTag(Tag.BMK, Tag.INDIC);
        
        TableModels.registerColumn(PTF_SHIFT, AttxPerfEffectsType.PORTF_SHIFT).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(BMK_SHIFT, AttxPerfEffectsType.BENCH_SHIFT).addTag(Tag.BMK, Tag.INDIC);
        

        // CONTRIB -------
        // Benchmark --------------
  
        // contrib des effets de CONTRIB
        TableModels.registerColumn(BMK_CCY_EXP, AttxPerfEffectsType.BENCH_CCY_EXP).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_CCY_UNEXP, AttxPerfEffectsType.BENCH_CCY_UNEXP).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_INFLAT_CARRY, AttxPerfEffectsType.BENCH_INFLAT_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        // PTF
        TableModels.registerColumn(PTF_CCY_EXP, AttxPerfEffectsType.PORTF_CCY_EXP).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_CCY_UNEXP, AttxPerfEffectsType.PORTF_CCY_UNEXP).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_INFLAT_CARRY, AttxPerfEffectsType.PORTF_INFLAT_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        
       
        // BMK  Spread
        TableModels.registerColumn(BMK_SPREAD_CARRY, AttxPerfEffectsType.BENCH_SPREAD_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        
        
        
     // benchmark rates
        TableModels.registerColumn(BMK_GOV_CARRY, AttxPerfEffectsType.BENCH_GOV_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_GOV_ROLLDOWN, AttxPerfEffectsType.BENCH_GOV_ROLLDOWN).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SHIFT_SHORT, AttxPerfEffectsType.BENCH_SHIFT_SHORT).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SHIFT_LONG, AttxPerfEffectsType.BENCH_SHIFT_LONG).addTag(Tag.BMK, Tag.CONTRIB);
        // The six yield curve distortion buckets are kept separate here. BMK_CURVE_EFFECT adds all
        // six together.
        TableModels.registerColumn(BMK_YC_DIST_1, AttxPerfEffectsType.BENCH_YC_DIST_1).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_2, AttxPerfEffectsType.BENCH_YC_DIST_2).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_3, AttxPerfEffectsType.BENCH_YC_DIST_3).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_4, AttxPerfEffectsType.BENCH_YC_DIST_4).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_5, AttxPerfEffectsType.BENCH_YC_DIST_5).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_6, AttxPerfEffectsType.BENCH_YC_DIST_6).addTag(Tag.BMK, Tag.CONTRIB);
        // contrib BMK  Spread
        TableModels.registerColumn(BMK_SPRD_SWAP, AttxPerfEffectsType.BENCH_SPRD_SWAP).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SPRD_ROLLDOWN, AttxPerfEffectsType.BENCH_SPRD_ROLLDOWN).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SPRD_SYST, AttxPerfEffectsType.BENCH_SPRD_SYST).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SPRD_SPEC, AttxPerfEffectsType.BENCH_SPRD_SPEC).addTag(Tag.BMK, Tag.CONTRIB);
     

        
      

        // Portfolio -------
        // ptf rates
        TableModels.registerColumn(PTF_SPREAD_CARRY, AttxPerfEffectsType.PORTF_SPREAD_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_GOV_CARRY, AttxPerfEffectsType.PORTF_GOV_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_GOV_ROLLDOWN, AttxPerfEffectsType.PORTF_GOV_ROLLDOWN).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SHIFT_SHORT, AttxPerfEffectsType.PORTF_SHIFT_SHORT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SHIFT_LONG, AttxPerfEffectsType.PORTF_SHIFT_LONG).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_1, AttxPerfEffectsType.PORTF_YC_DIST_1).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_2, AttxPerfEffectsType.PORTF_YC_DIST_2).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_3, AttxPerfEffectsType.PORTF_YC_DIST_3).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_4, AttxPerfEffectsType.PORTF_YC_DIST_4).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_5, AttxPerfEffectsType.PORTF_YC_DIST_5).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_6, AttxPerfEffectsType.PORTF_YC_DIST_6).addTag(Tag.PTF, Tag.CONTRIB);
        
        TableModels.registerColumn(PTF_SPRD_SWAP, AttxPerfEffectsType.PORTF_SPRD_SWAP).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SPRD_ROLLDOWN, AttxPerfEffectsType.PORTF_SPRD_ROLLDOWN).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SPRD_SYST, AttxPerfEffectsType.PORTF_SPRD_SYST).addTag(Tag.PTF, Tag.CONTRIB);    
        TableModels.registerColumn(PTF_SPRD_SPEC, AttxPerfEffectsType.PORTF_SPRD_SPEC).addTag(Tag.PTF, Tag.CONTRIB);    
     
        
    
        //---VALO---//
        TableModels.registerColumn(BMK_VALO_EFFECT, AttxPerfEffectsType.BENCH_VALO_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.BENCH_UNDECOMPOSED_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        
        TableModels.registerColumn(PTF_VALO_EFFECT, AttxPerfEffectsType.PORTF_VALO_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.PORTF_UNDECOMPOSED_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        // TRADING_EFFECT has no benchmark counterpart. Its ABS column divides by PTF_WEIGHT alone,
        // and its HIERA column multiplies the non-relative value.
        TableModels.registerColumn(TRADING_EFFECT, AttxPerfEffectsType.TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_COUPON, AttxPerfEffectsType.PORTF_COUPON).addTag(Tag.PTF, Tag.CONTRIB);
        
        //PTF carry
        
        TableModels.registerColumn(PTF_CARRY_EFFECT,Ops.sum(Ops.sum(Ops.ops(PTF_GOV_CARRY),Ops.ops( PTF_SPREAD_CARRY)),Ops.sum(Ops.ops(PTF_GOV_ROLLDOWN),Ops.ops(PTF_SPRD_ROLLDOWN),Ops.ops( PTF_INFLAT_CARRY)))).addTag(Tag.PTF, Tag.CONTRIB);
        // The currency effect is the unexplained part plus the explained part. For example, 0.004
        // + 0.006 gives 0.01.
        TableModels.registerColumn(PTF_CURRENCY_EFFECT,Ops.sum(Ops.ops(PTF_CCY_UNEXP),Ops.ops( PTF_CCY_EXP))).addTag(Tag.PTF, Tag.CONTRIB);
        // The shift effect is the short shift plus the long shift.
        TableModels.registerColumn(PTF_SHIFT_EFFECT, Ops.sum(Ops.ops(PTF_SHIFT_SHORT),Ops.ops( PTF_SHIFT_LONG))).addTag(Tag.PTF, Tag.CONTRIB);
        // The curve effect adds all six distortion buckets, from YC_DIST_1 to YC_DIST_6.
        TableModels.registerColumn(PTF_CURVE_EFFECT,Ops.sum(Ops.sum(Ops.ops(PTF_YC_DIST_1),Ops.ops(PTF_YC_DIST_2),Ops.ops(PTF_YC_DIST_3)),Ops.sum(Ops.ops(PTF_YC_DIST_4),Ops.ops(PTF_YC_DIST_5),Ops.ops(PTF_YC_DIST_6)))).addTag(Tag.PTF, Tag.CONTRIB);
        // This column is built on two other computed columns. PTF_CURVE_EFFECT and
        // PTF_SHIFT_EFFECT must be registered above it, so keep the order.
        TableModels.registerColumn(PTF_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(PTF_CURVE_EFFECT), Ops.ops(PTF_SHIFT_EFFECT))).addTag(Tag.PTF, Tag.CONTRIB);;
        // The spread effect is specific plus swap plus systematic. Spread rolldown is left out
        // here because it is already counted in the carry effect.
        TableModels.registerColumn(PTF_SPREAD_EFFECT,Ops.sum(Ops.ops(PTF_SPRD_SPEC),Ops.ops( PTF_SPRD_SWAP),Ops.ops( PTF_SPRD_SYST))).addTag(Tag.PTF, Tag.CONTRIB);
        //BMK carry
        
        TableModels.registerColumn(BMK_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_GOV_CARRY),Ops.ops( BMK_SPREAD_CARRY)),Ops.sum(Ops.ops(BMK_GOV_ROLLDOWN),Ops.ops(BMK_SPRD_ROLLDOWN),Ops.ops(BMK_INFLAT_CARRY)))).addTag(Tag.BMK, Tag.CONTRIB);;
        TableModels.registerColumn(BMK_CURRENCY_EFFECT, Ops.sum(Ops.ops(BMK_CCY_UNEXP),Ops.ops( BMK_CCY_EXP))).addTag(Tag.BMK, Tag.CONTRIB);;
        TableModels.registerColumn(BMK_SHIFT_EFFECT,  Ops.sum(Ops.ops(BMK_SHIFT_SHORT),Ops.ops(BMK_SHIFT_LONG))).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_CURVE_EFFECT,Ops.sum(Ops.sum(Ops.ops(BMK_YC_DIST_1),Ops.ops( BMK_YC_DIST_2),Ops.ops(BMK_YC_DIST_3)),Ops.sum(Ops.ops(BMK_YC_DIST_4),Ops.ops(BMK_YC_DIST_5),Ops.ops( BMK_YC_DIST_6)))).addTag(Tag.BMK, Tag.CONTRIB);
        // The benchmark total curve effect also depends on two computed columns registered just
        // above it.
        TableModels.registerColumn(BMK_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(BMK_CURVE_EFFECT),Ops.ops( BMK_SHIFT_EFFECT))).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SPREAD_EFFECT, Ops.sum(Ops.ops(BMK_SPRD_SPEC), Ops.ops(BMK_SPRD_SWAP), Ops.ops(BMK_SPRD_SYST))).addTag(Tag.BMK, Tag.CONTRIB);
    
        // The cross effects are stored values, not sums of other columns.
        TableModels.registerColumn(PTF_CROSS_EFFECT, AttxPerfEffectsType.PORTF_CROSS_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(BMK_CROSS_EFFECT, AttxPerfEffectsType.BENCH_CROSS_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        
        // The adjusted weights are mapped per side. They are also paired in LinkPortfolioBenchmark
        // and compared in DIFF_ADJUSTED_WEIGHT.
        TableModels.registerColumn(PTF_ADJUSTED_WEIGHT, AttxPerfEffectsType.PORTF_ADJUSTED_WEIGHT) .addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_ADJUSTED_WEIGHT, AttxPerfEffectsType.BENCH_ADJUSTED_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        // XTREM_CASE maps straight to the underlying field and carries no tag.
        TableModels.registerColumn(XTREM_CASE, AttxPerfEffectsType.XTREM_CASE);
        
        // DIFF -----------------------------
        // Portfolio/Benchmark
        TableModels.registerColumn(DIFF_WEIGHT, Ops.diff(Ops.ops(PTF_WEIGHT), Ops.ops(BMK_WEIGHT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_BEGIN_WEIGHT, Ops.diff(Ops.ops( PTF_BEGIN_WEIGHT), Ops.ops(BMK_BEGIN_WEIGHT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_END_WEIGHT, Ops.diff(Ops.ops(PTF_END_WEIGHT), Ops.ops(BMK_END_WEIGHT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_PERF, Ops.diff(Ops.ops(PTF_PERF), Ops.ops(BMK_PERF))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CONTRIB, Ops.diff(Ops.ops(PTF_CONTRIB), Ops.ops(BMK_CONTRIB))).addTag(Tag.DIFF);
        
        // DIFF -----------------------------
        // Portfolio/Benchmark
        TableModels.registerColumn(DIFF_CCY_EXP, Ops.diff(Ops.ops(PTF_CCY_EXP), Ops.ops(BMK_CCY_EXP))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CCY_UNEXP, Ops.diff(Ops.ops(PTF_CCY_UNEXP), Ops.ops(BMK_CCY_UNEXP))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_INFLAT_CARRY, Ops.diff(Ops.ops(PTF_INFLAT_CARRY), Ops.ops(BMK_INFLAT_CARRY))).addTag(Tag.DIFF);
        
       
        TableModels.registerColumn(DIFF_SPREAD_CARRY, Ops.diff(Ops.ops(PTF_SPREAD_CARRY), Ops.ops(BMK_SPREAD_CARRY))).addTag(Tag.DIFF);
       
        // DIFF benchmark rates
        TableModels.registerColumn(DIFF_GOV_CARRY, Ops.diff(Ops.ops(PTF_GOV_CARRY), Ops.ops(BMK_GOV_CARRY))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_GOV_ROLLDOWN, Ops.diff(Ops.ops(PTF_GOV_ROLLDOWN), Ops.ops(BMK_GOV_ROLLDOWN))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SHIFT_SHORT, Ops.diff(Ops.ops(PTF_SHIFT_SHORT), Ops.ops(BMK_SHIFT_SHORT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SHIFT_LONG, Ops.diff(Ops.ops(PTF_SHIFT_LONG), Ops.ops(BMK_SHIFT_LONG))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_1, Ops.diff(Ops.ops(PTF_YC_DIST_1), Ops.ops(BMK_YC_DIST_1))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_2, Ops.diff(Ops.ops(PTF_YC_DIST_2), Ops.ops(BMK_YC_DIST_2))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_3, Ops.diff(Ops.ops(PTF_YC_DIST_3), Ops.ops(BMK_YC_DIST_3))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_4, Ops.diff(Ops.ops(PTF_YC_DIST_4), Ops.ops(BMK_YC_DIST_4))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_5, Ops.diff(Ops.ops(PTF_YC_DIST_5), Ops.ops(BMK_YC_DIST_5))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_6, Ops.diff(Ops.ops(PTF_YC_DIST_6), Ops.ops(BMK_YC_DIST_6))).addTag(Tag.DIFF);
        // DIFF Spread
        TableModels.registerColumn(DIFF_SPRD_SWAP, Ops.diff(Ops.ops(PTF_SPRD_SWAP), Ops.ops(BMK_SPRD_SWAP))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SPRD_ROLLDOWN, Ops.diff(Ops.ops(PTF_SPRD_ROLLDOWN), Ops.ops(BMK_SPRD_ROLLDOWN))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SPRD_SYST, Ops.diff(Ops.ops(PTF_SPRD_SYST), Ops.ops(BMK_SPRD_SYST))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SPRD_SPEC, Ops.diff( Ops.ops(PTF_SPRD_SPEC), Ops.ops(BMK_SPRD_SPEC))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_VALO_EFFECT, Ops.diff( Ops.ops(PTF_VALO_EFFECT), Ops.ops(BMK_VALO_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_UNDECOMPOSED_EFFECT,Ops.diff( Ops.ops(PTF_UNDECOMPOSED_EFFECT), Ops.ops(BMK_UNDECOMPOSED_EFFECT))).addTag(Tag.DIFF);
        //-----------------------------
        TableModels.registerColumn(DIFF_CURRENCY_EFFECT,Ops.diff( Ops.ops(PTF_CURRENCY_EFFECT), Ops.ops(BMK_CURRENCY_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CARRY_EFFECT, Ops.diff(Ops.ops(PTF_CARRY_EFFECT), Ops.ops(BMK_CARRY_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SHIFT_EFFECT, Ops.diff(Ops.ops(PTF_SHIFT_EFFECT),Ops.ops(BMK_SHIFT_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CURVE_EFFECT,Ops.diff(Ops.ops( PTF_CURVE_EFFECT), Ops.ops(BMK_CURVE_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_TOTAL_CURVE_EFFECT, Ops.diff(Ops.ops(PTF_TOTAL_CURVE_EFFECT), Ops.ops(BMK_TOTAL_CURVE_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SPREAD_EFFECT,Ops.diff( Ops.ops(PTF_SPREAD_EFFECT), Ops.ops(BMK_SPREAD_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CROSS_EFFECT, Ops.diff(Ops.ops(PTF_CROSS_EFFECT), Ops.ops(BMK_CROSS_EFFECT))).addTag(Tag.DIFF);
        // Unlike the other DIFF columns, this one is tagged PTF and PERF, not DIFF.
        TableModels.registerColumn(DIFF_ADJUSTED_WEIGHT, Ops.diff(Ops.ops( PTF_ADJUSTED_WEIGHT), Ops.ops(BMK_ADJUSTED_WEIGHT))).addTag(Tag.PTF, Tag.PERF);

        
        //----Relative effect ------
        TableModels.registerColumn(ABS_CCY_EXP,Ops.div(Ops.ops(PTF_CCY_EXP),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_CCY_UNEXP,Ops.div(Ops.ops( PTF_CCY_UNEXP), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_INFLAT_CARRY,Ops.div(Ops.ops( PTF_INFLAT_CARRY),Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPREAD_CARRY,  Ops.div(Ops.ops( PTF_SPREAD_CARRY), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_GOV_CARRY,Ops.div(Ops.ops( PTF_GOV_CARRY),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_GOV_ROLLDOWN, Ops.div(Ops.ops(PTF_GOV_ROLLDOWN), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SHIFT_SHORT, Ops.div(Ops.ops(PTF_SHIFT_SHORT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SHIFT_LONG, Ops.div(Ops.ops( PTF_SHIFT_LONG), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_1, Ops.div(Ops.ops( PTF_YC_DIST_1),Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_2, Ops.div(Ops.ops( PTF_YC_DIST_2),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_3, Ops.div(Ops.ops( PTF_YC_DIST_3), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_4, Ops.div(Ops.ops( PTF_YC_DIST_4),Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_5, Ops.div(Ops.ops( PTF_YC_DIST_5), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_6, Ops.div(Ops.ops( PTF_YC_DIST_6), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_SWAP, Ops.div(Ops.ops(PTF_SPRD_SWAP), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_ROLLDOWN, Ops.div(Ops.ops( PTF_SPRD_ROLLDOWN), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_SYST, Ops.div(Ops.ops( PTF_SPRD_SYST), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_SPEC,Ops.div(Ops.ops( PTF_SPRD_SPEC),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // The trading effect is divided by PTF_WEIGHT only. The adjusted weight plays no part in
        // this one ratio.
        TableModels.registerColumn(ABS_TRADING_EFFECT, Ops.div(Ops.ops(TRADING_EFFECT), Ops.ops(PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_COUPON, Ops.div(Ops.ops(PTF_COUPON), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // These ABS columns divide composite effects, so they rely on the PTF composites
        // registered above.
        TableModels.registerColumn(ABS_CURRENCY_EFFECT, Ops.div(Ops.ops( PTF_CURRENCY_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_CARRY_EFFECT, Ops.div(Ops.ops( PTF_CARRY_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SHIFT_EFFECT, Ops.div(Ops.ops(  PTF_SHIFT_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_CURVE_EFFECT, Ops.div(Ops.ops( PTF_CURVE_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPREAD_EFFECT, Ops.div(Ops.ops( PTF_SPREAD_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_CROSS_EFFECT,Ops.div(Ops.ops(  PTF_CROSS_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
       
       
        // The total is the sum of two ratios with the same divisor. It therefore equals the total
        // curve contribution divided by that same divisor. For example, 0.03 + 0.01 gives 0.04.
        TableModels.registerColumn(ABS_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(ABS_CURVE_EFFECT), Ops.ops(ABS_SHIFT_EFFECT))).addTag(Tag.EFFECT);
       
        
        // Contributions----------------
        // benchmark
        
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_DURATION, Ops.mult( Ops.ops(BMK_BEGIN_DURATION),Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_DURATION, Ops.mult(Ops.ops(BMK_END_DURATION), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
	    
        // Portfolio indicator contributions use PTF_WEIGHT, not the adjusted or asset weight.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_DURATION, Ops.mult(Ops.ops(PTF_BEGIN_DURATION), Ops.ops(PTF_WEIGHT)) ).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_DURATION, Ops.mult(Ops.ops(PTF_END_DURATION),Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_BPV, Ops.mult(Ops.ops(PTF_BEGIN_BPV), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_BPV, Ops.mult(Ops.ops(PTF_END_BPV), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
      
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_BPV, Ops.mult( Ops.ops(BMK_BEGIN_BPV), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_BPV, Ops.mult(Ops.ops(BMK_END_BPV), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_SPREAD, Ops.mult(Ops.ops(BMK_BEGIN_SPREAD), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_SPREAD, Ops.mult( Ops.ops(BMK_END_SPREAD),Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_SPREAD, Ops.mult(Ops.ops(PTF_BEGIN_SPREAD), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_SPREAD, Ops.mult(Ops.ops(PTF_END_SPREAD), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
      
        
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_YTM, Ops.mult(Ops.ops(BMK_BEGIN_YTM), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_YTM, Ops.mult(Ops.ops( BMK_END_YTM), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
         
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_YTM, Ops.mult(Ops.ops(PTF_BEGIN_YTM), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_YTM, Ops.mult( Ops.ops(PTF_END_YTM),Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);

        
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_MATURITY, Ops.mult(Ops.ops(PTF_BEGIN_MATURITY),Ops.ops( PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_MATURITY, Ops.mult(Ops.ops(PTF_END_MATURITY), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_MATURITY, Ops.mult(Ops.ops(BMK_BEGIN_MATURITY), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_MATURITY, Ops.mult(Ops.ops(BMK_END_MATURITY),Ops.ops( BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
      
        
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_MODIF_DUR, Ops.mult(Ops.ops(BMK_BEGIN_MODIF_DUR),Ops.ops( BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_MODIF_DUR, Ops.mult(Ops.ops(BMK_END_MODIF_DUR), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
      
        
         
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_MODIF_DUR, Ops.mult(Ops.ops(PTF_BEGIN_MODIF_DUR), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_MODIF_DUR, Ops.mult( Ops.ops(PTF_END_MODIF_DUR), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       


        TableModels.registerColumn(BMK_CONTRIB_BEGIN_CONVEXITY, Ops.mult(Ops.ops(BMK_BEGIN_CONVEXITY), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_CONTRIB_END_CONVEXITY, Ops.mult(Ops.ops(BMK_END_CONVEXITY), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_CONVEXITY, Ops.mult(Ops.ops(PTF_BEGIN_CONVEXITY), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_CONVEXITY, Ops.mult(Ops.ops( PTF_END_CONVEXITY), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       
        
        // The shift contributions follow the same indicator-times-weight rule.
        TableModels.registerColumn(PTF_CONTRIB_SHIFT, Ops.mult( Ops.ops(PTF_SHIFT),Ops.ops( PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_SHIFT, Ops.mult(Ops.ops(BMK_SHIFT), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
      
        
       // ---- Hierarchy effects---/

        TableModels.registerColumn(CURRENCY_ALLOCATION, AttxPerfEffectsType.REL_CURRENCY_ALLOC).addTag(Tag.EFFECT);
        TableModels.registerColumn(PTF_REL_SHIFT_LONG, AttxPerfEffectsType.PORTF_REL_SHIFT_LONG) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SHIFT_SHORT, AttxPerfEffectsType.PORTF_REL_SHIFT_SHORT) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_INFLAT_CARRY, AttxPerfEffectsType.PORTF_REL_INFLAT_CARRY) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_ROLLDOWN, AttxPerfEffectsType.PORTF_REL_SPRD_ROLLDOWN) .addTag(Tag.PTF, Tag.CONTRIB);
        
        TableModels.registerColumn(PTF_REL_SPREAD_CARRY, AttxPerfEffectsType.PORTF_REL_SPREAD_CARRY) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_GOV_ROLLDOWN, AttxPerfEffectsType.PORTF_REL_GOV_ROLLDOWN) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_GOV_CARRY, AttxPerfEffectsType.PORTF_REL_GOV_CARRY) .addTag(Tag.PTF, Tag.CONTRIB);
        // The relative weights are the inputs that the HIERA weight columns scale below.
        TableModels.registerColumn(BMK_REL_WEIGHT, AttxPerfEffectsType.BENCH_REL_WEIGHT). addTag(Tag.BMK,Tag.PERF);
        TableModels.registerColumn(PTF_REL_WEIGHT, AttxPerfEffectsType.PORTF_REL_WEIGHT).addTag(Tag.PTF,Tag.PERF);
        
        TableModels.registerColumn(PTF_REL_YC_DIST_6, AttxPerfEffectsType.PORTF_REL_YC_DIST_6). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_5, AttxPerfEffectsType.PORTF_REL_YC_DIST_5). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_4, AttxPerfEffectsType.PORTF_REL_YC_DIST_4). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_3, AttxPerfEffectsType.PORTF_REL_YC_DIST_3). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_2, AttxPerfEffectsType.PORTF_REL_YC_DIST_2). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_1, AttxPerfEffectsType.PORTF_REL_YC_DIST_1). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_SYST, AttxPerfEffectsType.PORTF_REL_SPRD_SYST) .addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_VALO_EFFECT, AttxPerfEffectsType.PORTF_REL_VALO_EFFECT). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_SPEC, AttxPerfEffectsType.PORTF_REL_SPRD_SPEC). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_SWAP, AttxPerfEffectsType.PORTF_REL_SPRD_SWAP). addTag(Tag.PTF,Tag.CONTRIB);
        
        TableModels.registerColumn(BMK_REL_INFLAT_CARRY, AttxPerfEffectsType.BENCH_REL_INFLAT_CARRY). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_ROLLDOWN, AttxPerfEffectsType.BENCH_REL_SPRD_ROLLDOWN) .addTag(Tag.BMK,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_REL_SPREAD_CARRY, AttxPerfEffectsType.BENCH_REL_SPREAD_CARRY). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_GOV_ROLLDOWN, AttxPerfEffectsType.BENCH_REL_GOV_ROLLDOWN). addTag(Tag.BMK,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_REL_GOV_CARRY, AttxPerfEffectsType.BENCH_REL_GOV_CARRY). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_6, AttxPerfEffectsType.BENCH_REL_YC_DIST_6).addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_5, AttxPerfEffectsType.BENCH_REL_YC_DIST_5).addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_4, AttxPerfEffectsType.BENCH_REL_YC_DIST_4). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_3, AttxPerfEffectsType.BENCH_REL_YC_DIST_3). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_2, AttxPerfEffectsType.BENCH_REL_YC_DIST_2). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_1, AttxPerfEffectsType.BENCH_REL_YC_DIST_1). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SHIFT_LONG, AttxPerfEffectsType.BENCH_REL_SHIFT_LONG). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SHIFT_SHORT, AttxPerfEffectsType.BENCH_REL_SHIFT_SHORT).addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_VALO_EFFECT, AttxPerfEffectsType.BENCH_REL_VALO_EFFECT). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_SPEC, AttxPerfEffectsType.BENCH_REL_SPRD_SPEC). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_SYST, AttxPerfEffectsType.BENCH_REL_SPRD_SYST). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_SWAP, AttxPerfEffectsType.BENCH_REL_SPRD_SWAP). addTag(Tag.BMK,Tag.CONTRIB);
        
        TableModels.registerColumn(MARKET_ALLOCATION, AttxPerfEffectsType.MARKET_ALLOCATION).addTag(Tag.EFFECT);
        TableModels.registerColumn(MARKET_SELECTION, AttxPerfEffectsType.MARKET_SELECTION).addTag(Tag.EFFECT);
        // Excess return is market allocation plus market selection plus currency allocation. For
        // example, 0.01 + 0.02 − 0.005 gives 0.025.
        TableModels.registerColumn(EXCESS_RETURN,Ops.sum(Ops.ops(MARKET_ALLOCATION), Ops.ops(MARKET_SELECTION),Ops.ops( CURRENCY_ALLOCATION))).addTag(Tag.EFFECT);
        TableModels.registerColumn(PTF_REL_CONTRIB, AttxPerfEffectsType.PORTF_REL_CONTRIB). addTag(Tag.PTF,Tag.PERF);
        TableModels.registerColumn(BMK_REL_CONTRIB, AttxPerfEffectsType.BENCH_REL_CONTRIB). addTag(Tag.BMK,Tag.PERF);
        
        // The relative trading and undecomposed effects carry only the CONTRIB tag, with no side
        // tag.
        TableModels.registerColumn(REL_TRADING_EFFECT, AttxPerfEffectsType.REL_TRADING_EFFECT).addTag(Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.PORTF_REL_UNDECOMPOSED_EFFECT).addTag(Tag.CONTRIB);
        
       
        
        // REL_TO_HIERA_COEF maps to REL_TO_HIERAR_COEF, a differently spelled source name. Every
        // HIERA column below multiplies by this value.
        TableModels.registerColumn(REL_TO_HIERA_COEF, AttxPerfEffectsType.REL_TO_HIERAR_COEF);
        
        //PTF_REL
        
        TableModels.registerColumn(PTF_REL_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops(PTF_REL_GOV_CARRY),Ops.ops( PTF_REL_SPREAD_CARRY)),Ops.sum(Ops.ops(PTF_REL_GOV_ROLLDOWN),Ops.ops(PTF_REL_SPRD_ROLLDOWN),Ops.ops(PTF_REL_INFLAT_CARRY)))). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SHIFT_EFFECT, Ops.sum(Ops.ops(PTF_REL_SHIFT_SHORT),Ops.ops( PTF_REL_SHIFT_LONG))).addTag(Tag.PTF,Tag.CONTRIB);
        // The relative curve effect sums the six buckets in three pairs. The grouping does not
        // change the total.
        TableModels.registerColumn(PTF_REL_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(PTF_REL_YC_DIST_1),Ops.ops( PTF_REL_YC_DIST_2)),Ops.sum(Ops.ops(PTF_REL_YC_DIST_3),Ops.ops(PTF_REL_YC_DIST_4)), Ops.sum(Ops.ops(PTF_REL_YC_DIST_5),Ops.ops(PTF_REL_YC_DIST_6)))). addTag(Tag.PTF,Tag.CONTRIB);
       
        // The relative spread effect again leaves out spread rolldown, because that term is
        // counted in the relative carry.
        TableModels.registerColumn(PTF_REL_SPREAD_EFFECT, Ops.sum(Ops.ops(PTF_REL_SPRD_SPEC),Ops.ops(PTF_REL_SPRD_SWAP),Ops.ops( PTF_REL_SPRD_SYST))). addTag(Tag.PTF,Tag.CONTRIB);
        //BMK_REL   
        TableModels.registerColumn(BMK_REL_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_REL_GOV_CARRY), Ops.ops(BMK_REL_SPREAD_CARRY)), Ops.sum(Ops.ops(BMK_REL_GOV_ROLLDOWN), Ops.ops(BMK_REL_SPRD_ROLLDOWN), Ops.ops(BMK_REL_INFLAT_CARRY)))). addTag(Tag.BMK,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_REL_SHIFT_EFFECT, Ops.sum(Ops.ops(BMK_REL_SHIFT_SHORT), Ops.ops(BMK_REL_SHIFT_LONG))). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_REL_YC_DIST_1),Ops.ops(BMK_REL_YC_DIST_2)), Ops.sum(Ops.ops(BMK_REL_YC_DIST_3),Ops.ops( BMK_REL_YC_DIST_4)),Ops.sum(Ops.ops(BMK_REL_YC_DIST_5),Ops.ops( BMK_REL_YC_DIST_6))) ). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPREAD_EFFECT, Ops.sum(Ops.ops(BMK_REL_SPRD_SPEC),Ops.ops(BMK_REL_SPRD_SWAP),Ops.ops( BMK_REL_SPRD_SYST))). addTag(Tag.BMK,Tag.CONTRIB);
        // PTF HIERA
        TableModels.registerColumn(PTF_HIERA_WEIGHT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_WEIGHT))) .addTag(Tag.PTF,Tag.HIERA);     
        TableModels.registerColumn(PTF_HIERA_CONTRIB, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_CONTRIB))) .addTag(Tag.PTF,Tag.HIERA);     
     
        TableModels.registerColumn(PTF_HIERA_INFLAT_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_INFLAT_CARRY))).addTag(Tag.PTF,Tag.HIERA);
    
        TableModels.registerColumn(PTF_HIERA_SPRD_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_ROLLDOWN))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPREAD_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPREAD_CARRY))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_GOV_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_GOV_ROLLDOWN)) ).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_GOV_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_GOV_CARRY))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SHIFT_LONG, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SHIFT_LONG))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SHIFT_SHORT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SHIFT_SHORT))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_6, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_6))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_5, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_5))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_4, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_4))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_3, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_3))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_2, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_2))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_1, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_1))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPRD_SYST, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_SYST))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPRD_SPEC, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_SPEC))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPRD_SWAP, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_SWAP))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_VALO_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_VALO_EFFECT))).addTag(Tag.PTF,Tag.HIERA);
        // The HIERA carry sums the HIERA components. Multiplication distributes over the sum, so
        // it equals the coefficient times the relative carry, provided the component lists stay
        // the same.
        TableModels.registerColumn(PTF_HIERA_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops( PTF_HIERA_GOV_CARRY), Ops.ops(PTF_HIERA_SPREAD_CARRY)), Ops.sum(Ops.ops(PTF_HIERA_GOV_ROLLDOWN), Ops.ops(PTF_HIERA_SPRD_ROLLDOWN), Ops.ops(PTF_HIERA_INFLAT_CARRY)))) .addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SHIFT_EFFECT, Ops.sum(Ops.ops(PTF_HIERA_SHIFT_SHORT), Ops.ops(PTF_HIERA_SHIFT_LONG))) .addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(PTF_HIERA_YC_DIST_1), Ops.ops(PTF_HIERA_YC_DIST_2)), Ops.sum(Ops.ops(PTF_HIERA_YC_DIST_3), Ops.ops(PTF_HIERA_YC_DIST_4)), Ops.sum(Ops.ops(PTF_HIERA_YC_DIST_5), Ops.ops(PTF_HIERA_YC_DIST_6)))) .addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPREAD_EFFECT, Ops.sum(Ops.ops(PTF_HIERA_SPRD_SPEC), Ops.ops(PTF_HIERA_SPRD_SWAP), Ops.ops(PTF_HIERA_SPRD_SYST))) .addTag(Tag.PTF,Tag.HIERA);
        // The HIERA total curve effect depends on the HIERA curve and shift effects registered
        // just above it.
        TableModels.registerColumn(PTF_HIERA_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(PTF_HIERA_CURVE_EFFECT), Ops.ops(PTF_HIERA_SHIFT_EFFECT))) .addTag(Tag.PTF,Tag.HIERA);
        
        //BMK_HIERA    
        TableModels.registerColumn(BMK_HIERA_WEIGHT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_WEIGHT))) .addTag(Tag.BMK,Tag.HIERA);     
        TableModels.registerColumn(BMK_HIERA_CONTRIB, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_CONTRIB))) .addTag(Tag.BMK,Tag.HIERA);     
        TableModels.registerColumn(BMK_HIERA_INFLAT_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_INFLAT_CARRY))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_ROLLDOWN))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPREAD_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPREAD_CARRY))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_GOV_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_GOV_ROLLDOWN)) ).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_GOV_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_GOV_CARRY))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SHIFT_LONG, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SHIFT_LONG))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SHIFT_SHORT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SHIFT_SHORT))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_6, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_6))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_5, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_5))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_4, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_4))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_3, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_3))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_2, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_2))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_1, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_1))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_SPEC, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_SPEC))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_SYST, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_SYST))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_SWAP, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_SWAP))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_VALO_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_VALO_EFFECT))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops( BMK_HIERA_GOV_CARRY), Ops.ops(BMK_HIERA_SPREAD_CARRY)), Ops.sum(Ops.ops(BMK_HIERA_GOV_ROLLDOWN), Ops.ops(BMK_HIERA_SPRD_ROLLDOWN), Ops.ops(BMK_HIERA_INFLAT_CARRY)))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SHIFT_EFFECT, Ops.sum(Ops.ops(BMK_HIERA_SHIFT_SHORT), Ops.ops(BMK_HIERA_SHIFT_LONG))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_HIERA_YC_DIST_1), Ops.ops(BMK_HIERA_YC_DIST_2)), Ops.sum(Ops.ops(BMK_HIERA_YC_DIST_3), Ops.ops(BMK_HIERA_YC_DIST_4)), Ops.sum(Ops.ops(BMK_HIERA_YC_DIST_5), Ops.ops(BMK_HIERA_YC_DIST_6)))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPREAD_EFFECT, Ops.sum(Ops.ops(BMK_HIERA_SPRD_SPEC), Ops.ops(BMK_HIERA_SPRD_SWAP), Ops.ops(BMK_HIERA_SPRD_SYST))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(BMK_HIERA_CURVE_EFFECT),Ops.ops( BMK_HIERA_SHIFT_EFFECT))).addTag(Tag.BMK,Tag.HIERA);     
        
        // Effects
        
        TableModels.registerColumn(HIERA_TRADING_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF),Ops.ops( TRADING_EFFECT))) .addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(HIERA_UNDECOMPOSED_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF),Ops.ops( PTF_UNDECOMPOSED_EFFECT))) .addTag(Tag.PTF,Tag.HIERA);
        // DIFF
        TableModels.registerColumn(DIFF_HIERA_INFLAT_CARRY, Ops.diff(Ops.ops(PTF_HIERA_INFLAT_CARRY), Ops.ops(BMK_HIERA_INFLAT_CARRY))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_CARRY_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_CARRY_EFFECT), Ops.ops(BMK_HIERA_CARRY_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPREAD_CARRY, Ops.diff(Ops.ops(PTF_HIERA_SPREAD_CARRY), Ops.ops(BMK_HIERA_SPREAD_CARRY))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_GOV_CARRY, Ops.diff(Ops.ops(PTF_HIERA_GOV_CARRY), Ops.ops(BMK_HIERA_GOV_CARRY))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_GOV_ROLLDOWN, Ops.diff(Ops.ops(PTF_HIERA_GOV_ROLLDOWN), Ops.ops(BMK_HIERA_GOV_ROLLDOWN))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SHIFT_SHORT, Ops.diff(Ops.ops(PTF_HIERA_SHIFT_SHORT), Ops.ops(BMK_HIERA_SHIFT_SHORT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SHIFT_LONG, Ops.diff(Ops.ops(PTF_HIERA_SHIFT_LONG), Ops.ops(BMK_HIERA_SHIFT_LONG))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_1, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_1), Ops.ops(BMK_HIERA_YC_DIST_1))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_2, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_2), Ops.ops(BMK_HIERA_YC_DIST_2))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_3, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_3), Ops.ops(BMK_HIERA_YC_DIST_3))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_4, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_4), Ops.ops(BMK_HIERA_YC_DIST_4))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_5, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_5), Ops.ops(BMK_HIERA_YC_DIST_5))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_6, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_6), Ops.ops(BMK_HIERA_YC_DIST_6))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_SWAP, Ops.diff(Ops.ops(PTF_HIERA_SPRD_SWAP), Ops.ops(BMK_HIERA_SPRD_SWAP))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_ROLLDOWN, Ops.diff(Ops.ops(PTF_HIERA_SPRD_ROLLDOWN), Ops.ops(BMK_HIERA_SPRD_ROLLDOWN))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_SYST, Ops.diff(Ops.ops(PTF_HIERA_SPRD_SYST), Ops.ops(BMK_HIERA_SPRD_SYST))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_SPEC, Ops.diff(Ops.ops(PTF_HIERA_SPRD_SPEC), Ops.ops(BMK_HIERA_SPRD_SPEC))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_VALO_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_VALO_EFFECT), Ops.ops(BMK_HIERA_VALO_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        // Calculated
        TableModels.registerColumn(DIFF_HIERA_SHIFT_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_SHIFT_EFFECT), Ops.ops(BMK_HIERA_SHIFT_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_CURVE_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_CURVE_EFFECT), Ops.ops(BMK_HIERA_CURVE_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_TOTAL_CURVE_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_TOTAL_CURVE_EFFECT), Ops.ops(BMK_HIERA_TOTAL_CURVE_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPREAD_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_SPREAD_EFFECT), Ops.ops(BMK_HIERA_SPREAD_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
       
        // The relative total curve effect is the relative curve effect plus the relative shift
        // effect. It is tagged EFFECT, not CONTRIB.
        TableModels.registerColumn(PTF_REL_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(PTF_REL_CURVE_EFFECT), Ops.ops(PTF_REL_SHIFT_EFFECT))).addTag(Tag.PTF,Tag.EFFECT);
        TableModels.registerColumn(BMK_REL_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(BMK_REL_CURVE_EFFECT), Ops.ops(BMK_REL_SHIFT_EFFECT))).addTag(Tag.BMK,Tag.EFFECT);
       
        
        
        
        // The asset weight and local adjusted performance columns are registered here, after the
        // field declarations that use them in DIFF_ASSET_WEIGHT and DIFF_LOCAL_ADJUST_PERF.
        TableModels.registerColumn(PTF_ASSET_WEIGHT, AttxPerfEffectsType.PORTF_ASSET_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_ASSET_WEIGHT, AttxPerfEffectsType.BENCH_ASSET_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(DIFF_ASSET_WEIGHT, Ops.diff(Ops.ops(PTF_ASSET_WEIGHT), Ops.ops(BMK_ASSET_WEIGHT))).addTag(Tag.DIFF, Tag.PERF);
        
        TableModels.registerColumn(PTF_LOCAL_ADJUST_PERF, AttxPerfEffectsType.PORTF_LOCAL_ADJUST_PERF).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_LOCAL_ADJUST_PERF, AttxPerfEffectsType.BENCH_LOCAL_ADJUST_PERF).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(DIFF_LOCAL_ADJUST_PERF, Ops.diff(Ops.ops(PTF_LOCAL_ADJUST_PERF), Ops.ops(BMK_LOCAL_ADJUST_PERF))).addTag(Tag.DIFF, Tag.PERF);
      
        // CURRENCY_PERF is tagged PERF with no side.
        TableModels.registerColumn(CURRENCY_PERF, AttxPerfEffectsType.CURRENCY_PERF).addTag(Tag.PERF);
        
        // Each call pairs a portfolio column with its benchmark counterpart. Only the columns
        // listed here are linked. For example, shift-effect and spread-effect composites have no
        // pair here.
        LinkPortfolioBenchmark.register(PTF_WEIGHT,BMK_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_BEGIN_WEIGHT,BMK_BEGIN_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_END_WEIGHT,BMK_END_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_ADJUSTED_WEIGHT,BMK_ADJUSTED_WEIGHT);
		
		LinkPortfolioBenchmark.register(PTF_PERF,BMK_PERF);
		LinkPortfolioBenchmark.register(PTF_CONTRIB,BMK_CONTRIB);
		LinkPortfolioBenchmark.register(PTF_CURRENCY_EFFECT,BMK_CURRENCY_EFFECT);
		LinkPortfolioBenchmark.register(PTF_GOV_CARRY,BMK_GOV_CARRY);
		LinkPortfolioBenchmark.register(PTF_GOV_ROLLDOWN,BMK_GOV_ROLLDOWN);
		LinkPortfolioBenchmark.register(PTF_SPREAD_CARRY,BMK_SPREAD_CARRY);
		LinkPortfolioBenchmark.register(PTF_INFLAT_CARRY,BMK_INFLAT_CARRY);
		LinkPortfolioBenchmark.register(PTF_SHIFT,BMK_SHIFT);
		LinkPortfolioBenchmark.register(PTF_CURVE_EFFECT,BMK_CURVE_EFFECT);
		LinkPortfolioBenchmark.register(PTF_SPRD_SWAP,BMK_SPRD_SWAP);
		LinkPortfolioBenchmark.register(PTF_SPRD_SYST,BMK_SPRD_SYST);
		LinkPortfolioBenchmark.register(PTF_SPRD_SPEC,BMK_SPRD_SPEC);
		LinkPortfolioBenchmark.register(PTF_VALO_EFFECT,BMK_VALO_EFFECT);
		
        
        
        
        
        
        // Initial instances are registered in post-initialisation. This runs only after every
        // column above has been mapped.
        builder.postInit(AttxPerfEffectsTableInstances::registerAllInitialInstances);
    }

}
