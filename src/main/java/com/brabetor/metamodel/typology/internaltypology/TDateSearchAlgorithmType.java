/*
 * Defines the date search algorithm typology: nine MOs, each carrying an ID, an ext code and a
 * number of days, plus strategy objects built from them. A caller turns either an algorithm ID
 * (getSearchDateAlgo) or a day count (getDateAlgo) into a SearchDateAlgo, then dispatches on it
 * with a SearchDateAlgoVisitor. The holding share net value variant has no day offset, while
 * DayOffsetAlgo exposes the MO's day count and a lookback supplied by the caller. Two stringifiers
 * render the MOs as text, and one of them is registered as the type's tooltip.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.resources.ModelDescResource;

import java.util.List;

public class TDateSearchAlgorithmType
{

   private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TDateSearchAlgorithm", 40);

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = builder.getIdField();

   public static final StringField EXT_CODE = builder.getExtCodeField();

   /**
    * Declared before the MO fields below, because their constructors write this field during
    * static initialisation and would find it still null if it came later.
    */
   static final IntegerField NUMBER_OF_DAYS = FieldFactory.init(builder, "numberOfDays", "NUMBER_OF_DAYS").asInteger();

   //IDs
   private static final int HOLDING_SHARE_NET_VALUE_ID = 100;

   private static final int ZERO_DAY_ID = 101;

   private static final int ONE_DAY_ID = 102;

   private static final int TWO_DAYS_ID = 103;

   private static final int THREE_DAYS_ID = 104;

   private static final int FOUR_DAYS_ID = 105;

   private static final int FIVE_DAYS_ID = 106;

   private static final int SIX_DAYS_ID = 107;

   private static final int SEVEN_DAYS_ID = 108;

   //MOs
   public static final DateSearchAlgorithMo MO_HOLDING_SHARE_NET_VALUE = new DateSearchAlgorithMo(builder, HOLDING_SHARE_NET_VALUE_ID, "holdingShareNetValue", null);

   public static final DateSearchAlgorithMo MO_ZERO_DAY = new DateSearchAlgorithMo(builder, ZERO_DAY_ID, "zeroDay", 0);

   private static final DateSearchAlgorithMo MO_ONE_DAY = new DateSearchAlgorithMo(builder, ONE_DAY_ID, "oneDay", 1);

   public static final DateSearchAlgorithMo MO_TWO_DAYS = new DateSearchAlgorithMo(builder, TWO_DAYS_ID, "twoDays", 2);

   public static final DateSearchAlgorithMo MO_THREE_DAYS = new DateSearchAlgorithMo(builder, THREE_DAYS_ID, "threeDays", 3);

   private static final DateSearchAlgorithMo MO_FOUR_DAYS = new DateSearchAlgorithMo(builder, FOUR_DAYS_ID, "fourDays", 4);

   private static final DateSearchAlgorithMo MO_FIVE_DAYS = new DateSearchAlgorithMo(builder, FIVE_DAYS_ID, "fiveDays", 5);

   private static final DateSearchAlgorithMo MO_SIX_DAYS = new DateSearchAlgorithMo(builder, SIX_DAYS_ID, "sixDays", 6);

   private static final DateSearchAlgorithMo MO_SEVEN_DAYS = new DateSearchAlgorithMo(builder, SEVEN_DAYS_ID, "sevenDays", 7);

   public static class DateSearchAlgorithMo extends WritableManagedObject
   {

      /**
       * Sets the three fields and then hands itself to the builder with add, so constructing an
       * instance is enough to register it.
       */
      DateSearchAlgorithMo(InternalTypologyTypeBuilder typeBuilder, int id, String extCode, Integer numberOfDays)
      {
         super(typeBuilder.getObjectType());
         set(ID, id);
         set(EXT_CODE, extCode);
         set(NUMBER_OF_DAYS, numberOfDays);
         typeBuilder.add(this);
      }

      public Integer getId()
      {
         return get(ID);
      }
   }

   static
   {
      // Orders MOs by ID, which for the day-count MOs also orders them by number of days: 101 for
      // zero through 108 for seven.
      Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
      TypeStringifiers.registerTooltipStringifier(INSTANCE, new TDateSearchAlgoStringifier());
   }

   /**
    * Double dispatch: DayOffsetAlgo calls the one-argument visit with itself and
    * HoldingShareNetValueAlgo calls the no-argument visit, so visitors tell the two apart without
    * instanceof.
    */
   public interface SearchDateAlgoVisitor
   {
      void visit(DayOffsetAlgo algo);

      void visit();
   }

   public interface SearchDateAlgo
   {
      void visit(SearchDateAlgoVisitor algoVisitor);

      Integer getId();

      int getLookbackDays();
   }

   /**
    * Maps an ID to a strategy. Null gives null. IDs 101 to 108 give a DayOffsetAlgo over the
    * matching MO with the given lookback. ID 100 or any unknown ID gives HoldingShareNetValueAlgo,
    * which ignores lookbackDays.
    */
   public static SearchDateAlgo getSearchDateAlgo(Integer dateAlgoId, int lookbackDays)
   {
      if (dateAlgoId == null)
      {
         return null;
      }
      switch (dateAlgoId)
      {
         case HOLDING_SHARE_NET_VALUE_ID:
            return new HoldingShareNetValueAlgo();
         case ZERO_DAY_ID:
            return new DayOffsetAlgo(MO_ZERO_DAY, lookbackDays);
         case ONE_DAY_ID:
            return new DayOffsetAlgo(MO_ONE_DAY, lookbackDays);
         case TWO_DAYS_ID:
            return new DayOffsetAlgo(MO_TWO_DAYS, lookbackDays);
         case THREE_DAYS_ID:
            return new DayOffsetAlgo(MO_THREE_DAYS, lookbackDays);
         case FOUR_DAYS_ID:
            return new DayOffsetAlgo(MO_FOUR_DAYS, lookbackDays);
         case FIVE_DAYS_ID:
            return new DayOffsetAlgo(MO_FIVE_DAYS, lookbackDays);
         case SIX_DAYS_ID:
            return new DayOffsetAlgo(MO_SIX_DAYS, lookbackDays);
         case SEVEN_DAYS_ID:
            return new DayOffsetAlgo(MO_SEVEN_DAYS, lookbackDays);
         default:
            return new HoldingShareNetValueAlgo();
      }
   }

   /**
    * Looks the strategy up by day count instead of by ID. For example, numberOfDays 3 matches
    * MO_THREE_DAYS, whose ID 104 is then passed to getSearchDateAlgo. Null, or an unmatched count
    * such as 9, falls back to HoldingShareNetValueAlgo.
    */
   public static SearchDateAlgo getDateAlgo(Integer numberOfDays, int lookbackDays)
   {
      if (numberOfDays == null)
      {
         return new HoldingShareNetValueAlgo();
      }
      List<ManagedObject> initialMos = INSTANCE.getInitialMos();
      for (ManagedObject initialMo : initialMos)
      {
         if (numberOfDays.equals(initialMo.get(TDateSearchAlgorithmType.NUMBER_OF_DAYS)))
         {
            return getSearchDateAlgo(initialMo.get(TDateSearchAlgorithmType.ID), lookbackDays);
         }
      }
      return new HoldingShareNetValueAlgo();
   }

   public static class HoldingShareNetValueAlgo implements SearchDateAlgo
   {
      public void visit(SearchDateAlgoVisitor algoVisitor)
      {
         algoVisitor.visit();
      }

      public Integer getId()
      {
         return MO_HOLDING_SHARE_NET_VALUE.getId();
      }

      /**
       * Fixed at 30 days, whatever lookback was passed to the factory methods.
       */
      public int getLookbackDays()
      {
         return 30;
      }
   }

   public static class DayOffsetAlgo implements SearchDateAlgo
   {
      private final DateSearchAlgorithMo mo;

      private final int lookbackDays;

      DayOffsetAlgo(DateSearchAlgorithMo mo, int lookbackDays)
      {
         this.mo = mo;
         this.lookbackDays = lookbackDays;
      }

      public void visit(SearchDateAlgoVisitor algoVisitor)
      {
         algoVisitor.visit(this);
      }

      public Integer getId()
      {
         return mo.get(ID);
      }

      /**
       * The MO's day count, for example 2 for MO_TWO_DAYS. Zero is a valid offset, coming from
       * MO_ZERO_DAY.
       */
      public Integer getDayOffset()
      {
         return mo.get(NUMBER_OF_DAYS);
      }

      public int getLookbackDays()
      {
         return lookbackDays;
      }
   }

   /**
    * Lambda variant of the tooltip stringifier. Its message gets the translated lookback-days
    * field label for the set's current locale and an empty unit, where TDateSearchAlgoStringifier
    * passes 35 and a unit resource.
    */
   public static MoStringifier getDynamicStringifier()
   {
      return (dateAlgoMo, moSet) ->
      {
         if (dateAlgoMo == null)
         {
            return "";
         }
         // Checked before the day count is read, because this MO's count is null and would
         // otherwise render as an empty string.
         if (MO_HOLDING_SHARE_NET_VALUE.equals(dateAlgoMo))
         {
            return ATRResource.getString("fif.setting.holding.shareNetValue");
         }
         Integer nbDays = dateAlgoMo.get(TDateSearchAlgorithmType.NUMBER_OF_DAYS);
         {
            if (nbDays == null)
            {
               return "";
            }

            return ATRResource.getMessage("fif.setting.dateSearchAlgo", ModelDescResource.getResource(moSet.getCurrentLocale())
                  .translate(FundInFundDynamicSettingsType.LOOKBACK_DAYS), nbDays, "");
         }
      };
   }

   /**
    * Registered as the type's tooltip stringifier in the static block. It returns an empty string
    * for a null MO or for an MO with no day count.
    */
   public static class TDateSearchAlgoStringifier implements MoStringifier
   {
      @Override
      public String toString(ManagedObject dateAlgoMo, ReadOnlyMoSet moSet)
      {
         if (dateAlgoMo == null)
         {
            return "";
         }
         if (MO_HOLDING_SHARE_NET_VALUE.equals(dateAlgoMo))
         {
            return ATRResource.getString("fif.setting.holding.shareNetValue");
         }
         Integer nbDays = dateAlgoMo.get(NUMBER_OF_DAYS);
         {
            if (nbDays == null)
            {
               return "";
            }
         }

         return ATRResource.getMessage("fif.setting.dateSearchAlgo", 35, nbDays,
               ATRResource.getString("fif.setting.dateSearchAlgo.unit"));
      }
   }

}
