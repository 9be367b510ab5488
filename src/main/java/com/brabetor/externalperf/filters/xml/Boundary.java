package com.brabetor.externalperf.filters.xml;

/**
 * Whether a value lies inside or outside a filter boundary.
 */
public enum Boundary {
  
  IN, OUT;

  /** Combines two results: IN only if both are IN. */
  Boundary reduce( Boundary other ) {
    // A null argument yields IN when this is IN.
    return  this != OUT && other != OUT ? IN : OUT;
  }

}
