/*
 * Predicate over managed objects. ALL accepts every object and NONE rejects every one, and each
 * has a readable toString label.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;

public interface MoFilter {

  public static final MoFilter ALL = new MoFilter() {

    @Override
    public boolean accept(ManagedObject mo) {
      return true;
    }

    @Override
    public String toString() {
      return "All";
    }

  };

  public static final MoFilter NONE = new MoFilter() {

    @Override
    public boolean accept(ManagedObject mo) {
      return false;
    }

    @Override
    public String toString() {
      return "None";
    }

  };

  public boolean accept(ManagedObject mo);
}
