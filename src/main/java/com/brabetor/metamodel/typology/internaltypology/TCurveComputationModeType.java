/*
 * Defines the curve computation mode typology type: six public int IDs, a sort key based on ID,
 * and one MO per mode created in the static block. Callers compare against the int constants,
 * because the MO instances are never stored in fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TCurveComputationModeType
{

   private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCurveComputationMode", 40);

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = builder.getIdField();

   public static final StringField EXT_CODE = builder.getExtCodeField();

   public static final int LINEAR_INTERPOLATION = 1;

   public static final int CUBIC_INTERPOLATION = 2;

   public static final int POWER_REGRESSION = 3;

   public static final int AVERAGE_APPROXIMATION = 4;

   public static final int FROM_PROVIDED_POINTS = 5;

   public static final int FROM_PROVIDED_POINTS_WITH_INTERPOLATION = 6;
   //MOS
   static
   {

      // Sorts MOs of this type by their ID field, so the modes run from linear interpolation (1)
      // to provided points with interpolation (6).
      Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
      //MOS
      new MoTInternalTypology(builder, LINEAR_INTERPOLATION, "linearInterpolation");
      new MoTInternalTypology(builder, CUBIC_INTERPOLATION, "cubicInterpolation");
      new MoTInternalTypology(builder, POWER_REGRESSION, "powerRegression");
      new MoTInternalTypology(builder, AVERAGE_APPROXIMATION, "averageApproximation");
      new MoTInternalTypology(builder, FROM_PROVIDED_POINTS, "fromProvidedPoints");
      new MoTInternalTypology(builder, FROM_PROVIDED_POINTS_WITH_INTERPOLATION, "fromProvidedPointsWithInterpolation");
   }

}
