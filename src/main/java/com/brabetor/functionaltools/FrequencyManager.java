package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;

public interface FrequencyManager extends StatelessService<FrequencyManager> {

    /**
     * Unlike the one-argument form, returns defaultValue and logs a warning when the frequency or
     * its day count is missing.
     */
    Integer getDayCount(Integer frequencyId, Integer defaultValue);

    Integer getDayCount(Integer frequencyId);

    Integer getMonthCount(Integer frequencyId);

    ManagedObject getFrequencyMo(Integer frequencyId);

    String getFrequencyName(Integer frequencyId);

    /**
     * Get the threshold number of missing dates allowed for the frequency.
     * @param frequencyId The frequency id
     * @return The missing data threshold
     */
    Integer getMissingDataThreshold(Integer frequencyId);
}
