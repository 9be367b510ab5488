/*
 * Pairs each of 100 numbered report input columns with the StringField that holds its name, the
 * StringField that holds its value, and a short text key, so code can walk the columns by position
 * instead of naming each constant. The whole set is built once, during class initialization, into
 * the static helpers array. The private constructor means no other instances are made, and the
 * three getters only hand back what the constructor stored. Position i in the array always
 * describes column i + 1.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.fields.StringField;

/**
 * Each entry's three references are final and are assigned only in the constructor, and no method
 * reassigns them, so an entry reads the same for its whole lifetime. The constructor is private,
 * so code outside this class cannot add a column. Supporting another column means adding an entry
 * to helpers here and matching constants in the two field types it reads. Because helpers is
 * filled during class initialization, which the JVM runs once under its own locking, every thread
 * that touches the class sees the fully built array.
 */
public class ArrayColumnsHelper {

  /**
   * Lookup table of exactly 100 entries in ascending order: the entry at index n pairs
   * COLUMN(n+1)_NAME with COLUMN(n+1)_VALUE and the short name "column" followed by n+1. For
   * example, helpers[0] carries COLUMN1_NAME, COLUMN1_VALUE and "column1", and helpers[99] carries
   * COLUMN100_NAME, COLUMN100_VALUE and "column100". An index of 100 or more throws
   * ArrayIndexOutOfBoundsException. Filling the array reads static fields of
   * RepStandardInputColumnsType and RepStandardInputValuesType, which initializes those classes
   * first. If either class's own initialization reaches back into this class, the entries may
   * capture null fields.
   */
  public static final ArrayColumnsHelper[] helpers = new ArrayColumnsHelper[]{
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN1_NAME, RepStandardInputValuesType.COLUMN1_VALUE, "column1"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN2_NAME, RepStandardInputValuesType.COLUMN2_VALUE, "column2"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN3_NAME, RepStandardInputValuesType.COLUMN3_VALUE, "column3"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN4_NAME, RepStandardInputValuesType.COLUMN4_VALUE, "column4"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN5_NAME, RepStandardInputValuesType.COLUMN5_VALUE, "column5"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN6_NAME, RepStandardInputValuesType.COLUMN6_VALUE, "column6"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN7_NAME, RepStandardInputValuesType.COLUMN7_VALUE, "column7"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN8_NAME, RepStandardInputValuesType.COLUMN8_VALUE, "column8"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN9_NAME, RepStandardInputValuesType.COLUMN9_VALUE, "column9"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN10_NAME, RepStandardInputValuesType.COLUMN10_VALUE, "column10"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN11_NAME, RepStandardInputValuesType.COLUMN11_VALUE, "column11"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN12_NAME, RepStandardInputValuesType.COLUMN12_VALUE, "column12"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN13_NAME, RepStandardInputValuesType.COLUMN13_VALUE, "column13"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN14_NAME, RepStandardInputValuesType.COLUMN14_VALUE, "column14"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN15_NAME, RepStandardInputValuesType.COLUMN15_VALUE, "column15"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN16_NAME, RepStandardInputValuesType.COLUMN16_VALUE, "column16"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN17_NAME, RepStandardInputValuesType.COLUMN17_VALUE, "column17"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN18_NAME, RepStandardInputValuesType.COLUMN18_VALUE, "column18"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN19_NAME, RepStandardInputValuesType.COLUMN19_VALUE, "column19"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN20_NAME, RepStandardInputValuesType.COLUMN20_VALUE, "column20"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN21_NAME, RepStandardInputValuesType.COLUMN21_VALUE, "column21"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN22_NAME, RepStandardInputValuesType.COLUMN22_VALUE, "column22"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN23_NAME, RepStandardInputValuesType.COLUMN23_VALUE, "column23"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN24_NAME, RepStandardInputValuesType.COLUMN24_VALUE, "column24"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN25_NAME, RepStandardInputValuesType.COLUMN25_VALUE, "column25"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN26_NAME, RepStandardInputValuesType.COLUMN26_VALUE, "column26"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN27_NAME, RepStandardInputValuesType.COLUMN27_VALUE, "column27"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN28_NAME, RepStandardInputValuesType.COLUMN28_VALUE, "column28"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN29_NAME, RepStandardInputValuesType.COLUMN29_VALUE, "column29"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN30_NAME, RepStandardInputValuesType.COLUMN30_VALUE, "column30"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN31_NAME, RepStandardInputValuesType.COLUMN31_VALUE, "column31"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN32_NAME, RepStandardInputValuesType.COLUMN32_VALUE, "column32"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN33_NAME, RepStandardInputValuesType.COLUMN33_VALUE, "column33"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN34_NAME, RepStandardInputValuesType.COLUMN34_VALUE, "column34"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN35_NAME, RepStandardInputValuesType.COLUMN35_VALUE, "column35"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN36_NAME, RepStandardInputValuesType.COLUMN36_VALUE, "column36"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN37_NAME, RepStandardInputValuesType.COLUMN37_VALUE, "column37"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN38_NAME, RepStandardInputValuesType.COLUMN38_VALUE, "column38"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN39_NAME, RepStandardInputValuesType.COLUMN39_VALUE, "column39"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN40_NAME, RepStandardInputValuesType.COLUMN40_VALUE, "column40"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN41_NAME, RepStandardInputValuesType.COLUMN41_VALUE, "column41"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN42_NAME, RepStandardInputValuesType.COLUMN42_VALUE, "column42"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN43_NAME, RepStandardInputValuesType.COLUMN43_VALUE, "column43"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN44_NAME, RepStandardInputValuesType.COLUMN44_VALUE, "column44"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN45_NAME, RepStandardInputValuesType.COLUMN45_VALUE, "column45"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN46_NAME, RepStandardInputValuesType.COLUMN46_VALUE, "column46"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN47_NAME, RepStandardInputValuesType.COLUMN47_VALUE, "column47"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN48_NAME, RepStandardInputValuesType.COLUMN48_VALUE, "column48"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN49_NAME, RepStandardInputValuesType.COLUMN49_VALUE, "column49"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN50_NAME, RepStandardInputValuesType.COLUMN50_VALUE, "column50"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN51_NAME, RepStandardInputValuesType.COLUMN51_VALUE, "column51"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN52_NAME, RepStandardInputValuesType.COLUMN52_VALUE, "column52"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN53_NAME, RepStandardInputValuesType.COLUMN53_VALUE, "column53"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN54_NAME, RepStandardInputValuesType.COLUMN54_VALUE, "column54"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN55_NAME, RepStandardInputValuesType.COLUMN55_VALUE, "column55"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN56_NAME, RepStandardInputValuesType.COLUMN56_VALUE, "column56"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN57_NAME, RepStandardInputValuesType.COLUMN57_VALUE, "column57"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN58_NAME, RepStandardInputValuesType.COLUMN58_VALUE, "column58"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN59_NAME, RepStandardInputValuesType.COLUMN59_VALUE, "column59"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN60_NAME, RepStandardInputValuesType.COLUMN60_VALUE, "column60"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN61_NAME, RepStandardInputValuesType.COLUMN61_VALUE, "column61"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN62_NAME, RepStandardInputValuesType.COLUMN62_VALUE, "column62"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN63_NAME, RepStandardInputValuesType.COLUMN63_VALUE, "column63"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN64_NAME, RepStandardInputValuesType.COLUMN64_VALUE, "column64"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN65_NAME, RepStandardInputValuesType.COLUMN65_VALUE, "column65"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN66_NAME, RepStandardInputValuesType.COLUMN66_VALUE, "column66"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN67_NAME, RepStandardInputValuesType.COLUMN67_VALUE, "column67"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN68_NAME, RepStandardInputValuesType.COLUMN68_VALUE, "column68"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN69_NAME, RepStandardInputValuesType.COLUMN69_VALUE, "column69"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN70_NAME, RepStandardInputValuesType.COLUMN70_VALUE, "column70"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN71_NAME, RepStandardInputValuesType.COLUMN71_VALUE, "column71"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN72_NAME, RepStandardInputValuesType.COLUMN72_VALUE, "column72"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN73_NAME, RepStandardInputValuesType.COLUMN73_VALUE, "column73"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN74_NAME, RepStandardInputValuesType.COLUMN74_VALUE, "column74"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN75_NAME, RepStandardInputValuesType.COLUMN75_VALUE, "column75"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN76_NAME, RepStandardInputValuesType.COLUMN76_VALUE, "column76"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN77_NAME, RepStandardInputValuesType.COLUMN77_VALUE, "column77"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN78_NAME, RepStandardInputValuesType.COLUMN78_VALUE, "column78"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN79_NAME, RepStandardInputValuesType.COLUMN79_VALUE, "column79"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN80_NAME, RepStandardInputValuesType.COLUMN80_VALUE, "column80"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN81_NAME, RepStandardInputValuesType.COLUMN81_VALUE, "column81"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN82_NAME, RepStandardInputValuesType.COLUMN82_VALUE, "column82"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN83_NAME, RepStandardInputValuesType.COLUMN83_VALUE, "column83"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN84_NAME, RepStandardInputValuesType.COLUMN84_VALUE, "column84"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN85_NAME, RepStandardInputValuesType.COLUMN85_VALUE, "column85"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN86_NAME, RepStandardInputValuesType.COLUMN86_VALUE, "column86"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN87_NAME, RepStandardInputValuesType.COLUMN87_VALUE, "column87"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN88_NAME, RepStandardInputValuesType.COLUMN88_VALUE, "column88"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN89_NAME, RepStandardInputValuesType.COLUMN89_VALUE, "column89"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN90_NAME, RepStandardInputValuesType.COLUMN90_VALUE, "column90"),

          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN91_NAME, RepStandardInputValuesType.COLUMN91_VALUE, "column91"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN92_NAME, RepStandardInputValuesType.COLUMN92_VALUE, "column92"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN93_NAME, RepStandardInputValuesType.COLUMN93_VALUE, "column93"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN94_NAME, RepStandardInputValuesType.COLUMN94_VALUE, "column94"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN95_NAME, RepStandardInputValuesType.COLUMN95_VALUE, "column95"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN96_NAME, RepStandardInputValuesType.COLUMN96_VALUE, "column96"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN97_NAME, RepStandardInputValuesType.COLUMN97_VALUE, "column97"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN98_NAME, RepStandardInputValuesType.COLUMN98_VALUE, "column98"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN99_NAME, RepStandardInputValuesType.COLUMN99_VALUE, "column99"),
          new ArrayColumnsHelper(RepStandardInputColumnsType.COLUMN100_NAME, RepStandardInputValuesType.COLUMN100_VALUE, "column100")
  };
  /**
   * Name side of the pair, which is always a constant from RepStandardInputColumnsType for the
   * entries in helpers. It carries the same column number as columnValueField of the same entry.
   */
  private final StringField columnNameField;
  /**
   * Value side of the pair, taken from RepStandardInputValuesType with the same number as
   * columnNameField. Keeping the two numbers equal is what lets a caller get a column's name field
   * and value field together from one entry.
   */
  private final StringField columnValueField;
  /**
   * Text key made of "column" plus the column number with no padding. Sorting these strings as
   * text gives "column1", "column10", "column100", "column11" rather than numeric order, so
   * compare by array index when order matters.
   */
  private final String shortName;

  /**
   * Private so that helpers is the only place entries are created. Arguments are stored as given
   * with no null or duplicate check, so the pairing in the table above is only as right as the
   * constants listed there. The parameter columnvaluefield feeds columnValueField.
   */
  private ArrayColumnsHelper(StringField columnNameField, StringField columnvaluefield, String shortName) {
    // Because the fields are final, these assignments are their only writes, and every getter call
    // afterwards returns the same references.
    this.columnNameField = columnNameField;
    this.columnValueField = columnvaluefield;
    this.shortName = shortName;
  }

  /**
   * Returns the stored reference itself, so every caller asking the same entry gets the same
   * StringField object. For helpers[n] this is COLUMN(n+1)_NAME.
   */
  public StringField getColumnNameField() {
    return this.columnNameField;
  }

  /**
   * Returns the value field stored for this entry. For example, helpers[6] gives COLUMN7_VALUE,
   * matching COLUMN7_NAME from getColumnNameField on the same entry.
   */
  public StringField getColumnValueField() {
    return this.columnValueField;
  }

  /**
   * Returns the short key, for example "column42" for helpers[41]. For table entries it is never
   * null, because each one is a string literal.
   */
  public String getShortName() {
    return this.shortName;
  }
}
