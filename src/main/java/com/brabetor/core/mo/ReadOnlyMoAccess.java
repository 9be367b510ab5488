/*
 * Contract for reading managed objects: filtering settings, queries started per type and then run,
 * reads from a cache, and max, min and count aggregates. The aggregates take a Constraint and
 * optional orderBy fields, and each returns an array of AggregateValue. useReadOnlyFiltering
 * returns the access object, so it can be chained. The interface has no write methods.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.AggregateQuery;

import java.io.Serializable;
import java.util.List;

public interface ReadOnlyMoAccess {
  void useFiltering(ObjectType type);

  void loadCurrenciesWithValuationPoint();

  ReadOnlyMoAccess useReadOnlyFiltering(ObjectType... objectTypes);

  boolean isReadOnlyFilteringEnabled(ObjectType objectType);

  MoQuery startQuery(ObjectType type);

  MoQuery startQuery(ObjectType type, Constraint constraint);

  List<ManagedObject> runQueries(MoQuery... moQueries);

  List<ManagedObject> getAllTypologiesFromCache(ObjectTypesRepository objectTypesRepository);

  List<ManagedObject> getFromCache(ObjectType... objectTypes);

  List<ManagedObject> getFromCache(ObjectType type, MoFilter moFilter);

  ReadOnlyMoSet getCachedMoSet(ObjectType type);

  <T extends Serializable> AggregateQuery.AggregateValue<T>[] getMax(
          Field<T> maxedField, Constraint criteria, Field... orderBy);

  <T extends Serializable> AggregateQuery.AggregateValue<T>[] getMin(
          Field<T> minedField, Constraint criteria, Field... orderBy);

  AggregateQuery.AggregateValue<Integer>[] getCount(ObjectType type,
                                                    Constraint criteria, Field... orderBy);
}
