/*
 * Turns one metamodel field into a FieldFunctor that reads that field's value and renders it as a
 * locale-aware string. A caller hands this visitor to Field.safeVisitField, and the visit method
 * matching the field's kind builds an anonymous functor and stores it; the caller then reads it
 * back with getFieldFunctor. Every functor built here first looks up the entity object for the
 * field's object type as of endDate through EntityMoResolver. It then reads the field and formats
 * it according to its Java type. Link fields are the exception: the link is followed through the
 * database to a target object, whose localized label is returned.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Stateful visitor: each visit call replaces the stored functor, so one instance should serve one
 * field and be read right after that visit.
 */
class FieldFunctorFieldVisitor implements FieldVisitor {
  /**
   * Functor built by the most recent visit; stays null if no visit method has run.
   */
  private FieldFunctor fieldFunctor;

  @Override
  public void visitDate(final DateField field) throws Exception {
    // Date values are shown with DateUtils.format whatever the field's date-time setting, unlike
    // FieldValueToStringWithLocaleConverterVisitor, which switches to formatTime for date-time
    // fields.
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        // The entity is resolved as of endDate, so the value shown is the one in force at the end
        // of the requested period.
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Date date = entityMo.get(field);
        return DateUtils.format(date, locale);
      }
    };
  }

  @Override
  public void visitBoolean(final BooleanField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Boolean bool = entityMo.get(field);
        // Boolean.toString renders the value as the literal text "true" or "false", not as a
        // localized word.
        return Boolean.toString(bool);
      }
    };
  }

  @Override
  public void visitInteger(final IntegerField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Integer integer = entityMo.get(field);
        return IntegerUtils.get(integer, locale);
      }
    };
  }

  @Override
  public void visitShort(final ShortField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Short shortNumber = entityMo.get(field);
        // A Short is widened to Integer so the Integer formatter can be reused; a null short stays
        // null rather than becoming zero.
        return IntegerUtils.get(shortNumber == null ? null : Integer.valueOf(shortNumber.intValue()), locale);
      }
    };
  }

  @Override
  public void visitString(final StringField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        // Strings are returned exactly as stored, with no locale formatting.
        return entityMo.get(field);
      }
    };
  }

  @Override
  public void visitFloat(final FloatField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Float floatValue = entityMo.get(field);
        // A Float is widened to Double so DoubleUtils.toString can format it; null is kept as
        // null.
        return DoubleUtils.toString(floatValue == null ? null : Double.valueOf(floatValue.doubleValue()), locale);
      }
    };
  }

  @Override
  public void visitDouble(final DoubleField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Double doubleValue = entityMo.get(field);
        // Delegates to the shared format method so the integer, amount and percent display rules
        // match those used by FirmResultFieldFunctor and MASFieldFunctor.
        return FieldValueToStringWithLocaleConverterVisitor.format(field, doubleValue, locale);
      }
    };
  }

  @Override
  public void visitLink(final LinkField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        // Follows the link from the entity to its target object using db, then resolves the
        // target's key to a label in the requested locale.
        final ManagedObject targetMo = MoLinkUtils.findTargetMo(entityMo, field, db);
        return entityMoResolver.resolveLg(targetMo.getKey(), locale);
      }
    };

  }

  @Override
  public void visitLong(final LongField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Long longNumber = entityMo.get(field);
        // Long values use the IntegerUtils.get overload that takes a Long.
        return IntegerUtils.get(longNumber, locale);
      }
    };
  }

  @Override
  public void visitLongLink(final LongLinkField field) throws Exception {
    fieldFunctor = new FieldFunctor() {

      @Override
      public Field getField() {
        return field;
      }

      @Override
      public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db,
          final ServicesRepository servicesRepository) {
        final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
        final Long longNumber = entityMo.get(field);
        // Unlike visitLink, a long link is printed as its raw numeric value and is not resolved to
        // a label.
        return IntegerUtils.get(longNumber, locale);
      }
    };
  }

  /**
   * Only meaningful after field.safeVisitField(this); SimpleFieldFunctor calls it in exactly that
   * order in its constructor.
   */
  FieldFunctor getFieldFunctor() {
    return fieldFunctor;
  }

}
