package com.brabetor.interfaces.reporting.ws;

import javax.jws.WebService;

/**
 * Interface for the 'Reporting' service
 */
@WebService
public interface ReportingService {

    /**
     * Marker text for a value that is not defined.
     */
    String UNDEFINED = "???";

    /**
     * @return the version of the BIRT engine used by the reporting module
     */
    String getBirtVersion();

}
