/*
 * Returns the localized label of the value a portfolio holds for one generic typology type.
 * evaluate first gets the portfolio ID from the resolver and finds the portfolio-typogen row
 * linking that portfolio to the type. It then loads the typogen value whose ID is stored on that
 * row and whose type matches, and resolves that value's label in the locale. A missing row, value
 * or label at any step gives NOT_DEFINED.
 */
package com.brabetor.comments.fields.functors;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PortfolioTypogenTypeFieldFunctor implements FieldFunctor {
  /**
   * Typology type whose ID filters both the portfolio row query and the value query.
   */
  private final ManagedObject typogenTypeMo;

  public PortfolioTypogenTypeFieldFunctor(final ManagedObject typogenTypeMo) {
    this.typogenTypeMo = typogenTypeMo;
  }

  @Override
  public Field getField() {
    return null;
  }

  @Override
  public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate,
      final Date endDate, final Db db, final ServicesRepository servicesRepository) {
    final Integer portfolioId = entityMoResolver.getPortfolioIdForTypogen();

    final ManagedObject portfolioTypogenMo = getPortfolioTypogenMo(portfolioId, db);
    if (portfolioTypogenMo == null) {
      return FieldFunctorUtils.NOT_DEFINED;
    }

    // The value is matched on both its own ID and the type ID, so a value ID that belongs to a
    // different type does not match.
    final ManagedObject typogenValueMo =
        db.getQueryBuilder(TTypogenValueType.INSTANCE, //
            and(equal(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID)), //
                equal(TTypogenValueType.ID, portfolioTypogenMo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID)))).//
                    selectAll().//
                    getQuery().//
                    executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

    if (typogenValueMo == null) {
      return FieldFunctorUtils.NOT_DEFINED;
    }

    final String value = entityMoResolver.resolveLg(typogenValueMo.getKey(), locale);

    // A value with no label resolved for the locale is reported as NOT_DEFINED.
    if (value == null) {
      return FieldFunctorUtils.NOT_DEFINED;
    }

    return value;
  }

  /**
   * Returns the first row linking the portfolio to this typology type, or null when there is none;
   * if several rows exist, the rest are ignored.
   */
  private ManagedObject getPortfolioTypogenMo(final Integer portfolioId, final Db db) {
    final List<ManagedObject> portfolioTypogenMos =
        db.getQueryBuilder(PortfolioTypogenType.INSTANCE, //
            and(equal(PortfolioTypogenType.PORTF_ID, portfolioId), //
                equal(PortfolioTypogenType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID)))).selectAll().//
                    getQuery().executeAsMoList();
    if (portfolioTypogenMos.isEmpty()) {
      return null;
    } else {
      return portfolioTypogenMos.get(0);
    }
  }

}
