/*
 * Defines the flow-type typology with an extra private internal-code string field and three seeded
 * rows. The rows are a -1 placeholder, coupon (INTEREST_TYPE, 1) and redemption
 * (REIMBURSEMENT_TYPE, 2). Only the coupon row gets a non-empty internal code, INDEX_ADJUST.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Flow types identify the type of a cash flow.
 */
public class TFlowTypeType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFlowType", "T_FLOW_TYPE", "FLOW_TYPE_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();

  // internal code
  private static final StringField INT_CODE = FieldFactory.init(builder, "intCode", "INT_CODE").asString();

  public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

  /**
   * Public while INT_CODE itself is private; this is the value stored in that field for the coupon
   * row.
   */
  public static final String INDEX_ADJUST = "INDEX_ADJUST";

  /** This specifies an Interest Type */
  public static final Integer INTEREST_TYPE = 1;
  /** This specifies a redemption Type */
  public static final Integer REIMBURSEMENT_TYPE = 2;

  static {
    // Every seed row sets INT_CODE explicitly, using the empty string when the row carries no
    // internal code.
    builder.addInitialMo(-1, "-", "-", "-").with(INT_CODE, "");

    builder.addInitialMo(INTEREST_TYPE, "CPN", "Coupon").with(INT_CODE, INDEX_ADJUST);
    builder.addInitialMo(REIMBURSEMENT_TYPE, "RMB", "Remboursement").with(INT_CODE, "");
  }
}
