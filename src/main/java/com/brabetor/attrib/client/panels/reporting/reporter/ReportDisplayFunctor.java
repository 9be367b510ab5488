/*
 * Shows a report result by URL and drives a log view; DEFAULT opens the URL through
 * SystemPlatformUtil and ignores both log calls.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

import com.brabetor.gui.util.SystemPlatformUtil;

public interface ReportDisplayFunctor {
    ReportDisplayFunctor DEFAULT = new ReportDisplayFunctor() {
        public void display(String url) {
            SystemPlatformUtil.displayURL(url);
        }

        public void updateLogs(long execution) {

        }

        public void switchToLogsView() {

        }
    };
    void display(String url);
    void updateLogs(long execution);
    void switchToLogsView();
}
