/*
 * Findings tied to a date span, read through their begin and end dates.
 */
package com.brabetor.checks.entities.data;

import java.util.Date;

public interface SnapshotInspectionData extends InspectionData {
    Date getBeginDate();

    Date getEndDate();
}
