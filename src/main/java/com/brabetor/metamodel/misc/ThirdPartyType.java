/*
 * Declares the metamodel of the ThirdParty type, stored in the THIRD_PARTY table. Each public
 * static field is created through one shared builder, and the static block then sets the key, the
 * indexes and the fields used for naming and coding objects. Java runs static initializers in
 * source order, so every field exists before the static block uses it. MO_UNDEFINED is declared
 * last, so it is built only after keys and indexes are set. isClientType reads the role link of
 * any managed object, and MoThirdPartyType supplies a writable placeholder instance of this type.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TNaceCategoryType;
import com.brabetor.metamodel.typology.TSicCategoryType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;

import java.util.Objects;

public class ThirdPartyType {
  /**
   * Shared by every field definition, the static block and the MoThirdPartyType constructor, all
   * of which run during class initialization.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ThirdParty").setTableName("THIRD_PARTY");
  /**
   * Taken from the builder before any field is declared, so self links such as PARENT_ID and
   * ULTIMATE_PARENT_ID can target this type while it is still being built.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Becomes the key in the static block, and MoThirdPartyType.getId reads it back.
   */
  public static final IntegerField ID = FieldFactory.init(builder, "id", "T_ID").setNullAllowed(false).asInteger();
  /**
   * Links to INSTANCE itself, so a third party may point at another third party; null is allowed
   * here and for PARENT_ID.
   */
  public static final LinkField ULTIMATE_PARENT_ID =
      FieldFactory.init(builder, "ultimateParentId", "ULTIMATE_PARENT_ID")
          .setNullAllowed(true)
          .asLink(INSTANCE);
  public static final LinkField PARENT_ID =
      FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);
  /**
   * Mandatory and capped at 255 characters; the static block makes it the naming field for
   * TypeStringifiers.
   */
  public static final StringField NAME =
      FieldFactory.init(builder, "name", "T_NAME").setNullAllowed(false).asString(255);
  public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(255);
  public static final StringField SHORT_NAME = FieldFactory.init(builder, "shortName", "T_SHORT").asString();
  /**
   * Mandatory and flagged unique; the static block also puts it in the unique index
   * IDX_THIRD_PARTY_T_CODE and makes it the code field for TypeStringifiers.
   */
  public static final StringField CODE =
      FieldFactory.init(builder, "code", "T_CODE").setAsUnique().setNullAllowed(false).asString();
  /**
   * Limited to 20 characters and covered by the non-unique index IDX_THIRD_PARTY_CODE; nothing
   * here marks it unique.
   */
  public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
  public static final StringField LEI_CODE =
      FieldFactory.init(builder, "leiCode", "LEI_CODE").setNullAllowed(true).asString(20);
  public static final LinkField NACE_CATEGORY_ID =
      FieldFactory.init(builder, "naceCategoryId", "NACE_CATEGORY_ID")
          .setNullAllowed(true)
          .asLink(TNaceCategoryType.INSTANCE);
  public static final LinkField SIC_CATEGORY_ID =
      FieldFactory.init(builder, "sicCategoryId", "SIC_CATEGORY_ID")
          .setNullAllowed(true)
          .asLink(TSicCategoryType.INSTANCE);
  public static final StringField CONTACT_LNAME = FieldFactory.init(builder, "contactLName", "T_CONTACT_L_NAME").asString();
  public static final StringField CONTACT_FNAME = FieldFactory.init(builder, "contactFName", "T_CONTACT_F_NAME").asString();
  public static final StringField CONTACT_MAIL = FieldFactory.init(builder, "contactMail", "T_CONTACT_EMAIL").asString(80);
  public static final StringField ADRS_LINE_1 = FieldFactory.init(builder, "adrsLine1", "ADRS_LINE1").asString();
  public static final StringField ADRS_LINE_2 = FieldFactory.init(builder, "adrsLine2", "ADRS_LINE2").asString();
  public static final StringField ADRS_LINE_3 = FieldFactory.init(builder, "adrsLine3", "ADRS_LINE3").asString();
  public static final StringField ADRS_LINE_4 = FieldFactory.init(builder, "adrsLine4", "ADRS_LINE4").asString();
  public static final StringField ADRS_LINE_5 = FieldFactory.init(builder, "adrsLine5", "ADRS_LINE5").asString();
  public static final StringField ADRS_LINE_6 = FieldFactory.init(builder, "adrsLine6", "ADRS_LINE6").asString();
  public static final LinkField NATIO_COUNTRY_ID =
      FieldFactory.init(builder, "natioCountryId", "NATIO_COUNTRY_ID")
          .setNullAllowed(true)
          .asLink(TCountryType.INSTANCE);
  public static final LinkField ADR_COUNTRY_ID =
      FieldFactory.init(builder, "adrCountryId", "ADRS_COUNTRY_ID")
          .setNullAllowed(true)
          .asLink(TCountryType.INSTANCE);
  public static final StringField ADR_PHONE = FieldFactory.init(builder, "adrPhone", "ADRS_PHONE").asString(20);
  public static final StringField ADR_FAX = FieldFactory.init(builder, "adrFax", "ADRS_FAX").asString(20);

  public static final StringField WEB_URL = FieldFactory.init(builder, "webUrl", "T_WEB_URL").asString(80);
  public static final StringField COMP_SIRET = FieldFactory.init(builder, "compSiret", "COMP_SIRET").asString();
  public static final StringField TTYPE = FieldFactory.init(builder, "TType", "T_TYPE").asString();
  public static final LinkField THIRD_PART_ROLE_ID =
      FieldFactory.init(builder, "thirdPartRoleId", "T_ROLE_ID")
          .setNullAllowed(true)
          .asLink(TThirdPartRoleType.INSTANCE);
  /**
   * Declared non-null with a default of true, and MoThirdPartyType also sets true explicitly.
   */
  public static final BooleanField IS_ALIVE = FieldFactory.init(builder, "isAlive", "T_ALIVE")
      .setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE)
      .asBoolean();

  /**
   * Unlike every other link of this type, it has no null setting here; the placeholder object
   * fills it with TechEntityType.BRABETOR_SECURED_ENTITY_ID.
   */
  public static final LinkField TECH_ENTITY_ID =
      FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);

  // FF - Free fields
  public static final DoubleField FREE_NUM_1 = FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();
  public static final DoubleField FREE_NUM_2 = FieldFactory.init(builder, "freeNum2", "FREE_NUM_2").asDouble();
  public static final DoubleField FREE_NUM_3 = FieldFactory.init(builder, "freeNum3", "FREE_NUM_3").asDouble();
  public static final DoubleField FREE_NUM_4 = FieldFactory.init(builder, "freeNum4", "FREE_NUM_4").asDouble();
  public static final DoubleField FREE_NUM_5 = FieldFactory.init(builder, "freeNum5", "FREE_NUM_5").asDouble();
  public static final DoubleField FREE_NUM_6 = FieldFactory.init(builder, "freeNum6", "FREE_NUM_6").asDouble();
  public static final DoubleField FREE_NUM_7 = FieldFactory.init(builder, "freeNum7", "FREE_NUM_7").asDouble();
  public static final DoubleField FREE_NUM_8 = FieldFactory.init(builder, "freeNum8", "FREE_NUM_8").asDouble();
  public static final DoubleField FREE_NUM_9 = FieldFactory.init(builder, "freeNum9", "FREE_NUM_9").asDouble();
  public static final DoubleField FREE_NUM_10 = FieldFactory.init(builder, "freeNum10", "FREE_NUM_10").asDouble();

  public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
  public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
  public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
  public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
  public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();
  public static final StringField FREE_CARAC_6 = FieldFactory.init(builder, "freeCarac6", "FREE_CARAC_6").asString();
  public static final StringField FREE_CARAC_7 = FieldFactory.init(builder, "freeCarac7", "FREE_CARAC_7").asString();
  public static final StringField FREE_CARAC_8 = FieldFactory.init(builder, "freeCarac8", "FREE_CARAC_8").asString();
  public static final StringField FREE_CARAC_9 = FieldFactory.init(builder, "freeCarac9", "FREE_CARAC_9").asString();
  public static final StringField FREE_CARAC_10 = FieldFactory.init(builder, "freeCarac10", "FREE_CARAC_10").asString();

  public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
  public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
  public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
  public static final DateField FREE_DATE_4 = FieldFactory.init(builder, "freeDate4", "FREE_DATE_4").asDate();
  public static final DateField FREE_DATE_5 = FieldFactory.init(builder, "freeDate5", "FREE_DATE_5").asDate();

  static {
    // addKey runs before createIndexFromPk, so a key is already registered when the index is
    // derived from it.
    builder.addKey(ID);
    builder.createIndexFromPk();
    // The index named for the code covers EXT_CODE and is not unique, while CODE gets the unique
    // index on the next line.
    builder.createIndex("IDX_THIRD_PARTY_CODE").add(EXT_CODE);
    builder.createIndexUnique("IDX_THIRD_PARTY_T_CODE").add(CODE);
    // Both NAME and CODE are initialized above, so they can be registered here.
    TypeStringifiers.setNamingField(builder, NAME);
    TypeStringifiers.setCodeField(builder, CODE);
  }

  /**
   * Returns true only for a non-null object whose role link equals the id of
   * TThirdPartRoleType.MO_CLIENT; a null object gives false without reading any field.
   */
  public static boolean isClientType(ManagedObject mo) {
    // Objects.equals makes the comparison null-tolerant: a null role link matches only when the
    // client id is null too.
    return mo != null && Objects.equals(mo.get(THIRD_PART_ROLE_ID), TThirdPartRoleType.MO_CLIENT.getId());
  }

  /**
   * Writable ThirdParty object; its package-private constructor limits creation to this package,
   * and here it backs the MO_UNDEFINED constant.
   */
  public static class MoThirdPartyType extends WritableManagedObject {
    /**
     * Fills the identity fields from the arguments, empty strings for the text fields, null for
     * the country and role links and true for IS_ALIVE; the parent links, NACE and SIC links, LEI
     * code and free fields are not set here.
     */
    MoThirdPartyType(int id, String name, String code, String extCode) {
      // Binds the object to ThirdPartyType.INSTANCE; every set call below uses fields of that
      // type.
      super(ThirdPartyType.INSTANCE);
      set(ThirdPartyType.ID, id);
      set(ThirdPartyType.NAME, name);
      set(ThirdPartyType.CODE, code);

      set(ThirdPartyType.EXT_NAME, "");
      set(ThirdPartyType.SHORT_NAME, "");
      set(ThirdPartyType.EXT_CODE, extCode);
      set(ThirdPartyType.CONTACT_LNAME, "");
      set(ThirdPartyType.CONTACT_FNAME, "");
      set(ThirdPartyType.CONTACT_MAIL, "");
      set(ThirdPartyType.ADRS_LINE_1, "");
      set(ThirdPartyType.ADRS_LINE_2, "");
      set(ThirdPartyType.ADRS_LINE_4, "");
      set(ThirdPartyType.ADRS_LINE_3, "");
      set(ThirdPartyType.ADRS_LINE_5, "");
      set(ThirdPartyType.ADRS_LINE_6, "");
      set(ThirdPartyType.NATIO_COUNTRY_ID, null);
      set(ThirdPartyType.ADR_COUNTRY_ID, null);
      set(ThirdPartyType.ADR_PHONE, "");
      set(ThirdPartyType.ADR_FAX, "");
      set(ThirdPartyType.WEB_URL, "");
      set(ThirdPartyType.COMP_SIRET, "");
      set(ThirdPartyType.TTYPE, "");
      set(ThirdPartyType.THIRD_PART_ROLE_ID, null);
      set(ThirdPartyType.IS_ALIVE, true);
      set(ThirdPartyType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
      // Hands the fully populated object to the shared type builder, only after every value above
      // has been set.
      builder.add(this);
    }

    /**
     * Returns the stored ID; for MO_UNDEFINED that is -1.
     */
    public Integer getId() {
      return get(ThirdPartyType.ID);
    }
  }

  /**
   * Placeholder third party with id -1 and "-" as name, code and external code, built during class
   * initialization after the static block.
   */
  public static final MoThirdPartyType MO_UNDEFINED = new MoThirdPartyType(-1, "-", "-", "-");
}
