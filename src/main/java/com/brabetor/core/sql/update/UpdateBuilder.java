/*
 * Fluent API that collects field assignments, by constant value or by accessor, then hands out a
 * plain, non-auto-closing or batch updater.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;

public interface UpdateBuilder {
  public abstract <T> UpdateBuilder update(Field<T> field, T value);

  public abstract <T> UpdateBuilder updateWithAccessor(Field<T> field, Accessor<T> accessor);

  public abstract Updater getNotAutoCloseUpdater();

  public abstract Updater getUpdater();

  public abstract BatchUpdater getBatchUpdater();
}
