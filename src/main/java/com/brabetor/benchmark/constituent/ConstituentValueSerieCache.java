/*
 * Loads values for a source key, record and date range under a filter, and later hands back the
 * value series for a key and date.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Date;

public interface ConstituentValueSerieCache {

    boolean preLoad(Key sourceKey, ManagedObject constituentMo, Date beginDate, Date endDate, MoFilter filter);

    ValueSerie getFilteredValueSerie(Key sourceKey, Date date);

}
