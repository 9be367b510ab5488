/*
 * Defines an object type flagged as not in the database that holds one benchmark setting: a link
 * to a benchmark plus a begin and end date, with all three fields forming the key.
 */
package com.brabetor.client.risk.ampere.settings;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;

/**
 * Represents dummy MO type used to manage benchmark settings
 */
class BmkSettingType {

  /**
   * Declared before the field constants because static initializers run in textual order and each
   * field registers itself on this builder.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BmkSetting").setNotInDatabase();
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  static {
    builder.addKey(BENCH_ID);
    builder.addKey(BEGIN_DATE);
    builder.addKey(END_DATE);
  }


}
