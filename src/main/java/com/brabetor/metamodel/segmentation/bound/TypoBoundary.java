/*
 * A range tagged with an identifier, where min is inclusive, max is exclusive and a null end is
 * unbounded. The managers read min and max directly.
 */
package com.brabetor.metamodel.segmentation.bound;

public class TypoBoundary {
  private final Integer identifier;
  Double min;
  Double max;

  public TypoBoundary(Integer identifier, Double min, Double max) {
    this.identifier = identifier;
    this.min = min;
    this.max = max;
  }

  public boolean contains(double value) {
    if (max != null) {
      boolean isLowerThanMaxBound = value < max;
      return (min == null || min <= value) && isLowerThanMaxBound;
    }
    return min == null || min <= value;
  }

  /**
   * Orders by min with null mins first, so a range that is unbounded below sorts ahead of all
   * others.
   */
  public int compareMinTo(TypoBoundary typoBoundary) {
    if (this.min == null && typoBoundary.min == null) {
      return 0;
    } else if (this.min == null) {
      return -1;
    } else if (typoBoundary.min == null) {
      return 1;
    } else {
      return this.min.compareTo(typoBoundary.min);
    }
  }

  public Integer getIdentifier() {
    return this.identifier;
  }
}
