/*
 * Declares the PORTF_MANAG_COMMENT table, the header of a portfolio managed comment. It has an
 * integer COMMENT_ID key, links to a portfolio, share class, share type, currency, country,
 * analyst, manager, comment type and status, and a validity span from a required begin date to an
 * optional end date. The language rows in PortfolioManagedCommentLgType link back to this type
 * through its key. Fields are built on one shared builder in textual order. The static block then
 * sets the key, registers a currency display, builds the primary-key index and names the links
 * that record the creating and modifying users.
 */
package com.brabetor.metamodel.misc.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class PortfolioManagedCommentType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioManagedComment")
      .setTableName("PORTF_MANAG_COMMENT");
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * The sole key part. It is non-null because each header row, and each language row linked to it,
   * is found through this value.
   */
  public static final IntegerField COMMENT_ID = FieldFactory.init(builder, "commentId", "PORTF_MANAG_COM_ID")
      .setNullAllowed(false).asInteger();
  public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(80);
  public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
  public static final LinkField SHARE_CLASS_ID = FieldFactory.init(builder, "shareClassId", "SHARE_CLASS_ID")
      .asLink(TShareClassType.INSTANCE);
  public static final LinkField SHARE_TYPE_ID =
      FieldFactory.init(builder, "shareTypeId", "SHARES_TYPE_ID").asLink(TSharesTypeType.INSTANCE);
  /**
   * Like the country, analyst, manager, comment type, status and user links, this link defaults to
   * -1 when no value is given, not to null.
   */
  public static final LinkField CURRENCY_ID =
      FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setDefaultValue(-1).asLink(TCurrencyType.INSTANCE);
  public static final LinkField COUNTRY_ID =
      FieldFactory.init(builder, "countryId", "COUNTRY_ID").setDefaultValue(-1).asLink(TCountryType.INSTANCE);
  public static final LinkField REPORT_ANALYST_ID =
      FieldFactory.init(builder, "analystId", "REPORT_ANALYST_ID").setDefaultValue(-1).asLink(ActorsType.INSTANCE);
  /**
   * Both setDefaultValue(-1) and setNullAllowed(true) apply here, so a stored manager may be -1 or
   * null.
   */
  public static final LinkField MANAGER_ID =
      FieldFactory.init(builder, "managerId", "ACTOR_ID").setDefaultValue(-1).setNullAllowed(true).asLink(ActorsType.INSTANCE);
  public static final LinkField COMMENT_TYPE_ID =
      FieldFactory.init(builder, "commentTypeId", "COMMENT_TYPE_ID").setDefaultValue(-1).asLink(TCommentTypeType.INSTANCE);
  /**
   * The begin date is required, while END_DATE below may stay null.
   */
  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "COMMENT_BEGIN_DATE")
      .setNullAllowed(false).asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "COMMENT_END_DATE").asDate();
  public static final LinkField STATUS_ID = FieldFactory.init(builder, "commentStatusId", "COMMENT_STATUS_ID").setDefaultValue(-1)
      .asLink(TCommentStatusType.INSTANCE);
  public static final DateField CREATION_DATE =
      FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
  public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
  public static final LinkField TECH_USER =
      FieldFactory.init(builder, "techUser", "TECH_GUID").setDefaultValue(-1).asLink(TechUserType.INSTANCE);
  public static final LinkField TECH_USER_MODIF =
      FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setDefaultValue(-1).asLink(TechUserType.INSTANCE);

  static {
    builder.addKey(COMMENT_ID);

    // Registers a display for this one field only. The linked currency is rendered through
    // CurrencyIsoCodeStringifier wrapped in MoLinkStringifier, not through whatever applies to
    // TCurrencyType links in general.
    FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

    builder.createIndexFromPk();

    // Names which links hold the creating and modifying tech users, under the keys defined by
    // TechUserType; the language type does the same for its own links.
    INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
    INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
  }
}
