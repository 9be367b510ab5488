/*
 * Callbacks fired when a report run starts and when it finishes.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

public interface LaunchReportingFollowup {
    void reportingStarted();
    void reportingFinished();
}
