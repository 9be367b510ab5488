/*
 * Buffers one parameter set per addParameters call, grouped by algorithm step. On callPlugin it
 * runs each loaded feature whose entry point is that step and that accepts the stored options.
 * Plugins come from the resource directory read at construction. Each buffered parameter set
 * triggers its own plugin load and its own run of every matching feature. Database connections
 * reach the features through DbFactory.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.calculator.utils.DefaultPluginLogger;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.util.DateUtils;
import com.telsaren.brabetor.bone.plugin.api.ConnectionFactory;
import com.telsaren.brabetor.bone.plugin.api.feature.AlgorithmStep;
import com.telsaren.brabetor.bone.plugin.api.feature.FeatureFactory;
import com.telsaren.brabetor.bone.plugin.api.feature.PluginLogger;
import com.telsaren.brabetor.bone.plugin.api.feature.parameter.EQAParameters;
import com.telsaren.brabetor.bone.plugin.api.feature.parameter.Parameters;
import com.telsaren.brabetor.bone.plugin.api.options.PluginEQAOptions;
import com.telsaren.brabetor.bone.plugin.engine.PluginLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

class PluginCallerImpl implements PluginCaller {
  private final String pluginResourcePath;
  /**
   * Entries accumulate per step and this class never removes them, so calling callPlugin again for
   * a step reruns all of them.
   */
  private final Map<AlgorithmStep, List<Parameters>> parameters = new HashMap<>();
  private final PluginEQAOptions eqaOptions;

  PluginCallerImpl(final PluginEQAOptions eqaOptions) {
    this.eqaOptions = eqaOptions;
    this.pluginResourcePath = BOneProperties.init().getPluginResourcePath();
  }

  @Override
  public void addParameters(
      final AlgorithmStep algorithmStep,
      final Integer portfolioId,
      final Integer configId,
      final int frequencyId,
      final Date beginDate,
      final Date calculDate) {
    // Dates are converted to LocalDate before storage. For example, two calls for the same step
    // leave a list of two parameter sets.
    parameters
        .computeIfAbsent(algorithmStep, unused -> new ArrayList<>())
        .add(
            new EQAParameters(
                portfolioId,
                configId,
                frequencyId,
                DateUtils.convertDateToLocalDate(beginDate),
                DateUtils.convertDateToLocalDate(calculDate)));
  }

  @Override
  public void callPlugin(final AlgorithmStep algorithmStep) {
    // A step with no recorded parameters runs nothing.
    if (parameters.get(algorithmStep) == null) {
      return;
    }
    // Each connection request made through this factory is delegated to DbFactory.getConnection.
    ConnectionFactory connectionFactory = DbFactory::getConnection;
    for (final Parameters parameter : parameters.get(algorithmStep)) {
      PluginLogger logger =
          new DefaultPluginLogger(LogManager.getLogger(algorithmStep.getDefaultLogName()));
      // Plugins are reloaded for every parameter set, not once per call.
      PluginLoader loader = new PluginLoader(new File(pluginResourcePath));
      loader.loadPlugins();
      // Keeps only features registered for this step that agree to run with the stored options,
      // then builds each one and runs it with the current parameters.
      loader.getFeatureFactories().stream()
          .filter(e -> e.entryPoint() == algorithmStep)
          .filter(e -> e.shouldRun(eqaOptions))
          .map(FeatureFactory::build)
          .forEach(feature -> feature.doFeature(connectionFactory, parameter, logger));
    }
  }
}
