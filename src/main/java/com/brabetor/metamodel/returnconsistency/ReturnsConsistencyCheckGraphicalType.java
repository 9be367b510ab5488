/*
 * Declares the metamodel for a returns consistency check record that is held only in memory
 * (setNotInDatabase). It covers portfolio, currency, frequency, gross return, deviation flag and
 * reference fields, each created through one shared ObjectTypeBuilder. A static block makes ID the
 * key, registers MODULE as a settings column, and attaches a stringifier to BENCHMARK_OR_INDEX_ID.
 * That stringifier reads REFERENCE_TYPE_ID, lets TEntityTypeType dispatch to a visitor, and the
 * visitor looks the id up either as a composite index or as a benchmark to produce a display name.
 */
package com.brabetor.metamodel.returnconsistency;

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
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;

public class ReturnsConsistencyCheckGraphicalType {

  /**
   * Percent format with precision 4, the first of the two formats given to GROSS_RETURN.
   */
  private static final DoubleFormat TWO_DECIMALS = DoubleFormat.PERCENT.precision(4);

  /**
   * Percent format with precision 12, the second format given to GROSS_RETURN.
   */
  private static final DoubleFormat TEN_DECIMALS = DoubleFormat.PERCENT.precision(12);

  /**
   * Static fields initialise in textual order, so the builder has to stay above INSTANCE and every
   * field that registers itself on it.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReturnsConsistencyCheckGraphical").setNotInDatabase();	
  
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Non-null, and made the sole key in the static block.
   */
  public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

  public static final IntegerField FATHER_ID = init(builder, "fatherId", "FATHER_ID").asInteger();
  
  public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

  public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

  public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

  public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

  public static final StringField ENTITY_TYPE = init(builder, "entityType", "ENTITY_TYPE").asString(50);

  public static final StringField MODULE = init(builder, "module", "MODULE").asString(50);

  public static final DoubleField GROSS_RETURN = init(builder, "grossReturn", "GROSS_RETURN")
                  .asDouble(TWO_DECIMALS, TEN_DECIMALS);

  /**
   * Never null; a record built without a value is not deviating.
   */
  public static final BooleanField IS_DEVIATING = init(builder, "isDeviating", "IS_DEVIATING")
                  .setNullAllowed(false)
                  .setDefaultValue(Boolean.FALSE)
                  .asBoolean();
  
  /**
   * The entity type stored here decides, in BenchmarkOrIndexStringifier, whether
   * BENCHMARK_OR_INDEX_ID is resolved as a benchmark or as a composite index.
   */
  public static final LinkField REFERENCE_TYPE_ID = init(builder, "referenceTypeId", "REFERENCE_TYPE_ID").asSoftLink(
                  TEntityTypeType.INSTANCE);
  
  /**
   * Non-null, taking -1 when no value is supplied.
   */
  public static final IntegerField REFERENCE_ID = init(builder, "referenceId", "REFERENCE_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();
  
  public static final LinkField BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID")
                  .asLink(BenchmarkType.INSTANCE);
  
  public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE")  
		          .asDateTime();
      		
  public static final LinkField SOURCE_HOLDING_ID = init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID")
                  .asLink(TSourceHoldingType.INSTANCE);

  public static final LinkField NAV_TYPE_ID = init(builder, "navTypeId", "NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);

  public static final LinkField NAV_PRICE_ASSOC_ID = init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").asLink(
                  TNavPriceAssocType.INSTANCE);

  public static final LinkField CONFIGURATION_ID = init(builder, "configurationId", "CONFIGURATION_ID").asLink(
                  TPortfConfigType.INSTANCE);
    
  /**
   * One id whose meaning depends on REFERENCE_TYPE_ID; it is displayed through the name lookup
   * below rather than as a number.
   */
  public static final IntegerField BENCHMARK_OR_INDEX_ID = init(builder, "benchmarkOrIndexId", "BENCHMARK_OR_INDEX_ID ").asInteger();

  static {
    // ID is the only key added, so records are told apart by ID alone.
    builder.addKey(ID);
    
    TableModels.registerColumn(MODULE, MODULE).addTag(Tag.SETTINGS_CHARACTERISTICS);
    
    // Replaces the plain integer display of this field with the resolved benchmark or index name.
    FieldStringifiers.registerStringifier(BENCHMARK_OR_INDEX_ID, new BenchmarkOrIndexStringifier());
  }

  /**
   * Turns the checked record's id into a name; the name stays null unless one of the overridden
   * visit methods runs.
   */
  private static class CheckEntityTypeVisitor extends TEntityTypeVisitorAdapter {

    private final ReadOnlyMoSet moSet;

    private final Integer benchmarkOrIndexId;

    private String benchmarkOrIndexName;
    
    /**
     * The id is read once here and reused by whichever visit method the dispatch calls.
     */
    private CheckEntityTypeVisitor(ManagedObject checkReturnMo, ReadOnlyMoSet moSet) {
      super();
      this.moSet = moSet;
      this.benchmarkOrIndexId = checkReturnMo.get(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID);
    }

    /**
     * Benchmark entities, portfolio configurations, benchmarks in a portfolio share and benchmark
     * configurations all resolve the id as a benchmark; only visitIndex differs.
     */
    @Override
	public void visitBenchmark() {
      useBenchmarkName();
    }
      
    @Override
	public void visitIndex() {
      // Looks the id up as a composite index key; no match leaves a null name instead of failing.
      ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, benchmarkOrIndexId));
      if (indexMo == null) {
        benchmarkOrIndexName = null;
      }
      else {
        benchmarkOrIndexName = indexMo.get(CompositeIndexType.INDEX_NAME);
      }
    }

    @Override
	public void visitTPortfConfig() {
      useBenchmarkName();
    }

    @Override
	public void visitBenchmarkInPortfShare() {
      useBenchmarkName();
    }

    @Override
	public void visitBenchmarkConfig() {
      useBenchmarkName();
    }

    public String getBenchmarkOrIndexName() {
      return benchmarkOrIndexName;
    }
    
    /**
     * Shared benchmark lookup for four visit methods; with no benchmark under that id in moSet,
     * the name is null.
     */
    private void useBenchmarkName() {
      ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchmarkOrIndexId));
      if (benchmarkMo == null) {
        benchmarkOrIndexName = null;
      }
      else {
        benchmarkOrIndexName = benchmarkMo.get(BenchmarkType.BENCH_NAME);
      }
    }
    
  }

  public static class BenchmarkOrIndexStringifier implements MoStringifier {

    @Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
      // Without an entity type there is nothing to dispatch on, so the display is an empty string;
      // with one, the result can still be null when the lookup finds nothing.
      Integer entityTypeId = mo.get(REFERENCE_TYPE_ID);
      if (entityTypeId != null) {
        CheckEntityTypeVisitor visitor =new CheckEntityTypeVisitor(mo, moSet);
        TEntityTypeType.visit(entityTypeId, visitor);
        return visitor.getBenchmarkOrIndexName();
      }
      return "";
    }
  }
  


}
