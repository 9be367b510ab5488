/*
 * Declares a table object type for internal benchmark performance that has no database storage,
 * and maps its columns onto BenchmarkInternalPerfType. Every field is declared through one shared
 * builder with an internal name and a column label. The static block runs after all field
 * initializers, since Java runs static initializers in textual order, so every field already
 * exists there. It sets ID as the key, binds the underlying type, maps each column to its source
 * field, and defers the default layout to the post-init hook.
 */
package com.brabetor.tablemodel.restitution.internalperformances;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.functions.perf.BenchmarkInternalPerfType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;

public class BmkInternalPerfTableType {

  /**
   * Shared by every field declaration below; setNotInDatabase marks the type as having no database
   * table.
   */
  private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("BmkInternalPerfTable").setNotInDatabase();

  /**
   * Read from the builder before any field is declared; every later field is declared on this same
   * builder.
   */
  public final static ObjectType INSTANCE = builder.getObjectType();


  /**
   * Declared as the key in the static block and never mapped to a source column.
   */
  public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

  /**
   * Begin and end dates are the only fields declared with nulls disallowed.
   */
  public static final DateField BEGIN_DATE =
          FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
                  .setNullAllowed(false)
                  .asDate();

  /**
   * Declared like BEGIN_DATE, with nulls disallowed and mapped from
   * BenchmarkInternalPerfType.END_DATE.
   */
  public static final DateField END_DATE =
          FieldFactory.init(builder, "endDate", "END_DATE")
                  .setNullAllowed(false)
                  .asDate();

  /**
   * Percent-formatted, like the other weights, returns and most contributions.
   */
  public static final DoubleField PTF_WEIGHT =
          FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT")
                  .asDouble(DoubleFormat.PERCENT);

  /**
   * Mapped in the static block but not part of the default layout; BEGIN_WEIGHT and END_WEIGHT are
   * declared the same way.
   */
  public static final DoubleField BEGIN_WEIGHT =
          FieldFactory.init(builder, "beginWeight", "BEGIN_WEIGHT")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField END_WEIGHT =
          FieldFactory.init(builder, "endWeight", "END_WEIGHT")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField PTF_PERF =
          FieldFactory.init(builder, "ptfPerf", "PTF_PERF")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField INSTR_PERF =
          FieldFactory.init(builder, "instrPerf", "INSTR_PERF")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField BMK_CONTRIB =
          FieldFactory.init(builder, "bmkContrib", "BMK_CONTRIB")
                  .asDouble(DoubleFormat.PERCENT);

  /**
   * Internal name "abmv" lacks the bmk prefix used by BMK_BMV and BMK_EMV, while the label keeps
   * it.
   */
  public static final DoubleField BMK_ABMV =
          FieldFactory.init(builder, "abmv", "BMK_ABMV")
                  .asDouble();

  public static final DoubleField INSTR_ABMV =
          FieldFactory.init(builder, "instrAbmv", "INSTR_ABMV")
                  .asDouble();

  public static final DoubleField BMK_BMV =
          FieldFactory.init(builder, "bmkBmv", "BMK_BMV")
                  .asDouble();

  public static final DoubleField BMK_EMV =
          FieldFactory.init(builder, "bmkEmv", "BMK_EMV")
                  .asDouble();

  /**
   * Label is ATINS_ID rather than a name-based label; values link to InstrumentType records.
   */
  public static final LinkField INSTR_ID =
          FieldFactory.init(builder, "instrId", "ATINS_ID")
                  .asLink(InstrumentType.INSTANCE);

  public static final DoubleField INSTR_BMV =
          FieldFactory.init(builder, "instrBmv", "INSTR_BMV")
                  .asDouble();

  public static final DoubleField INSTR_EMV =
          FieldFactory.init(builder, "instrEmv", "INSTR_EMV")
                  .asDouble();

  /**
   * Plain double without percent format, although it appears in the default layout next to percent
   * columns.
   */
  public static final DoubleField PERF_CURRENCY =
          FieldFactory.init(builder, "perfCurrency", "PERF_CURRENCY")
                  .asDouble();

  /**
   * The currency return breakdown fields from here to EXPECTED_HEDGED_RETURN all use the plain
   * double format.
   */
  public static final DoubleField SPOT_RETURN =
          FieldFactory.init(builder, "spotReturn", "SPOT_RETURN")
                  .asDouble();

  public static final DoubleField FORWARD_PREMIUM =
          FieldFactory.init(builder, "forwardPremium", "FORWARD_PREMIUM")
                  .asDouble();

  public static final DoubleField CURRENCY_SURPRISE =
          FieldFactory.init(builder, "currencySurprise", "CURRENCY_SURPRISE")
                  .asDouble();

  public static final DoubleField RESIDUAL_CURRENCY_RETURN =
          FieldFactory.init(builder, "residualCurrencyReturn", "RESIDUAL_CURRENCY_RETURN")
                  .asDouble();

  public static final DoubleField EXPECTED_HEDGED_RETURN =
          FieldFactory.init(builder, "expectedHedgedReturn", "EXPECTED_HEDGED_RETURN")
                  .asDouble();

  // By Contribution fields

  public static final DoubleField INSTR_CONTRIB =
          FieldFactory.init(builder, "instrContrib", "INSTR_CONTRIB")
                  .asDouble();

  /**
   * Declared as a soft link that allows null, which fits rows without a hedging status.
   */
  public static final LinkField HEDGING_ASSET_TYPE =
          FieldFactory.init(builder, "hedgingAssetType", "HEDGING_ASSET_TYPE")
                  .setNullAllowed(true)
                  .asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);

  /**
   * Label CCY_CONTRIB differs from the field name; it is percent-formatted, while the spot,
   * forward, surprise, residual and expected contributions below are plain doubles.
   */
  public static final DoubleField CURRENCY_CONTRIB =
          FieldFactory.init(builder, "currencyContrib", "CCY_CONTRIB")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField SPOT_CONTRIB =
          FieldFactory.init(builder, "spotContrib", "SPOT_CONTRIB")
                  .asDouble();

  public static final DoubleField FORWARD_PREMIUM_CONTRIB =
          FieldFactory.init(builder, "forwardPremiumContrib", "FORWARD_PREMIUM_CONTRIB")
                  .asDouble();

  public static final DoubleField CURRENCY_SURPRISE_CONTRIB =
          FieldFactory.init(builder, "currencySurpriseContrib", "CURRENCY_SURPRISE_CONTRIB")
                  .asDouble();

  public static final DoubleField RESIDUAL_CURRENCY_CONTRIB =
          FieldFactory.init(builder, "residualCurrencyContrib", "RESIDUAL_CURRENCY_CONTRIB")
                  .asDouble();

  public static final DoubleField EXPECTED_HEDGED_CONTRIB =
          FieldFactory.init(builder, "expectedHedgedContrib", "EXPECTED_HEDGED_CONTRIB")
                  .asDouble();

  /**
   * Label shortened to HEDGED_CCY_CONTRIB; percent-formatted like CURRENCY_CONTRIB.
   */
  public static final DoubleField HEDGED_CURRENCY_CONTRIB =
          FieldFactory.init(builder, "hedgedCurrencyContrib", "HEDGED_CCY_CONTRIB")
                  .asDouble(DoubleFormat.PERCENT);

  /**
   * Label HEDGED_REL_WEIGHT drops the currency-sector part of the field name.
   */
  public static final DoubleField HEDGED_REL_WEIGHT_IN_CCY_SECTOR =
          FieldFactory.init(builder, "hedgedRelWeightInCcySector", "HEDGED_REL_WEIGHT")
                  .asDouble(DoubleFormat.PERCENT);

  /**
   * The income and capital return and contribution fields are all percent-formatted and are mapped
   * together at the end of the static block.
   */
  public static final DoubleField INCOME_RETURN =
          FieldFactory.init(builder, "incomeReturn", "INCOME_RETURN")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField INCOME_CONTRIB =
          FieldFactory.init(builder, "incomeContrib", "INCOME_CONTRIB")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField CAPITAL_RETURN =
          FieldFactory.init(builder, "capitalReturn", "CAPITAL_RETURN")
                  .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField CAPITAL_CONTRIB =
          FieldFactory.init(builder, "capitalContrib", "CAPITAL_CONTRIB")
                  .asDouble(DoubleFormat.PERCENT);


  static {

    // Makes ID the sole key of the type.
    builder.addKey(ID);

    // Names BenchmarkInternalPerfType as the source type whose fields the registered columns draw
    // from.
    TableModels.registerUnderlyingType(INSTANCE, BenchmarkInternalPerfType.INSTANCE);

    // Each call pairs a table column with a source field. Every declared field except ID is
    // mapped, and most names match the source name, but PTF_PERF maps to PERF, BMK_CONTRIB to
    // CONTRIB, and BMK_BMV to BMV.
    TableModels.registerColumn(PTF_PERF, BenchmarkInternalPerfType.PERF);
    TableModels.registerColumn(BMK_CONTRIB, BenchmarkInternalPerfType.CONTRIB);
    TableModels.registerColumn(INSTR_CONTRIB, BenchmarkInternalPerfType.CONTRIB_INSTR);
    TableModels.registerColumn(PTF_WEIGHT, BenchmarkInternalPerfType.WEIGHT);
    TableModels.registerColumn(BEGIN_WEIGHT, BenchmarkInternalPerfType.BEGIN_WEIGHT);
    TableModels.registerColumn(END_WEIGHT, BenchmarkInternalPerfType.END_WEIGHT);
    TableModels.registerColumn(INSTR_ID, BenchmarkInternalPerfType.INSTR_ID);
    TableModels.registerColumn(BMK_BMV, BenchmarkInternalPerfType.BMV);
    TableModels.registerColumn(BMK_EMV, BenchmarkInternalPerfType.EMV);
    TableModels.registerColumn(BEGIN_DATE, BenchmarkInternalPerfType.BEGIN_DATE);
    TableModels.registerColumn(END_DATE, BenchmarkInternalPerfType.END_DATE);
    TableModels.registerColumn(BMK_ABMV, BenchmarkInternalPerfType.ABMV);
    TableModels.registerColumn(INSTR_PERF, BenchmarkInternalPerfType.PERF_INSTR);
    TableModels.registerColumn(INSTR_ABMV, BenchmarkInternalPerfType.ABMV_INSTR);
    TableModels.registerColumn(INSTR_BMV, BenchmarkInternalPerfType.BMV_INSTR);
    TableModels.registerColumn(INSTR_EMV, BenchmarkInternalPerfType.EMV_INSTR);
    TableModels.registerColumn(PERF_CURRENCY, BenchmarkInternalPerfType.PERF_CURRENCY);
    TableModels.registerColumn(SPOT_RETURN, BenchmarkInternalPerfType.SPOT_RETURN);
    TableModels.registerColumn(FORWARD_PREMIUM, BenchmarkInternalPerfType.FORWARD_PREMIUM);
    TableModels.registerColumn(CURRENCY_SURPRISE, BenchmarkInternalPerfType.CURRENCY_SURPRISE);
    TableModels.registerColumn(RESIDUAL_CURRENCY_RETURN, BenchmarkInternalPerfType.RESIDUAL_CURRENCY_RETURN);
    TableModels.registerColumn(EXPECTED_HEDGED_RETURN, BenchmarkInternalPerfType.EXPECTED_HEDGED_RETURN);
    TableModels.registerColumn(HEDGING_ASSET_TYPE, BenchmarkInternalPerfType.HEDGING_ASSET_TYPE);
    TableModels.registerColumn(CURRENCY_CONTRIB, BenchmarkInternalPerfType.CURRENCY_CONTRIB);
    TableModels.registerColumn(SPOT_CONTRIB, BenchmarkInternalPerfType.SPOT_CONTRIB);
    TableModels.registerColumn(FORWARD_PREMIUM_CONTRIB, BenchmarkInternalPerfType.FORWARD_PREMIUM_CONTRIB);
    TableModels.registerColumn(CURRENCY_SURPRISE_CONTRIB, BenchmarkInternalPerfType.CURRENCY_SURPRISE_CONTRIB);
    TableModels.registerColumn(RESIDUAL_CURRENCY_CONTRIB, BenchmarkInternalPerfType.RESIDUAL_CURRENCY_CONTRIB);
    TableModels.registerColumn(EXPECTED_HEDGED_CONTRIB, BenchmarkInternalPerfType.EXPECTED_HEDGED_CONTRIB);
    TableModels.registerColumn(HEDGED_CURRENCY_CONTRIB, BenchmarkInternalPerfType.HEDGED_CURRENCY_CONTRIB);
    TableModels.registerColumn(HEDGED_REL_WEIGHT_IN_CCY_SECTOR, BenchmarkInternalPerfType.HEDGED_REL_WEIGHT_IN_CCY_SECTOR);

    // Income fields map to source fields of the same name.
    TableModels.registerColumn(INCOME_RETURN, BenchmarkInternalPerfType.INCOME_RETURN);
    TableModels.registerColumn(INCOME_CONTRIB, BenchmarkInternalPerfType.INCOME_CONTRIB);

    // Capital fields map to source fields of the same name.
    TableModels.registerColumn(CAPITAL_RETURN, BenchmarkInternalPerfType.CAPITAL_RETURN);
    TableModels.registerColumn(CAPITAL_CONTRIB, BenchmarkInternalPerfType.CAPITAL_CONTRIB);

    // Default layout registration is deferred to the post-init hook, so it runs through the
    // builder's completion step rather than directly in this block.
    builder.postInit(new ObjectType.CompleteInit() {
      @Override
      public void complete() {
        BmkInternalPerfTableInstances.registerAllInitialInstances();
      }

    });
  }
}
