/*
 * Marks inspection data that is tied to a release number.
 */
package com.brabetor.checks.entities.data;

public interface CharacInspectionData extends InspectionData {
    Integer getRelease();
}
