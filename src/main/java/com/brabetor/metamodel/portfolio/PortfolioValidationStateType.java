/*
 * Defines the metamodel type holding a portfolio's approval state in PORTFOLIO_VALIDATION_STATE.
 * Each row has a required approval status taken from a typology and a link to the user who last
 * modified it. The only key is the portfolio, so each portfolio has at most one row. The static
 * block sets that key and its index, reuses the portfolio stringifier so a row displays as its
 * portfolio, and attaches linked audit info keyed on the portfolio field.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioApprovalStatusType;

public class PortfolioValidationStateType {

  // Constants
  // -----------------------------------------------------------------------------------------------
  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("PortfolioValidationState").setTableName("PORTFOLIO_VALIDATION_STATE");

  public static final ObjectType INSTANCE = builder.getObjectType();

  // Attributes
  // --------------------------------------------------------------------------------------------
  public static final LinkField PORTFOLIO_ID =
      init(builder, "portfolio", "PORTFOLIO_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);

  /**
   * Required, and only soft-linked to the approval-status typology.
   */
  public static final LinkField APPROVAL_STATUS =
      init(builder, "approvalStatus", "APPROVAL_STATUS").setNullAllowed(false)
          .asSoftLink(TPortfolioApprovalStatusType.INSTANCE);

  /**
   * Unlike the other two fields, this one is not marked non-null here.
   */
  public static final LinkField LAST_MODIFICATION_USER =
      init(builder, "lastModificationUser", "LAST_MODIFICATION_USER")
          .asLink(TechUserType.INSTANCE);

  // Initialization
  // -----------------------------------------------------------------------------------------------
  static {
    // addKey returns the builder, which lets the index call chain directly onto it.
    builder.addKey(PORTFOLIO_ID).createIndexFromPk();

    // Set MoStringifier of the foreign type.
    TypeStringifiers.registerStringifier(INSTANCE,
        TypeStringifiers.getStringifier(PortfolioType.INSTANCE));

    // Unlike PortfolioLifePeriodType, this uses the base LinkedAuditInfo without a custom key
    // stringifier.
    INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(PORTFOLIO_ID));
  }

}
