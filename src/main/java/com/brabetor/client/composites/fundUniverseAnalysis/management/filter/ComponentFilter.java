/*
 * Contract for a Swing-backed filter that tests managed objects, exposes its component, and can be
 * cleared or refreshed.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.JComponent;

public interface ComponentFilter<T extends JComponent> {
  void clear();

  boolean acceptMo(ManagedObject compoMo);

  T getComponent();

  void refresh();

  boolean isFilterEnabled();
}
