/*
 * Provides localized display names for aggregate entries such as all portfolios or all curves, and
 * for generic entity placeholders. Every method looks up the shared ModelContentResource for the
 * given locale and translates one fixed detail key under the root "BatchControlEntity". The
 * resource is cached per locale.toString() value, so only the first call for a locale loads a
 * bundle. Any key missing from the bundle comes back as the detail key itself, not as an
 * exception.
 */
package com.brabetor.metamodel.resources;

import java.util.Locale;

/**
 * Creates user-friendly names for the normally hidden instances.
 */
public class ModelStringifier {

    /**
     * Looks up "BatchControlEntity.allPortfolios" and returns, for example, "allPortfolios" when
     * the bundle has no such entry. A null locale throws a NullPointerException, because
     * getResource calls locale.toString().
     */
    public static String getAllPortfoliosName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allPortfolios");
    }
    
    public static String getAllBenchmarksName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allBenchmarks");
    }
    
    public static String getAllInstrumentsName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allInstruments");
    }
    
    public static String getAllIndicesName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allIndices");
    }
    
    public static String getAllCurvesName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allCurves");
    }

    public static String getNewInstrumentName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "newInstrument");
    }

    public static String getAllEntities(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allEntities");
    }

    /**
     * The first call for a new locale builds the bundle and briefly changes the JVM default
     * locale, restoring it afterwards.
     */
    public static String getGenericEntity(Locale locale) {
    	return ModelContentResource.getResource(locale).translate("BatchControlEntity", "genericEntity");
    }

    public static String getGenericEntityGroup(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "genericEntityGroup");
    }

    /**
     * The method names and the detail keys do not always match: this method reads "allFirms", and
     * getAllProcess reads "allProcess".
     */
    public static String getAllFirm(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allFirms");
    }

    public static String getAllGipsComposite(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allGipsComposites");
    }

    public static String getAllProcess(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allProcess");
    }

    public static String getAllTemplates(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allTemplates");
    }
    
    public static String getAllInstrumentBucketsName(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allInstrumentBuckets");
    }
    
    /**
     * Uses its own key, "allInstrumentBucketsWorkflow", separate from the plain bucket name, so
     * the two labels can be translated differently.
     */
    public static String getAllInstrumentBucketsNameWorkflow(Locale locale) {
        return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allInstrumentBucketsWorkflow");
    }

	public static String getAllCalendars(Locale locale) {
		return ModelContentResource.getResource(locale).translate("BatchControlEntity", "allCalendars");
	}
}
