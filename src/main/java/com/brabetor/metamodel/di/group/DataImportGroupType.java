/*
 * Declares the DataImportGroup type on DATA_IMPORT_GROUP, an integer-keyed group with a required
 * name, and registers it as a security group whose memberships are DataImportUser rows. The
 * comparators for the type and for the NAME field are both built from ID and the type's
 * stringifier. One fixed row, the shared group, is created while the class loads.
 */
package com.brabetor.metamodel.di.group;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupMoComparableProvider;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class DataImportGroupType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DataImportGroup") //
      .setTableName("DATA_IMPORT_GROUP") //
  ;

  /**
   * INSTANCE is assigned before the static block reaches DataImportUserType, and that class reads
   * DataImportGroupType.INSTANCE in its own field initializer; whichever of the two classes loads
   * first, the other therefore sees a non-null INSTANCE.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder, "id", "DATA_IMPORT_GROUP_ID") //
      .setNullAllowed(false) //
      .asInteger();

  public static final StringField NAME = FieldFactory.init(builder, "name", "DATA_IMPORT_GROUP_NAME") //
      .setNullAllowed(false) //
      .asString(255);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
    SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, DataImportUserType.INSTANCE);

    Comparators.registerComparator(INSTANCE,
        new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
    Comparators.registerComparator(NAME,
        new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));

    // the shared group
    new MoDataImportGroupType(SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group");
  }


  /**
   * Private, so only this class's static block can create rows, and the shared group is the only
   * row it creates.
   */
  private static class MoDataImportGroupType extends WritableManagedObject {

    private MoDataImportGroupType(Integer id, String name) {
      super(INSTANCE);

      set(ID, id);
      set(NAME, name);

      builder.add(this);
    }
  }

}
