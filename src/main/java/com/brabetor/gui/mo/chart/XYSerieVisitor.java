/*
 * Double-dispatch callback with one branch for line series and one for bar series.
 */
package com.brabetor.gui.mo.chart;

public interface XYSerieVisitor {
  void visit(LineXYSerie lineXYSerie);

  void visit(BarXYSerie barXYSerie);
}
