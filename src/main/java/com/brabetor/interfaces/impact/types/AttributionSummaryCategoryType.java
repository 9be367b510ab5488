/*
 * Defines the metamodel object type for attribution summary categories. Each field is registered
 * on one shared builder as its static initializer runs. The static block runs after all of them
 * and makes ID the key, DESCRIPTION the display name and TYPE_ID the sort order.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class AttributionSummaryCategoryType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttributionSummaryCategory");
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * ID and TYPE_ID reject null, DESCRIPTION explicitly allows it, and PORTFOLIO_ID keeps the
   * builder's default.
   */
  public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolio", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
  public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asString();
  public static final IntegerField TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").setNullAllowed(false).asInteger();

  /**
   * Named Integer values, all distinct, with UNDEFINED the only negative one.
   */
  public static final Integer UNDEFINED = -1;
  public static final Integer ATTRIB_EQUITIES_ID = 1;
  public static final Integer FIA_COMBINED_ID = 2;
  public static final Integer FIA_KRD_DAM_ID = 3;
  public static final Integer FIA_SPREAD_ID = 4;
  public static final Integer RISK_EX_POST_ID = 5;
  public static final Integer PTF_INTERNAL_PERF = 6;

  static {
    // The static block runs only after every field above has been registered on the builder, so
    // these calls see all of them.
    builder.addKey(ID);
    TypeStringifiers.setNamingField(builder, DESCRIPTION);
    // Instances of this type are ordered by TYPE_ID, not by ID.
    Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(TYPE_ID));
  }
}
