package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;

public class BackEndLoadType {

  /** The metamodel builder of this type. */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "BackEndLoad").setTableName("BACK_END_LOAD");

  /** The instance of this type. */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /** The id of the back end load. */
  public static final IntegerField ID = FieldFactory.init(
      builder, "id", "ID").setNullAllowed(false)
      .asInteger();

  /** the name of the back end load. */
  public static final StringField NAME = FieldFactory.init(
      builder, "name", "NAME").setNullAllowed(false).asString(80);

  /** the code of the back end load. */
  public static final StringField CODE = FieldFactory.init(
      builder, "code", "CODE").asString(40);

  static {
    // ID is the key and the primary key index; CODE and NAME are what the type's text rendering
    // shows.
    builder.addKey(ID);
    
    builder.createIndexFromPk();
    TypeStringifiers.setCodeField(builder, CODE);
    TypeStringifiers.setNamingField(builder, NAME);
    // Audit records are attached to the load's own id, the same id its rates use for their audit
    // link, so both are audited together.
    INSTANCE.registerAdditionalData(AuditInfo.ID,
        new AuditLinkedType.LinkedAuditInfo(ID));
  }

}
