/*
 * Read access to dated values: lookup at an exact date, or the nearest earlier entry.
 */
package com.brabetor.functionaltools.cacheValuation;

import java.util.Date;
import java.util.Map;

public interface Cache {

	public Double getAt(Date date);

	public Map.Entry<Date, Double> getBackward(Date date);



}
