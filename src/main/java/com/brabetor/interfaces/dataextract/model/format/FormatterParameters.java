/*
 * Declares the settings a query-result formatter reads: patterns for dates, timestamps, decimals
 * and percents, the grouping and decimal separators, the percent mode, and the text used for
 * booleans and nulls. NULL is a ready-made default: its two date patterns come from
 * KeyWordsProvider and all its other values are fixed. Each nested enum pairs the value used in
 * output with a key naming an entry of the ATTRIB_TEXT resource bundle, as its PropertyKey
 * annotation declares.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

/**
 * Formatting parameters for dataextract query results
 */
public interface FormatterParameters {

  /**
   * The date getters call KeyWordsProvider on every invocation, so they return whatever pattern it
   * gives at call time.
   */
  FormatterParameters NULL = new FormatterParameters() {
    @Override
    public String getDateFormatPattern() {
      return KeyWordsProvider.getString("DatePattern");
    }

    @Override
    public String getDateTimeFormatPattern() {
      return KeyWordsProvider.getString("TimestampPattern");
    }

    @Override
    public String getDecimalFormatPattern() {
      // Read as a java.text.DecimalFormat pattern, this groups thousands and prints one to three
      // fraction digits. For example, 1234.5 gives "1,234.5" and 2 gives "2.0".
      return "#,##0.0##";
    }

    @Override
    public String getPercentFormatPattern() {
      // Read as a DecimalFormat pattern, % multiplies by 100 and one fraction digit is kept, so
      // 0.125 gives "12.5%".
      return "#,##0.0%";
    }

    @Override
    public Grouping getGroupingSeparator() {
      // The default comma grouping and period decimal separator match the symbols written in the
      // default patterns above.
      return Grouping.COMMA;
    }

    @Override
    public Decimal getDecimalSeparator() {
      return Decimal.PERIOD;
    }

    @Override
    public Percent usePercent() {
      return Percent.METAMODEL;
    }

    @Override
    public BooleanPattern getBooleanPattern() {
      return BooleanPattern.TRUE_FALSE;
    }

    @Override
    public NullPattern getNullPattern() {
      return NullPattern.NULL;
    }
  };

  /**
   * Interface fields are implicitly public static final; this one sets the first order number to
   * 1.
   */
  int ORDER_START = 1;

  String getDateFormatPattern();

  String getDateTimeFormatPattern();

  String getDecimalFormatPattern();

  String getPercentFormatPattern();

  Grouping getGroupingSeparator();

  Decimal getDecimalSeparator();

  Percent usePercent();

  BooleanPattern getBooleanPattern();

  NullPattern getNullPattern();

  /**
   * Each separator carries the char used in output plus its resource key.
   */
  enum Grouping implements EnumWithResourceKey {
    /**
     * NO_SEPARATOR uses the NUL character as its value, because a char cannot be empty.
     */
    NO_SEPARATOR('\0', "data.extract.settings.grouping.noseparator"),
    SPACE(' ', "data.extract.settings.grouping.space"),
    PERIOD('.', "data.extract.settings.grouping.period"),
    COMMA(',', "data.extract.settings.grouping.comma");

    private final char value;
    private final String key;

    Grouping(final char value, final @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
      this.value = value;
      this.key = key;
    }

    public char getValue() {
      return value;
    }

    @Override
    public String getKey() {
      return key;
    }
  }

  enum Decimal implements EnumWithResourceKey {
    PERIOD('.', "data.extract.settings.decimal.period"),
    COMMA(',', "data.extract.settings.decimal.comma");

    private final char value;
    private final String key;

    Decimal(final char value, final @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
      this.value = value;
      this.key = key;
    }

    @Override
    public String getKey() {
      return key;
    }

    public char getValue() {
      return value;
    }
  }

  /**
   * Percent holds only a resource key; the values carry no output character, unlike the separator
   * enums.
   */
  enum Percent implements EnumWithResourceKey {
    METAMODEL("data.extract.settings.percent.default"),
    USE_PERCENT("data.extract.settings.percent.true"),
    USE_DECIMAL("data.extract.settings.percent.false");

    private final String key;

    Percent(final @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
      this.key = key;
    }

    @Override
    public String getKey() {
      return key;
    }
  }

  /**
   * Each constant holds the text for true, the text for false and its key. For example, ONE_ZERO
   * renders true as "1" and false as "0".
   */
  enum BooleanPattern implements EnumWithResourceKey {
    TRUE_FALSE("true", "false", "data.extract.settings.boolean.truefalse"),
    YES_NO("yes", "no", "data.extract.settings.boolean.yesno"),
    ONE_ZERO("1", "0", "data.extract.settings.boolean.onezero");

    private final String trueValue;
    private final String falseValue;
    private final String key;

    BooleanPattern(final String trueValue, final String falseValue, final @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
      this.trueValue = trueValue;
      this.falseValue = falseValue;
      this.key = key;
    }

    public String getTrue() {
      return trueValue;
    }

    public String getFalse() {
      return falseValue;
    }

    @Override
    public String getKey() {
      return key;
    }
  }

  /**
   * Each constant holds the text printed in place of a null value.
   */
  enum NullPattern implements EnumWithResourceKey {
    DASH("-", "data.extract.settings.null.dash"),
    EMPTY("", "data.extract.settings.null.empty"),
    NULL("NULL", "data.extract.settings.null.null"),
    /**
     * With ZERO, a null prints as "0", the same text as a real zero.
     */
    ZERO("0", "data.extract.settings.null.zero");

    private final String value;
    private final String key;

    NullPattern(final String value, final @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
      this.value = value;
      this.key = key;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String getKey() {
      return key;
    }
  }
}
