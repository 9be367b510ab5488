/*
 * Defines an in-memory object type for the reference association view rows, kept out of the
 * database by setNotInDatabase. Rows are keyed by GIPS_REF_ASSOC_ID and link to composite, slot
 * and benchmark, with month-granularity dates. A map points view fields back to GIPS reference
 * association fields. END_DATE and GIPS_REF_ASSOC_ID have no entry, so getGipsMappingField returns
 * null for them.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.HashMap;
import java.util.Map;

public class ViewReferenceAssociationType {
  /**
   * Must be declared before the fields, because static initializers run in textual order and each
   * field registers itself on this builder.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ViewReferenceAssociation")
      .setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField GIPS_REF_ASSOC_ID = FieldFactory.init(builder, "gipsRefAssocId", "GIPS_REF_ASSOC_ID").asInteger();
  public static final LinkField COMPOSITE_ID =
      FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);
  public static final LinkField SLOT_ID = FieldFactory.init(builder, "slotId", "SLOT_ID").asLink(TConfigReferenceTypeType.INSTANCE);
  /**
   * Null is allowed here, so a view row can have no benchmark.
   */
  public static final LinkField BENCH_ID =
      FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asMonthDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asMonthDate();

  static {
    // The key is added after the fields exist, in the static block that follows them.
    builder.addKey(GIPS_REF_ASSOC_ID);
  }

  /**
   * Declared after the field constants so its anonymous-subclass initializer sees them non-null;
   * moving it above would store null keys.
   */
  private static final Map<Field, Field> gipsFieldByViewField = new HashMap<Field, Field>() {
    {
      put(COMPOSITE_ID, GipsReferenceAssocType.COMPOSITE_ID);
      put(SLOT_ID, GipsReferenceAssocType.REFERENCE_ID);
      put(BENCH_ID, GipsReferenceAssocType.BENCH_ID);
      put(BEGIN_DATE, GipsReferenceAssocType.BEGIN_DATE);
    }
  };

  /**
   * Returns null for any view field without a mapping.
   */
  public static Field getGipsMappingField(Field viewField) {
    return gipsFieldByViewField.get(viewField);
  }

}
