package com.brabetor.metamodel.irr;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;

/**
 * The Server Side Transient Type for transaction irr audit caculation.
 */
public class TransactionIrrType {

  /** The metamodel builder of this type. */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "TransactionIrrType").setNotInDatabase().setAsSystem();

  /** The instance of this type. */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /** Date of the transaction. */
  public static final DateField DATE = FieldFactory.init(builder, "date", "DATE")
      .asDate();
  
  /** The cash amount of the flow on the engine currency*/
  public static final DoubleField BASE_AMOUNT = FieldFactory.init(
      builder, "baseAmount", "BASE_AMOUNT").asDouble();
  
  /** The cash amount of the flow on the portfolio currency*/
  public static final DoubleField LOCAL_AMOUNT = FieldFactory.init(
      builder, "localAmount", "LOCAL_AMOUNT").asDouble();

  /** The weightRule attached to this transaction */
  public static final LinkField WEIGHTING_RULE_ID = FieldFactory.init(
      builder, "weightRuleId", "WEIGHTING_RULE_ID").asSoftLink(
      TTransactionWeightingRuleType.INSTANCE);
  
  /** True if transaction is applied on holding weighting rule*/
  public static final BooleanField IS_HOLDING = FieldFactory.init(
      builder, "isHolding", "IS_HOLDING").asBoolean();

  static {
    // DATE is the key here, so each date identifies one row and two transactions on the same date
    // collide on the key; AuditIrrType keys on ID instead to keep such rows apart.
    builder.addKey(DATE);
  }

}
