/*
 * Describes one backfill: its date range plus its target and backfill sources.
 */
package com.brabetor.functionaltools.backfill;

import java.util.Date;

public interface BackfillSetting {
	Date getStartDate();
	Date getEndDate();
	Source getTargetSource();
	Source getBackfillSource();
}
