/*
 * Defines the deprecated metamodel type for portfolio ratings in PORTFOLIO_RATING. Rows are keyed
 * by rating agency, rating id, portfolio and begin date, and the end date is optional. A composite
 * foreign key from rating id and agency id to RatingType is registered through postInit instead of
 * being built directly in the static block.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.misc.RatingType;
import com.brabetor.metamodel.typology.TRatingAgencyType;

@Deprecated
public class PortfolioRatingType {

  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("PortfolioRating").setTableName("PORTFOLIO_RATING");

  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * A soft link to the agency typology, and also one half of the composite foreign key to
   * RatingType.
   */
  public static final LinkField RTGAG_ID =
      init(builder, "rtgagId", "RTGAG_ID").asSoftLink(TRatingAgencyType.INSTANCE);

  public static final DateField PRAT_BEGIN_DATE =
      init(builder, "pratBeginDate", "PRAT_BEGIN_DATE").setNullAllowed(false).asDate();

  public static final DateField PRAT_END_DATE =
      init(builder, "pratEndDate", "PRAT_END_DATE").asDate();

  /**
   * A plain integer rather than a link; it is tied to RatingType only through the foreign key
   * created in the postInit callback.
   */
  public static final IntegerField RTG_ID =
      init(builder, "rtgId", "RTG_ID").setNullAllowed(false).asInteger();

  public static final LinkField PORTF_ID =
      init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

  static {
    builder.addKey(RTGAG_ID);
    builder.addKey(RTG_ID);
    builder.addKey(PORTF_ID);
    builder.addKey(PRAT_BEGIN_DATE);
    builder.createIndexFromPk();
    builder.postInit(new ObjectType.CompleteInit() {
      @Override
      public void complete() {
        // Columns are paired in order, RTG_ID with RatingType.RTG_ID and then RTGAG_ID with
        // RATING_AGENCY_ID, so both must together match a single rating row.
        builder.createForeignKey("FK_PORTFOLI_PORTFOLIO_RATING").add(RTG_ID, RatingType.RTG_ID)
            .add(RTGAG_ID, RatingType.RATING_AGENCY_ID);
      }
    });
  }

}
