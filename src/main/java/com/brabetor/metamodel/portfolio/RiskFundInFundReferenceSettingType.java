/*
 * Defines the metamodel type for risk fund-in-fund reference settings in
 * RISK_FIF_REFERENCE_SETTING. Each row has an integer ID and ties a portfolio and a portfolio
 * configuration, from a begin date onward, to a reference instrument and optionally a composite
 * index. The static block makes ID the primary key and adds a unique index over portfolio,
 * configuration, begin date and instrument.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class RiskFundInFundReferenceSettingType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskFundInFundReferenceSetting")
      .setTableName("RISK_FIF_REFERENCE_SETTING");

  public static final ObjectType INSTANCE = builder.getObjectType();

  // Attributes
  // -----------------------------------------------------------------------------------------------

  public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

  public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
  
  public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").asLink(TPortfConfigType.INSTANCE);
  
  public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

  public static final LinkField INSTR_ID =
  	init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);

  /**
   * Explicitly nullable with a null default. It is left out of the unique index, so two rows
   * differing only in this field would still collide.
   */
  public static final LinkField INDEX_ID =
  	init(builder, "indexId", "INDEX_ID").setNullAllowed(true).setDefaultValue(null).asLink(CompositeIndexType.INSTANCE);
  
  

  // Initialization
  // -----------------------------------------------------------------------------------------------

  static {

  	builder.addKey(ID);

  	// Column order here is portfolio, configuration, begin date, instrument, and INDEX_ID is not
  	// included.
  	builder.createIndexUnique("IDX_RISK_FIF_REF_SETTING")
  		.add(PORTF_ID)
  		.add(PORTF_CONFIG_ID)
  		.add(BEGIN_DATE)
  		.add(INSTR_ID);
  	
    // Created after the unique index, whereas the other types in this package build the key index
    // right after addKey.
    builder.createIndexFromPk();
  }
}
