/*
 * Defines the yield curve type typology as a system type with non-null names and a translation
 * table keyed by language first. Four fixed curve types get id constants and entries, a -1
 * placeholder follows, and each fixed type then receives explicit fr and en names. getExtName
 * looks a name up among the initial entries.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;

public class TYieldCurveTypeType {

   private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("com.brabetor.model.drim.typology.TYieldCurveType", "T_YIELD_CURVE_TYPE",
           "CURVE_TYPE_ID", true, false, TypologyTypeBuilder.initCodeNameLength(20, 40));

   public static final ObjectType INSTANCE = builder.getObjectType();
   public static final IntegerField ID = builder.getIdField();
   public static final StringField EXT_CODE = builder.getExtCodeField();
   public static final StringField EXT_NAME = builder.getExtNameField();

   /**
    * Translated names up to 80 characters and nullable, with the key ordered language code then
    * id.
    */
   public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80, true);

   public static final int GOV_CURVE_TYPE_ID = 1;
   public static final int SWAP_CURVE_TYPE_ID = 2;
   public static final int SPREAD_CURVE_TYPE_ID = 3;
   public static final int REAL_CURVE_TYPE_ID = 4;

   /**
    * The three-argument overload registers no translations; those are added one by one in the
    * static block below.
    */
   public static final MoTTypoType MO_GOV_CURVE_TYPE = builder.addInitialMo(GOV_CURVE_TYPE_ID, "EE", "Government Yield Curve");
   public static final MoTTypoType MO_SWAP_CURVE_TYPE = builder.addInitialMo(SWAP_CURVE_TYPE_ID, "SWAP", "Swap Yield Curve");
   public static final MoTTypoType MO_SPREAD_CURVE_TYPE = builder.addInitialMo(SPREAD_CURVE_TYPE_ID, "SPRD", "Spread Yield Curve");
   public static final MoTTypoType MO_REAL_CURVE_TYPE = builder.addInitialMo(REAL_CURVE_TYPE_ID, "ER", "Real Government Yield Curve");

   static {
      // The four-argument overload also writes "-" as en and fr names, which needs the translation
      // builder created at LG_INSTANCE.
      builder.addInitialMo(-1, "-", "-", "-");

      // LG
      builder.addLgMo(GOV_CURVE_TYPE_ID, "fr", "Courbe d'emprunt d'état");
      builder.addLgMo(GOV_CURVE_TYPE_ID, "en", "Government Yield Curve");
      builder.addLgMo(SWAP_CURVE_TYPE_ID, "fr", "Courbe de swap");
      builder.addLgMo(SWAP_CURVE_TYPE_ID, "en", "Swap Yield Curve");
      builder.addLgMo(SPREAD_CURVE_TYPE_ID, "fr", "Courbe de spread");
      builder.addLgMo(SPREAD_CURVE_TYPE_ID, "en", "Spread Yield Curve");
      builder.addLgMo(REAL_CURVE_TYPE_ID, "fr", "Courbe d'emprunt d'état réelle");
      builder.addLgMo(REAL_CURVE_TYPE_ID, "en", "Real Government Yield Curve");
   }

   public static String getExtName(Integer curveTypeId) {
      // Searches the initial entries rather than a database: getExtName(2) gives "Swap Yield
      // Curve", while an unknown id such as 99 gives the empty string.
      MoList curveTypeMos = INSTANCE.getInitialMos().filter(new MoFieldFilter(ID, curveTypeId));
      if (curveTypeMos.isNotEmpty()) {
         return curveTypeMos.get(0).get(EXT_NAME);
      }
      return "";
   }
   
}
