/*
 * Defines the metamodel object type for attribution summary results. Each result is keyed by ID
 * and links to a category, a portfolio, a frequency and an optional portfolio configuration, and
 * it carries begin, end and calculation dates. Fields are registered on one shared builder in
 * declaration order, and the static block then sets the key and the text form.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class AttributionSummaryResultsType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttributionSummaryResults");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "RESULT_ID").setNullAllowed(false).asInteger();
  /**
   * Reading AttributionSummaryCategoryType.INSTANCE forces that class to initialize first, so the
   * category type exists before this link is built.
   */
  public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "category", "CATEGORY_ID").asLink(AttributionSummaryCategoryType.INSTANCE);
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
  public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequency", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
  /**
   * Only CONFIG_ID is explicitly nullable; the other links and dates keep the builder's default.
   */
  public static final LinkField CONFIG_ID = FieldFactory.init(builder, "config", "CONFIG_ID").setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);

  static {
    builder.addKey(ID);
    // Results are rendered as text through their category link, unlike categories, which name
    // themselves by DESCRIPTION.
    TypeStringifiers.registerStringifier(builder.getObjectType(), new MoFieldStringifier(CATEGORY_ID));
  }

}
