package com.brabetor.core.util;

import java.util.Date;

/**
 * Interface used to filter dates
 */
public interface DateFilter {
    /**
     * Shared filters that accept every date or reject every date.
     */
    DateFilter ALL = date -> true;
    DateFilter NONE = date -> false;

    boolean accept(Date date);
}
