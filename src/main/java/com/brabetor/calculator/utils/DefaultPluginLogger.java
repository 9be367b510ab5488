package com.brabetor.calculator.utils;

import com.telsaren.brabetor.bone.plugin.api.feature.PluginLogger;

import org.apache.logging.log4j.Logger;

/**
 * Plugin logger writing to a log4j logger, e.g. the one named after the algorithm step.
 */
public class DefaultPluginLogger implements PluginLogger {
	private final Logger logger;

	public DefaultPluginLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void info(String message) {
		this.logger.info(message);
	}

	@Override
	public void warn(String message) {
		this.logger.warn(message);
	}

	@Override
	public void error(String message) {
		this.logger.error(message);
	}
}
