/*
 * Describes the CURRENCY_SCHEMA_ASSOC table as a metamodel type, where each row ties a currency
 * schema to a currency with an optional end date and an irrevocable conversion rate. The static
 * fields register their columns with the shared builder as they initialize. The static block then
 * sets the key and how the currency link is turned into text.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.FieldStringifiers.registerStringifier;

public class CurrencySchemaAssocType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurrencySchemaAssoc").setTableName("CURRENCY_SCHEMA_ASSOC");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

  public static final LinkField CURRENCY_SCHEMA_ID =
      init(builder, "currencySchemaId", "CURRENCY_SCHEMA_ID").asLink(CurrencySchemaType.INSTANCE);

  public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

  public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

  /**
   * Stored as a double formatted to six decimal places; no range of values is enforced here.
   */
  public static final DoubleField IRREVOCABLE_CONVERSION_RATE = init(builder, "irrevocableConversionRate", "IRREVOCABLE_CONVERSION_RATE")
      .asDouble(DoubleFormat.SIMPLE.precision(6));


  static {
    // Java runs static initializers in textual order, so the fields above already exist here;
    // moving this block above them would hand null fields to the builder.
    builder.addKey(ID);
    builder.createIndexFromPk();

    // The currency link is rendered through the ISO code stringifier rather than by its raw id.
    registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
  }

}
