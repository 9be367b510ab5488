/*
 * Declares the metadata for the typology table T_TYPOGEN_VALUE and seeds it with built-in rows. A
 * single shared builder collects the fields, the composite key, the indexes, the display and
 * functional-key registrations, and a deferred language companion. Only after all of that does the
 * static block create the built-in rows, each of which adds itself to the builder. The two
 * stringifiers turn a row into display text. The name stringifier prefers the language row for the
 * current locale and falls back to the row's own EXT_NAME.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;

/**
 * Value of a typogen, defines value and relation between this values
 * 
 * id: Primary key
 * name: Multi language string, see {TTypogenValueLg}
 * code: Short name
 * min: Minimum value
 * max: Maximum value
 * level: level 
 */
public class TTypogenValueType {
  /**
   * Every field constant and the static block below register against this one builder, so a field
   * must be declared through it to belong to the type.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTypogenValue").setTableName("T_TYPOGEN_VALUE").setAsTypology();
  public static final ObjectType INSTANCE = builder.getObjectType();
  
  /**
   * Non-null because it is one half of the composite key and the only column of the unique index.
   */
  public static final IntegerField ID = FieldFactory.init(builder, "id", "TYPOGEN_VALUE_ID").setNullAllowed(false).asInteger();
  /**
   * Links each value to its owning type row, and doubles as the second key column and the first
   * column of the functional key.
   */
  public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typoTypeId", "TYPOGEN_TYPE_ID").asLink(TTypogenTypeType.INSTANCE);
  
  /**
   * The code length comes from TypogenModel (40 characters), and EXT_CODE becomes the code field
   * for stringifiers.
   */
  public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(TypogenModel.CODE_MAX_LENTGH);
  /**
   * The name uses the typogen-specific limit of 160 rather than the general 80.
   */
  public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(TypogenModel.NAME_MAX_LENTGH_TYPOGEN);
  
  /**
   * The built-in row constructors never set MIN_VALUE or MAX_VALUE, so seeded rows leave both at
   * whatever the field holds by default.
   */
  public static final DoubleField MIN_VALUE = FieldFactory.init(builder, "minValue", "MIN_VALUE").asDouble();
  public static final DoubleField MAX_VALUE = FieldFactory.init(builder, "maxValue", "MAX_VALUE").asDouble();
  
  /**
   * Nullable with a null default because the four-argument constructor, used for the -1 row, never
   * sets a level.
   */
  public static final IntegerField TYPOGEN_LEVEL = FieldFactory.init(builder, "typogenLevel", "TYPOGEN_LEVEL").setNullAllowed(true).setDefaultValue(null).asInteger();

  static {
    // The key is the pair (id, type id), in this order, which matches how the language key is
    // built in ExtNameMoStringifier.
    builder.addKey(ID);
    builder.addKey(TYPOGEN_TYPE_ID);
    
    builder.createIndexFromPk();
    // A unique index on ID alone means an id may appear only once across all types, not just
    // within one, so seeded ids such as 10201 and 10601 must differ.
    builder.createIndexUnique("TYPOGEN_VALUE_UNIQ").add(ID);
    
    // The same stringifier class is registered twice with separate instances: once for the whole
    // type and once for the naming field.
    TypeStringifiers.registerStringifier(INSTANCE, new ExtNameMoStringifier());
    TypeStringifiers.setNamingField(builder, EXT_NAME, new ExtNameMoStringifier());
    TypeStringifiers.setCodeField(builder, EXT_CODE);
    // Ties EXT_NAME to the language table's NAME, the same field ExtNameMoStringifier reads when a
    // translation exists.
    TypeStringifiers.registerLgField(EXT_NAME, TTypogenValueLgType.NAME);
    
    // The functional key pairs type id with code, so a value such as "AAA" is identified within
    // its type (10200 or 10600), not globally.
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, TYPOGEN_TYPE_ID, EXT_CODE);
    
    // The language companion is created inside a lambda passed to postInit rather than here. It
    // adds TYPOGEN_TYPE_ID as an extra key so language rows carry the type as well as the value
    // id.
    builder.postInit(() -> builder.createLg(TTypogenValueLgType.INSTANCE).setAdditionalKeyField(TYPOGEN_TYPE_ID, TTypogenValueLgType.TYPOGEN_TYPE_ID));
    

    // Built-in values: id, typogen type id, name, code and level
    
    new MoTTypogenValueType( -1, -1, "-", "-");
    
    // These rows must come after every field constant, since the constructors set ID, EXT_NAME and
    // the other fields. Within each group the type row shares the type's id (10100) and code "-",
    // and levels climb along the list: 1 to 7 here, then nn at 8 and "-" at 9.
    new MoTTypogenValueType( 10100, 10100, "-", "-", 9);
    new MoTTypogenValueType( 10101, 10100, "A-1+", "A-1+", 1);
    new MoTTypogenValueType( 10102, 10100, "A-1", "A-1", 2);
    new MoTTypogenValueType( 10103, 10100, "A-2", "A-2", 3);
    new MoTTypogenValueType( 10104, 10100, "A-3", "A-3", 4);
    new MoTTypogenValueType( 10105, 10100, "B", "B", 5);
    new MoTTypogenValueType( 10106, 10100, "C", "C", 6);
    new MoTTypogenValueType( 10107, 10100, "D", "D", 7);
    new MoTTypogenValueType( 10108, 10100, "nn", "nn", 8);
    
    // Levels need not be contiguous: in this group nn takes 25 and "-" takes 26, with 24 unused.
    new MoTTypogenValueType( 10200, 10200, "-", "-", 26);
    new MoTTypogenValueType( 10201, 10200, "AAA", "AAA", 1);
    new MoTTypogenValueType( 10202, 10200, "AA+", "AA+", 2);
    new MoTTypogenValueType( 10203, 10200, "AA", "AA", 3);
    new MoTTypogenValueType( 10204, 10200, "AA-", "AA-", 4);
    new MoTTypogenValueType( 10205, 10200, "A+", "A+", 5);
    new MoTTypogenValueType( 10206, 10200, "A", "A", 6);
    new MoTTypogenValueType( 10207, 10200, "A-", "A-", 7);
    new MoTTypogenValueType( 10208, 10200, "BBB+", "BBB+", 8);
    new MoTTypogenValueType( 10209, 10200, "BBB", "BBB", 9);
    new MoTTypogenValueType( 10210, 10200, "BBB-", "BBB-", 10);
    new MoTTypogenValueType( 10211, 10200, "BB+", "BB+", 11);
    new MoTTypogenValueType( 10212, 10200, "BB", "BB", 12);
    new MoTTypogenValueType( 10213, 10200, "BB-", "BB-", 13);
    new MoTTypogenValueType( 10214, 10200, "B+", "B+", 14);
    new MoTTypogenValueType( 10215, 10200, "B", "B", 15);
    new MoTTypogenValueType( 10216, 10200, "B-", "B-", 16);
    new MoTTypogenValueType( 10217, 10200, "CCC+", "CCC+", 17);
    new MoTTypogenValueType( 10218, 10200, "CCC", "CCC", 18);
    new MoTTypogenValueType( 10219, 10200, "CCC-", "CCC-", 19);
    new MoTTypogenValueType( 10220, 10200, "CC", "CC", 20);
    new MoTTypogenValueType( 10221, 10200, "C", "C", 21);
    new MoTTypogenValueType( 10222, 10200, "SD", "SD", 22);
    new MoTTypogenValueType( 10223, 10200, "D", "D", 23);
    new MoTTypogenValueType( 10224, 10200, "nn", "nn", 25);
    
    new MoTTypogenValueType( 10300, 10300, "-", "-", 9);
    new MoTTypogenValueType( 10301, 10300, "P-1", "P-1", 1);
    new MoTTypogenValueType( 10302, 10300, "P-2", "P-2", 2);
    new MoTTypogenValueType( 10303, 10300, "P-3", "P-3", 3);
    new MoTTypogenValueType( 10304, 10300, "nn", "nn", 8);
    
    new MoTTypogenValueType( 10400, 10400, "-", "-", 26);
    new MoTTypogenValueType( 10401, 10400, "Aaa", "Aaa", 1);
    new MoTTypogenValueType( 10402, 10400, "Aa1", "Aa1", 2);
    new MoTTypogenValueType( 10403, 10400, "Aa2", "Aa2", 3);
    new MoTTypogenValueType( 10404, 10400, "Aa3", "Aa3", 4);
    new MoTTypogenValueType( 10405, 10400, "A1", "A1", 5);
    new MoTTypogenValueType( 10406, 10400, "A2", "A2", 6);
    new MoTTypogenValueType( 10407, 10400, "A3", "A3", 7);
    new MoTTypogenValueType( 10408, 10400, "Baa1", "Baa1", 8);
    new MoTTypogenValueType( 10409, 10400, "Baa2", "Baa2", 9);
    new MoTTypogenValueType( 10410, 10400, "Baa3", "Baa3", 10);
    new MoTTypogenValueType( 10411, 10400, "Ba1", "Ba1", 11);
    new MoTTypogenValueType( 10412, 10400, "Ba2", "Ba2", 12);
    new MoTTypogenValueType( 10413, 10400, "Ba3", "Ba3", 13);
    new MoTTypogenValueType( 10414, 10400, "B1", "B1", 14);
    new MoTTypogenValueType( 10415, 10400, "B2", "B2", 15);
    new MoTTypogenValueType( 10416, 10400, "B3", "B3", 16);
    new MoTTypogenValueType( 10417, 10400, "Caa", "Caa", 17);
    // Level, not list position, is what is stored, so Ca at 20 and C at 21 sit above the later
    // Caa1 to Caa3 rows at 17 to 19.
    new MoTTypogenValueType( 10418, 10400, "Ca", "Ca", 20);
    new MoTTypogenValueType( 10419, 10400, "C", "C", 21);
    new MoTTypogenValueType( 10420, 10400, "Caa1", "Caa1", 17);
    new MoTTypogenValueType( 10421, 10400, "Caa2", "Caa2", 18);
    new MoTTypogenValueType( 10422, 10400, "Caa3", "Caa3", 19);
    new MoTTypogenValueType( 10423, 10400, "D", "D", 22);
    new MoTTypogenValueType( 10424, 10400, "nn", "nn", 25);
    
    new MoTTypogenValueType( 10500, 10500, "-", "-", 9);
    new MoTTypogenValueType( 10501, 10500, "F1+", "F1+", 1);
    new MoTTypogenValueType( 10502, 10500, "F1", "F1", 2);
    new MoTTypogenValueType( 10503, 10500, "F2", "F2", 3);
    new MoTTypogenValueType( 10504, 10500, "F3", "F3", 4);
    new MoTTypogenValueType( 10505, 10500, "B", "B", 5);
    new MoTTypogenValueType( 10506, 10500, "C", "C", 6);
    new MoTTypogenValueType( 10507, 10500, "D", "D", 7);
    new MoTTypogenValueType( 10508, 10500, "nn", "nn", 8);
    
    new MoTTypogenValueType( 10600, 10600, "-", "-", 26);
    new MoTTypogenValueType( 10601, 10600, "AAA", "AAA", 1);
    new MoTTypogenValueType( 10602, 10600, "AA+", "AA+", 2);
    new MoTTypogenValueType( 10603, 10600, "AA", "AA", 3);
    new MoTTypogenValueType( 10604, 10600, "AA-", "AA-", 4);
    new MoTTypogenValueType( 10605, 10600, "A+", "A+", 5);
    new MoTTypogenValueType( 10606, 10600, "A", "A", 6);
    new MoTTypogenValueType( 10607, 10600, "A-", "A-", 7);
    new MoTTypogenValueType( 10608, 10600, "BBB+", "BBB+", 8);
    new MoTTypogenValueType( 10609, 10600, "BBB", "BBB", 9);
    new MoTTypogenValueType( 10610, 10600, "BBB-", "BBB-", 10);
    new MoTTypogenValueType( 10611, 10600, "BB+", "BB+", 11);
    new MoTTypogenValueType( 10612, 10600, "BB", "BB", 12);
    new MoTTypogenValueType( 10613, 10600, "BB-", "BB-", 13);
    new MoTTypogenValueType( 10614, 10600, "B+", "B+", 14);
    new MoTTypogenValueType( 10615, 10600, "B", "B", 15);
    new MoTTypogenValueType( 10616, 10600, "B-", "B-", 16);
    new MoTTypogenValueType( 10617, 10600, "CCC", "CCC", 17);
    new MoTTypogenValueType( 10618, 10600, "CC", "CC", 20);
    new MoTTypogenValueType( 10619, 10600, "C", "C", 21);
    new MoTTypogenValueType( 10620, 10600, "DDD", "DDD", 22);
    new MoTTypogenValueType( 10621, 10600, "DDD", "DDD", 23);
    new MoTTypogenValueType( 10622, 10600, "D", "D", 24);
    new MoTTypogenValueType( 10623, 10600, "nn", "nn", 25);
    
  }
  
  /**
   * Looks up the translated name for the current locale's language and returns the stored EXT_NAME
   * when no translation row is found.
   */
  public static class ExtNameMoStringifier implements MoStringifier {
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
      if (mo == null) {
        return "";
      }
      // The language key has three parts. For example, row 10201 of type 10200 under a French
      // locale gives (10200, 10201, "fr"), because Locale.getLanguage() yields the bare language
      // code.
      Key lgKey = KeyBuilder.init(TTypogenValueLgType.INSTANCE).set(TTypogenValueLgType.TYPOGEN_TYPE_ID, mo.get(TTypogenValueType.TYPOGEN_TYPE_ID)).set(TTypogenValueLgType.TYPOGEN_VALUE_ID, mo.get(TTypogenValueType.ID)).set(TTypogenValueLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
      // findMo may return null when no language row exists, and the branch below handles that
      // case.
      ManagedObject lgMo = moSet.findMo(lgKey);
      String name;
      if (lgMo == null) {
        name = mo.get(TTypogenValueType.EXT_NAME);
      }
      else {
        name = lgMo.get(TTypogenValueLgType.NAME);
      }
      // Any name that isEmptyString flags, from either source, is returned as "", so callers get
      // the same text whether or not a translation exists.
      if (StringUtils.isEmptyString(name)) {
        return "";
      }
      return name;
    }
  }
  
  /**
   * Returns EXT_CODE as it stands, with no language lookup, and a null row gives "".
   */
  public static class ExtCodeMoStringifier implements MoStringifier {
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
      if (mo == null) {
        return "";
      }
      String code = mo.get(TTypogenValueType.EXT_CODE);
      if (StringUtils.isEmptyString(code)) {
        return "";
      }
      return code;
    }
  }
  
  /**
   * Creating an instance is enough to register it, because each constructor ends with
   * builder.add(this), which is why the static block discards the results.
   */
  static class MoTTypogenValueType extends WritableManagedObject {
    /**
     * Used for rows without a level; TYPOGEN_LEVEL keeps its null default.
     */
    MoTTypogenValueType(Integer id, Integer typoTypeId, String name, String code) {
      super(INSTANCE);
      set(ID, id);
      set(TYPOGEN_TYPE_ID, typoTypeId);
      set(EXT_NAME, name);
      set(EXT_CODE, code);
      builder.add(this);
    }
    /**
     * Same as the four-argument form, but it also sets the level used to rank values within their
     * type.
     */
    MoTTypogenValueType(Integer id, Integer typoTypeId, String name, String code, Integer level) {
      super(INSTANCE);
      set(ID, id);
      set(TYPOGEN_TYPE_ID, typoTypeId);
      set(EXT_NAME, name);
      set(EXT_CODE, code);
      set(TYPOGEN_LEVEL, level);
      builder.add(this);
    }
    
    /**
     * Reads ID back through the generic getter.
     */
    public Integer getId() {
      return get(ID);
    }
  }
}
