/*
 * Declares DataImportUser on DATA_IMPORT_USER, an association row that links one data-import group
 * to one tech user, with both links forming the key. It is registered as the membership
 * association for the security groups that DataImportGroupType declares.
 */
package com.brabetor.metamodel.di.group;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class DataImportUserType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DataImportUser") //
      .setTableName("DATA_IMPORT_USER") //
  ;

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField DATA_IMPORT_GROUP_ID = FieldFactory
      .init(builder, "dataImportGroupId",
          "DATA_IMPORT_GROUP_ID").asLink(DataImportGroupType.INSTANCE);

  public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID") //
      .asLink(TechUserType.INSTANCE);

  static {
    // Two keys are added, so a row is identified by the group and the user together, not by either
    // one alone.
    builder.addKey(DATA_IMPORT_GROUP_ID);
    builder.addKey(USER_ID);
    builder.createIndexFromPk();

    SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, DATA_IMPORT_GROUP_ID, USER_ID);
  }

}
