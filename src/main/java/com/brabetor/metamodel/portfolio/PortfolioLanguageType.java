/*
 * Defines the metamodel type for a portfolio's languages, stored in PORTFOLIO_LANGUAGE: each row
 * links a portfolio to a three-character language ISO code and flags whether it is the default.
 * Fields are declared through one shared builder, and then the static block sets the key and
 * indexes. It also registers a stringifier that displays a row as its language and attaches
 * default audit info. Java runs static initialisers in textual order, so the builder must stay
 * above INSTANCE and the fields, and the static block must stay below them.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.typology.TLanguageType;

public class PortfolioLanguageType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioLanguage")
      .setTableName("PORTFOLIO_LANGUAGE");
  public static final ObjectType INSTANCE = builder.getObjectType();

  /** Primary key. */
  public static final IntegerField ID =
      init(builder, "id", "PORTFOLIO_LANGUAGE_ID").setNullAllowed(false).asInteger();

  public static final LinkField PORTF_ID =
      init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

  /**
   * At most three characters. This code is the value matched against TLanguageType.ID_ISO_CODE
   * when a row is turned into text.
   */
  public static final StringField LANGUAGE_ISO_CODE =
      init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

  /** Indicates whether this language is the default one for the portfolio. */
  public static final BooleanField IS_DEFAULT =
      init(builder, "isDefault", "IS_DEFAULT").setDefaultValue(Boolean.FALSE).setNullAllowed(false)
          .asBoolean();

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();
    // ID alone is the primary key, but this unique index stops a portfolio from listing the same
    // language code twice.
    builder.createIndexUnique("PORTFOLIO_LANGUAGE_IDX1").add(PORTF_ID).add(LANGUAGE_ISO_CODE);

    TypeStringifiers.registerStringifier(INSTANCE, new LanguageMoStringifier());

    INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
  }

  /**
   * Displays a portfolio-language row as its language. It builds a language-type key from the
   * row's ISO code, looks that object up in the supplied set, and hands the result to the language
   * type's own stringifier.
   */
  private static class LanguageMoStringifier implements MoStringifier {

    /**
     * Fetched from the registry on the first call and reused for every later call on this
     * instance.
     */
    private MoStringifier languageStringifier = null;

    @Override
    public String toString(ManagedObject ptfLgMo, ReadOnlyMoSet moSet) {
      // A null row gives an empty string without touching the set.
      if (ptfLgMo == null) {
        return "";
      }
      // Whatever findMo returns for this key, including when nothing matches, is passed unchanged
      // to the language stringifier.
      ManagedObject lgMo = moSet.findMo(KeyBuilder.init(TLanguageType.INSTANCE)
          .set(TLanguageType.ID_ISO_CODE, ptfLgMo.get(LANGUAGE_ISO_CODE)).getKey());
      if (languageStringifier == null) {
        languageStringifier = TypeStringifiers.getStringifier(TLanguageType.INSTANCE);
      }
      return languageStringifier.toString(lgMo, moSet);
    }

  }

}
