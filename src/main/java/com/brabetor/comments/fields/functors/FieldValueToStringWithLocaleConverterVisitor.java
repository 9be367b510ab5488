/*
 * Converts a value that has already been fetched into a locale-aware string chosen by the field's
 * type. Construct it with the value and locale, pass it to Field.safeVisitField, then read
 * getValue. Every conversion goes through safeConvert, which yields the text "null" for a null
 * value without running the type-specific code. Link and long-link fields throw
 * InvalidCodeException. The static format method holds the double display rules reused by other
 * functors.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.CommentFieldsRepository;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;

import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

public class FieldValueToStringWithLocaleConverterVisitor implements FieldVisitor{

  /**
   * Result of the last visit; null until a visit method has run.
   */
  private String convertedValue;
  private final Object value;
  private final Locale locale;

  FieldValueToStringWithLocaleConverterVisitor(final Object value,final Locale locale) {
    this.value = value;
    this.locale = locale;
  }

  @Override
  public void visitDate(final DateField field) throws Exception {
    safeConvert(() -> {
        // Date-time fields are formatted with their time part included; plain date fields show
        // only the date.
        if(field.isDateTime()) {
    	   return DateUtils.formatTime((Date) value,locale);      
        }else {
           return DateUtils.format((Date) value,locale);
        }
    });
  }

  @Override
  public void visitBoolean(final BooleanField field) throws Exception {
    // The value must be a Boolean; any other type makes the cast fail with ClassCastException.
    safeConvert( () -> ((Boolean) value) ? "true" : "false" );
  }

  @Override
  public void visitInteger(final IntegerField field) throws Exception {
    safeConvert( () -> IntegerUtils.get((Integer) value, locale) );
  }

  @Override
  public void visitShort(final ShortField field) throws Exception {
    safeConvert( () -> {
        final Integer shortAsInteger = (value == null ? null : Integer.valueOf(((Short)value).intValue()));
        assert shortAsInteger != null;
        // The value is non-null here because safeConvert does not call the supplier for null, so
        // it can be cast and widened directly.
        return IntegerUtils.get(Integer.valueOf(((Short)value).intValue()), locale);
    });
  }

  @Override
  public void visitString(final StringField field) throws Exception {
    // For a null value the method reference is never created; a null supplier is passed, which
    // safeConvert never calls in that case.
    safeConvert(value != null ? value::toString : null);
  }

  @Override
  public void visitFloat(final FloatField field) throws Exception {
    safeConvert( () -> DoubleUtils.toString(value == null ? null : Double.valueOf(((Float)value).doubleValue()), locale) );
  }

  @Override
  public void visitDouble(final DoubleField field) throws Exception {
    safeConvert( () -> format(field, (Double)value, locale) );
  }

  @Override
  public void visitLink(final LinkField field) throws Exception {
    // Any link or long-link field passed to this visitor makes the visit fail instead of producing
    // text.
    throw new InvalidCodeException("Not Implemented");
  }

  @Override
  public void visitLong(final LongField field) throws Exception {
    safeConvert( () -> IntegerUtils.get((Long)value, locale) );
  }

  @Override
  public void visitLongLink(final LongLinkField field) throws Exception {
    throw new InvalidCodeException("Not Implemented");
  }

  public String getValue() {
    return convertedValue;
  }


  /**
   * Integer display formats and amount fields get 0 decimals and no unit; percent formats are
   * multiplied by 100 and shown with 2 decimals plus the format's unit; everything else uses the
   * default formatting. For example, 0.1234 with a percent format becomes 12.34 followed by the
   * unit. Because the integer/amount test comes first, an amount field with a percent format still
   * gets 0 decimals.
   */
  public static String format(final DoubleField field, final Double doubleValue, final Locale locale) {
    final DoubleFormat doubleDisplayFormat = field.getDoubleDisplayFormat();
    if ((doubleDisplayFormat.isInteger()) || //
        (CommentFieldsRepository.isAmoutField(field))) {
      return DoubleUtils.toString(doubleValue, locale, 0, "");
    } else if (doubleDisplayFormat.isPercent()) {
      return DoubleUtils.toString(DoubleUtils.multiply(doubleValue, Double.valueOf(100)), locale,
          2, doubleDisplayFormat.getUnit());
    } else {
      return DoubleUtils.toString(doubleValue, locale);
    }
  }

  /**
   * Centralizes the null check so each supplier can cast the value without a guard. Note that a
   * null value gives the text "null", not NOT_DEFINED.
   */
  private void safeConvert(final Supplier<String> supplier) {
    if (value == null) {
      convertedValue = "null";
    } else {
      convertedValue = supplier.get();
    }
  }
}
