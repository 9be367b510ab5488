/*
 * Declares an in-memory object type, not stored in the database, for cumulative total return rows:
 * an id key, a required end date, portfolio and reference performances as percentages, and a
 * logarithmic flag that defaults to false. The static block runs after the field initializers, so
 * ID already exists when it is registered as the key, and the same block registers how the flag is
 * rendered as text.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

class TotalReturnCumulType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TotalReturnCumul").setNotInDatabase();
  public final static ObjectType INSTANCE = builder.getObjectType();

  private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
  public static final DoubleField PTF_PERF = FieldFactory.init(builder, "ptfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
  public static final DoubleField REF_PERF = FieldFactory.init(builder, "refPerf", "REF_PERF").asDouble(DoubleFormat.PERCENT);
  /**
   * Declared not null with a FALSE default, because the stringifier below unboxes it into a
   * primitive boolean, and unboxing would throw on null.
   */
  public static final BooleanField IS_LOGARITHMIC = FieldFactory.init(builder, "isLogaritmic", "IS_LOGARITHMIC").setNullAllowed(false)
      .setDefaultValue(Boolean.FALSE).asBoolean();

  static {
    builder.addKey(ID);

    FieldStringifiers.registerStringifier(IS_LOGARITHMIC, new MoStringifier() {
      public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        boolean isLogarithmic = mo.get(IS_LOGARITHMIC);

        // The label comes from the resource for the MoSet's current locale, so the same row reads
        // as a translated "logarithmic" or "arithmetic" text depending on the user's language.
        ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
        if (isLogarithmic) {
          return resource.translate("TotalReturnElementaryResult", "logarithmic");
        } else {
          return resource.translate("TotalReturnElementaryResult", "arithmetic");
        }
      }
    });
  }

}
