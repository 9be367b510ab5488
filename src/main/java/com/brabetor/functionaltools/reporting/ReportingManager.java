/*
 * Service contract that returns a reporting item's name in the language given by an ISO code.
 */
package com.brabetor.functionaltools.reporting;

import com.brabetor.core.services.StatelessService;

public interface ReportingManager extends StatelessService<ReportingManager> {

    String getItemName(int itemId, String isoCode);

    String getItemName(Integer itemId, String isoCode);
}
