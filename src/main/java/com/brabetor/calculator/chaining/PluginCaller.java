/*
 * Contract for gathering plugin parameters per algorithm step and later running the plugins for
 * that step; NULL does nothing for both calls.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.functionaltools.calculationoptions.EquityOptions;
import com.telsaren.brabetor.bone.plugin.api.feature.AlgorithmStep;

import java.util.Date;

public interface PluginCaller {
  void callPlugin(AlgorithmStep algorithmStep);

  void addParameters(
      AlgorithmStep algorithmStep,
      Integer portfolioId,
      Integer configId,
      int frequencyId,
      Date beginDate,
      Date calculDate);

  /**
   * Shared no-op instance returned when plugins are disabled, so callers never need a null check.
   */
  PluginCaller NULL =
      new PluginCaller() {
        @Override
        public void callPlugin(final AlgorithmStep algorithmStep) {}

        @Override
        public void addParameters(
            final AlgorithmStep algorithmStep,
            final Integer portfolioId,
            final Integer configId,
            final int frequencyId,
            final Date beginDate,
            final Date calculDate) {}
      };

  /**
   * The real implementation is built only when the options enable the Java plugin; otherwise NULL
   * is returned.
   */
  static PluginCaller create(final EquityOptions eqaOptions) {
    if (eqaOptions.isEnableJavaPlugin()) {
      return new PluginCallerImpl(eqaOptions);
    }
    return NULL;
  }
}
