/*
 * Defines an object type that is never stored in the database and serves as a display model for
 * securitization strategies. It has a required id, an optional portfolio link and a required
 * securitized flag. The static block only sets the id as key and creates no index, unlike the
 * table-backed types.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

/** Graphical ObjectType not in database representing the securitization strategy. */
public class SecuritizationStrategyGraphicalType {

  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("SecuritizationStrategyGraphical").setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID =
      init(builder, "id", "ID").setNullAllowed(false).asInteger();

  /**
   * Nullable, so an entry may carry no portfolio.
   */
  public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID")
      .setNullAllowed(true).asLink(PortfolioType.INSTANCE);

  /**
   * Required and, unlike SecuritizationStrategyType.IS_SECURITIZED, given no default value.
   */
  public static final BooleanField IS_SECURITIZED =
      init(builder, "isSecuritized", "IS_SECURITIZED").setNullAllowed(false).asBoolean();

  static {
    builder.addKey(ID);
  } // end of static ------------------------------------------------------------------------------------------------

}
