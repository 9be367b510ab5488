/*
 * Defines the data provider type typology as a Java enum in which each constant builds its own MO.
 * When the class loads, the builder receives every constant. Helpers look up a constant by ID,
 * filter out the source-setting MO and order MOs by ID.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.IntegerUtils;

import java.util.Comparator;

public class TDataProviderTypeType
{

   private static final EnumInternalTypologyTypeBuilder builder = new EnumInternalTypologyTypeBuilder("TDataProviderType");

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = builder.getIdField();

   public static final StringField EXT_CODE = builder.getExtCodeField();

   public enum DataProviderType implements EnumInternalTypologyTypeBuilder.EnumMoType
   {
      MO_PRIMARY_SOURCE(-1, "primarySource"),
      MO_MIXED_SOURCE(2, "mixedSource"),
      MO_SOURCE_SETTING(3, "view");

      private final Integer id;

      private final String extCode;

      private DataProviderType(Integer id, String extCode)
      {
         this.id = id;
         this.extCode = extCode;
      }

      @Override
      public Integer getId()
      {
         return id;
      }

      /**
       * Scans the three constants in order and compares IDs with IntegerUtils.equals. It returns
       * null when nothing matches: for example, fromId(1) gives null while fromId(2) gives
       * MO_MIXED_SOURCE.
       */
      public static DataProviderType fromId(Integer id)
      {
         DataProviderType dataProvider = null;
         for (DataProviderType dataProviderType : DataProviderType.values())
         {
            if (IntegerUtils.equals(dataProviderType.getId(), id))
            {
               dataProvider = dataProviderType;
               break;
            }
         }
         return dataProvider;
      }

      @Override
      public ManagedObject initMo()
      {
         // Builds a fresh MO holding this constant's ID and ext code. The enum is first used in
         // the outer static block, which runs after INSTANCE, ID and EXT_CODE are set.
         return ManagedObjectBuilder.init(INSTANCE).set(ID, id).set(EXT_CODE, extCode).getMo();
      }
   }

   static
   {
      builder.initialiseMos(DataProviderType.values());
   }

   public static MoFilter getNotSourceSettingMoFilter()
   {
      // Keeps every MO whose ID is not 3, the source-setting ID.
      return new NotFilter(new MoFieldFilter(ID, DataProviderType.MO_SOURCE_SETTING.getId()));
   }

   public static Comparator<ManagedObject> getCategoryComparator()
   {
      // Orders MOs by ID, so primarySource (-1) comes before mixedSource (2) and view (3).
      return new MoFieldComparator(ID);
   }
}
