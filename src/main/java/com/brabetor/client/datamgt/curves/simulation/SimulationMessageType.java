/*
 * Describes the non-persisted row type for simulation messages. Its three fields are all
 * mandatory: an integer key, an integer severity level and the formatted text. The report panel
 * fills one row per message, numbering ids from zero in list order.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

class SimulationMessageType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SimulationMessage").setNotInDatabase();

  public static final ObjectType  INSTANCE      = builder.getObjectType();

  public static final IntegerField ID          = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
  public static final IntegerField LEVEL       = FieldFactory.init(builder, "level", "LEVEL").setNullAllowed(false).asInteger();
  public static final StringField  MSG         = FieldFactory.init(builder, "msg", "MSG").setNullAllowed(false).asString();

  static {
    builder.addKey(ID);
  }
}
