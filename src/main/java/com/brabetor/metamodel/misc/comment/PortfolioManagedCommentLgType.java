/*
 * Describes the per-language rows of a portfolio managed comment. Each row hangs off one
 * PortfolioManagedComment through COMMENT_ID and carries a plain comment text and an HTML comment
 * text for one language code. All fields are declared on a shared builder, and the static block
 * runs after them in textual order, so the key, the index and the creation and modification user
 * registrations see initialized fields. A row is identified by the comment plus the language code,
 * so each comment has at most one row per language.
 */
package com.brabetor.metamodel.misc.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechUserType;

public class PortfolioManagedCommentLgType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioManagedCommentLg")
      .setTableName("PORTF_MANAG_COMMENT_LG");
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Points at PortfolioManagedCommentType.INSTANCE, so loading this class also initializes that
   * type.
   */
  public static final LinkField COMMENT_ID = FieldFactory.init(builder, "commentId", "PORTF_MANAG_COM_ID").setNullAllowed(false)
      .asLink(PortfolioManagedCommentType.INSTANCE);
  public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
      .asString(3);
  public static final StringField PORTF_COMMENT = FieldFactory.init(builder, "comment", "PORTF_COMMENT_FORMATED").asText();
  public static final StringField HTML_PORTF_COMMENT = FieldFactory.init(builder, "htmlComment", "HTML_PORTF_COMMENT").asText();
  /**
   * Non-null with FALSE as the default, so a new row starts as FALSE; STATUS_VALIDATED below holds
   * the other value, TRUE.
   */
  public static final BooleanField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(false)
          .setDefaultValue(Boolean.FALSE).asBoolean();
  public static final BooleanField IS_ORIGINAL_LG =
          FieldFactory.init(builder, "isOriginalLg", "ORIGINAL_LG").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
  public static final DateField CREATION_DATE =
          FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setNullAllowed(false).asCreationDate();
  public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
  public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").asLink(TechUserType.INSTANCE);
  public static final LinkField TECH_USER_MODIF =
          FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").asLink(TechUserType.INSTANCE);
  // Constant Values
  public static final Boolean STATUS_VALIDATED = Boolean.TRUE;

  static {
    // The key is the comment first, then the language code. createIndexFromPk runs after both
    // addKey calls so that the index covers both key parts.
    builder.addKey(COMMENT_ID);
    builder.addKey(LANGUAGE_ISO_CODE);

    builder.createIndexFromPk();

    INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
    INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
  }
}
