/*
 * Fluent query over managed objects: choose fields, toggle additional constraints, cap the row
 * count, then execute to get an MoList. NULL does nothing: its setters return itself and execute
 * returns an empty list.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;

public interface MoQuery {

  /**
   * @param field the field to select
   * @return this
   */
  MoQuery select(Field field);

  /**
   * @return this
   */
  MoQuery selectAll();

  MoQuery useAdditionalConstraints(boolean useAdditionalConstraints);

  MoQuery setMaxRowCount(int maxRowCount);

  /**
   * @return build and executes the query
   */
  MoList execute();

  public static MoQuery NULL = new MoQuery() {
    @Override
    public MoQuery select(Field field) {
      return this;

    }

    @Override
    public MoQuery selectAll() {
      return this;

    }

    @Override
    public MoQuery useAdditionalConstraints(boolean useAdditionalConstraints) {
      return this;
    }

    @Override
    public MoQuery setMaxRowCount(int maxRowCount) {
      return this;

    }

    @Override
    public MoList execute() {
      // Builds a new list on each call, so one caller's changes do not show up in another's
      // result.
      return new MoList();
    }

  };
}
