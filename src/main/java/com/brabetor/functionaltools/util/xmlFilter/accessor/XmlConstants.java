/*
 * Attribute and element names used in the filter XML; getCharacType returns one of the charac
 * names to tell how a value is fetched.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

public interface XmlConstants {

	public static final String STRATEGY = "strategy";
	/**
	 * The plain portfolio-field label, also used as the fallback for unclassified fields.
	 */
	public static final String STANDARD_CHARAC = "field";
	public static final String UNLIMITED_CHARAC = "unlimitedId";
	public static final String BENCHMARK_CHARAC_FROM_PTF_CONFIG = "benchmarkField";
	public static final String BENCHMARK_CHARAC_FROM_PTF_CHARAC = "benchmarkFromCharacField";
	public static final String SHARE_CHARAC = "shareField";
	public static final String TYPOGEN_TYPE = "typogenTypeId";
	public static final String TYPOGEN_CHARAC_TYPE = "typogenCharacId";

}
