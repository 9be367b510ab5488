/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * ReportingService.
 */
package standin.server;

import com.brabetor.interfaces.reporting.ws.ReportingService;

/**
 * The stand-in holds no report engine: its version is the service's unknown one.
 */
public class StandInReportingService {

	public String getBirtVersion() {
		return ReportingService.UNDEFINED;
	}
}
