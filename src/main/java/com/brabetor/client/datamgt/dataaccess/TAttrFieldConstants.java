/*
 * Gathers int field identifiers for instrument attributes as public static constants; the class
 * holds no state or methods, so callers only read these values.
 */
package com.brabetor.client.datamgt.dataaccess;

public class TAttrFieldConstants
{
  /**
   * Codes from here through 101 run without gaps, one per field from instrument code to the fourth
   * user-defined classification.
   */
  public static final int FIELD_INSTR_CODE = 82;
  public static final int FIELD_INSTR_NAME = 83;
  public static final int FIELD_INSTR_TYPE = 84;
  public static final int FIELD_INSTR_QUOTE_TYPE = 85;
  public static final int FIELD_INSTR_CUR = 86;
  public static final int FIELD_INSTR_ISSUER = 87;
  public static final int FIELD_INSTR_MARKET = 88;
  public static final int FIELD_INSTR_COUNTRY = 89;
  public static final int FIELD_INSTR_SBF = 90;
  public static final int FIELD_INSTR_STOXX = 91;
  public static final int FIELD_INSTR_FOOTSIE = 92;
  public static final int FIELD_INSTR_MSCI = 93;
  public static final int FIELD_INSTR_UD_INDUSTRIAL = 94;
  public static final int FIELD_INSTR_MATURITY = 95;
  public static final int FIELD_INSTR_DURATION = 96;
  public static final int FIELD_INSTR_MODIF_DURATION = 97;
  public static final int FIELD_INSTR_UD_CLASSIF1 = 98;
  public static final int FIELD_INSTR_UD_CLASSIF2 = 99;
  public static final int FIELD_INSTR_UD_CLASSIF3 = 100;
  public static final int FIELD_INSTR_UD_CLASSIF4 = 101;
  /**
   * The numbering jumps here: user-defined classifications 5 to 10 take 138 to 143, apart from 1
   * to 4, so a range check over the classifications cannot assume consecutive codes.
   */
  public static final int FIELD_INSTR_UD_CLASSIF5 = 138;
  public static final int FIELD_INSTR_UD_CLASSIF6 = 139;
  public static final int FIELD_INSTR_UD_CLASSIF7 = 140;
  public static final int FIELD_INSTR_UD_CLASSIF8 = 141;
  public static final int FIELD_INSTR_UD_CLASSIF9 = 142;
  public static final int FIELD_INSTR_UD_CLASSIF10 = 143;
  public static final int FIELD_INSTR_UD_RATING = 144;
  public static final int FIELD_INSTR_SP_RATING = 145;
  public static final int FIELD_INSTR_MOOD_RATING = 146;
  public static final int FIELD_INSTR_CREATION_DATE = 147;
  /**
   * A third block starts at 704 for classifications 11 to 14, followed by further ratings and the
   * category up to 713.
   */
  public static final int FIELD_INSTR_UD_CLASSIF11 = 704;
  public static final int FIELD_INSTR_UD_CLASSIF12 = 705;
  public static final int FIELD_INSTR_UD_CLASSIF13 = 706;
  public static final int FIELD_INSTR_UD_CLASSIF14 = 707;
  public static final int FIELD_INSTR_FITCH_RATING = 708;
  public static final int FIELD_INSTR_UD1_RATING = 709;
  public static final int FIELD_INSTR_UD2_RATING = 710;
  public static final int FIELD_INSTR_UD3_RATING = 711;
  public static final int FIELD_INSTR_UD4_RATING = 712;
  public static final int FIELD_INSTR_FI_CATEGORY = 713;
  /**
   * Stands alone at 901, outside every other block.
   */
  public static final int FIELD_INSTR_EMBEDDED_OPTION = 901;
}
