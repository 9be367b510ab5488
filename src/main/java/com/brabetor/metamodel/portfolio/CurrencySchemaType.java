/*
 * Describes the CURRENCY_SCHEMA table, which is the target of the schema link in
 * CurrencySchemaAssocType: an integer key plus a code and a name, each declared unique.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class CurrencySchemaType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurrencySchema").setTableName("CURRENCY_SCHEMA");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

  public static final StringField CODE = init(builder, "code", "CODE").setAsUnique().asString(40);
  public static final StringField NAME = init(builder, "name", "NAME").setAsUnique().asString(80);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    // The name, not the code, is registered as the field that stands for a schema when it is
    // turned into text.
    TypeStringifiers.setNamingField(builder, NAME);
  }

}
