/*
 * Describes one chart series: the fields that give x and y, its colour, legend and selection, its
 * object filter and its renderer; visit() dispatches by series kind.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;

import org.jfree.chart.renderer.xy.XYItemRenderer;

public interface XYSerie {
  Color getColor();

  boolean isSelected();

  Field getYField();

  String getLegend();

  void visit(XYSerieVisitor serieVisitor);

  Field getXField();

  XYItemRenderer create();

  MoFilter getFilter();
}
