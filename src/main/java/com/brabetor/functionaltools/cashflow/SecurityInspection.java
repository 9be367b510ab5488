package com.brabetor.functionaltools.cashflow;

import com.brabetor.core.metamodel.Field;
import com.brabetor.treatments.TechnicalMessageHandler;

/**
 * Callback for problems found while inspecting an instrument; the overloads take either a
 * metamodel field or a typology type id.
 */
public interface SecurityInspection {
    
    /**
     * No-op implementation for callers that need no reporting; its handler is
     * TechnicalMessageHandler.DEFAULT.
     */
    SecurityInspection DEFAULT = new SecurityInspection() {			
    	public void missingCharac(Integer instrId, Integer releaseId, Field field, Integer category) {}		
    	public void missingCharac(Integer instrId, Integer releaseId, Integer typeId, Integer category) {}
		public void invalidFieldValue(Integer instrId, Integer releaseId, Field field, Object actualValue, Object expectedValue, Integer category) {}
		public void invalidFieldValue(Integer instrId, Integer releaseId, Integer typeId, Object actualValue,Object expectedValue, Integer category) {}
		public void missingCashFlows(Integer instrId, Integer category) {}

		@Override
		public TechnicalMessageHandler getHandler() {
			return TechnicalMessageHandler.DEFAULT;
		}
	};
    
    void missingCashFlows(Integer instrId, Integer category);
	void invalidFieldValue(Integer instrId, Integer releaseId, Field field, Object actualValue, Object expectedValue, Integer category);
	void missingCharac(Integer instrId, Integer releaseId, Field field, Integer category);
	
	/**
	 * @param instrId instrument id
	 * @param releaseId release id
	 * @param typeId typology type id
	 * @param category inspection category
	 */
	void invalidFieldValue(Integer instrId, Integer releaseId, Integer typeId, Object actualValue, Object expectedValue, Integer category);
	
	/**
	 * @param instrId instrument id
	 * @param releaseId release id
	 * @param typeId typology type id
	 * @param category inspection category
	 */
	void missingCharac(Integer instrId, Integer releaseId, Integer typeId, Integer category);
	
	/**
	 * Handler that receives messages produced during the inspection.
	 */
	TechnicalMessageHandler getHandler();

	
}
