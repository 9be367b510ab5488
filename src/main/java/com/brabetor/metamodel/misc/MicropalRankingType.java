/*
 * Describes the MicropalRanking record type for the metamodel: one builder, named after the type
 * and bound to the MICROPAL_RANKING table, collects every field, and the public constants expose
 * those fields and the resulting ObjectType to the rest of the program. Each constant is made by
 * init with a property name and a column name, then turned into a typed field by an as... call, so
 * declaration order is the order fields reach the builder. Java runs static initializers in
 * textual order, so the static block at the end runs only after every field constant exists. It
 * declares a composite key from three of them and then asks for an index from that key.
 */
package com.brabetor.metamodel.misc;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;

public class MicropalRankingType {

  /**
   * Shared by every field initializer and by the static block, so it must stay first: the
   * initializers below read it in textual order.
   */
  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("MicropalRanking").setTableName("MICROPAL_RANKING");

  /**
   * Read from the builder before any field is declared, while fields and keys are added to the
   * same builder afterwards.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();
    
  /**
   * First of the three key parts, linking each ranking row to a frequency entry; with INSTR_ID and
   * RKG_DATE it identifies a row, so one instrument holds one ranking per frequency per date.
   */
  public static final LinkField FREQUENCY_ID = 
              init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    
  public static final LinkField INSTR_ID = 
              init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
    
  /**
   * The only field in this type explicitly marked as not allowing null, and the last key part, so
   * a ranking always has a date to tell it apart by key.
   */
  public static final DateField RKG_DATE = 
              init(builder, "rkgDate", "RKG_DATE").setNullAllowed(false).asDate();
    
  public static final DoubleField RKG_BETA = 
              init(builder, "rkgBeta", "RKG_BETA").asDouble();
    
  public static final DoubleField RKG_RISK_QUARTILE = 
              init(builder, "rkgRiskQuartile", "RKG_RISK_QUARTILE").asDouble();
    
  public static final DoubleField RKG_ABSOLUTE = 
              init(builder, "rkgAbsolute", "RKG_ABSOLUTE").asDouble();
    
  public static final DoubleField RKG_QUARTILE = 
              init(builder, "rkgQuartile", "RKG_QUARTILE").asDouble();
    
  public static final DoubleField RKG_ALPHA = 
              init(builder, "rkgAlpha", "RKG_ALPHA").asDouble();
    
  public static final DoubleField RKG_RETURN = 
              init(builder, "rkgReturn", "RKG_RETURN").asDouble();
    
  public static final DoubleField RKG_SECTOR_RETURN = 
              init(builder, "rkgSectorReturn", "RKG_SECTOR_RETURN").asDouble();
    
  public static final DoubleField RKG_TIERTILE = 
              init(builder, "rkgTiertile", "RKG_TIERTILE").asDouble();
    
  public static final DoubleField RKG_MAX_DRAWDOWN = 
              init(builder, "rkgMaxDrawdown", "RKG_MAX_DRAWDOWN").asDouble();
    
  public static final DoubleField RKG_RISK_PERCENTILE = 
              init(builder, "rkgRiskPercentile", "RKG_RISK_PERCENTILE").asDouble();
    
  /**
   * Integer rather than double, like RKG_RANK below; apart from the two dates, every other rkg
   * field is a DoubleField.
   */
  public static final IntegerField RKG_NB_FUNDS = 
              init(builder, "rkgNbFunds", "RKG_NB_FUNDS").asInteger();
    
  public static final DoubleField RKG_RISK_ABSOLUTE = 
              init(builder, "rkgRiskAbsolute", "RKG_RISK_ABSOLUTE").asDouble();
    
  public static final DateField RKG_BEGIN_DATE = 
              init(builder, "rkgBeginDate", "RKG_BEGIN_DATE").asDate();
    
  public static final DoubleField RKG_VOLATILITY = 
              init(builder, "rkgVolatility", "RKG_VOLATILITY").asDouble();
    
  public static final DoubleField RKG_RSQUARED = 
              init(builder, "rkgRsquared", "RKG_RSQUARED").asDouble();
    
  public static final IntegerField RKG_RANK = 
              init(builder, "rkgRank", "RKG_RANK").asInteger();
    
  public static final DoubleField RKG_PERCENTILE = 
              init(builder, "rkgPercentile", "RKG_PERCENTILE").asDouble();
    
  /**
   * Fifteen generic slots follow: five dates, five strings and five doubles, numbered 1 to 5 per
   * kind, none marked as non-null.
   */
  public static final DateField FREE_DATE_1 = 
              init(builder, "freeDate1", "FREE_DATE_1").asDate();
    
  public static final DateField FREE_DATE_2 = 
              init(builder, "freeDate2", "FREE_DATE_2").asDate();
    
  public static final DateField FREE_DATE_3 = 
              init(builder, "freeDate3", "FREE_DATE_3").asDate();
    
  public static final DateField FREE_DATE_4 = 
              init(builder, "freeDate4", "FREE_DATE_4").asDate();
    
  public static final DateField FREE_DATE_5 = 
              init(builder, "freeDate5", "FREE_DATE_5").asDate();
    
  public static final StringField FREE_CARAC_1 = 
              init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    
  public static final StringField FREE_CARAC_2 = 
              init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    
  public static final StringField FREE_CARAC_3 = 
              init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    
  public static final StringField FREE_CARAC_4 = 
              init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    
  public static final StringField FREE_CARAC_5 = 
              init(builder, "freeCarac5", "FREE_CARAC_5").asString();
    
  public static final DoubleField FREE_VALUE_1 = 
              init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
    
  public static final DoubleField FREE_VALUE_2 = 
              init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
    
  public static final DoubleField FREE_VALUE_3 = 
              init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
    
  public static final DoubleField FREE_VALUE_4 = 
              init(builder, "freeValue4", "FREE_VALUE_4").asDouble();
    
  public static final DoubleField FREE_VALUE_5 = 
              init(builder, "freeValue5", "FREE_VALUE_5").asDouble();
    
  /**
   * A link to the data provider that is not part of the key: two rows with the same frequency,
   * instrument and date but different providers would share one key value.
   */
  public static final LinkField DATA_PROVIDER_ID = 
              init(builder, "dataProviderId", "DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);
    
  public static final DoubleField FUND_SIZE = 
              init(builder, "fundSize", "FUND_SIZE").asDouble();
    
  public static final DoubleField SECTOR_MEDIAN = 
              init(builder, "sectorMedian", "SECTOR_MEDIAN").asDouble();
    
  public static final DoubleField SECTOR_SIZE = 
              init(builder, "sectorSize", "SECTOR_SIZE").asDouble();
    
  /**
   * The only double here given an explicit format, DoubleFormat.PERCENT; the other doubles use the
   * no-argument asDouble.
   */
  public static final DoubleField RETURN_CALCULATED = 
              init(builder, "returnCalculated", "RETURN_CALCULATED").asDouble(DoubleFormat.PERCENT);
    
  public static final DateField FUND_SIZE_DATE = 
              init(builder, "fundSizeDate", "FUND_SIZE_DATE").asDate();
    
  public static final StringField SP_RATING = 
              init(builder, "spRating", "SP_RATING").asString();
    
  public static final StringField MORNING_STAR_RATING = 
              init(builder, "morningStarRating", "MORNING_STAR_RATING").asString();
    
  public static final StringField SECTOR_NAME = 
              init(builder, "sectorName", "SECTOR_NAME").asString();
    
  public static final StringField INVESTMENT_REGION = 
              init(builder, "investmentRegion", "INVESTMENT_REGION").asString();
    

  static {
    
    // The three addKey calls, in this order, build the key from frequency, instrument and date,
    // and every other field stays out of it.
    builder.addKey(FREQUENCY_ID);
    
    builder.addKey(INSTR_ID);
    
    builder.addKey(RKG_DATE);
    
    // Runs after all three addKey calls, so the key it is derived from is complete; placing it
    // earlier would call it before those key parts are added.
    builder.createIndexFromPk();
  }
}
