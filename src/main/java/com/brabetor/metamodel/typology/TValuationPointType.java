/*
 * Defines the valuation point typology, which has no translation table but adds an IS_DEFAULT
 * boolean column. A tooltip stringifier registered at class load builds on the type's regular
 * stringifier and marks the default entry. findDefaultValuationPointId queries a Db for the row
 * flagged as default.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;

/**
 * ValuationPoint typology
 */
public class TValuationPointType {

   /**
    * Not a system type, names nullable, codes up to 20 and names up to 40 characters.
    */
   private static final TypologyTypeBuilder builder =
           TypologyTypeBuilder.codeAsUnique("TValuationPoint", "T_VALUATION_POINT", "ID", false, true, TypologyTypeBuilder.initCodeNameLength(20, 40));

   public static final ObjectType INSTANCE = builder.getObjectType();
   public static final IntegerField ID = builder.getIdField();
   public static final StringField EXT_CODE = builder.getExtCodeField();
   public static final StringField EXT_NAME = builder.getExtNameField();

   public static final BooleanField IS_DEFAULT = FieldFactory.init(builder, "isDefault", "IS_DEFAULT").asBoolean();

   static {
      TypeStringifiers.registerTooltipStringifier(INSTANCE, (valuationPointMo, moSet) -> {
         if (valuationPointMo == null) {
            return "";
         } else {
            String name = TypeStringifiers.getStringifier(INSTANCE).toString(valuationPointMo, moSet);
            // Boolean.TRUE.equals treats a null flag like false, so only an explicit true appends
            // the localized "default" label in parentheses.
            if (Boolean.TRUE.equals(valuationPointMo.get(IS_DEFAULT))) {
               return name + " (" + ATRResource.getString("default") + ")";
            } else {
               return name;
            }
         }
      });
   }

   public static Integer findDefaultValuationPointId(final Db db) {
      // Selects only the ID column of rows with IS_DEFAULT = true and keeps the first result;
      // returns null when no row is flagged.
      ManagedObject defaultValuationPointMo = db.getQueryBuilder(INSTANCE, Constraints.equal(IS_DEFAULT, true)).select(ID).getQuery().executeAsMoList().getFirstOrNull();
      if (defaultValuationPointMo == null) {
         return null;
      } else {
         return defaultValuationPointMo.get(ID);
      }
   }

}
