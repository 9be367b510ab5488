package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_DELIVERY_PRINTER.
 * This type contains an id mapped to the table columns "printerName", "name" and "description".
 *
 * @see #ID
 * @see #NAME
 * @see #PRINTER_NAME
 * @see #DESCRIPTION
 *
 */
public class RepDeliveryPrinterType {

  /**
   * The builder must stay above the fields, since each field registers on it while the class
   * initializes.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryPrinter").setTableName("REP_DELIVERY_PRINTER");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "DELIVERY_ID").setNullAllowed(false).asInteger();
  /**
   * PRINTER_NAME is non-null and stored apart from NAME, which is the display name set as the
   * naming field below.
   */
  public static final StringField PRINTER_NAME = FieldFactory.init(builder, "printerName", "PRINTER_NAME").setNullAllowed(false).asString(255);
  public static final StringField NAME = FieldFactory.init(builder, "name", "DELIVERY_NAME").setNullAllowed(false).asString(255);
  /**
   * No nullability is set, so DESCRIPTION keeps the factory default.
   */
  public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
  }

}
