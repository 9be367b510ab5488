/*
 * Declares the ATTR_ADJUST table. It is keyed by instrument type alone, so there is at most one
 * row per instrument type. Each row may name one transaction type for positive adjustments and one
 * for negative adjustments, and it carries an integer ATAD_PERF_ON value.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TTransactionTypeType;

public class ATTRAdjustType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRAdjust").setTableName("ATTR_ADJUST");
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField INSTR_TYPE_ID =
      FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
  /**
   * Both transaction-type links allow null, so a row can give just one side or neither.
   */
  public static final LinkField TT_ADJUST_POS =
      FieldFactory.init(builder, "ttAdjustPos", "TT_ADJUST_POS").setNullAllowed(true).asLink(TTransactionTypeType.INSTANCE);
  public static final LinkField TT_ADJUST_NEG =
      FieldFactory.init(builder, "ttAdjustNeg", "TT_ADJUST_NEG").setNullAllowed(true).asLink(TTransactionTypeType.INSTANCE);
  public static final IntegerField ATAD_PERF_ON = FieldFactory.init(builder, "atadPerfOn", "ATAD_PERF_ON").asInteger();

  static {
    builder.addKey(INSTR_TYPE_ID);
    builder.createIndexFromPk();
  }
}
