/*
 * Defines the currency valuation typology type and its three fixed MOs, and registers a sort key
 * for them when the class loads. The sort key is derived from each MO's ID rather than taken from
 * it, so MOs of this type do not sort in numeric ID order.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class TCurrencyValuationType
{

   /**
    * Created first because INSTANCE, ID, EXT_CODE and the three MOs below all read from it during
    * static initialisation, which runs in textual order.
    */
   private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCurrencyValuation", 40);

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = builder.getIdField();

   public static final StringField EXT_CODE = builder.getExtCodeField();

   private static final int IN_BASE_CURRENCY_ONLY = 0;

   private static final int FILL_AMOUNTS_IN_LOCAL_CURRENCY = 1;

   private static final int COMPUTE_AMOUNTS_IN_LOCAL_CURRENCY = 2;

   //MOS
   public static final MoTInternalTypology MO_IN_BASE_CURRENCY_ONLY = new MoTInternalTypology(builder, IN_BASE_CURRENCY_ONLY, "base");

   public static final MoTInternalTypology MO_FILL_AMOUNTS_IN_LOCAL_CURRENCY = new MoTInternalTypology(builder, FILL_AMOUNTS_IN_LOCAL_CURRENCY, "fillSecurity");

   public static final MoTInternalTypology MO_COMPUTE_AMOUNTS_IN_LOCAL_CURRENCY = new MoTInternalTypology(builder, COMPUTE_AMOUNTS_IN_LOCAL_CURRENCY, "overwriteSecurity");

   static
   {

      Comparators.registerComparator(INSTANCE, new MoComparableProvider()
      {

         @Override
         public Comparable get(ManagedObject expoMo, ReadOnlyMoSet moset, MoDescriptionHandler handler)
         {
            int id  = expoMo.get(ID);
            if(FILL_AMOUNTS_IN_LOCAL_CURRENCY == id)
            {
               return 3;
            }

            if(COMPUTE_AMOUNTS_IN_LOCAL_CURRENCY == id)
            {
               return 2;
            }

            return 1;
         }

      });
   }

}
