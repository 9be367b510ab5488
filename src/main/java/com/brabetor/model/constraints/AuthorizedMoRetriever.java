/*
 * Loads the managed objects of an object type that match a caller constraint. If the type carries
 * an AdditionalConstraint under AdditionalConstraint.ID and its use is enabled, one query runs for
 * each constraint the factory returns, each ANDed with the caller's constraint, and the results
 * are merged. Otherwise a single query runs. Every overload funnels into the seven-argument one.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Retrieves managed objects, applying the additional constraints of the object type when defined.
 */
public class AuthorizedMoRetriever {

  /**
   * Loads every field the type declares.
   */
  public static Set<ManagedObject> executeAsMoList(ObjectType aInstance, Constraint aAttribWithoutGipsConstraint, int aUserId, Db aDb) {
    Collection<Field> allFields = aInstance.getFields();
    Field[] fieldsToLoad = allFields.toArray(new Field[allFields.size()]);
    return executeAsMoList(aInstance, fieldsToLoad, aAttribWithoutGipsConstraint, aUserId, aDb);
  }

  /**
   * Passes a null row cap, so the queries have no row limit.
   */
  public static Set<ManagedObject> executeAsMoList(ObjectType aInstance, Field[] aFieldsToLoad, Constraint aAttribWithoutGipsConstraint, int aUserId, Db aDb) {
    // Use the additional constraint when it is defined.
    return executeAsMoList(aInstance, aFieldsToLoad, aAttribWithoutGipsConstraint, null, true, aUserId, aDb);
  }

  /**
   * Results collect in a LinkedHashSet, which keeps first-seen order and collapses objects that
   * ManagedObject equality treats as the same. The row cap applies to each query separately, so
   * three additional constraints with a cap of 100 can return up to 300 objects.
   */
  public static Set<ManagedObject> executeAsMoList(ObjectType aInstance, Field[] aFieldsToLoad, Constraint aAttribWithoutGipsConstraint, Integer aMaxRowCount, boolean useAdditionalConstraint, int aUserId, Db aDb) {
    AdditionalConstraint additionalConstraintFactory = aInstance.getAdditionalData(AdditionalConstraint.ID);
    if (additionalConstraintFactory == null || !useAdditionalConstraint) {
      Collection<ManagedObject> collection = executeOneQuery(aDb, aInstance, aAttribWithoutGipsConstraint, aFieldsToLoad, aMaxRowCount);
      return new LinkedHashSet<>(collection);
    }
    Set<ManagedObject> gipsSet = new LinkedHashSet<>();
    // If the factory returns an empty array, no query runs and the result is empty.
    Constraint[] gipsConstraints = additionalConstraintFactory.getConstraints(aUserId, aDb);
    for (Constraint constraint : gipsConstraints) {
      Collection<ManagedObject> byGipsConstraint = executeOneQuery(aDb, aInstance, Constraints.and(constraint, aAttribWithoutGipsConstraint), aFieldsToLoad, aMaxRowCount);
      gipsSet.addAll(byGipsConstraint);
    }
    return gipsSet;
  }

  /**
   * Builds one query from the database's builder, applies the optional row cap and selects each
   * requested field, then executes it.
   */
  private static Collection<ManagedObject> executeOneQuery(Db aDb, ObjectType aInstance, Constraint aConstraint, Field[] aFieldsToLoad, Integer aMaxRowCount) {
    QueryBuilder queryBuilder = aDb.getQueryBuilder(aInstance, aConstraint);
    if (aMaxRowCount != null) {
      queryBuilder.setMaxRowCount(aMaxRowCount);
    }
    for (Field field : aFieldsToLoad) {
      queryBuilder.select(field);
    }
    Query query = queryBuilder.getQuery();
    return query.executeAsMoList();
  }


  /**
   * Takes the user id and the database from the technical context.
   */
  public static Set<ManagedObject> executeAsMoList(ObjectType aInstance, Constraint aAttribWithoutGipsConstraint, TechnicalContext aTechnicalContext) {
    return executeAsMoList(aInstance, aAttribWithoutGipsConstraint, aTechnicalContext.getUserId(), aTechnicalContext.getDb());
  }
}
