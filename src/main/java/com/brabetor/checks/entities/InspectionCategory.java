/*
 * Defines the integer inspection categories and dispatches a category id to the matching visitor
 * method.
 */
package com.brabetor.checks.entities;

import com.brabetor.core.exception.InvalidCodeException;

public class InspectionCategory {
  /**
   * Marks the absence of a category; EntityInspectionXml omits it when writing and falls back to
   * it when parsing.
   */
  public static final Integer EMPTY = -1;

  // Processus filtrage courbe de taux
  public static final Integer YC_FILTERING_PROCESS = 1;
  // Construction courbe de taux
  public static final Integer YC_CONSTRUCTION = 2;
  // Contrôles sur les résultats de la courbe
  public static final Integer YC_RESULTS_CONTROL = 3;

  /**
   * Dispatch compares with equals, so any Integer with the same value matches. An id outside the
   * four known values, null included, raises InvalidCodeException.
   */
  public static void visit(Integer categoryId, InspectionCategoryVisitor visitor) {
    if (YC_FILTERING_PROCESS.equals(categoryId)) {
      visitor.visitYCFilteringProcess();
    } else if (YC_CONSTRUCTION.equals(categoryId)) {
      visitor.visitYCConstruction();
    } else if (YC_RESULTS_CONTROL.equals(categoryId)) {
      visitor.visitYCResultsControl();
    } else if (EMPTY.equals(categoryId)) {
      visitor.visitUnknown();
    } else {
      throw new InvalidCodeException(categoryId + " not managed");
    }
  }

  public interface InspectionCategoryVisitor {
    public void visitYCFilteringProcess();

    public void visitYCConstruction();

    public void visitYCResultsControl();

    public void visitUnknown();
  }
}
