/*
 * Describes the FIF_SETTINGS_NAME table, whose entries FundInFundDynamicSettingsType links to
 * through FIF_SETTINGS_NAME_ID and whose EXT_NAME that type shows as its text. Each entry has a
 * unique external code, a required name, a link to a master portfolio and a required type.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

/**
 * Contains the fund in fund settings name
 */
public class FundInFundSettingsNameType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundInFundSettingsName").setTableName("FIF_SETTINGS_NAME");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

  public static final StringField EXT_CODE = init(builder, "extCode", "EXT_CODE").setAsUnique().asString(40);
  public static final StringField EXT_NAME = init(builder, "extName", "EXT_NAME").setNullAllowed(false).asString(80);
  public static final LinkField MASTER_PORTF_ID = init(builder, "masterPortfId", "MASTER_PORTF_ID").asLink(PortfolioType.INSTANCE);
  /**
   * The type is required, and new rows default to the id of the MO_STATIC typology entry.
   */
  public static final LinkField TYPE_ID = init(builder, "typeId", "TYPE_ID").setNullAllowed(false).setDefaultValue(TFundInFundSettingsNameTypeType.MO_STATIC.getId())
      .asSoftLink(TFundInFundSettingsNameTypeType.INSTANCE);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    // EXT_CODE is both code field and functional key, so rows are identified by code while
    // EXT_NAME serves as their name.
    TypeStringifiers.setCodeField(builder, EXT_CODE);
    TypeStringifiers.setNamingField(builder, EXT_NAME);
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);
  }

}
