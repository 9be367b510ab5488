/*
 * Marker interface with no members, implemented by both result-detail classes.
 */
package com.brabetor.checks.classif;

public interface InspectionResultDetail {
}
