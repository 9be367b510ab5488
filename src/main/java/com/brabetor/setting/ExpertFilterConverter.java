package com.brabetor.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the id case converters of an expert filter gather while settings are exported or imported.
 */
public class ExpertFilterConverter {

	/**
	 * The codes an imported filter refers to, by setting type, so that the settings behind them can
	 * be resolved before the filter itself. Typology values are only unique within their typology
	 * type, so they are kept by typology type code.
	 */
	public static class CodeDependencies {
		private final Map<ObjectType, Set<String>> simpleDependencies = new LinkedHashMap<>();
		private final Map<String, Set<String>> typogenDependencies = new LinkedHashMap<>();

		public void addSimpleDependencies(ObjectType objectType, String[] codes) {
			addCodes(this.simpleDependencies.computeIfAbsent(objectType, k -> new LinkedHashSet<>()), codes);
		}

		public void addTypogenDependencies(String typogenTypeCode, String[] codes) {
			addCodes(this.typogenDependencies.computeIfAbsent(typogenTypeCode, k -> new LinkedHashSet<>()), codes);
		}

		public Map<ObjectType, Set<String>> getSimpleDependencies() {
			return Collections.unmodifiableMap(this.simpleDependencies);
		}

		public Map<String, Set<String>> getTypogenDependencies() {
			return Collections.unmodifiableMap(this.typogenDependencies);
		}

		private static void addCodes(Set<String> target, String[] codes) {
			for (String code : codes) {
				target.add(code.trim());
			}
		}
	}

	/**
	 * The settings an exported filter refers to, to be exported with it.
	 */
	public static class ConvertedFormat {
		private final List<ManagedObject> dependencies = new ArrayList<>();

		public void addDependency(ManagedObject mo) {
			this.dependencies.add(mo);
		}

		public List<ManagedObject> getDependencies() {
			return Collections.unmodifiableList(this.dependencies);
		}
	}
}
