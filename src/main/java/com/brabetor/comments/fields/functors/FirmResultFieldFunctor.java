/*
 * Renders one column of the firm's result row for the period ending at endDate. evaluate resolves
 * the firm at endDate. It queries firm result rows matching the firm's ID, the firm's currency and
 * exactly endDate, selecting only the configured field, and takes the first row. The value, or the
 * configured default when the stored value is null, is formatted through
 * FieldValueToStringWithLocaleConverterVisitor. getField returns null for this functor.
 */
package com.brabetor.comments.fields.functors;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.Date;
import java.util.Locale;

public class FirmResultFieldFunctor implements FieldFunctor {

  private final Field firmResultField;
  /**
   * Used in place of a null stored value. It then goes through the same typed conversion, so its
   * Java type has to match the field's kind or the visitor's cast throws.
   */
  private final Object defaultValue;

  public FirmResultFieldFunctor(final Field firmResultField, final Object defaultValue) {
    this.firmResultField = firmResultField;
    this.defaultValue = defaultValue;

  }

  @Override
  public Field getField() {
    return null;
  }

  @Override
  public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate,
      final Date endDate, final Db db, final ServicesRepository servicesRepository) {

    final ManagedObject firmMo = entityMoResolver.getEntityMo(GipsFirmType.INSTANCE, endDate);

    // END_DATE must equal endDate exactly; a result stored for any other date is not matched.
    final MoList firmResultMos = db.getQueryBuilder(GipsFirmResultType.INSTANCE, and(//
        equal(GipsFirmResultType.FIRM_ID, firmMo.get(GipsFirmType.ID)),//
        equal(GipsFirmResultType.CURRENCY_ID, firmMo.get(GipsFirmType.CURRENCY_ID)),//
        equal(GipsFirmResultType.END_DATE, endDate))).//
            select(firmResultField).//
            getQuery().executeAsMoList();

    // No result row for this firm, currency and date gives NOT_DEFINED.
    if (firmResultMos.isEmpty()) {
      return FieldFunctorUtils.NOT_DEFINED;
    }

    // If several rows match, only the first is used.
    final ManagedObject firmResultMo = firmResultMos.getFirstOrNull();
    Object value = firmResultMo.get(firmResultField);
    if (value == null) {
      value = defaultValue;
    }

    final FieldValueToStringWithLocaleConverterVisitor toStringVisitor = new FieldValueToStringWithLocaleConverterVisitor(value, locale);
    // If both the stored value and the default are null, the visitor returns the text "null".
    firmResultField.safeVisitField(toStringVisitor);
    return toStringVisitor.getValue();

  }

}
