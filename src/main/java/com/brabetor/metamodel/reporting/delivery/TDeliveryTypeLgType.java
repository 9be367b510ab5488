/*
 * Defines the metamodel type for per-language names of delivery types in T_DELIVERY_TYPE_LG, and
 * seeds French and English names for six delivery type ids. The static block sets the pair (ID,
 * LANGUAGE_ISO_CODE) as key. Each MoTDeliveryTypeLgType constructor then adds its object to the
 * shared builder.
 */
package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table T_DELIVERY_TYPE_LG. 
 * This type contains an id mapped to the table columns "name", "isoCode". 
 * @see #ID
 * @see #LANGUAGE_ISO_CODE
 * @see #NAME
 *
 */
public class TDeliveryTypeLgType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TDeliveryTypeLg").setTableName("T_DELIVERY_TYPE_LG");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField ID = FieldFactory.init(builder, "id", "DELIVERY_TYPE_ID").asLink(TDeliveryTypeType.INSTANCE);
  public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
  public static final StringField NAME = FieldFactory.init(builder, "name", "DELIVERY_TYPE_NAME").asString(255);

  static {
    builder.addKey(ID);
    builder.addKey(LANGUAGE_ISO_CODE);
    builder.createIndexFromPk();
    
    // Twelve rows are seeded: ids -1 and 1 to 5, each once with "fr" and once with "en", so no
    // (id, code) pair repeats. Id 4 uses "B-Portal" in both languages and still gives two rows.
    new MoTDeliveryTypeLgType(-1, "-", "fr");
    new MoTDeliveryTypeLgType(-1, "-", "en");
    new MoTDeliveryTypeLgType(1, "Courriel", "fr");
    new MoTDeliveryTypeLgType(1, "Mail", "en");
    new MoTDeliveryTypeLgType(2, "Imprimante", "fr");
    new MoTDeliveryTypeLgType(2, "Printer", "en");
    new MoTDeliveryTypeLgType(3, "R\u00e9pertoire", "fr");
    new MoTDeliveryTypeLgType(3, "File system", "en");
    new MoTDeliveryTypeLgType(4, "B-Portal", "fr");
    new MoTDeliveryTypeLgType(4, "B-Portal", "en");
    new MoTDeliveryTypeLgType(5, "B-One manuel", "fr");
    new MoTDeliveryTypeLgType(5, "B-One manual", "en");
  }

  static class MoTDeliveryTypeLgType extends WritableManagedObject {

    /**
     * Arguments are (id, name, isoCode), while ReportingItemLgType's constructor takes (id,
     * isoCode, name), so mixing up the two orders swaps the name and the language code.
     */
    public MoTDeliveryTypeLgType(final Integer id, final String name, final String isoCode) {
      super(INSTANCE);
      set(ID, id);
      set(NAME, name);
      set(LANGUAGE_ISO_CODE, isoCode);
      builder.add(this);
    }
  }
}
