/*
 * General functor for a plain field. The constructor runs FieldFunctorFieldVisitor over the field
 * to pick a type-specific inner functor. evaluate checks that the entity exists at endDate and
 * that the field holds a value, then delegates to that inner functor. It maps a null result to
 * NOT_DEFINED.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.util.Date;
import java.util.Locale;

public class SimpleFieldFunctor implements FieldFunctor {

  private final Field field;
  private final FieldFunctor fieldFunctor;

  public SimpleFieldFunctor(final Field field) {
    this.field = field;
    final FieldFunctorFieldVisitor functorFieldVisitor = new FieldFunctorFieldVisitor();
    // The visit must happen before getFieldFunctor is read; the inner functor is chosen once here
    // and reused on every evaluate.
    field.safeVisitField(functorFieldVisitor);
    fieldFunctor = functorFieldVisitor.getFieldFunctor();

  }

  @Override
  public Field getField() {
    return field;
  }

  @Override
  public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate,
      final Date endDate, final Db db, final ServicesRepository servicesRepository) {
    final ManagedObject entityMo = entityMoResolver.getEntityMo(field.getObjectType(), endDate);
    // The inner functors read the entity and its value without null checks, so this guard is what
    // turns a missing entity or an empty field into NOT_DEFINED.
    if ((entityMo == null) || (entityMo.get(field) == null)) {
      return FieldFunctorUtils.NOT_DEFINED;
    }

    // The inner functor resolves the entity again from the same resolver, object type and endDate.
    final String value = fieldFunctor.evaluate(entityMoResolver, locale, beginDate, endDate, db, servicesRepository);
    if (value == null) {
      return FieldFunctorUtils.NOT_DEFINED;
    } else {
      return value;
    }
  }

}
