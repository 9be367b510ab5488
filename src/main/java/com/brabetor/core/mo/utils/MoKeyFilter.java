/*
 * Predicate over object keys; ALL accepts every key and prints as "All".
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.Key;

public interface MoKeyFilter {

  public static final MoKeyFilter ALL = new MoKeyFilter() {

    @Override
    public boolean accept(Key moKey) {
      return true;
    }

    @Override
    public String toString() {
      return "All";
    }

  };

  public boolean accept(Key moKey);
}
