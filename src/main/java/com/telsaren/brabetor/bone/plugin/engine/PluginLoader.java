package com.telsaren.brabetor.bone.plugin.engine;

import com.telsaren.brabetor.bone.plugin.api.Plugin;
import com.telsaren.brabetor.bone.plugin.api.feature.FeatureFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the plugins found in the jars of a plugin directory. Each jar declares its {@link Plugin}
 * implementations as services (META-INF/services/com.telsaren.brabetor.bone.plugin.api.Plugin);
 * the jars are read through one class loader whose parent holds the plugin API.
 */
public class PluginLoader {
	private static final Logger LOGGER = LogManager.getLogger(PluginLoader.class);

	private final File pluginDirectory;
	private final List<Plugin> plugins = new ArrayList<>();
	private URLClassLoader classLoader;

	public PluginLoader(File pluginDirectory) {
		this.pluginDirectory = pluginDirectory;
	}

	/**
	 * Reads the plugin directory; a missing directory or one without jars gives no plugins. A plugin
	 * that cannot be instantiated is logged and skipped.
	 */
	public void loadPlugins() {
		this.plugins.clear();
		if (this.classLoader != null) {
			try {
				this.classLoader.close();
			} catch (IOException e) {
				LOGGER.warn("Previous plugin class loader not closed", e);
			}
			this.classLoader = null;
		}
		File[] jars = this.pluginDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
		if (jars == null || jars.length == 0) {
			LOGGER.debug("No plugin jar in " + this.pluginDirectory.getAbsolutePath());
			return;
		}
		Arrays.sort(jars, Comparator.comparing(File::getName));
		List<URL> urls = new ArrayList<>();
		for (File jar : jars) {
			try {
				urls.add(jar.toURI().toURL());
			} catch (MalformedURLException e) {
				LOGGER.error("Plugin jar " + jar.getAbsolutePath() + " ignored", e);
			}
		}
		URLClassLoader classLoader = new URLClassLoader(urls.toArray(new URL[0]), Plugin.class.getClassLoader());
		this.classLoader = classLoader;
		Iterator<Plugin> iterator = ServiceLoader.load(Plugin.class, classLoader).iterator();
		while (iterator.hasNext()) {
			try {
				Plugin plugin = iterator.next();
				LOGGER.info("Plugin loaded: " + plugin.getClass().getName());
				this.plugins.add(plugin);
			} catch (ServiceConfigurationError e) {
				LOGGER.error("Plugin ignored", e);
			}
		}
	}

	/**
	 * @return the feature factories of all loaded plugins, in loading order
	 */
	public List<FeatureFactory> getFeatureFactories() {
		List<FeatureFactory> featureFactories = new ArrayList<>();
		for (Plugin plugin : this.plugins) {
			featureFactories.addAll(plugin.getFeatureFactories());
		}
		return featureFactories;
	}
}
